/*
 * A static toolbox for an Android app. It starts dial, contact-pick, market and browser
 * activities, reads device, telephony, Wi-Fi and network details, reads and parses the app's own
 * signing certificate, and hides the soft keyboard. Many methods catch exceptions and fall back to
 * an empty string, a pair of empty strings or a list instead of throwing. The contact flow needs
 * two calls in order: jumpBook starts the picker with request code PHONE_PICK, and getPhoneNumber
 * then reads the Intent returned for that code. IP builds on getWifiInfo and intToIp, getAppSign
 * builds on getSign and toCharsString, and getSingInfo hands the raw certificate to
 * parseSignature.
 */
package com.raldadex.permit.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import quabelia.architecture.common.Common;
import quabelia.architecture.utils.LogUtils;
import quabelia.architecture.utils.UnifiedFileUtils;

/**
 * @ClassName PhoneUtils
 */
public class PhoneUtils {

    /**
     * Request code that jumpBook passes to startActivityForResult; the result that comes back with
     * this code is the Intent getPhoneNumber expects.
     */
    public static final int PHONE_PICK = 10086;

    /**
     * 打电话
     *
     * @param contxt   <dd>上下文环境</dd>
     * @param phoneNum <dd>电话号码</dd>
     */
    public static final void callPhone(Context contxt, String phoneNum) {
        try {
            // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
            // Any failure to start it, such as no dialer being installed, is logged rather than
            // thrown.
            Uri uri = Uri.parse("tel:" + phoneNum);
            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
            contxt.startActivity(intent);
        } catch (Exception e) {
            LogUtils.defaultLog(e);
        }
    }

    /**
     * APP是否在前台运行
     *
     * @return boolean
     */
    public static final boolean isRunningForeground() {
        String currentPackageName = null;
        ActivityManager am = (ActivityManager) Common.application.getSystemService(Context.ACTIVITY_SERVICE);

        // Takes the package of the top activity in the most recent task and compares it with this
        // app's package name; a null or empty name counts as not in the foreground.
        currentPackageName = am.getRunningTasks(1).get(0).topActivity.getPackageName();
        if (TextUtils.isEmpty(currentPackageName) || !currentPackageName.equals(UnifiedFileUtils.getAppPackageName())) {
            return false;
        }
        return true;
    }

    /**
     * 启动更新sd卡
     *
     * @param context
     */
    public final static void updateSDCard(Context context) {
        // Sends ACTION_MEDIA_MOUNTED for the external storage root as a file: Uri; what gets
        // refreshed depends on the receivers of that broadcast.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
    }

    public static final String getSystemVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public static final String getDeviceModel() {
        try {
            // Joins the lower-cased words of the model with commas and appends "_" and the release
            // string. For example, model "Model A1 X" gives "model,a1,x_" plus the release, and
            // URL encoding then turns each comma into %2C.
            String[] modelStr = android.os.Build.MODEL.toLowerCase().split(" ");
            String model = modelStr[0];
            for (int i = 1, j = modelStr.length; i < j; i++) {
                model = model + "," + modelStr[i];
            }
            return URLEncoder.encode(model + "_" + getSystemVersion());

        } catch (Exception e) {
            LogUtils.defaultLog(e);
            return "";
        }
    }

    /**
     * Derives a name-based (MD5, version 3) UUID from ANDROID_ID, so the same ANDROID_ID always
     * yields the same UUID string. An empty or null ANDROID_ID, or an encoding failure, returns
     * "".
     */
    public static final String uuIdFactory(Context context) {
        String m_szAndroidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String m_szLongID = "";

        if (!TextUtils.isEmpty(m_szAndroidID)) {
            // use the android id as the seed to make it more unique.
            try {
                UUID uuid = UUID.nameUUIDFromBytes(m_szAndroidID.getBytes("utf8"));
                m_szLongID = uuid.toString();
            } catch (UnsupportedEncodingException e) {
                LogUtils.defaultLog(e);
            }
        }
        return m_szLongID;
    }

    /**
     * 外部存储是否可移除
     *
     * @return boolean
     */
    public static boolean isExternalStorageRemovable() {
        // Below Gingerbread the platform query is not called, so storage is reported as removable.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
            return Environment.isExternalStorageRemovable();
        }
        return true;
    }

    /**
     * 键盘是否处于激活状态，激活时将其隐藏
     *
     * @param context
     * @return boolean
     */
    public static boolean isKeyBoardShow(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // When the input method is active, this method also hides the keyboard, so calling it only
        // as a query still closes the keyboard.
        boolean isKeyBoardShow = imm.isActive();
        if (isKeyBoardShow) {
            hideKeyBoard(context, imm);
        }
        return isKeyBoardShow;
    }

    public static void hideKeyBoard(Context context, InputMethodManager imm) {
        // Casts the context to Activity and uses the window token of its focused view; flag 0 sets
        // no special conditions on hiding.
        imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), 0); // 强制隐藏键盘
    }

    /**
     * 隐藏键盘
     *
     * @param context
     */
    public static void hideKeyBoard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only when the input method reports active; otherwise the method does
        // nothing.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), 0); // 强制隐藏键盘
        }
    }

    /**
     * 获得ip地址
     *
     * @param context
     * @return String
     */
    public static String IP(Context context) {
        // The address comes from the current Wi-Fi connection, formatted by intToIp inside
        // getWifiInfo.
        WifiUtils infos = getWifiInfo(context);
        String ip = infos.getIp();
        if (TextUtils.isEmpty(ip)) {
            ip = getLocalIpAddress();
        }
        return ip;
    }

    /**
     * 获得wifi信息
     *
     * @param context
     * @return WifiUtils
     */
    public static WifiUtils getWifiInfo(Context context) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // All values below come from this one connection snapshot, so they describe the same
        // moment.
        WifiInfo info = wifi.getConnectionInfo();
        // 获得MAC地址
        String macText = info.getMacAddress();
        // 获得IP
        String ipText = intToIp(info.getIpAddress());
        String status = "";
        // status stays "" in every Wi-Fi state except enabled.
        if (wifi.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            status = "WIFI_STATE_ENABLED";
        }
        // 获得名称
        String name = info.getSSID();
        // Network id and link speed are turned into strings by concatenating them with "".
        String netId = "" + info.getNetworkId();
        // 单位Mbps
        String connectionSpeed = "" + info.getLinkSpeed();
        return new WifiUtils(name, ipText, macText, status, netId, connectionSpeed);
    }

    /**
     * 格式化IP
     *
     * @param i
     * @return String
     */
    public static String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
    }

    /**
     * GPRS获取IP地址
     *
     * @return String
     */
    public static String getLocalIpAddress() {
        try {
            // Walks every interface and each of its addresses in enumeration order and returns the
            // first non-loopback one, which may be IPv4 or IPv6. Errors are logged with separate
            // messages for socket and other exceptions, and "" is returned when nothing qualifies.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
            UnifiedFileUtils.writeLog("GPRS获取IP地址Scoket异常！", ex);
        } catch (Exception ex) {
            UnifiedFileUtils.writeLog("GPRS获取IP地址普通异常！", ex);
        }
        return "";
    }

    /**
     * wifi信息
     */
    public static class WifiUtils {
        /**
         * Holds the SSID text exactly as WifiInfo.getSSID returns it.
         */
        private String name;
        /**
         * Dotted IPv4 text produced by intToIp.
         */
        private String ip;
        private String mac;
        /**
         * Either "" or "WIFI_STATE_ENABLED", as set in getWifiInfo.
         */
        private String status;
        private String netId;
        private String connectionSpeed;

        /**
         * Leaves every field null; getWifiInfo uses the six-argument constructor instead.
         */
        public WifiUtils() {
            super();
        }

        public WifiUtils(String name, String ip, String mac, String status, String netId, String connectionSpeed) {
            super();
            this.name = name;
            this.ip = ip;
            this.mac = mac;
            this.status = status;
            this.netId = netId;
            this.connectionSpeed = connectionSpeed;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIp() {
            return ip;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public String getMac() {
            return mac;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getNetId() {
            return netId;
        }

        public void setNetId(String netId) {
            this.netId = netId;
        }

        public String getConnectionSpeed() {
            return connectionSpeed;
        }

        public void setConnectionSpeed(String connectionSpeed) {
            this.connectionSpeed = connectionSpeed;
        }

    }

    /**
     * 获得signature
     *
     * @param context
     * @return signature
     */
    public static byte[] getSign(Context context) {
        // Lists every installed package with its signatures and returns the bytes of the first
        // signature of the package whose name matches this app; returns null when no package
        // matches.
        List<PackageInfo> apps = context.getPackageManager().getInstalledPackages(PackageManager.GET_SIGNATURES);
        Iterator<PackageInfo> iter = apps.iterator();
        PackageInfo packageinfo = null;
        String myPack = UnifiedFileUtils.getAppPackageName();
        while (iter.hasNext()) {
            packageinfo = iter.next();
            String packageName = packageinfo.packageName;
            if (packageName.equals(myPack)) {
                return packageinfo.signatures[0].toByteArray();
            }
        }
        return null;
    }

    /**
     * 将字节数组转换成16进制字符串
     *
     * @param sigBytes
     * @return String
     */
    public final static String toCharsString(byte[] sigBytes) {
        // Copies each byte into a char, then writes two lowercase hex digits per byte. For
        // example, 0x3A becomes "3a". A negative byte such as -1 sign-extends to 0xFFFF, but only
        // bits 0 to 7 are read, so it still becomes "ff".
        char[] sig = new char[sigBytes.length];

        for (int i = 0, j = sigBytes.length; i < j; i++) {
            sig[i] = (char) sigBytes[i];
        }
        final int N = sig.length;
        final int N2 = N * 2;
        char[] text = new char[N2];
        for (int j = 0; j < N; j++) {
            int v = sig[j];
            // High nibble first, then low nibble. Values 10 to 15 map to 'a' to 'f', and 0 to 9
            // map to '0' to '9'.
            int d = (v >> 4) & 0xf;
            text[j * 2] = (char) (d >= 10 ? ('a' + d - 10) : ('0' + d));
            d = v & 0xf;
            text[j * 2 + 1] = (char) (d >= 10 ? ('a' + d - 10) : ('0' + d));
        }
        return new String(text);

    }

    /**
     * 将signature转换成16进制
     *
     * @param context
     * @return String
     */
    public static String getAppSign(Context context) {
        // Hex text of the first signing certificate, for example for comparison with a known
        // fingerprint string.
        return toCharsString(getSign(context));
    }

    /**
     * 返回公钥与my_sign
     *
     * @param context
     * @return [publickey,my_sign]
     */
    public static String[] getSingInfo(Context context) {
        String[] result;
        try {
            String myPack = UnifiedFileUtils.getAppPackageName();
            // Asks the package manager for this app's own package directly instead of scanning all
            // packages. Any exception, including a missing signature, yields {"", ""}.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(myPack, PackageManager.GET_SIGNATURES);
            Signature signs[] = packageInfo.signatures;
            Signature sign = signs[0];

            result = parseSignature(sign.toByteArray());
        } catch (Exception e) {
            UnifiedFileUtils.writeLog("获取签名异常！", e);
            result = new String[2];
            result[0] = "";
            result[1] = "";
        }

        return result;
    }

    /**
     * 返回公钥与my_sign
     *
     * @param signature
     * @return [publickey,my_sign]
     */
    public static String[] parseSignature(byte[] signature) {
        String[] result;
        try {
            // Reads the bytes as an X.509 certificate. Slot 0 gets the public key's toString text,
            // whose format depends on the security provider, and slot 1 gets the serial number in
            // decimal. Only CertificateException is caught here.
            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            X509Certificate cert = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(signature));
            String pubKey = cert.getPublicKey().toString();
            String signNumber = cert.getSerialNumber().toString();
            result = new String[2];
            result[0] = pubKey;
            result[1] = signNumber;
        } catch (CertificateException e) {
            UnifiedFileUtils.writeLog("获取签名异常！", e);
            result = new String[2];
            result[0] = "";
            result[1] = "";
        }
        return result;
    }

    /**
     * 返回签名
     *
     * @param context
     * @return
     */
    public static String getSignNew(Context context) {
        List<PackageInfo> apps = context.getPackageManager().getInstalledPackages(PackageManager.GET_SIGNATURES);
        Iterator<PackageInfo> iter = apps.iterator();
        PackageInfo packageinfo = null;
        String myPack = UnifiedFileUtils.getAppPackageName();
        while (iter.hasNext()) {
            packageinfo = iter.next();
            String packageName = packageinfo.packageName;
            if (packageName.equals(myPack)) {
                // Uses the platform Signature class's own hex form of the first signature. Like
                // getSign, it returns null when no installed package matches.
                return packageinfo.signatures[0].toCharsString();
            }
        }
        return null;
    }

    /**
     * 获得IMSI
     *
     * @param context
     * @return String
     */
    public static String getIMSI(Context context) {
        String deviceId = "";// Manifest.permission.READ_PHONE_STATE
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Any exception, for example a SecurityException when READ_PHONE_STATE is not granted,
            // leaves the result at "". The same fallback applies to the other telephony getters
            // below.
            deviceId = telephonyManager.getSubscriberId();
        } catch (Exception ex) {
        }
        return deviceId;
    }

    /**
     * 获得getSimOperator
     *
     * @param context
     * @return String
     */
    public static String getSimOperator(Context context) {
        String deviceId = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // SIM operator code (MCC followed by MNC) from the SIM card.
            deviceId = telephonyManager.getSimOperator();
        } catch (Exception ex) {
        }
        return deviceId;
    }

    /**
     * 获得getNetworkOperator
     *
     * @param context
     * @return String
     */
    public static String getNetworkOperator(Context context) {
        String deviceId = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Operator code of the network the device is currently registered on, which can differ
            // from the SIM's when roaming.
            deviceId = telephonyManager.getNetworkOperator();
        } catch (Exception ex) {
        }
        return deviceId;
    }

    /**
     * 获得getSimOperatorName
     *
     * @param context
     * @return String
     */
    public static String getSimOperatorName(Context context) {
        String deviceId = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = telephonyManager.getSimOperatorName();
        } catch (Exception ex) {
        }
        return deviceId;
    }

    /**
     * 获得getNetworkOperatorName
     *
     * @param context
     * @return String
     */
    public static String getNetworkOperatorName(Context context) {
        String deviceId = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = telephonyManager.getNetworkOperatorName();
        } catch (Exception ex) {
        }
        return deviceId;
    }

    /**
     * 获得设备id号
     *
     * @param context
     * @return String
     */
    public static String getDeviceId(Context context) {
        String deviceId = "";// Manifest.permission.READ_PHONE_STATE
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Device identifier from TelephonyManager, subject to the same permission fallback as
            // getIMSI.
            deviceId = tm.getDeviceId();
        } catch (Exception ex) {
        }

        return deviceId;
    }

    /**
     * 获取电话簿信息
     */
    public static void jumpBook(Activity c) {
        // Opens the contacts picker; the chosen contact's Uri arrives in the result Intent under
        // request code PHONE_PICK.
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        c.startActivityForResult(intent, PHONE_PICK);
    }

    /**
     * 名字_电话
     *
     * @param data
     * @param c
     * @return List<String>
     */
    public static List<String> getPhoneNumber(Intent data, Activity c) {
        List<String> phoneNumber = new ArrayList<String>();
        try {
            if (data != null) {
                ContentResolver contentResolver = c.getContentResolver();
                // 获取联系人信息
                Uri contactData = data.getData();
                // managedQuery ties this cursor to the Activity's lifecycle, so it is not closed
                // here, unlike the phone cursor below.
                Cursor c1 = c.managedQuery(contactData, null, null, null, null);
                // The picked-contact Uri points at a single contact, so the first row holds its
                // name and _ID.
                c1.moveToFirst();

                // 获取联系人姓名
                String name = c1.getString(c1.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
                // 获取联系人ID
                String contactId = c1.getString(c1.getColumnIndex(ContactsContract.Data._ID));
                // 根据ID去Phone表中查找电话号码
                Cursor phone = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
                // A contact can have several numbers; each is added in query order, so the list
                // may be empty or hold more than one entry.
                while (phone.moveToNext()) {
                    phoneNumber.add(phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                }
                phone.close();
                for (int i = 0; i < phoneNumber.size(); i++) {
                    LogUtils.print("name = " + name + ", phoneNumber[" + i + "] = " + phoneNumber.get(i));
                }
            } else {
                // Null data returns an empty list. An exception during lookup returns whatever
                // numbers were collected before it.
                return new ArrayList<String>();
            }
        } catch (Exception e) {
        }
        return phoneNumber;
    }

    /**
     * 电话号码过滤
     *
     * @param phone
     * @return String
     */
    public static final String getPhoneNum(String phone) {
        String phoneNum = "";
        try {
            // Each find() returns a run of digits, or an empty match between non-digits, and the
            // runs are joined. For example, "+86 138-0000" gives "861380000". A null input throws
            // inside the try and returns "".
            String regex = "\\d*";
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(phone);
            while (m.find()) {
                phoneNum += m.group();
            }
        } catch (Exception e) {
            phoneNum = "";
        }
        return phoneNum;
    }

    /**
     * 调出更新app
     *
     * @param context
     */
    public static void updateAppStore(Context context) {
        Uri uri;
        try {
            // market: Uri opens this app's details page in an installed store app; failure to
            // start, for example with no store installed, is only logged.
            uri = Uri.parse("market://details?id=" + UnifiedFileUtils.getAppPackageName());
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(it);
        } catch (Exception e) {
            LogUtils.defaultLog(e);
        }

    }

    /**
     * 调出更新app
     *
     * @param context
     */
    public static void updateAppUrl(Context context, String url) {
        Uri uri;
        try {
            // The URL is passed through Html.fromHtml so entities are unescaped first. For
            // example, "a?x=1&amp;y=2" becomes "a?x=1&y=2".
            uri = Uri.parse(Html.fromHtml(url).toString());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Failure to find an activity for the Uri is only logged.
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtils.defaultLog(e);
        }

    }
}

/*
 * Builds folders under external storage from a configurable base path, reads and deletes files,
 * reads the app's package data and writes optional logs. Folder paths are the storage root, then
 * basePath, then a fixed subfolder name, each created on demand. The static settings are shared by
 * every caller: isWriteLog decides whether the logging methods print or save anything and whether
 * failed file or folder creation throws, and defaultBufferSize sets how much write copies per
 * read. Log lines meant for a file are handed to a six-thread pool, which appends them with a
 * timestamp to log.txt inside the text folder.
 */
package quabelia.architecture.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import quabelia.architecture.common.Common;

/**
 * 封装文件存储和日志
 */
public class UnifiedFileUtils {
	private static final String LOG_NAME = "log.txt";

	/**
	 * Appended straight after the storage root with no separator added, so it should start and end
	 * with a slash; with the default, the image folder is the root + "/pro/file/res/" + "image".
	 */
	private static String basePath = "/pro/file/res/"; // 默认本地化路径
	public static final String PATH_DOWNLOAD = "download";// 下载文件路径
	public static final String PATH_IMAGE = "image";// 图片文件路径
	public static final String PATH_DOCUMENTS = "document";// 文档文件路径
	public static final String PATH_TEXT = "text";// 文档文件路径
	public static final String PATH_CACHE = "cache"; // 二级缓存文件路径

	/**
	 * Size of the array write fills per read call; a change applies to later copies only.
	 */
	private static int defaultBufferSize = 1024 * 4; // 默认缓存的字节数
	/**
	 * Besides gating output, this switches createFile and mkdirs from silent failure to throwing
	 * RuntimeException.
	 */
	private static boolean isWriteLog = false;// 默认不写日志
	private static String TAG = "DEBUG";

	/**
	 * Runs saveLog's file appends off the calling thread, up to six at a time.
	 */
	private final static ExecutorService pool = Executors.newFixedThreadPool(6);

	/**
	 * 获取日志文件名
	 * 
	 * @return
	 */
	public static String getStrLogName() {
		return LOG_NAME;
	}

	/**
	 * 获取本地化地址（SD卡无需前面的/mnt/sdcard，只需自定义后面的地址）
	 * 
	 * @return
	 */
	public static final String getBasePath() {
		return basePath;
	}

	/**
	 * 设置默认本地化地址（SD卡无需前面的/mnt/sdcard，只需自定义后面的地址）
	 * 
	 * @param basePath
	 */
	public static final void setBasePath(String basePath) {
		UnifiedFileUtils.basePath = basePath;
	}

	/**
	 * 获取默认缓存的字节数
	 * 
	 * @return
	 */
	public static final int getDefaultBufferSize() {
		return defaultBufferSize;
	}

	/**
	 * 设置默认缓存的字节数
	 * 
	 * @param defaultBufferSize
	 */
	public static final void setDefaultBufferSize(int defaultBufferSize) {
		UnifiedFileUtils.defaultBufferSize = defaultBufferSize;
	}

	/**
	 * 获取是否需要写日志
	 * 
	 * @return
	 */
	public static final boolean isWriteLog() {
		return isWriteLog;
	}

	/**
	 * 获取TAG
	 * 
	 * @return
	 */
	public static String getTAG() {
		return TAG;
	}

	/**
	 * 设置TAG
	 * 
	 * @param tAG
	 */
	public static void setTAG(String tAG) {
		TAG = tAG;
	}

	/**
	 * 设置是否需要写日志
	 * 
	 * @param isWriteLog
	 */
	public static final void setWriteLog(boolean isWriteLog) {
		UnifiedFileUtils.isWriteLog = isWriteLog;
	}

	/**
	 * 创建文件夹和文件，写日志时创建失败会抛出异常
	 */
	public static final void createFile(File filepath) {
		// With logging off a failed creation passes silently, so callers can't tell without
		// checking the file.
		if (!_createNewFile(filepath) && isWriteLog) {
			throw new RuntimeException(filepath.getAbsolutePath()
					+ " doesn't be created!");
		}
	}

	private static boolean _createNewFile(File file) {
		boolean flag = false;
		try {
			makesureParentExist(file);
			// An existing file is deleted first so the result is a new empty file; if that delete
			// fails, createNewFile returns false.
			if (file.exists()) {
				delete(file);
			}
			flag = file.createNewFile();
		} catch (IOException e) {
			writeLog("创建文件夹异常！", e);
		}
		return flag;
	}

	public static void makesureParentExist(File file) {
		File localFile = file.getParentFile();
		// A null parent means a bare relative name, which needs no folder.
		if (localFile != null && !localFile.exists()) {
			mkdirs(localFile);
		}
	}

	public static void mkdirs(File file) {
		if (!file.exists() && !file.mkdirs()) {
			if (isWriteLog) {
				String absolutePath = file.getAbsolutePath();
				throw new RuntimeException("fail to make " + absolutePath);
			}
		}
	}

	/**
	 * 用于获取下载文件的路径,不存在则创建
	 */
	public static final String getDownloadPath() {
		String pathfile = null;
		try {
			// The path string is returned whether or not mkdirs succeeded; null comes back only
			// when an exception is thrown.
			pathfile = printSDCardRoot() + basePath + PATH_DOWNLOAD;
			File filepath = new File(pathfile);
			if (!filepath.exists()) {
				filepath.mkdirs();
			}
		} catch (Exception e) {
			writeLog("获取图片路径异常！", e);
			return null;
		}
		return pathfile;
	}

	/**
	 * 用于获取下载文件的路径,不存在则创建
	 */
	public static final File getDownloadFile() {
		File file = null;
		try {
			String pathfile = printSDCardRoot() + basePath + PATH_DOWNLOAD;
			file = new File(pathfile);
			if (!file.exists()) {
				file.mkdirs();
			}
		} catch (Exception e) {
			writeLog("获取图片File异常！", e);
			return null;
		}
		return file;
	}

	/**
	 * 用于获取图片地址，不存在则创建
	 * 
	 * @return
	 */
	public static final String getImagePath() {
		String pathfile = null;
		try {
			pathfile = printSDCardRoot() + basePath + PATH_IMAGE;
			File filepath = new File(pathfile);
			if (!filepath.exists()) {
				filepath.mkdirs();
			}
		} catch (Exception e) {
			writeLog("获取图片路径异常！", e);
			return null;
		}
		return pathfile;
	}

	/**
	 * 获取图片File
	 * 
	 * @return
	 */
	public static final File getImageFile() {
		File file = null;
		try {
			String pathfile = printSDCardRoot() + basePath + PATH_IMAGE;
			file = new File(pathfile);
			if (!file.exists()) {
				file.mkdirs();
			}
		} catch (Exception e) {
			writeLog("获取图片File异常！", e);
			return null;
		}
		return file;
	}

	/**
	 * 用于获取文档地址，不存在则创建
	 * 
	 * @return
	 */
	public static final String getTextPath() {
		String pathfile = null;
		try {
			// This text folder also holds the log.txt that saveLog appends to.
			pathfile = printSDCardRoot() + basePath + PATH_TEXT;
			File filepath = new File(pathfile);
			if (!filepath.exists()) {
				filepath.mkdirs();
			}
		} catch (Exception e) {
			writeLog("获取文档路径异常！", e);
			return null;
		}
		return pathfile;
	}

	/**
	 * 获取文档File
	 * 
	 * @return
	 */
	public static final File getTextFile() {
		File file = null;
		try {
			String pathfile = printSDCardRoot() + basePath + PATH_TEXT;
			file = new File(pathfile);
			if (!file.exists()) {
				file.mkdirs();
			}
		} catch (Exception e) {
			writeLog("获取文档File异常！", e);
			return null;
		}
		return file;
	}

	/**
	 * 用于获取版本名
	 * 
	 * @return
	 */
	public static final String getAppVersionName() {
		String versionName = "";
		try {
			// ---get the package info---
			PackageManager pm = Common.application.getPackageManager();
			PackageInfo pi = pm
					.getPackageInfo(Common.application.getPackageName(), 0);
			versionName = pi.versionName;
			// Null and empty both become "", and any exception, such as a missing
			// Common.application, also leaves "".
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
			writeLog("获取版本号异常！", e);
		}
		return versionName;
	}

	/**
	 * 用于获取应用包名
	 * 
	 * @return
	 */
	public static final String getAppPackageName() {
		String packageName = "";
		try {
			// ---get the package info---
			PackageManager pm = Common.application.getPackageManager();
			PackageInfo pi = pm
					.getPackageInfo(Common.application.getPackageName(), 0);
			ApplicationInfo appInfo = pi.applicationInfo;
			// This is the same package name passed to getPackageInfo, so the method returns it or
			// "" on failure.
			packageName = appInfo.packageName;
			if (packageName == null || packageName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
			writeLog("获取版本安装包名异常！", e);
		}
		return packageName;
	}

	/**
	 * 用于获取应用名
	 * 
	 * @return
	 */
	public static final String getAppName() {
		String appName = "";
		try {
			// ---get the package info---
			PackageManager pm = Common.application.getPackageManager();
			PackageInfo pi = pm
					.getPackageInfo(Common.application.getPackageName(), 0);
			ApplicationInfo appInfo = pi.applicationInfo;
			// The label is the manifest's user-visible app name, turned into a String.
			appName = pm.getApplicationLabel(appInfo).toString();
			if (appName == null || appName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
			writeLog("获取版本应用名异常！", e);
		}
		return appName;
	}

	public static final int[] getVersionName(String codeName) {
		try {
			ArrayList<Integer> list = new ArrayList<Integer>();
			int i = 0;
			int oldIdx = 0;
			for (int tLength = codeName.length(); i < tLength; i++) {
				// Splits on dots by hand: "1.10.3" gives 1 and 10 here and 3 after the loop.
				if (codeName.charAt(i) == '.') {
					list.add(Integer.parseInt(codeName.substring(oldIdx, i)));
					oldIdx = i + 1;
				}
			}

			int idx = codeName.length();
			// A trailing dot, an empty part or a non-number such as "2-beta" makes parseInt throw,
			// and a null codeName throws earlier; each case returns null.
			list.add(Integer.parseInt(codeName.substring(oldIdx, idx)));

			int number[] = new int[list.size()];
			i = 0;
			for (int tLength = list.size(); i < tLength; i++) {
				number[i] = list.get(i).intValue();
			}

			return number;
		} catch (Exception e) {
			writeLog("获取版本号异常！", e);
		}
		return null;
	}

	/**
	 * 用于判断是否大于codeName版本
	 * 
	 * @param codeName
	 * @return
	 */
	public static final boolean isGreaterThanThis(String codeName) {
		int now[];
		int old[];
		old = getVersionName(codeName);
		now = getVersionName(getAppVersionName());
		if (now == null || old == null) {
			return false;
		}

		// Only the common length is compared, so extra trailing parts on either side are ignored.
		int tLength = now.length < old.length ? now.length : old.length;

		for (int i = 0; i < tLength; i++) {
			if (now[i] > old[i]) {
				return true;
			}
			if (now[i] < old[i]) {
				return false;
			}
			// When every compared part is equal the result is true, so "1.2.0" against "1.2"
			// counts as greater; otherwise the first differing part decides, so 1.10 beats 1.9
			// because 10 > 9.
			if (i == tLength - 1 && now[i] == old[i]) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 删除传入的file文件
	 * 
	 * @param file
	 * @return
	 */
	public static boolean delete(File file) {
		boolean flag = false;
		// Null or missing files return false without trying.
		if (file != null && file.exists()) {
			flag = file.delete();
		} else {
			flag = false;
		}
		return flag;
	}

	/**
	 * 判断文件是否存在
	 * 
	 * @param strFile
	 * @return
	 */
	public static final boolean isHaveTheFile(final String strFile) {
		boolean _bisHave = false;
		try {
			// A null strFile makes the File constructor throw, which is caught and reported as
			// false.
			File pathfile = new File(strFile);

			if (pathfile.exists()) {
				_bisHave = true;
			}
		} catch (Exception e) {
		}
		return _bisHave;
	}

	/**
	 * 删除指定的文件 或 文件夹
	 * 
	 * @param String
	 *            filePath 要删除的文件路径名
	 * @return true if this file was deleted, false otherwise
	 */
	public static final boolean deleteFolder(String filePath) {
		File file = new File(filePath);
		if (!file.exists()) {
			return false;
		} else {
			// Files go to deleteFile and folders to the recursive deleteDirectory.
			if (file.isFile()) {
				return deleteFile(filePath);
			} else {
				return deleteDirectory(filePath);
			}
		}
	}

	/**
	 * 删除文件
	 * 
	 * @param filePath
	 * @return
	 */
	public static final boolean deleteFile(String filePath) {
		File file = new File(filePath);

		if (file.isFile() && file.exists()) {
			return file.delete();
		}

		return false;
	}

	/**
	 * 删除文件夹
	 * 
	 * @param filePath
	 * @return
	 */
	public static final boolean deleteDirectory(String filePath) {
		boolean flag = false;
		if (!filePath.endsWith(File.separator)) {
			filePath = filePath + File.separator;
		}
		File dirFile = new File(filePath);
		if (!dirFile.exists() || !dirFile.isDirectory()) {
			return false;
		}
		flag = true;
		File[] files = dirFile.listFiles();
		// A directory that can't be listed can't be emptied.
		if (files == null) {
			return false;
		}
		// Children are removed depth-first and the loop stops at the first failure, so anything
		// deleted before it stays deleted and the folder itself remains.
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile()) {
				flag = deleteFile(files[i].getAbsolutePath());
				if (!flag)
					break;
			} else {
				flag = deleteDirectory(files[i].getAbsolutePath());
				if (!flag)
					break;
			}
		}
		if (!flag)
			return false;

		// The folder goes last, once it is empty.
		return dirFile.delete();
	}

	/**
	 * 获取文件夹下所有文件地址 List<String>
	 * 
	 * @param path
	 * @return
	 */
	public static final List<String> getFilePathList(String path) {
		List<String> filePaths = new ArrayList<String>();
		if (!path.endsWith(File.separator)) {
			path = path + File.separator;
		}
		File dirFile = new File(path);
		if (!dirFile.exists() || !dirFile.isDirectory()) {
			return filePaths;
		}
		File[] files = dirFile.listFiles();
		// Only direct children that are files are listed, as absolute paths; subfolders are
		// neither listed nor searched.
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile()) {
				filePaths.add(files[i].getAbsolutePath());
			}
		}
		return filePaths;
	}

	/**
	 * SD卡是否存在
	 * 
	 * @return
	 */
	public static boolean hasSDCardMounted() {
		boolean isHasSdCard = false;
		try {
			String state = Environment.getExternalStorageState();
			// Only MEDIA_MOUNTED counts, so read-only or removed storage gives false.
			if (state.equals(Environment.MEDIA_MOUNTED)) {
				return true;
			}
			return false;
		} catch (Exception e) {
			writeLog("获取SD信息失败！可能没有安装SD卡！", e);
		}
		return isHasSdCard;
	}

	/**
	 * 获取SDCARD路径，如果没有返回null,否则返回root路径字符串
	 * 
	 * @return
	 */
	public static String printSDCardRoot() {
		String root = null;
		if (hasSDCardMounted()) {
			root = Environment.getExternalStorageDirectory().getAbsolutePath();
		} else {
			writeLog("获取SD信息失败！可能没有安装SD卡！");
		}
		return root;
	}

	/**
	 * 获取SDCARD路径，如果没有返回null,否则返回root路径File
	 * 
	 * @return
	 */
	public static File printSDCardRootFile() {
		File path = null;
		if (hasSDCardMounted()) {
			path = Environment.getExternalStorageDirectory();
		} else {
			writeLog("获取SD信息失败！可能没有安装SD卡！");
		}
		return path;
	}

	// 通过路径读取文件
	public static byte[] readFile(String path) {
		FileInputStream fis = getFileInputStream(path);
		if (null == fis) {
			return null;
		}
		// The whole file is held in memory; write closes the stream once it is read.
		return readInputStream(fis);
	}

	public static byte[] readFile(File file) {
		FileInputStream in = getFileInputStream(file);
		if (null == in) {
			return null;
		}
		return readInputStream(in);
	}

	// 通过文件获取InputStream
	public static FileInputStream getFileInputStream(File file) {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			writeLog("获取指定文件的输入流失败！", e);
		}
		return fis;
	}

	// 通过文件路径获取InputStream
	public static FileInputStream getFileInputStream(String pathString) {

		return getFileInputStream(new File(pathString));
	}

	// 读取inputstream的全部内容
	public static byte[] readInputStream(InputStream inputStream) {
		if (null == inputStream) {
			return null;
		}
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// write closes both streams, but closing a ByteArrayOutputStream has no effect, so
		// toByteArray still works afterwards.
		write(inputStream, os);
		return os.toByteArray();
	}

	// 将输入流写到输出流，完成后关闭两个流
	public static void write(InputStream source, OutputStream sink) {
		byte[] data = new byte[defaultBufferSize];
		int count;
		try {
			// Copies chunk by chunk until read returns -1; on an IOException the bytes copied so
			// far stay in sink.
			for (; -1 != (count = source.read(data));) {
				sink.write(data, 0, count);
			}
		} catch (IOException e) {
			writeLog("从输入流中读取数据写到输出流失败！", e);
		} finally {
			// Both streams are closed even on failure, so callers must not reuse either one.
			closeStream(source);
			closeStream(sink);
		}
	}

	public static void saveBytes(byte[] data, OutputStream os)
			throws IOException {
		os.write(data);
		// The stream is closed only when write succeeds; an IOException from write reaches the
		// caller.
		closeStream(os);
	}

	// 日志使用
	public static void writeLog(String tag, String msg, Throwable cause) {
		if (isWriteLog) {
			Log.e(tag, msg);
			// The file copy gets only the message of cause, and nothing is saved when cause is
			// null.
			if (cause != null) {
				cause.printStackTrace();
				saveLog(msg + ":" + cause.getMessage());
			}

		}
	}

	// 日志使用
	public static void writeLog(String msg, Throwable cause) {
		if (isWriteLog) {
			Log.e(TAG, msg);
			if (cause != null) {
				cause.printStackTrace();
				String c = "";
				StackTraceElement[] trace = cause.getStackTrace();
				if (trace != null) {
					// Each frame adds file name, class, method, line number and its text, one per
					// line, with no separator between frames.
					for (StackTraceElement t : trace) {
						c += t.getFileName() + "\n" + t.getClassName() + "\n"
								+ t.getMethodName() + "\n" + t.getLineNumber()
								+ "\n" + t.toString();
					}
				}
				saveLog(msg + ":" + c);
			}

		}
	}

	// 日志使用
	public static void writeLog(String msg, boolean savetofile) {
		if (isWriteLog) {
			Log.e(TAG, msg);
			if (savetofile) {
				saveLog(msg);
			}
		}
	}

	// 日志使用
	public static void writeLog(String msg) {
		writeLog(msg, false);
	}

	/**
	 * 保存日志到文件中
	 * 
	 * @param str
	 */
	public static final void saveLog(final String str) {
		// saveLog doesn't check isWriteLog itself, so a direct call writes even when logging is
		// off; without mounted storage the line is dropped.
		if (hasSDCardMounted()) {
			pool.execute(new Runnable() {
				@Override
				public void run() {
					// Opened in append mode; getTextPath creates the text folder first, and
					// try-with-resources closes the writer after each line.
					try (FileWriter fw = new FileWriter(new File(getTextPath(), LOG_NAME), true)) {
						// A formatter per task, since SimpleDateFormat isn't thread-safe and tasks
						// may run on several pool threads at once.
						SimpleDateFormat format = new SimpleDateFormat(
								"yyyy年MM月dd日HH时mm分ss秒");
						fw.write(format.format(new Date(System
								.currentTimeMillis()))
								+ "："
								+ str
								+ "\n");
						fw.flush();
					} catch (Exception e2) {
						// Write failures only reach Logcat, never the caller.
						Log.w("wirte log", e2);
					}
				}
			});
		}
	}

	public static boolean closeStream(Closeable stream) {
		// Returns true only when a non-null stream closed without error.
		if (stream != null) {
			try {
				stream.close();
				return true;
			} catch (IOException e) {
				writeLog("关闭流出现异常！", e);
			}
		}
		return false;
	}

	/**
	 * 控制台输出
	 * 
	 * @param str
	 * @param mode
	 *            1 : 输出到System.err 其他 ：输出到System.out
	 */
	public static void print(String str, int mode) {
		if (isWriteLog) {
			// Mode 1 writes to System.err; every other value goes to System.out.
			switch (mode) {
			case 1:
				System.err.println(str);
				break;
			default:
				System.out.println(str);
				break;
			}
		}
	}
}

/*
 * Image cache and decoding steps. A URL maps to a file under the SD card's cache folder, named by
 * the URL's MD5. That file's bytes are read or written, decoded into BitmapDrawables, or produced
 * by compressing one. Decoding and gallery saving use Common.application, so that field must be
 * set first. Failures come back as null or false, and are logged where an exception occurs.
 */
package quabelia.architecture.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;

import quabelia.architecture.common.Common;

/**
 * 图片工具：缩放、解码、二级缓存（SD卡 basePath/cache/url的MD5）
 */
public class ImageUtils {

	/**
	 * 保存图片到系统相册，以url的文件名命名
	 */
	public static boolean saveBitmapToPhoto(Drawable drawable, String url) {
		// Anything but a BitmapDrawable holding a bitmap returns false before the gallery is
		// touched.
		if (!(drawable instanceof BitmapDrawable) || ((BitmapDrawable) drawable).getBitmap() == null) {
			return false;
		}
		try {
			return MediaStore.Images.Media.insertImage(Common.application.getContentResolver(),
					((BitmapDrawable) drawable).getBitmap(), StringUtils.getEndString(url), "") != null;
		} catch (Exception e) {
			LogUtils.defaultLog(e);
		}
		return false;
	}

	/**
	 * 按比例缩放，isRecycle 为 true 时回收原图
	 */
	public static Bitmap scalePicture(Bitmap bitmap, float scale, boolean isRecycle) {
		// Null or a scale of exactly 1 returns the input object itself, so isRecycle is ignored
		// then.
		if (bitmap == null || scale == 1.0f) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		Bitmap b = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		// createBitmap may hand back the source bitmap; recycling it then would destroy the
		// result.
		if (isRecycle && b != bitmap) {
			bitmap.recycle();
		}
		return b;
	}

	/**
	 * url 对应的缓存文件路径，没有SD卡时为 null
	 */
	public static String getCachePath(String url) {
		String root = UnifiedFileUtils.printSDCardRoot();
		if (root == null) {
			return null;
		}
		return root + UnifiedFileUtils.getBasePath() + UnifiedFileUtils.PATH_CACHE + "/" + md5(url);
	}

	/**
	 * 从文件解码，reqScale 为要求的最大边长（px，<=0 不缩放），文件不存在返回 null
	 */
	public static BitmapDrawable getBitmapDrawableFromPath(String path, int reqScale) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// The first pass reads only the size into outWidth and outHeight, allocating no pixels.
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Doubles the sample while half the longest side still reaches reqScale. For example, 1000
		// px with reqScale 200: 500 and 250 pass, 125 fails, so the sample is 4 and about 250 px
		// is decoded.
		while (reqScale > 0 && Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= reqScale) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		return bitmap == null ? null : new BitmapDrawable(Common.application.getResources(), bitmap);
	}

	public static byte[] getFromSdcard(String url) {
		String path = getCachePath(url);
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		return UnifiedFileUtils.readFile(path);
	}

	public static BitmapDrawable getBitmapDrawableFromBytes(byte[] data) {
		if (data == null || data.length == 0) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		return bitmap == null ? null : new BitmapDrawable(Common.application.getResources(), bitmap);
	}

	public static boolean saveToSdcard(String url, byte[] data) {
		String path = getCachePath(url);
		if (path == null || data == null) {
			return false;
		}
		try {
			File file = new File(path);
			// Creates missing folders first so the stream can be opened.
			UnifiedFileUtils.makesureParentExist(file);
			UnifiedFileUtils.saveBytes(data, new FileOutputStream(file));
			return true;
		} catch (Exception e) {
			LogUtils.defaultLog(e);
		}
		return false;
	}

	/**
	 * 压缩为字节，url 以 .png 结尾用 PNG，否则 JPEG
	 */
	public static byte[] getBytesFromBitmapDrawableWithUrl(BitmapDrawable bd, String url) {
		if (bd == null || bd.getBitmap() == null) {
			return null;
		}
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// The check ignores case; JPEG at quality 100 still drops any transparency.
		boolean png = url != null && url.toLowerCase().endsWith(".png");
		bd.getBitmap().compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, os);
		return os.toByteArray();
	}

	private static String md5(String str) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"))) {
				// & 0xff turns each signed byte into 0..255, so it prints as exactly two hex
				// digits.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// The fallback still gives a usable file name: the decimal hashCode, which may carry a
			// minus sign.
			return String.valueOf(str.hashCode());
		}
	}
}

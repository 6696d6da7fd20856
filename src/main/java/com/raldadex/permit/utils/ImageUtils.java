package com.raldadex.permit.utils;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.raldadex.permit.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.Locale;

import quabelia.architecture.common.Common;
import quabelia.architecture.utils.LogUtils;

public class ImageUtils extends quabelia.architecture.utils.ImageUtils {

	/**
	 * 保存为JPEG，父目录不存在时创建。bitmap为null时不写，返回false。
	 */
	public static boolean saveBitmap(Bitmap bitmap, String path) {
		if (bitmap == null) {
			return false;
		}
		File file = new File(path);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (Exception e) {
			LogUtils.defaultLog(e);
			return false;
		}
	}

	/**
	 * 签名图：先旋转SpecialTask.degree（270）度，铺在白底上再保存（PickSign抠出的背景是透明的，JPEG里会变黑），显示时转回showDegree（90）度。
	 */
	public static boolean saveDegreeBitmap(Bitmap bitmap, String path) {
		if (bitmap == null) {
			return false;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(Constant.TaskName.SpecialTask.degree);
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
		Bitmap white = Bitmap.createBitmap(rotated.getWidth(), rotated.getHeight(), Bitmap.Config.ARGB_8888);
		white.eraseColor(Color.WHITE);
		new Canvas(white).drawBitmap(rotated, 0, 0, null);
		return saveBitmap(white, path);
	}

	/**
	 * 把文件原地登记到系统相册（不复制），deleteImageToSystem按路径删除。
	 */
	public static void insertImageToSystem(String path, String fileName) {
		try {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, path);
			values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
			Common.application.getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		} catch (Exception e) {
			LogUtils.defaultLog(e);
		}
	}

	/**
	 * 删除文件和系统相册中的记录
	 */
	public static void deleteImageToSystem(String path) {
		try {
			Common.application.getContentResolver().delete(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					MediaStore.Images.Media.DATA + "=?", new String[] { path });
		} catch (Exception e) {
			LogUtils.defaultLog(e);
		}
		new File(path).delete();
	}

	/**
	 * 按名字找drawable（资源名为小写），空名或找不到时为0
	 */
	public static int getResouceId(String name) {
		if (TextUtils.isEmpty(name)) {
			return 0;
		}
		return Common.application.getResources().getIdentifier(
				name.toLowerCase(Locale.US), "drawable",
				Common.application.getPackageName());
	}

	/**
	 * 路径最后一段，带扩展名
	 */
	public static String getPathFileName(String path) {
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/**
	 * MD5（小写十六进制）。null按空串计算。
	 */
	public static String returnMd5UrlStr(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					(str == null ? "" : str).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			LogUtils.defaultLog(e);
			return "";
		}
	}
}

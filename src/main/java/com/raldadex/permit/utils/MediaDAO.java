package com.raldadex.permit.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

/**
 * 系统相册查询
 */
public class MediaDAO {

	/**
	 * 所有图片，新的在前。游标由调用方关闭。
	 */
	public static Cursor getAllMediaPhotos(Context context) {
		return context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID,
						MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
	}
}

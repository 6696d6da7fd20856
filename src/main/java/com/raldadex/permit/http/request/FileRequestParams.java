/*
 * RequestParams variant whose put(String, File) logs a FileNotFoundException and returns normally,
 * so callers need no try block.
 */
package com.raldadex.permit.http.request;

import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

import quabelia.architecture.utils.LogUtils;

public class FileRequestParams extends RequestParams{

	private static final long serialVersionUID = 1L;

	@Override
	public void put(String key, File file) {
		try {
			super.put(key, file);
		} catch (FileNotFoundException e) {
			LogUtils.defaultLog(e);
		}
	}
}

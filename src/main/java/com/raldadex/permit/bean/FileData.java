/*
 * Derives a file name from a path and builds the form field name as formId[fileName].
 */
package com.raldadex.permit.bean;

/**
 * 文件数据实体类
 */
public class FileData {
	public final static int UPLOAD_FILE = 0;
	public final static int SYNCHRONIZED = 1;

	// 表单字段
	public String formName = "";

	// 文件路径
	public String pathName = "";

	// 文件名称
	public String fileName = "";

	public FileData() {
	}

	public FileData(String formId, String pathName, int type) {
		this.pathName = pathName;
		// pathName must be non-null; for "/a/b/photo.jpg" the last segment "photo.jpg" becomes the
		// file name.
		String[] nameArr = this.pathName.split("/");
		if (nameArr != null && nameArr.length > 0) {
			this.fileName = nameArr[nameArr.length - 1];
			switch (type) {
			case UPLOAD_FILE:
				// Upload keeps the extension, except that any .plist file is sent under the name
				// "infos".
				if (this.fileName.endsWith(".plist")) {
					this.fileName = "infos";
				}
				break;
			case SYNCHRONIZED:
			default:
				// Any type other than UPLOAD_FILE cuts the extension, so "photo.jpg" gives
				// "photo"; a name without a dot makes substring throw.
				this.fileName = this.fileName.substring(0,
						this.fileName.lastIndexOf("."));
				break;
			}
		}
		this.formName = formId + "[" + this.fileName + "]";
	}
}

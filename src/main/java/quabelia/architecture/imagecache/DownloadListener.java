/*
 * Receives the image URL, the loaded drawable and the requesting view.
 */
package quabelia.architecture.imagecache;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * 图片加载完成回调（在UI线程）
 */
public interface DownloadListener {
	void downloaded(String imgURL, Drawable drawable, View vw);
}

package com.raldadex.permit.imageloader;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.raldadex.permit.imageloader.queue.DequeStrategy;
import com.raldadex.permit.imageloader.queue.StackStrategy;

/**
 * 待加载图片的队列，后进先出：滚动时最后请求的缩略图先加载。
 */
public class PhotosQueue {

	public static class PhotoToLoad {
		/** 加载结束后在UI线程回调 */
		public interface CallBackInterface {
			void update(ImageView imageView, Bitmap bitmap);
		}

		public final String path;
		public final ImageView imageView;
		public final int size;
		public final int degree;
		public final CallBackInterface callBack;
		/** true时读文件前查缓存 */
		public final boolean useCache;

		public PhotoToLoad(String path, ImageView imageView, int size, int degree,
				CallBackInterface callBack, boolean useCache) {
			this.path = path;
			this.imageView = imageView;
			this.size = size;
			this.degree = degree;
			this.callBack = callBack;
			this.useCache = useCache;
		}
	}

	private final DequeStrategy<PhotoToLoad> photos = new StackStrategy<PhotoToLoad>();

	public synchronized void push(PhotoToLoad photo) {
		photos.push(photo);
		notifyAll();
	}

	/** 队列为空时等待 */
	public synchronized PhotoToLoad take() throws InterruptedException {
		while (photos.size() == 0) {
			wait();
		}
		return photos.pop();
	}

	/** 去掉该ImageView排队中的请求（带回调的除外，它们要结束进度框） */
	public synchronized void clean(ImageView imageView) {
		for (int i = photos.size() - 1; i >= 0; i--) {
			PhotoToLoad photo = photos.get(i);
			if (photo.imageView == imageView && photo.callBack == null) {
				photos.remove(i);
			}
		}
	}
}

/*
 * Singleton that finds an image for a url in three places: an in-memory soft-reference cache keyed
 * by the url with its query stripped, a saved disk copy, and a network download. The public
 * lookups return a drawable at once on a memory hit; downloadDrawableCache also returns a disk
 * hit. In every other case they return null, start a new thread, and post any non-null result to
 * the main looper through DownloadListener. Downloads of the same url run one at a time,
 * coordinated through the loader list. The static settings are shared by all callers and are read
 * each time they are used.
 */
package quabelia.architecture.imagecache;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import quabelia.architecture.network.NetworkHelper;
import quabelia.architecture.network.NetworkParams;
import quabelia.architecture.network.exception.SSLVerifyException;
import quabelia.architecture.utils.ImageUtils;
import quabelia.architecture.utils.LogUtils;

/**
 * 加载网络图片，并支持存到本地
 */
public class ImageLoader {
	
	private static ImageLoader instance;
	/**
	 * Default "POST"; copied into the network params before each download.
	 */
	private static String connectionMethod = "POST";
	/**
	 * Factor passed to ImageUtils.scalePicture for every downloaded bitmap; 1.0f by default.
	 */
	private static float scale = 1.0f;
	// 正则匹配url中?及其后的参数，用于生成缓存key
	private static String matchCacheUrl = "\\?.*";
	/**
	 * When set, the factories start it on an ImageView before setting the drawable.
	 */
	private static Animation animation = null;
	
	
	private ImageLoader(){
		
	}
	
	/**
	 * Synchronized so that two threads calling it for the first time still share one instance.
	 */
	public static synchronized ImageLoader getInstance(){
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}
	
	public static void setConnectionMethod(String connMethod){
		connectionMethod = connMethod;
	}
	
	public static void setScale(float s){
		scale = s;
	}
	
	
	/**
	 * Only downloads and lookups that start after this call use the new regex.
	 */
	public static void setMatchCacheUrl(String regex){
		matchCacheUrl = regex;
	}
	
	public static Animation getAnimation() {
		return animation;
	}
	
	public static void setAnimation(Animation animation) {
		ImageLoader.animation = animation;
	}
	
	public static String getTheCacheUrl(String url){
		return TextUtils.isEmpty(url) ? "" : url.replaceAll(matchCacheUrl, "");
	}
	
	/**
	 * URLs with a download in progress; a second request for the same URL waits for it to end.
	 */
	private Vector<String> loader = new Vector<String>();
	/**
	 * Access-ordered map with soft values, locked for the download threads and the UI thread. No
	 * entry is removed here, but the GC may clear a value, which then reads as a miss.
	 */
	private Map<String, SoftReference<Drawable>> imgCache = Collections.synchronizedMap(new LinkedHashMap<String, SoftReference<Drawable>>(0,0.75f,true));
	
	/**
	 * A key that is already present keeps its old reference, even one the GC has cleared, so the
	 * new drawable is not stored.
	 */
	public void putCacheDrawable(String url,Drawable drawable) {
		if (!imgCache.containsKey(url)) {
			imgCache.put(url, new SoftReference<Drawable>(drawable));
		}
	}
	    
	/**
	 * Expects the cache key, not the raw url. Returns null when the key is absent or its value was
	 * collected. Because the map is access-ordered, a get moves the entry to the end.
	 */
	public Drawable getCacheDrawable(String url) {
		if (imgCache.containsKey(url)) {
			SoftReference<Drawable> softReference = imgCache.get(url);
			if (softReference.get() != null) {
				return softReference.get();// 取得图片
			}
		}
		return null;
	}
	
	/**
	 * Only the network step runs on a new thread. When the disk misses and isHttp is false, it
	 * returns null and the listener is never called.
	 */
	public Drawable downloadDrawableCache(final String url,final View view,final DownloadListener downloadListener,final boolean isSave,final int reqScale,final boolean isHttp) {
		final String cacheUrl = getTheCacheUrl(url);
		if (imgCache.containsKey(cacheUrl)) {
			SoftReference<Drawable> softReference = imgCache.get(cacheUrl);
			if (softReference.get() != null) {
				return softReference.get();// 取得图片
			}
		}
		// A disk hit is returned but not put into the memory cache, so the next call reads the
		// disk again.
		Drawable drawable = getPortraitForUrl(cacheUrl,reqScale);
		if(drawable == null){
			if(!isHttp){//不从网络获取的话
				return null;
			}
			new Thread(new Runnable() {
				public void run() {
					Drawable drawable = downloadDrawable(url);
					if (drawable != null) {
						putCacheDrawable(cacheUrl, drawable);
						if (isSave) {
							// The cast holds because downloadDrawable(String) only ever builds a
							// BitmapDrawable.
							savePortraitforUrl((BitmapDrawable) drawable, cacheUrl);
						}
						final Drawable finalDrawable = drawable;
						// The callback is posted to the UI thread, whatever the view's context.
						try {
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									downloadListener.downloaded(url,finalDrawable,view);
								}});
						} catch (Exception e) {
							LogUtils.defaultLog(e);
						}
					}
				}}).start();
				// The listener is called only when the download succeeds; on failure nothing is
				// posted.
				return null;
		}else{
			return drawable;
		}
		
	}
	
	/**
	 * Both the disk read and the download run on the new thread, and no reqScale is applied. The
	 * disk copy is read from raw bytes via getFromSdcard.
	 */
	public Drawable downloadDrawable(final String url,final View view,final DownloadListener downloadListener,final boolean isSave) {
		final String cacheUrl = getTheCacheUrl(url);
		if (imgCache.containsKey(cacheUrl)) {
			SoftReference<Drawable> softReference = imgCache.get(cacheUrl);
			if (softReference.get() != null) {
				return softReference.get();// 取得图片
			}
		}
		new Thread(new Runnable() {
			public void run() {
				boolean typeDown = true;
				Drawable drawable = getPortraitForUrl(cacheUrl);
				if(drawable == null){
					drawable = downloadDrawable(url);
				}else{
					typeDown = false;
				}
				// typeDown stays true only for a network result, so a disk hit is neither cached
				// in memory nor saved again.
				if (typeDown && drawable != null) {
					putCacheDrawable(cacheUrl, drawable);
					if (isSave) {
						savePortraitforUrl((BitmapDrawable) drawable, cacheUrl);
					}
				}
				if(drawable != null){
					final Drawable finalDrawable = drawable;
					try {
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								downloadListener.downloaded(url,finalDrawable,view);
							}});
					} catch (Exception e) {
						LogUtils.defaultLog(e);
					}
				}
			}}).start();
			return null;
	}
	
	/**
	 * Same flow with a reqScale disk read. When the disk misses and isHttp is false, nothing is
	 * posted.
	 */
	public Drawable downloadDrawable(final String url,final View view,final DownloadListener downloadListener,final boolean isSave,final int reqScale,final boolean isHttp) {
		final String cacheUrl = getTheCacheUrl(url);
		if (imgCache.containsKey(cacheUrl)) {
			SoftReference<Drawable> softReference = imgCache.get(cacheUrl);
			if (softReference.get() != null) {
				return softReference.get();// 取得图片
			}
		}
		new Thread(new Runnable() {
			public void run() {
				boolean typeDown = true;
				Drawable drawable = getPortraitForUrl(cacheUrl,reqScale);
				if(drawable == null){
					if(isHttp){
						drawable = downloadDrawable(url);
					}
				}else{
					typeDown = false;
				}
				if (typeDown && drawable != null) {
					putCacheDrawable(cacheUrl, drawable);
					if (isSave) {
						savePortraitforUrl((BitmapDrawable) drawable, cacheUrl);
					}
				}
				if(drawable != null){
					final Drawable finalDrawable = drawable;
					try {
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								downloadListener.downloaded(url,finalDrawable,view);
							}});
					} catch (Exception e) {
						LogUtils.defaultLog(e);
					}
				}
			}}).start();
		return null;
	}
	
	/**
	 * 默认存在URL相同的缓存
	 * @param path 图片路径或者图片的url
	 * @param view
	 * @param downloadListener
	 * @param reqScale
	 * @return
	 */
	public Drawable downloadDrawable(final String path,final View view,final DownloadListener downloadListener,final int reqScale) {
		// The second place searched is path itself read as a local file, not the network. Any
		// result found there is always saved under the cache key, with no isSave flag.
		final String cacheUrl = getTheCacheUrl(path);
		if (imgCache.containsKey(cacheUrl)) {
			SoftReference<Drawable> softReference = imgCache.get(cacheUrl);
			if (softReference.get() != null) {
				return softReference.get();// 取得图片
			}
		}
		new Thread(new Runnable() {
			public void run() {
				boolean typeDown = true;
				Drawable drawable = getPortraitForUrl(cacheUrl,reqScale);
				if(drawable == null){
					// isCache false reads path directly rather than its cache copy. For a path
					// with no "?", the key equals path.
					drawable = getPortraitForUrl(path, reqScale, false);
				}else{
					typeDown = false;
				}
				if (typeDown && drawable != null) {
					putCacheDrawable(cacheUrl, drawable);
					savePortraitforUrl((BitmapDrawable) drawable, cacheUrl);
				}
				if(drawable != null){
					final Drawable finalDrawable = drawable;
					try {
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								// The original path is passed back, not the key, so the factories'
								// tag check compares against the value they set.
								downloadListener.downloaded(path,finalDrawable,view);
							}});
					} catch (Exception e) {
						LogUtils.defaultLog(e);
					}
				}
			}}).start();
		return null;
	}
	
	/**
	 * 下载bitmap并存到本地
	 * @param url
	 */
	public void downloadBitmapSave(final String url){
		// Fire-and-forget. The result, which is null on failure, is handed to
		// ImageUtils.saveBitmapToPhoto together with the url.
		new Thread(new Runnable() {
			public void run() {
				Drawable drawable = downloadDrawable(url);
				ImageUtils.saveBitmapToPhoto(drawable, url);
			}}).start();
	}
	
	/**
	 * Returns null on interrupt, on any exception, or when no bitmap is built.
	 */
	private Drawable downloadDrawable(String url) {
		Drawable drawable = null;
		// One download per URL at a time: a second request waits for the first to end, then
		// loads too, so its view is still called back.
		synchronized (loader) {
			while (loader.contains(url)) {
				try {
					// wait releases the lock. The notifyAll in the finally block wakes the
					// waiters, which then check the list again.
					loader.wait();
				} catch (InterruptedException e) {
					// An interrupted waiter leaves without adding the url, so it never blocks
					// others.
					return drawable;
				}
			}
			loader.add(url);
		}
		InputStream is = null;
		try {
			NetworkHelper netHelper = NetworkHelper.getInstance(null);
			NetworkParams netParams = netHelper.getNetParams();
			netParams.isHasStatisticalParams = false;
			netParams.connMethod = connectionMethod;
			is = netHelper.getInputStream(url, false);
			if (is.available() != 1) {
				// The stream is decoded, then scaled by the static scale factor.
				drawable = new BitmapDrawable(ImageUtils.scalePicture(new BitmapDrawable(is).getBitmap(), scale, false));
			}
		} catch (SSLVerifyException e) {
			LogUtils.defaultLog(e);
		} catch (Exception e) {
			LogUtils.defaultLog(e);
		} finally {
			// Removing the url in finally releases waiting threads even when the download throws.
			synchronized (loader) {
				loader.remove(url);
				loader.notifyAll();
			}
			// Closing the stream releases the connection, whether or not the download worked.
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					LogUtils.defaultLog(e);
				}
			}
		}
		return drawable;
	}

	
	/**
	 * Reads the cache copy at ImageUtils.getCachePath(url), not url itself.
	 */
	public BitmapDrawable getPortraitForUrl(String url,int reqScale) {
		return getPortraitForUrl(url, reqScale,true);
	}
	
	public BitmapDrawable getPortraitForUrl(String path,int reqScale,boolean isCache) {
		if(isCache){
			return ImageUtils.getBitmapDrawableFromPath(ImageUtils.getCachePath(path),reqScale);
		}else{
			return ImageUtils.getBitmapDrawableFromPath(path,reqScale);
		}
	}
	
	public BitmapDrawable getPortraitForUrl(String url) {
		return ImageUtils.getBitmapDrawableFromBytes(ImageUtils.getFromSdcard(url));
	}

	public boolean savePortraitforUrl(BitmapDrawable bd,String url) {
		// Returns whatever saveToSdcard reports. The bytes are encoded with the url passed in,
		// which is the cache key in every caller here.
		return ImageUtils.saveToSdcard(url, ImageUtils.getBytesFromBitmapDrawableWithUrl(bd,url));
	}
	
}

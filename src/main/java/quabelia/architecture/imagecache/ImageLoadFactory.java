package quabelia.architecture.imagecache;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import quabelia.architecture.common.Common;

public class ImageLoadFactory {

	/**
	 * 加载图片
	 * @param url  下载的地址
	 * @param view view实例
	 * @param defaultDrawableId  图片默认背景的的资源id
	 */
	public final static void loadPicture(String url,final View view,final int defaultDrawableId,int reqScale,boolean isHttp){
		loadPicture(url, view, Common.application.getResources().getDrawable(defaultDrawableId),true,reqScale,isHttp);
	}
	
	/**
	 * 加载图片
	 * @param url  下载的地址
	 * @param view view实例
	 * @param defaultDrawable 图片默认背景
	 */
	public static void loadPicture(String url,final View view,final Drawable defaultDrawable,int reqScale,boolean isHttp){
		loadPicture(url, view, defaultDrawable,true,reqScale,isHttp);
	}
	
	/**
	 * 加载图片
	 * @param url  下载的地址
	 * @param view view实例
	 * @param defaultDrawableId 图片默认背景的的资源id
	 * @param isCache 是否加载到缓存
	 */
	public final static void loadPicture(String url,final View view,final int defaultDrawableId,boolean isCache,int reqScale,boolean isHttp){
		loadPicture(url, view, Common.application.getResources().getDrawable(defaultDrawableId),isCache,reqScale,isHttp);
	}
	
	/**
	 * 加载图片
	 * @param url  下载的地址
	 * @param view view实例
	 * @param defaultDrawableId 图片默认背景的的资源id
	 */
	public final static void loadPicture(String url,final View view,final int defaultDrawableId){
		loadPicture(url, view, Common.application.getResources().getDrawable(defaultDrawableId),true);
	}
	
	/**
	 * 加载图片
	 * @param url  下载的地址
	 * @param view view实例
	 * @param defaultDrawable 图片默认背景
	 */
	public static void loadPicture(String url,final View view,final Drawable  defaultDrawable){
		loadPicture(url, view, defaultDrawable,true);
	}
	
	/**
	 * 加载图片
	 * @param url  下载的地址
	 * @param view view实例
	 * @param defaultDrawableId 图片默认背景的的资源id
	 * @param isCache 是否加载到缓存
	 */
	public final static void loadPicture(String url,final View view,final int defaultDrawableId,boolean isCache){
		loadPicture(url, view, Common.application.getResources().getDrawable(defaultDrawableId),isCache);
	}
	
	/**
	 * 加载图片 路径可以为http,也可以为一个图片文件路径
	 * @param path 图片的url或者图片文件的路径
	 * @param view 
	 * @param defaultDrawableId 默认的背景图片
	 * @param reqScale 缩放的尺寸
	 */
	public static void loadPicture(String path,final View view,final int defaultDrawableId,final int reqScale){
		// Resolved up front because both the empty-path branch and the later callback need it.
		final Drawable defaultDrawable = Common.application.getResources().getDrawable(defaultDrawableId);
		if(!TextUtils.isEmpty(path)){
			// Looks first at the cache copy, then reads path itself as a local file; a result
			// found there is saved to the cache path too. The tag marks the path the view shows
			// now, so a late result for an earlier one is dropped.
			view.setTag(path);
			Drawable drawable = ImageLoader.getInstance().downloadDrawable(path,view, new DownloadListener() {

				@Override
				public void downloaded(String imgURL, Drawable drawable, View vw) {
					if (imgURL.equals(view.getTag())) {
						ImageLoadFactory.showResouse(view,defaultDrawable, drawable);
					}
				}
			},reqScale);
			// While loading the view shows the default, not an earlier image.
			showResouse(view, defaultDrawable, drawable);
		}else{
			showResouse(view, defaultDrawable);
		}
	}
	
	public static void loadPicture(String url, final View view,final Drawable defaultDrawable,boolean isCache,int reqScale,boolean isHttp){
		if(!TextUtils.isEmpty(url)){
			// Returns a drawable only on a memory hit; disk and network results arrive later
			// through the listener. The tag marks the url the view shows now, so a late result
			// for an earlier one is dropped.
			view.setTag(url);
			Drawable drawable = ImageLoader.getInstance().downloadDrawable(url,view, new DownloadListener() {
					
				@Override
				public void downloaded(String imgURL, Drawable drawable, View vw) {
					if (imgURL.equals(view.getTag())) {
						ImageLoadFactory.showResouse(view,defaultDrawable, drawable);
					}
				}
			},isCache,reqScale,isHttp);
			showResouse(view, defaultDrawable, drawable);
		}else{
			showResouse(view, defaultDrawable);
		}
	}
	
	public static void loadPicture(String url,final View view,final Drawable  defaultDrawable,boolean isCache,final FactoryListener factoryListener,int reqScale,boolean isHttp){
		if(!TextUtils.isEmpty(url)){
			Drawable drawable = ImageLoader.getInstance().downloadDrawable(url,view, new DownloadListener() {
				
				@Override
				public void downloaded(String imgURL, Drawable drawable, View vw) {
					// factoryCallBack never receives null; the loader skips the callback when
					// nothing loads.
					if(factoryListener != null){
						factoryListener.factoryCallBack(drawable);
					}else{
						ImageLoadFactory.showResouse(view,defaultDrawable, drawable);
					}
				}
			},isCache,reqScale,isHttp);
			// factoryInit gets null unless the memory cache already held the image.
			if(factoryListener != null){
				factoryListener.factoryInit(drawable);
			}else{
				showResouse(view, drawable);
			}
		}else{
			// An empty url skips loading entirely; the listener receives the null or empty string
			// itself.
			if(factoryListener != null){
				factoryListener.factoryEmptyUrl(url);
			}else{
				showResouse(view, defaultDrawable);
			}
		}
	}
	
	/**
	 * 加载图片
	 * @param url  下载的地址
	 * @param view view实例
	 * @param defaultDrawable 图片默认背景
	 * @param isCache 是否加载到缓存
	 */
	public static void loadPicture(String url,final View view,final Drawable  defaultDrawable,boolean isCache){
		// No scaling here, and the network is always tried when the disk cache misses. The tag
		// marks the url the view shows now, so a late result for an earlier one is dropped.
		if(!TextUtils.isEmpty(url)){
			view.setTag(url);
			Drawable drawable = ImageLoader.getInstance().downloadDrawable(url,view, new DownloadListener() {
				
				@Override
				public void downloaded(String imgURL, Drawable drawable, View vw) {
					if (imgURL.equals(view.getTag())) {
						ImageLoadFactory.showResouse(view,defaultDrawable, drawable);
					}
				}
			},isCache);
			showResouse(view, defaultDrawable, drawable);
		}else{
			showResouse(view, defaultDrawable);
		}
	}
	
	/**
	 * 加载图片
	 * @param url  下载的地址
	 * @param view view实例
	 * @param defaultDrawable 图片默认背景
	 * @param isCache 是否加载到缓存
	 */
	public static void loadPicture(String url,View view,Drawable defaultDrawable,boolean isCache,FactoryListener factoryListener){
		if(!TextUtils.isEmpty(url)){
			// Copies are final so the anonymous listener can capture them; the callback's own view
			// parameter shadows the outer one.
			final FactoryListener fl = factoryListener;
			final View vw = view;
			final Drawable dd = defaultDrawable;
			Drawable drawable = ImageLoader.getInstance().downloadDrawable(url,view, new DownloadListener() {
				
				@Override
				public void downloaded(String imgURL, Drawable drawable, View view) {
					if(fl != null){
						fl.factoryCallBack(drawable);
					}else{
						ImageLoadFactory.showResouse(vw,dd, drawable);
					}
				}
			},isCache);
			if(factoryListener != null){
					factoryListener.factoryInit(drawable);
			}else{
				showResouse(view, drawable);
			}
		}else{
			if(factoryListener != null){
				factoryListener.factoryEmptyUrl(url);
			}else{
				showResouse(view, defaultDrawable);
			}
		}
	}
	
	/**
	 * defaultDrawable is used only when drawable is null.
	 */
	public static void showResouse(View view,Drawable defaultDrawable,Drawable drawable){
		if(drawable != null){
			showResouse(view, drawable);
		}else{
			if(defaultDrawable != null){
				showResouse(view, defaultDrawable);
			}
		}
	}
	
	/**
	 * ImageViews get the shared animation before the image; other views take it as background.
	 * Null leaves the view as is.
	 */
	public static void showResouse(View view,Drawable drawable){
		if(drawable != null){
			if (view instanceof ImageView) {
				if(ImageLoader.getAnimation() != null){
					view.startAnimation(ImageLoader.getAnimation());
				}
		        ((ImageView) view).setImageDrawable(drawable);
		    } else {
		        view.setBackgroundDrawable(drawable);
		    }
		}
	}

}

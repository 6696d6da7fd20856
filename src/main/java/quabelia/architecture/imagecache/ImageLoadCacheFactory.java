package quabelia.architecture.imagecache;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import quabelia.architecture.common.Common;

public class ImageLoadCacheFactory {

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
	 * @param defaultDrawable 图片默认背景
	 * @param isCache 是否加载到缓存
	 */
	public static void loadPicture(String url,final View view,final Drawable  defaultDrawable,boolean isCache,int reqScale,boolean isHttp){
		if(!TextUtils.isEmpty(url)){
			// The disk lookup runs on the calling thread; the listener fires only after a network
			// download, never after a hit. The tag marks the url the view shows now, so a late
			// result for an earlier one is dropped.
			view.setTag(url);
			Drawable drawable = ImageLoader.getInstance().downloadDrawableCache(url,view, new DownloadListener() {
				
				@Override
				public void downloaded(String imgURL, Drawable drawable, View vw) {
					if (imgURL.equals(view.getTag())) {
						ImageLoadCacheFactory.showResouse(view,defaultDrawable, drawable);
					}
				}
			},isCache,reqScale,isHttp);
			// Non-null only on a memory or disk hit; otherwise the default shows until the
			// background download calls back.
			showResouse(view,defaultDrawable, drawable);
		}else{
			showResouse(view, defaultDrawable);
		}
	}
	
	public static void loadPicture(String url,final View view,final Drawable  defaultDrawable,boolean isCache,final FactoryListener factoryListener,int reqScale,boolean isHttp){
		if(!TextUtils.isEmpty(url)){
			Drawable drawable = ImageLoader.getInstance().downloadDrawableCache(url,view, new DownloadListener() {
				
				@Override
				public void downloaded(String imgURL, Drawable drawable, View vw) {
					if(factoryListener != null){
						factoryListener.factoryCallBack(drawable);
					}else{
						ImageLoadCacheFactory.showResouse(view,defaultDrawable, drawable);
					}
				}
			},isCache,reqScale,isHttp);
			// With a listener nothing is drawn here; factoryInit gets the immediate drawable,
			// which may be null.
			if(factoryListener != null){
				factoryListener.factoryInit(drawable);
			}else{
				showResouse(view,defaultDrawable, drawable);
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
	 * Falls back to defaultDrawable only when drawable is null.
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
	 * A null drawable leaves the view unchanged. ImageViews get the shared animation started
	 * before the image is set; other views take it as background.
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

/*
 * Callbacks that let a caller show images itself: the immediate result, a later load, or an empty
 * url.
 */
package quabelia.architecture.imagecache;

import android.graphics.drawable.Drawable;

public interface FactoryListener {
	
	public void factoryInit(Drawable drawable);
	
	public void factoryEmptyUrl(String url);
	
	public void factoryCallBack(Drawable drawable);

}

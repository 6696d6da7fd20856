/*
 * Draws the image clipped to a rounded rectangle with 10 px corner radii. Three translucent
 * strokes then follow that outline in grey, light grey and white, narrowing from 6 to 2 px to give
 * a layered border.
 */
package com.raldadex.permit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MyImageView extends ImageView {

	public MyImageView(Context context) {
		super(context);
		// Hardware acceleration does not support path clipping on older API levels, so a software
		// layer is used above API 11.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) { 
			setLayerType(ImageView.LAYER_TYPE_SOFTWARE, null);
		}
    }
	
	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) { 
            setLayerType(ImageView.LAYER_TYPE_SOFTWARE, null);
		}
    }

	public MyImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) { 
            setLayerType(ImageView.LAYER_TYPE_SOFTWARE, null);
        }
    }

	
    @Override  
    protected void onDraw(Canvas canvas) {  
        Path clipPath = new Path();  
        int w = this.getWidth();  
        int h = this.getHeight(); 
        Paint paint = new Paint();  
        paint.setAntiAlias(true);
        RectF rect = new RectF(0, 0, w, h);
        float rw = 10;
        float rh = 10;
        clipPath.addRoundRect(rect, rw, rh, Path.Direction.CW);  
        // The clip stays in force for the border strokes, so only the inner half of each centred
        // stroke shows: 3, 2 and 1 px.
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        
        paint.setColor(0xff616361);  
        paint.setStrokeWidth(6);
        paint.setStyle(Paint.Style.STROKE);
        // setColor resets alpha to the colour's own 0xff, so alpha 120 has to be set after it on
        // each pass.
        paint.setAlpha(120);
        canvas.drawRoundRect(rect, rw, rh, paint);
        
        paint.setColor(0xffadb1ae);  
        paint.setStrokeWidth(4);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAlpha(120);
        canvas.drawRoundRect(rect, rw, rh, paint);
        
        // Drawn last and narrowest, so the white lies on top along the innermost pixels.
        paint.setColor(0xffffffff);  
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAlpha(120);
        canvas.drawRoundRect(rect, rw, rh, paint);
    } 
}

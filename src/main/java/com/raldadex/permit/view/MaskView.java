/*
 * Shades the whole screen in translucent dark grey except a clear rectangle, mPickRect, by drawing
 * four bands around it. The rectangle's own paint has alpha 0, so nothing marks its edge.
 */
package com.raldadex.permit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.raldadex.permit.R;

public class MaskView extends View {
	
	private Rect mPickRect = new Rect();
	private int widthScreen = ScreenUtils.getScreenWidth();
	private int heightScreen = ScreenUtils.getScreenHeight();
	
	private Paint mLinePaint ;
	private Paint mAreaPaint ;
	
	public MaskView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		final int paddintTop = getResources().getDimensionPixelOffset(R.dimen.mark_padding_top);
		final int height = getResources().getDimensionPixelOffset(R.dimen.mark_height) ;
		
		// Rect.set takes left, top, right and bottom, so mark_height is the bottom coordinate
		// rather than a height. The sides sit 100 px in from the screen edges.
		mPickRect.set(100, paddintTop, widthScreen - 100, height); 

		mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);  
		mLinePaint.setAlpha(0);
		
		mAreaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);  
		mAreaPaint.setColor(Color.DKGRAY);  
		mAreaPaint.setStyle(Paint.Style.FILL);  
		// Alpha 200 of 255 is set after setColor, which would otherwise reset alpha to that of the
		// colour.
		mAreaPaint.setAlpha(200);  
	}
	
	public void setPickRect(Rect rc) {
		// Keeps the caller's Rect itself, and a change shows only after the view is invalidated.
		mPickRect = rc;
	}
	
	public Rect getPickRect() {
		return mPickRect;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawRect(0, 0, widthScreen, mPickRect.top, mAreaPaint);                      //画出未扫描的阴影区域  
		canvas.drawRect(0, mPickRect.bottom + 1, widthScreen, heightScreen, mAreaPaint);  
		// The bands above and below span the full width, while the side bands cover only the
		// rectangle's rows.
		canvas.drawRect(0, mPickRect.top, mPickRect.left-1, mPickRect.bottom+1,mAreaPaint);  
		canvas.drawRect(mPickRect.right + 1, mPickRect.top, widthScreen, mPickRect.bottom+1,mAreaPaint);  
		canvas.drawRect(mPickRect, mLinePaint); //画出扫描取景边框    
		super.onDraw(canvas);  
	}
}

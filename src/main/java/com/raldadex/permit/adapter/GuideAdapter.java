/*
 * Pages through guide images in an endless loop: getCount reports Integer.MAX_VALUE whenever
 * images exist, and instantiateItem folds each position back onto the image array with a modulo.
 * The page that shows the last image also shows a clickable layout that reports to the optional
 * listener. Each page is inflated fresh, added to the pager and removed again in destroyItem.
 */
package com.raldadex.permit.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.raldadex.permit.R;

public class GuideAdapter extends PagerAdapter {
	private Context context;
	private int[] mImageContents;
	private OnButtonClicklistener mOnButtonClicklistener;

	public interface OnButtonClicklistener {
		public void onButtonClick();
	}

	public GuideAdapter(Context context, int[] imageContents,
			OnButtonClicklistener onButtonClicklistener) {
		this.context = context;
		this.mImageContents = imageContents;
		this.mOnButtonClicklistener = onButtonClicklistener;
	}

	@Override
	public int getCount() {
		// A null or empty array gives zero pages, which also keeps instantiateItem's modulo from
		// dividing by zero.
		return mImageContents != null && mImageContents.length > 0 ? Integer.MAX_VALUE
				: 0;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Each page's key object is the view itself, as instantiateItem returns the inflated view.
		return arg0 == (View) arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// With 3 images, position 7 maps to image 1, and position 5 maps to image 2, the last one,
		// so that page shows the button.
		position = position % mImageContents.length;
		View conView = View.inflate(context, R.layout.guide_item, null);
		if (position == mImageContents.length - 1) {
			LinearLayout lly_size_guide = (LinearLayout) conView
					.findViewById(R.id.lly_size_guide);
			lly_size_guide.setVisibility(View.VISIBLE);
			lly_size_guide.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener may be null; the tap is then ignored.
					if (mOnButtonClicklistener != null) {
						mOnButtonClicklistener.onButtonClick();
					}
				}
			});
		}
		ImageView imageView = (ImageView) conView
				.findViewById(R.id.iv_image_guide);
		imageView.setImageResource(mImageContents[position]);
		((ViewPager) container).addView(conView, 0);
		return conView;
	}

}

// Stand-in for the GIF view library's GifView: an ImageView that shows the image's first frame as a still.
package com.ant.liao;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifView extends ImageView {

	/** How frames are shown while a GIF decodes; a still frame has nothing to decode. */
	public enum GifImageType {
		COVER
	}

	private int mShowWidth = 0;
	private int mShowHeight = 0;

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGifImage(int resId) {
		setImageResource(resId);
	}

	/** The size to show the image at, in pixels; 0 keeps the image's own size. */
	public void setShowDimension(int width, int height) {
		mShowWidth = width;
		mShowHeight = height;
		requestLayout();
	}

	public void setGifImageType(GifImageType type) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mShowWidth > 0 || mShowHeight > 0) {
			setMeasuredDimension(mShowWidth > 0 ? mShowWidth : getMeasuredWidth(),
					mShowHeight > 0 ? mShowHeight : getMeasuredHeight());
		}
	}
}

package com.android.electric.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.android.electric.activity.CopyOfMainActivity;
import com.android.electric.activity.MainActivity;

/**
 * The horizontal scroller of the station table's header and of each row. The one the user
 * touches becomes the activity's mTouchView and hands its scroll to the activity's
 * onScrollChanged, which moves every other scroller with it.
 */
public class CHScrollView extends HorizontalScrollView {

	public CHScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 进行触摸赋值
		if (getContext() instanceof MainActivity) {
			((MainActivity) getContext()).mTouchView = this;
		} else if (getContext() instanceof CopyOfMainActivity) {
			((CopyOfMainActivity) getContext()).mTouchView = this;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// 当前被触摸的CHScrollView滑动时，通知其它的一起滑动
		if (getContext() instanceof MainActivity) {
			MainActivity activity = (MainActivity) getContext();
			if (activity.mTouchView == this) {
				activity.onScrollChanged(l, t, oldl, oldt);
			}
		} else if (getContext() instanceof CopyOfMainActivity) {
			CopyOfMainActivity activity = (CopyOfMainActivity) getContext();
			if (activity.mTouchView == this) {
				activity.onScrollChanged(l, t, oldl, oldt);
			}
		}
	}
}

// Stand-in for the Baidu map SDK's TextOptions: a text label, shown by the stand-in as a TextView.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;

public class TextOptions extends OverlayOptions {

	private int mBgColor = 0;
	private int mFontSize = 12;
	private int mFontColor = 0xFF000000;
	private String mText = "";

	public TextOptions bgColor(int color) {
		mBgColor = color;
		return this;
	}

	/** In pixels, as in the SDK. */
	public TextOptions fontSize(int size) {
		mFontSize = size;
		return this;
	}

	public TextOptions fontColor(int color) {
		mFontColor = color;
		return this;
	}

	public TextOptions text(String text) {
		mText = text;
		return this;
	}

	/** The label is listed under the marker added before it, so its position is not used. */
	public TextOptions position(LatLng position) {
		return this;
	}

	@Override
	View createView(Context context, BaiduMap map) {
		TextView view = new TextView(context);
		view.setText(mText);
		view.setBackgroundColor(mBgColor);
		view.setTextColor(mFontColor);
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontSize);
		return view;
	}
}

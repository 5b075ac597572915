/*
 * Entry screen that sets no content view and first tries CommonUtil.autoConnection. When that
 * returns false, it opens LoginActivity at once and finishes. Otherwise it waits for
 * NetworkService's ACTION_LOGIN_RETURN broadcast, which mReceiver turns into handler messages the
 * same way LoginActivity does. Success only closes the progress dialog; failure shows a dialog,
 * opens LoginActivity and finishes.
 */
package com.android.electric.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;

import com.android.electric.ActivityManager;
import com.android.electric.NetworkService;
import com.android.electric.R;
import com.android.electric.util.CommonUtil;
import com.android.electric.util.Constants;

public class WelcomeActivity extends Activity {
	private Context mContext = null;
	private Resources mResource = null;
	private ProgressDialog mProgressDialog = null;
	
	private static final int MSG_LOGIN_SUCCESS	= 0x00;
	private static final int MSG_LOGIN_FAIL		= 0x01;
	private static final int MSG_LOGIN_EXCEPTION	= 0x02;
	private static final int MSG_CONNECT_TIMEOUT	= 0x03;
	
	/**
	 * Bound to the UI thread's looper, so the dialogs and activity starts below run on the main
	 * thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_LOGIN_SUCCESS:
				if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
					mProgressDialog.cancel();
				}
				break;
			case MSG_LOGIN_FAIL:
				if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
					mProgressDialog.cancel();
				}
				CommonUtil.showDialog(mContext, getResources().getString(R.string.Login_failed_confirm_login_information_is_correct));
				// After a failed automatic login, the user is sent to the manual form and this
				// screen is closed.
				CommonUtil.startActivity(mContext, LoginActivity.class);
				finish();
				break;
			case MSG_LOGIN_EXCEPTION:
				if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
					mProgressDialog.cancel();
				}
				if (msg.obj != null) {
					CommonUtil.showDialog(mContext, msg.obj.toString());
				} else {
					CommonUtil.showDialog(mContext, getResources().getString(R.string.unknown_exception));
				}
				break;
			default:
				break;
			}
		}
	};
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityManager.getInstance().addActivity(this);
		
		mContext = this;
		mResource = getResources();
		
		IntentFilter mIntentFilter = new IntentFilter(NetworkService.ACTION_LOGIN_RETURN);
		// Registered before autoConnection is called, so an answer from NetworkService cannot
		// arrive before the receiver is listening.
		registerReceiver(mReceiver, mIntentFilter, Constants.BROADCAST_PERMISSION, null);
		
		// Even when autoConnection returns true and this screen stays open, success leaves the
		// user on this screen; only failure moves on.
		if (!CommonUtil.autoConnection(mContext)) {
			CommonUtil.startActivity(mContext, LoginActivity.class);
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate, so no broadcast reaches the receiver
		// after the activity is destroyed.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
	}
	
	/**
	 * Maps "0" to success and "1" to failure, and attaches any other result string as msg.obj so
	 * the handler can show it.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(NetworkService.ACTION_LOGIN_RETURN)) {
				String strReturn = intent.getStringExtra("result");
				Log.d("devlog", "====strReturn:"+strReturn);//0:登录成功,1:登录失败,其他:异常信息
				Message msg = null;
				if (strReturn.equals("0")) {
					msg = mHandler.obtainMessage(MSG_LOGIN_SUCCESS);
				} else if (strReturn.equals("1")) {
					msg = mHandler.obtainMessage(MSG_LOGIN_FAIL);
				} else {
					msg = mHandler.obtainMessage(MSG_LOGIN_EXCEPTION);
					msg.obj = strReturn;
				}
				mHandler.sendMessage(msg);
			}
		}
	};
}

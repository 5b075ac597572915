/*
 * Collects a server, port, username, password and alarm-prompt interval, starts NetworkService
 * with them, then waits for the service to answer with an ACTION_LOGIN_RETURN broadcast. mReceiver
 * turns the "result" extra into a handler message, and mHandler either saves the credentials and
 * opens MainActivity or shows the login panel again with a dialog. CheckConnectedThread polls the
 * shared mConnected flag and posts a receive-timeout message if no answer sets it within 15
 * seconds. When started without extras while CommonUtil.isLogin is true, onCreate hides the form
 * and reconnects automatically.
 */
package com.android.electric.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;

import com.android.electric.ActivityManager;
import com.android.electric.BaseActivity;
import com.android.electric.NetworkService;
import com.android.electric.R;
import com.android.electric.SysApplication;
import com.android.electric.adapter.LogInfoAdapter;
import com.android.electric.dao.LoginInfoDao;
import com.android.electric.util.CommonUtil;
import com.android.electric.util.Constants;
import com.android.electric.util.SystemConfig;
import com.android.electric.view.ActionBarView;

import java.util.ArrayList;
import java.util.Map;

public class LoginActivity extends BaseActivity {
	private ScrollView loginPanel = null;
	private AutoCompleteTextView serverList = null;
	private ActionBarView actionBarView = null;
	private EditText editPort = null;
	private EditText editUserName = null;
	private EditText editPassword = null;
	private EditText editTimes = null;
	private ImageButton imgBtnSelect = null;
	private Button btnLogin = null;
	private Button btnExit = null;
	
	private Context mContext = null;
	private ProgressDialog mProgressDialog = null;
	
	private SysApplication mApplication = null;
	private SystemConfig mSystemConfig = null;
	private LoginInfoDao loginInfoDao = null;
	
	/**
	 * mReceiver posts the three MSG_LOGIN_* codes and CheckConnectedThread posts
	 * MSG_RECEIVE_TIMEOUT; mHandler handles all four on the main thread.
	 */
	private static final int MSG_LOGIN_SUCCESS	= 0;
	private static final int MSG_LOGIN_FAIL		= 1;
	private static final int MSG_LOGIN_EXCEPTION	= 2;
	private static final int MSG_CONNECT_TIMEOUT	= 3;
	private static final int MSG_RECEIVE_TIMEOUT	= 4;
	
	/**
	 * Time in milliseconds that CheckConnectedThread waits for a login answer before it reports a
	 * timeout.
	 */
	private static final long mConnectTimeOut	= 15 * 1000; ///< 15 seconds
	/**
	 * Set to true by the handler when any login answer arrives, and reset to false before each
	 * manual login. CheckConnectedThread reads it from its own thread to decide whether to stop
	 * early.
	 */
	private boolean mConnected = false;
	
	private SharedPreferences shared = null;
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_LOGIN_SUCCESS:
				if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
					mProgressDialog.cancel();
				}
				
				// The record saved through loginInfoDao feeds the server dropdown and autofill.
				// The SharedPreferences keys are the ones initControl reads back as defaults on
				// the next start.
				ContentValues values = new ContentValues();
				values.put("server", serverList.getText().toString());
				values.put("port", editPort.getText().toString());
				values.put("username", editUserName.getText().toString());
				values.put("password", editPassword.getText().toString());
				loginInfoDao.Add(values);//保存连接服务器
				Editor edit = shared.edit();
				edit.putString("SERVER", serverList.getText().toString());
				edit.putString("PORT", editPort.getText().toString());
				edit.putString("USERNAME", editUserName.getText().toString());
				edit.putString("PASSWORD", editPassword.getText().toString());
				// The saved interval becomes the default that initControl puts in editTimes next
				// time; the login click has already rejected an empty field or "0".
				edit.putInt(Constants.DEFAULT_ALARM_INTERVAL_TIMES_KEY, Integer.parseInt(editTimes.getText().toString()));
				edit.commit();
				
				Log.d("devlog101", "server:"+serverList.getText().toString()+"=Port:"+editPort.getText().toString()+"=Username:"+
						editUserName.getText().toString());
				
				mConnected = true;
				
				// Launch main activity.
				CommonUtil.startActivity(mContext, MainActivity.class);
				// Send the alarm prompt broadcast after a delay.
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						sendBroadcast(new Intent(NetworkService.ACTION_START_ALARM_PROMPT));
					}
				}, 5000);
				finish();
				break;
				
			case MSG_LOGIN_FAIL:
				if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
					mProgressDialog.cancel();
				}
				// The panel is GONE only on the auto-login path in onCreate, so a failure must
				// show the form again for a manual retry.
				if (loginPanel.getVisibility() == View.GONE) {
					loginPanel.setVisibility(View.VISIBLE);
				}
				// Setting the flag makes CheckConnectedThread return without posting, so no
				// timeout dialog follows this failure dialog.
				mConnected = true;
				CommonUtil.showDialog(mContext, getResources().getString(R.string.login_fail));
				break;
				
			case MSG_LOGIN_EXCEPTION:
				if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
					mProgressDialog.cancel();
				}
				mConnected = true;
				loginPanel.setVisibility(View.VISIBLE);
				if (msg.obj != null) {
					CommonUtil.showDialog(mContext, msg.obj.toString());
				} else {
					CommonUtil.showDialog(mContext, getResources().getString(R.string.unknown_exception));
				}
				break;
				
			case MSG_RECEIVE_TIMEOUT:
				if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
					mProgressDialog.cancel();
				}
				mConnected = false;
				loginPanel.setVisibility(View.VISIBLE);
				CommonUtil.showDialog(mContext, getResources().getString(R.string.socket_timeout_exception));
				break;
				
			default:
				break;
			}
		}
	};
	
	/**
	 * Polls mConnected every 100 ms for up to mConnectTimeOut. If an answer sets the flag at 3.2
	 * s, the thread returns at about 3.3 s and posts nothing. If no answer comes, or the sleep
	 * throws, it posts MSG_RECEIVE_TIMEOUT.
	 */
	class CheckConnectedThread extends Thread {
		
		@Override
		public void run() {
			super.run();
			long startTime = System.currentTimeMillis();
			try {
				while((System.currentTimeMillis() - startTime) < mConnectTimeOut) {
					if (mConnected) {
						return;
					} else {
						Thread.sleep(100);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			Message msg = mHandler.obtainMessage(MSG_RECEIVE_TIMEOUT);
			mHandler.sendMessage(msg);
		}
	}
	
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.login);
		ActivityManager.getInstance().addActivity(this);
		shared = getSharedPreferences("AppSetting",MODE_PRIVATE);
		
		//记录软件运行次数，运行次数超过300次后退出软件
		int run_times = shared.getInt("run_times", 0);
		if(++run_times > 300){
			System.exit(0);
		}else{
			Editor edit = shared.edit();
			edit.putInt("run_times", run_times);
			edit.commit();
		}
		
		mContext = LoginActivity.this;
		mSystemConfig = new SystemConfig(mContext);
		loginInfoDao = new LoginInfoDao(mContext);
		mApplication = (SysApplication) getApplication();
		mApplication.clearDeviceList();
		
		Resources res = getResources();
		
		// Must run after shared is assigned, because initControl reads its defaults from those
		// preferences.
		initControl();
		
		IntentFilter mIntentFilter = new IntentFilter(NetworkService.ACTION_LOGIN_RETURN);
		// Only broadcasts sent by a holder of Constants.BROADCAST_PERMISSION reach mReceiver. The
		// matching unregisterReceiver is in onDestroy.
		registerReceiver(mReceiver, mIntentFilter, Constants.BROADCAST_PERMISSION, null);
		
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		// An intent that carries extras always shows the form, even when a login is stored. Only a
		// launch without extras tries to reconnect automatically.
		if ((b == null) && CommonUtil.isLogin(mContext)) {
			if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			loginPanel.setVisibility(View.GONE);
			if (!CommonUtil.isNetworkConnected(mContext)) {
				CommonUtil.showDialog(mContext, getResources().getString(R.string.no_connected));
				loginPanel.setVisibility(View.VISIBLE);
			}else{
				mProgressDialog = new ProgressDialog(mContext);
				mProgressDialog.setTitle(res.getString(R.string.dialog_title));
				mProgressDialog.setMessage(res.getString(R.string.login_now));
				mProgressDialog.show();
				// The timeout thread starts before the connection attempt, so the 15-second window
				// covers it. mConnected is still false because the activity was just created.
				new CheckConnectedThread().start();
				CommonUtil.autoConnection(mContext);
			}
		}		
	}
	
	private void initControl(){
		loginPanel = (ScrollView) findViewById(R.id.loginPanel);
		actionBarView = (ActionBarView) findViewById(R.id.actionBarView);
		actionBarView.setTitle(getResources().getString(R.string.app_name));
		actionBarView.setNavigatorButtonVisibile(false);
		editPort = (EditText) findViewById(R.id.editPort);
		editUserName = (EditText) findViewById(R.id.editUserName);
		editPassword = (EditText) findViewById(R.id.editPassword);
		serverList = (AutoCompleteTextView) findViewById(R.id.serverList);
		editTimes = (EditText) findViewById(R.id.editTimes);
		int intDefaultAlarmTime = shared.getInt(Constants.DEFAULT_ALARM_INTERVAL_TIMES_KEY, Constants.DEFAULT_ALARM_INTERVAL_TIMES);
		editTimes.setText(""+intDefaultAlarmTime);
		imgBtnSelect = (ImageButton) findViewById(R.id.imgBtnSelect);
		imgBtnSelect.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				serverList.showDropDown();
			}
		});
		// The dropdown lists the servers saved by earlier successful logins; imgBtnSelect opens it
		// on demand.
		ArrayList<String> mServerList =  loginInfoDao.getAllServer();
		LogInfoAdapter adapter = new LogInfoAdapter(mServerList,this);
		serverList.setAdapter(adapter);
		
		serverList.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		editPort.setInputType(InputType.TYPE_CLASS_NUMBER);
		editUserName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		serverList.setThreshold(0);
		serverList.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		// Picking a saved server fills port, username and password from the row stored on success.
		// If the server text is empty or no row matches, the fields are left as they are.
		serverList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String strServer = serverList.getText().toString();
				if(!strServer.equals("")){
					Map<String,String> map = loginInfoDao.getLoginInfoByServer(strServer);
					if(null != map){
						editPort.setText(map.get("port"));
						editUserName.setText(map.get("username"));
						editPassword.setText(map.get("password"));
					}
				}
			}
		});
		
		//添加默认值
		String strDefaultServer = shared.getString("SERVER", "");
		String strDefaultPort = shared.getString("PORT", "");
		String strDefaultUserName = shared.getString("USERNAME", "");
		String strDefaultPassword = shared.getString("PASSWORD", "");
		
		// Each of the four fields falls back to a built-in default when its preference is missing
		// or empty.
		if(strDefaultServer.equals("")){
			serverList.setText("server.example");
		}else{
			serverList.setText(strDefaultServer);
		}
		if(strDefaultPort.equals("")){
			editPort.setText("9059");
		}else{
			editPort.setText(strDefaultPort);
		}
		
		if(strDefaultUserName.equals("")){
			editUserName.setText("User3");
		}else{
			editUserName.setText(strDefaultUserName);
		}
		
		if(strDefaultPassword.equals("")){
			editPassword.setText("PASSWORD_PLACEHOLDER");
		}else{
			editPassword.setText(strDefaultPassword);
		}
		
		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnExit = (Button) findViewById(R.id.btnExit);
		btnLogin.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String server = serverList.getText().toString();
				String port = editPort.getText().toString();
				String username = editUserName.getText().toString();
				String password = editPassword.getText().toString();
				String  strAlarmPromptInterval = editTimes.getText().toString();
				// Fields are checked in this order, and only the first failure shows a dialog and
				// takes focus. The service is started only when all five checks pass and a network
				// is available.
				if(strAlarmPromptInterval.trim().length() == 0 || strAlarmPromptInterval.equals("0")){
					CommonUtil.showDialog(mContext, R.string.please_input_alarm_prompt_interval);
					editTimes.requestFocus();
				}
				else if (server.equals("")) {
					CommonUtil.showDialog(mContext, R.string.please_input_servername);
					serverList.requestFocus();
				}
				else if (port.equals("")) {
					CommonUtil.showDialog(mContext, R.string.please_input_port);
					editPort.requestFocus();
				}
				else if (username.equals("")) {
					CommonUtil.showDialog(mContext, R.string.please_input_username);
					editUserName.requestFocus();
				}
				else if (password.equals("")) {
					CommonUtil.showDialog(mContext, R.string.please_input_password);
					editPassword.requestFocus();
				}else {
					if (!CommonUtil.isNetworkConnected(mContext)) {
						CommonUtil.showDialog(mContext, getResources().getString(R.string.no_connected));
					} else {
						// The flag is cleared before the new thread starts, so a flag left by an
						// earlier answer cannot make it return at once.
						mConnected = false;
						new CheckConnectedThread().start();
						
						// NetworkService receives the credentials as extras and answers through
						// the ACTION_LOGIN_RETURN broadcast handled by mReceiver.
						Intent intent = new Intent(LoginActivity.this, NetworkService.class);
						intent.putExtra("SERVER", server);
						intent.putExtra("PORT", port);
						intent.putExtra("USERNAME", username);
						intent.putExtra("PASSWORD", password);
						startService(intent);
						Log.d("devlog","===LoginActivity===startService");
						// Display progress dialog.
						if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
							mProgressDialog = null;
						}
						mProgressDialog = new ProgressDialog(mContext);
						mProgressDialog.setTitle(getResources().getString(R.string.dialog_title));
						mProgressDialog.setMessage(getResources().getString(R.string.login_now));
						mProgressDialog.show();
					}
				}
			}
		});
		btnExit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stops the background service before ending the process, so no connection
				// outlives the exit.
				stopService(new Intent(mContext,NetworkService.class));
				finish();
				System.exit(0);
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Free resources.
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.cancel();
			}
			mProgressDialog = null;
		}
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
	}
	
	/**
	 * Runs on the main thread. It maps "0" to success and "1" to failure, and passes any other
	 * result string as msg.obj so the handler can show it as the error text.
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
					// A successful login resets the shared CommonUtil.showNoConnectTimes counter
					// to zero.
					CommonUtil.showNoConnectTimes = 0;
					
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
	
	/**
	 * Creates a MediaPlayer for the alarm_sound resource and starts it at once. The completion and
	 * error listeners only log, and onError returning false leaves the error unhandled.
	 */
	private void play() {
		MediaPlayer mPlayer = MediaPlayer.create(mContext, R.raw.alarm_sound);
		mPlayer.start();
		mPlayer.setOnCompletionListener(new OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				Log.d("devlog102", "onCompletion");
			}
		});
		mPlayer.setOnErrorListener(new OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.d("devlog102", "onError");
				return false;
			}
		});
	}
}

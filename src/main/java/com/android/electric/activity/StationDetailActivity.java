/*
 * Shows live readings for one station's device on three swipeable pages (generator, mains, engine)
 * and sends panel commands to it. onCreate takes the device map from the launching intent, binds
 * the views, registers mReceiver for NetworkService broadcasts and starts UpdateDetailThread. That
 * thread broadcasts a read request every 4 seconds and starts a CheckConnectedThread watchdog for
 * each request. Replies arrive in mReceiver, which redraws the pages when the Id matches and posts
 * codes to mHandler to switch the connection indicators. mConnected is shared state: the poller
 * clears it before each request, replies set it, and the watchdog reports a timeout if it stays
 * false for 10 seconds.
 */
package com.android.electric.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.electric.ActivityManager;
import com.android.electric.BaseActivity;
import com.android.electric.NetworkService;
import com.android.electric.R;
import com.android.electric.entity.SerializableMap;
import com.android.electric.map.TraceMapActivity;
import com.android.electric.util.CommonUtil;
import com.android.electric.util.Constants;
import com.android.electric.view.ActionBarView;
import com.ant.liao.GifView;
import com.ant.liao.GifView.GifImageType;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Touches reach the gesture detector, and only flings act on them, flipping the ViewFlipper pages.
 * Panel buttons, the two load images and the unlock button all share the onClick below, which
 * dispatches on the view id.
 */
public class StationDetailActivity extends BaseActivity implements
		OnGestureListener,OnClickListener {
	private Context mContext = null;
	private List<Map<String, String>> dataList = null;
	/**
	 * Fed every touch event from onTouchEvent; onFling is the only callback that returns true.
	 */
	private GestureDetector detector; 
	private ViewFlipper viewFlipper; 	
	private ActionBarView actionBarView;
	/**
	 * Page index from the "CurrentIndex" extra, or 0 when there are no extras. The trace-map
	 * button writes the same key when leaving, so a round trip comes back to the same page.
	 */
	private int mBackToViewIndex = 0;	
	private TableRow controlGenPanel;//控制面板
	private TableRow controlPanel;//控制面板	
	private TableRow controlStatusPanel;//控制面板
	/**
	 * Password row: visible while the reply's PanelLock is not 1; controlPanel and
	 * controlStatusPanel are visible only when it is 1.
	 */
	private TableRow passPanel;//密码控制面板
	private boolean mStop = true;
	private boolean mPanelLock = true;
	/**
	 * Latest field map for this device: set from the intent at creation and replaced by each
	 * matching read reply. onResume, the alarm dialog and the trace-map handoff all read it.
	 */
	private Map<String, String> mDeviceInfo = null;
	/**
	 * Stays empty when the intent carries no device map; while it is empty the poller sends no
	 * read requests and no reply matches it.
	 */
	private String mDeviceId = "";
	private String mStationName = "";
	
	/**
	 * One "no connection" image per page, each paired with a GIF below; setConnectedStatus always
	 * shows one of each pair and hides the other.
	 */
	private ImageView imgNoConnect1;
	private ImageView imgNoConnect2;
	private ImageView imgNoConnect3;
	
	private EditText editPassword;
	private Button btnUnlock;
	
	
	/**
	 * Animated communication indicators shown in place of the "no connection" images while replies
	 * arrive.
	 */
	private GifView gf1;
	private GifView gf2;
	private GifView gf3;	
	
		//控制面板
	private ImageButton imgAuto;//自动
	private ImageButton imgManual;//手动
	private ImageButton imgMute;//解除
	private ImageButton imgStart;//启动
	private ImageButton imgStop;//关闭
	
	private ImageView imgAutoStatus;//自动状态
	private ImageView imgManualStatus;//手动状态
	private ImageView imgAlarmStatus;//报警状态
	private ImageView imgStopStatus;//停止状态
	
	private ImageView imgGenLoadLedStatus;//发电灯
	private ImageView imgMainLoadLedStatus;//市电灯
	private ImageView imgGenLoad;//发电
	private ImageView imgMainLoad;//市电
	
	/**
	 * Generator and mains status LEDs, lit green from the GenLED and MainLED fields.
	 */
	private ImageView imgGenLedStatus;
	private ImageView imgMainLedStatus;
	
	//电站详细
	private TextView tvDevName1;
	private TextView tvWarning1;
	private TextView tvGenStatus;
	private TextView tvGenLN1;
	private TextView tvGenLN2;
	private TextView tvGenLN3;
	private TextView tvGenLL1;
	private TextView tvGenLL2;
	private TextView tvGenLL3;	
	private TextView tvGenCL1;
	private TextView tvGenCL2;
	private TextView tvGenCL3;
	private TextView tvGenFreq;
	
	//市电详细
	private TextView tvDevName2;
	private TextView tvMainsStatus;
	private TextView tvMainsLN1;
	private TextView tvMainsLN2;
	private TextView tvMainsLN3;
	private TextView tvMainsLL1;	
	private TextView tvMainsLL2;
	private TextView tvMainsLL3;		
	private TextView tvMainsFreq;
	
	//发动机详细
	private TextView tvDevName3;
	private TextView tvGenStatus3;
	private TextView tvEngineSpeed;
	private TextView tvEngineTemp;	
	private TextView tvOilPress;
	private TextView tvOilLevel;
	private TextView tvGenBatVolt;
	private TextView tvBSBatVolt;
	private ListView listMainStatus;
	private ListView listSubStatus;
	
	/**
	 * Loop flag for UpdateDetailThread, set by the back button and onDestroy. The thread checks it
	 * only once per 4-second cycle, so one more request can go out after it is set.
	 */
	private boolean mStopUpdateDetail = false;
	private UpdateDetailThread mUpdateDetailThread = null;	
	
	/**
	 * Cleared by the poller before each read request and set by the receiver on any read or write
	 * reply; CheckConnectedThread polls it to decide on a timeout.
	 */
	private boolean mConnected = false;
	/**
	 * Number of automatic reconnects since the last reply, capped at 3 and reset to 0 by any read
	 * or write reply.
	 */
	private int mTryConnectTimes = 0;
	
	/**
	 * Watchdog window in milliseconds: 10 * 1000 = 10000.
	 */
	private final static long mConnectTimeOut = 10 * 1000;//10s
	/**
	 * Codes posted to mHandler by the receiver and the watchdog thread, read from msg.what.
	 */
	private final static int MSG_WRITE_DEVICE_SUCESS = 0;
	private final static int MSG_WRITE_DEVICE_FAIL = 1;
	private final static int MSG_RECEIVE_RETURN = 2;
	private final static int MSG_RECEIVE_TIMEOUT = 3;
	private final static int MSG_CONNECTED = 4;
	private final static int MSG_NO_CONNECTED = 5;
	private final static int MSG_NETWORK_NO_CONNECT = 6;
	
	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs
	 * there. The watchdog thread posts here instead of touching views itself.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_WRITE_DEVICE_SUCESS:
				// A successful write also clears the password box, so the entered password does
				// not stay on screen.
				mPanelLock = false;
				setConnectedStatus(true);
				editPassword.setText("");
				break;
			case MSG_WRITE_DEVICE_FAIL:
				setConnectedStatus(false);
				// Any result other than "0" shows the disconnected state and a failure dialog.
				CommonUtil.showDialog(mContext, R.string.write_device_fail);
				editPassword.setText("");
				break;
			case MSG_RECEIVE_TIMEOUT://10秒内未收到返回值，显示未连接状态
				setConnectedStatus(false);
				break;
			case MSG_CONNECTED:
				setConnectedStatus(true);
				break;
			case MSG_NO_CONNECTED://收到返回值为空，显示未连接状态
				setConnectedStatus(false);
				break;
			case MSG_NETWORK_NO_CONNECT:
				// Posted for ACTION_NO_CONNECT; shows the no-network dialog, named with this
				// activity's name.
				CommonUtil.showNoConnectDialog(mContext, "StationDetailActivity");
				break;
			}
		}
	};
	/**
	 * true hides the three "no connection" images and shows the three GIFs; false does the
	 * reverse. All three pages change together, whichever page is shown.
	 */
	private void setConnectedStatus(boolean bStatus){
		if(bStatus){
			imgNoConnect1.setVisibility(View.GONE);
			imgNoConnect2.setVisibility(View.GONE);
			imgNoConnect3.setVisibility(View.GONE);
			gf1.setVisibility(View.VISIBLE);
			gf2.setVisibility(View.VISIBLE);
			gf3.setVisibility(View.VISIBLE);
		}else{
			imgNoConnect1.setVisibility(View.VISIBLE);
			imgNoConnect2.setVisibility(View.VISIBLE);
			imgNoConnect3.setVisibility(View.VISIBLE);
			gf1.setVisibility(View.GONE);
			gf2.setVisibility(View.GONE);
			gf3.setVisibility(View.GONE);
		}
		
	}
	/**
	 * Handles the five NetworkService actions registered in onCreate. Each reply resets the
	 * reconnect counter, and each error may trigger a limited automatic reconnect.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// A read reply carries the device fields as a SerializableMap under "deviceinfo".
			if (intent.getAction().equals(NetworkService.ACTION_READ_DEVICE_RETURN)) {
				SerializableMap serializableMap = (SerializableMap) intent
						.getSerializableExtra("deviceinfo");
				Map<String, String> deviceInfoMap = serializableMap.getMap();
				Message msg = null;
				// Any reply with an Id counts as connected, even one for another device, but only
				// a matching Id redraws the pages. Example: viewing device "A", a reply for "B"
				// posts MSG_CONNECTED and leaves the pages unchanged.
				if (deviceInfoMap != null&& deviceInfoMap.get("Id") != null) {
					if(mDeviceId.equals(deviceInfoMap.get("Id"))){
						// Stored before redrawing so that onResume, the alarm dialog and the
						// trace-map button use the newest data.
						mDeviceInfo = deviceInfoMap;
						initDetailData(deviceInfoMap);
						initEngineDetailData(deviceInfoMap);
						initShiDianData(deviceInfoMap);
						initPanelButtonStatus(deviceInfoMap);
					}
					msg = mHandler.obtainMessage(MSG_CONNECTED);
					mHandler.sendMessage(msg);
					Log.d("Log", "deviceInfoMap is not null");
				}else{
					msg = mHandler.obtainMessage(MSG_NO_CONNECTED);
					mHandler.sendMessage(msg);
					Log.d("Log", "deviceInfoMap is  null");
				}
				mConnected = true;
				mTryConnectTimes = 0;
			}else if(intent.getAction().equals(NetworkService.ACTION_WRITE_DEVICE_RETURN)){
				// A write reply is a JSON string whose "result" field is "0" on success.
				String strResult = intent.getStringExtra("result");
				Log.d("tracelog8", "==ACTION_WRITE_DEVICE_RETURN:"+strResult);
				try {
					JSONObject obj = new JSONObject(strResult);
					if (obj != null) {
						Message msg;
						if (obj.getString("result").equals("0")) {//操作面板返回结果,操作正常完成
							msg = mHandler.obtainMessage(MSG_WRITE_DEVICE_SUCESS);
						} else {
							msg = mHandler.obtainMessage(MSG_WRITE_DEVICE_FAIL);
						}
						mConnected = true;
						mHandler.sendMessage(msg);
					}
				} catch (JSONException e) {
					// Malformed JSON posts nothing and leaves the indicators as they were; the
					// reconnect counter is still reset below.
					e.printStackTrace();
				}
				mTryConnectTimes = 0;
			}else if(intent.getAction().equals(NetworkService.ACTION_IO_EXCEPTION)
					|| intent.getAction().equals(NetworkService.ACTION_SOCKET_TIMEOUT_EXCEPTION)){
				// An I/O error or a socket timeout marks the link down at once, without waiting
				// for the watchdog.
				Message msg = mHandler.obtainMessage(MSG_NO_CONNECTED);
				mHandler.sendMessage(msg);
				Log.d("tracelog8","try connect");
				mConnected = false;
				// A reconnect is tried only while the phone's network is up, and at most three
				// times in a row. Example: the counter goes 0→1→2→3 over three failures with three
				// autoConnection calls; from the fourth failure on, only the disconnected state is
				// shown until a reply resets it.
				if(CommonUtil.isNetworkConnected(mContext))//网络已连接时自动重连，最多3次
				{
					if(mTryConnectTimes<3){
						CommonUtil.autoConnection(mContext);
						mTryConnectTimes++;
					}
				}
			}else if(intent.getAction().equals(NetworkService.ACTION_NO_CONNECT)){
				// The service reports no network; the dialog itself is shown on the handler.
				Message msg = mHandler.obtainMessage(MSG_NETWORK_NO_CONNECT);
				mHandler.sendMessage(msg);
			}
		}
	};

		
	/**
	 * The order matters: the extras are read before initControl because it uses mBackToViewIndex
	 * to pick the first page. Views are bound before the receiver and the poller start, because
	 * both draw into them.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.station_detail);
		mContext = this;
		ActivityManager.getInstance().addActivity(this);
		Intent intent = this.getIntent();
		if (intent != null) {
			Bundle data = intent.getExtras();
			if (data != null) {
				// getInt returns 0 when "CurrentIndex" is absent, so the first page is shown.
				mBackToViewIndex = data.getInt("CurrentIndex");
				SerializableMap deviceMap = (SerializableMap) data.getSerializable("deviceinfo");
				if (deviceMap != null) {
					mDeviceInfo = deviceMap.getMap();
					mDeviceId = mDeviceInfo.get("Id");
					mStationName = mDeviceInfo.get("DevName");
				}
			}
		}
		detector = new GestureDetector(this);
		this.viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
		
		initControl();
		
		//注册广播接收器
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(NetworkService.ACTION_READ_DEVICE_RETURN);
		mFilter.addAction(NetworkService.ACTION_WRITE_DEVICE_RETURN);
		mFilter.addAction(NetworkService.ACTION_SOCKET_TIMEOUT_EXCEPTION);
		mFilter.addAction(NetworkService.ACTION_IO_EXCEPTION);
		mFilter.addAction(NetworkService.ACTION_NO_CONNECT);
		// Only broadcasts from senders holding Constants.BROADCAST_PERMISSION are delivered to
		// this receiver.
		registerReceiver(mReceiver, mFilter, Constants.BROADCAST_PERMISSION, null);
		
		//每4秒发送一次读站请求
		mUpdateDetailThread = new UpdateDetailThread();
		mUpdateDetailThread.start();
	}

	/**
	 * Fills the generator page. It returns early for a null map or a missing DevName; the other
	 * keys are read with toString, so they must be present.
	 */
	private void initDetailData(Map<String, String> deviceInfo){
		
		if(deviceInfo == null || deviceInfo.get("DevName") == null){
			return;
		}
		tvDevName1.setText(deviceInfo.get("DevName").toString());
		String strWarning = "";
		if(deviceInfo.get("AlarmStrs")!= null)
			strWarning = deviceInfo.get("AlarmStrs").toString();
		// Only the first comma-separated alarm is shown, in its short form (true); tapping the
		// text lists all of them in a dialog.
		if(!strWarning.equals("")){
			String[] alarms = strWarning.split(",");
			tvWarning1.setText(CommonUtil.ConvertWarnToEnVal(alarms[0], true));
		}
		
		String strGenStatusTime = deviceInfo.get("GenStatusTime");
        String strStatus = deviceInfo.get("GenStatus").toString();
        // The displayed status text is derived by CommonUtil from the raw status together with its
        // time field.
        strStatus = CommonUtil.getGenStatus(strStatus, strGenStatusTime, this);
		tvGenStatus.setText(strStatus);
		// Voltages and currents are shown with one decimal place; the frequency below uses two
		// decimals followed by "HZ".
		tvGenLN1.setText(CommonUtil.formatDoubleString(deviceInfo.get("GenLN1").toString(),1));
		tvGenLN2.setText(CommonUtil.formatDoubleString(deviceInfo.get("GenLN2").toString(),1));
		tvGenLN3.setText(CommonUtil.formatDoubleString(deviceInfo.get("GenLN3").toString(),1));
		
		tvGenLL1.setText(CommonUtil.formatDoubleString(deviceInfo.get("GenLL1").toString(),1));
		tvGenLL2.setText(CommonUtil.formatDoubleString(deviceInfo.get("GenLL2").toString(),1));
		tvGenLL3.setText(CommonUtil.formatDoubleString(deviceInfo.get("GenLL3").toString(),1));
		
		tvGenCL1.setText(CommonUtil.formatDoubleString(deviceInfo.get("GenCL1").toString(),1));
		tvGenCL2.setText(CommonUtil.formatDoubleString(deviceInfo.get("GenCL2").toString(),1));
		tvGenCL3.setText(CommonUtil.formatDoubleString(deviceInfo.get("GenCL3").toString(),1));
		
		tvGenFreq.setText(CommonUtil.formatDoubleString(deviceInfo.get("GenFreq").toString(),2)+"HZ");
	}
	/**
	 * Fills the mains page. Only the map itself is checked for null; the values go to
	 * formatDoubleString as they are, without toString.
	 */
	private void initShiDianData(Map<String, String> deviceInfo){
		if(deviceInfo!=null)
		{
			tvDevName2.setText(deviceInfo.get("DevName").toString());
			
			String strMainsStatusTime = deviceInfo.get("MainsStatusTime");
			String strMainStatus = deviceInfo.get("MainsStatus");
			strMainStatus = CommonUtil.getMainsStatus(strMainStatus,strMainsStatusTime,this);
			tvMainsStatus.setText(strMainStatus);//市电状态
					
			tvMainsLN1.setText(CommonUtil.formatDoubleString(deviceInfo.get("MainsLN1"),1));
			tvMainsLN2.setText(CommonUtil.formatDoubleString(deviceInfo.get("MainsLN2"),1));
			tvMainsLN3.setText(CommonUtil.formatDoubleString(deviceInfo.get("MainsLN3"),1));
			tvMainsLL1.setText(CommonUtil.formatDoubleString(deviceInfo.get("MainsLL1"),1));
			tvMainsLL2.setText(CommonUtil.formatDoubleString(deviceInfo.get("MainsLL2"),1));
			tvMainsLL3.setText(CommonUtil.formatDoubleString(deviceInfo.get("MainsLL3"),1));
			//市电频率
			tvMainsFreq.setText(CommonUtil.formatDoubleString(deviceInfo.get("MainsFreq"),2)+"HZ");
		}
		
	}
	/**
	 * Fills the engine page. Temperature, oil pressure and oil level are parsed as floats, and the
	 * values 65535 and 65534 are shown as "++++" and "----" instead of a number.
	 */
	private void initEngineDetailData(Map<String, String> deviceInfo){
		if(deviceInfo!=null)
		{
			tvDevName3.setText(deviceInfo.get("DevName").toString());
            
			String strGenStatusTime = deviceInfo.get("GenStatusTime");
            String strStatus = deviceInfo.get("GenStatus").toString();
            strStatus = CommonUtil.getGenStatus(strStatus, strGenStatusTime, this);
            tvGenStatus3.setText(strStatus);
            
			float temp = Float.parseFloat(deviceInfo.get("EngineTemp"));
			// Fahrenheit is computed as 1.8·C + 32, for example 90 → 194.
			String strEngineTempF=CommonUtil.formatDouble(1.8f*temp+32) ;
			tvEngineSpeed.setText(deviceInfo.get("EngineSpeed").toString()+"RPM");	
			if (temp == 65535)
				tvEngineTemp.setText("++++℃");
			else if(temp == 65534)
				tvEngineTemp.setText("----℃");
			else
				tvEngineTemp.setText(temp + "℃ " + strEngineTempF+"°F");	
			Log.d("tracelog99", "===temp:"+temp);
			
			float oilPress = Float.parseFloat(deviceInfo.get("OilPress").toString());
			if(oilPress == 65535)
				tvOilPress.setText("++++KPa");
			else if(oilPress == 65534)
				tvOilPress.setText("----KPa");
			else
			{
				// The reading is in kPa: dividing by 100 gives bar, and bar × 14.5 gives psi.
				// Example: 350 kPa → 3.5 Bar → 50.75 PSI.
				float oilPressBar = oilPress/100;
				float oilPressPsi = oilPress/100 * 14.5f;
				Log.d("tracelog99", "==oilPress:"+oilPress);
				tvOilPress.setText(CommonUtil.formatDouble(oilPress)+"KPa "+ CommonUtil.formatDouble(oilPressBar)+"Bar "+ CommonUtil.formatDouble(oilPressPsi)+"PSI");
			}
				
			float oilLevel = Float.parseFloat(deviceInfo.get("OilLevel").toString());
			if(oilLevel == 65535)
				tvOilLevel.setText("++++%");
			else if(oilLevel == 65534)
				tvOilLevel.setText("----%");
			else
				tvOilLevel.setText(deviceInfo.get("OilLevel").toString()+"%");	
			tvGenBatVolt.setText(CommonUtil.formatDoubleString(deviceInfo.get("GenBatVolt").toString(),1)+"V");
			tvBSBatVolt.setText(CommonUtil.formatDoubleString(deviceInfo.get("BSBatVolt").toString(),1)+"V");
			
		}
	}
	
	/**
	 * Redraws from the stored map so that, on return, the last known readings appear before the
	 * next reply. Only initDetailData and initPanelButtonStatus skip a map without DevName.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		initDetailData(mDeviceInfo);
		initEngineDetailData(mDeviceInfo);
		initShiDianData(mDeviceInfo);
		initPanelButtonStatus(mDeviceInfo);
	}

	/**
	 * Binds the views and sets up the action bar. Only the password row is visible until a reply
	 * with PanelLock 1 arrives.
	 */
	private void initControl() {
		imgNoConnect1 = (ImageView)findViewById(R.id.imgNoConnect1);
		imgNoConnect2 = (ImageView)findViewById(R.id.imgNoConnect2);
		imgNoConnect3 = (ImageView)findViewById(R.id.imgNoConnect3);		
		
		editPassword = (EditText)findViewById(R.id.editPassword);
		btnUnlock=(Button)findViewById(R.id.btnUnlock);
		btnUnlock.setOnClickListener(this);
		
		controlGenPanel = (TableRow) findViewById(R.id.controlGenPanel);
		controlPanel = (TableRow) findViewById(R.id.controlPanel);
		controlStatusPanel = (TableRow) findViewById(R.id.controlStatusPanel);
		passPanel = (TableRow) findViewById(R.id.passPanel);
		
		//默认只显示锁密码布局,其它都隐藏
		controlPanel.setVisibility(View.GONE);
		controlStatusPanel.setVisibility(View.GONE);
		
		actionBarView = (ActionBarView) findViewById(R.id.actionBarView);
		actionBarView.setTitle(this.getResources().getString(R.string.station_status));
		actionBarView.setRightBtnText(this.getResources().getString(R.string.trace_layout));
		actionBarView.setLeftBtnOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Polling is stopped before leaving, so the thread ends after its current sleep.
				mStopUpdateDetail = true;
				onBack();				
			}
		});
		actionBarView.setRightBtnWidth(100);
		actionBarView.setRightHeight(actionBarView.getLeftHeight());
		actionBarView.setRightBtnOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				Bundle data = new Bundle();
				// Page index read from the current child's tag; the tags must be integer strings,
				// the same ones onFling and setCurrentActionBarTitle use.
				int currentIndex = Integer.parseInt(viewFlipper.getCurrentView().getTag().toString());
				SerializableMap deviceInfo = new SerializableMap();		
				deviceInfo.setMap(mDeviceInfo);
				
				data.putInt("CurrentIndex", currentIndex);
				data.putSerializable("deviceinfo", deviceInfo);
				// Hands the page index and the device map to the trace map, then closes this
				// screen; the trace map can hand both back.
				CommonUtil.startActivity(mContext, TraceMapActivity.class, data);	
				finish();
			}
		});
		
		// Must run before setCurrentActionBarTitle so that the title matches the page shown.
		this.viewFlipper.setDisplayedChild(mBackToViewIndex);
		
		this.setCurrentActionBarTitle(mBackToViewIndex);
		
		gf1 = (GifView)findViewById(R.id.gif1);
        gf2 = (GifView)findViewById(R.id.gif2);
        gf3 = (GifView)findViewById(R.id.gif3);
        
        gf1.setGifImage(R.drawable.communication);
        gf2.setGifImage(R.drawable.communication);
        gf3.setGifImage(R.drawable.communication);
        
        gf1.setShowDimension(0, 0);
        gf2.setShowDimension(0, 0);
        gf3.setShowDimension(0, 0);
        
		gf1.setGifImageType(GifImageType.COVER);
        gf2.setGifImageType(GifImageType.COVER);
        gf3.setGifImageType(GifImageType.COVER);
        
        // Starts in the disconnected state until the first reply arrives.
        setConnectedStatus(false);
        
        // These bind the fields that the receiver and onResume draw into, so they must run before
        // either can fire.
        initControlPanelControl();
		initDetailControl();
		initShiDianControl();
		initEngineDetailControl();
	}

	private void initControlPanelControl() {
		imgAuto = (ImageButton)findViewById(R.id.imgAuto);
		imgManual = (ImageButton)findViewById(R.id.imgManual);
		imgMute = (ImageButton)findViewById(R.id.imgMute);
		imgStart = (ImageButton)findViewById(R.id.imgStart);
		imgStop = (ImageButton)findViewById(R.id.imgStop);
		
		imgAlarmStatus = (ImageView)findViewById(R.id.imgAlarmStatus);
		imgAutoStatus = (ImageView)findViewById(R.id.imgAutoStatus);
		imgManualStatus = (ImageView)findViewById(R.id.imgManualStatus);
		imgStopStatus = (ImageView)findViewById(R.id.imgStopStatus);
		
		imgGenLoad = (ImageView)findViewById(R.id.imgGenLoad);
		imgMainLoad = (ImageView)findViewById(R.id.imgMainLoad);
		
		
		imgGenLoadLedStatus = (ImageView)findViewById(R.id.imgGenLoadLedStatus);//发电灯
		imgMainLoadLedStatus = (ImageView)findViewById(R.id.imgMainLoadLedStatus);//市电灯	
		
		imgGenLedStatus = (ImageView)findViewById(R.id.imgGenLedStatus);
		imgMainLedStatus = (ImageView)findViewById(R.id.imgMainLedStatus);
		
		imgAuto.setOnClickListener(this);
		imgManual.setOnClickListener(this);
		imgMute.setOnClickListener(this);
		imgStart.setOnClickListener(this);
		imgStop.setOnClickListener(this);
		imgGenLoad.setOnClickListener(this);
		imgMainLoad.setOnClickListener(this);
	}
	/**
	 * Each panel button broadcasts its command code and shows its confirmation dialog at once. The
	 * dialog does not wait for the device; the outcome arrives later as
	 * ACTION_WRITE_DEVICE_RETURN.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.imgGenLoad:
			doPanelFunction(mDeviceId, Constants.PANEL_BUTTON_ELECTRIC);
			CommonUtil.showDialog(mContext, R.string.perform_power_generation_operation);
			break;
		case R.id.imgMainLoad:
			doPanelFunction(mDeviceId, Constants.PANEL_BUTTON_SHIDIAN);
			CommonUtil.showDialog(mContext, R.string.perform_shidian_operation);
			break;
		case R.id.imgStop:
			doPanelFunction(mDeviceId, Constants.PANEL_BUTTON_STOP);
			CommonUtil.showDialog(mContext, R.string.perform_shutdown_operation);			
			break;
		case R.id.imgManual:
			doPanelFunction(mDeviceId, Constants.PANEL_BUTTON_MANUAL);
			CommonUtil.showDialog(mContext, R.string.perform_manual_operation);			
			break;
		case R.id.imgAuto:
			doPanelFunction(mDeviceId, Constants.PANEL_BUTTON_AUTO);
			CommonUtil.showDialog(mContext, R.string.perform_automatic_operation);			
			break;
		case R.id.imgMute:
			doPanelFunction(mDeviceId, Constants.PANEL_BUTTON_MUTE);
			CommonUtil.showDialog(mContext, R.string.perform_silent_operation);			
			break;
		case R.id.imgStart:
			doPanelFunction(mDeviceId, Constants.PANEL_BUTTON_START);
			CommonUtil.showDialog(mContext, R.string.perform_start_operation);			
			break;
		case R.id.btnUnlock:
			// An empty password shows a prompt and sends nothing.
			if(editPassword.getText().toString().equals("")){
				CommonUtil.showDialog(mContext, R.string.please_input_Unlock_Passwd);
				return;
			}
			
			String strPassword = editPassword.getText().toString();
			// The unlock uses the same write action as the panel buttons but carries "password"
			// instead of "panelButtonCode"; its reply takes the same success and failure path.
			Intent intent = new Intent(NetworkService.ACTION_WRITE_DEVICE);  
			intent.setPackage(getPackageName());
			intent.putExtra("deviceid", mDeviceId);  
			intent.putExtra("password", strPassword);
			sendBroadcast(intent);
			break;
		}
	}
	
	/**
	 * setPackage limits delivery of the command broadcast to this app's own package.
	 */
	private void doPanelFunction(String strDeviceId, String strPanelButtonCode){
		Intent intent = new Intent(NetworkService.ACTION_WRITE_DEVICE);  
		intent.setPackage(getPackageName());
		intent.putExtra("deviceid", strDeviceId);  
		intent.putExtra("panelButtonCode", strPanelButtonCode);
		sendBroadcast(intent);
	}

	private void initDetailControl() {
		tvDevName1 = (TextView)findViewById(R.id.tvDevName1);
		tvWarning1 = (TextView)findViewById(R.id.tvWarning1);
		tvWarning1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Builds the full alarm list: each comma-separated code is converted in its long
				// form (false) and joined with commas. Two codes give two converted texts
				// separated by one comma. A missing AlarmStrs does nothing.
				String strDevName = mDeviceInfo.get("DevName");
				String strWarning = mDeviceInfo.get("AlarmStrs");
				if(strWarning == null)
					return;
				String[] alarms = strWarning.split(",");
				for(int i=0;i<alarms.length;i++){
					if(i==0)
						strWarning = CommonUtil.ConvertWarnToEnVal(alarms[i], false);
					else 
						strWarning = strWarning +","+CommonUtil.ConvertWarnToEnVal(alarms[i], false);
				}
				if(!strWarning.equals("")){
					showDialog(strDevName,strWarning);
				}
			}
		});
		tvGenStatus = (TextView)findViewById(R.id.tvGenStatus);
		tvGenLN1= (TextView)findViewById(R.id.tvGenLN1);
		tvGenLN2= (TextView)findViewById(R.id.tvGenLN2);
		tvGenLN3= (TextView)findViewById(R.id.tvGenLN3);
		
		tvGenLL1= (TextView)findViewById(R.id.tvGenLL1);
		tvGenLL2= (TextView)findViewById(R.id.tvGenLL2);
		tvGenLL3= (TextView)findViewById(R.id.tvGenLL3);
		
		tvGenCL1= (TextView)findViewById(R.id.tvGenCL1);
		tvGenCL2= (TextView)findViewById(R.id.tvGenCL2);
		tvGenCL3= (TextView)findViewById(R.id.tvGenCL3);
		tvGenFreq= (TextView)findViewById(R.id.tvGenFreq);
	}
	private void initShiDianControl()
	{
		tvDevName2 = (TextView)findViewById(R.id.tvDevName2);
		tvMainsStatus = (TextView)findViewById(R.id.tvMainsStatus);
		tvMainsLN1= (TextView)findViewById(R.id.tvMainsLN1);
		tvMainsLN2= (TextView)findViewById(R.id.tvMainsLN2);
		tvMainsLN3= (TextView)findViewById(R.id.tvMainsLN3);
		
		tvMainsLL1= (TextView)findViewById(R.id.tvMainsLL1);
		tvMainsLL2= (TextView)findViewById(R.id.tvMainsLL2);
		tvMainsLL3= (TextView)findViewById(R.id.tvMainsLL3);
		
		tvMainsFreq= (TextView)findViewById(R.id.tvMainsFreq);
	}
	private void initEngineDetailControl(){
		tvDevName3= (TextView)findViewById(R.id.tvDevName3);
		tvGenStatus3 = (TextView)findViewById(R.id.tvGenStatus3);
		tvEngineSpeed= (TextView)findViewById(R.id.tvEngineSpeed);
		tvEngineTemp= (TextView)findViewById(R.id.tvEngineTemp);
		tvOilPress= (TextView)findViewById(R.id.tvOilPress);
		tvOilLevel= (TextView)findViewById(R.id.tvOilLevel);
		tvGenBatVolt = (TextView)findViewById(R.id.tvGenBatVolt);
		tvBSBatVolt = (TextView)findViewById(R.id.tvBSBatVolt);
	}	 
	
	/**
	 * Shows or hides the panel rows and sets the LEDs. Each value is parsed as a double and
	 * truncated, so "1.0" gives 1; any nonzero value lights its LED. Returns early on a null map
	 * or a missing DevName.
	 */
	private void initPanelButtonStatus(Map<String, String> deviceInfo){
		if(deviceInfo == null || deviceInfo.get("DevName") == null){
			return;
		}
		//根据控制面板按钮状态值，控制指示灯
		int panelLock = (int) Double.parseDouble(deviceInfo.get("PanelLock"));
		int genLed = (int) Double.parseDouble(deviceInfo.get("GenLED"));
		int mainLed = (int) Double.parseDouble(deviceInfo.get("MainLED"));
		int genLoadLed = (int) Double.parseDouble(deviceInfo.get("GenLoadLED"));
		int mainLoadLed = (int) Double.parseDouble(deviceInfo.get("MainLoadLED"));
		int stopButtonLed = (int) Double.parseDouble(deviceInfo.get("StopButtonLED"));
		int manualButtonLed = (int) Double.parseDouble(deviceInfo.get("ManualButtonLED"));
		int autoButtonLed = (int) Double.parseDouble(deviceInfo.get("AutoButtonLED"));
		int alarmClearLed = (int) Double.parseDouble(deviceInfo.get("AlarmClearLED"));
		
		// Exactly 1 unlocks the controls; any other value, including 2, keeps only the password
		// row.
		if(panelLock == 1){
			passPanel.setVisibility(View.GONE);
			controlPanel.setVisibility(View.VISIBLE);
			controlStatusPanel.setVisibility(View.VISIBLE);
		}else{
			passPanel.setVisibility(View.VISIBLE);
			controlPanel.setVisibility(View.GONE);
			controlStatusPanel.setVisibility(View.GONE);
		}
		
		// Status LEDs are drawn green through setImageResource, while the button LEDs below are
		// drawn red through setBackgroundResource.
		if(genLed != 0)
			imgGenLedStatus.setImageResource(R.drawable.led_green);
		else
			imgGenLedStatus.setImageResource(R.drawable.led_transparent);
		Log.d("tracelog9", "genLed:"+genLed);
		if(mainLed != 0)
			imgMainLedStatus.setImageResource(R.drawable.led_green);
		else
			imgMainLedStatus.setImageResource(R.drawable.led_transparent);						
		Log.d("tracelog9", "mainLed:"+mainLed);
		if(genLoadLed != 0)
			imgGenLoadLedStatus.setImageResource(R.drawable.led_green);
		else
			imgGenLoadLedStatus.setImageResource(R.drawable.led_transparent);		
		Log.d("tracelog9", "genLoadLed:"+genLoadLed);
		if(mainLoadLed != 0)
			imgMainLoadLedStatus.setImageResource(R.drawable.led_green);
		else
			imgMainLoadLedStatus.setImageResource(R.drawable.led_transparent);
		Log.d("tracelog9", "mainLoadLed:"+mainLoadLed);
		
		if(stopButtonLed != 0)
			imgStopStatus.setBackgroundResource(R.drawable.led_red);
		else
			imgStopStatus.setBackgroundResource(R.drawable.led_transparent);
		Log.d("tracelog9", "stopButtonLed:"+stopButtonLed);
		if(manualButtonLed != 0)
			imgManualStatus.setBackgroundResource(R.drawable.led_red);
		else
			imgManualStatus.setBackgroundResource(R.drawable.led_transparent);
		Log.d("tracelog9", "manualButtonLed:"+manualButtonLed);
		if(autoButtonLed != 0)
			imgAutoStatus.setBackgroundResource(R.drawable.led_red);
		else
			imgAutoStatus.setBackgroundResource(R.drawable.led_transparent);
		Log.d("tracelog9", "autoButtonLed:"+autoButtonLed);
		if(alarmClearLed != 0)
			imgAlarmStatus.setBackgroundResource(R.drawable.led_red);
		else
			imgAlarmStatus.setBackgroundResource(R.drawable.led_transparent);
		Log.d("tracelog9", "alarmClearLed:"+alarmClearLed);
	}	
	/**
	 * Titled with the station name; its single OK button closes it.
	 */
	public void showDialog(String station,String strMessage)
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(station)
				.setMessage(strMessage)
				.setNegativeButton(this.getResources()
								.getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
		dialog.show();
	}
	/**
	 * Opens MainActivity explicitly instead of relying on the back stack, then closes this screen.
	 */
	private void onBack() {
		CommonUtil.startActivity(mContext, MainActivity.class);
		finish();
	}	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		onBack();
	}
	/**
	 * Only touches that no child view consumed reach the gesture detector.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.d("tracelog", "onTouchEvent");
		return this.detector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {		
		return false;
	}

	/**
	 * The direction comes only from comparing the start and end x positions; velocity is ignored.
	 * Equal x returns false. showNext and showPrevious wrap around, so a right-to-left fling on
	 * the last page goes back to page 0.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean bHandled = false;

		// 从右向左滑动
		if (e1.getX() > e2.getX()) {
			this.viewFlipper.setInAnimation(StationDetailActivity.this,
					R.anim.view_transition_in_left);
			this.viewFlipper.setOutAnimation(StationDetailActivity.this,
					R.anim.view_transition_out_left);
			this.viewFlipper.showNext();
			
			this.setCurrentActionBarTitle(Integer.parseInt(this.viewFlipper.getCurrentView().getTag().toString()));
			bHandled = true;
		} else if (e1.getX() < e2.getX()) {// 从左向右滑动
			this.viewFlipper.setInAnimation(StationDetailActivity.this,
					R.anim.view_transition_in_right);
			this.viewFlipper.setOutAnimation(StationDetailActivity.this,
					R.anim.view_transition_out_right);
			this.viewFlipper.showPrevious();
			
			this.setCurrentActionBarTitle(Integer.parseInt(this.viewFlipper.getCurrentView().getTag().toString()));
			bHandled = true;
		}

		return bHandled;
	}
	/**
	 * Sets the title for tag indexes 0, 1 and 2; any other index leaves the current title in
	 * place.
	 */
	private void setCurrentActionBarTitle(int currentIndex){
		switch(currentIndex){
		case 0:
			actionBarView.setTitle(this.getResources().getString(R.string.electric_detail));
			break;
		case 1:
			actionBarView.setTitle(this.getResources().getString(R.string.shidian_detail));
			break;
		case 2:
			actionBarView.setTitle(this.getResources().getString(R.string.engine_detail));
			break;
		}
	}
	@Override
	public void onLongPress(MotionEvent e) {				
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {		
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {		
		return false;
	}
	/**
	 * The receiver is unregistered once and nulled so that a later check skips it; the flag then
	 * ends the polling loop at its next check.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mReceiver != null){
            unregisterReceiver(mReceiver);
            mReceiver = null;
		}
		mStopUpdateDetail = true;
	}
	//10s检测网络连接，如果正常会有返回值，否则通知界面显示未连接状态
		class CheckConnectedThread extends Thread{
			/**
			 * Checks mConnected every 100 ms and returns silently as soon as it is true. If 10
			 * seconds pass first, it posts MSG_RECEIVE_TIMEOUT. A new watchdog is started with
			 * every read request.
			 */
			@Override
			public void run() {
				super.run();
				long startTime = System.currentTimeMillis();
				try {
					while (System.currentTimeMillis() - startTime < mConnectTimeOut) {	
						if(mConnected)
							return;
						Thread.sleep(100);
					}
				} catch (Exception ex) {
					// An interrupted sleep ends the wait early and still posts the timeout below.
					ex.printStackTrace();
				}
				Message msg = mHandler.obtainMessage(MSG_RECEIVE_TIMEOUT);
				mHandler.sendMessage(msg);
			}
		}
		
	/**
	 * 每4秒更新一次电站详细信息
	 */
	class UpdateDetailThread extends Thread {
		/**
		 * Each cycle clears mConnected, broadcasts a read request for mDeviceId and starts a
		 * watchdog, then sleeps 4 seconds; any exception ends the loop without notice.
		 */
		@Override
		public void run() {
			super.run();
			try {
				while (!mStopUpdateDetail) {
					if (!mDeviceId.equals("")) {
						// Cleared before sending, so that only a reply arriving after this request
						// marks the link as up.
						mConnected = false;
						Intent intent = new Intent(NetworkService.ACTION_READ_DEVICE); 
						intent.setPackage(getPackageName());
						intent.putExtra("deviceid", mDeviceId);
						sendBroadcast(intent);
						new CheckConnectedThread().start();
						
						Log.d("tracelog3", "==UpdateDetailThread==");
					}
					Thread.sleep(1000 * 4);
				}

			} catch (Exception ex) {

			}	
		}
	}
		

	
}

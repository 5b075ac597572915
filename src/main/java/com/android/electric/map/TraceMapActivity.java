/*
 * Shows one device's location on a Baidu map in one of two modes. In real-time mode a background
 * thread asks NetworkService for the current location every 5000 ms; in history mode the search
 * button sends a single request for a date range. Replies arrive as broadcasts at mReceiver, which
 * passes the JSON text to a DealMapData thread. That thread parses it into maps and posts them to
 * mHandler, which draws markers, a text label or a polyline on the UI thread. The static mStop and
 * mRealTimeRound decide which polling thread may keep running, and the lifecycle methods, the mode
 * radio group, the history search and onBack all change mStop.
 */
package com.android.electric.map;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.electric.ActivityManager;
import com.android.electric.NetworkService;
import com.android.electric.R;
import com.android.electric.SysApplication;
import com.android.electric.activity.StationDetailActivity;
import com.android.electric.entity.SerializableMap;
import com.android.electric.util.CommonUtil;
import com.android.electric.util.Constants;
import com.android.electric.view.ActionBarView;
import com.android.electric.view.DateTimePickDialogUtil;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// 轨迹图
public class TraceMapActivity extends Activity {
	/**
	 * Message codes for mHandler. DealMapData, RefreshMapThread and the receiver post these so
	 * that every map change runs on the UI thread.
	 */
	private static final int MSG_REFRESH_CURRENT_MAP = 1;
	private static final int MSG_REFRESH_HISTORY_MAP = 2;
	private static final int MSG_SET_DEFAULT_MAP = 3;
	private static final int MSG_NETWORK_NO_CONNECT = 4;

	private MapView mMapView = null;
	private BaiduMap mBaiduMap = null;
	private InfoWindow mInfoWindow = null;

	// 标志图标
	BitmapDescriptor blueMarkIcon = BitmapDescriptorFactory
			.fromResource(R.drawable.bblue);
	BitmapDescriptor bdB = BitmapDescriptorFactory
			.fromResource(R.drawable.icon_markb);
	BitmapDescriptor bdC = BitmapDescriptorFactory
			.fromResource(R.drawable.icon_markc);
	BitmapDescriptor bdD = BitmapDescriptorFactory
			.fromResource(R.drawable.icon_markd);
	/**
	 * The marker tapped last and its inflated info-window view. mHandler reuses currentMarkView to
	 * reopen the window after a real-time redraw, and the window's close icon clears both.
	 */
	private Marker currentMarker = null;
	private View currentMarkView = null;
	BitmapDescriptor bd = BitmapDescriptorFactory
			.fromResource(R.drawable.icon_gcoding);
	BitmapDescriptor bdGround = BitmapDescriptorFactory
			.fromResource(R.drawable.ground_overlay);
	/**
	 * Rebuilt by DealMapData for each history reply, with one LatLng per entry that passed its
	 * checks, in reply order.
	 */
	private List<LatLng> historyPoint = null;
	
	/**
	 * 页面控件
	 */
	private Context mContext = null;
	private ActionBarView actionBarView = null;
	private RadioButton radioRealTimeMode = null; // 实时
	private RadioButton radioHistoryMode = null; // 历史
	private RadioGroup mapMode = null;
	private EditText editStartDate = null;
	private EditText editEndDate = null;
	private Button btnSearch = null;
	private TextView tvSplite = null;

	int btnCheckColor = 0x84C1FF;
	int btnUncheckColor = 0xCCCCCC;
	/**
	 * The "CurrentIndex" extra from the launching intent, passed back unchanged to
	 * StationDetailActivity in onBack.
	 */
	private int mBackToViewIndex = 0;
	private String mDeviceId = null;
	private String mStationName = null;
	/**
	 * The device map from the "deviceinfo" extra. It supplies Id and DevName here, supplies
	 * GenStatus for current locations, and is handed back in onBack.
	 */
	private Map<String, String> mDeviceInfo = null;
	/**
	 * Static, so it is shared by every instance of this activity. True means no RealTimeThread
	 * should be polling. onCreate, onResume and the real-time radio button start a thread only when
	 * it is true, and they flip it to false first.
	 */
	private static boolean mStop = true;
	/** Counts the polling threads started; only the latest one keeps polling. */
	private static int mRealTimeRound = 0;
	/**
	 * Holds the thread started by onCreate or onResume. The radio listener starts its own local
	 * thread instead, and stopping relies on mStop and the round number rather than on this
	 * reference.
	 */
	private RealTimeThread realTimeThread = null;
	/**
	 * The zoom used when centring on a real-time fix. It starts at 18 and is overwritten with the
	 * map's zoom whenever a gesture or animation finishes.
	 */
	private float mDefaultZoom = 18;

	private SysApplication mApplication = null;
	/**
	 * The map DealMapData built for the last current location. The same object is sent to
	 * mHandler, which adds AlarmStrs and GenStatus to it.
	 */
	private Map<String, String> mCurrentDeviceInfo = null;
	/**
	 * The entry list from the last history reply; a new list is created for each reply.
	 */
	private List<Map<String, String>> mHistoryDeviceInfoList = null;
	
	/**
	 * These literals are replaced in initControl before either field is shown.
	 */
	private String initStartDateTime = "2013年9月3日 14:44";
	private String initEndDateTime = "2014年8月23日 17:44";
	
	/**
	 * True while a marker's info window is open. A marker tap sets it, the close icon clears it,
	 * and the real-time redraw reads it to reopen the window.
	 */
	private boolean isShowWindow = false;
	private ProgressDialog mProgressDialog = null;
	private boolean test = false;
	/**
	 * The vertical offset for info windows, computed in onCreate before any marker can be tapped.
	 */
	private int marginTop = 0;
	
	
	// 广播接收器
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Compares the action against the four registered in onCreate. The no-connect case
			// goes through mHandler so that its dialog is shown from the handler.
			String strAction = intent.getAction();
			if (strAction.equals("permission check error")) {
				CommonUtil
						.showDialog(mContext, "key 验证出错! 请在 AndroidManifest.xml 文件中检查 key 设置!");
			} else if (strAction.equals("network error")) {
				CommonUtil.showDialog(mContext, getResources().getString(
						R.string.network_error));
			} else if (strAction.equals(NetworkService.ACTION_NO_CONNECT)) {
				Message msg = mHandler.obtainMessage(MSG_NETWORK_NO_CONNECT);
				mHandler.sendMessage(msg);
			} else if (strAction.equals(NetworkService.ACTION_READ_LOCATION_RETURN)) {
				// Any location reply closes the history search dialog, whether it answers a
				// history request or a real-time one.
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.cancel();					
				}
				
				String strLocation = intent.getStringExtra("locationinfo");
				Log.d("tracelog102", "==strLocation:" + strLocation);
				// Parsing runs on a new DealMapData thread, and its results reach the map only
				// through messages to mHandler.
				new DealMapData(strLocation).start();
			}
		}
	};

	// 求纬度、经度的最大值和最小值
	private double getMaxLatitude(double[] latitude) {
		// These four helpers delegate to CommonUtil. mHandler calls them only with arrays of two
		// or more points and averages each max with its min to find the map centre.
		return CommonUtil.getMax(latitude);	
	}
	
	private double getMinLatitude(double[] latitude) {
		return CommonUtil.getMin(latitude);
	}
	
	private double getMaxLongitude(double[] longitude) {
		return CommonUtil.getMax(longitude);
	}
	
	private double getMinLongitude(double[] longitude) {
		return CommonUtil.getMin(longitude);
	}
	
	// 添加地图Marker事件
	private void initMapMarkerEvent() {
		// Recording the zoom of each finished map change lets the next real-time redraw keep the
		// user's zoom instead of resetting it.
		mBaiduMap
				.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

					@Override
					public void onMapStatusChangeStart(MapStatus mapStatus) {
					}

					@Override
					public void onMapStatusChangeFinish(MapStatus mapStatus) {
						mDefaultZoom = mapStatus.zoom;
					}

					@Override
					public void onMapStatusChange(MapStatus mapStatus) {
						Log.d("Log", "onMapStatusChange");
					}
				});

		mBaiduMap
				.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
					@Override
					public boolean onMarkerClick(Marker marker) {
						// Builds a fresh info-window view on every tap from the marker's extra
						// bundle. Both real-time and history markers fill that bundle with
						// latitude, longitude and date strings.
						LayoutInflater inflater = getLayoutInflater();
						Bundle data = marker.getExtraInfo();
						View view = inflater.inflate(
								R.layout.trace_map_mark_view, null);
						TextView tvStationName = (TextView) view
								.findViewById(R.id.tvStationName);
						TextView tvLocation = (TextView) view
								.findViewById(R.id.tvLocation);
						TextView tvDate = (TextView) view
								.findViewById(R.id.tvDate);

						ImageView imgClose = (ImageView) view
								.findViewById(R.id.imgClose);

						// Stored so that mHandler can show the same view again after a real-time
						// redraw clears the map.
						currentMarker = marker;
						currentMarkView = view;

						imgClose.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mBaiduMap.hideInfoWindow();
								isShowWindow = false;
								currentMarker = null;
								currentMarkView = null;
							}
						});

						String strLatitude = data.getString("latitude");
						String strLongitude = data.getString("longitude");
						String strDate = data.getString("date");

						// Both marker kinds show mStationName as the title.
						tvStationName.setText(mStationName);
						tvLocation.setText(strLatitude + "," + strLongitude);

						tvDate.setText(strDate);

						LatLng point = new LatLng(marker.getPosition().latitude,
								marker.getPosition().longitude);
						// marginTop is passed as the window's y offset from the marker position.
						mInfoWindow = new InfoWindow(view, point, marginTop);
						mBaiduMap.showInfoWindow(mInfoWindow);
						isShowWindow = true;

						// Returning true marks the click as handled by this listener.
						return true;
					}
				});

	}

	// 即时刷新
	class RealTimeThread extends Thread {
		/**
		 * round is this thread's number from the shared counter. The loop runs only while round
		 * equals mRealTimeRound, so starting a new RealTimeThread retires any older one. For
		 * example, with threads 1 and 2 started, mRealTimeRound is 2 and thread 1 exits at its
		 * next check.
		 */
		private String strDeviceId = "";
		private int round = 0;

		public RealTimeThread(String strDeviceId) {
			this.strDeviceId = strDeviceId;
			// Pre-increments the static counter. Every constructor call here runs on the UI
			// thread: in onCreate, in onResume and in the radio listener.
			this.round = ++mRealTimeRound;
		}

		@Override
		public void run() {
			try {
				// The flag is checked once per pass, so after mStop turns true the thread can send
				// one more request when the current 5000 ms sleep ends. A thread that a newer one
				// has replaced stops at that check too, even when mStop is false again.
				while (!mStop && round == mRealTimeRound) {
					// Each pass asks for the current location with empty dates. setPackage keeps
					// the broadcast inside this app, and the reply comes back to mReceiver as
					// ACTION_READ_LOCATION_RETURN.
					Intent intent = new Intent(NetworkService.ACTION_READ_LOCATION);
					intent.setPackage(getPackageName());
					intent.putExtra("deviceid", strDeviceId);
					intent.putExtra("locationtype", Constants.LOCATION_TYPE_CURRENT);
					intent.putExtra("startdate", "");
					intent.putExtra("enddate", "");
					sendBroadcast(intent);
					Thread.sleep(5000);
				}
			} catch (Exception ex) {

			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; Android rejects window feature requests after content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.trace_map);

		this.mContext = this;
		marginTop = CommonUtil.getMarkerPromptMarginTop(getWindowManager());
		// 添加Activity到堆栈
		ActivityManager.getInstance().addActivity(this);
		mApplication = ((SysApplication) getApplication());
		Intent intent = getIntent();
		// Without extras, mDeviceId, mStationName and mDeviceInfo stay null. When extras exist,
		// "deviceinfo" must hold a SerializableMap, because its map is read at once.
		if (intent != null) {
			Bundle data = intent.getExtras();
			if (data != null) {
				mBackToViewIndex = data.getInt("CurrentIndex");
				mDeviceInfo = ((SerializableMap) data
						.getSerializable("deviceinfo")).getMap();
				mDeviceId = mDeviceInfo.get("Id");
				mStationName = mDeviceInfo.get("DevName");
			}
		}

		// Runs before the map is set up. Its listeners can start polling or a RefreshMapThread,
		// and that thread only posts to mHandler.
		initControl();

		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		// Starts at zoom 14. The first MSG_SET_DEFAULT_MAP then animates to the fixed default
		// point at zoom 4.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
		mBaiduMap.setMapStatus(msu);
		initMapMarkerEvent();

		// Both callbacks do nothing, and onMapPoiClick returns false.
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			/**
			 * 地图内 Poi 单击事件回调函数
			 * 
			 * @param poi
			 *            点击的 poi 信息
			 */
			public boolean onMapPoiClick(MapPoi poi) {
				return false;
			}

			/**
			 * 地图单击事件回调函数
			 * 
			 * @param point
			 *            点击的地理坐标
			 */
			public void onMapClick(LatLng point) {

			}
		});

		// Posts MSG_SET_DEFAULT_MAP, so the map shows the default view until the first real-time
		// reply is drawn.
		new RefreshMapThread().start();

		// Removes the MapView's child at index 1, which relies on the child order the SDK creates.
		mMapView.removeViewAt(1);

		// 注册BroadcastReceiver
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("permission check error");
		iFilter.addAction("network error");
		iFilter.addAction(NetworkService.ACTION_READ_LOCATION_RETURN);
		iFilter.addAction(NetworkService.ACTION_NO_CONNECT);
		// With Constants.BROADCAST_PERMISSION, only senders that hold that permission reach
		// mReceiver.
		registerReceiver(mReceiver, iFilter, Constants.BROADCAST_PERMISSION, null);

		// Starts polling only if no thread is marked running. The new thread takes the next round
		// number, which retires any older thread still looping.
		if (mStop) {
			mStop = false;
			realTimeThread = new RealTimeThread(mDeviceId);
			realTimeThread.start();
		}
	}

	// 设置默认图层
	class RefreshMapThread extends Thread {
		@Override
		public void run() {
			super.run();
			// Posting is the only work here; goDefaultCenterPoint then runs on the UI thread.
			Message msg = mHandler.obtainMessage(MSG_SET_DEFAULT_MAP);
			mHandler.sendMessage(msg);
		}
	}

	private void initControl() {
		radioRealTimeMode = (RadioButton) findViewById(R.id.radioRealTimeMode);
		radioHistoryMode = (RadioButton) findViewById(R.id.radioHistoryMode);
		mapMode = (RadioGroup) findViewById(R.id.mapMode);
		// Checked before the listener is attached, so no callback fires; the date fields and
		// button are disabled further down instead.
		mapMode.check(R.id.radioRealTimeMode);

		mapMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Real-time mode disables the date inputs and restarts polling if it was stopped.
				// History mode stops polling, enables the inputs and resets to the default view
				// until a search reply is drawn.
				if (group.getCheckedRadioButtonId() == R.id.radioRealTimeMode) {
					editStartDate.setEnabled(false);
					editEndDate.setEnabled(false);
					btnSearch.setEnabled(false);
					if (mStop) {
						mStop = false;
						RealTimeThread realTimeThread = new RealTimeThread(mDeviceId);
						realTimeThread.start();
						Log.d("tracelog", "realTime");
					}
				} else {
					mStop = true;		
					editStartDate.setEnabled(true);
					editEndDate.setEnabled(true);
					btnSearch.setEnabled(true);
					
					new RefreshMapThread().start();
				}
			}
		});

		editStartDate = (EditText) findViewById(R.id.editStartDate);
		editEndDate = (EditText) findViewById(R.id.editEndDate);

		// The default range runs from seven days back at 00:00 to the current time, in the strings
		// CommonUtil produces.
		initStartDateTime = CommonUtil.dataAdd(Calendar.DATE, -7) + " 00:00";
		initEndDateTime = CommonUtil.GetCurrentSystemTime();
		
		editStartDate.setText(initStartDateTime);
		editEndDate.setText(initEndDateTime);

		editStartDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker opens on the field's current text, and any exception it throws is
				// ignored.
				DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
						TraceMapActivity.this,
						editStartDate.getText().toString());
				try {
					dateTimePicKDialog.dateTimePicKDialog(editStartDate);
				} catch (Exception ex) {
				}
			}
		});

		editEndDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
						TraceMapActivity.this,
						editEndDate.getText().toString());
				try {
					dateTimePicKDialog.dateTimePicKDialog(editEndDate);
				} catch (Exception ex) {
				}
			}
		});

		btnSearch = (Button) findViewById(R.id.btnSearch);

		actionBarView = (ActionBarView) findViewById(R.id.actionBarView);
		// The second setTitle below overrides this one, so the bar shows trace_layout_title.
		actionBarView.setTitle(getResources().getString(R.string.station_status));
		actionBarView.setNavigatorButtonVisibile(false);
		actionBarView.setLeftBtnVisibile(View.VISIBLE);
		actionBarView.setTitle(getResources().getString(R.string.trace_layout_title));
		
		// Disabled to match real-time mode, which is checked at start.
		editStartDate.setEnabled(false);
		editEndDate.setEnabled(false);
		btnSearch.setEnabled(false);
		
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A second search closes the earlier dialog before opening a new one; mReceiver
				// closes it when a reply arrives.
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.cancel();				
				}
				mProgressDialog = new ProgressDialog(mContext);
				mProgressDialog.setMessage(getResources().getString(R.string.search_history_map_location));
				mProgressDialog.show();
				
				new SearchHistoryMapThread().start();
			}
		});

		actionBarView
				.setLeftBtnOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBack();
					}
				});
	}

	
	/**
	 * Stops polling, sends CurrentIndex and the device map back to StationDetailActivity, and
	 * finishes.
	 */
	private void onBack() {
		Bundle data = new Bundle();
		mStop = true;
		SerializableMap deviceInfoMap = new SerializableMap();
		deviceInfoMap.setMap(mDeviceInfo);
		data.putInt("CurrentIndex", mBackToViewIndex);
		data.putSerializable("deviceinfo", deviceInfoMap);
		CommonUtil.startActivity(mContext, StationDetailActivity.class, data);
		finish();
	}

	private void goDefaultCenterPoint() {
		mBaiduMap.clear();
		// Clears every overlay and animates to this fixed point at zoom 4. The status listener
		// then records 4 in mDefaultZoom, and the real-time redraw checks for that value.
		LatLng point = new LatLng(38.140792, 104.203411);
		MapStatus status = new MapStatus.Builder().target(point).zoom(4.0f)
				.build();
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(status);
		mBaiduMap.animateMapStatus(mMapStatusUpdate);
	}

	class SearchHistoryMapThread extends Thread {
		@Override
		public void run() {
			super.run();
			// Calls onHistoryMap off the UI thread, where it reads both date fields.
			onHistoryMap();
		}
	}
		
	private void onHistoryMap() {
		// Setting mStop ends the real-time loop at its next check.
		mStop = true;
		String strStartDate = editStartDate.getText().toString();
		String strEndDate = editEndDate.getText().toString();

		// A request is sent only when both fields are non-empty, and it carries the two dates as
		// typed.
		if (!strStartDate.equals("") && !strEndDate.equals("")) {
			Intent intent = new Intent(NetworkService.ACTION_READ_LOCATION);
			intent.setPackage(getPackageName());
			intent.putExtra("deviceid", mDeviceId);
			intent.putExtra("locationtype", Constants.LOCATION_TYPE_HISTORY);
			intent.putExtra("startdate", strStartDate);
			intent.putExtra("enddate", strEndDate);
			sendBroadcast(intent);
		}
	}

	// 处理地图数据线程
	class DealMapData extends Thread {
		private String locationInfo = null;

		public DealMapData(String locationInfo) {
			this.locationInfo = locationInfo;
		}

		@Override
		public void run() {
			super.run();

			try {
				// Only a "result" of "0" is handled, and other results drop the reply. Malformed
				// JSON or a missing key raises JSONException, whose stack trace is printed.
				JSONObject jobj = new JSONObject(locationInfo);
				String strResult = jobj.getString("result");
				if (strResult.equals("0")) {
					String strLocationType = jobj.getString("Type");
					String strValue = jobj.getString("Value");
					String strDeviceId = jobj.getString("Id");
					
					
					Log.d("tracelog99", "===strLocationType:"+strLocationType+"==strValue:"+strValue);
					
					if (strLocationType.equals(Constants.LOCATION_TYPE_CURRENT)) {
						// A current value must split into exactly three parts: date, latitude,
						// longitude. split drops trailing empty strings, so "d,," gives one part
						// and the default view. "d,,5" gives three parts with an empty latitude,
						// which also falls back to the default view.
						String[] locationInfoArray = strValue.split(",");
						if (locationInfoArray.length != 3) {
							Message msg = mHandler
									.obtainMessage(MSG_SET_DEFAULT_MAP);
							mHandler.sendMessage(msg);
						} else {
							String strDate = locationInfoArray[0];
							String strLatitude = locationInfoArray[1];
							String strLongitude = locationInfoArray[2];
							if (strLatitude == null
									|| strLongitude == null
									|| strLatitude.equals("")
									|| strLongitude.equals("")) {
								Message msg = mHandler
										.obtainMessage(MSG_SET_DEFAULT_MAP);
								mHandler.sendMessage(msg);								
							} else {
								// 不显示过多的小数点位数
								strLatitude = CommonUtil
										.formatDoubleString(strLatitude, 6);
								strLongitude = CommonUtil
										.formatDoubleString(strLongitude, 6);
								
								// Taken from the launching device map; mHandler may replace it
								// with the value SysApplication holds for this Id.
								String strGenStatus = mDeviceInfo
										.get("GenStatus");
								
								 mCurrentDeviceInfo = new HashMap<String, String>();
								 mCurrentDeviceInfo.put("date", strDate);
								 mCurrentDeviceInfo.put("latitude", strLatitude);
								 mCurrentDeviceInfo.put("longitude", strLongitude);
								 mCurrentDeviceInfo.put("GenStatus", strGenStatus);
								 mCurrentDeviceInfo.put("Id", strDeviceId);
								  
								Message msg = mHandler
										.obtainMessage(MSG_REFRESH_CURRENT_MAP);
								msg.obj = mCurrentDeviceInfo;
								mHandler.sendMessage(msg);					
							}
						}
					} else {
						// History entries are separated by ";" and each one is
						// date,latitude,longitude. An entry is skipped if it has the wrong field
						// count or an empty coordinate. For example, "a,1,2;b,,3;c,4,5" keeps a
						// and c. An empty Value splits into one empty entry, which produces an
						// empty list.
						String[] locationInfoArray = strValue.split(";");
						if (locationInfoArray.length == 0) {
							Message msg = mHandler
									.obtainMessage(MSG_SET_DEFAULT_MAP);
							mHandler.sendMessage(msg);
						} else {
							int len = locationInfoArray.length;
							if (len > 0) {
								historyPoint = new ArrayList<LatLng>();
							}
							// A new list for each reply. The same object goes out as msg.obj, so
							// the handler draws this reply's entries.
							mHistoryDeviceInfoList = new ArrayList<Map<String, String>>();
							for (int i = 0; i < len; i++) {
								String[] loc = locationInfoArray[i].split(",");
								if (loc.length != 3) {
									continue;
								}

								if (loc[1].equals("") || loc[2].equals("")) {
									continue;
								}

								Map<String, String> historyDeviceInfo = new HashMap<String, String>();
								String strDate = loc[0];
								String strLatitude = loc[1];
								String strLongitude = loc[2];
								// 不显示过多的小数点位数
								strLatitude = CommonUtil.formatDoubleString(
										strLatitude, 6);
								strLongitude = CommonUtil.formatDoubleString(
										strLongitude, 6);

								historyDeviceInfo.put("date", strDate);
								historyDeviceInfo.put("latitude", strLatitude);
								historyDeviceInfo
										.put("longitude", strLongitude);
								mHistoryDeviceInfoList.add(historyDeviceInfo);

								// A coordinate that is not numeric throws NumberFormatException,
								// which the JSONException catch does not handle.
								LatLng point = new LatLng(
										Double.parseDouble(strLatitude),
										Double.parseDouble(strLongitude));
								historyPoint.add(point);
							}
							Message msg = mHandler
									.obtainMessage(MSG_REFRESH_HISTORY_MAP);
							msg.obj = mHistoryDeviceInfoList;
							mHandler.sendMessage(msg);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	// 刷新地图状态
	private Handler mHandler = new Handler() {
		// The Handler was created with the activity on the main thread, so these cases run on the
		// UI thread.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case MSG_REFRESH_CURRENT_MAP:
				if (msg.obj != null) {
					// msg.obj is the map that DealMapData built for this reply.
					Map<String, String> deviceInfo = (Map<String, String>) msg.obj;
					String strLatitude = deviceInfo.get("latitude");
					String strLongitude = deviceInfo.get("longitude");
					String strDate = deviceInfo.get("date");
					Log.d("tracelog99", "===strLatitude:"+strLatitude+"==strLongitude:"+strLongitude+"==strDate:"+strDate);
					
					// DealMapData already rejects empty coordinates, so this branch is only a
					// fallback.
					if (strLongitude == null || strLatitude == null
							|| strLatitude.equals("") || strLongitude.equals("")) {
						goDefaultCenterPoint();
					} else {
						LatLng point = new LatLng(
								Double.parseDouble(strLatitude),
								Double.parseDouble(strLongitude));

						Bundle detailInfo = new Bundle();
						// Looks the device up by Id in SysApplication. If it is found, that
						// entry's AlarmStrs and GenStatus are put into the map, which
						// CommonUtil.getRemarkBitmap then receives for the marker icon.
						Map<String, String> deviceItem = mApplication
		   						.getDeviceById(deviceInfo.get("Id"));
		   				if (deviceItem != null) {
		   					deviceInfo.put("AlarmStrs", deviceItem.get("AlarmStrs"));
		   					deviceInfo.put("GenStatus", deviceItem.get("GenStatus"));
		   				}
						detailInfo.putString("latitude", strLatitude);
						detailInfo.putString("longitude", strLongitude);
						detailInfo.putString("date", strDate);
						
						// 清空地图上所有覆盖物
						mBaiduMap.clear();
						
						Log.d("tracelog101", "alarmStr:"+deviceInfo.get("AlarmStrs"));
						Log.d("tracelog101", "strGenStatus:"+deviceInfo.get("GenStatus"));
						
						//准备 OverlayOptions 参数
						OverlayOptions ooA = new MarkerOptions()
							.position(point)
							.icon(CommonUtil.getRemarkBitmap(deviceInfo))
							.extraInfo(detailInfo)
							.zIndex(9)
							.draggable(false);
						//在地图上添加Marker，并显示
						mBaiduMap.addOverlay(ooA);
				   
				     
						// 设置新的marker提示信息
						OverlayOptions ooText = new TextOptions()
								.bgColor(0xAAFFFF00).fontSize(17)
								.fontColor(0xFFFF00FF).text(mStationName)
								.position(point);

						// Each real-time reply clears the map first, so exactly one marker and one
						// name label sit at the latest fix.
						mBaiduMap.addOverlay(ooText);

						// Zoom 4 comes from goDefaultCenterPoint, so after the default view the
						// first fix zooms in to 18 instead of staying at 4.
						if (mDefaultZoom == 4) {
							mDefaultZoom = 18;
						}
						MapStatus status = new MapStatus.Builder().target(point)
								.zoom(mDefaultZoom).build();
						Log.d("tracelog99", "mDefaultZoom:"+mDefaultZoom);
						MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
								.newMapStatus(status);
						mBaiduMap.animateMapStatus(mMapStatusUpdate);
						
						 // Reopens the window at the new fix using currentMarkView as it was
						 // filled at the last tap.
						 if (isShowWindow) {
							 
							 mInfoWindow = new InfoWindow(currentMarkView, status.target, marginTop);
							 mBaiduMap.showInfoWindow(mInfoWindow);
						 }
					}
				}
				break;
			// 显示历史位置信息
			case MSG_REFRESH_HISTORY_MAP:
				if (msg.obj != null) {
					List<Map<String, String>> historyDeviceInfoList = (List<Map<String, String>>) msg.obj;
					List<LatLng> points = new ArrayList<LatLng>();
					int size = historyDeviceInfoList.size();
					// Clears the map before drawing. An empty list leaves only the default view,
					// because the loop and the polyline step both do nothing.
					mBaiduMap.clear();
					if (size == 0) {
						goDefaultCenterPoint();
					}
					
					for (int i = 0; i < size; i++) {
						Map<String, String> deviceInfo = historyDeviceInfoList
								.get(i);
						String strLatitude = deviceInfo.get("latitude");
						String strLongitude = deviceInfo.get("longitude");
						String strDate = deviceInfo.get("date");
						if (strLatitude.equals("") || strLongitude.equals("")) {
							continue;
						}
						LatLng point = new LatLng(
								Double.parseDouble(strLatitude),
								Double.parseDouble(strLongitude));
						points.add(point);


						Bundle detailInfo = new Bundle();					
						detailInfo.putString("latitude", strLatitude);
						detailInfo.putString("longitude", strLongitude);
						detailInfo.putString("date", strDate);

						//准备 OverlayOptions 参数
						OverlayOptions ooA = new MarkerOptions()
								.position(point).icon(blueMarkIcon)
								.extraInfo(detailInfo).zIndex(9).draggable(false);
						//在地图上添加Marker，并显示
						mBaiduMap.addOverlay(ooA);
					}

					// The polyline and recentring need two or more points. A single point gets its
					// marker, and the map status stays as it was.
					if (points.size() > 1) {
						 OverlayOptions ooPolyline = new PolylineOptions().width(5).color(0xAAFF0000).points(points);
						 mBaiduMap.addOverlay(ooPolyline);
						
						try {
							int listSize = points.size();
							double[] arrayLatitude = new double[listSize];
							double[] arrayLongitude = new double[listSize];
							for (int i = 0; i < listSize; i++) {
								arrayLatitude[i] = points.get(i).latitude;
								arrayLongitude[i] = points.get(i).longitude;
							}

							double maxLatitude = getMaxLatitude(arrayLatitude);
							double minLatitude = getMinLatitude(arrayLatitude);
							// Centres on the middle of the bounding box at a fixed zoom of 16. For
							// example, latitudes 30.0 and 30.2 and longitudes 120.0 and 120.4 give
							// a centre of 30.1, 120.2. Any exception skips recentring, but the
							// polyline is already drawn.
							double middleLatitude = (maxLatitude + minLatitude) / 2;

							double maxLongitude = getMaxLongitude(arrayLongitude);
							double minLongitude = getMinLongitude(arrayLongitude);
							double middleLongitude = (maxLongitude + minLongitude) / 2;

							Log.d("tracelog5", "maxLatitude:"
									+ maxLatitude + "==minLatitude:"
									+ minLatitude + "==maxLongitude:"
									+ maxLongitude + "==minLongitude:"
									+ minLongitude);

							LatLng middlePoint = new LatLng(middleLatitude, middleLongitude);
							
							MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
									.newMapStatus(new MapStatus.Builder()
											.target(middlePoint).zoom(16)
											.build());
							mBaiduMap.setMapStatus(mMapStatusUpdate);
						} catch (Exception ex) {

						}
					}
				}
				break;

			case MSG_SET_DEFAULT_MAP:
				goDefaultCenterPoint();
				break;
				
			case MSG_NETWORK_NO_CONNECT:
				// Passes this activity's name as the tag for the no-connect dialog.
				CommonUtil.showNoConnectDialog(mContext, "TraceMapActivity");
				break;
			}
		}
	};

	@Override
	public void onBackPressed() {
		// super finishes the activity first; onBack then stops polling and opens
		// StationDetailActivity with the device data.
		super.onBackPressed();
		onBack();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any menu items.
		return true;
	}

	@Override
	protected void onDestroy() {
		// Stopping here and in onPause ends polling. onResume restarts it while real-time mode is
		// selected, as onCreate and reselecting real-time mode do.
		mStop = true;
		mMapView.onDestroy();

		// The MapView is already destroyed, so these descriptors are not drawn again before they
		// are recycled.
		blueMarkIcon.recycle();
		bdB.recycle();
		bdC.recycle();
		bdD.recycle();
		bd.recycle();
		bdGround.recycle();
		// 取消注册广播接收器
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		mStop = true;
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
		// Restarts polling only if it is stopped and real-time mode is checked; in history mode
		// the last drawing stays on the map.
		if (mStop && mapMode.getCheckedRadioButtonId() == R.id.radioRealTimeMode) {
			mStop = false;
			realTimeThread = new RealTimeThread(mDeviceId);
			realTimeThread.start();
		}
	}
}

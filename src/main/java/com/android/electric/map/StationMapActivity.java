/*
 * Shows device positions as markers on a Baidu map and lets the user open a device's detail screen
 * from a marker's popup. onCreate draws either the single device passed in the launching intent
 * under "deviceinfo" or, without it, every device in the application's device list, and attaches
 * each device's map to its marker as extra info. The marker click listener reads that extra info
 * back to build an info window, whose link starts StationDetailActivity. The map view's pause,
 * resume and destroy calls follow the activity lifecycle, and a broadcast receiver turns SDK and
 * network broadcasts into dialogs.
 */
package com.android.electric.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.electric.ActivityManager;
import com.android.electric.NetworkService;
import com.android.electric.R;
import com.android.electric.SysApplication;
import com.android.electric.activity.MainActivity;
import com.android.electric.activity.StationDetailActivity;
import com.android.electric.entity.SerializableMap;
import com.android.electric.util.CommonUtil;
import com.android.electric.util.Constants;
import com.android.electric.view.ActionBarView;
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
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.List;
import java.util.Map;

/**
 * The activity registers itself with ActivityManager in onCreate; leaving through the action bar
 * button or the back key opens MainActivity and finishes this one.
 */
public class StationMapActivity extends Activity {

	private MapView mMapView;
	private BaiduMap mBaiduMap;

	/**
	 * 覆盖物所需的图片
	 */
	BitmapDescriptor bdA = BitmapDescriptorFactory
			.fromResource(R.drawable.iconpng2);
	/**
	 * These descriptors are created with the activity and each one is recycled in onDestroy; the
	 * markers themselves take their icons from CommonUtil.getRemarkBitmap.
	 */
	BitmapDescriptor bdB = BitmapDescriptorFactory
			.fromResource(R.drawable.icon_markb);
	BitmapDescriptor bdC = BitmapDescriptorFactory
			.fromResource(R.drawable.icon_markc);
	BitmapDescriptor bdD = BitmapDescriptorFactory
			.fromResource(R.drawable.icon_markd);
	BitmapDescriptor bd = BitmapDescriptorFactory
			.fromResource(R.drawable.icon_gcoding);
	BitmapDescriptor bdGround = BitmapDescriptorFactory
			.fromResource(R.drawable.ground_overlay);

	private Context mContext = null;

	private ActionBarView actionBarView;

	/**
	 * The coordinate and location strings are overwritten for each device drawn, and the
	 * coordinates again on each marker click, so they hold only the latest values.
	 */
	private String mStationName = "";
	private String mLatitude = "";
	private String mLongitude = "";
	private String mGpsLoc = "";
	
	private SysApplication mApplication = null;

	/**
	 * Rebuilt for each marker so that every marker's extra info carries its own device map under
	 * the key "deviceinfo", which the marker click listener reads back.
	 */
	private Bundle mMarkerDetail = null;
	private SerializableMap mDeviceInfoMap =null;
	
	private Map<String, String> mDeviceInfo;
	private List<Map<String, String>> dataList;

	/**
	 * Vertical offset for the info window, measured once in onCreate from the window manager.
	 */
	private int marginTop = 0;

	/**
	 * Runs for the actions registered in onCreate; the two SDK error strings show a dialog
	 * directly, while the no-connection action is relayed through mHandler.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String strAction = intent.getAction();
			// 授权key check出现error，给出用户提示
			if (strAction.equals("permission check error")) {
				CommonUtil.showDialog(mContext,"key 验证出错! 请在 AndroidManifest.xml 文件中检查 key 设置!");
			} else if (strAction.equals("network error")){
				CommonUtil.showDialog(mContext,getResources().getString(R.string.network_error));
			} else if (strAction.equals(NetworkService.ACTION_NO_CONNECT)) {
				Message msg =mHandler.obtainMessage(MSG_NETWORK_NO_CONNECT);
				mHandler.sendMessage(msg);
			}
		}

	};

	// 网络异常:无网络连接
	private static final int MSG_NETWORK_NO_CONNECT = 0;

	/**
	 * Handles MSG_NETWORK_NO_CONNECT on the main thread by showing the no-connection dialog tagged
	 * with this activity's name; other codes are ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_NETWORK_NO_CONNECT:
				CommonUtil.showNoConnectDialog(mContext, "StationMapActivity");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Order matters: the content view must be set before findViewById, and the map instance must
	 * exist before the intent data is drawn and the listeners are attached.
	 */
	@SuppressLint("InflateParams")
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.station_map);
		
		mContext = this;
		
		mApplication=(SysApplication) getApplication();
		ActivityManager.getInstance().addActivity(this);

		// Computed before any marker can be clicked, since initMapMarkerEvent passes it to every
		// InfoWindow.
		marginTop = CommonUtil.getMarkerPromptMarginTop(getWindowManager());
		
		// 注册 SDK 广播监听者
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("permission check error");
		iFilter.addAction("network error");
		iFilter.addAction(NetworkService.ACTION_NO_CONNECT);
		// Only senders holding Constants.BROADCAST_PERMISSION can deliver these actions; the
		// receiver is unregistered in onDestroy.
		registerReceiver(mReceiver, iFilter, Constants.BROADCAST_PERMISSION, null);
		
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();

		// Sets zoom 14 at once; the drawing paths below then animate to their own target and zoom.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
		mBaiduMap.setMapStatus(msu);

		Intent intent = getIntent();
		// Without extras nothing is drawn and the map stays at zoom 14 on its initial centre, but
		// the listeners and the action bar are still set up.
		if (intent != null && intent.getExtras() != null) {
			Bundle data = intent.getExtras();
			// Any exception, such as an unparseable coordinate, stops drawing at that point, and
			// markers already added stay on the map.
			try {
				// A "deviceinfo" extra selects single-device mode; otherwise all devices from
				// SysApplication.getDeviceList are drawn.
				if (data.get("deviceinfo") != null) {
					mDeviceInfo = ((SerializableMap) data.get("deviceinfo")).getMap();
					mStationName = mDeviceInfo.get("DevName");
					mGpsLoc = mDeviceInfo.get("CurGPSLoc");
					Log.d("mapdebug99", "===onCreate3====loc:"+mGpsLoc);
					if (mGpsLoc != null) {
						String[] gpsLoc = mGpsLoc.split(",");
						// CurGPSLoc is read as "latitude,longitude": "31.2,121.5" gives latitude
						// "31.2" and longitude "121.5". "31.2," splits to one part, because
						// String.split drops trailing empty strings, so the default view is shown.
						if (gpsLoc.length == 2) {
							mLatitude = gpsLoc[0];
							mLongitude = gpsLoc[1];
							
							mLatitude = CommonUtil.formatDoubleString(mLatitude,6);
							mLongitude = CommonUtil.formatDoubleString(mLongitude,6);
					 
							
							// The marker's extra info wraps the same device map that was passed
							// in, so the popup and the detail screen see the launching data.
							mMarkerDetail=new Bundle();
							mDeviceInfoMap=new SerializableMap();
							mDeviceInfoMap.setMap(mDeviceInfo);
							mMarkerDetail.putSerializable("deviceinfo",mDeviceInfoMap);

							// Both strings pass through CommonUtil.formatDoubleString with
							// argument 6 before parsing; the marker and its name label share this
							// position.
							LatLng llA = new LatLng(Double.parseDouble(mLatitude),Double.parseDouble(mLongitude));
							
							OverlayOptions ooA = new MarkerOptions().position(llA).icon(CommonUtil.getRemarkBitmap(mDeviceInfo))
									.extraInfo(mMarkerDetail).zIndex(9).draggable(true);
							mBaiduMap.addOverlay(ooA);

							OverlayOptions ooText = new TextOptions().bgColor(0xAAFFFF00).fontSize(17).fontColor(0XFFFF00FF)
									.text(mStationName).position(llA);
							mBaiduMap.addOverlay(ooText);
							// Centres on the single device at zoom 14 with animation.
							MapStatus status = new MapStatus.Builder().target(llA).zoom(14).build();
							MapStatusUpdate  mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(status);
							mBaiduMap.animateMapStatus(mMapStatusUpdate);
						} else {
							goDefaultCenterPoint();
						}
					} else {
						goDefaultCenterPoint();
					}
				} else {
					// If the list is null, nothing is drawn and no default view is applied.
					if (mApplication.getDeviceList() != null) {
						 dataList = mApplication.getDeviceList();
						int listSize = dataList.size();
						
						LatLng point = null;
						
						// Entries with no location, or one that does not split into two non-empty
						// parts, are skipped. point ends up on the last device drawn.
						for (int i = 0; i < listSize; i++) {
							mGpsLoc = dataList.get(i).get("CurGPSLoc");
							// A missing location becomes an empty array, so the length check skips
							// it instead of calling split on null.
							String[] strGpsLoc = mGpsLoc == null ? new String[0] : mGpsLoc.split(",");
							if (strGpsLoc.length == 2) {
								// For example, ",121.5" splits into two parts with an empty first
								// part and is skipped here.
								if (!strGpsLoc[0].equals("") && !strGpsLoc[1].equals("")) {
									String stationName = dataList.get(i).get("DevName");
									mLatitude = CommonUtil.formatDoubleString(strGpsLoc[0],6);
									mLongitude = CommonUtil.formatDoubleString(strGpsLoc[1],6);
									
									point = new LatLng(Double.parseDouble(mLatitude), Double.parseDouble(mLongitude));
									
									mMarkerDetail=new Bundle();
									mDeviceInfoMap=new SerializableMap();
									mDeviceInfoMap.setMap(dataList.get(i));
									mMarkerDetail.putSerializable("deviceinfo", mDeviceInfoMap);
									
									OverlayOptions ooA = new MarkerOptions().position(point).icon(CommonUtil.getRemarkBitmap(dataList.get(i)))
											.extraInfo(mMarkerDetail).zIndex(9).draggable(true);
									mBaiduMap.addOverlay(ooA);

									OverlayOptions ooText = new TextOptions().bgColor(0xAAFFFF00).fontSize(17).fontColor(0XFFFF00FF)
											.text(stationName).position(point);
									mBaiduMap.addOverlay(ooText);
								}
							}
						}
						
						// The camera goes to the last device drawn, not to an area covering all of
						// them; with none drawn it falls back to the default view.
						if (point!= null) {
							MapStatusUpdate  mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(point).zoom(14).build());
							mBaiduMap.animateMapStatus(mMapStatusUpdate);
						} else {
							goDefaultCenterPoint();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Attached after drawing; the handler reads each marker's extra info, so it relies on
		// every marker having been given one above.
		initMapMarkerEvent();
		
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

			@Override
			public boolean onMapPoiClick(MapPoi poi) {
				return false;
			}

			@Override
			public void onMapClick(LatLng latLng) {
			}
		});
		actionBarView = (ActionBarView) findViewById(R.id.actionBarView);
		actionBarView
				.setTitle(getResources().getString(R.string.station_status));
		actionBarView.setNavigatorButtonVisibile(false);
		actionBarView.setLeftBtnVisibile(View.VISIBLE);
		// This second setTitle replaces the station_status title set just above, so
		// station_layout_title is what shows.
		actionBarView.setTitle(getResources().getString(
				R.string.station_layout_title));
		actionBarView.setLeftBtnOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBack();
			}
		});
		
		// Removes the map view's child at index 1; which SDK view that is depends on the order in
		// which MapView adds its own children.
		mMapView.removeViewAt(1);
	}
	
	/**
	 * Each click inflates a fresh map_mark_view popup for the tapped marker and shows it as the
	 * map's info window.
	 */
	private void initMapMarkerEvent() {
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			public boolean onMarkerClick(final Marker marker) {
				LayoutInflater inflater = getLayoutInflater();
				 
				// Every marker created in onCreate carries a Bundle with a SerializableMap under
				// "deviceinfo"; deviceInfoMap is final so the detail link can pass it on.
				final SerializableMap deviceInfoMap = (SerializableMap)marker.getExtraInfo().getSerializable("deviceinfo");
				Map<String, String> deviceInfo = deviceInfoMap.getMap();
				
				
			    View view = inflater.inflate(R.layout.map_mark_view, null);
			    
				TextView tvStationName = (TextView)view.findViewById(R.id.tvStationName);
				TextView tvLocation = (TextView)view.findViewById(R.id.tvLocation);
				TextView tvDetail = (TextView)view.findViewById(R.id.tvDetail);
				ImageView imgClose = (ImageView)view.findViewById(R.id.imgClose);
				tvStationName.setText(deviceInfo.get("DevName"));
				
				// Shows the location as the formatted latitude and longitude joined by a comma;
				// with no CurGPSLoc, the location text keeps the layout's default.
				if (deviceInfo.get("CurGPSLoc") != null) {
					String[] strlocation = deviceInfo.get("CurGPSLoc").split(",");
					mLatitude =CommonUtil.formatDoubleString(strlocation[0], 6);
					mLongitude=CommonUtil.formatDoubleString(strlocation[1], 6);
					
					tvLocation.setText(""+mLatitude+","+mLongitude);
				}
				
				//close button
				imgClose.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mBaiduMap.hideInfoWindow();
					}
				});
				
				tvDetail.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				tvDetail.setTextColor(0xFF0000ff);
				// Opens StationDetailActivity with the same device map, then hides the popup and
				// finishes this activity.
				tvDetail.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle data = new Bundle();
						data.putSerializable("deviceinfo", deviceInfoMap);
						CommonUtil.startActivity(mContext,StationDetailActivity.class,data);
						mBaiduMap.hideInfoWindow();
						finish();
					}
				});
			
				LatLng ll = new LatLng(marker.getPosition().latitude,marker.getPosition().longitude);
				Log.d("mapdebug","position:"+marker.getPosition().toString());
				 
			    // Anchored at the marker's position and offset vertically by marginTop.
			    mInfoWindow = new InfoWindow(view,ll,marginTop);
				//显示InfoWindow
			    mBaiduMap.showInfoWindow(mInfoWindow);
				// Returning true marks the click as consumed.
				return true;
			}
		});
	}
	
	
	public static View mPopView = null;
	private InfoWindow mInfoWindow;
	
	
	
	/**
	 * Clears all overlays, then animates to a fixed point at zoom 4; this wide view is the
	 * fallback used when no device position could be drawn.
	 */
	private void goDefaultCenterPoint() {
		mBaiduMap.clear();
		LatLng point = new LatLng(38.140792, 104.203411);
		MapStatus status = new MapStatus.Builder().target(point).zoom(4).build();
		MapStatusUpdate  mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(status);
		mBaiduMap.animateMapStatus(mMapStatusUpdate);
		
	}
	

	/**
	 * Shared by the action bar's left button and the back key.
	 */
	private void onBack() {
		CommonUtil.startActivity(mContext,MainActivity.class);
		finish();
	}
	
	@Override
	public void onBackPressed() {
		// The default handling already finishes the activity; onBack then opens MainActivity and
		// calls finish again.
		super.onBackPressed();
		onBack();
	}

	@Override
	protected void onDestroy() {
		// MapView的生命周期与Activity同步，当activity销毁时需保mMapView.onDestroy()
		mMapView.onDestroy();
		super.onDestroy();
		// Setting the field to null means a second pass skips unregistering.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		// Releases the bitmap descriptors created with the activity's fields.
		bdA.recycle();
		bdB.recycle();
		bdC.recycle();
		bdD.recycle();
		bd.recycle();
		bdGround.recycle();
	}

	@Override
	protected void onPause() {
		// MapView的生命周期与Activity同步，当activity挂起时需保mMapView.onPause()
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// MapView的生命周期与Activity同步，当activity恢复时需保mMapView. onResume ()
		mMapView.onResume();
		super.onResume();
	}

}

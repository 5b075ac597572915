/*
 * Shows the application's device list as a table whose header and every row carry their own
 * horizontal scroll views, and keeps those views scrolled together. Fresh lists arrive as
 * broadcasts and go through mHandler to the main thread. Searches run in SearchTask and online
 * counts in TotalOnlineDeviceThread, and both post back through mHandler. Header clicks sort the
 * adapter's list in place, flipping a static direction flag per column. ScrollAdapter shows rows
 * in pages, starting at 15 and growing by pageSize each time scrolling stops; cell clicks open the
 * map screen, the detail screen or an alarm dialog.
 */
package com.android.electric.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.electric.ActivityManager;
import com.android.electric.NetworkService;
import com.android.electric.R;
import com.android.electric.SysApplication;
import com.android.electric.entity.SerializableList;
import com.android.electric.entity.SerializableMap;
import com.android.electric.map.StationMapActivity;
import com.android.electric.util.CommonUtil;
import com.android.electric.util.Constants;
import com.android.electric.util.MyComparator;
import com.android.electric.view.ActionBarView;
import com.android.electric.view.CHScrollView;
import com.android.electric.view.DorisSideBar;
import com.android.electric.view.DorisSideBar.SideItemClickEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MainActivity extends Activity implements OnClickListener,OnScrollListener{
	 
	/**
	 * The header scroll view is added first in initViews, then each row's scroll view as getView
	 * inflates it. onScrollChanged moves every entry, so a view left out of this list would not
	 * follow the others.
	 */
	protected List<CHScrollView> mHScrollViews = new ArrayList<CHScrollView>();
	/**
	 * Public and not assigned in this class; onScrollChanged skips whichever view it points to, so
	 * that view is not smooth-scrolled to its own position.
	 */
	public HorizontalScrollView mTouchView;
	List<Map<String, String>> dataList;
	List<Map<String, String>> moreList;
	private Context mContext = null;
	private ListView mListView;
	/**
	 * Number of rows added to the adapter's visible count each time the list comes to rest (see
	 * onScrollStateChanged).
	 */
	private int pageSize = 50;
	private ScrollAdapter mAdapter;
	private EditText editStationName; 
	private TextView tvStation,tvWorkMode,tvStatus,tvVoltage,tvWarning,tvOil,tvStopTime;
	private ActionBarView actionBarView;
	private Button btnSearch,btnAdd,btnDelete;
	private TextView tvDeviceCount,tvOnlineCount;
	/**
	 * Static, so a column's direction survives a new instance of this activity. "ASC" means the
	 * next click sorts ascending and then flips the flag to "DESC".
	 */
	private static String stationName_AscOrDesc = "ASC";
	private static String workMode_AscOrDesc = "ASC";
	private static String status_AscOrDesc = "ASC";
	private static String warning_AscOrDesc = "ASC";
	private static String voltage_AscOrDesc = "ASC";
	private static String oil_AscOrDesc = "ASC";
	private static String stopTime_AscOrDesc = "ASC";
    private SysApplication mApplication = null;
    private SharedPreferences mShared = null;  
    
	/**
	 * Message codes handled by mHandler; the receiver, SearchTask and TotalOnlineDeviceThread each
	 * send one of these.
	 */
	private static final int MSG_REFRESH_DATA = 0;
	private static final int MSG_REFRESH_ONLINE_COUNT = 1;
	private static final int MSG_NO_CONNECT = 2;
	private static final int MSG_LOAD_SEARCH_RESULT = 3;
    /**
     * Map keys in column order. An index here matches the view id at the same index in bindData
     * and the holder index in getView: 0 is the name, 3 the alarms, 4 the voltage, 5 the oil
     * level.
     */
    private String[] cols = new String[] {
            "DevName", "WorkMode", "GenStatus", 
            "AlarmStrs", "BSBatVolt", "OilLevel",
            "LastGenStop"
    	};
    
	/**
	 * Created in a field initializer while the activity is built on the main thread, so
	 * handleMessage runs there and can touch the views the background senders cannot.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			
			switch (msg.what) {
			case MSG_REFRESH_DATA:
				// When the search box holds text, the new list is filtered again so the table
				// stays filtered. SearchTask then posts MSG_LOAD_SEARCH_RESULT, which updates the
				// counts; otherwise the counts are updated here.
				if(msg.obj != null){
					List<Map<String, String>> deviceList = (List<Map<String, String>>)msg.obj;
					mAdapter.setDataList(deviceList);
					if ( !editStationName.getText().toString().equals("")) {
						new SearchTask().execute(editStationName.getText().toString());
					} else {
				        mAdapter.notifyDataSetChanged();
				        // Rewrites the rows on screen from the new list, using the scroll
				        // positions last stored by onScroll.
				        mAdapter.updateView(firstVisibleItem,visibleItemCount,totalItemCount); 
			    		tvDeviceCount.setText(""+ deviceList.size());
			    		// Counting runs off the main thread; the result comes back as
			    		// MSG_REFRESH_ONLINE_COUNT.
			    		TotalOnlineDeviceThread totalOnlineDeviceThread = new TotalOnlineDeviceThread(deviceList);
			    		totalOnlineDeviceThread.start();
					}
				}
				break;
				
			case MSG_REFRESH_ONLINE_COUNT:
				if(msg.obj != null){
					// The thread stores a boxed int in obj, so toString followed by parseInt
					// recovers the number.
					int onlineCount = Integer.parseInt(msg.obj.toString());
					tvOnlineCount.setText("" + onlineCount);
				}
				break;
				
			case MSG_NO_CONNECT:
				CommonUtil.showNoConnectDialog(mContext,"MainActivity");
				break;
				
			// Shows either the full list (empty search) or a filtered list; the adapter's page
			// size count is left as it is.
			case MSG_LOAD_SEARCH_RESULT:
				List<Map<String, String>> deviceList = (List<Map<String, String>>)msg.obj;
				mAdapter.setDataList(deviceList);
				mAdapter.notifyDataSetChanged();
		        mAdapter.updateView(firstVisibleItem,visibleItemCount,totalItemCount);
	    		tvDeviceCount.setText(""+ deviceList.size());
	    		TotalOnlineDeviceThread totalOnlineDeviceThread = new TotalOnlineDeviceThread(deviceList);
	    		totalOnlineDeviceThread.start();
	    		break;
			}
			
		}
	};
    /**
     * Registered with a null handler, so onReceive runs on the main thread. It forwards the
     * application's current list rather than anything carried in the intent.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String strAction = intent.getAction();
            if (strAction.equals(Constants.ACTION_DEVICE_LIST_REFRESH)) {
            	Message msg = mHandler.obtainMessage(MSG_REFRESH_DATA);
            	msg.obj = mApplication.getDeviceList();
            	mHandler.sendMessage(msg);
            	Log.d("devtrace199","===ACTION_DEVICE_LIST_REFRESH==");
            } else if(strAction.equals(NetworkService.ACTION_NO_CONNECT)) {
            	Message msg = mHandler.obtainMessage(MSG_NO_CONNECT);            	
            	mHandler.sendMessage(msg);
            }
        }
    };

	@Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = this;
        mApplication = (SysApplication) getApplication();
        
        // Registers this screen with ActivityManager, whose exitApplication is what exitSystem
        // calls.
        ActivityManager.getInstance().addActivity(this);
        setContentView(R.layout.main);
        // "AppSetting" holds the alarm prompt switch that the side bar and the options menu both
        // read and toggle.
        mShared = getSharedPreferences("AppSetting",MODE_PRIVATE);
        // Needs mApplication already set, because initViews reads the device list to build the
        // adapter and the counts.
        initViews();
        
		IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(Constants.ACTION_DEVICE_LIST_REFRESH);
        mFilter.addAction(NetworkService.ACTION_NO_CONNECT);
        // Only broadcasts from senders holding Constants.BROADCAST_PERMISSION are delivered.
        // onDestroy unregisters this receiver.
        registerReceiver(mReceiver, mFilter, Constants.BROADCAST_PERMISSION, null);
    }
	private void initViews(){
		 editStationName = (EditText) findViewById(R.id.editStationName);
		 btnSearch = (Button) findViewById(R.id.btnSearch);
		 tvOnlineCount = (TextView)findViewById(R.id.tvOnlineCount);
		 tvDeviceCount = (TextView)findViewById(R.id.tvDeviceCount);
		 tvOnlineCount.setText("");
		 tvDeviceCount.setText("");
		 btnAdd = (Button) findViewById(R.id.btnAdd);
		 btnDelete = (Button) findViewById(R.id.btnDelete);
		 
	     btnAdd.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// These two buttons only send the plain "test_add" and "test_delete"
					// broadcasts; nothing in this class receives them.
					MainActivity.this.sendBroadcast(new Intent("test_add"));
				}
		});
	     btnDelete.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MainActivity.this.sendBroadcast(new Intent("test_delete"));
				}
		});
		 
        actionBarView = (ActionBarView) findViewById(R.id.actionBarView);
        actionBarView.setTitle(getResources().getString(R.string.station_status));
        actionBarView.setNavigatorButtonVisibile(false);  
        actionBarView.setRightBtnVisibile(View.VISIBLE);
        actionBarView.setRightBtnText("");
        actionBarView.getRightButton().setBackgroundResource(R.drawable.btn_menu);
        actionBarView.setRightBtnWidth(40);
        actionBarView.setRightBtnOnClickListener(new OnClickListener() {
            public void onClick(View v) {
				// The side bar reports the chosen entry's tag; only "relogin", "exit" and "alarm"
				// are acted on.
				DorisSideBar.loadDorisSideBar(DorisSideBar.getDefalutItems(MainActivity.this), MainActivity.this, new SideItemClickEvent(){
					
				@Override
				public void navigateTo(String tagName) {
						// Relogin stops the network service and the alarm prompt by broadcast,
						// opens LoginActivity with action "relogin", then finishes this screen.
						if(tagName.equals("relogin")){
							Intent intent=new Intent(NetworkService.ACTION_STOP_SERVICE);
							sendBroadcast(intent);
							Bundle data = new Bundle();
							data.putString("action", "relogin");
							sendBroadcast(new Intent(NetworkService.ACTION_STOP_ALARM_PROMPT));
					        CommonUtil.startActivity(mContext, LoginActivity.class, data);
					        finish();
						}
						else if(tagName.equals("exit")){
							exitSystem();
						}
						else if(tagName.equals("alarm")){
						    // Inverts the stored switch, using Constants.DEFAULT_OPEN_ALARM_PROMPT
						    // when nothing is stored yet. The value is committed synchronously
						    // before side-bar item 1 is relabelled to the opposite action and the
						    // start or stop broadcast is sent.
						    boolean switchStatus = !mShared.getBoolean(Constants.DEFAULT_ALARM_PROMPT_SWITCH_KEY, Constants.DEFAULT_OPEN_ALARM_PROMPT);
						    SharedPreferences.Editor edit = mShared.edit();
						    edit.putBoolean(Constants.DEFAULT_ALARM_PROMPT_SWITCH_KEY, switchStatus);
						    edit.commit();
						    
						    if (switchStatus) {
						    	 DorisSideBar.updateMenuText(1,getResources().getString(R.string.action_close_alarm_prompt));
						    	 MainActivity.this.sendBroadcast(new Intent(NetworkService.ACTION_START_ALARM_PROMPT));
						    } else {
						    	 DorisSideBar.updateMenuText(1,getResources().getString(R.string.action_open_alarm_prompt));
						    	 MainActivity.this.sendBroadcast(new Intent(NetworkService.ACTION_STOP_ALARM_PROMPT));
						    }       
						    
		                }
					}	
				});
			}
		 
		});
        actionBarView.setLeftBtnVisibile(View.VISIBLE);
        actionBarView.setLeftBtnText(getResources().getString(R.string.station_layout));
        actionBarView.setLeftBtnOnClickListener(new OnClickListener() {  
		    public void onClick(View v) {
	            // Hands the adapter's current list, filtered and sorted as shown, to the map
	            // screen and closes this one.
	            SerializableList dataList = new SerializableList();
	            dataList.setList(mAdapter.getDataList());
	            Bundle bundle = new Bundle();
	            bundle.putSerializable("dataList", dataList);
	            CommonUtil.startActivity(mContext, StationMapActivity.class, bundle);
	            finish();
		    } 
        });
        btnSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 new SearchTask().execute(editStationName.getText().toString());
			}
		});
         
        // The header goes into mHScrollViews first, so addHViews gives the first inflated row the
        // header's offset.
        CHScrollView headerScroll = (CHScrollView) findViewById(R.id.item_scroll_title);
        mHScrollViews.add(headerScroll);
        mListView = (ListView) findViewById(R.id.hlistview_scroll_list);
        mListView.setOnScrollListener(this);
        tvStation = (TextView) findViewById(R.id.tvStation);
        tvWorkMode = (TextView) headerScroll.findViewById(R.id.tvWorkMode);
        tvStatus = (TextView) headerScroll.findViewById(R.id.tvStatus);
        tvVoltage = (TextView) headerScroll.findViewById(R.id.tvVoltage);
        tvWarning = (TextView) headerScroll.findViewById(R.id.tvWarning);
        tvOil = (TextView) headerScroll.findViewById(R.id.tvOil);
        tvStopTime = (TextView) headerScroll.findViewById(R.id.tvStopTime);
        
        tvStation.setOnClickListener(this);
        tvWorkMode.setOnClickListener(this);
        tvStatus.setOnClickListener(this);
        tvWarning.setOnClickListener(this);
        tvVoltage.setOnClickListener(this);
        tvOil.setOnClickListener(this);
        tvStopTime.setOnClickListener(this);
        // Must come after mListView is found, because bindData attaches the adapter to it.
        bindData(mApplication.getDeviceList());

		// Initial device count; the online count follows when the thread posts its result.
		tvDeviceCount.setText( "" + mApplication.getDeviceList().size());
		TotalOnlineDeviceThread totalOnlineDeviceThread = new TotalOnlineDeviceThread(mApplication.getDeviceList());
		totalOnlineDeviceThread.start();

	}
	/**
	 * Ties each key in cols to the view id at the same index, and does nothing when the list is
	 * null.
	 */
	private void bindData(List<Map<String, String>> list){
		if (list != null) {
		 mAdapter = new ScrollAdapter(this, list, R.layout.common_item_hlistview, 
                 cols, new int[] 
                 { 
                 R.id.item_titlev, R.id.item_datav1, R.id.item_datav2,
                 R.id.item_datav3, R.id.item_datav4, R.id.item_datav5,
                 R.id.item_datav6
                 }); 
	        mListView.setAdapter(mAdapter);
		}
	}
	/**
	 * Each new row inherits the offset of the last registered scroll view. The scrollTo is posted
	 * to the list view's queue rather than run at once. Example: with the header at 120 px, a
	 * newly inflated row is scrolled to x = 120. The row is then appended, so later rows copy from
	 * it.
	 */
	public void addHViews(final CHScrollView hScrollView){
		if(!mHScrollViews.isEmpty()){
			int size = mHScrollViews.size();
			final CHScrollView scrollView = mHScrollViews.get(size -1);
			final int scrollX = scrollView.getScrollX();
			if(scrollX != 0){
				mListView.post(new Runnable() {
					@Override
					public void run() {
						hScrollView.scrollTo(scrollX, 0);
					}
				});
			}
		}
		mHScrollViews.add(hScrollView);
	}
	/**
	 * l and t come from the view that moved; every other registered view smooth-scrolls to the
	 * same offset.
	 */
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		for(CHScrollView scrollView : mHScrollViews){
			//防止重复滑动
			if(mTouchView != scrollView) {
				scrollView.smoothScrollTo(l, t);
				Log.d("devtrace","======onScrollChanged====");
			}
		}
	}
	/**
	 * 点击返回按钮退出应用程序
	 */
	@Override
	public void onBackPressed() {
		exitSystem();
	}
	@Override
	public void onOptionsMenuClosed(Menu menu) {
		super.onOptionsMenuClosed(menu);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// Menu item 1 is taken to be the alarm switch; its title names the action the next tap
		// performs.
		MenuItem menuItem = menu.getItem(1);
		boolean switchStatus = mShared.getBoolean(Constants.DEFAULT_ALARM_PROMPT_SWITCH_KEY, Constants.DEFAULT_OPEN_ALARM_PROMPT);
		if (switchStatus) {
			menuItem.setTitle(R.string.action_close_alarm_prompt);
		}
		else {
			menuItem.setTitle(R.string.action_open_alarm_prompt);
		}
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {

			case R.id.action_login:
			{
				// Stops NetworkService directly, where the side bar's relogin sends
				// ACTION_STOP_SERVICE instead.
				this.stopService(new Intent(mContext,NetworkService.class));
				Bundle data = new Bundle();
				data.putString("action", "relogin");
				CommonUtil.startActivity(mContext,LoginActivity.class,data);
				this.finish();
			}
			break;

			case R.id.action_alarm_switch:
			{
				// Same toggle as the side bar: the setting, the title and the start or stop
				// broadcast.
				boolean switchStatus = !mShared.getBoolean(Constants.DEFAULT_ALARM_PROMPT_SWITCH_KEY, Constants.DEFAULT_OPEN_ALARM_PROMPT);
				SharedPreferences.Editor edit = mShared.edit();
				edit.putBoolean(Constants.DEFAULT_ALARM_PROMPT_SWITCH_KEY, switchStatus);
				edit.commit();
				if (switchStatus) {
					item.setTitle(R.string.action_close_alarm_prompt);
					sendBroadcast(new Intent(NetworkService.ACTION_START_ALARM_PROMPT));
				} else {
					item.setTitle(R.string.action_open_alarm_prompt);
					sendBroadcast(new Intent(NetworkService.ACTION_STOP_ALARM_PROMPT));
				}
			}
				break;

			case R.id.action_exit:
				exitSystem();
				break;
		}

		// Returns the superclass result even for items handled above.
		return super.onOptionsItemSelected(item);
	}


	/**
	 * 根据输入站名搜索
	 * @param strStation
	 * @return
	 */

	private List<Map<String, String>> searchStation(String strStation) {

		// Case-sensitive substring match on "DevName". It runs on SearchTask's worker thread,
		// reads the application's list and returns the same map objects, not copies.
		int listSize = mApplication.getDeviceList().size();
		List<Map<String, String>> searchResult = new ArrayList<Map<String, String>>();

		for (int i=0; i < listSize; i++) {
			Map<String,String> data =  mApplication.getDeviceList().get(i);
			if ( data.get("DevName").contains(strStation)){
				searchResult.add(data);
			}
		}
		return searchResult;
	}
	/**
	 * Confirms before quitting. The "ok" text sits on the negative button, which stops
	 * NetworkService and calls exitApplication; "cancel" sits on the positive button and only
	 * dismisses.
	 */
	private void exitSystem(){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(getResources().getString(R.string.dialog_title))
	    .setMessage(getResources().getString(R.string.confirm_exit))
	    .setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {

		    	MainActivity.this.stopService(new Intent(mContext,NetworkService.class));
		    	ActivityManager.getInstance().exitApplication();
		    }   
	    });
	    dialog.setPositiveButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

		    @Override
		    public void onClick(DialogInterface dialog, int which) {
			    dialog.dismiss();
		    }
	    });
	    dialog.show();
	}
	/**
	 * Used by clickListener to show a station's decoded alarm list.
	 */
	public void showDialog(String station,String strMessage){
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(station)
	    .setMessage(strMessage)
	    .setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		    	dialog.dismiss();
		    }   
	    });
	    dialog.show();
	}
	/**
	 * Each header sorts the adapter's list in place by its key: voltage and oil as floats, stop
	 * time as dates, the rest as strings. The list is the same object the adapter holds, which
	 * after onCreate is the application's own device list. Example: the first tvVoltage click
	 * sorts BSBatVolt ascending and sets the flag to "DESC"; the next click sorts descending. The
	 * page count is not reset.
	 */
	@Override
	public void onClick(View v) {
		  switch(v.getId())
		  { 
		  	case R.id.tvWorkMode:
		  		
				if (workMode_AscOrDesc.equals("ASC")) {
					Collections.sort(mAdapter.getDataList(), new MyComparator("WorkMode","ASC",MyComparator.TYPE_STRING));
					workMode_AscOrDesc = "DESC";
				} else {
					Collections.sort(mAdapter.getDataList(), new MyComparator("WorkMode","DESC",MyComparator.TYPE_STRING));
					workMode_AscOrDesc = "ASC";
				}
				mAdapter.notifyDataSetChanged();
		  		break;
		  		
		  	case R.id.tvStatus:
		  		
				if (status_AscOrDesc.equals("ASC")) {
					Collections.sort(mAdapter.getDataList(), new MyComparator("GenStatus","ASC",MyComparator.TYPE_STRING));
					status_AscOrDesc = "DESC";
				} else {
					Collections.sort(mAdapter.getDataList(), new MyComparator("GenStatus","DESC",MyComparator.TYPE_STRING));
					status_AscOrDesc = "ASC";
				}
				mAdapter.notifyDataSetChanged();
		  		break;
		  		
		  	case R.id.tvWarning:
		  		
				if (warning_AscOrDesc.equals("ASC")) {
					Collections.sort(mAdapter.getDataList(), new MyComparator("AlarmStrs","ASC",MyComparator.TYPE_STRING));
					warning_AscOrDesc = "DESC";
				} else {
					Collections.sort(mAdapter.getDataList(), new MyComparator("AlarmStrs","DESC",MyComparator.TYPE_STRING));
					warning_AscOrDesc = "ASC";
				}
				mAdapter.notifyDataSetChanged();
		  		break;
		  		
		  	case R.id.tvVoltage:
		  		
				if (voltage_AscOrDesc.equals("ASC")) {
					Collections.sort(mAdapter.getDataList(), new MyComparator("BSBatVolt","ASC",MyComparator.TYPE_FLOAT));
					voltage_AscOrDesc = "DESC";
				} else {
					Collections.sort(mAdapter.getDataList(), new MyComparator("BSBatVolt","DESC",MyComparator.TYPE_FLOAT));
					voltage_AscOrDesc = "ASC";
				}
				mAdapter.notifyDataSetChanged();
		  		break;	
		  		
		  	case R.id.tvStation:
		  		
				if (stationName_AscOrDesc.equals("ASC")) {
					Collections.sort(mAdapter.getDataList(), new MyComparator("DevName","ASC",MyComparator.TYPE_STRING));
					stationName_AscOrDesc = "DESC";
				} else {
					Collections.sort(mAdapter.getDataList(), new MyComparator("DevName","DESC",MyComparator.TYPE_STRING));
					stationName_AscOrDesc = "ASC";
				}
				mAdapter.notifyDataSetChanged();
		  		break;
		  	
		  	case R.id.tvOil:
		  		
				if (oil_AscOrDesc.equals("ASC")) {
					Collections.sort(mAdapter.getDataList(), new MyComparator("OilLevel","ASC",MyComparator.TYPE_FLOAT));
					oil_AscOrDesc = "DESC";
				} else {
					Collections.sort(mAdapter.getDataList(), new MyComparator("OilLevel","DESC",MyComparator.TYPE_FLOAT));
					oil_AscOrDesc = "ASC";
				}
				mAdapter.notifyDataSetChanged();
		  		break;
		  		
		  	case R.id.tvStopTime:
		  		
				if (stopTime_AscOrDesc.equals("ASC")) {
					Collections.sort(mAdapter.getDataList(), new MyComparator("LastGenStop","ASC",MyComparator.TYPE_DATE));
					stopTime_AscOrDesc = "DESC";
				} else {
					Collections.sort(mAdapter.getDataList(), new MyComparator("LastGenStop","DESC",MyComparator.TYPE_DATE));
					stopTime_AscOrDesc = "ASC";
				}
				mAdapter.notifyDataSetChanged();
		  		break;
		  		
		  	default:
		  		break;
		  }
		
	}
	
	 @Override
	 protected void onDestroy() {
	        super.onDestroy();
	        
	        // Setting the field to null keeps a second pass from unregistering twice.
	        if (mReceiver != null) {
	        	unregisterReceiver(mReceiver);
	            mReceiver = null;
	        }
	 }
	 
	 /**
	  * Searches off the main thread and posts the result to mHandler. An empty term returns the
	  * whole application list without filtering.
	  */
	 class SearchTask extends AsyncTask<String ,Void,Void> {

		@Override
		protected Void doInBackground(String... params) {
			String strStationName = params[0];	
			Message msg = mHandler.obtainMessage(MSG_LOAD_SEARCH_RESULT);
			if ( strStationName.equals("") ){
				msg.obj = mApplication.getDeviceList();
			} else {
				msg.obj = searchStation(strStationName);	
			}
			mHandler.sendMessage(msg);
			
			return null;
		}
		 
	 }
	 
	 /**
	  * Counts devices whose "OnlineStatus" is "1" and posts the total. Example: statuses "1", "0",
	  * "1" give 2.
	  */
	 class TotalOnlineDeviceThread extends Thread {
		 
		 private List<Map<String, String>> deviceList = null;
		 public TotalOnlineDeviceThread(List<Map<String, String>> deviceList) {
			 // A copy taken on the main thread, so a header sort there cannot reorder it mid-count.
			 this.deviceList = new ArrayList<Map<String, String>>(deviceList);
		 }
		 
		 @Override
		 public void run() {
			super.run();
			int listSize = deviceList.size();
			int onlineCount = 0;
			for(int i = 0; i < listSize; i++) {
				if ( deviceList.get(i).get("OnlineStatus").equals("1")) {
					onlineCount++;
				}
			}
			
			Message msg = mHandler.obtainMessage(MSG_REFRESH_ONLINE_COUNT);
			msg.obj = onlineCount;
			mHandler.sendMessage(msg);
		 }
	 }
	 
     /**
      * Written by onScroll and read by mHandler when it calls updateView after a refresh or
      * search.
      */
     private int firstVisibleItem = 0;
     private int visibleItemCount = 0;
     private int totalItemCount = 0;
        
     /**
      * Keeps its own reference to the rows in datas and answers getCount from it, so replacing
      * datas changes what every overridden method sees.
      */
     class ScrollAdapter extends SimpleAdapter {
		private List<Map<String, String>> datas;
		private int res;
		private String[] from;
		private int[] to;
		private Context context;
		/**
		 * Rows currently exposed to the list; starts at 15 and is raised by onScrollStateChanged.
		 */
		int count = 15;
		public ScrollAdapter(Context context, List<Map<String, String>> data,
				int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			this.context = context;
			datas = data;
			res = resource;
			this.from = from;
			this.to = to;
		}
		public List<Map<String, String>> getDataList() {
			return datas;
		}
		/**
		 * Only swaps the reference; count and the on-screen rows change once notifyDataSetChanged
		 * or updateView runs.
		 */
		public void setDataList(List<Map<String, String>> dataList) {
			datas = dataList;
		}
		/**
		 * Writes the new name into the existing map, so every list holding that map sees the
		 * change.
		 */
		public void setDataListItem(int position,String strValue) {
			Map<String,String> map = datas.get(position);
			map.put("DevName",strValue);
			datas.set(position,map);
		}

		@Override
		public int getCount() {
			// The smaller of count and the list size. Example: 40 rows with count 15 gives 15; 10
			// rows gives 10.
			return count > datas.size() ? datas.size() : count;
		}
		private int getTotalCount() {
			return datas.size();
		}
		/**
		 * Rewrites the visible children directly. Child index i - firstVisibleItem maps row i to
		 * its view, and the holder array comes from the tag getView set. The loop stops once i
		 * reaches the list size.
		 */
		public void updateView(int firstVisibleItem,int visibleItemCount,int totalItemCount) {
			 
			  Log.d("Log","===count:" + mListView.getChildCount() + "==firstVisibleItem:"+firstVisibleItem+
				 "==visibleItemCount:"+visibleItemCount);
			  int firstVisible = mListView.getFirstVisiblePosition();
			  int lastVisible = mListView.getLastVisiblePosition();
			  Log.d("Log","==firstVisible:"+firstVisible + "===lastVisible:"+lastVisible);

			  if ((firstVisibleItem + visibleItemCount - 1) <= datas.size()) {
		          for (int i = firstVisibleItem; i < firstVisibleItem+visibleItemCount; i++) {
		        	  Log.d("Log","index:" + i);
					  View vHolder[] = (View[])mListView.getChildAt(i-firstVisibleItem).getTag();
					  
					  TextView tvStationName = (TextView)vHolder[0];
					  TextView tvWorkMode = (TextView)vHolder[1];
					  TextView tvGenStatus = (TextView)vHolder[2];
					  TextView tvWarning = (TextView)vHolder[3];
					  TextView tvV = (TextView)vHolder[4];
					  TextView tvOil = (TextView)vHolder[5];
					  TextView tvLastGenStop = (TextView)vHolder[6]; 

		        	  if (i >= datas.size()) {
		        		  break;
		        	  }
						
					  Map<String, String> item = datas.get(i);
					  tvStationName.setText(item.get("DevName"));
					  
					  String strWorkMode = item.get("WorkMode");
					  String strGenStatus = item.get("GenStatus");
					  String strGenStatusTime = item.get("GenStatusTime");
					  String strAlarmStrs = item.get("AlarmStrs");
					  String strVolt = item.get("BSBatVolt");
					  String strOilLevel = item.get("OilLevel");
					  String strLastGenStop = item.get("LastGenStop");
					  
					  if ( !strVolt.equals("")) {
						  // A non-empty voltage is shown to one decimal through CommonUtil.Format,
						  // followed by "V"; an empty one stays empty.
						  strVolt = CommonUtil.Format(Double.parseDouble(strVolt),1) + "V";
					  }
					  
					  // Here the raw alarm text is cut to its first 5 characters, while getView
					  // shows the converted first entry.
					  if (strAlarmStrs.length() > 5) {
						  strAlarmStrs = strAlarmStrs.substring(0, 5);
					  }
						// An oil value containing "65535" shows "++++%", one containing "65534"
						// shows "----%", and any other value gets "%" appended.
						if ( strOilLevel.contains("65535")) {
							strOilLevel = "++++%";
						} else if (strOilLevel.contains("65534")) {
							strOilLevel = "----%";
						} else {
							strOilLevel = strOilLevel + "%";
						}
					  Context context = MainActivity.this;
					  tvWorkMode.setText(CommonUtil.getWorkModeName(strWorkMode, context));
					  tvGenStatus.setText(CommonUtil.getGenStatus(strGenStatus, strGenStatusTime, context));
					  tvWarning.setText(strAlarmStrs);
					  tvV.setText(strVolt);
					  tvOil.setText(strOilLevel);
					  tvLastGenStop.setText(strLastGenStop);

				 } 
			  }
		}
		
		/**
		 * Inflates a row only when none is recycled. It registers the row's scroll view and builds
		 * a holder array of the cell views, each wired to clickListener. Recycled rows reuse that
		 * array, and their tags are rewritten below so a click resolves to the row now shown.
		 */
		@Override
		public View getView(final int position,View convertView,ViewGroup parent){	
			
			View v = convertView;
			if(v == null){
				v = LayoutInflater.from(context).inflate(res,null);
				addHViews((CHScrollView)v.findViewById(R.id.item_chscroll_scroll));
				View[] vHolder = new View[to.length];
				for(int i = 0; i < to.length; i++){
					View tv = v.findViewById(to[i]);
					tv.setOnClickListener(clickListener);
					tv.setTag(i + "," + position);
					vHolder[i] = tv;
				}
				v.setTag(vHolder);
			}
			View[] holders = (View[])v.getTag();
			int len = holders.length;
			Context context = MainActivity.this;
			for(int i = 0; i < len; i++){
				String strValue = datas.get(position).get(from[i]).toString();
				// Tag format "column,position"; for example "3,42" is the alarm cell of row 42,
				// which clickListener splits back apart.
				holders[i].setTag(i + "," + position);
				if(i == 1){
					strValue = CommonUtil.getWorkModeName(strValue, context);
				}else if(i == 2){
					String strGenStatusTime = datas.get(position).get("GenStatusTime").toString();
					strValue = CommonUtil.getGenStatus(strValue, strGenStatusTime, context);
				}else if(i == 3){
					// Only the first comma-separated alarm entry is shown in the cell, converted
					// by ConvertWarnToEnVal with true.
					strValue = CommonUtil.ConvertWarnToEnVal(datas.get(position).get(from[i]).toString().split(",")[0],true);
				}else if(i == 4) {
					strValue = datas.get(position).get(from[i]).toString();
					if ( !strValue.equals("")) {
						strValue = CommonUtil.Format(Double.parseDouble(strValue),1) + "V";
					}
				}else if(i == 5) {
					strValue = datas.get(position).get(from[i]).toString();
					if ( strValue.contains("65535")) {
						strValue = "++++%";
					} else if (strValue.contains("65534")){
						strValue = "----%";
					} else {
						strValue = strValue + "%";
					}
				}
				((TextView)holders[i]).setText(strValue);
		        // Rows with "OnlineStatus" "0" are grey and all others black; the alarm column is
		        // then forced to red whatever the status.
		        if (datas.get(position).get("OnlineStatus").equals("0")) {
		        	((TextView)holders[i]).setTextColor(Color.rgb(192, 192, 192));
		        } else {
		        	((TextView)holders[i]).setTextColor(Color.rgb(0, 0, 0));
		        }
		        if(i == 3){
		        	((TextView)holders[i]).setTextColor(Color.rgb(255, 0, 0));
		        }
			}
			return v;
		}

	 }
    /**
	  *  滑动，点击事件处理
	  */
	 protected OnClickListener clickListener = new OnClickListener() {
	 
		 @Override
		 public void onClick(View v) {
			 String tag = v.getTag().toString();
			 String tagarr[] = tag.split(",");
		
			 int colIndex = Integer.parseInt(tagarr[0]);
	
			 int position = Integer.parseInt(tagarr[1]);
			
	    	 if(colIndex == 0){
                Bundle data = new Bundle();
                Map< String, String> deviceInfo = mAdapter.getDataList().get(position);
                SerializableMap map = new SerializableMap();
                map.setMap(deviceInfo);
                data.putSerializable("deviceinfo", map);
	            CommonUtil.startActivity(mContext, StationMapActivity.class, data);

	    	 } else if (colIndex == 3)  {

	    		 String station = mAdapter.getDataList().get(position).get("DevName");
	    		 String strMessage = mAdapter.getDataList().get(position).get("AlarmStrs");
	    		 String[] alarms = strMessage.split(",");
				 for (int i = 0; i < alarms.length; i++) {
					  if( i == 0){
						  strMessage = CommonUtil.ConvertWarnToEnVal(alarms[i],false);
					  }else{
						  strMessage = strMessage + "," + CommonUtil.ConvertWarnToEnVal(alarms[i],false);
					  }
				 }
				 if(!strMessage.equals("")){
					 showDialog(station, strMessage);
				 }
				 
	    	 } else {
                 Bundle data = new Bundle();
                 SerializableMap dataMap = new SerializableMap();
                 dataMap.setMap(mAdapter.getDataList().get(position));
                 data.putSerializable("deviceinfo", dataMap);
	             CommonUtil.startActivity(mContext, StationDetailActivity.class, data);
	    	 }
		 }
	 };

		/**
		 * Only stores the positions, which updateView uses after the next refresh.
		 */
		@Override
		public void onScroll(AbsListView v, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			  this.firstVisibleItem = firstVisibleItem;
			  this.visibleItemCount = visibleItemCount;
			  this.totalItemCount = totalItemCount; 
			  
		}
		/**
		 * When the list comes to rest, another pageSize rows are exposed, or just the remainder
		 * when fewer are left. Example with 100 rows and count 15: 15 + 50 < 100, so count becomes
		 * 65. Next, 115 is not below 100, so the remaining 35 are added for 100. After that,
		 * neither branch runs.
		 */
		@Override
		public void onScrollStateChanged(AbsListView v, int state) {
			if(state == OnScrollListener.SCROLL_STATE_IDLE){
				if(mAdapter.getCount() + pageSize < mAdapter.getTotalCount()){
					mAdapter.count += pageSize;
					mAdapter.notifyDataSetChanged();
				}
				else if(mAdapter.getCount() < mAdapter.getTotalCount()){
					mAdapter.count +=  (mAdapter.getTotalCount() - mAdapter.getCount()); 
					mAdapter.notifyDataSetChanged();
				}
			}
		}
		 
}

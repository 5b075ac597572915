/*
 * Shows a station list as a table whose first column stays fixed and whose other columns scroll
 * sideways together. Device maps come from the application object, and a broadcast, the search box
 * or the first layout pass feed them to bindData through mHandler or directly. ScrollAdapter shows
 * the rows in growing pages and registers each row's CHScrollView in mHScrollViews.
 * onScrollChanged then mirrors one scroller's offset onto all the others. A background thread
 * counts online devices after every rebind and posts the total back through the same handler.
 * Header taps sort the adapter's list in place, and cell taps open a map, an alarm dialog or a
 * detail screen.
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
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CopyOfMainActivity extends Activity implements View.OnClickListener, AbsListView.OnScrollListener {

    /**
     * Message codes for mHandler. The first carries a device list to rebind, and the second
     * carries the online count produced by TotalOnlineDeviceThread.
     */
    private static final int MSG_REFRESH_DATA = 0;
    private static final int MSG_REFRESH_ONLINE_COUNT = 1;

    /**
     * Sort directions for each header column. They are static, so they are shared by every
     * instance of this activity and survive recreation. Each one holds the direction the next tap
     * will use, and it flips after every sort.
     */
    private static String stationName_AscOrDesc = "ASC";
    private static String workMode_AscOrDesc = "ASC";
    private static String status_AscOrDesc = "ASC";
    private static String warning_AscOrDesc = "ASC";
    private static String voltage_AscOrDesc = "ASC";
    private static String oil_AscOrDesc = "ASC";
    private static String stopTime_AscOrDesc = "ASC";

    private Context mContext;
    private EditText editStationName;
    private Button btnSearch;
    private TextView tvOnlineCount;
    private TextView tvDeviceCount;
    private ActionBarView actionBarView;

    private TextView tvStation;
    private TextView tvWorkMode;
    private TextView tvStatus;
    private TextView tvVoltage;
    private TextView tvWarning;
    private TextView tvOil;
    private TextView tvStopTime;

    private ListView mListView;
    private ScrollAdapter mAdapter;
    /**
     * The scroller excluded from mirroring in onScrollChanged, so the view the user is dragging is
     * not pushed back to its own offset.
     */
    public HorizontalScrollView mTouchView;
    /**
     * Index 0 always holds the header scroller added in initViews. Every later entry is a row
     * scroller added by addHViews. bindData relies on this order when it trims the list.
     */
    protected List<CHScrollView> mHScrollViews = new ArrayList<CHScrollView>();

    /**
     * Rows added to ScrollAdapter.count each time the list comes to rest.
     */
    private int pageSize = 50;
    private SysApplication mApplication = null;

    List<Map<String, String>> dataList;
    List<Map<String, String>> moreList;

    /**
     * Map keys read for each column, in the same order as the view ids passed to ScrollAdapter in
     * bindData. Index i here feeds view i.
     */
    private String[] cols = {"DevName", "WorkMode", "GenStatus", "AlarmStrs",
            "BSBatVolt", "OilLevel", "LastGenStop"};

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        // Runs on the thread that created the handler, which is the main thread because the field
        // is set during activity construction. That makes it the one place where background
        // results touch views.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_REFRESH_DATA: {
                    if (msg.obj != null) {
                        // A new list resets the adapter and paging. A fresh count is then taken
                        // from a copy of that same list, so the two numbers shown always describe
                        // the same data.
                        List<Map<String, String>> deviceList = (List<Map<String, String>>) msg.obj;
                        bindData(deviceList);
                        tvDeviceCount.setText("" + deviceList.size());

                        // 刷新在线设备数量
                        TotalOnlineDeviceThread totalOnlineDeviceThread = new TotalOnlineDeviceThread(deviceList);
                        totalOnlineDeviceThread.start();
                    }
                    break;
                }
                case MSG_REFRESH_ONLINE_COUNT: {
                    if (msg.obj != null) {
                        // The counting thread sends a boxed Integer, so toString gives a plain
                        // decimal string for parseInt.
                        int onlineCount = Integer.parseInt(msg.obj.toString());
                        tvOnlineCount.setText("" + onlineCount);
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mContext = this;
        mApplication = (SysApplication) getApplication();
        // Registers with the app-wide ActivityManager so that exitApplication can close this
        // screen along with the others.
        ActivityManager.getInstance().addActivity(this);
        setContentView(R.layout.main);

        // The views must exist before the receiver is registered, because a refresh broadcast goes
        // straight to bindData and the count views.
        this.initViews();

        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(Constants.ACTION_DEVICE_LIST_REFRESH);
        // Only senders holding Constants.BROADCAST_PERMISSION can deliver the refresh action. The
        // receiver is unregistered in onDestroy.
        registerReceiver(mReceiver, mFilter, Constants.BROADCAST_PERMISSION, null);
    }

    private void initViews() {
        editStationName = (EditText) findViewById(R.id.editStationName);
        btnSearch = (Button) findViewById(R.id.btnSearch);
        tvOnlineCount = (TextView) findViewById(R.id.tvOnlineCount);
        tvDeviceCount = (TextView) findViewById(R.id.tvDeviceCount);
        tvOnlineCount.setText("");
        tvDeviceCount.setText("");

        actionBarView = (ActionBarView) findViewById(R.id.actionBarView);
        actionBarView.setTitle(getResources().getString(R.string.station_status));
        actionBarView.setNavigatorButtonVisibile(false);
        actionBarView.setRightBtnVisibile(View.VISIBLE);
        actionBarView.setRightBtnText("");
        actionBarView.getRightButton().setBackgroundResource(R.drawable.btn_menu);
        actionBarView.setRightBtnWidth(40);
        actionBarView.setRightBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the side menu. The "relogin" tag broadcasts a stop request to
                // NetworkService, then opens LoginActivity with action=relogin and closes this
                // screen. The "exit" tag asks for confirmation through exitSystem.
                DorisSideBar.loadDorisSideBar(DorisSideBar.getDefalutItems(CopyOfMainActivity.this), CopyOfMainActivity.this, new DorisSideBar.SideItemClickEvent() {
                    @Override
                    public void navigateTo(String tagName) {
                        if (tagName.equals("relogin")) {
                            Intent intent = new Intent(NetworkService.ACTION_STOP_SERVICE);
                            sendBroadcast(intent);

                            Bundle data = new Bundle();
                            data.putString("action", "relogin");
                            CommonUtil.startActivity(mContext, LoginActivity.class, data);
                            finish();
                        } else if (tagName.equals("exit")) {
                            exitSystem();
                        }
                    }
                });
            }
        });
        // 地图切换按钮
        actionBarView.setLeftBtnVisibile(View.VISIBLE);
        actionBarView.setLeftBtnText(getResources().getString(R.string.station_layout));
        actionBarView.setLeftBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands over the list the adapter currently shows, which may be a search result or
                // a sorted order, and then closes this screen.
                SerializableList dataList = new SerializableList();
                dataList.setList(mAdapter.getDataList());

                Bundle bundle = new Bundle();
                bundle.putSerializable("dataList", dataList);
                CommonUtil.startActivity(mContext, StationMapActivity.class, bundle);
                finish();
            }
        });

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String stationName = editStationName.getText().toString();
                // The filtering runs in SearchTask. Its result comes back as a MSG_REFRESH_DATA
                // message, so the rebind happens on the main thread.
                new SearchTask().execute(stationName);
            }
        });

        CHScrollView headerScroll = (CHScrollView) findViewById(R.id.item_scroll_title);
        // This must be added before the first bindData call, so it stays at index 0 and survives
        // the subList trim there.
        mHScrollViews.add(headerScroll);

        mListView = (ListView) findViewById(R.id.hlistview_scroll_list);
        mListView.setOnScrollListener(this);

        tvStation = (TextView) findViewById(R.id.tvStation);
        // These headers sit inside the horizontally scrolling header, so they are looked up
        // through it. tvStation is the fixed column and is found from the activity.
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

        // The first fill uses whatever list the application already holds. Later fills come
        // through the receiver or the search button.
        bindData(mApplication.getDeviceList());
        //动态设置设备数量
        tvDeviceCount.setText("" + mApplication.getDeviceList().size());

        // 刷新在线设备数量
        TotalOnlineDeviceThread totalOnlineDeviceThread = new TotalOnlineDeviceThread(mApplication.getDeviceList());
        totalOnlineDeviceThread.start();
    }

    /**
     * 设备列表数据绑定
     *
     * @param list
     */
    private void bindData(List<Map<String, String>> list) {
        // A null list leaves the current adapter and rows in place.
        if (list != null) {
            // The old adapter's rows go with it, so only the title scroller stays in the synced group.
            mHScrollViews.subList(1, mHScrollViews.size()).clear();
            // A new adapter starts its count at 15 again, so every rebind begins at the first
            // page.
            mAdapter = new ScrollAdapter(this, list, R.layout.common_item_hlistview, cols,
                    new int[]{R.id.item_titlev, R.id.item_datav1, R.id.item_datav2, R.id.item_datav3,
                    		R.id.item_datav4, R.id.item_datav5, R.id.item_datav6});
            mListView.setAdapter(mAdapter);
        }
    }

    /**
     * Links a newly inflated row scroller to the group. If the most recently added scroller is
     * offset, for example at scrollX 120, the new row is moved to 120 as well. The move is posted
     * to the list so it runs after the row has been laid out. At offset 0 nothing needs to move.
     */
    public void addHViews(final CHScrollView hScrollView) {
        if (!mHScrollViews.isEmpty()) {
            int size = mHScrollViews.size();
            CHScrollView scrollView = mHScrollViews.get(size - 1);
            final int scrollX = scrollView.getScrollX();
            if (scrollX != 0) {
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
     * Applies one scroller's new offset to every registered scroller except mTouchView.
     * smoothScrollTo animates the followers instead of making them jump.
     */
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        for (CHScrollView scrollView : mHScrollViews) {
            if (mTouchView != scrollView) {
                scrollView.smoothScrollTo(l, t);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly. It always goes through the exit confirmation
        // dialog.
        exitSystem();
        return;
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        super.onOptionsMenuClosed(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the options menu whose action_login and action_exit items are handled in
        // onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_login:
                // 停止服务
                stopService(new Intent(mContext, NetworkService.class));
                //重新登录
                Bundle data = new Bundle();
                data.putString("action", "relogin");
                CommonUtil.startActivity(mContext, LoginActivity.class, data);
                finish();
                break;
            case R.id.action_exit:
                exitSystem();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 广播接收器
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // Rebinding is posted through mHandler rather than done here. The message carries the
            // application's current device list.
            if (intent.getAction().equals(Constants.ACTION_DEVICE_LIST_REFRESH)) {
                Message msg = mHandler.obtainMessage(MSG_REFRESH_DATA);
                msg.obj = mApplication.getDeviceList();
                mHandler.sendMessage(msg);
            }
        }
    };

    // 统计在线设备数量的线程
    class TotalOnlineDeviceThread extends Thread {
        private List<Map<String, String>> deviceList = null;

        public TotalOnlineDeviceThread(List<Map<String, String>> deviceList) {
            // A copy taken on the main thread, so a header sort there cannot reorder it mid-count.
            this.deviceList = new ArrayList<Map<String, String>>(deviceList);
        }

        @Override
        public void run() {
            super.run();
            int listSize = this.deviceList.size();
            int onlineCount = 0;
            for (int i = 0; i < listSize; i++) {
                // Any value other than "1", such as "0" or "2", is not counted as online.
                if (this.deviceList.get(i).get("OnlineStatus").equals("1")) {
                    onlineCount++;
                }
            }

            Message msg = mHandler.obtainMessage(MSG_REFRESH_ONLINE_COUNT);
            // Autoboxed to Integer and turned back into an int by the handler's parseInt.
            msg.obj = onlineCount;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Returns the same map objects from the application's list whose "DevName" contains the text,
     * keeping their order. The match is case-sensitive, so "North" matches "North Hill" but not
     * "north hill". Every map must have a "DevName".
     */
    private List<Map<String, String>> searchStation(String strStation) {
        int listSize = mApplication.getDeviceList().size();
        List<Map<String, String>> searchResult = new ArrayList<Map<String, String>>();
        Map<String, String> data;
        for (int i = 0; i < listSize; i++) {
            data = mApplication.getDeviceList().get(i);
            String devName = data.get("DevName");
            if (devName.contains(strStation)) {
                searchResult.add(data);
            }
        }

        return searchResult;
    }

    /**
     * The confirm action is on the negative button and cancel on the positive one. Confirming
     * stops NetworkService before asking ActivityManager to close the app.
     */
    private void exitSystem() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        dialog.setTitle(getResources().getString(R.string.dialog_title)).
                setMessage(getResources().getString(R.string.confirm_exit)).
                setNegativeButton(getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // 退出时停止服务
                                stopService(new Intent(mContext, NetworkService.class));
                                ActivityManager.getInstance().exitApplication();
                            }
                        });
        dialog.setPositiveButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * A one-button alert. SearchTask does not use it; the alarm column's click handler does.
     */
    public void showDialog(String station, String strMessage) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        dialog.setTitle(station).setMessage(strMessage).setNegativeButton(getResources()
                        .getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * A SimpleAdapter that keeps its own references to the data, layout and column mapping so
     * getView can build rows itself. It shows only the first count rows and grows as the list
     * comes to rest.
     */
    class ScrollAdapter extends SimpleAdapter {
        private Context context;
        /**
         * Rows currently exposed to the list. onScrollStateChanged raises it in steps of pageSize.
         */
        int count = 15; //加载数据默认条数为15
        private List<Map<String, String>> datas;
        private int res;
        private String[] from;
        private int[] to;

        public ScrollAdapter(Context context,
                             List<Map<String, String>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            this.context = context;
            this.datas = data;
            this.res = resource;
            this.from = from;
            this.to = to;
        }

        /**
         * Returns the live list rather than a copy. Header sorting reorders it in place, and click
         * handlers index into it by row position.
         */
        public List<Map<String, String>> getDataList() {
            return datas;
        }

        @Override
        public int getCount() {
            // The smaller of count and the list size. For example, 40 devices give 15 rows, and 10
            // devices give 10.
            return count > datas.size() ? datas.size() : count;
        }

        private int getTotalCount() {
            return datas.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                // Only a freshly inflated row registers its scroller and wires click listeners.
                // Recycled rows already have both.
                v = LayoutInflater.from(context).inflate(res, null);
                addHViews((CHScrollView) v.findViewById(R.id.item_chscroll_scroll));
                View[] views = new View[to.length];
                for (int i = 0; i < to.length; i++) {
                    View tv = v.findViewById(to[i]);
                    tv.setOnClickListener(clickListener);
                    // Tags read "column,position", for example "3,12". clickListener parses this
                    // to find the column and row.
                    tv.setTag(i + "," + position);
                    views[i] = tv;
                }
                v.setTag(views);
            }
            View[] holders = (View[]) v.getTag();
            int len = holders.length;

            String strValue;
            String strGenStatusTime;
            for (int i = 0; i < len; i++) {
                // Every key listed in cols must be present in each map, or this lookup fails.
                strValue = datas.get(position).get(from[i]).toString();
                // The tag is rewritten on every bind because a recycled row, or a row after
                // sorting, now stands for a different position.
                holders[i].setTag(i + "," + position);
                // Column 1 is work mode and column 2 is generator status. Column 2's text also
                // depends on "GenStatusTime".
                if (i == 1) {
                    // 运行模式
                    strValue = CommonUtil.getWorkModeName(strValue, context);
                } else if (i == 2) {
                    // 机组状态
                    strGenStatusTime = datas.get(position).get("GenStatusTime").toString();
                    strValue = CommonUtil.getGenStatus(strValue, strGenStatusTime, context);
                } else if (i == 3) {
                    // Only the first entry of the comma-separated alarm list appears in the cell.
                    // The full list is shown when the cell is tapped.
                    strValue = CommonUtil.ConvertWarnToEnVal(datas.get(position).get(from[i]).toString().
                            split(",")[0], true);
                } else if (i == 4) {  // 电池电压
                    strValue = datas.get(position).get(from[i]).toString();
                    // An empty voltage stays blank. Any other value must parse as a double before
                    // CommonUtil.Format and the "V" suffix are applied.
                    if (!strValue.equals("")) {
                        strValue = CommonUtil.Format(Double.parseDouble(strValue), 1) + "V";
                    }
                } else if (i == 5) {  // 燃油液位
                    strValue = datas.get(position).get(from[i]).toString();
                    // The raw values 65535 and 65534 are given fixed placeholder texts. Anything
                    // else is shown with a percent sign, so "80" becomes "80%".
                    if (strValue.equals("65535")) {
                        strValue = "++++%";  // 待判断
                    } else if (strValue.equals("65534")) {
                        strValue = "----%"; // 待判断
                    } else {
                        strValue = strValue + "%";
                    }
                }
                ((TextView) holders[i]).setText(strValue);
                // Offline devices ("0") are drawn grey and all others black.
                if (datas.get(position).get("OnlineStatus").equals("0")) {
                    ((TextView) holders[i]).setTextColor(Color.rgb(192, 192, 192));
                } else {
                    ((TextView) holders[i]).setTextColor(Color.rgb(0, 0, 0));
                }
                // The alarm column is always red. This runs after the online/offline colour, so it
                // overrides it.
                if (i == 3) {
                    ((TextView) holders[i]).setTextColor(Color.rgb(255, 0, 0));
                }
            }
            return v;
        }
    }

    /**
     * Filters off the main thread. An empty query gives the whole application list; any other text
     * gives searchStation's matches. In both cases the result goes to the handler, which rebinds
     * the table and recounts online devices.
     */
    class SearchTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            String strStationName = params[0];
            Message msg = mHandler.obtainMessage(MSG_REFRESH_DATA);
            if (strStationName.equals("")) {
                msg.obj = mApplication.getDeviceList();
            } else {
                msg.obj = searchStation(strStationName);
            }
            mHandler.sendMessage(msg);
            return null;
        }
    }

    protected View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Map<String, String> deviceInfo;
            String strWarning;
            String strTitle;
            String strMessage;

            // The tag set in getView is "column,position". The position indexes into the adapter's
            // current list.
            String[] tags = v.getTag().toString().split(",");
            int colIndex = Integer.parseInt(tags[0]);
            int position = Integer.parseInt(tags[1]);

            // Tapping the station name opens the map centred on that single device.
            if (colIndex == 0) {
                Bundle data = new Bundle();
                deviceInfo = mAdapter.getDataList().get(position);
                SerializableMap map = new SerializableMap();
                map.setMap(deviceInfo);
                data.putSerializable("deviceinfo", map);
                CommonUtil.startActivity(mContext, StationMapActivity.class, data);

            } else if (colIndex == 3) {
                strTitle = mAdapter.getDataList().get(position).get("DevName");
                strWarning = mAdapter.getDataList().get(position).get("AlarmStrs");
                // Each alarm code is converted and the results are joined with commas, so "A,B"
                // becomes convert(A) + "," + convert(B). An empty alarm string splits to a single
                // empty element, and the dialog is skipped if the converted text is empty.
                String[] alarms = strWarning.split(",");
                strMessage = strWarning;
                for (int i = 0; i < alarms.length; i++) {
                    if (i == 0) {
                        strMessage = CommonUtil.ConvertWarnToEnVal(alarms[i], false);
                    } else {
                        strMessage += "," + CommonUtil.ConvertWarnToEnVal(alarms[i], false);
                    }
                }
                if (!strMessage.equals("")) {
                    showDialog(strTitle, strMessage);
                }
            } else {
                // Any other column opens the detail screen for that row's device map.
                Bundle data = new Bundle();
                SerializableMap dataMap = new SerializableMap();
                dataMap.setMap(mAdapter.getDataList().get(position));
                data.putSerializable("deviceinfo", dataMap);
                CommonUtil.startActivity(mContext, StationDetailActivity.class, data);
            }
        }
    };

    /**
     * Header taps sort the adapter's list in place with MyComparator and then redraw. The first
     * tap on a column sorts ascending, the next descending, and so on. Voltage and oil compare as
     * floats, stop time as dates, and the rest as strings. Sorting keeps the current page size
     * because count is not reset.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvWorkMode:
                if (workMode_AscOrDesc.equals("ASC")) {
                    Collections.sort(mAdapter.getDataList(), new MyComparator(
                            "WorkMode", "ASC", MyComparator.TYPE_STRING));
                    workMode_AscOrDesc = "DESC";
                } else {
                    Collections.sort(mAdapter.getDataList(), new MyComparator(
                            "WorkMode", "DESC", MyComparator.TYPE_STRING));
                    workMode_AscOrDesc = "ASC";
                }
                mAdapter.notifyDataSetChanged();
                break;

            case R.id.tvStatus:
                if (status_AscOrDesc.equals("ASC")) {
                    Collections.sort(mAdapter.getDataList(), new MyComparator(
                            "GenStatus", "ASC", MyComparator.TYPE_STRING));
                    status_AscOrDesc = "DESC";
                } else {
                    Collections.sort(mAdapter.getDataList(), new MyComparator(
                            "GenStatus", "DESC", MyComparator.TYPE_STRING));
                    status_AscOrDesc = "ASC";
                }
                mAdapter.notifyDataSetChanged();
                break;

            case R.id.tvWarning:
                if (warning_AscOrDesc.equals("ASC")) {
                    Collections.sort(mAdapter.getDataList(), new MyComparator(
                            "AlarmStrs", "ASC", MyComparator.TYPE_STRING));
                    warning_AscOrDesc = "DESC";
                } else {
                    Collections.sort(mAdapter.getDataList(), new MyComparator(
                            "AlarmStrs", "DESC", MyComparator.TYPE_STRING));
                    warning_AscOrDesc = "ASC";
                }
                mAdapter.notifyDataSetChanged();
                break;

            case R.id.tvVoltage:
                if (voltage_AscOrDesc.equals("ASC")) {
                    Collections.sort(mAdapter.getDataList(), new MyComparator(
                            "BSBatVolt", "ASC", MyComparator.TYPE_FLOAT));
                    voltage_AscOrDesc = "DESC";
                } else {
                    Collections.sort(mAdapter.getDataList(), new MyComparator(
                            "BSBatVolt", "DESC", MyComparator.TYPE_FLOAT));
                    voltage_AscOrDesc = "ASC";
                }
                mAdapter.notifyDataSetChanged();
                break;

            case R.id.tvStation:
                if (stationName_AscOrDesc.equals("ASC")) {
                    Collections.sort(mAdapter.getDataList(), new MyComparator(
                            "DevName", "ASC", MyComparator.TYPE_STRING));
                    stationName_AscOrDesc = "DESC";
                } else {
                    Collections.sort(mAdapter.getDataList(), new MyComparator(
                            "DevName", "DESC", MyComparator.TYPE_STRING));
                    stationName_AscOrDesc = "ASC";
                }
                mAdapter.notifyDataSetChanged();
                break;

            case R.id.tvOil:
                if (oil_AscOrDesc.equals("ASC")) {
                    Collections.sort(mAdapter.getDataList(), new MyComparator(
                            "OilLevel", "ASC", MyComparator.TYPE_FLOAT));
                    oil_AscOrDesc = "DESC";
                } else {
                    Collections.sort(mAdapter.getDataList(), new MyComparator(
                            "OilLevel", "DESC", MyComparator.TYPE_FLOAT));
                    oil_AscOrDesc = "ASC";
                }
                mAdapter.notifyDataSetChanged();
                break;

            case R.id.tvStopTime:
                if (stopTime_AscOrDesc.equals("ASC")) {
                    Collections.sort(mAdapter.getDataList(), new MyComparator(
                            "LastGenStop", "ASC", MyComparator.TYPE_DATE));
                    stopTime_AscOrDesc = "DESC";
                } else {
                    Collections.sort(mAdapter.getDataList(), new MyComparator(
                            "LastGenStop", "DESC", MyComparator.TYPE_DATE));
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

        // 取消广播注册
        if (mReceiver != null) {
            // Balances the registerReceiver in onCreate. Nulling the field prevents a second
            // unregister.
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    @Override
    public void onScroll(AbsListView v, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView v, int state) {
        switch (state) {
            // Each time scrolling stops, more rows are exposed, whatever the scroll position. With
            // 120 devices the count goes from 15 to 65, then 115. After that, 115 + 50 is not
            // below 120, so the second branch adds the 5 remaining rows.
            case SCROLL_STATE_IDLE:
                if ((mAdapter.getCount() + pageSize) < mAdapter.getTotalCount()) {
                    mAdapter.count += pageSize;
                    mAdapter.notifyDataSetChanged();
                } else if (mAdapter.getCount() < mAdapter.getTotalCount()) {
                    // getCount equals count whenever count is not larger than the list, so this
                    // sets count to exactly the total size.
                    mAdapter.count = mAdapter.count + (mAdapter.getTotalCount() - mAdapter.getCount());
                    mAdapter.notifyDataSetChanged();
                }
                break;
        }
    }
}

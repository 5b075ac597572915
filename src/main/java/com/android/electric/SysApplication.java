/*
 * Keeps an app-wide in-memory list of devices, each a string map keyed by "Id", and updates it
 * from broadcasts. A receiver registered in onCreate takes upload-return, delete-return and two
 * test actions. It adds, replaces or removes entries, then broadcasts a refresh action so other
 * components reread the list through getDeviceList or getDeviceById. getDeviceList hands out the
 * live list field itself, so callers share this one state. SDKInitializer.initialize runs before
 * the receiver is registered.
 */
package com.android.electric;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.android.electric.util.CommonUtil;
import com.android.electric.util.Constants;
import com.baidu.mapapi.SDKInitializer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SysApplication extends Application {

	/**
	 * Ordered device maps; every entry must hold a non-null "Id", since lookups and deletions call
	 * equals on it without a null check.
	 */
	private List<Map<String, String>> deviceList = new ArrayList<Map<String, String>>();

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String strAction = intent.getAction();

			if (strAction.equals(NetworkService.ACTION_UPLOAD_DEVICE_RETURN)) {

				String strResult = intent.getStringExtra("result");
				Log.d("devtag100", "strResult:" + strResult);
				Map<String, String> deviceInfo = CommonUtil
						.getDeviceInfo(strResult);
				addDeviceToList(deviceInfo);
				refreshDeviceList();
			} else if (strAction.equals(NetworkService.ACTION_DELETE_DEVICE_RETURN)) {

				String deleteDeviceList = intent.getStringExtra("devicelist");
				// An empty "devicelist" extra skips both the deletion and the refresh broadcast.
				if (!deleteDeviceList.equals("")) {
					deleteDeviceList(deleteDeviceList);
					refreshDeviceList();
				}
			} else if (strAction.equals("test_add")) {

				Log.d("devtag99", "==test_add====");
				addDeviceToList(testDeviceInfo());
				refreshDeviceList();
			} else if (strAction.equals("test_delete")) {

				Log.d("devtag99", "==test_delete====");
				deleteDevice();
				refreshDeviceList();
			}
		}
	};

	/**
	 * Replaces the first entry with the same "Id" in place, keeping its position, and otherwise
	 * appends. A null map or one without "Id" is ignored. Example: with Ids [1,2], incoming Id 2
	 * overwrites index 1, while incoming Id 3 is appended at index 2.
	 */
	private void addDeviceToList(Map<String, String> deviceInfo) {

		int size = deviceList.size();
		for (int i = 0; i < size; i++) {

			Map<String, String> map = deviceList.get(i);

			if (deviceInfo != null) {

				if (deviceInfo.get("Id") != null) {

					if (map.get("Id").equals(deviceInfo.get("Id"))) {

						deviceList.set(i, deviceInfo);
						return;
					}
				}
			}
		}

		if (deviceInfo != null) {
			if (deviceInfo.get("Id") != null) {

				deviceList.add(deviceInfo);

				Log.d("devtag99", "==deviceList.add(deviceInfo);=");
			}
		}
	}

	/**
	 * Copies the first device's fields, then overrides "Id" with "9999" and "DevName". On an empty
	 * list it returns null, which addDeviceToList ignores.
	 */
	private Map<String, String> testDeviceInfo() {

		Map<String, String> item = new HashMap<String, String>();
		if (deviceList.size() == 0) {
			return null;
		}
		Map<String, String> tempItem = deviceList.get(0);

		for (Map.Entry<String, String> entry : tempItem.entrySet()) {

			item.put(entry.getKey(), entry.getValue());
		}
		item.put("Id", "9999");
		item.put("DevName", "test");

		return item;
	}

	/**
	 * Removes only the first entry with Id "9999"; the break right after remove keeps the loop
	 * from using its stale bound on the shrunk list.
	 */
	private void deleteDevice() {

		int deviceListLength = deviceList.size();

		for (int j = 0; j < deviceListLength; j++) {

			if (deviceList.get(j).get("Id").equals("9999")) {

				Log.d("devtag5", "SysApplication=delete device success=");
				deviceList.remove(j);
				break;
			}
		}
	}

	/**
	 * Expects JSON whose "Ids" value is a comma-separated string, e.g. {"Ids":"3,5"}. For each id
	 * it removes the first matching entry and breaks, so index shifts after a removal never
	 * matter. A malformed string or a missing "Ids" key is caught and printed before anything is
	 * removed.
	 */
	private void deleteDeviceList(String deleteDeviceList) {

		try {
			JSONObject resultObject = new JSONObject(deleteDeviceList);
			String[] strDeviceIds = resultObject.getString("Ids").split(",");

			if (strDeviceIds != null) {

				Log.d("devtag5",
						"SysApplication=deleteDeviceList=:" + deleteDeviceList);

				int deviceIdLength = strDeviceIds.length;

				for (int i = 0; i < deviceIdLength; i++) {

					// Size is re-read for each id because an earlier removal may have shrunk the
					// list.
					int deviceListLength = deviceList.size();
					Log.d("devtag5", "SysApplication=deviceListLength=:"
							+ deviceListLength);

					for (int j = 0; j < deviceListLength; j++) {
						Map<String, String> map = deviceList.get(j);

						Log.d("devtag5", "deviceId1:" + map.get("Id")
								+ "==deviceId2:" + strDeviceIds[i]);

						if (map.get("Id").equals(strDeviceIds[i])) {
							Log.d("devtag5",
									"SysApplication=delete device success=");
							deviceList.remove(j);
							break;
						}
					}
				}
			}

		} catch (Exception ex) {

			ex.printStackTrace();
		}
	}

	public List<Map<String, String>> getDeviceList() {
		return deviceList;
	}

	/**
	 * Returns the matching entry or null. Each non-matching entry resets map to null, so a loop
	 * that ends without a break yields null. Example: with Ids [1,2] and "2", index 0 sets null,
	 * and index 1 matches and breaks.
	 */
	public Map<String, String> getDeviceById(String strId) {

		Map<String, String> map = new HashMap<String, String>();

		int deviceListLength = deviceList.size();

		if (deviceListLength != 0) {

			for (int i = 0; i < deviceListLength; i++) {

				map = deviceList.get(i);
				if (map.get("Id").equals(strId)) {
					break;
				}
				// no device with that Id
				map = null;
			}
		} else {
			map = null;
		}

		return map;
	}

	public void clearDeviceList() {

		if (deviceList != null) {
			deviceList.clear();
		}

		Log.d("devtag5", "==clearDeviceList====");
	}

	/**
	 * The broadcast carries no payload; receivers must read the list back from this Application.
	 */
	private void refreshDeviceList() {

		Intent intent = new Intent(Constants.ACTION_DEVICE_LIST_REFRESH);
		sendBroadcast(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		Log.d("devtag", "SysApplication");

		// 在使用 SDK 各组间之前初始化 context 信息，传入 ApplicationContext
		SDKInitializer.initialize(this);

		IntentFilter mFilter = new IntentFilter();

		mFilter.addAction(NetworkService.ACTION_UPLOAD_DEVICE_RETURN);
		mFilter.addAction(NetworkService.ACTION_DELETE_DEVICE_RETURN);
		mFilter.addAction("test_add");
		mFilter.addAction("test_delete");
		// Only senders holding Constants.BROADCAST_PERMISSION reach mReceiver. The null handler
		// runs onReceive on the main thread, so the receiver's list changes happen there.
		registerReceiver(mReceiver, mFilter, Constants.BROADCAST_PERMISSION, null);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();

		if (mReceiver != null) {

			unregisterReceiver(mReceiver);
		}
	}
}

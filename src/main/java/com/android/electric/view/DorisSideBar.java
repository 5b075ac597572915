/*
 * Shows a right-hand menu panel as a Dialog whose ListView is fed by an anonymous adapter.
 * loadDorisSideBar stores the item list and adapter in static fields. updateMenuText later changes
 * a title through those same fields and asks the adapter to redraw. getDefalutItems builds the
 * standard three-item list, reading the alarm switch from the "AppSetting" preferences to choose
 * the second item's title.
 */
package com.android.electric.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.electric.R;
import com.android.electric.util.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * 侧边栏菜单: a panel at the right edge listing NavBarItems; a tap hands the item's tagName to
 * the caller's SideItemClickEvent. The panel stays open until the user leaves it or the activity
 * finishes.
 */
public class DorisSideBar {

	public interface SideItemClickEvent {
		void navigateTo(String tagName);
	}

	/**
	 * The items and adapter of the menu shown last, which updateMenuText retitles.
	 */
	private static List<NavBarItem> mItems = null;

	/**
	 * Set together with mItems in loadDorisSideBar, so the null check on mItems in updateMenuText
	 * also covers this adapter.
	 */
	private static BaseAdapter mAdapter = null;

	public static void loadDorisSideBar(List<NavBarItem> items, final Activity activity,
			final SideItemClickEvent event) {
		mItems = items;
		final LayoutInflater inflater = LayoutInflater.from(activity);
		mAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				// The static mItems is read at each call rather than the items argument, so a
				// later load changes what an earlier adapter reports.
				return mItems.size();
			}

			@Override
			public Object getItem(int position) {
				return mItems.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = convertView;
				if (view == null) {
					// An existing row view is reused and only retitled; a new one is inflated only
					// when the list has none to recycle.
					view = inflater.inflate(R.layout.sidebar_list_item, parent, false);
				}
				((TextView) view.findViewById(R.id.sidebar_item_title)).setText(mItems.get(position).title);
				return view;
			}
		};

		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ListView listView = new ListView(activity);
		listView.setBackgroundResource(R.color.sidebar_bg_color);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The handler runs first; the panel is dismissed only if that handler has finished
				// the activity, as exit does, and otherwise stays open for further taps.
				event.navigateTo(mItems.get(position).tagName);
				if (activity.isFinishing()) {
					dialog.dismiss();
				}
			}
		});
		dialog.setContentView(listView);
		// A touch outside the panel cancels the dialog.
		dialog.setCanceledOnTouchOutside(true);

		Window window = dialog.getWindow();
		window.setGravity(Gravity.RIGHT | Gravity.TOP);
		window.setWindowAnimations(R.style.style_anim_sidebar);
		WindowManager.LayoutParams params = window.getAttributes();
		// Multiplying before dividing keeps integer math from reaching zero: a 1080 px wide screen
		// gives 720, while 1080 * (2 / 3) would give 0.
		params.width = activity.getResources().getDisplayMetrics().widthPixels * 2 / 3;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(params);
		dialog.show();
	}

	/**
	 * 默认菜单: relogin, the alarm prompt switch (index 1, titled by the current setting), exit.
	 */
	public static List<NavBarItem> getDefalutItems(Context context) {
		// When the switch was never saved, the default from Constants decides which title the
		// alarm item gets.
		boolean bAlarmOn = context.getSharedPreferences("AppSetting", Context.MODE_PRIVATE).getBoolean(
				Constants.DEFAULT_ALARM_PROMPT_SWITCH_KEY, Constants.DEFAULT_OPEN_ALARM_PROMPT);
		List<NavBarItem> items = new ArrayList<NavBarItem>();
		// The order fixes the indices updateMenuText uses: relogin 0, alarm 1, exit 2.
		items.add(newItem("relogin", context.getString(R.string.action_login)));
		items.add(newItem("alarm", context.getString(bAlarmOn ? R.string.action_close_alarm_prompt
				: R.string.action_open_alarm_prompt)));
		items.add(newItem("exit", context.getString(R.string.action_exit)));
		return items;
	}

	public static void updateMenuText(int index, String text) {
		// An index past the end is ignored; notifyDataSetChanged makes the list redraw the changed
		// title.
		if (mItems != null && index < mItems.size()) {
			mItems.get(index).title = text;
			mAdapter.notifyDataSetChanged();
		}
	}

	private static NavBarItem newItem(String tagName, String title) {
		NavBarItem item = new NavBarItem();
		item.tagName = tagName;
		item.title = title;
		return item;
	}
}

/*
 * Backs a list view of plain strings. The constructor keeps the caller's list and an inflater;
 * getCount and getItem read that list, and getView inflates login_info_item rows and writes each
 * string into the row's tvItemName text. The list is held by reference, so changes the caller
 * makes to it show after notifyDataSetChanged. getFilter hands out one shared filter that never
 * narrows the data and only triggers that refresh.
 */
package com.android.electric.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.android.electric.R;

import java.util.List;

public class LogInfoAdapter extends BaseAdapter implements Filterable {

    private List<String> mList = null;

    private LayoutInflater mInflater = null;

    private Filter mFilter = new KNoFilter();

    public LogInfoAdapter(List<String> data, Context context) {
        this.mList = data;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list and an empty list both count as zero rows.
        return (mList != null && mList.size() > 0) ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return (mList != null && mList.size() > 0) ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int index, View view, ViewGroup parent) {
        ListItem li = null;
        String strItem = mList.get(index);
        // A null view means there is nothing to recycle, so a new row is inflated and its holder
        // stored as the tag; otherwise the holder stored earlier is reused, skipping the
        // findViewById lookup.
        if (view == null) {
            view = mInflater.inflate(R.layout.login_info_item, null);
            li = new ListItem();
            li.tvItemName = (TextView) view.findViewById(R.id.tvItemName);
            view.setTag(li);
        } else {
            li = (ListItem) view.getTag();
        }
        if (null != strItem) {
            if (!strItem.equals("")) {
                li.tvItemName.setText(strItem);
            } else {
                li.tvItemName.setText("");
            }
        }
        return view;
    }

    class ListItem {
        TextView tvItemName;
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    private class KNoFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {

            // The prefix is ignored: for any prefix, including null or empty, the result carries
            // the full list and its size.
            FilterResults result = new FilterResults();

            // performFiltering的参数：搜索字符串 返回值：过滤的结果
            // 不做过滤，直接返回适配器的全部数据
            result.values = mList;
            result.count = mList.size();
            return result;
        }

        @Override
        protected void publishResults(CharSequence prefix, FilterResults results) {
            // 这个方法是告诉适配器与UI，去刷新数据吧
            notifyDataSetChanged();
        }

    }
}

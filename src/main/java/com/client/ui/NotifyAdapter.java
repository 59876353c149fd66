/*
 * Binds each NotifyList to a notify_main_item row with title, time and message, recycling rows
 * through a ViewHolder kept in the view's tag.
 */
package com.client.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.client.login.R;
import com.client.module.NotifyList;

import java.util.List;

/**
 * Adapter for the system notices.
 */
public class NotifyAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * The caller's list, kept by reference; it must not be null, as getCount reads its size.
	 */
	private List<NotifyList> dataList;

	public NotifyAdapter(Context context, List<NotifyList> list) {
		inflater = LayoutInflater.from(context);
		dataList = list;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int location) {
		return dataList.get(location);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int Location, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only new rows are inflated and searched for their views; recycled rows reuse the cached
		// holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.notify_main_item, null);
			holder.titleTv = (TextView) convertView.findViewById(R.id.notify_mian_item_tv_title);
			holder.datetimeTv = (TextView) convertView.findViewById(R.id.notify_mian_item_tv_datetime);
			holder.msgTv = (TextView) convertView.findViewById(R.id.notify_mian_item_tv_msg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		NotifyList tempData = dataList.get(Location);
		// Every field is reset per call, so recycled rows never keep an older notice's text.
		holder.titleTv.setText(tempData.getMessageTitle());
		holder.datetimeTv.setText(tempData.getCreatTime());
		holder.msgTv.setText(tempData.getMessageContent());
		return convertView;
	}

	private class ViewHolder {
		public TextView titleTv;
		public TextView datetimeTv;
		public TextView msgTv;
	}
}

/*
 * Binds each CallRecords to a callinfo_items row; rows are recycled and their text views found
 * once and cached in a ViewHolder tag.
 */
package com.client.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.client.login.R;
import com.client.module.CallRecords;

import java.util.ArrayList;

/**
 * Adapter for the server's call records.
 */
public class CallRecordsAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Held by reference: changes the owner makes to the list show after notifyDataSetChanged.
	 */
	private ArrayList<CallRecords> dataList;

	public CallRecordsAdapter(Context context, ArrayList<CallRecords> dataList) {
		inflater = LayoutInflater.from(context);
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are list positions, so they are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int Location, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled row already carries its ViewHolder, so findViewById only runs for newly
		// inflated rows; the tag is what keeps the two branches consistent.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.callinfo_items, null);
			holder.nameTv = (TextView) convertView.findViewById(R.id.nameItem);
			holder.phoneTv = (TextView) convertView.findViewById(R.id.phoneItem);
			holder.starttimeTv = (TextView) convertView.findViewById(R.id.starttimeItem);
			holder.timelenTv = (TextView) convertView.findViewById(R.id.timelenItem);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CallRecords callRecords = dataList.get(Location);
		// All four fields are set on every call, so a recycled row never shows the previous
		// record's text.
		holder.nameTv.setText(callRecords.getName());
		holder.phoneTv.setText(callRecords.getCalled());
		holder.starttimeTv.setText(callRecords.getStarttime());
		holder.timelenTv.setText(callRecords.getTimelength());
		return convertView;
	}

	private class ViewHolder {
		public TextView nameTv;
		public TextView phoneTv;
		public TextView starttimeTv;
		public TextView timelenTv;
	}
}

/*
 * Shows a call log as a list with one row per entry, holding name, number, date and time, and
 * reuses inflated rows through a holder kept in the view tag.
 */
package com.client.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.client.login.R;
import com.client.module.DialLog;

import java.util.List;

public class DialLogAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private List<DialLog> dataList;
	
	public DialLogAdapter(Context context,List<DialLog> dataList){
		inflater=LayoutInflater.from(context);
		this.dataList=dataList;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		// Only a recycled view that carries a holder is reused; any other view is replaced by a
		// freshly inflated row.
		if(convertView!=null&&convertView.getTag()!=null){
			holder=(ViewHolder)convertView.getTag();
		}else{
			holder=new ViewHolder();
			convertView=inflater.inflate(R.layout.callout_list_items, null);
			holder.nameTv=(TextView)convertView.findViewById(R.id.nameItem);
			holder.numberTv=(TextView)convertView.findViewById(R.id.phoneItem);
			holder.dateTv=(TextView)convertView.findViewById(R.id.dateItem);
			holder.timeTv=(TextView)convertView.findViewById(R.id.timeItem);
			convertView.setTag(holder);
		}
		DialLog diallog=dataList.get(position);
		// An entry whose stored name is null or empty shows its number in the name slot as well as
		// in the number slot.
		if(diallog.getName()==null||diallog.getName().equals("")){
			holder.nameTv.setText(diallog.getNumber());
		}
		else{
			holder.nameTv.setText(diallog.getName());
		}
		holder.numberTv.setText(diallog.getNumber());
		holder.dateTv.setText(diallog.getDate());
		holder.timeTv.setText(diallog.getTime());
		return convertView;
	}
	/**
	 * Holds the row's text views, so reuse skips the lookups by id.
	 */
	private class ViewHolder{
		public TextView nameTv;
		public TextView dateTv;
		public TextView numberTv;
		public TextView timeTv;
	}
}

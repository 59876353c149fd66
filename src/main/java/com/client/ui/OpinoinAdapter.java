/*
 * Lists feedback entries, each showing its upload time, the message and a reply, and hides the
 * reply bubble and its arrow when there is no reply. Rows reuse inflated views through a holder
 * kept in the view tag.
 */
package com.client.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.client.login.R;
import com.client.module.OpinoinList;

import java.text.SimpleDateFormat;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class OpinoinAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private List<OpinoinList> dataList;
	
	/**
	 * The given list is held by reference, so the caller's later changes to it appear on redraw.
	 */
	public OpinoinAdapter(Context context,List<OpinoinList> list){
		inflater=LayoutInflater.from(context);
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
		// A null convertView means a new row with a new holder; otherwise the holder is read from
		// the tag, so every row this adapter hands out must carry one.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.opinion_main_item, null);
			holder.upTimeTv = (TextView) convertView.findViewById(R.id.opinion_dialog_item_tv_datetime);
			holder.contentTv = (TextView)convertView.findViewById(R.id.opinion_dialog_item_tv_content_receive);
			holder.replyContentTv = (TextView)convertView.findViewById(R.id.opinion_dialog_item_tv_content_send);
			holder.arrowsendIv = (ImageView)convertView.findViewById(R.id.opinion_dialog_item_iv_arrowsend);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		
		OpinoinList tempData = dataList.get(Location);
		// The upload time is shown as year, month and day, then the 24-hour hour, minute and
		// second, in the device's default time zone.
		SimpleDateFormat dateformat1=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateTime = dateformat1.format(tempData.getUpTime());
		holder.upTimeTv.setText(dateTime);
		holder.contentTv.setText(tempData.getContent());
		holder.replyContentTv.setText(tempData.getReplyContent());
		// Both visibilities are set on every bind, because a recycled row may carry the other
		// state; INVISIBLE rather than GONE keeps the reply's space in the layout.
		if(tempData.getReplyContent().equals("")){
			holder.replyContentTv.setVisibility(View.INVISIBLE);
			holder.arrowsendIv.setVisibility(View.INVISIBLE);
		}else{
			holder.replyContentTv.setVisibility(View.VISIBLE);
			holder.arrowsendIv.setVisibility(View.VISIBLE);
			holder.replyContentTv.setText(tempData.getReplyContent());
		}
		return convertView;
	}
	
	/**
	 * Holds the row's views, so rebinding skips the lookups by id.
	 */
	private class ViewHolder{
		public TextView upTimeTv;
		public TextView contentTv;
		public TextView replyContentTv;
		public ImageView arrowsendIv;
	}
}

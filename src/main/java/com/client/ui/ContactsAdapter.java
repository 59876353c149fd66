/*
 * Renders a list of phone contacts with a name, pinyin and number per row, and colours in red the
 * part of a row that matched a search. Each contact's match type picks which field to mark, and
 * its match start, end or positions give the characters to colour. Rows reuse inflated views
 * through a holder kept in the view tag.
 */
package com.client.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.client.login.R;
import com.client.module.PhoneContact;

import java.util.List;

public class ContactsAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private List<PhoneContact> dataList;
	/**
	 * The list is kept by reference, not copied, so the caller's later edits to it show up on the
	 * next redraw.
	 */
	public ContactsAdapter(Context context,List<PhoneContact> dataList){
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
	public View getView(int Location, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		// A recycled row is reused only if it carries a holder in its tag; otherwise a fresh row
		// is inflated and its holder is stored in the tag for next time.
		if(convertView!=null&&convertView.getTag()!=null){
			holder=(ViewHolder)convertView.getTag();
		}else{
			holder=new ViewHolder();
			convertView=inflater.inflate(R.layout.callout_list_items, null);
			holder.nameTv=(TextView)convertView.findViewById(R.id.nameItem);
			holder.pinyinTv=(TextView)convertView.findViewById(R.id.phoneItem);
			holder.phoneNumberTv=(TextView)convertView.findViewById(R.id.dateItem);
			holder.timeTv=(TextView)convertView.findViewById(R.id.timeItem);
			convertView.setTag(holder);
		}
		PhoneContact phoneContact=dataList.get(Location);
		// Every field is reset to plain text first, so spans or text left on a recycled row by an
		// earlier contact do not carry over; the switch below then overwrites only the matched
		// field.
		holder.nameTv.setText(phoneContact.getContactName());
		holder.phoneNumberTv.setText(phoneContact.getPhoneNumber());
		holder.pinyinTv.setText(phoneContact.getPinyinAll());
		holder.timeTv.setText("");
		// Match types other than 1 to 4 leave the row without any highlight.
		switch(phoneContact.getMatchType()){
		case 1:
			SpannableStringBuilder numberStr=new SpannableStringBuilder(phoneContact.getPhoneNumber());
			// Match start and end are character offsets into the phone number, with the end
			// exclusive; start 2 and end 5 on "13812345678" colour "812".
			numberStr.setSpan(new ForegroundColorSpan(Color.RED),phoneContact.getMatchStart(),phoneContact.getMatchEnd(),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			holder.phoneNumberTv.setText(numberStr);
			break;
		case 2:
			SpannableStringBuilder pinyinStr=new SpannableStringBuilder(phoneContact.getPinyinAll());
			pinyinStr.setSpan(new ForegroundColorSpan(Color.RED), phoneContact.getMatchStart(), phoneContact.getMatchEnd(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			holder.pinyinTv.setText(pinyinStr);
			break;
		case 3:
			SpannableStringBuilder pinyinSimpleStr=new SpannableStringBuilder(phoneContact.getPinyinAll());
			// Type 3 marks single, possibly scattered characters: positions lists their offsets in
			// the pinyin, and match end acts as a count. With positions {0, 4, 9} and match end 2,
			// only offsets 0 and 4 turn red; the length check keeps the loop inside the array.
			for(int i=0;i<phoneContact.getMatchEnd()&&i<phoneContact.getPositions().length;i++){
				pinyinSimpleStr.setSpan(new ForegroundColorSpan(Color.RED), phoneContact.getPositions()[i],phoneContact.getPositions()[i]+1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			holder.pinyinTv.setText(pinyinSimpleStr);
			break;
		case 4:
			SpannableStringBuilder nameStr=new SpannableStringBuilder(phoneContact.getContactName());
			nameStr.setSpan(new ForegroundColorSpan(Color.RED), phoneContact.getMatchStart(), phoneContact.getMatchEnd(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			holder.nameTv.setText(nameStr);
			// A name match clears the pinyin line.
			holder.pinyinTv.setText("");
			break;
		}
		return convertView;
	}
	/**
	 * Caches the four text views found in a row, so getView does not search the layout again when
	 * the row is reused.
	 */
	private class ViewHolder{
		public TextView nameTv;
		public TextView phoneNumberTv;
		public TextView pinyinTv;
		public TextView timeTv;
	}

}

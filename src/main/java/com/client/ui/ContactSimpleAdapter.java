/*
 * Adapter that lists contact names, where only the contact whose id matches the stored selection
 * shows its detail view. The selection is an id string, with "-1" meaning none. refresh,
 * selectItem, clearSelect and clear notify the list; setContactList on its own does not.
 */
package com.client.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.client.contact.ContactInfo;
import com.client.login.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人列表适配器
 */
public class ContactSimpleAdapter extends BaseAdapter {
	/**
	 * This id marks that no contact is selected, and it is the starting selection.
	 */
	private static final String NONE = "-1";
	private static final String TAG = "ContactAdapter";
	Context context = null;
	List<ContactInfo> contactList = new ArrayList<ContactInfo>();
	private String selectedContactId = NONE;
	
	public ContactSimpleAdapter(Context context){
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return contactList.size();
	}

	@Override
	public Object getItem(int position) {
		return contactList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View result = convertView;
		if (result == null){
			LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			result = li.inflate(R.layout.contact_simple_item, null);
		}
		ContactInfo contact = contactList.get(position);
		TextView contactName = (TextView) result.findViewById(R.id.contactName);
		
		contactName.setText(contact.getName());
		
		View detailBut = result.findViewById(R.id.contactDetail);
		// The match is by id rather than by position, so the selection follows the contact when
		// the list is replaced or reordered.
		if(contact.getId().equals(selectedContactId)){
			detailBut.findViewById(R.id.contactDetail).setVisibility(View.VISIBLE);
		} else {
			detailBut.setVisibility(View.GONE);
		}
		
		return result;
	}

	/*
	 * 获取联系人列表
	 * @return contactList
	 */
	public List<ContactInfo> getContactList() {
		return contactList;
	}

	/*
	 * 设置联系人列表
	 * @param result
	 */
	public void setContactList(List<ContactInfo> result) {
		// The caller's list is kept by reference, and no change is signalled to the list.
		contactList = result;
	}
	
	/*
	 * 刷新联系人列表
	 * @param result
	 */
	public void refresh(List<ContactInfo> result){
		setContactList(result);
		this.notifyDataSetChanged();
	}
	
	/*
	 * 选中条目的id
	 * @param id
	 */
	public void selectItem(String id){
		selectedContactId = id;
		this.notifyDataSetChanged();
	}
	
	/*
	 * 清空联系人列表选中的条目
	 */
	public void clearSelect(){
		// The list is notified only when something was selected, so clearing an empty selection
		// causes no redraw.
		if(!selectedContactId.equals(NONE)){
			selectedContactId = NONE;
			this.notifyDataSetChanged();
		}
	}
	
	/*
	 * 清空联系人列表
	 */
	public void clear(){
		// This clears the list object the adapter holds, which is the caller's own list if it came
		// from setContactList or refresh.
		contactList.clear();
		this.notifyDataSetChanged();
	}
}

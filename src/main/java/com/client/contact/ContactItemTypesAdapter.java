/*
 * Lists the labels of a type-to-label map in one-line rows, so a picker's click listener gets the
 * chosen type key as its id.
 */
package com.client.contact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The type labels of a contact item; each row's item id is its type key.
 */
public class ContactItemTypesAdapter extends BaseAdapter {
	private Context context;
	private HashMap<Integer, String> typeMap;
	private List<Integer> types;

	public ContactItemTypesAdapter(Context context, HashMap<Integer, String> typeMap) {
		this.context = context;
		this.typeMap = typeMap;
		// The key order is fixed here from the HashMap, so rows follow its iteration order, not
		// numeric order; keys added to the map later are not listed, while labels are read from
		// the map on every call.
		this.types = new ArrayList<Integer>(typeMap.keySet());
	}

	@Override
	public int getCount() {
		return types.size();
	}

	@Override
	public Object getItem(int position) {
		return typeMap.get(types.get(position));
	}

	@Override
	public long getItemId(int position) {
		return types.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(typeMap.get(types.get(position)));
		return convertView;
	}
}

/*
 * Feeds a list view with one row per GroupInfo followed by one extra row that shows the
 * add-new-group button. selectPosition marks the group row whose selection symbol is visible;
 * refresh swaps in a new list, resets an out-of-range selection to 0 and redraws.
 */
package com.client.contact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.client.login.R;

import java.util.List;

public class GroupListAdapter extends BaseAdapter {

	private List<GroupInfo>				groupList		= null;

	private Context			context			= null;

	private int				selectPosition	= 0;

	public GroupListAdapter(Context context, List<GroupInfo> groupList) {
		this.context = context;
		this.groupList = groupList;
	}

	@Override
	public int getCount() {
		// One more than the groups, for the trailing add row.
		return groupList.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// The add row returns the Integer -1 instead of a GroupInfo, so callers must check the
		// type.
		if (position == getCount() - 1) {
			return -1;
		} else {
			return groupList.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.group_list_item, null);
		}

		// the last row is the "add new group" button
		if (position == groupList.size()) {
			view.findViewById(R.id.addNewGroupBtn).setVisibility(View.VISIBLE);
			view.findViewById(R.id.groupInfoArea).setVisibility(View.GONE);
		} else {
			view.findViewById(R.id.addNewGroupBtn).setVisibility(View.GONE);
			view.findViewById(R.id.groupInfoArea).setVisibility(View.VISIBLE);

			TextView label = (TextView) view.findViewById(R.id.label);
			// Shows the title and count, e.g. "Work (7 )".
			label.setText(groupList.get(position).getName() + " ("
					+ groupList.get(position).getMemberCount() + " )");
			if (selectPosition == position) {
				view.findViewById(R.id.selectSymbol).setVisibility(View.VISIBLE);
			} else {
				view.findViewById(R.id.selectSymbol).setVisibility(View.GONE);
			}
		}

		return view;
	}

	public void refresh(List<GroupInfo> groupList) {
		this.groupList = groupList;
		// Example: selection 4 with a new list of 3 groups falls back to 0; with an empty list 0
		// is the add row, which shows no symbol.
		if (selectPosition >= groupList.size()) {
			selectPosition = 0;
		}
		notifyDataSetChanged();
	}

	public List<GroupInfo> getGroupList() {
		return groupList;
	}

	/**
	 * Unlike refresh, this neither checks the selection nor redraws.
	 */
	public void setGroupList(List<GroupInfo> groupList) {
		this.groupList = groupList;
	}

	public int getSelectPosition() {
		return selectPosition;
	}

	public void setSelectPosition(int selectPosition) {
		this.selectPosition = selectPosition;
	}

}

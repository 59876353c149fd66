/*
 * Shows contact groups as a list in which the user can tick whole groups or single members, and
 * expand a group to see its members. The selection lives in two maps shared by all rows: one from
 * group position to the ids of chosen contacts, and one from contact id to the one phone number
 * chosen for it. getView builds a group row and wires its expand button and group checkbox.
 * fillGroupContact and fillContact build the member rows inside it, and GroupContactListener
 * updates both maps when a member is ticked. getCheckedGroups and getCheckContact read the result
 * back out.
 */
package com.client.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.client.common.StringUtils;
import com.client.contact.ContactInfo;
import com.client.contact.GroupInfo;
import com.client.login.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 多选模式的组列表
 *
 */
public class GroupCheckableListAdapter extends BaseAdapter {
	private Context context;
	private List<GroupInfo> groupList = new ArrayList<GroupInfo>();
	/**
	 * Keys are positions in groupList, not group ids, so they stay meaningful only while that list
	 * keeps its order; a key with an empty list still counts as a checked group.
	 */
	private Map<Integer, List<String>> checkedGroupContact = new HashMap<Integer, List<String>>();
	/**
	 * Keyed by contact id alone, so a contact that belongs to two groups has one chosen number;
	 * getCheckContact returns one contact per key.
	 */
	private Map<String, String> contactPhones = new HashMap<String, String>();

	/**
	 * Position of the group whose members are shown, or -1 when none is.
	 */
	private int lastShowGroup = -1;
	private String TAG = "GroupCheckableListAdapter";

	public GroupCheckableListAdapter(Context context) {
		this.context = context;
	}

	public int getCount() {
		return groupList.size();
	}

	public Object getItem(int position) {
		return groupList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/*
	 * 填充组显示
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		final int groupIndex = position;
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.group_checkable_list_layout, null);
			v.setFocusable(true);
		}
		final LinearLayout groupContactList = (LinearLayout) v.findViewById(R.id.groupContactList);

		final CheckBox checkBox = (CheckBox) v.findViewById(R.id.groupCheck);
		// The box reflects only whether the group has an entry in the map, not how many of its
		// members are selected.
		if (checkedGroupContact.containsKey(groupIndex)) {
			checkBox.setChecked(true);
		} else {
			checkBox.setChecked(false);
		}

		final ImageView operationbut = (ImageView) v.findViewById(R.id.groupContactImg);
		// Only the group recorded as expanded is refilled and shown, since a recycled row may
		// still hold another group's member rows.
		if (this.getGroupVisibility() == position) {

			fillGroupContact(position, groupContactList);
			groupContactList.setVisibility(View.VISIBLE);
			operationbut.setImageResource(R.drawable.operation_show);
		} else {
			groupContactList.setVisibility(View.GONE);
			operationbut.setImageResource(R.drawable.operation);
		}

		// The listener captures this row's position and views; it is replaced each time the row is
		// bound, so a recycled row acts on the group it currently shows.
		operationbut.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (groupContactList.getVisibility() == View.GONE) {

					fillGroupContact(groupIndex, groupContactList);
					showGroup(groupIndex);
					groupContactList.setVisibility(View.VISIBLE);
					operationbut.setImageResource(R.drawable.operation_show);
				} else {
					groupContactList.setVisibility(View.GONE);
					hideGroup(groupIndex);
					operationbut.setImageResource(R.drawable.operation);
				}
			}
		});
		checkBox.setOnClickListener(null);
		checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checking a group selects every member that has a single number at once and
				// stores that number as the member's chosen number. A member whose numbers string
				// contains a comma has several numbers, so it is left out, because one of them
				// must be picked by hand.
				if (checkBox.isChecked()) {
					boolean hasMultiNo = false;
					List<String> tmpGroupContactIds = new LinkedList<String>();
					GroupInfo tmpGroup = new GroupInfo(context);
					List<ContactInfo> tmpContactList = tmpGroup.getGroupContact(groupList.get(groupIndex).getId());
					for (ContactInfo tmpContact : tmpContactList) {
						if (!tmpContact.getPhoneNos().contains(",")) {
							contactPhones.put(tmpContact.getId(), tmpContact.getPhoneNos());
							tmpGroupContactIds.add(tmpContact.getId());
						} else {
							hasMultiNo = true;
						}

					}
					// Replaces any earlier selection list for this group, so members that were
					// ticked one by one before are reset to the single-number set.
					checkedGroupContact.put(groupIndex, tmpGroupContactIds);
					// 手动更新显示列表
					if (lastShowGroup == groupIndex) {
						fillGroupContact(groupIndex, groupContactList);
						showGroup(groupIndex);
						groupContactList.setVisibility(View.VISIBLE);
					}
					// When a member was skipped for having several numbers, the list is opened so
					// the user can pick a number for that member.
					if (hasMultiNo && groupContactList.getVisibility() == View.GONE) {
						groupContactList.setVisibility(View.VISIBLE);
						fillGroupContact(groupIndex, groupContactList);
						showGroup(groupIndex);
						groupContactList.setVisibility(View.VISIBLE);
					}
				} else {
					// Unchecking a group drops the chosen number of each of its selected members,
					// removes its map entry and collapses its member list.
					if (checkedGroupContact.containsKey(groupIndex)) {
						for (String tmpContactId : checkedGroupContact.get(groupIndex)) {
							contactPhones.remove(tmpContactId);
						}
						checkedGroupContact.remove(groupIndex);
						groupContactList.setVisibility(View.GONE);
					}

				}
				// The expand icon is synced to whatever visibility the branches above left.
				if (groupContactList.getVisibility() == View.GONE) {
					operationbut.setImageResource(R.drawable.operation);
				} else {
					operationbut.setImageResource(R.drawable.operation_show);
				}
			}
		});

		TextView groupName = (TextView) v.findViewById(R.id.groutName);
		// The label is the name followed by the member count, for example "Family( 4 )".
		groupName.setText(groupList.get(position).getName() + "( " + groupList.get(position).getMemberCount() + " )");

		// Even and odd positions alternate between the two background colours.
		if (position % 2 == 0) {
			v.setBackgroundColor(context.getResources().getColor(R.color.conference_list_even));
		} else {
			v.setBackgroundColor(context.getResources().getColor(R.color.conference_list_odd));
		}
		return v;
	}

	public List<GroupInfo> getGroupList() {
		return groupList;
	}

	/**
	 * Only the list reference is replaced; entries in the checked map that are keyed by old
	 * positions are not cleared here.
	 */
	public void setGroupList(List<GroupInfo> groupList) {
		this.groupList = groupList;
	}

	public Map<Integer, List<String>> getCheckedGroup() {
		// The live map is returned, so a caller holding it sees later ticks.
		return checkedGroupContact;
	}

	public void setCheckedGroup(Map<Integer, List<String>> checkedGroup) {
		this.checkedGroupContact = checkedGroup;
	}

	/**
	 * 取消一个组的选择
	 * 
	 * @param group
	 */
	public void removeId(Integer group) {
		// Clears only the group's entry; the chosen numbers of its members stay in contactPhones.
		checkedGroupContact.remove(group);

	}

	/**
	 * Binds one member row: it loads the numbers if needed, wires the checkbox, sets the checked
	 * state and the label, and appends the row to the container only when recycle is false,
	 * because recycled rows are already its children.
	 */
	public void fillContact(final LinearLayout contactList, View contactItem, ContactInfo contact, int contactPosition,
			final int groupPosition, boolean recycle) {
		contactItem.setVisibility(View.VISIBLE);
		// select the contact phoneNo
		if (contact.getPhoneNos() == null) {
			// Numbers are loaded the first time the contact is shown and cached on it as one
			// comma-joined string, which is what the comma checks elsewhere test.
			contact.setPhoneNos(StringUtils.join(ContactInfo.getPhoneList(context, contact.getId()), ","));
		}

		final CheckBox checkBox = (CheckBox) contactItem.findViewById(R.id.contactCheck);
		// 电话号码

		contactItem.setTag(contact.getId());
		// The item view's tag holds the contact id and the checkbox tag holds the name;
		// GroupContactListener reads both back to build the number dialog and the label.
		checkBox.setOnClickListener(null);
		checkBox.setOnClickListener(new GroupContactListener(groupPosition, contact.getId()));
		checkBox.setTag(contact.getName());

		TextView contactPhoneNo = (TextView) contactItem.findViewById(R.id.contactPhoneNo);
		contactPhoneNo.setText(contact.getPhoneNos());

		// 电话联系人
		TextView contactName = (TextView) contactItem.findViewById(R.id.contactName);

		List<String> groupContactNos = checkedGroupContact.get(groupPosition);
		// Reset first, so a recycled row does not keep the previous contact's tick; it is set only
		// when this group lists the contact and a number has been chosen for it.
		checkBox.setChecked(false);
		String selectedContactNo = contactPhones.get(contact.getId());

		if (selectedContactNo != null && groupContactNos != null && groupContactNos.contains(contact.getId())) {
			checkBox.setChecked(true);
		}
		// For a contact with several numbers and one of them already chosen, the label names that
		// number, for example "Ann (555)".
		if (contactPhones.get(contact.getId()) != null && contact.getPhoneNos().indexOf(",") > 0) {
			Log.i(TAG, "Contact name=" + contact.getName() + " ,  numbers-------> " + contact.getPhoneNos() + "contactId="
					+ contact.getId());
			String[] tmpPhones = contact.getPhoneNos().split(",");
			for (String tmpPhone : tmpPhones) {
				if (contactPhones.get(contact.getId()).equals(tmpPhone)) {
					contactName.setText(contact.getName() + " (" + tmpPhone + ")");
					break;
				}
			}
		} else {
			contactName.setText(contact.getName());
		}
		// Member rows alternate the same two background colours by their position in the group.
		if (contactPosition % 2 == 0) {
			contactItem.setBackgroundColor(context.getResources().getColor(R.color.conference_list_even));
		} else {
			contactItem.setBackgroundColor(context.getResources().getColor(R.color.conference_list_odd));
		}
		// New rows get left padding to indent them under the group and are added at full width;
		// recycled rows already have both.
		if (!recycle) {
			contactItem.setPadding(20, 0, 0, 0);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			contactList.addView(contactItem, layoutParams);
		}

	}

	/**
	 * 填充组联系人（列表）
	 * 
	 * @param groupPosition
	 * @param groupContactList
	 */
	public void fillGroupContact(final int groupPosition, final LinearLayout groupContactList) {
		// Members are fetched anew on each call. Existing child rows are reused first, extra rows
		// are inflated for the rest, and surplus rows are hidden. With 5 children and 3 members,
		// rows 0 to 2 are refilled and rows 3 and 4 are set to GONE; with 2 children and 4
		// members, both are refilled and 2 new rows are appended.
		List<ContactInfo> groupContacts = new GroupInfo(context).getGroupContact(groupList.get(groupPosition).getId());
		Log.i(TAG, "group has " + groupContacts.size() + " members");
		int childCount = groupContactList.getChildCount();
		int contactsCount = groupContacts.size();

		int recycleCount = Math.min(childCount, contactsCount);
		int totalIndex = 0;
		for (int i = 0; i < recycleCount; i++) {
			fillContact(groupContactList, groupContactList.getChildAt(i), groupContacts.get(i), totalIndex,
					groupPosition, true);
			totalIndex++;
		}
		int leftCount = Math.abs(contactsCount - recycleCount);
		Log.i(TAG, "recycle item : " + recycleCount + ", leftCount=" + leftCount);
		if (recycleCount < contactsCount) {
			for (int i = 0; i < leftCount; i++) {
				View contactItem = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.contact_list_item, null);
				fillContact(groupContactList, contactItem, groupContacts.get(recycleCount + i), totalIndex, groupPosition, false);
				totalIndex++;
			}
			Log.i(TAG, "new create item : " + leftCount);
		}
		// Hiding starts at totalIndex, which equals the member count here, so only children past
		// the last member are hidden.
		int leftViewCount = childCount - contactsCount;
		if (leftViewCount > 0) {
			for (int i = 0; i < leftViewCount; i++) {
				groupContactList.getChildAt(totalIndex + i).setVisibility(View.GONE);
			}
			Log.i(TAG, "set invisible item : " + leftViewCount);
		}
		groupContactList.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示一个组的联系人
	 * 
	 * @param groupIndex
	 */
	public void showGroup(int groupIndex) {
		// Only the index is stored; a row already expanded for another group stays visible until
		// getView binds it again.
		lastShowGroup = groupIndex;
	}

	/**
	 * 隐藏一个组的联系人信息(已选中的记录仍然保存)
	 * 
	 * @param groupIndex
	 */
	public void hideGroup(int groupIndex) {
		// The argument is ignored; whichever group is recorded is cleared.
		lastShowGroup = -1;
	}

	/**
	 * 返回显示联系人的组ID
	 * 
	 * @return
	 */
	public int getGroupVisibility() {
		return lastShowGroup;
	}

	/**
	 * Handles a tick on one member row and is bound to a group position and a contact id.
	 */
	private class GroupContactListener implements View.OnClickListener {
		private int groupPosition = -1;
		private String contactId = null;

		public GroupContactListener(int groupPosition, String contactId) {
			this.groupPosition = groupPosition;
			this.contactId = contactId;
		}

		@Override
		public void onClick(final View v) {
			// The checkbox's parent is the member row, whose tag is the contact id and whose
			// number text holds the comma-joined numbers.
			final View view = (View) v.getParent();
			final CheckBox checkBox = (CheckBox) v;
			final boolean isChecked = checkBox.isChecked();
			final String phoneNo = ((TextView) view.findViewById(R.id.contactPhoneNo)).getText().toString().trim();

			// Creates an empty selection list for the group on the first touch, which also makes
			// the group count as checked in getView.
			if (checkedGroupContact.get(groupPosition) == null) {
				checkedGroupContact.put(new Integer(groupPosition), new LinkedList<String>());
			}
			final List<String> groupContactList = checkedGroupContact.get(groupPosition);
			// 需要现实选择哪个号码
			if (isChecked) {
				// With several numbers, the tick is undone until the user picks one in a
				// single-choice dialog; closing the dialog without choosing leaves the member
				// unselected.
				if (phoneNo.indexOf(",") > 0) {
					checkBox.setChecked(false);
					final List<ContactInfo.PhoneInfo> phoneInfoList = ContactInfo.getPhoneDetail(context, view.getTag().toString());
					int phoneListSize = phoneInfoList.size();
					final String[] phones = new String[phoneListSize];
					for (int i = 0; i < phoneListSize; i++) {

						// Each choice reads as the number's label, a fixed resource string, " : "
						// and the number.
						phones[i] = phoneInfoList.get(i).getLabel(context) + context.getString(R.string.telephoneLabel) + " : "
								+ phoneInfoList.get(i).getNumber();
					}

					AlertDialog dialog = new AlertDialog.Builder(context).setTitle(R.string.choosePhone)
							.setSingleChoiceItems(phones, -1, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									Log.i(TAG, "Select no: " + phones[which]);
									// If the contact already has a chosen number, its id is added
									// only when missing, so picking again replaces the number
									// without listing the id twice; otherwise the id is added
									// straight away.
									if (contactPhones.containsKey(contactId)) {
										if (!groupContactList.contains(contactId)) {
											groupContactList.add(contactId);
										}
										Log.i(TAG, "Remove group number " + contactPhones.get(contactId));
									} else {
										groupContactList.add(contactId);
									}

									String phoneText = phoneInfoList.get(which).getNumber();
									TextView contactNameView = (TextView) view.findViewById(R.id.contactName);
									contactNameView.setText(v.getTag() + "(" + phoneText + ")");

									// The picked number becomes the contact's chosen number in
									// every group, and the label shows it, for example "Ann(555)".
									contactPhones.put(contactId, phoneText);
									dialog.dismiss();
									checkBox.setChecked(true);
								}
							}).create();
					dialog.show();
					return;
				}
				// A contact with one number is selected with it at once.
				if (!groupContactList.contains(contactId)) {
					groupContactList.add(contactId);
				}
				contactPhones.put(contactId, phoneNo);

			} else {
				// Unticking removes the contact from this group's list and drops its chosen number
				// even when the id was not listed.
				if (groupContactList.contains(contactId)) {
					groupContactList.remove(contactId);
					contactPhones.remove(contactId);
				}
				Log.i(TAG, "Remove contact number " + contactPhones.get(contactId) + ", contactId=" + contactId);
				contactPhones.remove(contactId);
			}
		}
	}

	public String[] getCheckedGroups() {
		// Converts the checked positions to group ids in HashMap iteration order, not in list
		// order.
		String[] tmpIds = new String[checkedGroupContact.size()];
		int index = 0;
		for (int i : checkedGroupContact.keySet()) {
			tmpIds[index++] = groupList.get(i).getId();
		}
		return tmpIds;
	}

	public List<ContactInfo> getCheckContact() {
		// Builds one contact per chosen number across all groups, querying each contact by id and
		// replacing its numbers with the single chosen one.
		List<ContactInfo> resultList = new LinkedList<ContactInfo>();
		for (String tmpContactId : contactPhones.keySet()) {
			ContactInfo tmpContact = ContactInfo.queryContact(context, tmpContactId);
			tmpContact.setPhoneNos(contactPhones.get(tmpContactId));
			resultList.add(tmpContact);
		}
		Log.i(TAG, "Add checkContact  " + resultList.size());
		return resultList;
	}

}

/*
 * Lets the user pick contacts from a full list and, on demand, from a group list, then adds the
 * chosen numbers to the default conference before closing. The contact list is built in onCreate,
 * but the group list is built only the first time its tab is opened, so groupAdapter stays null
 * until then. Tab clicks swap which area is visible. The confirm button reads both adapters'
 * selections, skips numbers already in the conference, sets RESULT_OK and finishes; the quit
 * button and the top-left image only finish.
 */
package com.client.user;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import com.client.common.ContactsUtil;
import com.client.conference.ConferenceInfo;
import com.client.contact.ContactInfo;
import com.client.contact.ContactItemFilterListener;
import com.client.contact.GroupInfo;
import com.client.login.R;
import com.client.ui.AlphabetBar;
import com.client.ui.ContactNoFilterAdapter;
import com.client.ui.GroupCheckableListAdapter;

import java.util.LinkedList;
import java.util.List;

public class ConfMemberAddActivity extends Activity {
	/**
	 * Holds every contact and tracks which ones are checked; the confirm handler reads its
	 * selection.
	 */
	private ContactNoFilterAdapter contactAdapter = null;
	/**
	 * Stays null until initGroup first runs, which is why the confirm handler tests it before use.
	 */
	GroupCheckableListAdapter groupAdapter = null;


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_add);
		// The screen opens on the contact tab, so the group area starts hidden.
		findViewById(R.id.groupView).setVisibility(View.GONE);

		ContactInfo contactInfo = new ContactInfo(this);
		contactAdapter = new ContactNoFilterAdapter(this);
		contactAdapter.setContactList(contactInfo.getAllContacts());
		ListView contactList = (ListView) findViewById(R.id.contactList);
		contactList.setAdapter(contactAdapter);

		AlphabetBar listAlphaBar = (AlphabetBar) findViewById(R.id.listBar);
		listAlphaBar.init(contactList, this);

		contactList
				.setOnItemClickListener(new ContactItemFilterListener(contactAdapter));

		Button groupBut = (Button) findViewById(R.id.groupBut);
		Button contactBut = (Button) findViewById(R.id.contactsBut);

		ViewSwitchListener switchListener = new ViewSwitchListener();
		groupBut.setOnClickListener(switchListener);
		contactBut.setOnClickListener(switchListener);

		// Gives the contacts tab the background that a clicked tab receives in ViewSwitchListener,
		// so its look matches the contact list shown at start.
		switchGroup();

		AddContactListener addContactListener = new AddContactListener();
		Button addContactBut = (Button) this.findViewById(R.id.confirmAddContactBut);
		Button quitBut = (Button) this.findViewById(R.id.quitAddContactBut);
		addContactBut.setOnClickListener(addContactListener);
		quitBut.setOnClickListener(addContactListener);

		ImageView iv_leftImageView = (ImageView) this.findViewById(R.id.iv_left);
		iv_leftImageView.setOnClickListener(new LeftButton_OnClickListener());
	}

	// 最左按钮监听
	class LeftButton_OnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			ConfMemberAddActivity.this.finish();

		}

	}

	/**
	 * Guards initGroup so the group adapter and its click listener are created once, however often
	 * the group tab is clicked.
	 */
	private boolean initGroup = false;

	public class ViewSwitchListener implements View.OnClickListener {

		/**
		 * Both tabs are reset first, then the clicked one alone gets the selected background, so
		 * exactly one tab looks active after any click.
		 */
		public void onClick(View v) {
			ConfMemberAddActivity.this.findViewById(R.id.contactsBut).setBackgroundResource(
					R.drawable.tab_focused_bg);
			ConfMemberAddActivity.this.findViewById(R.id.groupBut).setBackgroundResource(
					R.drawable.tab_focused_bg);
			v.setBackgroundResource(R.drawable.tab_blured_bg);
			switch (v.getId()) {
			case R.id.contactsBut:
				ConfMemberAddActivity.this.findViewById(R.id.allContactArea).setVisibility(View.VISIBLE);
				ConfMemberAddActivity.this.findViewById(R.id.groupView).setVisibility(View.GONE);
				break;
			case R.id.groupBut:
				ConfMemberAddActivity.this.findViewById(R.id.allContactArea).setVisibility(View.GONE);
				ConfMemberAddActivity.this.findViewById(R.id.groupView).setVisibility(View.VISIBLE);
				initGroup();
				break;
			}

		}
	}

	public void switchGroup() {
		ConfMemberAddActivity.this.findViewById(R.id.contactsBut).setBackgroundResource(
				R.drawable.tab_blured_bg);
		ConfMemberAddActivity.this.findViewById(R.id.groupBut).setBackgroundResource(
				R.drawable.tab_focused_bg);
	}

	/**
	 * Lazily builds the group list on first use; later calls do nothing, so checked groups survive
	 * switching tabs back and forth.
	 */
	public void initGroup() {

		if (!initGroup) {
			initGroup = true;
			groupAdapter = new GroupCheckableListAdapter(this);
			groupAdapter.setGroupList(new GroupInfo(this).getAllGroup());
			ListView groupList = (ListView) findViewById(R.id.groupListView);
			groupList.setAdapter(groupAdapter);
			groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					CheckBox checkBox = (CheckBox) view
							.findViewById(R.id.groupCheck);
					// Each tap toggles the row: a checked position is removed and its box cleared,
					// an unchecked one is stored and its box ticked.
					if (groupAdapter.getCheckedGroup().containsKey(position)) {
						groupAdapter.removeId(position);
						checkBox.setChecked(false);
					} else {
						groupAdapter.getCheckedGroup().put(position, null);
						checkBox.setChecked(true);
					}
				}
			});
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back reports RESULT_OK, the same result as confirm, though nothing is added.
		case KeyEvent.KEYCODE_BACK://back
			setResult(Activity.RESULT_OK);
			this.finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	public class AddContactListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// Only the confirm button has a case; for the quit button the switch does nothing and
			// the activity simply finishes with no result set.
			switch (v.getId()) {
			case R.id.confirmAddContactBut:

				List<ContactInfo> selectedContacts = contactAdapter
						.getCheckedContacts();
				List<ContactInfo> groupContacts = new LinkedList<ContactInfo>();
				if (null != groupAdapter) {
					groupContacts = groupAdapter.getCheckContact();
				}

				SharedPreferences mSettings = getSharedPreferences("prefsPWH",
						Activity.MODE_PRIVATE);
				for (ContactInfo contact : selectedContacts) {
					// A contact with several numbers is cut down to its main number before use,
					// and the contact object itself is changed; for example phone numbers "a,b"
					// with main "a" become "a". Without a main number the whole string is kept.
					if (contact.getPhoneNos().contains(",")
							&& contact.getMainPhone() != null) {
						contact.setPhoneNos(contact.getMainPhone());
					}
					String phoneNum = contact.getPhoneNos();
					String phoneName = ContactsUtil
							.queryNameByNum(phoneNum, getApplicationContext());

					ConferenceInfo aConferenceInfo = ConferenceInfo
							.getDefaultConference(mSettings.getString(
									"hostNumber", ""));
					// Numbers already in the conference are skipped, so a contact picked both
					// directly and through a group is added once.
					if (!aConferenceInfo.findMember(phoneNum)) {
						aConferenceInfo.addMember(phoneName, phoneNum, ConferenceInfo.CALLNO, ConferenceInfo.UNFORBID);
					}
				}
				// Group contacts are added as they come, without the several-numbers reduction
				// done above.
				for (ContactInfo contact : groupContacts) {
					System.out.println("phone2:"+contact.getPhoneNos());
					String phoneNum = contact.getPhoneNos();
					String phoneName = ContactsUtil
							.queryNameByNum(phoneNum, getApplicationContext());

					ConferenceInfo aConferenceInfo = ConferenceInfo
							.getDefaultConference(mSettings.getString(
									"hostNumber", ""));
					if (!aConferenceInfo.findMember(phoneNum)) {
						aConferenceInfo.addMember(phoneName, phoneNum, ConferenceInfo.CALLNO, ConferenceInfo.UNFORBID);
					}
				}
			
				setResult(Activity.RESULT_OK);
				break;
			}
			finish();
		}

	}
}

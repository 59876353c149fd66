/*
 * Address book page embedded in MainActivity, with a contacts tab and a groups tab sharing one
 * title bar taken from the parent. Contacts load on a worker thread and reach the list through the
 * handler's FILL_LIST message. Groups and their members load on the main thread through
 * handler.post. The tab buttons set currentTab, and switchTab shows the matching view, menu and
 * highlight. A RESULT_OK from an add, review or edit screen reloads the lists.
 */
package com.client.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.client.contact.ContactAdapter;
import com.client.contact.ContactAddNew;
import com.client.contact.ContactInfo;
import com.client.contact.ContactReview;
import com.client.contact.GlobalMenuControl;
import com.client.contact.GroupInfo;
import com.client.contact.GroupListAdapter;
import com.client.login.R;
import com.client.ui.AlphabetBar;
import com.client.ui.ContactSimpleAdapter;

import java.util.List;

@SuppressLint("HandlerLeak")
public class AddressBookActivity extends Activity {
    public static final String TAB_FIELD = "T";
    /**
     * The two tab values are not used for switching, which goes by the button view ids in
     * currentTab.
     */
    public static final int CONTACT_TAB=1;
    public static final int GROUP_TAB=2;
    public static final int CONTACT_ADD_NEW=19;
    /**
     * Used with mainActivity.startActivityForResult, so this result first reaches the parent
     * activity.
     */
    public static final int CONTACT_REVIEW_REQUEST=17;
    public static final int GROUP_EDIT=18;
    public static final byte FILL_LIST=1;
    public static final String CONTENT="c";
    public static final String ITEM_ID="I";
    private static final int MENU = R.id.contactsMenu;

    public static final String TAG = "ContactManager";
	/**
	 * Holds a tab button's view id, not CONTACT_TAB or GROUP_TAB. switchTab and onActivityResult
	 * compare against it.
	 */
	private int currentTab = R.id.contactTabBut;
	private GroupListAdapter groupListAdapter = null;
	private ContactAdapter contactAdapter = null;
	ListView contactListDetail = null;
	private View menuView = null;

	private ListView groupListView,contactListView;
    

    
	private MainActivity mainActivity;
	private ImageView iv_leftTop;
	private ImageView iv_rightTop;
	protected TextView titleTextView;
	/**
	 * Created as a field of the activity, so it runs on the main thread, where the list views may
	 * be touched.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
    		case AddressBookActivity.FILL_LIST:	
    					// Runs on the main thread after the background load, so the list shown changes
    					// only here. The sidebar is set up again so it indexes the loaded list.
    					contactAdapter.refresh((List<ContactInfo>) msg.obj);
    				    AlphabetBar contactsSideBar=(AlphabetBar)findViewById(R.id.listBar);		
    				    contactsSideBar.init(contactListView, AddressBookActivity.this);
    			
    			 
    			contactsSideBar.invalidate();
    	    	break;
    	    default:
    	    	break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_book);
		initData();
		currentTab=R.id.contactTabBut;
		menuView = GlobalMenuControl.show(this, R.id.contactsMenu);
		contactListDetail = (ListView)findViewById(R.id.groupContactView);
		groupListView = (ListView)findViewById(R.id.groupListView);
		// A tap on a group (not the trailing add-group row) makes it the chosen one and lists its
		// members.
		groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (parent.getItemAtPosition(position) instanceof GroupInfo) {
					groupListAdapter.setSelectPosition(position);
					groupListAdapter.notifyDataSetChanged();
					fillGroupContact(position, ((GroupInfo) parent.getItemAtPosition(position)).getId());
				}
			}
		});
        // Must exist before fillContacts below sets it on the list. Because it is non-null, the
        // later switchTab call does not load contacts a second time.
        contactAdapter=new ContactAdapter(this);
        contactListView=(ListView)findViewById(R.id.contactListView);
        fillContacts();
    	contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, 
						View view, int position, long id) {
					Intent intent;
					// Marks the tapped contact by id and opens its detail area in the tapped row
					// view before the review screen opens.
					contactAdapter.selectItem(((ContactInfo) parent
							.getItemAtPosition(position)).getId());
					view.findViewById(R.id.contactDetail).setVisibility(
							View.VISIBLE);
					// Started through the parent, carrying the contact id and lookup key the
					// review screen reads.
					intent = new Intent(mainActivity, ContactReview.class);
					ContactInfo tmpContact = (ContactInfo) contactAdapter.getItem(position);
					intent.putExtra("contactId", tmpContact.getId());
					intent.putExtra("lookup", tmpContact.getLookupKey());
					mainActivity.startActivityForResult(intent, CONTACT_REVIEW_REQUEST);
				}
			});
		    
			Button btnT1 = (Button) findViewById(R.id.contactTabBut);
			Button btnT2 = (Button) findViewById(R.id.groupTabBut);
			ManagerSwitchListener managerSwitchListener=new ManagerSwitchListener();
			btnT1.setOnClickListener(managerSwitchListener);
			btnT2.setOnClickListener(managerSwitchListener);
			switchTab();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.address_book, menu);
		return true;
	}
	private  void initData(){
		// Needs this activity to be hosted by MainActivity. Outside it, getParent is null and the
		// next line throws.
		mainActivity=(MainActivity)getParent();
		iv_leftTop=mainActivity.getLeftImageView();
		iv_rightTop=mainActivity.getRightImageView();
		titleTextView=mainActivity.getTitleTextView();
		iv_rightTop.setVisibility(View.VISIBLE);
	    iv_leftTop.setVisibility(View.INVISIBLE);
	    iv_rightTop.setScaleType(ImageView.ScaleType.FIT_XY);
		iv_rightTop.setImageResource(R.drawable.add_contact);
		titleTextView.setText(R.string.strTitleAddressBoss);
		ContactAddListener contactsAddListener=new ContactAddListener();
		iv_rightTop.setOnClickListener(contactsAddListener);
	}
	public  class ContactAddListener implements View.OnClickListener{
		public void onClick(View v){
			addNewContact();
		}
	}
	public void addNewContact(){
		Intent intent;
		intent = new Intent(mainActivity, ContactAddNew.class);
		startActivityForResult(intent, CONTACT_ADD_NEW);
	}
	
	/**
	 * The add screen's result, and the card's handed on by MainActivity: an added, edited or
	 * deleted contact shows in the lists.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any OK result reloads contacts, whatever the request code. Groups reload only while
		// their tab is showing, since switching to that tab loads them anyway.
		if (resultCode == RESULT_OK) {
			fillContacts();
			if (currentTab == R.id.groupTabBut) {
				fillGroups();
			}
		}
	}

	public void fillContacts(){
    	// The adapter and sidebar are set before the data arrives. The handler indexes the sidebar
    	// again once the list is filled.
    	contactListView.setAdapter(contactAdapter);
		AlphabetBar contactsSideBar=(AlphabetBar)findViewById(R.id.listBar);		
		contactsSideBar.init(contactListView, this);
		new Thread() {
			@Override
		    public void run() {
				// getAllContacts runs off the main thread. Its list goes to the handler as
				// msg.obj, and only the handler applies it.
				handler.obtainMessage(AddressBookActivity.FILL_LIST, new ContactInfo(AddressBookActivity.this).getAllContacts()).sendToTarget();
		    }
		}.start();
	}
	
	public void fillGroups(){
		// Posting puts the group query on the main thread after messages already queued, not on a
		// worker thread.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				// On the first load there is no adapter, so position 0 is used. That selects the
				// first group when there is one. With no groups the count is 1, 0 + 1 < 1 fails,
				// and the detail list keeps its old adapter.
				int oldSelectPosition = 0;
				if(groupListAdapter != null){
					oldSelectPosition = groupListAdapter.getSelectPosition();
				}
				List<GroupInfo> groupList = new GroupInfo(AddressBookActivity.this).getAllGroup();
				groupListAdapter = new GroupListAdapter(AddressBookActivity.this, groupList);
				// Restores the selection only when it is still a group: the last row is the
				// add-group row. With 3 groups the count is 4, so old position 2 is restored (3 < 4).
				if(oldSelectPosition + 1 < groupListAdapter.getCount()){
					groupListAdapter.setSelectPosition(oldSelectPosition);
					fillGroupContact(groupListAdapter.getSelectPosition(), groupList.get(groupListAdapter.getSelectPosition()).getId());
				}
				groupListView.setAdapter(groupListAdapter);
			}
		});
	}

	public void fillGroupContact(int groupPosition, String groupId){
		List<ContactInfo> contactList = new GroupInfo(AddressBookActivity.this).getGroupContact(groupId);
		// This local adapter hides the contactAdapter field. Each call builds a fresh one for the
		// detail list and leaves the contacts tab's adapter untouched.
		ContactSimpleAdapter contactAdapter = new ContactSimpleAdapter(AddressBookActivity.this);
		contactAdapter.setContactList(contactList);
		contactListDetail.setAdapter(contactAdapter);
	}

	/**
	 * Hides both menus, then shows the given id. It expects one of the two menu ids inside
	 * menuView.
	 */
	public void showMenu(int menu_id){
		menuView.findViewById(R.id.contactMenu).setVisibility(View.GONE);
		menuView.findViewById(R.id.groupMenu).setVisibility(View.GONE);
		menuView.findViewById(menu_id).setVisibility(View.VISIBLE);
	}
	
	/**
	 * Blurs both tab buttons, then highlights the one in currentTab. Contacts load here only when
	 * no adapter exists, while groups reload on every switch to their tab.
	 */
	public void switchTab(){
		findViewById(R.id.contactTabBut).setBackgroundResource(R.drawable.tab_blured_bg);
		findViewById(R.id.groupTabBut).setBackgroundResource(R.drawable.tab_blured_bg);
		findViewById(currentTab).setBackgroundResource(R.drawable.tab_focused_bg);
		switch(currentTab){
		case R.id.contactTabBut:
			if(contactAdapter == null){
				fillContacts();
			}
			findViewById(R.id.contactManageView).setVisibility(View.VISIBLE);
			findViewById(R.id.groupManageView).setVisibility(View.GONE);
			menuView.findViewById(R.id.contactMenu).setVisibility(View.VISIBLE);
			menuView.findViewById(R.id.groupMenu).setVisibility(View.GONE);
			break;
		case R.id.groupTabBut:
			fillGroups();
			findViewById(R.id.contactManageView).setVisibility(View.GONE);
			findViewById(R.id.groupManageView).setVisibility(View.VISIBLE);	
			menuView.findViewById(R.id.contactMenu).setVisibility(View.GONE);
			menuView.findViewById(R.id.groupMenu).setVisibility(View.VISIBLE);
			break;
		}
	}
	public class ManagerSwitchListener implements View.OnClickListener{
		public void onClick(View v){
			// currentTab is set before the switch. Any other view id returns early without calling
			// switchTab.
			currentTab = v.getId();
			switch(v.getId()){
			case R.id.contactTabBut:
				showMenu(R.id.contactMenu);
				break;
			case R.id.groupTabBut:
				showMenu(R.id.groupMenu);
				break;
			default:
				return;
			}
			switchTab();
		}
	}
}

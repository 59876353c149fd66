/*
 * Dial screen that runs inside a parent MainActivity and uses that parent's title bar. The
 * phoneNumStr field is the shared state: key handlers edit it, then call showNum to redraw the
 * title and showList to pick a list, which is the stored call log when the string is empty and
 * matching contacts otherwise. Dialing from the keypad, a log row or a contact row checks login
 * and then runs ConfStartTask. That task asks ConfControl to start a conference and logs the
 * number through DBHelper. On a success code it resets the host's ConferenceInfo with the called
 * party as its member and opens ConflistActivity.
 */
package com.client.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.client.common.ConfControl;
import com.client.common.ContactsUtil;
import com.client.common.PublicUtil;
import com.client.conference.ConferenceInfo;
import com.client.controller.ContactManager;
import com.client.db.DBHelper;
import com.client.login.R;
import com.client.module.DialLog;
import com.client.module.PhoneContact;
import com.client.ui.ContactsAdapter;
import com.client.ui.DialLogAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

public class CallActivity extends Activity {

	/**
	 * Request code for CallRecordsActivity, opened from the title bar's right button.
	 */
	public static final int TOPRIGHT_ID = 0x1001;
	/**
	 * Request code passed to the parent MainActivity when it starts MultiConfActivity, so that
	 * result goes to the parent rather than to this activity.
	 */
	public static final int CONF_ADD_REN = 0x14;
	protected TextView titleTextView;
	protected TextView calltoTextView;
	private ImageView iv_leftTop;
	private ImageView iv_rightTop;
	private ListView listDiallogs;
	private DialLogAdapter diallogAdapter;
	/**
	 * Backing list for diallogAdapter. DialLogTask refills it in place, so the adapter keeps
	 * holding the same list object.
	 */
	private List<DialLog> listItem = null;

// 联系人相关
	private ListView listContacts;
	private ContactsAdapter contactAdapter;
	private ContactManager contactManager;
	private List<PhoneContact> contacts; // 获取到的联系人
	/** 拨号盘 */
	private View dialPlateLl;
	/** 要拨打的号码 */

	private String phoneNumStr = "";
	/**
	 * Created in dialNumber and dismissed by ConfStartTask. Each dial replaces it with a new
	 * dialog.
	 */
	private ProgressDialog progressDialog;

	/**
	 * 主activity的引用
	 */
	private MainActivity mainActivity;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_call);

		// Must run after setContentView, because it looks up the keypad views in this layout. It
		// also sets mainActivity, which the tasks and the context-menu handler use later.
		initData();
		
// 联系人相关	
		    listDiallogs = (ListView)findViewById(R.id.callOutListView);
			listContacts = (ListView)findViewById(R.id.contactsListView);

			dialPlateLl = findViewById(R.id.dialPanel);
			listItem = new ArrayList<DialLog>();
			diallogAdapter = new DialLogAdapter(this, listItem);
			
			listDiallogs.setAdapter(diallogAdapter);
			
			contactManager = new ContactManager();
			// ContactSearchTask later calls findByNumber on this same manager instance.
			contactManager.getPhoneContacts(this);
			// Starts empty; ContactSearchTask refills it in place so contactAdapter keeps the same
			// reference.
			contacts = new ArrayList<PhoneContact>();
			contactAdapter = new ContactsAdapter(this, contacts);
			
			listContacts.setAdapter(contactAdapter);
			
			
			listContacts.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View view, int index,
						long arg3) {
				    

					// The index refers to the contacts list as last filled. phoneNumStr is
					// replaced with the tapped number so the title shows what was dialed.
					dialNumber(contacts.get(index).getPhoneNumber());
					phoneNumStr = contacts.get(index).getPhoneNumber();
		    		showNum();

				}

			});
			
			listDiallogs.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View view, int index,
						long arg3) {
					dialNumber(listItem.get(index).getNumber());
					phoneNumStr = listItem.get(index).getNumber();
		    		showNum();

				}

			});
			
			
			// Only call-log rows get this menu. Group 1, item 0 is the pair that
			// onContextItemSelected treats as delete.
			listDiallogs.setOnCreateContextMenuListener(new OnCreateContextMenuListener(){
				public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
				{
					menu.setHeaderTitle("请选择");
					menu.add(1,0,0,"删除记录");
				}
			});
			 
			// phoneNumStr is still empty here, so this first call loads the call log.
			showList();

	}
	
	
	/**
	 * params[0] is the number to call. The number is written to the log only after confStart
	 * returns and its text parses, because any exception before the insert skips it.
	 */
	private class ConfStartTask extends AsyncTask<String, Integer, JSONObject> {
		private String calledNumber;
		@Override
		protected JSONObject doInBackground(String... params) {
			calledNumber = params[0];
			ConfControl confControl = new ConfControl(mainActivity);
			JSONObject result = null;
					try {
						String responseResultStr = confControl.confStart(calledNumber);
						JSONTokener jsonParser = new JSONTokener(responseResultStr);
						// A response that parses to something other than a JSON object throws
						// ClassCastException, which the catch handles like any other failure.
						result = (JSONObject) jsonParser.nextValue();  
						
						
						
						 ContentValues cv = new ContentValues();
				            cv.put("phone",calledNumber);

				      
				    	DBHelper helper = new DBHelper(mainActivity.getApplicationContext());
				    	// The insert follows a successful parse whatever the response code is, so
				    	// rejected requests are logged too.
				    	helper.insert(cv);
				    	helper.close();

				  

					} catch (Exception e) {
						// On failure the dialog is closed here and null is returned, so
						// onPostExecute's getString throws and its catch tells the user.
						progressDialog.dismiss();
						System.out.print(e.toString());
						return null;
					}

			
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			try{
			// A "code" of "0" is success. Any other code hands the whole response to
			// showLoginActivity. A missing "code" key throws and lands in the catch below.
			if (!(result.getString("code").equals("0"))){
				progressDialog.dismiss();
                PublicUtil.showLoginActivity(CallActivity.this,result);
			}else{
				progressDialog.dismiss();
				// The conference is looked up by the host number stored in the "prefsPWH"
				// preferences, defaulting to an empty string. removeAll clears earlier members so
				// the called party becomes the only member.
				ConferenceInfo aConferenceInfo = ConferenceInfo.getDefaultConference(getSharedPreferences("prefsPWH", MODE_PRIVATE).getString("hostNumber", ""));
				aConferenceInfo.removeAll();
				//添加第一个会议成员
				
				String number = ContactsUtil.queryNameByNum(calledNumber,getApplicationContext());
				// Despite its name, this variable holds the contact name. A null lookup falls back
				// to the fixed placeholder text.
				if (number == null)
				{
					number = "未知";				
				}
					aConferenceInfo.addMember(number,calledNumber,ConferenceInfo.CALLNO,ConferenceInfo.UNFORBID);

			showNum();
			Intent intent = new Intent();
			intent.setClass(CallActivity.this, ConflistActivity.class);
			// Uses request code 8193, the same one used for the login prompts.
			CallActivity.this.startActivityForResult(intent, 8193);
			}
			
			}catch(Exception e){
					System.out.print(e.toString());
					PublicUtil.showRequestFailed(CallActivity.this);
					return ;	
				}
         
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// The position indexes listItem; this holds because the menu is only attached to the
		// call-log list.
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		
		// Only group 1, item 0 is handled. Every selection, handled or not, still falls through to
		// super.
		switch (item.getGroupId())
		{
		    case 1:
		    switch (item.getItemId())
			{
			case 0:
				DialLog dialLog = listItem.get(menuInfo.position);   
		        DBHelper helper = new DBHelper(mainActivity.getApplicationContext());
		        // Returns the number of rows deleted, so 0 means no row matched the id.
		        int res = helper.deleteById(dialLog.getId());
		        helper.close();
		        if (res == 0)
		        {
		        	Toast.makeText(this, "删除失败", Toast.LENGTH_SHORT).show();  
		        	
		        }else{
		        	Toast.makeText(this, "成功删除了"+res +"行的数据", Toast.LENGTH_SHORT).show();  
				  
		        }
				
				// Reloads through showList. If digits are typed, this shows contact matches rather
				// than the log.
				showList();

				break;

			default:
				break;

			}
		}
		

		return super.onContextItemSelected(item);
	}
	
	
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.call, menu);
		return true;
	}

	/**
	 * 初始化页面元素
	 */
	private void initData() {
		// Assumes the activity is embedded in a MainActivity. Every title-bar view below comes
		// from that parent.
		mainActivity = (MainActivity) this.getParent();
		
		iv_leftTop = mainActivity.getLeftImageView();
		
		iv_rightTop = mainActivity.getRightImageView();
		iv_rightTop.setScaleType(ScaleType.FIT_XY);
		iv_rightTop.setImageResource(R.drawable.titleright_button);

		titleTextView = mainActivity.getTitleTextView();

		
		iv_rightTop.setVisibility(View.VISIBLE);
		iv_rightTop.setOnClickListener(new RightButton_OnClickListener());


		// The left title button is hidden while this screen is shown.
		iv_leftTop.setVisibility(View.INVISIBLE);
		
		titleTextView.setText(R.string.strTitleCall);
		LinearLayout oneImageView = (LinearLayout) findViewById(R.id.oneImageView);
		// Each key's listener carries its own character, which addPhoneNum appends on every tap.
		oneImageView.setOnClickListener(new NumberKey_OnClickListener("1"));
		LinearLayout twoImageView = (LinearLayout) findViewById(R.id.twoImageView);
		twoImageView.setOnClickListener(new NumberKey_OnClickListener("2"));
		LinearLayout threeImageView = (LinearLayout) findViewById(R.id.threeImageView);
		threeImageView.setOnClickListener(new NumberKey_OnClickListener("3"));
		LinearLayout fourImageView = (LinearLayout) findViewById(R.id.fourImageView);
		fourImageView.setOnClickListener(new NumberKey_OnClickListener("4"));
		LinearLayout fiveImageView = (LinearLayout) findViewById(R.id.fiveImageView);
		fiveImageView.setOnClickListener(new NumberKey_OnClickListener("5"));
		LinearLayout sixImageView = (LinearLayout) findViewById(R.id.sixImageView);
		sixImageView.setOnClickListener(new NumberKey_OnClickListener("6"));
		LinearLayout sevenImageView = (LinearLayout) findViewById(R.id.sevenImageView);
		sevenImageView.setOnClickListener(new NumberKey_OnClickListener("7"));
		LinearLayout eightImageView = (LinearLayout) findViewById(R.id.eightImageView);
		eightImageView.setOnClickListener(new NumberKey_OnClickListener("8"));
		LinearLayout nineImageView = (LinearLayout) findViewById(R.id.nineImageView);
		nineImageView.setOnClickListener(new NumberKey_OnClickListener("9"));
		LinearLayout zeroImageView = (LinearLayout) findViewById(R.id.zeroImageView);
		zeroImageView.setOnClickListener(new NumberKey_OnClickListener("0"));
		LinearLayout xingImageView = (LinearLayout) findViewById(R.id.xingImageView);
		xingImageView.setOnClickListener(new NumberKey_OnClickListener("*"));
		LinearLayout jinImageView = (LinearLayout) findViewById(R.id.jinImageView);
		jinImageView.setOnClickListener(new NumberKey_OnClickListener("#"));
		
		LinearLayout deleteImageView = (LinearLayout) findViewById(R.id.deleteImageView);
		deleteImageView.setOnClickListener(new DeleteKey_OnClickListener());
		
		LinearLayout addrenImageView = (LinearLayout) findViewById(R.id.addrenImageView);
		addrenImageView.setOnClickListener(new AddRen_OnClickListener());
		
		LinearLayout calltoLinearLayout = (LinearLayout) findViewById(R.id.calltoButton);
		calltoLinearLayout.setOnClickListener(new CallTo_OnClickListener());
		calltoTextView = (TextView)findViewById(R.id.dialplate_tv_dialpanel);



		
		
	}

	/**
	 * An empty number shows the stored call log; otherwise it shows contacts matching the digits
	 * typed, which the task gets as its parameter. Each task's onPostExecute clears its backing
	 * list before refilling it, so a search that ends after another replaces its rows.
	 */
	private void showList(){
		if (phoneNumStr.length() == 0)
		{
			DialLogTask task = new DialLogTask();
			task.execute();
			
		}else{
			ContactSearchTask task= new ContactSearchTask();
			task.execute(phoneNumStr);	
			
		}
		
		
	}
	/**
	 * Caps the number at 20 characters. Taps past that are dropped, but the caller still runs
	 * showNum and showList.
	 */
	private void addPhoneNum(String number) {

		if (phoneNumStr.length() < 20) {
			
			
			phoneNumStr = phoneNumStr + number ;
		}
	
		
	}
	
	/**
	 * Title size steps down with length: up to 11 characters use 24, 12 to 15 use 22, and 16 or
	 * more use 18. For example, a 12-digit number gets 22. An empty number restores the fixed
	 * title but leaves the last size set.
	 */
	private void showNum(){
		if (phoneNumStr.length() == 0 )
		{
			    titleTextView.setText("最近呼叫");
			    
		}else{
			 if (phoneNumStr.length() > 15)
	                titleTextView.setTextSize(18);
	            else if (phoneNumStr.length() > 11)
	                titleTextView.setTextSize(22);
	            else
	                titleTextView.setTextSize(24);	
			 



			 titleTextView.setText(phoneNumStr);
		
			
		}
	}

	// 拨打电话
	private void dialNumber(String number) {

		 // Logged-out users get LoginDialogActivity instead, and no call task starts.
		 if (PublicUtil.checkUserLogin(this)) {	
			    // Indeterminate and cancelable: the back key can close the dialog but a touch
			    // outside cannot. The empty cancel listener leaves the running task alone.
			    progressDialog = ProgressDialog.show(this,null, "请稍候,系统将自动回拨您的电话,请接听.",true,true);           
	            progressDialog.setCanceledOnTouchOutside(false);
	            progressDialog.setOnCancelListener(new OnCancelListener(){

					@Override
					public void onCancel(DialogInterface arg0) {
						

					
					}});
	            // A fresh task each time, since one AsyncTask instance can only execute once.
	            ConfStartTask task = new ConfStartTask();
	    		task.execute(number);

		} 	else {
			Intent intent = new Intent();
			intent.setClass(CallActivity.this, LoginDialogActivity.class);
			CallActivity.this.startActivityForResult(intent,
					8193);

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		
		
	}

	
	@Override
	protected void onPause(){
		super.onPause();	
	}


/**
 * 异步更新通话记录
 */
private class DialLogTask extends
		AsyncTask<Object, Integer, ArrayList<DialLog>> {
	@Override
	protected ArrayList<DialLog> doInBackground(Object... params) {

		// Reads every row the cursor returns and turns each stored phone number into a contact
		// name, with the placeholder text when no contact matches.
		DBHelper helper = new DBHelper(mainActivity.getApplicationContext());
		Cursor c = helper.queryTheCursor();

		ArrayList<DialLog> list = null;		
		try {		
		 list = new ArrayList<DialLog>();
			// If a row throws, the rows read so far are still returned. A null cursor throws on
			// moveToNext and yields the empty list.
			while (c.moveToNext()) { 
				String name = 
				ContactsUtil.queryNameByNum(c.getString(c
						.getColumnIndex("phone")),
						mainActivity.getApplicationContext());
				if (name == null){
					name = "未知";
						
				}
				DialLog aDialLog = new DialLog();
				
				aDialLog.setId(c.getLong(c.getColumnIndex("_id")));
				
				aDialLog.setName(name);
				aDialLog.setNumber(c.getString(c
				 .getColumnIndex("phone")));
				aDialLog.setDate(c.getString(c
				.getColumnIndex("str_date")));
			   aDialLog.setTime(c.getString(c
				.getColumnIndex("str_time")));
				list.add(aDialLog);
				
					
			}
			
			
		} catch (Exception e) {
			System.out.print(e.toString());
			
		}finally{
			// The cursor is closed before its helper.
			if (c != null) {
				c.close();
			}
			helper.close();
		}
		
		return list;
	}

	@Override
	protected void onPostExecute(ArrayList<DialLog> result) {
		try {
			   // Runs on the UI thread. The list is swapped in place and then the adapter is told
			   // it changed.
			   listItem.clear();
			   listItem.addAll(result);
		       if (diallogAdapter != null )
		        {
		       	diallogAdapter.notifyDataSetChanged();
		        }
		        
		   
		       // The log is shown together with the right button, and contacts are hidden.
		       // ContactSearchTask does the reverse.
		       listDiallogs.setVisibility(View.VISIBLE);		        
		       iv_rightTop.setVisibility(View.VISIBLE);
		       listContacts.setVisibility(View.GONE);
	
		} catch (Exception e) {
			System.out.print(e.toString());
			return;
		}

	}

		
}


/**
 * 异步更新联系人
 */
private class ContactSearchTask extends
		AsyncTask<Object, Integer, List<PhoneContact>> {
	@Override
	protected List<PhoneContact> doInBackground(Object... params) {

		 // If findByNumber throws, this empty list is returned, so the screen shows no matches.
		 List<PhoneContact> list = new ArrayList<PhoneContact>();		
		try {		
			// The search string is phoneNumStr as it was when showList ran. Each later key press
			// starts its own search.
			list = contactManager.findByNumber((String) params[0]);
			
		} catch (Exception e) {
			System.out.print(e.toString());
			
		}
		
		return list;
	}

	@Override
	protected void onPostExecute(List<PhoneContact> result) {
		try {
			   contacts.clear();
			   contacts.addAll(result);
		       if (contactAdapter != null )
		        {
		       	contactAdapter.notifyDataSetChanged();
		        }
		        
		   
		       listContacts.setVisibility(View.VISIBLE);
		       listDiallogs.setVisibility(View.GONE);
			 // The right title button is hidden while contact matches are shown.
			 iv_rightTop.setVisibility(View.GONE);

		} catch (Exception e) {
			System.out.print(e.toString());
			return;
		}

	}

		
}


	/**
	 * 数字键点击事件
	 */
	class NumberKey_OnClickListener implements OnClickListener {
		private String key_number;
		
		public NumberKey_OnClickListener(String key_number){
			this.key_number=key_number;	
		}
		@Override
		public void onClick(View v) {
			// Order matters: the number is updated first so that both the title and the chosen
			// list reflect the new digit.
			addPhoneNum(key_number);
			showNum();
			showList();
		}
	}
	
	/**
	 * 拨号键点击事件
	 */
	class CallTo_OnClickListener implements OnClickListener {
		

		@Override
		public void onClick(View v) {
			// Numbers shorter than 3 characters are ignored without feedback.
			if (phoneNumStr.length() >= 3)
			dialNumber(phoneNumStr);
		}
	}	
	
	
	/**
	 * 删除 键点击事件
	 */
	class DeleteKey_OnClickListener implements OnClickListener {
		

		@Override
		public void onClick(View v) {
			if (phoneNumStr.length() > 0) {
				// Drops the last character. When the number is already empty, nothing is redrawn.
				phoneNumStr = phoneNumStr.substring(0, phoneNumStr.length() - 1);
				
				showNum();
				showList();
			

			}
		}
	}	
	
	/**
	 * add 多人会议
	 */
	class AddRen_OnClickListener implements OnClickListener {



		@Override
		public void onClick(View v) {
			
			
			if(PublicUtil.checkUserLogin(CallActivity.this))
	        {

	            // Started through mainActivity, so the result arrives at the parent with
	            // CONF_ADD_REN.
	            Intent intent = new Intent(mainActivity,MultiConfActivity.class);
	            mainActivity.startActivityForResult(intent, CONF_ADD_REN);

	        } else {
	            Intent intent = new Intent();
	            intent.setClass(CallActivity.this, LoginDialogActivity.class);
	            CallActivity.this.startActivityForResult(intent, 8193);
	      
	        }
		}
	}	

	class RightButton_OnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {

			if(PublicUtil.checkUserLogin(CallActivity.this))
	        {

	            Intent intent = new Intent();
			intent.setClass(CallActivity.this,CallRecordsActivity.class);
				
					CallActivity.this.startActivityForResult(intent, TOPRIGHT_ID);
					

	        } else {
	            Intent intent = new Intent();
	            intent.setClass(CallActivity.this, LoginDialogActivity.class);
	            CallActivity.this.startActivityForResult(intent, 8193);
	      
	        }
			
		}
	}
	
	
	/**
	 * Uses GONE rather than INVISIBLE, so a hidden dial panel gives up its layout space.
	 */
	public void setShowDialPlate(boolean ishow) {
		if (ishow) {
			dialPlateLl.setVisibility(View.VISIBLE);
		} else {
			dialPlateLl.setVisibility(View.GONE);
		}
	}

	/**
	 * Any state other than VISIBLE, including INVISIBLE, switches the panel to shown.
	 */
	public void changeDialplateVisible() {
		if (dialPlateLl.getVisibility() == View.VISIBLE) {
			setShowDialPlate(false);
		} else {
			setShowDialPlate(true);
		}
	}

	/**
	 * True only when the panel is VISIBLE. Both INVISIBLE and GONE report false.
	 */
	public boolean getShowDialPlate() {
		return dialPlateLl.getVisibility() == View.VISIBLE;
	}

}

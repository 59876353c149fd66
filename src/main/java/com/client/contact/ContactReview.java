/*
 * Shows one device contact read-only. onCreate reads the contact id, lookup key, panel index "T"
 * and caller class name "from" from the launching intent and loads the contact. reviewContact then
 * fills the screen with phones, emails, the first birthday event, the first organization, the name
 * and the photo. A phone row's call button starts a ConfStartTask. On a "0" code the task makes
 * the called number the only member of the default conference and opens ConflistActivity. A
 * successful edit through ContactEdit, or a confirmed delete, finishes this screen with RESULT_OK
 * and an intent back to the caller class.
 */
package com.client.contact;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.client.common.ConfControl;
import com.client.common.ContactsUtil;
import com.client.common.PublicUtil;
import com.client.common.StringUtils;
import com.client.conference.ConferenceInfo;
import com.client.contact.ContactInfo.EmailInfo;
import com.client.contact.ContactInfo.EventInfo;
import com.client.contact.ContactInfo.OrganizationInfo;
import com.client.contact.ContactInfo.PhoneInfo;
import com.client.db.DBHelper;
import com.client.login.R;
import com.client.user.AddressBookActivity;
import com.client.user.ConflistActivity;
import com.client.user.LoginDialogActivity;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

public class ContactReview extends Activity implements View.OnClickListener {
	public final static String LOCATION = ContactReview.class.getName();
	protected ImageView btn_leftTop, btn_rightTop;
	private static final int REQUEST_EDIT = 17;
	public static final int CONF_LIST_REQUEST = 1;
	private ProgressDialog progressDialog;
	/**
	 * Selects which item GlobalMenuControl.show leaves visible in the inflated menu panel.
	 */
	private int MENU = GlobalMenuControl.CONTACT_INFO_MENU;
	private View menuView = null;
	LinearLayout phoneArea = null;
	LinearLayout emailArea = null;
	List<PhoneInfo> removedPhones = new LinkedList<PhoneInfo>();
	List<EmailInfo> removedEmailList = new LinkedList<EmailInfo>();
	String contactImagePath = null;
	int fillPrent = LayoutParams.FILL_PARENT;
	List<PhoneInfo> phoneList = null;
	List<EmailInfo> emailList = null;
	List<EventInfo> eventList = null;
	List<OrganizationInfo> orgList = null;
	EventInfo event = null;
	OrganizationInfo orgInfo = null;
	ImageView contactImage = null;
	ContactInfo contact = null;
	String contactId = null;
	String lookupId = null;
	/**
	 * Panel index from extra "T", -1 when absent; value 2 hides the review menu, and it is
	 * forwarded to ContactEdit and back to the caller, where negatives become 1.
	 */
	private int pannelId = -1;
	/**
	 * Fully qualified class name of the caller, resolved with Class.forName to build the return
	 * intent; null falls back to AddressBookActivity.
	 */
	private String from = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_review_layout);
		// Must run after setContentView, because it looks up the top-bar image views in that
		// layout.
		initData();
		menuView = GlobalMenuControl.show(this, MENU);
		menuView.setOnClickListener(this);
		fillPrent = LayoutParams.FILL_PARENT;
		from = this.getIntent().getStringExtra("from");
		pannelId = this.getIntent().getIntExtra("T", -1);
		contactId = this.getIntent().getStringExtra("contactId");
		lookupId = this.getIntent().getStringExtra("lookup");
		// The contact must be loaded before reviewContact, which reads its name and photo.
		contact = ContactInfo.queryContact(this, contactId, lookupId);
		ImageView backBut = (ImageView) menuView.findViewById(R.id.goBackBut);
		backBut.setOnClickListener(this);
		reviewContact();
	}
	private void initData(){
		btn_leftTop = (ImageView)findViewById(R.id.iv_left);
		btn_rightTop = (ImageView)findViewById(R.id.iv_right);
		btn_rightTop.setVisibility(View.VISIBLE);
		btn_leftTop.setVisibility(View.VISIBLE);
		btn_leftTop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btn_rightTop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens ContactEdit for the same contact and panel; its RESULT_OK comes back to
				// onActivityResult under REQUEST_EDIT.
				Intent intent = new Intent(ContactReview.this,
						ContactEdit.class);
				intent.putExtra("contactId", contactId);
				intent.putExtra("lookup", lookupId);
				intent.putExtra("T", pannelId);
				startActivityForResult(intent, REQUEST_EDIT);
			}
		});
	}
	private void reviewContact() {
		// Display phone info
		phoneList = ContactInfo.getPhoneDetail(this, contactId);
		phoneArea = (LinearLayout) findViewById(R.id.keyInfoArea);
		phoneArea.removeAllViewsInLayout();
		if (phoneList.size() > 0) {
			for (PhoneInfo phoneInfo : phoneList) {
				this.addReviewPhone(phoneInfo.getType(), phoneInfo.getNumber(),
						phoneInfo.getId());
			}
		} else {
			// With no phones, one phone row layout is added without filling its fields, so the
			// area still shows the row's default content.
			LayoutInflater mInflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View phoneLayout = mInflater.inflate(
					R.layout.phone_review_layout, null);
			phoneArea.addView(phoneLayout, new LayoutParams(fillPrent,
					fillPrent));
		}
		//Display email info
		emailList = ContactInfo.getEmailDetail(this, contactId);
		// Email rows go into the same keyInfoArea as the phone rows and are appended after them
		// without clearing.
		emailArea = (LinearLayout) findViewById(R.id.keyInfoArea);
		if (emailList.size() > 0) {
			for (EmailInfo email : emailList) {
				this.addReviewEmail(email.getType(), email.getEmail(), email
						.getId());
			}
		} else {
			LayoutInflater mInflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View emailLayout = mInflater.inflate(
					R.layout.email_review_layout, null);
			emailArea.addView(emailLayout, new LayoutParams(fillPrent,
					fillPrent));
		}
		//Display birthday info
		eventList = ContactInfo.getEventDetail(this, contactId);
		TextView contactBirthday = (TextView)this.findViewById(R.id.contactBirthday);
		// Only the first birthday-type event is shown and kept in event; if there is none, the
		// birthday text keeps its layout default.
		for(EventInfo tmpEvent:this.eventList){
			if(tmpEvent.getEventType() == Event.TYPE_BIRTHDAY){
				contactBirthday.setText(tmpEvent.getEvent());
				event = tmpEvent;
				break;
			}
		}
		//Display org info
		orgList = ContactInfo.getOrgDetail(this, contactId); 
		TextView orgEditText = (TextView)this.findViewById(R.id.contactCompany);
		// The loop breaks after the first element, so only the first organization is shown; an
		// empty list leaves the company text unchanged.
		for(OrganizationInfo org:this.orgList){
			orgEditText.setText(org.getOrganization());
			this.orgInfo = org;
			break;
		}
		
		//Display name info
		TextView contactName = (TextView)this.findViewById(R.id.contactName);
		contactName.setText(contact.getName());
		contactImage = (ImageView)this.findViewById(R.id.contactPhoto);
		renderedContactImage(contactId);
		Button removecontactBut = (Button)this.findViewById(R.id.removeContactInfoBut);
		removecontactBut.setOnClickListener(this);
		if(pannelId == 2){
			this.findViewById(R.id.reviewMenu).setVisibility(View.GONE);
		}else
		{
			this.findViewById(R.id.reviewMenu).setVisibility(View.VISIBLE);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;

		// The MENU key is consumed by returning true, so no options menu opens; all other keys get
		// the default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			ret = true;
			break;

		default: {
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		}

		return ret;
	}
	
	/**
	 * The photo comes from the loaded contact field at ContactInfo.PHOTO_SIZE.
	 */
	public void renderedContactImage(String contactId){
		Bitmap contactPhoto = contact.getContactPhoto(this, ContactInfo.PHOTO_SIZE);
		contactImage.setImageBitmap(contactPhoto);
	}
	/**
	 * Inflates one phone row whose label joins the platform's localized label for the phone type
	 * with the app's telephone suffix; the call button's listener carries the number.
	 */
	public void addReviewPhone(int type, String value, String phoneId) {
		LayoutInflater mInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View phoneLayout = mInflater.inflate(R.layout.phone_review_layout, null);
		TextView phoneLabel = (TextView) phoneLayout.findViewById(R.id.contactPhoneLabel);
		phoneLabel.setText(getResources().
				getText(Phone.getTypeLabelResource(type))+getResources().getString(R.string.telephoneLabel));
		TextView contactPhone = (TextView) phoneLayout.findViewById(R.id.contactPhone);
		contactPhone.setText(value);
		ImageView callContactBut = (ImageView) phoneLayout.findViewById(R.id.callBut);
		callContactBut.setOnClickListener(new ContactInfoActionListener(value));
		phoneArea.addView(phoneLayout, new LayoutParams(fillPrent, fillPrent));
	}

	/**
	 * Same pattern as addReviewPhone, using the platform email type label, and the row's button
	 * sends mail to the address.
	 */
	public void addReviewEmail(int type, String value, String emailId) {
		LayoutInflater mInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View emailLayout = mInflater.inflate(
				R.layout.email_review_layout, null);

		TextView emailLabel = (TextView) emailLayout
				.findViewById(R.id.contactEmailLabel);
		
		emailLabel.setText(getResources().
				getText(Email.getTypeLabelResource(type))+getResources().getString(R.string.emailLabel));

		TextView contactEmail = (TextView) emailLayout
				.findViewById(R.id.contactEmail);
		contactEmail.setText(value);
		Button emailBut = (Button)emailLayout.findViewById(R.id.emailBut);
		emailBut.setOnClickListener(new ContactInfoActionListener(value)); 
		emailArea.addView(emailLayout, new LayoutParams(fillPrent, fillPrent));
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.removeContactInfoBut:{
				//Remove the contact operation
				String removeContactMessage = StringUtils.fillHolder(this, R.string.removeContactMsg, new String[]{this.contact.getName()});
				SwitchOperation rmContactOpr = new SwitchOperation(){
	
					@Override
					public void doOk() {
						// The contact needs this activity as its context before removeSelf; goBack
						// then returns to the caller with RESULT_OK.
						contact.initContext(ContactReview.this);
						contact.removeSelf();
						goBack();
					}
	
					@Override
					public void doCancel() {
					}
	
					@Override
					public void doNothing() {
					}
				};
				new SwitchOperationDialog(rmContactOpr).show(this, R.string.removeContactLabel, removeContactMessage, R.string.cancelLabel, R.string.confirmLabel);
				break;
			}
		}
	}
	
	/**
	 * process return result
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful edit is handled; a canceled edit leaves this screen open unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_EDIT: {
				//get back result from ContactEdit
				Intent intent = null;
				try{
					// Builds the same caller intent as goBack and finishes instead of refreshing
					// in place. If Class.forName throws, the trace is printed and intent stays
					// null, so the result carries no data.
					intent = new Intent(this, this.from == null ? AddressBookActivity.class:Class.forName(this.from));
					intent.putExtra("I", this.getIntent().getIntExtra("I", 0));
					if(this.pannelId < 0){
						intent.putExtra("T", 1);
					}else{
						intent.putExtra("T", pannelId);
					}
				}catch(ClassNotFoundException e){
					e.printStackTrace();
				}
				this.setResult(Activity.RESULT_OK,intent);
				this.finish();
				break;
			}
			default: {
			}
			}
		}
	}
	

	/**
	 * Places the image in the external storage root, named "ccall" plus the activity contact's
	 * getPhoneNos() value plus ".jpg".
	 */
	public File getContactImageFile(ContactInfo tmpContact) {
		return new File(Environment.getExternalStorageDirectory(), "ccall" + contact.getPhoneNos() + ".jpg");
	}

	/**
	 * The return intent carries "I" (default 0) and "T". For example, pannelId -1 sends T=1, and
	 * pannelId 3 sends T=3.
	 */
	public boolean goBack(){
		Intent intent = null;
		try{
			intent = new Intent(this, this.from == null ? AddressBookActivity.class:Class.forName(this.from));
			intent.putExtra("I", this.getIntent().getIntExtra("I", 0));
			if(this.pannelId < 0){
				intent.putExtra("T", 1);
			}else{
				intent.putExtra("T", pannelId);
			}
		}catch(ClassNotFoundException e){
			e.printStackTrace();
		}
		this.setResult(Activity.RESULT_OK,intent);
		this.finish();
		return true;
	}
	
	/**
	 * Runs the callback request off the UI thread; the caller shows progressDialog before execute,
	 * and this task dismisses it.
	 */
	private class ConfStartTask extends AsyncTask<String, Integer, JSONObject> {

        private String calledNumber;

        @Override
        protected JSONObject doInBackground(String... params) {
        	calledNumber = params[0];
        	ConfControl confControl = new ConfControl(
    				ContactReview.this);
        	JSONObject object = null;
			try {
				String msg = confControl.confStart(calledNumber);
				JSONTokener jsonParser = new JSONTokener(msg);
				// Expects the response to parse as a JSON object; any other value throws, which
				// the catch below handles.
				object = (JSONObject)jsonParser.nextValue();
            	// record the called number
	    		ContentValues values = new ContentValues();
	    		values.put("phone", calledNumber);
	    		DBHelper helper = new DBHelper(getApplicationContext());
	    		helper.insert(values);
	    		helper.close();
			} catch (Exception e) {
				// Any failure dismisses the dialog and returns null; onPostExecute then throws on
				// result.getString and shows the request-failed message.
				progressDialog.dismiss();
				System.out.print(e.toString());
				object = null;
			}
        	return object;
        }


        @Override
        protected void onPostExecute(JSONObject result) {
        	try {
    			String code = result.getString("code");
    			// Any code other than "0" passes the whole response to
    			// PublicUtil.showLoginActivity.
    			if(!code.equals("0")){
    				progressDialog.dismiss();
					PublicUtil.showLoginActivity(ContactReview.this, result);		

    			}else{
    				progressDialog.dismiss();
    				// Resets the default conference for the stored host number so it holds only
    				// the called number. The member is named from contacts, or given a fixed
    				// placeholder when no name matches.
    				ConferenceInfo aConferenceInfo = ConferenceInfo.getDefaultConference(getSharedPreferences("prefsPWH", 0).getString("hostNumber",""));
    				aConferenceInfo.removeAll();
    				String name = ContactsUtil.queryNameByNum(calledNumber, getApplicationContext());
    				if(name == null){
    					name="未知";
    				}
    				aConferenceInfo.addMember(name, calledNumber, ConferenceInfo.CALLNO, ConferenceInfo.UNFORBID);
    	    		Intent intent = new Intent();
    	    		intent.setClass(ContactReview.this,
    						ConflistActivity.class);
    				// Request code 8193 falls into onActivityResult's default branch, which does
    				// nothing.
    				startActivityForResult(intent, 8193);
    			}
				
			} catch (Exception e) {
				System.out.print(e.toString());
				PublicUtil.showRequestFailed(ContactReview.this);
			}
        }

    }

    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
             int what = msg.what;
             
        super.handleMessage(msg);
        }
    };
    /**
     * One listener per row, holding that row's number or address; the clicked view's id picks the
     * action, so one class serves both call and email buttons.
     */
    public class ContactInfoActionListener implements View.OnClickListener{
    	private String value = "";
    	
    	public ContactInfoActionListener(String value){
    		this.value = value;
    	}
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.emailBut:{
					Intent intent = new Intent(Intent.ACTION_SEND);
					// The message/rfc822 type targets email apps, with the value prefilled as the
					// recipient.
					intent.setType("message/rfc822");
					intent.putExtra(Intent.EXTRA_EMAIL, new String[] {this.value});
					ContactReview.this.startActivity(intent);
					break;
				}
				case R.id.callBut:{
					// Without a login, the login screen opens and no call is started.
					if (!PublicUtil.checkUserLogin(ContactReview.this)) {
						// Switch to login activity
						Intent aIntent = new Intent();
						aIntent.setClass(ContactReview.this, LoginDialogActivity.class);
						startActivityForResult(aIntent, 8193);
					} else {
						// Indeterminate and cancelable with back but not by touching outside;
						// cancel does nothing further, so the task keeps running.
						progressDialog = ProgressDialog.show(
								ContactReview.this, null,
								"请稍候,系统将自动回拨您的电话,请接听.",
								true,
								true);
						progressDialog.setCanceledOnTouchOutside(false);
						progressDialog
								.setOnCancelListener(new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
									}
								});
						ConfStartTask task = new ConfStartTask();
						task.execute(value);
					}
					break;
				}
			}
		}
		
    }
	
}

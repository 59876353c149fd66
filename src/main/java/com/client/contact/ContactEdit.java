/*
 * Shows one contact in an editable form and writes the changes back through ContactInfo. onCreate
 * reads the caller's extras and loads the contact, then editContact builds one inflated row per
 * phone and per email and fills the birthday, company, name and photo fields. The add and remove
 * listeners change those rows, and removals of stored items go into removedPhones and
 * removedEmailList, which the save branch of onClick reads again. Saving rebuilds the phone and
 * email lists from the rows, calls ContactInfo.save, and goBack returns a result to the caller.
 * Tapping the photo starts the camera, and onActivityResult writes the picture to a file whose
 * path is then passed to save.
 */
package com.client.contact;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.client.common.StringUtils;
import com.client.contact.ContactInfo.EmailInfo;
import com.client.contact.ContactInfo.EventInfo;
import com.client.contact.ContactInfo.OrganizationInfo;
import com.client.contact.ContactInfo.PhoneInfo;
import com.client.login.R;
import com.client.user.AddressBookActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 
 * 编辑某一联系人弹出面板，并实现相应功能
 * 
 */
@SuppressLint("HandlerLeak")
public class ContactEdit extends Activity implements OnClickListener {
	/**
	 * View id that GlobalMenuControl.show receives in onCreate to place the menu bar.
	 */
	private int MENU = R.id.contactInfoMenu;

	private View menuView = null;

	LinearLayout phoneArea = null;

	LinearLayout emailArea = null;

	/**
	 * Stored phone and email items the user removed or blanked; both lists go to ContactInfo.save
	 * together with the kept items.
	 */
	List<PhoneInfo> removedPhones = new LinkedList<PhoneInfo>();
	List<EmailInfo> removedEmailList = new LinkedList<EmailInfo>();

	/**
	 * Stays null unless a camera photo was written, so save receives a path only after a new
	 * picture.
	 */
	String contactImagePath = null;

	/**
	 * Width and height given to each added phone and email row; onCreate sets it to FILL_PARENT
	 * before editContact adds any row.
	 */
	int fillPrent = -1;

	List<PhoneInfo> phoneList = null;
	List<EmailInfo> emailList = null;
	List<EventInfo> eventList = null;
	List<OrganizationInfo> orgList = null;

	/**
	 * First birthday event and first organization found in editContact; both stay null when the
	 * contact has none, and the save branch creates them only if the user typed a value.
	 */
	EventInfo event = null;
	OrganizationInfo orgInfo = null;

	ImageView contactImage = null;

	/**
	 * Request code that links the camera intent started in onClick to its result in
	 * onActivityResult.
	 */
	private final static int TAKE_PHOTO = 153;

	ContactInfo contact = null;

	String contactId = null;

	String lookupId = null;

	/**
	 * Panel index taken from the "T" extra; -1 when the caller sent none, which goBack turns into
	 * 1.
	 */
	private int pannelId = -1;
	private String from = null;

	protected ImageView btn_leftTop;
	protected TextView tv_head;

	
	/**
	 * Passes each message straight to the base class and handles nothing itself.
	 */
	public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_edit_layout);

		// The title bar must be set up before the menu is shown and before the extras are read.
		initData();
		menuView = GlobalMenuControl.show(this, MENU);
		menuView.setOnClickListener(this);

		fillPrent = LinearLayout.LayoutParams.FILL_PARENT;
		from = getIntent().getStringExtra("from");
		pannelId = getIntent().getIntExtra("T", -1);
		contactId = getIntent().getStringExtra("contactId");
		lookupId = getIntent().getStringExtra("lookup");
		// contactId and lookupId must be read first, because the name and photo shown in
		// editContact come from this object.
		contact = ContactInfo.queryContact(this, contactId, lookupId);
		
		ImageView editContactBut = (ImageView) menuView.findViewById(R.id.editContactInfoBut);
		ImageView saveContactBut = (ImageView) menuView.findViewById(R.id.saveContactInfoBut);
		ImageView backBut = (ImageView) menuView.findViewById(R.id.goBackBut);
		backBut.setOnClickListener(this);
		editContactBut.setOnClickListener(this);
		saveContactBut.setOnClickListener(this);
		
		// Runs last, after contact and contactId are set, because it queries details by contactId
		// and fills the name and photo from contact.
		editContact();
	}

	/**
	 * 初始化控件
	 */
	private void initData() {
		// 按钮:左上角
		btn_leftTop = (ImageView) findViewById(R.id.iv_left);
		// The top-left image finishes the activity without saving and without setting a result.
		btn_leftTop.setVisibility(View.VISIBLE);
		// 设置tv_head内容
		tv_head = (TextView) findViewById(R.id.tv_title);
		tv_head.setText(R.string.strTitleContactEdit);
		// 设置监听事件:返回
		btn_leftTop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * 编辑联系人信息
	 */
	private void editContact() {
		phoneList = ContactInfo.getPhoneDetail(this, contactId);
		// 通信方式相关信息
		phoneArea = (LinearLayout) findViewById(R.id.phoneArea);
		// The areas are cleared first so that calling editContact again does not duplicate the
		// rows.
		phoneArea.removeAllViewsInLayout();

		int phoneCount = phoneList.size();

		if (phoneCount > 0) {
			for (int i = 0; i < phoneCount; i++) {
				PhoneInfo phoneInfo = phoneList.get(i);
				// Each stored phone keeps its id on the row label, so the save and remove steps
				// can tell stored rows from new ones, whose id is null.
				addNewPhone(phoneInfo.getType(), phoneInfo.getNumber(),
						phoneInfo.getId());
			}
		}

		emailList = ContactInfo.getEmailDetail(this, contactId);
		emailArea = (LinearLayout) findViewById(R.id.emailArea);
		emailArea.removeAllViewsInLayout();
		int emailCount = emailList.size();
		if (emailCount > 0) {
			for (int i = 0; i < emailCount; i++) {
				EmailInfo email = emailList.get(i);
				addNewEmail(email.getType(), email.getEmail(), email.getId());
			}
		}

		// 联系信息
		eventList = ContactInfo.getEventDetail(this, contactId);
		TypedText birthText = (TypedText) findViewById(R.id.eventName);
		EditText contactBirthday = (EditText) findViewById(R.id.contactBirthday);
		// Only the first event of birthday type is shown and kept in event; any other events are
		// skipped.
		for (EventInfo tmpEvent : eventList) {
			if (tmpEvent.getEventType() != Event.TYPE_BIRTHDAY)
				continue;
			birthText.setType(Event.TYPE_BIRTHDAY);
			birthText.setText(getResources().getText(
					Event.getTypeResource(tmpEvent.getEventType())));
			birthText.setItemId(tmpEvent.getId());
			contactBirthday.setText(tmpEvent.getEvent());
			event = tmpEvent;
			break;
		}

		// 单位
		orgList = ContactInfo.getOrgDetail(this, contactId);
		EditText orgEditText = (EditText) findViewById(R.id.contactCompany);
		// Only the first organization is shown; the loop breaks after it, so an empty list leaves
		// the field and orgInfo untouched.
		for (OrganizationInfo org : orgList) {
			orgEditText.setText(org.getOrganization());
			orgInfo = org;
			break;
		}

		// 姓名
		EditText contactName = (EditText) findViewById(R.id.contactName);
		contactName.setText(contact.getName());

		// 头像
		contactImage = (ImageView) findViewById(R.id.contactPhoto);
		renderedContactImage(contactId);

		contactImage.setOnClickListener(this);

		AddInfoListener addInfoListener = new AddInfoListener();

		// 添加电话的button
		Button addPhoneBut = (Button) findViewById(R.id.addPhoneBut);
		addPhoneBut.setOnClickListener(addInfoListener);

		// 添加邮箱的button
		Button addEmailBut = (Button) findViewById(R.id.addEmailBut);
		addEmailBut.setOnClickListener(addInfoListener);

		// 确认编辑按钮
		Button confirmEditBut = (Button) findViewById(R.id.saveContactInfoBut);
		confirmEditBut.setOnClickListener(this);

		// 返回
		Button cancelEditBut = (Button) findViewById(R.id.goBackBut);
		cancelEditBut.setOnClickListener(this);
	}

	/**
	 * The menu key is reported as handled and does nothing; every other key goes to the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			ret = true;
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}

	/**
	 * 联系人头像
	 */
	public void renderedContactImage(String contactId) {
		Bitmap contactPhoto = contact.getContactPhoto(this, ContactInfo.PHOTO_SIZE);
		contactImage.setImageBitmap(contactPhoto);
	}

	/**
	 * 添加一个新的电话
	 */
	public void addNewPhone(int type, String value, String phoneId) {
		LayoutInflater layoutFactory = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View addPhoneView = layoutFactory.inflate(R.layout.phone_edit_layout,
				null);
		TypedText phoneLabel = (TypedText) addPhoneView
				.findViewById(R.id.contactPhoneLabel);
		// The label text is the type's name followed by the telephone label string.
		phoneLabel.setText(getResources().getText(
				Phone.getTypeLabelResource(type))
				+ getResources().getString(R.string.telephoneLabel));
		phoneLabel.setType(type);
		phoneLabel.setItemId(phoneId);

		EditText contactPhone = (EditText) addPhoneView
				.findViewById(R.id.contactPhone);

		contactPhone.setText(value);

		RemoveInfoListener removeInfoListener = new RemoveInfoListener();
		Button removePhoneBut = (Button) addPhoneView
				.findViewById(R.id.removePhone);
		removePhoneBut.setOnClickListener(removeInfoListener);
		// Only the first row of the area hides its divider, so no line is drawn above the top
		// entry.
		if(phoneArea.getChildCount() == 0)
		{
			addPhoneView.findViewById(R.id.itemDivider).setVisibility(View.GONE);
		}
		
		phoneArea.addView(addPhoneView, new LinearLayout.LayoutParams(
				fillPrent, fillPrent));
	}

	/**
	 * 添加一个新的邮箱
	 */
	public void addNewEmail(int type, String value, String emailId) {
		LayoutInflater layoutFactory = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View addPhoneView = layoutFactory.inflate(R.layout.email_edit_layout,
				null);

		TypedText emailLabel = (TypedText) addPhoneView
				.findViewById(R.id.contactEmailLabel);
		emailLabel.setText(getResources().getString(R.string.emailLabel));
		emailLabel.setType(type);
		emailLabel.setItemId(emailId);
		
		EditText contactEmail = (EditText) addPhoneView
				.findViewById(R.id.contactEmail);

		contactEmail.setText(value);

		RemoveInfoListener removeInfoListener = new RemoveInfoListener();
		Button removeEmailBut = (Button) addPhoneView
				.findViewById(R.id.removeEmail);
		removeEmailBut.setOnClickListener(removeInfoListener);
		if(emailArea.getChildCount() == 0)
		{
			addPhoneView.findViewById(R.id.itemDivider).setVisibility(View.GONE);
		}
		emailArea.addView(addPhoneView, new LinearLayout.LayoutParams(
				fillPrent, fillPrent));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.contactPhoto: {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			startActivityForResult(intent, TAKE_PHOTO);
			break;
		}
		// An empty trimmed name ends the save without writing anything or leaving the screen.
		case R.id.saveContactInfoBut: {
			TextView view = (TextView) findViewById(R.id.contactName);
			String contactName = view.getText().toString().trim();
			if (contactName.equals(""))
				break;

			// An unchanged name is passed to save as null; only a changed name is passed as text.
			if (view.getText().toString().trim().equals(contact.getName())) {
				contact.setName(null);
			} else
				contact.setName(view.getText().toString().trim());

			int phoneCount = phoneArea.getChildCount();
			View childView = null;
			// The list is rebuilt from the rows on screen, so edits typed into a row take effect
			// and rows deleted with the remove button are no longer counted.
			phoneList.clear();

			for (int i = 0; i < phoneCount; i++) {
				childView = phoneArea.getChildAt(i);
				if(childView.getVisibility() == View.GONE)continue;	//已删除
				TypedText phoneLabel = (TypedText) childView
						.findViewById(R.id.contactPhoneLabel);
				EditText phoneValue = (EditText) childView
						.findViewById(R.id.contactPhone);

				// A row with a number becomes a PhoneInfo carrying its stored id, or null if it is
				// new. A blank row that came from storage is added to removedPhones, and a blank
				// new row is dropped.
				if (!StringUtils.isEmpty(phoneValue.getText().toString().trim())) {
					PhoneInfo tmpInfo = new PhoneInfo(phoneLabel.getItemId(),
							phoneValue.getText().toString(),
							phoneLabel.getType());
					// Duplicates, as PhoneInfo.equals judges them, are kept only once.
					if (!phoneList.contains(tmpInfo))
						phoneList.add(tmpInfo);
				}
				else 
				{
					if(phoneLabel.getItemId() != null)
					{
						removedPhones.add(new PhoneInfo(phoneLabel.getItemId(), null, PhoneInfo.getDefaultType()));
					}
				}
			}

			// At least one non-blank phone is needed; without one the save stops, but blank stored
			// rows already added to removedPhones stay in that list.
			if (phoneList.size() == 0) {
				// 电话为空，不能被保存
				break;
			}

			int emailCount = emailArea.getChildCount();
			View emailView = null;
			emailList.clear();
			// Emails follow the phone rules except that there is no duplicate check and no
			// visibility check.
			for (int i = 0; i < emailCount; i++) {
				emailView = emailArea.getChildAt(i);

				TypedText emailLabel = (TypedText) emailView
						.findViewById(R.id.contactEmailLabel);
				EditText emailValue = (EditText) emailView
						.findViewById(R.id.contactEmail);
				if (!StringUtils.isEmpty(emailValue.getText().toString().trim())) { //邮箱不为空
					emailList.add(new EmailInfo(emailLabel.getItemId(),
							emailValue.getText().toString(), emailLabel
									.getType()));
				}
				else
				{
					if(emailLabel.getItemId() != null)
					{
						removedEmailList.add(new EmailInfo(emailLabel.getItemId(), null, EmailInfo.getDefaultType()));
					}
				}
			}

			String eventValue = ((TextView) findViewById(R.id.contactBirthday)).getText().toString().trim();
			// A birthday is created only when none was loaded and the field is not empty; an
			// existing one is updated only if its text changed, even to an empty string.
			if(event == null && !eventValue.equals("")) event = new EventInfo(null, eventValue, EventInfo.getDefaultType());
			if(event != null && !event.getEvent().equals(eventValue))
			{
				event.setEvent(eventValue);
			}
			String companyValue = ((TextView) findViewById(R.id.contactCompany)).getText().toString().trim();
			// The company follows the same create-or-update rule as the birthday, using the first
			// organization loaded in editContact.
			if(orgInfo == null && !companyValue.equals("")) orgInfo = new OrganizationInfo(null, OrganizationInfo.getDefaultType(), companyValue, null, null, null, null);
			if(orgInfo != null && !orgInfo.getOrganization().equals(companyValue))
			{
				orgInfo.setOrganization(companyValue);
			}
			
			// The image path is null unless a photo was taken in this session.
			contact.save(this, phoneList, removedPhones, emailList, removedEmailList, event, orgInfo, contactImagePath);
			goBack();
			break;
		}
		case R.id.goBackBut: {
			goBack();
			break;
		}
		default: {
			break;
		}
		}
	}
	
	/**
	 * 返回来源界面并结束当前界面
	 */
	public boolean goBack(){
		Intent intent = null;
		try {
			// 没有来源时返回通讯录界面
			intent = new Intent(this, 
					from == null? AddressBookActivity.class: Class.forName(from));
			// 传回I值
			intent.putExtra("I", getIntent().getIntExtra("I", 0));
			
			// For example, a missing "T" extra gives pannelId -1, so 1 is sent back; a "T" of 3 is
			// sent back as 3.
			if(pannelId < 0)
			{
				intent.putExtra("T", 1);
			}
			else
			{
				intent.putExtra("T", pannelId);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		setResult(RESULT_OK, intent);
		finish();
		return true;
	}
	
	/**
	 * 添加新的联系方式的监听器
	 */
	private class AddInfoListener implements OnClickListener {

		@SuppressLint("UseSparseArrays")
		@Override
		public void onClick(View v) {

			LayoutInflater layoutFactory = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View typeChooserView = layoutFactory.inflate(
					R.layout.contact_add_type_chooser, null);

			ListView list = (ListView) typeChooserView.findViewById(R.id.types);
			AlertDialog.Builder builder = (new AlertDialog.Builder(
					ContactEdit.this)).setView(typeChooserView);
			HashMap<Integer, String> typeMap = new HashMap<Integer, String>();

			switch (v.getId()) {
			case R.id.addPhoneBut: {
				for (int type : PhoneInfo.getTypes()) {
					typeMap.put(
							type,
							getResources().getText(
									Phone.getTypeLabelResource(type))
									.toString());
				}
				ContactItemTypesAdapter typeAdapter = new ContactItemTypesAdapter(
						ContactEdit.this, typeMap);
				list.setAdapter(typeAdapter);
				final Dialog phoneTypeDialog = builder.create();
				list.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The adapter's row id is taken as the phone type, and the new row has no
						// number and a null item id.
						addNewPhone((int) id, "", null);
						phoneTypeDialog.dismiss();
					}
				});
				phoneTypeDialog.show();
				break;
			}

			case R.id.addEmailBut: {
				for (int type : EmailInfo.getTypes()) {
					typeMap.put(
							type,
							getResources().getText(
									Email.getTypeLabelResource(type))
									.toString());
				}

				// This adapter is attached to a dialog that is never created here, so it has no
				// visible effect.
				ContactItemTypesAdapter typeAdapter = new ContactItemTypesAdapter(
						ContactEdit.this, typeMap);
				list.setAdapter(typeAdapter);

				// Email rows are added at once without showing the chooser, with the default type.
				addNewEmail(EmailInfo.getDefaultType(), "", null);
				break;
			}
			}
		}
	}

	/**
	 * 联系方式显示界面按钮的响应事件监听器类
	 */
	public class ContactInfoActionListener implements OnClickListener {

		private String value = "";

		public ContactInfoActionListener(String value) {
			this.value = value;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.emailBut: {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_EMAIL, value);
				ContactEdit.this.startActivity(intent);
				break;
			}
			}
		}

	}

	/**
	 * 移除一个联系方式
	 */
	private class RemoveInfoListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// The clicked button's grandparent is the whole inflated row, so its label and value
			// are found under it.
			ViewGroup tmpParentView = (ViewGroup) (v.getParent().getParent());
			if (tmpParentView == null)
				return;
			// The listener is detached at once, so a second tap on the same button cannot act on
			// the row again.
			v.setOnClickListener(null);
			switch (v.getId()) {
			case R.id.removeEmail: {
				TypedText emailLabel = (TypedText) tmpParentView.findViewById(R.id.contactEmailLabel);
				EditText emailValue = (EditText) tmpParentView.findViewById(R.id.contactEmail);
				EmailInfo tmpEmailInfo = new EmailInfo(emailLabel.getItemId(), emailValue.getText().toString(), emailLabel.getType());
				// Only stored items that the matching list holds are moved to the removed list;
				// new rows are just taken off the screen.
				if(tmpEmailInfo.getId() != null && emailList.contains(tmpEmailInfo))
				{
					removedEmailList.add(tmpEmailInfo);
					emailList.remove(tmpEmailInfo);
				}
				emailArea.removeView(tmpParentView);
				break;
			}
			case R.id.removePhone: {
				TypedText phoneLabel = (TypedText) tmpParentView.findViewById(R.id.contactPhoneLabel);
				EditText phoneValue = (EditText) tmpParentView.findViewById(R.id.contactPhone);
				PhoneInfo tmpPhoneInfo = new PhoneInfo(phoneLabel.getItemId(), phoneValue.getText().toString(), phoneLabel.getType());
				if(tmpPhoneInfo.getId() != null && phoneList.contains(tmpPhoneInfo))
				{
					removedPhones.add(tmpPhoneInfo);
					phoneList.remove(tmpPhoneInfo);
				}
				phoneArea.removeView(tmpParentView);
				break;
			}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results from a successful camera capture are handled; other request codes go
		// straight to the base class.
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case TAKE_PHOTO:

				try {
					// The picture is read from the "data" extra, which holds a small bitmap.
					// Without that extra the method returns at once and skips the base class call.
					if (data.hasExtra("data")) {
						Bitmap tmpImage = data.getParcelableExtra("data");
						OutputStream imageStream = new FileOutputStream(
								new File(getContactImageFile(contact)
										.getAbsolutePath()));
						// Written as JPEG at quality 100 to the contact's image file, which is
						// overwritten if it exists.
						tmpImage.compress(CompressFormat.JPEG, 100, imageStream);
						imageStream.close();
					} else
						return;
				} catch (IOException e) {
					e.printStackTrace();
					// No file was written, so neither shown nor recorded.
					break;
				}

				// The file is only shown and its path stored after the write finished without an
				// exception, so save never gets a path to a file that was not written.
				contactImage.setImageBitmap(contact.getContactPhoto(
						getContactImageFile(contact), ContactInfo.PHOTO_SIZE));

				contactImagePath = getContactImageFile(contact)
						.getAbsolutePath();

				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The file name is built from the activity's contact, not from the argument: "ccall", then the
	 * contact's phone numbers text, then ".jpg", in the root of external storage. For example,
	 * "123" gives ccall123.jpg.
	 */
	public File getContactImageFile(ContactInfo tmpContact) {
		return new File(Environment.getExternalStorageDirectory(), "ccall"
				+ contact.getPhoneNos() + ".jpg");
	}
}

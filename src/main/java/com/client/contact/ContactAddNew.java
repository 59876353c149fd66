/*
 * Builds a screen for entering a new contact. onCreate adds one phone row and one email row to
 * their container layouts, then wires the add, remove, photo, save and back handlers. The rows
 * hold what the user types until save; the save handler reads every row back out of the view tree
 * into the list fields and passes them to ContactInfo.createNewContact. A camera photo is written
 * as a JPEG in onActivityResult, and its path is kept for the save call. The cancel button, the
 * Back key and a successful save all end in quit.
 */
package com.client.contact;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListAdapter;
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

public class ContactAddNew extends Activity implements OnClickListener
{
	protected ImageView btn_leftTop;
	protected TextView tv_head;
	/**
	 * Created fresh in onCreate; it receives the typed name on save and performs the create, and
	 * its phone numbers also name the photo file.
	 */
	private ContactInfo contact = null;
	/**
	 * The four lists are handed to createNewContact on save; phones and emails are rebuilt from
	 * the rows on each save.
	 */
	List<PhoneInfo> phoneList = null;
	List<EmailInfo> emailList = null;
	List<EventInfo> eventList = null;
	List<OrganizationInfo> orgList = null;
	
	EventInfo event =null;
	OrganizationInfo orgInfo = null;
	/**
	 * Each child is one inflated row whose label (a TypedText) carries the type and item id, so
	 * the save loop reads rows by child index.
	 */
	LinearLayout phoneArea = null;
	LinearLayout emailArea = null;
	
	ImageView contactImage = null;
	/**
	 * Optional class name from the launching intent, resolved with Class.forName in quit.
	 */
	private String from = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// requestFeature has to run before setContentView, or Android throws when the feature is
		// requested.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contact_edit_layout);
		// Must follow setContentView, since it looks up the title bar views in that layout.
		initData();
		// Optional extra; when present it pre-fills the default phone row.
		String phoneNoFromIntent = getIntent().getStringExtra("phoneNo");
		contact = new ContactInfo();
		from = getIntent().getStringExtra("from");
		
		phoneList = new LinkedList<PhoneInfo>();
		
		phoneArea = (LinearLayout) ContactAddNew.this.findViewById(R.id.phoneArea);
		
		// Clears any rows the layout already holds, so the screen starts with exactly one phone
		// row.
		phoneArea.removeAllViewsInLayout();
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		//Add one phone edit area by default
		View phoneLayout = inflater.inflate(R.layout.phone_edit_layout, null);
		if(phoneNoFromIntent != null)
		{
		    TextView phoneOfContact = (TextView) phoneLayout.findViewById(R.id.contactPhone);
		    phoneOfContact.setText(phoneNoFromIntent);
		}
		TypedText defaultPhoneLabel = (TypedText) phoneLayout.findViewById(R.id.contactPhoneLabel);
		defaultPhoneLabel.setType(PhoneInfo.getDefaultType());
		// Label reads as the platform's label for the default type followed by the telephoneLabel
		// string.
		defaultPhoneLabel.setText(getResources().getString(Phone.getTypeLabelResource(PhoneInfo.getDefaultType())) + getResources().getString(R.string.telephoneLabel));
		phoneLayout.findViewById(R.id.removePhone).setOnClickListener(new RemoveInfoListener());
		phoneArea.addView(phoneLayout, new LayoutParams(fillPrent, fillPrent));
		
		
		emailList = new LinkedList<EmailInfo>();
		
		emailArea = (LinearLayout) ContactAddNew.this.findViewById(R.id.emailArea);
		
		emailArea.removeAllViewsInLayout();

		//Add one email edit area by default
		View emailLayout = inflater.inflate(R.layout.email_edit_layout, null);
		// Only the type is set here, which save later reads through getType.
		TypedText defaultEmailLabel = (TypedText) emailLayout.findViewById(R.id.contactEmailLabel);
		defaultEmailLabel.setType(EmailInfo.getDefaultType());
		emailLayout.findViewById(R.id.removeEmail).setOnClickListener(new RemoveInfoListener());
		emailArea.addView(emailLayout, new LayoutParams(fillPrent, fillPrent));
		
		eventList = new LinkedList<EventInfo>();
		
		// The birthday field gets the default event type, but save builds its EventInfo with
		// EventInfo.getDefaultType() directly.
		TypedText birthText = (TypedText) findViewById(R.id.eventName);
		birthText.setType(EventInfo.getDefaultType());
		
		
		orgList = new LinkedList<OrganizationInfo>();
		
		
		EditText contactName = (EditText) this.findViewById(R.id.contactName);
		contactName.setText(contact.getName());
		

		contactImage = (ImageView) this.findViewById(R.id.contactPhoto);

		// A tap on the photo starts the camera through the contactPhoto case in onClick.
		contactImage.setOnClickListener(this);

		AddInfoListener addInfoListener = new AddInfoListener();
		Button addPhoneBut = (Button) this.findViewById(R.id.addPhoneBut);
		addPhoneBut.setOnClickListener(addInfoListener);
		
		Button addEmailBut = (Button) this.findViewById(R.id.addEmailBut);
		addEmailBut.setOnClickListener(addInfoListener);



		Button confirmEditBut = (Button) this.findViewById(R.id.saveContactInfoBut);
		confirmEditBut.setOnClickListener(this);
		
		Button cancelEditBut = (Button) this.findViewById(R.id.goBackBut);
		cancelEditBut.setOnClickListener(this);
	}
	
	/**
	 * Sets up the title bar. The left icon calls finish directly, so unlike quit it does not set
	 * RESULT_OK.
	 */
	private void initData() {
		btn_leftTop=(ImageView) findViewById(R.id.iv_left);
    	tv_head = (TextView) findViewById(R.id.tv_title);
    	btn_leftTop.setVisibility(View.VISIBLE);
    	tv_head.setText(R.string.strTitleAddContact);
    	btn_leftTop.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * Loads the contact's photo at PHOTO_SIZE into the photo view.
	 */
	public void renderedContactImage(String contactId) {
		Bitmap contactPhoto = contact.getContactPhoto(this, ContactInfo.PHOTO_SIZE);

		contactImage.setImageBitmap(contactPhoto);
	}

	/**
	 * Appends one editable phone row. The id is stored on the label so save passes it back into
	 * PhoneInfo; rows added from the type chooser get an empty value and a null id.
	 */
	public void addNewPhone(int type, String value, String phoneId) {
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View phoneLayout = inflater.inflate(R.layout.phone_edit_layout, null);

		TypedText phoneLabel = (TypedText) phoneLayout.findViewById(R.id.contactPhoneLabel);
		phoneLabel.setText(getResources().getText(Phone.getTypeLabelResource(type))
		+ getResources().getString(R.string.telephoneLabel));
		phoneLabel.setType(type);
		phoneLabel.setItemId(phoneId);

		EditText contactPhone = (EditText) phoneLayout.findViewById(R.id.contactPhone);
		contactPhone.setText(value);

		RemoveInfoListener removeInfoListener = new RemoveInfoListener();
		Button removePhoneBut = (Button) phoneLayout.findViewById(R.id.removePhone);
		removePhoneBut.setOnClickListener(removeInfoListener);

		phoneArea.addView(phoneLayout, new LayoutParams(fillPrent, fillPrent));
	}	
	
	
	/**
	 * Same as addNewPhone for email, except the label always shows the generic emailLabel text
	 * whatever the type.
	 */
	public void addNewEmail(int type, String value, String emailId) {
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View emailLayout = inflater.inflate(R.layout.email_edit_layout, null);
		
		TypedText emailLabel = (TypedText) emailLayout.findViewById(R.id.contactEmailLabel);
	    emailLabel.setText(getResources().getString(R.string.emailLabel));
		emailLabel.setType(type);
		emailLabel.setItemId(emailId);
		
		EditText contactEmail = (EditText) emailLayout.findViewById(R.id.contactEmail);
		contactEmail.setText(value);
		
		RemoveInfoListener removeInfoListener = new RemoveInfoListener();
		Button removeEmailBut = (Button) emailLayout.findViewById(R.id.removeEmail);
		removeEmailBut.setOnClickListener(removeInfoListener);
		
		emailArea.addView(emailLayout, new LayoutParams(fillPrent, fillPrent));
		
	}
	
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.goBackBut:
            quit();
            break;
        case R.id.contactPhoto:
            // The result comes back in onActivityResult under TAKE_PHOTO.
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            startActivityForResult(intent, TAKE_PHOTO);
            break;
        case R.id.saveContactInfoBut:
            TextView view;
            view = (TextView) findViewById(R.id.contactName);
            contact.setName(view.getText().toString().trim());
            int phoneCount;
            phoneCount = phoneArea.getChildCount();
            // Refilled from the rows on every save tap, so a second tap does not add the same
            // phones again.
            phoneList.clear();
            for (int k = 0; k < phoneCount; k++) {
                View childView = phoneArea.getChildAt(k);
                TypedText phoneLabel = null;
                phoneLabel = (TypedText) childView.findViewById(R.id.contactPhoneLabel);
                EditText phoneValue = null;
                phoneValue = (EditText) childView.findViewById(R.id.contactPhone);
                // Rows whose text StringUtils.isEmpty rejects are skipped.
                if (!StringUtils.isEmpty(phoneValue.getText().toString())) {
                    PhoneInfo tmpPhone = new PhoneInfo(phoneLabel.getItemId(), phoneValue.getText().toString(),
                            phoneLabel.getType());
                    // contains uses PhoneInfo.equals, so a row equal to one already collected is
                    // added only once.
                    if (!phoneList.contains(tmpPhone)) {
                        phoneList.add(new PhoneInfo(phoneLabel.getItemId(), phoneValue.getText().toString(),
                                phoneLabel.getType()));
                    }
                }
            }
            int emailCount;
            emailCount = emailArea.getChildCount();
            emailList.clear();
            for (int k = 0; k < emailCount; k++) {
                View childView = emailArea.getChildAt(k);
                TypedText emailLabel = null;
                emailLabel = (TypedText) childView.findViewById(R.id.contactEmailLabel);
                EditText emailValue = null;
                emailValue = (EditText) childView.findViewById(R.id.contactEmail);
                // Unlike phones, every email row is added whatever its text, so an empty row gives
                // an EmailInfo with an empty value.
                emailList.add(new EmailInfo(emailLabel.getItemId(), emailValue.getText().toString(),
                        emailLabel.getType()));
            }
            // Nothing is saved without at least one non-blank phone; the screen then stays open
            // with no message.
            if (phoneList.size() != 0) {
                // With the name left blank and phones "555" then "777", the contact is named
                // "555".
                if (StringUtils.isEmpty(contact.getName())) {
                    // use the first phone as the contact name
                    contact.setName(phoneList.get(0).getNumber());
                }

                view = (TextView) findViewById(R.id.contactBirthday);
                String eventValue = view.getText().toString().trim();
                // An empty birthday adds no event; a filled one is appended with a null id.
                if (!eventValue.equals("")) {
                    eventList.add(new EventInfo(null, eventValue, EventInfo.getDefaultType()));
                }

                view = (TextView) findViewById(R.id.contactCompany);
                String companyValue = view.getText().toString().trim();
                if (!companyValue.equals("")) {
                    orgList.add(new OrganizationInfo(null, OrganizationInfo.getDefaultType(), companyValue, null, null, null, null));
                }

                
                // contactImagePath is still null here if no photo was taken.
                contact.createNewContact(ContactAddNew.this, phoneList, emailList, eventList, orgList, contactImagePath);

                quit();
            }
            break;
        default:
            break;
        }
    }

	/**
	 * Always reports RESULT_OK and finishes, whether or not a contact was saved; a class name that
	 * fails to resolve is only printed.
	 */
	public void quit(){
		Intent intent;
		try {
			intent = new Intent(this, from==null? AddressBookActivity.class:Class.forName(from));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		setResult(RESULT_OK);
		finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			quit();
			break;
		default:
			break;
		}
		// Back is handled here; every other key goes to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the camera request is handled; any other request code goes straight to the
		// superclass call.
		switch (requestCode) {
		    case TAKE_PHOTO:
			if (RESULT_OK != resultCode) {
			    // result is cancelled, will ignore it.
			    break;
			}
			try {
			    // The camera returns its image as a Bitmap under the "data" extra; without it
			    // nothing is written, shown or recorded.
			    if(!data.hasExtra("data")) {  // no thumbnail returned
				return;
			    }
			    Bitmap tmpImage = (Bitmap) data.getParcelableExtra("data");
			    // The target path depends on the contact's phone numbers at the time of the call.
			    OutputStream image = new FileOutputStream(new File(getContactImageFile(contact).getAbsolutePath()));
			    // Quality 100 is the highest JPEG quality the compress call accepts.
			    tmpImage.compress(Bitmap.CompressFormat.JPEG, 100, image);
			    image.close();
			} catch (IOException e) {
			    e.printStackTrace();
			    // No file was written, so neither shown nor recorded.
			    break;
			}
			// The view and the saved path are set only after the file is written, so
			// createNewContact never gets a path with no file.
			contactImage.setImageBitmap(contact.getContactPhoto(getContactImageFile(contact), ContactInfo.PHOTO_SIZE));
			contactImagePath = getContactImageFile(contact).getAbsolutePath();
			break;
		    default:
			break;
		}
	    // Called for every request code, including the handled camera result.
	    super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Request code that links startActivityForResult to the TAKE_PHOTO case in onActivityResult.
	 */
	private final static int TAKE_PHOTO = 0x99;
	/**
	 * Used for both the width and the height of every row added to the phone and email areas.
	 */
	int fillPrent = ViewGroup.LayoutParams.FILL_PARENT;
	/**
	 * Set only in onActivityResult after a successful write, then passed to createNewContact.
	 */
	String contactImagePath = null;
	
	/**
	 * Removes the row that holds the tapped remove button. The button's parent's parent is taken
	 * to be the row root added to phoneArea or emailArea, so the row layouts must keep that
	 * nesting.
	 */
	private class RemoveInfoListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			ViewGroup tmpParentView= (ViewGroup) v.getParent();
			if (tmpParentView != null) {
				// Detaching the listener first makes another tap on the same button while it is
				// being removed do nothing.
				v.setOnClickListener(null);
				ViewGroup tmpGroup = (ViewGroup) tmpParentView.getParent();
				if (tmpGroup != null) {
					// The button id picks the area, so a view with another id removes nothing.
					switch (v.getId()) {
					case R.id.removePhone:
						phoneArea.removeView(tmpGroup);
						break;
					case R.id.removeEmail:
						emailArea.removeView(tmpGroup);
						break;
					}
				}
			}
			
		}
		
	}
	/**
	 * Handles the add buttons. For phones, a dialog lists the types and picking one appends a row;
	 * for emails, a default row is appended at once.
	 */
	private class AddInfoListener implements OnClickListener {

		@Override
		@SuppressLint("UseSparseArrays")
		public void onClick(View v) {
			LayoutInflater dialogInflater = (LayoutInflater) ContactAddNew.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View dialogLayout = dialogInflater.inflate(R.layout.contact_add_type_chooser, null);
			ListView typeList = (ListView) dialogLayout.findViewById(R.id.types);

			AlertDialog.Builder builder = new AlertDialog.Builder(ContactAddNew.this).setView(dialogLayout);

			// Maps each type int to its platform label; the chooser adapter is built from this
			// map.
			HashMap<Integer, String> typeMap = new HashMap<Integer, String>();
			
			switch (v.getId()) {
			case R.id.addPhoneBut:
				for (int type : PhoneInfo.getTypes()) {
					typeMap.put(type, getResources().getText(Phone.getTypeLabelResource(type)).toString());
				}
				
				ListAdapter adapter = new ContactItemTypesAdapter(ContactAddNew.this, typeMap);

				typeList.setAdapter(adapter);

				final Dialog phoneTypeDialog = builder.create();
				
				typeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						// The adapter's item id is taken as the phone type, so the adapter must
						// return the type as the row id.
						addNewPhone((int) id, "", null);
						
						// Dismissed after the row is added, so each pick adds one row.
						phoneTypeDialog.dismiss();
						
					}
				});

				phoneTypeDialog.show();
				break;
			case R.id.addEmailBut:

				for (int type : EmailInfo.getTypes()) {
					typeMap.put(type, getResources().getText(Email.getTypeLabelResource(type))
							.toString());
				}


				// The adapter is still set, but the dialog built for this case is never shown.
				adapter = new ContactItemTypesAdapter(ContactAddNew.this, typeMap);

				typeList.setAdapter(adapter);
				// For email, no chooser is shown. A row of the default type is added right away.
				addNewEmail(EmailInfo.getDefaultType(), "", null);
				break;
				
			}
			
		}
		
	}
	   /**
	    * Builds the path from the "ccall" prefix, the contact field's getPhoneNos() and ".jpg" in
	    * external storage. It is rebuilt on each call, so the three calls in onActivityResult
	    * reach the same file only while the contact's numbers stay the same.
	    */
	   public File getContactImageFile(ContactInfo tmpContact) {
	        return new File(Environment.getExternalStorageDirectory(), "ccall" + contact.getPhoneNos() + ".jpg");
	    }
}

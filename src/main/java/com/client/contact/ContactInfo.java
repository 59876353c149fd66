/*
 * Wraps one address-book contact and reads and writes it through the Android contacts provider.
 * Static and instance queries build ContactInfo objects from the Contacts, Phone, Email and Data
 * tables, joining a contact's phone numbers into one comma-separated string. Instance methods that
 * take no Context use the one set by a constructor or initContext, so that context must be set
 * before them. Writes go through raw contacts: createNewContact inserts a new raw contact and its
 * data rows, while save and updateContact look up an existing raw contact id and then update,
 * insert or delete its rows. Photos are decoded with sampling and cropped to a rounded square, and
 * the nested PhoneInfo, EmailInfo, EventInfo and OrganizationInfo classes each hold one data row
 * with its row id and type.
 */
package com.client.contact;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.client.common.ChineseUtils;
import com.client.common.StringUtils;
import com.client.login.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class ContactInfo implements Comparable<ContactInfo> {
	private static String TAG = ContactInfo.class.getSimpleName();
	/**
	 * Separator for the phoneNos string. The queries and getAllContactsWithPhone join numbers with
	 * it, and insertPhoneInfor splits on it.
	 */
	public final static String PHONE_SPLIT = ",";
	public static final int PHOTO_SIZE = 100;
	public final static String PHOTO_PREFIX = "ccall";
	public final static String PHOTO_SUFFIX = ".jpg";
	public final static String GROUP_NAME_DELIM = "\t";

	/**
	 * Tab-joined group names built up by addGroupName.
	 */
	private String groupName = "";
	private Context context;
	private String name;
	/**
	 * Comma-separated phone numbers, e.g. "13800138000,02112345678". The seven-argument
	 * constructor strips dashes, but setPhoneNos stores its argument as given.
	 */
	private String phoneNos;
	private String email;
	private String id;
	/**
	 * Sort key that compareTo checks first. The seven-argument constructor stores it without
	 * whitespace and in lower case, while setAlias stores it unchanged.
	 */
	private String alias = "";
	private String photo = "";
	/**
	 * Only the seven-argument constructor takes this value; the shorter constructors pass true.
	 */
	private boolean hasPhone = false;
	private String lookupKey = "";
	private String mainPhone = null;
	/**
	 * Set true by getRenderedBitMap and false when a photo source is missing. save also sets it
	 * after checking for a stored photo row.
	 */
	private boolean hasPhoto = false;
	/**
	 * Returned by the translateType methods of the nested classes when the stored type text is not
	 * all digits.
	 */
	public final static int NULL_TYPE = 0x5555;

	/**
	 * Both account values are null, so createNewContact creates raw contacts that belong to no
	 * account.
	 */
	public final static String ACCOUNT_NAME = null;
	public final static String ACCOUNT_TYPE = null;

	public final static Uri CONTACT_URI = ContactsContract.Contacts.CONTENT_URI;
	public final static Uri PHONE_URI = Phone.CONTENT_URI;
	public final static Uri EMAIL_URI = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
	public final static Uri DATA_URI = ContactsContract.Data.CONTENT_URI;
	/**
	 * Other methods read these columns by index: 0 id, 1 display name, 2 has-phone flag, 3 lookup
	 * key, 4 photo id. Reordering the array shifts every one of those reads.
	 */
	public final static String[] contactColumns = { Contacts._ID, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER,
			Contacts.LOOKUP_KEY, Contacts.PHOTO_ID, Contacts.LAST_TIME_CONTACTED,
			Contacts.LOOKUP_KEY };
	/**
	 * getPhoneDetail and queryContact read this index order: 0 number, 1 type, 2 row id.
	 */
	public static final String[] phoneNoColumns = { Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone._ID };

	/**
	 * getEmailDetail and queryContact read this index order: 0 address, 1 type, 2 row id.
	 */
	public static final String[] emailColumns = { ContactsContract.CommonDataKinds.Email.DATA, ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email._ID };
	public final static String[] eventColumns = { Event.START_DATE, Event.TYPE, Event._ID };
	/**
	 * getOrgDetail reads these columns by index: the row id at 0, company through office location
	 * at 1 to 5, and type last at 6.
	 */
	public final static String[] organizationColumns = { Organization._ID, Organization.COMPANY, Organization.TITLE, Organization.JOB_DESCRIPTION, Organization.DEPARTMENT, Organization.OFFICE_LOCATION, Organization.TYPE };

	public ContactInfo() {

	}

	/**
	 * Instance query and delete methods that take no Context use this one. Contacts built by the
	 * other constructors therefore need initContext before those calls.
	 */
	public ContactInfo(Context context) {
		this.context = context;
	}

	public ContactInfo(final String id, final String name, final String phoneNo, final String email, final String alias, final String photo, final boolean hasPhone) {
		this.name = name;
		// Dashes are removed, so "138-0013-8000" is stored as "13800138000"; a null number stays
		// null.
		this.phoneNos = phoneNo != null ? phoneNo.replaceAll("-", "") : null;
		this.email = email;
		this.id = id;
		if (alias != null) {
			// Whitespace is removed and the rest is lowercased, so "Zhang San" becomes "zhangsan".
			// A null alias keeps the empty default.
			this.alias = alias.replaceAll("[\\s]", "").toLowerCase();
		}
		this.photo = photo;
		this.hasPhone = hasPhone;
	}

	/**
	 * Returns this so a context can be attached inline, as in new
	 * ContactInfo().initContext(ctx).getAllContacts().
	 */
	public ContactInfo initContext(Context context) {
		this.context = context;
		return this;

	}

	public ContactInfo(final String id, final String name, final String phoneNo, final String email, String alias, final String photo) {
		this(id, name, phoneNo, email, alias, photo, true);
	}

	/**
	 * Used for list entries. Phone and email stay null and hasPhone is true, because
	 * getAllContacts only returns contacts marked as having a number.
	 */
	public ContactInfo(String id, String name, String lookupKey, String alias, String photo) {
		this(id, name, null, null, alias, photo, true);
		this.lookupKey = lookupKey;
	}

	public List<ContactInfo> getAllContacts() {
		// The TreeSet orders by compareTo, which tells contacts of the same alias and name apart by
		// id. The list comes back sorted by alias rather than in provider order.
		Set<ContactInfo> contactsSet = new TreeSet<ContactInfo>();
		ContentResolver db = context.getContentResolver();
		// Only contacts whose HAS_PHONE_NUMBER is 1 are returned; contacts without a number never
		// appear in the list.
		Cursor cursor = db.query(CONTACT_URI, contactColumns, Contacts.HAS_PHONE_NUMBER + "=?", new String[] { "1" }, null);
		// Use the cursor to move through the returned records
		if (cursor.moveToFirst()) {
			do {
				// Get the field values
				String tmpContactId = cursor.getString(0);
				String tmpLookupKey = cursor.getString(3);
				String tmpName = cursor.getString(1);
				String tmpAlias = ChineseUtils.getPinYinName(tmpName);
				// Column 4 is the contact's photo row id, which is kept in the photo field.
				String tmpPhoto = cursor.getString(4);
				contactsSet.add(new ContactInfo(tmpContactId, tmpName, tmpLookupKey, tmpAlias, tmpPhoto));

			} while (cursor.moveToNext());
		}
		cursor.close();
		return new LinkedList<ContactInfo>(contactsSet);
	}

	public List<ContactInfo> getAllContactsWithPhone() {
		List<ContactInfo> contactList = getAllContacts();
		for (ContactInfo contact : contactList) {
			// Each contact costs one more phone query. getPhoneList returns the numbers already
			// deduplicated, and they are joined with commas, e.g. ["123","456"] becomes "123,456".
			contact.setPhoneNos(StringUtils.join(getPhoneList(context, contact.getId()), ContactInfo.PHONE_SPLIT));
		}
		return contactList;
	}

	/**
	 * Deletes each id in turn through removeContact, which passes over blank ids.
	 */
	public void removeContacts(List<String> removeArray) {
		int deleteCount = 0;
		for (String tmpId : removeArray) {
			deleteCount += removeContact(tmpId);
		}

	}

	public int removeContact(String tmpId) {
		int delete = 0;
		// A null or blank id deletes nothing and returns 0 before the context is checked.
		if (tmpId != null && !tmpId.trim().equals("")) {
			Uri deleteCONTACT_URI = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, tmpId);
			if (context == null) {
				throw new RuntimeException("Context is null");
			}
			// Deleting through the Contacts URI removes the aggregate contact together with its
			// raw contacts. The return value is the provider's count of deleted rows.
			delete = context.getContentResolver().delete(deleteCONTACT_URI, null, null);
		}
		return delete;
	}

	public int removeSelf() {

		return removeContact(this.getId());

	}

	/**
	 * Rebuilds a contact from the provider by this id, using the instance context and leaving
	 * email null. Returns null for a null or empty id, or when no contact row matches.
	 */
	public ContactInfo queryContact() {

		ContactInfo contact = null;
		if (this.getId() == null || this.getId().equals("")) {
			return contact;
		}
		// This local projection holds only the number and hides the class field of the same name,
		// so index 0 here is the number.
		final String[] phoneNoColumns = new String[] { Phone.NUMBER };
		Cursor contactCursor = context.getContentResolver().query(Uri.withAppendedPath(CONTACT_URI, this.getId()), contactColumns, null, null, null);
		if (contactCursor.moveToFirst()) {

			String contactId = contactCursor.getString(0);
			String name = contactCursor.getString(1);
			String tmpAlias = ChineseUtils.getPinYinName(name);
			String tmpPhoto = contactCursor.getString(4);

			String phoneNos = "";
			// Phone Number
			if (!contactCursor.getString(2).equals("0")) {
				Cursor phoneNoCursor = context.getContentResolver().query(PHONE_URI, phoneNoColumns, Phone.CONTACT_ID + "=?", new String[] { contactId }, null);
				// Use the cursor to move through the returned records
				if (phoneNoCursor.moveToFirst()) {
					// Get the field values
					do {
						String phoneNo = phoneNoCursor.getString(0);
						if (phoneNo != null && !phoneNo.trim().equals("")) {
							// The first number is added bare and each later one after a comma,
							// e.g. "111" then "111,222". Duplicates are kept in this method.
							phoneNos += (phoneNos.equals("") ? "" : PHONE_SPLIT) + phoneNo;
						}

					} while (phoneNoCursor.moveToNext());
				}

				phoneNoCursor.close();

			}

			contact = new ContactInfo(contactId, name, phoneNos, null, tmpAlias, tmpPhoto);

		}

		contactCursor.close();

		return contact;
	}

	/**
	 * Finds the contact that owns an exact stored phone string; a number stored in another format,
	 * such as with dashes, does not match. The method never returns null.
	 */
	public static ContactInfo queryContactByPhone(Context contextArg, String phoneNO) {
		ContactInfo tmpContact = null;
		ContentResolver db = contextArg.getContentResolver();
		// Only the first matching phone row is used when several contacts share the number.
		Cursor phoneCursor = db.query(PHONE_URI, new String[] { Data.CONTACT_ID }, Phone.NUMBER + "=?", new String[] { phoneNO }, null);
		if (phoneCursor.moveToFirst()) {
			String tmpContactId = phoneCursor.getString(0).trim();
			Cursor contactCursor = db.query(CONTACT_URI, contactColumns, Contacts._ID + "=?", new String[] { phoneCursor.getString(0) }, null);
			if (contactCursor.moveToFirst()) {
				// Get the field values
				String tmpName = contactCursor.getString(1);
				if (StringUtils.isEmpty(tmpName)) {
					// A contact without a display name is shown under the alienLabel string
					// resource.
					tmpName = contextArg.getResources().getString(R.string.alienLabel);
				}
				tmpContact = new ContactInfo(tmpContactId, tmpName, phoneNO, null, ChineseUtils.getPinYinName(tmpName), null);

			}
			contactCursor.close();
		}
		if (tmpContact == null) {
			// With no matching contact, a placeholder is built whose id is the phone number itself
			// and whose alias is a run of z letters. compareTo therefore places it after any
			// contact whose alias begins with a to y.
			tmpContact = new ContactInfo(phoneNO, contextArg.getResources().getString(R.string.alienLabel), phoneNO, null, "zzzzzzzzzzzzzzzzzzzzz", null);
		}

		phoneCursor.close();
		return tmpContact;
	}

	public boolean isAlien(Context context) {
		// True for an empty name or for a name equal to the aliAccountForbidden string resource.
		return StringUtils.isEmpty(name) || context.getResources().getString(R.string.aliAccountForbidden).equals(name);
	}

	/**
	 * Replaces the display name of the contact with this id, and all of its phones when phoneNos
	 * is set. Needs the instance context and a non-null id.
	 */
	public int updateContact() {
		Uri rawCONTACT_URI = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, this.getId());
		rawCONTACT_URI = Uri.withAppendedPath(rawCONTACT_URI, ContactsContract.RawContacts.Data.CONTENT_DIRECTORY);
		// The first data row of the contact supplies the raw contact id that the later name and
		// phone writes go to.
		Cursor rawContactCursor = context.getContentResolver().query(rawCONTACT_URI, new String[] { ContactsContract.Data.RAW_CONTACT_ID }, null, null, null);
		String rawContactKey = null;
		if (rawContactCursor.moveToFirst()) {
			rawContactKey = rawContactCursor.getString(0);
		}
		rawContactCursor.close();
		if (rawContactKey == null) {
			return -1;
		}

		// Confirms that a raw contact row still exists for this contact id before any write.
		Cursor contactCursor = context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, new String[] { ContactsContract.Data._ID }, ContactsContract.RawContacts.CONTACT_ID + "=?",
				new String[] { this.getId() }, null);
		if (contactCursor.moveToFirst()) {
			contactCursor.close();
			ContentValues contentValue = new ContentValues();
			// Only the DISPLAY_NAME column of the structured-name row is set; the other name parts
			// stay as stored.
			contentValue.put(StructuredName.DISPLAY_NAME, this.getName());
			context.getContentResolver().update(
					ContactsContract.Data.CONTENT_URI,
					contentValue,
					ContactsContract.Contacts.Data.MIMETYPE + "=? and " + ContactsContract.Contacts.Data.RAW_CONTACT_ID + "=? ",
					new String[] { StructuredName.CONTENT_ITEM_TYPE, rawContactKey });
			// All phone rows of the contact are deleted first, across every raw contact. Then
			// phoneNos is written back into the single raw contact found above, so the stored
			// phones end up exactly matching phoneNos. Without phoneNos the phones stay as stored.
			if (phoneNos != null) {
				context.getContentResolver().delete(
						ContactsContract.Data.CONTENT_URI,
						ContactsContract.Data.CONTACT_ID + "=? and " + ContactsContract.Contacts.Data.MIMETYPE + "=? ",
						new String[] { this.getId(), ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE });
				insertPhoneInfor(rawContactKey);
			}
		} else {
			contactCursor.close();
		}
		return -1;
	}

	/**
	 * Writes each comma-separated number in phoneNos as a new home-type phone row of the given raw
	 * contact. phoneNos must be non-null, which updateContact checks before calling.
	 */
	public void insertPhoneInfor(String rawContactId) {
		String[] phoneArray = new String[] { phoneNos };
		// A single number without commas becomes a one-element array: "123" gives ["123"], and
		// "123,456" gives ["123","456"].
		if (phoneNos.contains(PHONE_SPLIT)) {
			phoneArray = phoneNos.split(PHONE_SPLIT);
		}

		ContentValues values = new ContentValues();
		for (String tmpPhone : phoneArray) {
			values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
			values.put(Data.RAW_CONTACT_ID, rawContactId);
			values.put(Phone.NUMBER, tmpPhone);
			values.put(Phone.TYPE, Phone.TYPE_HOME);
			context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
			// The same ContentValues is reused, so clearing it keeps each insert to the current
			// number only.
			values.clear();
		}

	}

	/**
	 * Returns the display name of the first phone row whose number equals the given string
	 * exactly. Returns the number itself when no row matches or the name is null.
	 */
	public static String getNameByNumber(Context context, String vPhoneNumber) {

		String tmpName = null;
		// The phone content URI joins in contact columns, so DISPLAY_NAME can be read from phone
		// rows directly.
		Cursor cursor = context.getContentResolver().query(PHONE_URI, new String[] { ContactsContract.Contacts.DISPLAY_NAME }, Phone.NUMBER + "=?", new String[] { vPhoneNumber }, null);
		if (cursor.moveToFirst()) {

			tmpName = cursor.getString(0);
		}
		cursor.close();
		return tmpName != null ? tmpName : vPhoneNumber;
	}

	/**
	 * Loads this contact's provider photo, sampled down and rendered as a photoSize square.
	 * Returns null when the id is not all digits or no photo is stored.
	 */
	public Bitmap getContactPhoto(Context context, int photoSize) {

		Bitmap bitmap = null;
		// The id is appended to the URI as a numeric row id, so an id that is not all digits skips
		// the lookup and null is returned.
		if (getId().matches("\\d+")) {
			Uri tmpCONTACT_URI = Uri.withAppendedPath(CONTACT_URI, getId());
			InputStream inStream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), tmpCONTACT_URI);
			if (inStream != null) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The first pass reads only the image dimensions and allocates no pixels.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(inStream, null, options);
				// The sampling factor comes from the shorter side. A 640x480 photo with photoSize
				// 100 gives 480/100 = 4 and decodes to about 160x120. A side smaller than
				// photoSize gives 0, which the decoder treats as no sampling.
				int scaleSize = Math.min(options.outHeight, options.outWidth) / photoSize;

				options.inJustDecodeBounds = false;
				options.inSampleSize = scaleSize;
				try {
					// The bounds pass has consumed the stream, so it is rewound before the real
					// decode; an IOException is only printed.
					inStream.reset();
				} catch (IOException e) {
					e.printStackTrace();
				}

				Bitmap decodedBitmap = BitmapFactory.decodeStream(inStream, null, options);
				if (inStream != null) {
					try {
						inStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				bitmap = getRenderedBitMap(decodedBitmap, photoSize);
			} else {
				// With no stored photo, hasPhoto is cleared and the bitmap stays null.
				hasPhoto = false;
			}

		}
		return bitmap;

	}

	/**
	 * Uses the same two-pass decode and render as the provider version, but reads from a file. A
	 * missing file clears hasPhoto and returns null.
	 */
	public Bitmap getContactPhoto(File file, int photoSize) {
		if (file.exists()) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getAbsolutePath(), options);
			// Uses the same factor as the stream version, e.g. a 1000x800 image with photoSize 100
			// gives 8.
			int scaleSize = Math.min(options.outHeight, options.outWidth) / photoSize;
			options.inJustDecodeBounds = false;
			options.inSampleSize = scaleSize;
			Bitmap decodedBitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
			return getRenderedBitMap(decodedBitmap, photoSize);
		} else {
			hasPhoto = false;
			return null;
		}

	}

	// Crops the bitmap to a centered square and draws it with rounded corners
	public Bitmap getRenderedBitMap(Bitmap bitmap, int photoSize) {
		// The output is always a photoSize by photoSize ARGB_8888 bitmap. It is transparent
		// outside a white rounded rectangle with corner radius 10, which acts as the mask.
		Rect destRect = new Rect(0, 0, photoSize, photoSize);
		RectF rectF = new RectF(destRect);
		final Bitmap output = Bitmap.createBitmap(photoSize, photoSize, Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(output);
		final int color = 0xffffffff;
		final Paint paint = new Paint();
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, 10, 10, paint);
		// Centre crop: a 160x120 bitmap gives drawWidth 120 and offsets (160-120)/2 = 20 and 0, so
		// a 120x120 square is cut starting at x 20.
		int drawWidth = Math.min(bitmap.getHeight(), bitmap.getWidth());
		Bitmap sourceBitMap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - drawWidth) / 2, (bitmap.getHeight() - drawWidth) / 2, drawWidth, drawWidth);
		// SRC_IN keeps source pixels only where the white rounded rectangle was drawn, so the
		// corners stay transparent. The square is then scaled to photoSize.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(sourceBitMap, new Rect(0, 0, sourceBitMap.getWidth(), sourceBitMap.getHeight()), destRect, paint);
		hasPhoto = true;
		return output;
	}

	public static ContactInfo queryContact(Context context, String contactId) {

		// Without a lookup key the contact is found by its id alone.
		return queryContact(context, contactId, null);
	}

	/**
	 * Builds a full contact with deduplicated phones and at most one email. Returns null when no
	 * contact matches or when its display name is empty.
	 */
	public static ContactInfo queryContact(Context context, String contactId, String lookupKey) {
		ContactInfo tmpContact = null;
		Uri lookupUri;
		if (StringUtils.isEmpty(lookupKey)) {
			lookupUri = Uri.withAppendedPath(CONTACT_URI, contactId);
		} else {
			// With a lookup key the provider can still resolve the contact by key if its id has
			// changed. The id must parse as a long, or a NumberFormatException is thrown.
			lookupUri = Contacts.getLookupUri(Long.parseLong(contactId), lookupKey);
		}
		Cursor contactCursor = context.getContentResolver().query(lookupUri, contactColumns, null, null, null);

		String tmpPhoneNo = "";
		String tmpEmail = "";
		if (contactCursor.moveToFirst()) {

			String tmpName = contactCursor.getString(1);
			String tmpPhotoId = contactCursor.getString(4);

			String tmpAlias = ChineseUtils.getPinYinName(tmpName);

			// Contacts with an empty name are dropped, and the cursor is closed before the early
			// return.
			if (StringUtils.isEmpty(tmpName)) {
				contactCursor.close();
				return null;
			}
			// Any has-phone value other than "0", including null, counts as having a number.
			boolean hasNumber = "0".equals(contactCursor.getString(2)) ? false : true;
			// Phone Number
			if (hasNumber) {
				Cursor phoneCursor = context.getContentResolver().query(PHONE_URI, phoneNoColumns, Phone.CONTACT_ID + "=?", new String[] { contactId }, null);
				if (phoneCursor.moveToFirst()) {
					do {
						String phoneNo = phoneCursor.getString(0);

						if (phoneNo != null && !phoneNo.trim().equals("")) {
							// Duplicates are whole numbers of the joined string, each one led by a
							// comma, so a number inside a longer one is kept.
							if ((tmpPhoneNo + ",").indexOf("," + phoneNo + ",") < 0) {
								tmpPhoneNo += ("," + phoneNo);
							}
						}

					} while (phoneCursor.moveToNext());

					// Every number was added with a leading comma, so the first character is cut:
					// ",111,222" becomes "111,222".
					if (!tmpPhoneNo.equals("")) {
						tmpPhoneNo = tmpPhoneNo.substring(1);
					}

				}
				phoneCursor.close();
			}

			// Email
			Cursor emailCursor = context.getContentResolver().query(EMAIL_URI, emailColumns, Email.CONTACT_ID + "=?", new String[] { contactId }, null);
			if (emailCursor.moveToFirst()) {
				do {
					// Each row overwrites the previous one, so only the address of the last email
					// row is kept.
					tmpEmail = emailCursor.getString(0);
				} while (emailCursor.moveToNext());

			}
			emailCursor.close();
			tmpContact = new ContactInfo(contactId, tmpName, tmpPhoneNo, tmpEmail, tmpAlias, tmpPhotoId);

		}

		contactCursor.close();

		return tmpContact;
	}

	/**
	 * A lighter lookup by id that fills only name, photo id and alias, leaving phone and email as
	 * empty strings. Returns null when no contact matches.
	 */
	public static ContactInfo queryContactName(Context context, String contactId) {
		ContactInfo tmpContact = null;

		Uri queryCONTACT_URI = Uri.withAppendedPath(CONTACT_URI, contactId);
		Cursor contactCursor = context.getContentResolver().query(queryCONTACT_URI, contactColumns, null, null, null);

		String tmpPhoneNo = "";
		String tmpEmail = "";
		if (contactCursor.moveToFirst()) {
			String tmpName = contactCursor.getString(1);
			String tmpPhotoId = contactCursor.getString(4);
			String tmpAlias = ChineseUtils.getPinYinName(tmpName);

			tmpContact = new ContactInfo(contactId, tmpName, tmpPhoneNo, tmpEmail, tmpAlias, tmpPhotoId);

		}

		contactCursor.close();
		return tmpContact;
	}

	/**
	 * Returns the number of the phone row with this row id, but only if that row also belongs to
	 * the given contact; otherwise returns null.
	 */
	public String getContactPhoneNo(String contactId, String phoneNoId) {
		Cursor tmpPhoneCursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phoneNoColumns, Phone._ID + "=? and " + Phone.CONTACT_ID + "=?",
				new String[] { phoneNoId, contactId }, null);
		String phoneNo = null;
		if (tmpPhoneCursor.moveToFirst()) {
			phoneNo = tmpPhoneCursor.getString(0);
		}
		tmpPhoneCursor.close();
		return phoneNo;

	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoneNos() {
		return phoneNos;
	}

	public void setPhoneNos(String phoneNo) {
		this.phoneNos = phoneNo;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getMainPhone() {
		return mainPhone;
	}

	public void setMainPhone(String mainPhone) {
		this.mainPhone = mainPhone;
	}

	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		// Two contacts are equal when their ids are equal; every other field is ignored. This
		// contact's id must be non-null.
		return (this.getId().equals(((ContactInfo) o).getId()));
	}

	public void queryStructName() {
		ContentResolver db = context.getContentResolver();
		Cursor cursor = db.query(ContactsContract.Data.CONTENT_URI, null, ContactsContract.Data.MIMETYPE + "=?", new String[] { ContactsContract.Data.MIMETYPE }, null);
		if (cursor.moveToFirst()) {
			int count = cursor.getColumnCount();
			do {
				for (int i = 0; i < count; i++) {

					String value = cursor.getString(i);
					cursor.getColumnName(i);
					if (value != null) {
						value.equals("");
					}

				}

			} while (cursor.moveToNext());
		}
		cursor.close();

	}

	/**
	 * Returns the contact's distinct, non-empty numbers in provider order. Comparison is by exact
	 * string, so "138-0013" and "1380013" are both kept.
	 */
	public final static List<String> getPhoneList(Context context, String contactId) {
		List<String> tmpPhones = new LinkedList<String>();
		Cursor phoneCursor = context.getContentResolver().query(PHONE_URI, phoneNoColumns, Phone.CONTACT_ID + "=?", new String[] { contactId }, null);
		if (phoneCursor.moveToFirst()) {
			do {
				String tmpPhoneNo = phoneCursor.getString(0);
				if (!StringUtils.isEmpty(tmpPhoneNo) && !tmpPhones.contains(tmpPhoneNo)) {
					tmpPhones.add(phoneCursor.getString(0));
				}
			} while (phoneCursor.moveToNext());

		}
		phoneCursor.close();
		return tmpPhones;

	}

	public final static List<PhoneInfo> getPhoneDetail(Context context, String contactId) {
		List<PhoneInfo> tmpPhones = new LinkedList<PhoneInfo>();
		Cursor phoneCursor = context.getContentResolver().query(PHONE_URI, phoneNoColumns, Phone.CONTACT_ID + "=?", new String[] { contactId }, null);
		if (phoneCursor.moveToFirst()) {
			do {

				// Dashes are stripped before comparison, and translateType turns non-numeric type
				// text into NULL_TYPE.
				PhoneInfo tmpInfo = new PhoneInfo(phoneCursor.getString(2), phoneCursor.getString(0) == null ? null : phoneCursor.getString(0).replaceAll("-", ""),
						PhoneInfo.translateType(phoneCursor.getString(1)));
				// PhoneInfo.equals compares numbers, so "138-0013" and "1380013" collapse into the
				// first row's entry, which keeps that row's id and type.
				if (!StringUtils.isEmpty(tmpInfo.getNumber()) && !tmpPhones.contains(tmpInfo)) {
					tmpPhones.add(tmpInfo);
				}
			} while (phoneCursor.moveToNext());

		}
		phoneCursor.close();
		return tmpPhones;
	}

	public final static List<EmailInfo> getEmailDetail(Context context, String contactId) {
		List<EmailInfo> emailList = new LinkedList<EmailInfo>();
		// One EmailInfo is added per email row, without deduplication. The Phone contact-id
		// constant names the same contact_id column of the data table.
		Cursor emailCursor = context.getContentResolver().query(EMAIL_URI, emailColumns, Phone.CONTACT_ID + "=?", new String[] { contactId }, null);
		if (emailCursor.moveToFirst()) {
			do {
				emailList.add(new EmailInfo(emailCursor.getString(2), emailCursor.getString(0), EmailInfo.translateType(emailCursor.getString(1))));
			} while (emailCursor.moveToNext());

		}
		emailCursor.close();
		return emailList;
	}

	public final static List<EventInfo> getEventDetail(Context context, String contactId) {
		List<EventInfo> eventList = new LinkedList<EventInfo>();
		// Event rows live in the generic data table, so the mimetype filter keeps other kinds of
		// rows out.
		Cursor eventCursor = context.getContentResolver().query(DATA_URI, eventColumns, Data.CONTACT_ID + "=? and " + Data.MIMETYPE + "=?", new String[] { contactId, Event.CONTENT_ITEM_TYPE }, null);
		if (eventCursor.moveToFirst()) {
			do {
				eventList.add(new EventInfo(eventCursor.getString(2), eventCursor.getString(0), EventInfo.translateType(eventCursor.getString(1))));
			} while (eventCursor.moveToNext());

		}
		eventCursor.close();

		return eventList;
	}

	public final static List<OrganizationInfo> getOrgDetail(Context context, String contactId) {
		List<OrganizationInfo> orgList = new LinkedList<OrganizationInfo>();
		// Organization rows follow the same pattern; the Phone mimetype constant names the shared
		// mimetype column.
		Cursor orgCursor = context.getContentResolver().query(DATA_URI, organizationColumns, Data.CONTACT_ID + "=? and " + Phone.MIMETYPE + "=?", new String[] { contactId, Organization.CONTENT_ITEM_TYPE },
				null);
		if (orgCursor.moveToFirst()) {
			do {
				orgList.add(new OrganizationInfo(orgCursor.getString(0), OrganizationInfo.translateType(orgCursor.getString(6)), orgCursor.getString(1), // organization
						orgCursor.getString(2), orgCursor.getString(3), orgCursor.getString(4), orgCursor.getString(5)));
			} while (orgCursor.moveToNext());

		}
		orgCursor.close();

		return orgList;
	}

	/**
	 * Changes only the number of an existing phone row, matched by mimetype, raw contact and row
	 * id; the type stays as stored.
	 */
	public void updatePhone(ContentResolver db, PhoneInfo phoneInfo, String rawContactId) {
		ContentValues content = new ContentValues();
		// DATA1 is the column that Phone.NUMBER names.
		content.put(Data.DATA1, phoneInfo.getNumber());
		db.update(DATA_URI, content, Data.MIMETYPE + "=? and " + Phone.RAW_CONTACT_ID + "=? and " + Email._ID + "=? ", new String[] { Phone.CONTENT_ITEM_TYPE, rawContactId, phoneInfo.getId() });

	}

	/**
	 * Inserts a phone row under the raw contact, with the number in DATA1 and the type taken from
	 * the PhoneInfo.
	 */
	public void insertNewPhone(ContentResolver db, PhoneInfo phoneInfo, String rawContactId) {
		ContentValues content = new ContentValues();
		content.put(Data.DATA1, phoneInfo.getNumber());
		content.put(Phone.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		content.put(Phone.RAW_CONTACT_ID, rawContactId);
		content.put(Phone.TYPE, phoneInfo.getType());
		db.insert(DATA_URI, content);
	}

	/**
	 * Changes only the address of an existing email row, matched by mimetype, raw contact and row
	 * id.
	 */
	public void updateEmail(ContentResolver db, EmailInfo email, String rawContactId) {

		ContentValues content = new ContentValues();
		content.put(Data.DATA1, email.getEmail());
		db.update(DATA_URI, content, Data.MIMETYPE + "=? and " + Email.RAW_CONTACT_ID + "=? and " + Email._ID + "=? ", new String[] { Email.CONTENT_ITEM_TYPE, rawContactId, email.getId() });

	}

	public void insertNewEmail(ContentResolver db, EmailInfo email, String rawContactId) {

		ContentValues content = new ContentValues();
		content.put(Data.DATA1, email.getEmail());
		content.put(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
		content.put(Email.RAW_CONTACT_ID, rawContactId);
		content.put(Email.TYPE, email.getType());
		db.insert(DATA_URI, content);
	}

	public void insertNewEvent(ContentResolver db, EventInfo event, String rawContactId) {
		ContentValues content = new ContentValues();
		// DATA1 of an event row is its start date; only the date and the type are written.
		content.put(Data.DATA1, event.getEvent());
		content.put(Data.RAW_CONTACT_ID, rawContactId);
		content.put(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE);
		content.put(Event.TYPE, event.getEventType());
		db.insert(DATA_URI, content);
	}

	public void insertNewOrg(ContentResolver db, OrganizationInfo orgInfo, String rawContactId) {
		ContentValues content = new ContentValues();
		// Only the company goes into DATA1, together with the type; the title, department,
		// location and job description of the OrganizationInfo are not written.
		content.put(Data.DATA1, orgInfo.getOrganization());
		content.put(Data.RAW_CONTACT_ID, rawContactId);
		content.put(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE);
		content.put(Organization.TYPE, orgInfo.getType());
		db.insert(DATA_URI, content);
	}

	public void insertNewName(ContentResolver db, String name, String rawContactId) {
		ContentValues content = new ContentValues();
		// The name goes into DATA1, which holds the structured-name display name.
		content.put(Data.DATA1, name);
		content.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		content.put(Data.RAW_CONTACT_ID, rawContactId);
		db.insert(DATA_URI, content);
	}

	public void insertNewImage(ContentResolver db, String imagePath, String rawContactId) {
		// A null path inserts nothing. Otherwise the image is stored as JPEG bytes in DATA15, the
		// photo blob column.
		if (imagePath != null) {
			ContentValues content = new ContentValues();
			content.put(Data.DATA15, compressContactImage(imagePath));
			content.put(Data.RAW_CONTACT_ID, rawContactId);
			content.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
			db.insert(DATA_URI, content);
		}
	}

	/**
	 * Updates the structured-name row of the raw contact. name must be non-null, which save checks
	 * before calling.
	 */
	public void saveName(ContentResolver db, String rawContactId) {

		ContentValues content = new ContentValues();
		content.put(StructuredName.DISPLAY_NAME, name);
		// A single-word name blanks the given, middle and family parts, so none of the earlier
		// parts stay beside the new display name. A name containing a space leaves those parts as
		// stored.
		if (!name.contains(" ")) {
			content.put(StructuredName.MIDDLE_NAME, "");
			content.put(StructuredName.GIVEN_NAME, "");
			content.put(StructuredName.FAMILY_NAME, "");

		}

		db.update(DATA_URI, content, StructuredName.MIMETYPE + "=?  and " + StructuredName.RAW_CONTACT_ID + "=?", new String[] { StructuredName.CONTENT_ITEM_TYPE, rawContactId });
	}

	/**
	 * Creates a new raw contact and fills it with the non-empty phones, emails, events and
	 * organizations, this contact's name and an optional photo. Null lists are passed over.
	 */
	public void createNewContact(Context context, List<PhoneInfo> phones, List<EmailInfo> emails, List<EventInfo> events, List<OrganizationInfo> orgs, String imagePath) {
		ContentResolver db = context.getContentResolver();
		ContentValues accountValue = new ContentValues();
		accountValue.put(RawContacts.ACCOUNT_NAME, ACCOUNT_NAME);
		accountValue.put(RawContacts.ACCOUNT_TYPE, ACCOUNT_TYPE);

		Uri rawCONTACT_URI = context.getContentResolver().insert(RawContacts.CONTENT_URI, accountValue);
		// The new row id is the last segment of the returned URI, e.g. ".../raw_contacts/57" gives
		// "57". Every data row below is attached to that id.
		String rawContactId = new StringBuilder(String.valueOf(ContentUris.parseId(rawCONTACT_URI))).toString();

		// Phones
		if (phones != null) {
			for (PhoneInfo tmpPhone : phones) {
				if (tmpPhone.getNumber() != null && !"".equals(tmpPhone.getNumber())) {
					insertNewPhone(db, tmpPhone, rawContactId);
				}
			}
		}

		// Name
		insertNewName(db, getName(), rawContactId);

		// Email
		if (emails != null) {
			for (EmailInfo tmpEmail : emails) {
				if (tmpEmail.getEmail() != null && !"".equals(tmpEmail.getEmail())) {
					insertNewEmail(db, tmpEmail, rawContactId);
				}
			}
		}

		// Event
		if (events != null) {
			for (EventInfo tmpEvent : events) {
				if (tmpEvent.getEvent() != null && !"".equals(tmpEvent.getEvent())) {
					insertNewEvent(db, tmpEvent, rawContactId);
				}
			}
		}
		// Org
		if (orgs != null) {
			for (OrganizationInfo tmpOrg : orgs) {
				if (tmpOrg.getOrganization() != null && !"".equals(tmpOrg.getOrganization())) {
					insertNewOrg(db, tmpOrg, rawContactId);
				}
			}
		}

		// Image
		insertNewImage(db, imagePath, rawContactId);

	}

	/**
	 * Returns the id of the first raw contact of the contact, or null when none exists. When
	 * several raw contacts are joined, save never uses the later ones.
	 */
	public static String getRawContactId(Context context, String contactId) {
		String rawContactId = null;
		Cursor rawContactCursor = context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, new String[] { ContactsContract.Data._ID }, ContactsContract.RawContacts.CONTACT_ID + "=?",
				new String[] { contactId }, null);
		if (rawContactCursor.moveToFirst()) {
			rawContactId = rawContactCursor.getString(0);

		}
		rawContactCursor.close();
		return rawContactId;
	}

	/**
	 * Applies an edit form to the first raw contact of this contact: the name, phone and email
	 * deletions and additions, one event, one organization and optionally a new photo. Nothing is
	 * written when the contact has no raw contact. All four lists must be non-null.
	 */
	public void save(Context context, List<PhoneInfo> addPhones, List<PhoneInfo> removePhones, List<EmailInfo> addEmails, List<EmailInfo> removeEmails, EventInfo editEvent, OrganizationInfo orgInfo,
			String imagePath) {
		ContentResolver db = context.getContentResolver();
		String contactId = getId();
		String rawContactId = getRawContactId(context, contactId);
		if (rawContactId != null) {

			// Name
			if (name != null) {
				saveName(db, rawContactId);
			}

			int processCount = 0;
			// delete the phone
			for (PhoneInfo tmpPhone : removePhones) {
				// Deletion is by row id and restricted to this raw contact, so rows belonging to
				// other raw contacts of the same contact are left alone.
				processCount += db.delete(DATA_URI, Data.MIMETYPE + "=? and " + Phone.RAW_CONTACT_ID + "=? and " + Phone._ID + "=?  ",
						new String[] { ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, rawContactId, tmpPhone.getId() });
			}

			for (PhoneInfo tmpPhone : addPhones) {
				// Entries that carry a row id are existing rows and get their number updated;
				// entries without one are inserted as new rows.
				if (tmpPhone.getId() != null) {
					updatePhone(db, tmpPhone, rawContactId);
				} else {
					insertNewPhone(db, tmpPhone, rawContactId);

				}
			}

			// Email
			processCount = 0;
			for (EmailInfo tmpEmail : removeEmails) {

				processCount += context.getContentResolver().delete(DATA_URI, Data.MIMETYPE + "=? and " + Email.RAW_CONTACT_ID + "=? and " + Email._ID + "=? ",
						new String[] { Email.CONTENT_ITEM_TYPE, rawContactId, tmpEmail.getId() });
			}

			for (EmailInfo tmpEmail : addEmails) {
				// Same split as for phones: an email without a row id becomes a new row.
				if (tmpEmail.getId() == null) {
					insertNewEmail(db, tmpEmail, rawContactId);

				} else {
					updateEmail(db, tmpEmail, rawContactId);
				}
			}

			// Event Single
			if (editEvent != null) {
				ContentValues content = new ContentValues();
				content.put(Data.DATA1, editEvent.getEvent());
				// An existing event only has its date changed. A new one also gets its type
				// written into DATA2, the Event.TYPE column, as text.
				if (editEvent.getId() != null) {
					db.update(DATA_URI, content, Data.MIMETYPE + "=? and " + Event._ID + "=? and " + Event.RAW_CONTACT_ID + "=? ",
							new String[] { Event.CONTENT_ITEM_TYPE, editEvent.getId(), rawContactId });
				} else {
					content.put(Data.DATA2, "" + editEvent.getEventType());
					content.put(Data.DATA1, editEvent.getEvent());
					content.put(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE);
					content.put(Data.RAW_CONTACT_ID, rawContactId);
					context.getContentResolver().insert(DATA_URI, content);

				}

			}

			// Organization Single
			if (orgInfo != null) {
				ContentValues content = new ContentValues();
				content.put(Data.DATA1, orgInfo.getOrganization());
				// An existing organization only has its company changed. A new one also gets its
				// mimetype, raw contact and type.
				if (orgInfo.getId() != null) {
					context.getContentResolver().update(DATA_URI, content, Data.MIMETYPE + "=? and " + Organization._ID + "=? and " + Organization.RAW_CONTACT_ID + "=? ",
							new String[] { Organization.CONTENT_ITEM_TYPE, orgInfo.getId(), rawContactId });
				} else {
					content.put(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE);
					content.put(Data.RAW_CONTACT_ID, rawContactId);
					content.put(Data.DATA2, "" + orgInfo.getType());
					context.getContentResolver().insert(DATA_URI, content);
				}

			}

			// Image
			if (imagePath != null) {
				// Checks whether the raw contact already has a photo row, which decides between
				// update and insert; hasPhoto records the result.
				Cursor photoQueryCursor = context.getContentResolver().query(DATA_URI, null, Data.MIMETYPE + "=? and " + Data.RAW_CONTACT_ID + "=? ",
						new String[] { Photo.CONTENT_ITEM_TYPE, rawContactId }, null);
				if (photoQueryCursor.moveToFirst()) {
					hasPhoto = true;
				} else {
					hasPhoto = false;
				}
				photoQueryCursor.close();

				ContentValues content1 = new ContentValues();

				content1.put(Data.DATA15, compressContactImage(imagePath));
				if (hasPhoto) {
					// Replaces the photo blob of every photo row of the raw contact.
					context.getContentResolver().update(DATA_URI, content1, Data.RAW_CONTACT_ID + "=? and " + Data.MIMETYPE + "=?", new String[] { rawContactId, Photo.CONTENT_ITEM_TYPE });
				} else {
					content1.put(Data.RAW_CONTACT_ID, rawContactId);
					content1.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);

					db.insert(DATA_URI, content1);
				}

			}

		}

	}

	/**
	 * Encodes the image at the given path as a full-quality JPEG.
	 * 
	 * @param image
	 *            path of the image file
	 * @return the JPEG bytes
	 */
	public byte[] compressContactImage(String image) {

		// Decodes the image at full size without sampling, so memory use grows with its pixel
		// count.
		Bitmap tmpBitmap = BitmapFactory.decodeFile(image);
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		tmpBitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteStream);
		return byteStream.toByteArray();
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void addGroupName(String groupName) {
		// Each name is added after a tab, so adding "A" then "B" to the empty default gives
		// "\tA\tB", with a leading tab.
		this.groupName += (GROUP_NAME_DELIM + groupName);
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public boolean isHasPhone() {
		return hasPhone;
	}

	public void setHasPhone(boolean hasPhone) {
		this.hasPhone = hasPhone;
	}

	public String getLookupKey() {
		return lookupKey;
	}

	public void setLookupKey(String lookupKey) {
		this.lookupKey = lookupKey;
	}

	@Override
	public int compareTo(ContactInfo another) {
		another.getName();
		String bAlias = another.getAlias();
		// Orders by alias and falls back to name only on a tie, both ignoring case. For example
		// "li" and "LI" tie, so "Li Lei" sorts before "Li Na". Two contacts of the same name are
		// ordered by id, as equals tells them apart. A null name or alias on either side throws.
		int order = alias.compareToIgnoreCase(bAlias) == 0 ? name.compareToIgnoreCase(another.getName()) : alias.compareToIgnoreCase(bAlias);
		return order != 0 ? order : getId().compareTo(another.getId());
	}

	/**
	 * Holds one phone data row: its row id (null for a number not yet stored), its number and its
	 * type.
	 */
	public static class PhoneInfo {
		private String id;
		private String number = null;
		private int type;
		/**
		 * typeLabel is kept separately from the label that getLabel builds from type.
		 */
		private String typeLabel = null;

		public PhoneInfo(String id, String number, int type) {
			this.number = number;
			this.type = type;
			this.id = id;

		}

		public String getNumber() {
			return number;
		}

		public void setNumber(String number) {
			this.number = number;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public String getTypeLabel() {
			return typeLabel;
		}

		public String getLabel(Context context) {
			// Uses the platform label for the type, passing the telephoneLabel string as the label
			// for a custom type.
			return Phone.getTypeLabel(context.getResources(), type, context.getString(R.string.telephoneLabel)).toString();
		}

		public void setTypeLabel(String typeLabel) {
			this.typeLabel = typeLabel;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public static int getDefaultType() {
			return ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
		}

		public static int translateType(String type) {
			// "2" gives 2. Null, "" or text with any non-digit, such as "-1", gives NULL_TYPE. A
			// digit string beyond int range makes parseInt throw.
			if (type != null && type.matches("^\\d+$")) {
				return Integer.parseInt(type);
			}

			return NULL_TYPE;

		}

		public static int[] getTypes() {
			// Returns a new array on each call, in the order mobile, home, work.
			int[] types = new int[3];
			types[0] = ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
			types[1] = ContactsContract.CommonDataKinds.Phone.TYPE_HOME;
			types[2] = ContactsContract.CommonDataKinds.Phone.TYPE_WORK;
			return types;
		}

		@Override
		public boolean equals(Object o) {

			// Two entries are equal when both numbers are non-null and equal; ids and types are
			// ignored, and two null numbers are unequal. getPhoneDetail relies on this through
			// contains.
			return this.number != null & ((PhoneInfo) o).number != null && this.number.equals(((PhoneInfo) o).number);
		}

	}

	/**
	 * Holds one email data row: its row id, address and type.
	 */
	public static class EmailInfo {
		private String email;
		private int type;
		private String id;

		public EmailInfo(String id, String email, int type) {
			this.id = id;
			this.email = email;
			this.type = type;
		}

		public String getEmail() {
			return email;
		}

		public void setEmail(String email) {
			this.email = email;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public static int getDefaultType() {
			return Email.TYPE_HOME;
		}

		public static int translateType(String type) {
			// Follows the same parsing rule as PhoneInfo.translateType.
			if (type != null && type.matches("^\\d+$")) {
				return Integer.parseInt(type);
			}

			return NULL_TYPE;
		}

		public static int[] getTypes() {
			// Order is home, mobile, work.
			int[] types = new int[3];
			types[0] = Email.TYPE_HOME;
			types[1] = Email.TYPE_MOBILE;
			types[2] = Email.TYPE_WORK;
			return types;
		}

		@Override
		public boolean equals(Object o) {
			// Equality is by row id.
			return this.getId().equals(((EmailInfo) o).id);
		}

	}

	/**
	 * Holds one event data row: its row id, date text and type.
	 */
	public static class EventInfo {
		private String id;
		private String event;
		private int eventType;

		public EventInfo(String id, String event, int eventType) {
			this.id = id;
			this.event = event;
			this.eventType = eventType;

		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getEvent() {
			return event;
		}

		public void setEvent(String event) {
			this.event = event;
		}

		public int getEventType() {
			return eventType;
		}

		public void setEventType(int eventType) {
			this.eventType = eventType;
		}

		public static int getDefaultType() {

			return Event.TYPE_BIRTHDAY;
		}

		public static int translateType(String type) {
			if (type != null && type.matches("^\\d+$")) {
				return Integer.parseInt(type);
			}

			return NULL_TYPE;
		}

		public static int[] getTypes() {
			// Order is birthday, anniversary.
			int[] types = new int[2];
			types[0] = Event.TYPE_BIRTHDAY;
			types[1] = Event.TYPE_ANNIVERSARY;
			return types;
		}

		@Override
		public boolean equals(Object o) {
			return this.getId().equals(((EventInfo) o).getId());
		}
	}

	/**
	 * Holds one organization data row: its row id, type, company and the other work fields.
	 */
	public static class OrganizationInfo {
		private String id;
		private String organization;
		private String position;
		private String department;
		private String location;
		private int type;
		private String jobDescription;

		/*
		 * Organization.COMPANY, Organization.TITLE, Organization.JOB_DESCRIPTION,
		 * Organization.DEPARTMENT, Organization.OFFICE_LOCATION
		 */
		public OrganizationInfo(String id, int type, String org, String position, String jobDescription, String department, String location) {
			// Parameters follow the getOrgDetail read order (company, title, job description,
			// department, office location), while the fields are assigned in another order.
			// position holds the title.
			this.id = id;
			this.type = type;
			this.organization = org;
			this.position = position;
			this.department = department;
			this.location = location;
			this.jobDescription = jobDescription;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public String getOrganization() {
			return organization;
		}

		public void setOrganization(String organization) {
			this.organization = organization;
		}

		public String getPosition() {
			return position;
		}

		public void setPosition(String position) {
			this.position = position;
		}

		public String getDepartment() {
			return department;
		}

		public void setDepartment(String department) {
			this.department = department;
		}

		public String getLocation() {
			return location;
		}

		public void setLocation(String location) {
			this.location = location;
		}

		public String getJobDescription() {
			return jobDescription;
		}

		public void setJobDescription(String jobDescription) {
			this.jobDescription = jobDescription;
		}

		public static int getDefaultType() {
			return Organization.TYPE_WORK;
		}

		public static int translateType(String type) {
			// Follows the same parsing rule as PhoneInfo.translateType.
			if (type != null && type.matches("^\\d+$")) {
				return Integer.parseInt(type);
			}

			return NULL_TYPE;
		}

		@Override
		public boolean equals(Object o) {
			// Equality is by row id.
			return this.getId().equals(((OrganizationInfo) o).getId());
		}
	}

	@Override
	public String toString() {
		// For example, id "42" with phones "111,222" prints "42=111,222".
		return this.id + "=" + this.phoneNos;
	}

}

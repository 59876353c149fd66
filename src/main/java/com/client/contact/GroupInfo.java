/*
 * Reads and edits contact groups through the Android contacts provider, where a group is a row in
 * the Groups table and each member is a Data row of the group-membership type whose DATA1 holds
 * the group's row id. getAllGroup merges groups that share a title into one GroupInfo: its id
 * becomes a comma-joined list of row ids and its memberCount becomes the sum of their counts, and
 * later methods split that id on commas to act on each row. A context must be set, through the
 * first constructor, initContext or setContext, before any provider call. createGroup inserts a
 * row and replaces id with the new row's single id, which createNewGroup then writes into each
 * membership row; dropAndCreateGroup deletes the old rows first.
 */
package com.client.contact;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;

import com.client.common.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class GroupInfo {
	private static final String	TAG			= "GroupInfo";

	private String				name;
	private String				note;
	/**
	 * Row id of the group, or a comma-joined list of ids when getAllGroup merged same-titled
	 * groups; null until set or created.
	 */
	private String				id;
	/**
	 * Kept as a decimal string starting at "0", because getAllGroup parses it back to add counts
	 * of merged groups.
	 */
	private String				memberCount	= "0";

	private Context				context;

	/**
	 * Account defaults come from ContactInfo; createGroup matches and inserts on these two values.
	 */
	private String				accountType	= ContactInfo.ACCOUNT_TYPE;
	private String				accountName	= ContactInfo.ACCOUNT_NAME;

	public static final String	GROUP_DELIM	= ",";

	public GroupInfo(Context context) {
		this.context = context;
	}

	/**
	 * Leaves context unset, so initContext or setContext must run before any method that queries
	 * the provider.
	 */
	public GroupInfo(String name, String note, String id, String memberCount,
			String accountName, String accountType) {
		this.name = name;
		this.note = note;
		this.id = id;
		this.memberCount = memberCount;
		this.accountName = accountName;
		this.accountType = accountType;
	}

	public void initContext(Context context) {
		this.context = context;
	}

	/**
	 * Queries every group not marked deleted, ordered by title, and asks the summary table for
	 * each one's member count. Example: rows titled "Work" with ids 3 and 7 and counts 2 and 5
	 * give one entry with id "3,7" and count "7"; the entry keeps the note and account of the
	 * first row seen.
	 */
	public List<GroupInfo> getAllGroup() {
		List<GroupInfo> groupList = new ArrayList<GroupInfo>();

		// groups sharing a title are merged into one entry
		HashMap<String, Integer> namePositions = new HashMap<String, Integer>();
		Uri groupUri = Groups.CONTENT_URI;

		String[] groupIdColumns = new String[] { Groups.TITLE, Groups.NOTES,
				Groups._ID, Groups.ACCOUNT_NAME, Groups.ACCOUNT_TYPE };

		Cursor groupCursor = context.getContentResolver().query(groupUri,
				groupIdColumns, "deleted!=?", new String[] { "1" },
				Groups.TITLE);
		if (groupCursor.moveToFirst()) {
			do {
				String name = groupCursor.getString(0);
				String note = groupCursor.getString(1);
				String groupId = groupCursor.getString(2);
				String accountName = groupCursor.getString(3);
				String accountType = groupCursor.getString(4);

				String memberCount = "0";
				// One extra query per group; if it returns no row the count stays "0".
				Cursor numCursor = context
						.getContentResolver()
						.query(Groups.CONTENT_SUMMARY_URI,
								new String[] { Groups.SUMMARY_COUNT },
								Groups._ID + "=? \t",
								new String[] { groupId }, null);

				if (numCursor.moveToFirst()) {
					memberCount = numCursor.getString(0);
				}

				numCursor.close();

				// namePositions maps a title to its index in groupList, so a repeated title
				// updates the earlier entry instead of adding one.
				if (namePositions.containsKey(name)) {
					GroupInfo tmpGroup = groupList.get(namePositions.get(name));
					// Both counts go through parseInt, so a count that is not a decimal number
					// throws NumberFormatException here.
					int count = Integer.parseInt(tmpGroup.getMemberCount())
							+ Integer.parseInt(memberCount);
					tmpGroup.setMemberCount(count + "");
					tmpGroup.setId(tmpGroup.getId() + "," + groupId);
				} else {
					groupList.add(new GroupInfo(name, note, groupId,
							memberCount, accountName, accountType));
					namePositions.put(name, groupList.size() - 1);
				}

			} while (groupCursor.moveToNext());
		}
		groupCursor.close();

		return groupList;
	}

	/**
	 * Concatenates the contacts of each entry in order; a contact in several groups appears once
	 * per group.
	 */
	public List<ContactInfo> getGroupContact(String[] groupId) {
		List<ContactInfo> list = new LinkedList<ContactInfo>();
		for (String group : groupId) {
			List<ContactInfo> tcount = getGroupContact(group);
			for (ContactInfo c : tcount) {
				list.add(c);
			}
		}
		return list;
	}

	/**
	 * Takes one row id, not a comma-joined list, and returns the CONTACT_ID of each membership row
	 * whose DATA1 equals it, one entry per row.
	 */
	public List<String> getGroupContactIds(String groupId) {
		List<String> list = new LinkedList<String>();

		Uri groupUri = Data.CONTENT_URI;
		String[] groupIdColumns = new String[] { Data.CONTACT_ID };
		Cursor groupCursor = context.getContentResolver().query(groupUri,
				groupIdColumns, Data.DATA1 + "=? and " + Data.MIMETYPE + "=?",
				new String[] { groupId, GroupMembership.CONTENT_ITEM_TYPE },
				null);
		if (groupCursor.moveToFirst()) {
			do {
				list.add(groupCursor.getString(0));
			} while (groupCursor.moveToNext());
		}
		groupCursor.close();

		return list;
	}

	public List<ContactInfo> getGroupContact(String groupId) {
		List<ContactInfo> list = new LinkedList<ContactInfo>();
		// open group id and contact id defined in member_ship_table.
		Uri groupUri = Data.CONTENT_URI;
		String[] groupIdColumns = new String[] { Data.CONTACT_ID, Data.DATA15 };

		// A merged id such as "3,7" is queried as 3 and then 7, one query each.
		String[] groupids = groupId.split(",");
		for (String temp : groupids) {
			Cursor groupCursor = context.getContentResolver().query(groupUri,
					groupIdColumns,Data.DATA1 + "=? and " + Data.MIMETYPE + "=?" , new String[]{temp, GroupMembership.CONTENT_ITEM_TYPE}, null);

			if (groupCursor.moveToFirst()) {
				do {
					String mainPhoneId=groupCursor.getString(1);
					// Each membership row is turned into a full contact by
					// ContactInfo.queryContact; a null result is dropped.
					ContactInfo ci = ContactInfo.queryContact(context,
							groupCursor.getString(0));
					if (ci!=null) {
						list.add(ci);
					}
				} while (groupCursor.moveToNext());
			}
			groupCursor.close();
		}

		return list;
	}

	/**
	 * Returns false without inserting when a non-deleted group with the same title and account
	 * exists; otherwise inserts the row and sets id to its row id.
	 */
	public boolean createGroup() {
		String sql = " ";
		String[] selectionArgs;

		Uri GROUP_URI = Groups.CONTENT_URI;
		// The IS NULL clauses take no placeholders, so only title and the deleted flag are bound.
		// The leading space in sql keeps " and" apart from the base selection, which reads
		// "title=? and deleted!=?  and ...".
		if (accountName == null) {
			sql = sql + " and " + Groups.ACCOUNT_NAME + " is null";
			sql = sql + " and " + Groups.ACCOUNT_TYPE + " is null ";
			selectionArgs = new String[] { getName(), "1" };
		} else {
			sql = sql + " and " + Groups.ACCOUNT_NAME + "=?"
					+ " and " + Groups.ACCOUNT_TYPE + "=?";
			selectionArgs = new String[] { getName(), "1", accountName,
					String.valueOf(accountType) };
		}
		Cursor cursor = context.getContentResolver().query(GROUP_URI,
				new String[] { Groups._ID },
				Groups.TITLE + "=? and deleted!=?" + sql,
				selectionArgs, null);
		if (cursor.moveToFirst()) {
			// has exist, can't create it.
			cursor.close();
			return false;
		} else {
			ContentValues values = new ContentValues();
			values.put(Groups.TITLE, getName());
			values.put(Groups.NOTES, getNote());
			values.put(Groups.ACCOUNT_NAME, accountName);
			values.put(Groups.ACCOUNT_TYPE, accountType);
			// A new row is stored with deleted "0" so the deleted!=1 filters used here find it.
			values.put(Groups.DELETED, "0");
			Uri insertedGroup = context.getContentResolver().insert(
					Groups.CONTENT_URI, values);
			// parseId reads the trailing number of the returned URI; from here id is a single row
			// id, which createNewGroup relies on.
			setId("" + ContentUris.parseId(insertedGroup));
			cursor.close();
			return true;
		}

	}

	/**
	 * A group with no id is created fresh; one that already has an id has its rows and memberships
	 * deleted and is then created again.
	 */
	public boolean createGroup(List<ContactInfo> contactInfos) {
		if (getId() == null) {
			return createNewGroup(contactInfos);
		} else {
			return dropAndCreateGroup(contactInfos);
		}
	}

	public boolean dropAndCreateGroup(List<ContactInfo> contactInfos) {
		// Memberships are deleted before the group row, for each id of a comma-joined id, and both
		// before createNewGroup replaces id with the new row's id.
		for (String groupId : getId().split(",")) {
			context.getContentResolver().delete(Data.CONTENT_URI,
					Data.MIMETYPE + "=? and " + Data.DATA1 + "=? ",
					new String[] { GroupMembership.CONTENT_ITEM_TYPE, groupId });
			context.getContentResolver().delete(Groups.CONTENT_URI,
					Groups._ID + "=?", new String[] { groupId });
		}
		return createNewGroup(contactInfos);
	}

	/**
	 * Skips null or blank entries, splits the others on commas and removes each row id on its own;
	 * result collects the membership counts locally.
	 */
	public void removeGroups(String[] ids) {
		int count = ids.length;
		int result = 0;
		for (int i = 0; i < count; i++) {
			String groups = ids[i];
			if (groups == null || groups.trim().equals("")) {
				continue;
			}
			String[] iids = groups.split(",");
			for (String iid : iids)
				result += nativeRemoveGroup(iid);
		}
	}
	
	/**
	 * Deletes the group row and then its membership rows; the returned number is only the count of
	 * membership rows deleted.
	 */
	public int nativeRemoveGroup(String id) {

		context.getContentResolver().delete(Groups.CONTENT_URI,
				Groups._ID + "=?   ", new String[] { id });

		return context.getContentResolver().delete(
				Data.CONTENT_URI,
				Data.MIMETYPE + "=? and " + Data.DATA1 + "=? ",
				new String[] { GroupMembership.CONTENT_ITEM_TYPE, id });
	}

	/**
	 * Renames every group row whose title equals oldGroupName, which covers all rows of a merged
	 * group, then removes and adds members. removeIds and addIds hold contact ids, and mainNumber
	 * is looked up by contact id, so a missing key passes null.
	 */
	public void updateGroup(String oldGroupName, List<String> removeIds,
			List<String> addIds, Map<String, String> mainNumber) {
		ContentValues values = new ContentValues();
		values.put(Groups.TITLE, getName());
		values.put(Groups.NOTES, getNote());

		context.getContentResolver().update(Groups.CONTENT_URI, values,
				Groups.TITLE + "=?", new String[] { oldGroupName });

		for (String id : removeIds) {
			removeMemberShip(id);
		}

		for (String id : addIds) {
			String rawId = ContactInfo.getRawContactId(context, id);
			addMemberShip(rawId , mainNumber.get(id));
		}

	}

	/**
	 * Inserts one membership row for a raw contact; DATA15 is written only when mainNumber is
	 * non-empty.
	 */
	public void addMemberShip(String raw_contactid , String mainNumber) {
		ContentValues values = new ContentValues();
		values.put(GroupMembership.RAW_CONTACT_ID, raw_contactid);
		
		if (!StringUtils.isEmpty(mainNumber))
			values.put(Data.DATA15, mainNumber);
		
		// New members go only into the first id of a merged group: "3,7" gives "3".
		values.put(GroupMembership.DATA1, getId().split(",")[0]);
		values.put(GroupMembership.MIMETYPE,
				GroupMembership.CONTENT_ITEM_TYPE);
		context.getContentResolver().insert(Data.CONTENT_URI, values);
	}

	/**
	 * Converts the contact id to a raw contact id and deletes its membership in any of the group's
	 * ids. Example: id "3,7" is written into the SQL as "in ( 3, 7 )", not bound as an argument.
	 */
	public void removeMemberShip(String id) {
		String rawContactId = ContactInfo.getRawContactId(context, id);

		context.getContentResolver()
				.delete(Data.CONTENT_URI,
						Data.MIMETYPE + "=? and " + Data.DATA1 + " in ( "
								+ getId().replaceAll(",", ", ")
								+ " )  and " + RawContacts.Data.RAW_CONTACT_ID
								+ "=?",
						new String[] {
								GroupMembership.CONTENT_ITEM_TYPE,
								rawContactId });
	}
	
	/**
	 * Returns false only when createGroup finds an existing group; otherwise adds each contact
	 * whose raw contact has no membership row for the new id and returns true, also for an empty
	 * list.
	 */
	public boolean createNewGroup(List<ContactInfo> contactInfos) {
		boolean result = createGroup();
		if (result) {
			// create success,then add contacts to this group.
			String[] projection = new String[] { GroupMembership._ID };
			for (ContactInfo ci : contactInfos) {
				String contactid = ci.getId();
				// get raw_contact_id
				String rawcontactid = ContactInfo.getRawContactId(context,
						contactid);
				// check whether the membership row already exists.
				Cursor cursor = context.getContentResolver().query(
						Data.CONTENT_URI,
						projection,
						GroupMembership.RAW_CONTACT_ID
								+ "=?  and "
								+ GroupMembership.DATA1
								+ "=? and "
								+ GroupMembership.MIMETYPE + "=? ",
						new String[] { rawcontactid, getId(),
								GroupMembership.CONTENT_ITEM_TYPE }, null);
				// if the membership row doesn't exist, insert it into the
				// Data table, else do nothing.
				if (!cursor.moveToFirst()) {
					ContentValues values = new ContentValues();
					values.put(GroupMembership.RAW_CONTACT_ID, rawcontactid);
					values.put(GroupMembership.DATA1, getId());
					values.put(GroupMembership.MIMETYPE,
							GroupMembership.CONTENT_ITEM_TYPE);
					context.getContentResolver()
							.insert(Data.CONTENT_URI, values);
				}
				cursor.close();
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * True when any non-deleted group has this title, in any account.
	 */
	public boolean queryGroupExist(String name) {
		Cursor cursor = context.getContentResolver().query(GROUP_URI,
				new String[] { Groups._ID },
				Groups.TITLE + "=? and deleted!=?",
				new String[] { name, "1" }, null);
		boolean exists = cursor.moveToFirst();
		cursor.close();
		return exists;
	}
	
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getMemberCount() {
		return memberCount;
	}

	public void setMemberCount(String memberCount) {
		this.memberCount = memberCount;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public String getAccountType() {
		return accountType;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	/**
	 * Static, so it is set when the class loads and is ready for queryGroupExist even though it is
	 * declared last.
	 */
	private static final Uri GROUP_URI = android.provider.ContactsContract.Groups.CONTENT_URI;
}

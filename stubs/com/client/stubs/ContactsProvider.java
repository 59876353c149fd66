/*
 * Host stand-in (Robolectric): the phone's contacts provider, authority com.android.contacts.
 * Robolectric has none. Raw contacts, their data rows and groups live in SQLite; each contact is
 * aggregated from its one raw contact. It answers the URIs and columns the app uses; selections
 * arrive as plain SQL and run as given, with their arguments as parameters.
 */
package com.client.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

public class ContactsProvider extends ContentProvider {
    private static final int CONTACTS = 1, CONTACT = 2, CONTACT_LOOKUP = 3, CONTACT_PHOTO = 4, CONTACT_DATA = 5,
            RAW_CONTACTS = 6, DATA = 7, PHONES = 8, PHONE = 9, EMAILS = 10, EMAIL = 11, GROUPS = 12,
            GROUPS_SUMMARY = 13, PHONE_LOOKUP = 14, DATA_ROW = 15;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        String a = ContactsContract.AUTHORITY;
        MATCHER.addURI(a, "contacts", CONTACTS);
        MATCHER.addURI(a, "contacts/#", CONTACT);
        MATCHER.addURI(a, "contacts/lookup/*/#", CONTACT_LOOKUP);
        MATCHER.addURI(a, "contacts/#/photo", CONTACT_PHOTO);
        MATCHER.addURI(a, "contacts/#/data", CONTACT_DATA);
        MATCHER.addURI(a, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(a, "data", DATA);
        MATCHER.addURI(a, "data/#", DATA_ROW);
        MATCHER.addURI(a, "data/phones", PHONES);
        MATCHER.addURI(a, "data/phones/#", PHONE);
        MATCHER.addURI(a, "data/emails", EMAILS);
        MATCHER.addURI(a, "data/emails/#", EMAIL);
        MATCHER.addURI(a, "groups", GROUPS);
        MATCHER.addURI(a, "groups_summary", GROUPS_SUMMARY);
        MATCHER.addURI(a, "phone_lookup/*", PHONE_LOOKUP);
    }

    private static final String DATA_COLUMNS = "data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT,"
            + " data7 TEXT, data8 TEXT, data9 TEXT, data10 TEXT, data11 TEXT, data12 TEXT, data13 TEXT, data14 TEXT, data15 BLOB";
    /** A contact is its raw contact; its name is the structured-name row. */
    private static final String CONTACTS_VIEW = "CREATE VIEW contacts AS SELECT r.contact_id AS _id,"
            + " (SELECT data1 FROM data WHERE raw_contact_id = r._id AND mimetype = '" + StructuredName.CONTENT_ITEM_TYPE
            + "' ORDER BY _id LIMIT 1) AS display_name,"
            + " CAST(EXISTS (SELECT 1 FROM data WHERE raw_contact_id = r._id AND mimetype = '" + Phone.CONTENT_ITEM_TYPE
            + "') AS INTEGER) AS has_phone_number, 'lookup' || r.contact_id AS lookup,"
            + " (SELECT _id FROM data WHERE raw_contact_id = r._id AND mimetype = '" + Photo.CONTENT_ITEM_TYPE
            + "' LIMIT 1) AS photo_id, 0 AS last_time_contacted FROM raw_contacts r WHERE r.deleted = 0";
    private static final String DATA_VIEW = "CREATE VIEW data_view AS SELECT d.*, r.contact_id AS contact_id,"
            + " c.display_name AS display_name FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id"
            + " JOIN contacts c ON c._id = r.contact_id";
    private static final String GROUPS_SUMMARY_VIEW = "CREATE VIEW groups_summary AS SELECT g.*, (SELECT count(*) FROM data"
            + " WHERE mimetype = '" + GroupMembership.CONTENT_ITEM_TYPE + "' AND data1 = g._id) AS summ_count FROM groups g";

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // The helper is given no file name, so the database lives only in memory and its rows last
        // only while it stays open. The device's contacts provider keeps its data on disk.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                        + " account_name TEXT, account_type TEXT, deleted INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
                        + " mimetype TEXT, " + DATA_COLUMNS + ")");
                db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, notes TEXT,"
                        + " account_name TEXT, account_type TEXT, deleted INTEGER DEFAULT 0)");
                db.execSQL(CONTACTS_VIEW);
                db.execSQL(DATA_VIEW);
                db.execSQL(GROUPS_SUMMARY_VIEW);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** The table or view a URI reads and the condition its path adds. */
    private String[] source(Uri uri) {
        String last = uri.getLastPathSegment();
        switch (MATCHER.match(uri)) {
            case CONTACTS: return new String[] {"contacts", null};
            case CONTACT: return new String[] {"contacts", "_id = " + Long.parseLong(last)};
            // Only the trailing id picks the contact here, and the lookup key segment is ignored.
            // Android's provider also uses the key, so it can still find a contact whose id has
            // changed.
            case CONTACT_LOOKUP: return new String[] {"contacts", "_id = " + Long.parseLong(last)};
            case CONTACT_PHOTO: return new String[] {"data_view", "mimetype = '" + Photo.CONTENT_ITEM_TYPE
                    + "' AND contact_id = " + Long.parseLong(uri.getPathSegments().get(1))};
            case CONTACT_DATA: return new String[] {"data_view", "contact_id = " + Long.parseLong(uri.getPathSegments().get(1))};
            case RAW_CONTACTS: return new String[] {"raw_contacts", null};
            case DATA: return new String[] {"data_view", null};
            case DATA_ROW: return new String[] {"data_view", "_id = " + Long.parseLong(last)};
            case PHONES: return new String[] {"data_view", "mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'"};
            case PHONE: return new String[] {"data_view", "mimetype = '" + Phone.CONTENT_ITEM_TYPE + "' AND _id = " + Long.parseLong(last)};
            case EMAILS: return new String[] {"data_view", "mimetype = '" + Email.CONTENT_ITEM_TYPE + "'"};
            case EMAIL: return new String[] {"data_view", "mimetype = '" + Email.CONTENT_ITEM_TYPE + "' AND _id = " + Long.parseLong(last)};
            case GROUPS: return new String[] {"groups", null};
            case GROUPS_SUMMARY: return new String[] {"groups_summary", null};
            default: throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = helper.getReadableDatabase();
        if (MATCHER.match(uri) == PHONE_LOOKUP) {
            // Matches the number whatever dashes and spaces either side has.
            String number = uri.getLastPathSegment().replaceAll("[\\s-]", "");
            SQLiteQueryBuilder lookup = new SQLiteQueryBuilder();
            // A number matches only when it is exactly equal once spaces and dashes are dropped,
            // and only _id, display_name and number are offered. Android's phone lookup matches
            // numbers loosely, for example by their trailing digits, and returns more columns.
            lookup.setTables("(SELECT contact_id AS _id, display_name, data1 AS number FROM data_view WHERE mimetype = '"
                    + Phone.CONTENT_ITEM_TYPE + "' AND replace(replace(data1, '-', ''), ' ', '') = ?)");
            String[] args = selectionArgs == null ? new String[] {number} : concat(number, selectionArgs);
            return lookup.query(db, projection, selection, args, null, null, sortOrder);
        }
        String[] source = source(uri);
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(source[0]);
        if (source[1] != null) {
            builder.appendWhere(source[1]);
        }
        return builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
    }

    private static String[] concat(String first, String[] rest) {
        String[] all = new String[rest.length + 1];
        all[0] = first;
        System.arraycopy(rest, 0, all, 1, rest.length);
        return all;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        switch (MATCHER.match(uri)) {
            case RAW_CONTACTS: {
                long id = db.insert("raw_contacts", "account_name", values);
                ContentValues contact = new ContentValues();
                contact.put("contact_id", id);
                db.update("raw_contacts", contact, "_id = ?", new String[] {String.valueOf(id)});
                return ContentUris.withAppendedId(uri, id);
            }
            case DATA:
                return ContentUris.withAppendedId(uri, db.insert("data", null, values));
            case GROUPS:
                return ContentUris.withAppendedId(uri, db.insert("groups", null, values));
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /** The rows of the base table that a URI and selection name. */
    private String rows(Uri uri, String selection) {
        String[] source = source(uri);
        String where = source[1] == null ? selection : selection == null ? source[1] : source[1] + " AND (" + selection + ")";
        return "_id IN (SELECT _id FROM " + source[0] + (where == null ? "" : " WHERE " + where) + ")";
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String table = MATCHER.match(uri) == GROUPS ? "groups" : "data";
        return db.update(table, values, rows(uri, selection), selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        switch (MATCHER.match(uri)) {
            case CONTACT: {
                String id = uri.getLastPathSegment();
                db.delete("data", "raw_contact_id IN (SELECT _id FROM raw_contacts WHERE contact_id = ?)", new String[] {id});
                return db.delete("raw_contacts", "contact_id = ?", new String[] {id});
            }
            case GROUPS:
                return db.delete("groups", rows(uri, selection), selectionArgs);
            default:
                return db.delete("data", rows(uri, selection), selectionArgs);
        }
    }

    @Override
    public String getType(Uri uri) {
        // Every URI gives null here, while Android's contacts provider returns a MIME type for its
        // contact, data and group URIs.
        return null;
    }
}

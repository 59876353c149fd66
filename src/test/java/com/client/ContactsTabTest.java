/*
 * Robolectric tests of the Contacts tab, run against contacts written straight into the
 * Robolectric contacts provider through ContactsContract, then read back row by row. Screens are
 * opened from the intents the app starts. Each result is handed back by hand with receiveResult,
 * in the order the real activity stack would deliver it, so the list reloads. Lists are inspected
 * by building each adapter row with getView and telling headers from contacts by which views are
 * visible. The last two tests call ContactInfo and GroupInfo directly to check what they read and
 * write.
 */
package com.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.client.contact.ContactAddNew;
import com.client.contact.ContactEdit;
import com.client.contact.ContactInfo;
import com.client.contact.ContactReview;
import com.client.contact.GroupInfo;
import com.client.login.R;
import com.client.ui.AlphabetBar;
import com.client.user.AddressBookActivity;
import com.client.user.ConflistActivity;
import com.client.user.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** The Contacts tab: the list, the contact card, adding, editing and deleting, and groups. */
public class ContactsTabTest extends AppTestBase {

    /**
     * Waits for a non-empty list, so this helper only suits tests that have stored at least one
     * listed contact.
     */
    private AddressBookActivity openTab(MainActivity main) throws Exception {
        main.findViewById(R.id.main_tab_contact).performClick();
        idle();
        AddressBookActivity book = tab(main);
        ListView list = book.findViewById(R.id.contactListView);
        waitFor(() -> list.getAdapter().getCount() > 0);
        return book;
    }

    /**
     * DATA2 is the type column for the email, event and organization kinds; raw is the raw contact
     * id that addContact returned.
     */
    private void addData(String raw, String mimetype, String data1, int type) {
        ContentValues row = new ContentValues();
        row.put(Data.RAW_CONTACT_ID, raw);
        row.put(Data.MIMETYPE, mimetype);
        row.put(Data.DATA1, data1);
        row.put(Data.DATA2, type);
        app.getContentResolver().insert(Data.CONTENT_URI, row);
    }

    /** Each stored data row of a contact as "mimetype-suffix:data1". */
    private List<String> stored(String contactId) {
        List<String> rows = new ArrayList<>();
        // Ordered by _ID, so rows come back in insertion order and the tests can compare exact
        // lists.
        Cursor c = app.getContentResolver().query(Data.CONTENT_URI, new String[] {Data.MIMETYPE, Data.DATA1},
                Data.CONTACT_ID + "=?", new String[] {contactId}, Data._ID);
        while (c.moveToNext()) {
            // Keeps the mimetype's text after the last '/', for example
            // "vnd.android.cursor.item/phone_v2" becomes "phone_v2".
            rows.add(c.getString(0).substring(c.getString(0).lastIndexOf('/') + 1) + ":" + c.getString(1));
        }
        c.close();
        return rows;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The contact names that the tab's list shows, letter headers left out. */
    private static List<String> names(AddressBookActivity book) {
        ListView list = book.findViewById(R.id.contactListView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // A row with its header visible is a letter header, not a contact.
            if (row.findViewById(R.id.headerLable).getVisibility() != View.VISIBLE) {
                names.add(text(row, R.id.contactName));
            }
        }
        return names;
    }

    /** Opens the card of the list's row at position, as a tap on it does; returns the card. */
    private ContactReview openCard(AddressBookActivity book, int position) {
        ListView list = book.findViewById(R.id.contactListView);
        // The position is also passed as the id, which is what the tab's click handling is given
        // here.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Intent open = nextStarted();
        assertEquals(ContactReview.class.getName(), open.getComponent().getClassName());
        return launch(ContactReview.class, open);
    }

    /** Hands the finished card's result to MainActivity, as the app receives it. */
    private static void returnCard(MainActivity main, ContactReview card) {
        // The card's own starting intent is returned, so MainActivity sees the request it made.
        shadowOf(main).receiveResult(card.getIntent(), shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
        idle();
    }

    private static void setText(View row, int id, String value) {
        ((EditText) row.findViewById(id)).setText(value);
    }

    @Test
    public void contactsWithANumberAreListedUnderLetterHeadersAndTheBarJumps() throws Exception {
        addContact("张三", "13800001111");
        addContact("张三", "13800001112"); // another person of the same name
        addContact("李四", "13900002222");
        addContact("Amy", "13700003333");
        // A contact with no number must not be listed, while two people with the same name both
        // are.
        addContact("王五");
        AddressBookActivity book = openTab(startMain());
        ListView list = book.findViewById(R.id.contactListView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(row.findViewById(R.id.headerLable).getVisibility() == View.VISIBLE
                    ? text(row, R.id.headerLable) : text(row, R.id.contactName));
        }
        assertEquals(List.of("A", "Amy", "L", "李四", "Z", "张三", "张三"), rows);
        // Position 3 is 李四, and section 2 is L because the sections are " ", A, L, Z, " ".
        assertEquals(2, ((SectionIndexer) list.getAdapter()).getSectionForPosition(3)); // 李四 is in L

        AlphabetBar bar = book.findViewById(R.id.listBar);
        // A 24 by 500 layout makes each of the five sections 100 px tall.
        bar.measure(View.MeasureSpec.makeMeasureSpec(24, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 24, 500);
        bar.draw(new Canvas(Bitmap.createBitmap(24, 500, Bitmap.Config.ARGB_8888)));
        // Sections " ", A, L, Z, " ": 100 px each; a touch at 350 is in Z.
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 350, 0));
        // The overlay is read from the bar's private field tx, since the bar does not expose it.
        TextView overlay = ReflectionHelpers.getField(bar, "tx");
        assertEquals("Z", overlay.getText().toString());
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // Lifting the finger hides the overlay again.
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 350, 0));
        assertEquals(View.GONE, overlay.getVisibility());
        assertTrue(bar.isClickable());
    }

    @Test
    public void theCardShowsTheContactAndCallsAndMailsFromIt() throws Exception {
        logIn();
        String id = addContact("张三", "13800004444");
        addData(id, Email.CONTENT_ITEM_TYPE, "zhang@example.com", Email.TYPE_WORK);
        addData(id, Event.CONTENT_ITEM_TYPE, "1990-01-02", Event.TYPE_BIRTHDAY);
        addData(id, Organization.CONTENT_ITEM_TYPE, "某公司", Organization.TYPE_WORK);
        // Position 1 is 张三, the row after the Z header.
        ContactReview card = openCard(openTab(startMain()), 1);
        assertEquals("张三", text(card.getWindow().getDecorView(), R.id.contactName));
        LinearLayout info = card.findViewById(R.id.keyInfoArea);
        View phone = info.getChildAt(0);
        assertEquals("13800004444", text(phone, R.id.contactPhone));
        // Spaces are stripped because only the label's words are checked, not its spacing.
        assertEquals("Mobile电话", text(phone, R.id.contactPhoneLabel).replace(" ", ""));
        assertEquals("zhang@example.com", text(info.getChildAt(1), R.id.contactEmail));
        assertEquals("1990-01-02", text(card.getWindow().getDecorView(), R.id.contactBirthday));
        assertEquals("某公司", text(card.getWindow().getDecorView(), R.id.contactCompany));

        // The mail button sends ACTION_SEND with the rfc822 type and the address in EXTRA_EMAIL.
        info.getChildAt(1).findViewById(R.id.emailBut).performClick();
        Intent mail = nextStarted();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[] {"zhang@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // Calling from the card needs the logIn at the start of the test; otherwise the login
        // dialog would open.
        phone.findViewById(R.id.callBut).performClick();
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = nextStarted()) != null);
        assertEquals(ConflistActivity.class.getName(), started[0].getComponent().getClassName());
    }

    @Test
    public void aNewContactIsStoredWithItsNumbersEmailsDatesCompanyAndPhotoAndListed() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.main_tab_contact).performClick(); // no contacts yet: nothing to wait for
        idle();
        // While the Contacts tab is shown, iv_right opens the new-contact screen.
        main.findViewById(R.id.iv_right).performClick();
        Intent open = nextStarted();
        assertEquals(ContactAddNew.class.getName(), open.getComponent().getClassName());
        ContactAddNew add = launch(ContactAddNew.class, open);
        LinearLayout phones = add.findViewById(R.id.phoneArea);
        setText(add.getWindow().getDecorView(), R.id.contactName, "赵六");
        setText(phones.getChildAt(0), R.id.contactPhone, "13800005555");
        // Adding a phone opens a type chooser; the loop clicks the entry whose item id is
        // Phone.TYPE_WORK, and the new second phone row takes that type (checked at 664).
        click(add, R.id.addPhoneBut);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        ListView types = chooser.findViewById(R.id.types);
        for (int i = 0; i < types.getAdapter().getCount(); i++) {
            if (types.getAdapter().getItemId(i) == Phone.TYPE_WORK) {
                types.performItemClick(types.getAdapter().getView(i, null, types), i, Phone.TYPE_WORK);
            }
        }
        setText(phones.getChildAt(1), R.id.contactPhone, "010-12345678");
        LinearLayout emails = add.findViewById(R.id.emailArea);
        setText(emails.getChildAt(0), R.id.contactEmail, "zhao@example.com");
        setText(add.getWindow().getDecorView(), R.id.contactBirthday, "1991-03-04");
        setText(add.getWindow().getDecorView(), R.id.contactCompany, "某公司");
        click(add, R.id.contactPhoto);
        Intent camera = shadowOf(add).getNextStartedActivity();
        // The bitmap is placed in the "data" extra, where a camera thumbnail result carries it.
        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
        shadowOf(add).receiveResult(camera, Activity.RESULT_OK, photo);
        click(add, R.id.saveContactInfoBut);
        assertTrue(add.isFinishing());
        AddressBookActivity book = tab(main);
        // The tab receives the add screen's result code, which makes it reload the list.
        shadowOf(book).receiveResult(open, shadowOf(add).getResultCode(), null); // back on the tab
        waitFor(() -> names(book).equals(List.of("赵六")));

        Cursor c = app.getContentResolver().query(Contacts.CONTENT_URI, new String[] {Contacts._ID}, null, null, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        String id = c.getString(0);
        c.close();
        List<String> rows = stored(id);
        assertTrue(rows.toString(), rows.containsAll(List.of("phone_v2:13800005555", "phone_v2:010-12345678",
                "name:赵六", "email_v2:zhao@example.com", "contact_event:1991-03-04", "organization:某公司")));
        // The photo is stored as a data row whose DATA1 is null, because Photo keeps its bytes in
        // another column; the concatenation renders that as "null".
        assertTrue(rows.contains("photo:null"));
        Cursor work = app.getContentResolver().query(Phone.CONTENT_URI, new String[] {Phone.TYPE}, Phone.NUMBER + "=?",
                new String[] {"010-12345678"}, null);
        work.moveToFirst();
        assertEquals(Phone.TYPE_WORK, work.getInt(0));
        work.close();
    }

    @Test
    public void aNewContactWithoutANumberIsNotStored() throws Exception {
        ContactAddNew add = launch(ContactAddNew.class, new Intent());
        setText(add.getWindow().getDecorView(), R.id.contactName, "没号码");
        click(add, R.id.saveContactInfoBut);
        // Without a number the screen stays open and nothing is written.
        assertFalse(add.isFinishing());
        Cursor c = app.getContentResolver().query(Contacts.CONTENT_URI, null, null, null, null);
        assertEquals(0, c.getCount());
        c.close();
    }

    @Test
    public void anEditChangesTheNameAndRemovesOnlyTheRemovedNumberAndTheListShowsIt() throws Exception {
        String id = addContact("钱七", "13800006666", "13900007777");
        addData(id, Email.CONTENT_ITEM_TYPE, "qian@example.com", Email.TYPE_HOME);
        MainActivity main = startMain();
        AddressBookActivity book = openTab(main);
        ContactReview card = openCard(book, 1);
        click(card, R.id.iv_right);
        Intent open = nextStarted();
        assertEquals(ContactEdit.class.getName(), open.getComponent().getClassName());
        ContactEdit edit = launch(ContactEdit.class, open);
        setText(edit.getWindow().getDecorView(), R.id.contactName, "钱七七");
        LinearLayout phones = edit.findViewById(R.id.phoneArea);
        // Removes only the second phone row, 13900007777.
        phones.getChildAt(1).findViewById(R.id.removePhone).performClick();
        LinearLayout emails = edit.findViewById(R.id.emailArea);
        setText(emails.getChildAt(0), R.id.contactEmail, "qi@example.com");
        click(edit, R.id.saveContactInfoBut);
        assertTrue(edit.isFinishing());
        // The exact list proves the kept number's row survives while only the removed one is
        // deleted, and the email row is updated in place.
        assertEquals(List.of("name:钱七七", "phone_v2:13800006666", "email_v2:qi@example.com"), stored(id));
        shadowOf(card).receiveResult(open, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        // The edit's result makes the card finish, and the card's result is then passed on to
        // MainActivity.
        assertTrue(card.isFinishing());
        returnCard(main, card);
        waitFor(() -> names(book).equals(List.of("钱七七")));
    }

    @Test
    public void deletingAsksWithTheNameCancelKeepsTheContactAndTheListDropsIt() throws Exception {
        String id = addContact("孙八", "13800008888");
        addContact("周九", "13900009999");
        MainActivity main = startMain();
        AddressBookActivity book = openTab(main);
        ContactReview card = openCard(book, 1);
        click(card, R.id.removeContactInfoBut);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要删除联系人孙八吗?", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // After the cancel, both rows, the name and the phone, are still there.
        assertEquals(2, stored(id).size());
        assertFalse(card.isFinishing());

        click(card, R.id.removeContactInfoBut);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(card.isFinishing());
        assertTrue(stored(id).isEmpty());
        returnCard(main, card);
        waitFor(() -> names(book).equals(List.of("周九")));
    }

    @Test
    public void groupsAreListedWithTheirCountsMergedByTitleAndShowTheChosenMembers() throws Exception {
        String zhang = addContact("张三", "13800001111");
        String li = addContact("李四", "13900002222");
        String wang = addContact("王五", "13700003333");
        addGroup("同事", zhang);
        addGroup("同事", li);
        addGroup("家人", wang);
        AddressBookActivity book = openTab(startMain());
        click(book, R.id.groupTabBut);
        ListView groups = book.findViewById(R.id.groupListView);
        // The two 同事 groups merge into one title row, and a last row is kept for adding a group.
        assertEquals(3, groups.getAdapter().getCount()); // two titles and the add-group row
        // The label is the title followed by the member count, in the form "同事 (2 )".
        assertEquals("同事 (2 )", text(groups.getAdapter().getView(0, null, groups), R.id.label));
        assertEquals("家人 (1 )", text(groups.getAdapter().getView(1, null, groups), R.id.label));
        ListView members = book.findViewById(R.id.groupContactView);
        assertEquals(2, members.getAdapter().getCount()); // the first group is chosen at first
        List<String> names = List.of(text(members.getAdapter().getView(0, null, members), R.id.contactName),
                text(members.getAdapter().getView(1, null, members), R.id.contactName));
        assertTrue(names.containsAll(List.of("张三", "李四")));

        // Choosing the second group replaces the member list with that group's contacts.
        groups.performItemClick(groups.getAdapter().getView(1, null, groups), 1, 1);
        assertEquals(1, members.getAdapter().getCount());
        assertEquals("王五", text(members.getAdapter().getView(0, null, members), R.id.contactName));
    }

    @Test
    public void aContactReadsItsOwnRowsAndAnUpdateWithoutNumbersKeepsThem() {
        String id = addContact("张三", "13800001111", "13900002222");
        addData(id, Email.CONTENT_ITEM_TYPE, "zhang@example.com", Email.TYPE_WORK);
        // The static queryContact fills the email from this contact's own data rows.
        assertEquals("zhang@example.com", ContactInfo.queryContact(app, id).getEmail());
        ContactInfo byId = new ContactInfo(app);
        byId.setId(id);
        ContactInfo found = byId.queryContact();
        // Numbers are comma-joined in stored order; the alias is the name's pinyin, lower case and
        // without spaces.
        assertEquals("13800001111,13900002222", found.getPhoneNos());
        assertEquals("zhangsan", found.getAlias());
        Cursor phone = app.getContentResolver().query(Phone.CONTENT_URI, new String[] {Phone._ID}, Phone.NUMBER + "=?",
                new String[] {"13900002222"}, null);
        phone.moveToFirst();
        // The number is looked up by the contact id together with the phone data row's _ID.
        assertEquals("13900002222", byId.getContactPhoneNo(id, phone.getString(0)));
        phone.close();

        byId.setName("张三丰");
        byId.updateContact(); // its numbers were never read
        // Only the name row changes; the numbers and email that were never loaded into byId are
        // kept.
        assertEquals(List.of("name:张三丰", "phone_v2:13800001111", "phone_v2:13900002222", "email_v2:zhang@example.com"), stored(id));
    }

    @Test
    public void aGroupMergedByTitleIsCreatedAgainAsOneGroupWithTheGivenMembers() {
        String zhang = addContact("张三", "13800001111");
        addGroup("同事", addContact("李四", "13900002222"));
        // A second, empty group with the same title makes getAllGroup merge the two.
        addGroup("同事");
        GroupInfo merged = new GroupInfo(app).getAllGroup().get(0);
        // A merged group's id joins its groups' ids with commas.
        assertTrue(merged.getId().contains(","));
        // initContext must be called before createGroup, since the merged group came back from
        // getAllGroup.
        merged.initContext(app);
        assertTrue(merged.createGroup(List.of(ContactInfo.queryContact(app, zhang))));
        List<GroupInfo> groups = new GroupInfo(app).getAllGroup();
        assertEquals(1, groups.size());
        assertEquals(merged.getId(), groups.get(0).getId());
        assertEquals("张三", new GroupInfo(app).getGroupContact(merged.getId()).get(0).getName());
        // Afterwards one group remains under the same id, and its only member is the contact
        // passed to createGroup: 李四 is gone and the count is "1".
        assertEquals("1", groups.get(0).getMemberCount());
    }
}

/*
 * Robolectric tests that drive the Call tab through its real views: digits pressed on the pad,
 * rows built from adapters, and the intents that screens start, which are then launched by hand.
 * Much of the work runs off the UI thread and against the backend, so each step is followed by
 * settle, idle or a waitFor poll before anything is asserted. Conference state is read from the
 * shared ConferenceInfo default conference, which the screens, ConfControl and the tests all
 * update. A test that starts a conference ends it, or stops its screen, so that polling does not
 * leak into later assertions. Member-row buttons are found by the numeric view ids 10, 20, 21 and
 * 30, as the rows create them.
 */
package com.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.client.common.ConfControl;
import com.client.conference.ConferenceInfo;
import com.client.conference.UserInfo;
import com.client.db.DBHelper;
import com.client.login.R;
import com.client.ui.ContactNoFilterAdapter;
import com.client.user.CallActivity;
import com.client.user.CallRecordsActivity;
import com.client.user.ConfMemberAddActivity;
import com.client.user.ConflistActivity;
import com.client.user.LoginDialogActivity;
import com.client.user.MainActivity;
import com.client.user.MultiConfActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The Call tab: dial pad, call log, call-back calls, conferences and the server's call records. */
public class CallTabTest extends AppTestBase {
    /**
     * Indexed by digit value, so DIGIT_KEYS[d] is the key for digit d.
     */
    private static final int[] DIGIT_KEYS = {R.id.zeroImageView, R.id.oneImageView, R.id.twoImageView, R.id.threeImageView,
        R.id.fourImageView, R.id.fiveImageView, R.id.sixImageView, R.id.sevenImageView, R.id.eightImageView, R.id.nineImageView};

    /** Types as a person does: each key's list is shown before the next key. */
    private static void type(CallActivity call, String digits) throws InterruptedException {
        for (char c : digits.toCharArray()) {
            // Only '0'..'9' are valid; for example '7' - '0' = 7 picks sevenImageView.
            click(call, DIGIT_KEYS[c - '0']);
            settle();
        }
    }

    /** Dials the number and presses 拨号; returns the conference screen once the call is up. */
    private ConflistActivity dial(CallActivity call, String number) throws InterruptedException {
        type(call, number);
        click(call, R.id.calltoButton);
        // A one-element array lets the lambda keep the intent it pulled, because a lambda may only
        // capture effectively final locals. nextStarted is polled because the start comes only
        // after asynchronous work.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = nextStarted()) != null);
        assertEquals(ConflistActivity.class.getName(), started[0].getComponent().getClassName());
        ConflistActivity conference = launch(ConflistActivity.class, started[0]);
        Button button = conference.findViewById(R.id.conflistBut);
        // The button reads 挂断会议 only while a conference is running, so this wait is what "the call
        // is up" means here.
        waitFor(() -> button.getText().toString().equals("挂断会议"));
        return conference;
    }

    private static String title(MainActivity main) {
        // The title shows the typed digits, or 最近呼叫 when the pad is empty, as the tests below
        // assert.
        return ((TextView) main.findViewById(R.id.tv_call_title)).getText().toString();
    }

    private static View row(ListView list, int position) {
        // A fresh view is built with no convertView, so it reflects the adapter's current data,
        // but it is not a child of the list. Clicks on its buttons still reach the listeners the
        // adapter set.
        return list.getAdapter().getView(position, null, list);
    }

    private static void clickRow(ListView list, int position) {
        // Passes the adapter's real item id, then idles so that work posted by the click has run
        // before the caller asserts.
        list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
        idle();
    }

    /** The long-press menu's 删除记录 entry on a row. */
    private static RoboMenuItem deleteEntry(ListView list, int position) {
        // The activity's onContextItemSelected reads the position from this info; the id argument
        // 0 is not used by these tests.
        final ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(row(list, position), position, 0);
        // getMenuInfo is overridden so that the handler receives this row's info; group id 1 with
        // item id 0 selects the delete entry.
        RoboMenuItem item = new RoboMenuItem() {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        };
        item.setGroupId(1);
        item.setItemId(0);
        return item;
    }

    private static int imageOf(View row, int id) {
        // Robolectric's drawable shadow records the resource id a drawable was inflated from, so
        // icons can be compared against R.drawable ids.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void dialPadMatchesContactsByT9AndShowsTheLogWithoutDigits() throws Exception {
        addContact("张三", "13800001111");
        addContact("李四", "13911112222");
        MainActivity main = startMain();
        CallActivity call = tab(main);
        ListView contacts = call.findViewById(R.id.contactsListView);

        // "zh" of ZhangSan: the second key is pressed before the first key's search has ended.
        call.findViewById(R.id.nineImageView).performClick();
        // 9 then 4 spells "zh" on T9 letters; only 张三's pinyin starts that way, so one row is
        // expected.
        call.findViewById(R.id.fourImageView).performClick();
        settle();
        waitFor(() -> contacts.getVisibility() == View.VISIBLE);
        assertEquals("94", title(main));
        assertEquals(1, contacts.getAdapter().getCount());
        TextView pinyin = row(contacts, 0).findViewById(R.id.phoneItem);
        Spanned marked = (Spanned) pinyin.getText();
        ForegroundColorSpan span = marked.getSpans(0, marked.length(), ForegroundColorSpan.class)[0];
        // The coloured span must cover exactly the matched letters, "Zh", of the pinyin shown in
        // the row.
        assertEquals("Zh", marked.subSequence(marked.getSpanStart(span), marked.getSpanEnd(span)).toString());

        type(call, "0"); // no longer matches anything: the list empties
        waitFor(() -> contacts.getAdapter().getCount() == 0);
        // Input is capped at 20 characters: "940" plus 19 digits would be 22.
        type(call, "1234567890123456789");
        assertEquals(20, title(main).length());

        // Twenty deletes empty the capped input, which brings the call log back and hides the
        // contact matches.
        for (int i = 0; i < 20; i++) {
            click(call, R.id.deleteImageView);
            settle();
        }
        waitFor(() -> call.findViewById(R.id.callOutListView).getVisibility() == View.VISIBLE);
        assertEquals("最近呼叫", title(main));
        assertEquals(View.GONE, contacts.getVisibility());
    }

    @Test
    public void aCallIsLoggedOpensTheConferenceAndCanBeDeletedFromTheLog() throws Exception {
        String host = logIn();
        // The contact is stored with dashes but dialled without them, so the name lookup at 175
        // must ignore the dashes.
        addContact("张三", "138-0000-3333");
        MainActivity main = startMain();
        CallActivity call = tab(main);

        ConflistActivity conference = dial(call, "13800003333");
        assertEquals("张三", ConferenceInfo.getDefaultConference().getIndexMemberName(0));
        Button button = conference.findViewById(R.id.conflistBut);
        ListView members = conference.findViewById(R.id.confListView);
        View member = row(members, 0);
        assertEquals("13800003333", ((TextView) member.findViewById(R.id.phoneNum)).getText().toString());
        // View id 10 is the member's mute button; its icon flips to btn_unmute at once, before the
        // server has answered.
        member.findViewById(10).performClick(); // mute
        assertEquals(R.drawable.btn_unmute, imageOf(member, 10));
        // Either outcome is accepted: the forbid flag becomes "1", or a poll has already emptied
        // the member list.
        waitFor(() -> ConferenceInfo.getDefaultConference().getMembersItems().isEmpty()
                || ConferenceInfo.getDefaultConference().getIndexMemberForbid(0).equals("1"));
        member.findViewById(21).performClick(); // hang the member up
        // Status "2" is the state the member takes once the hang-up reaches it.
        waitFor(() -> ConferenceInfo.getDefaultConference().getIndexMemberStatus(0).equals("2"));

        button.performClick(); // 挂断会议
        // 开始会议 returns only after the conference has ended, and the member list is then expected
        // to be empty.
        waitFor(() -> button.getText().toString().equals("开始会议"));
        assertTrue(ConferenceInfo.getDefaultConference().getMembersItems().isEmpty());

        // Back on the pad with no digits, the call log lists the call under the contact's name.
        for (int i = 0; i < 11; i++) {
            click(call, R.id.deleteImageView);
            settle();
        }
        ListView log = call.findViewById(R.id.callOutListView);
        waitFor(() -> log.getAdapter().getCount() == 1);
        View entry = row(log, 0);
        assertEquals("张三", ((TextView) entry.findViewById(R.id.nameItem)).getText().toString());
        assertEquals("13800003333", ((TextView) entry.findViewById(R.id.phoneItem)).getText().toString());
        // The log date must have the yyyy.MM.dd shape, for example 2024.01.31, and not a time.
        assertTrue(((TextView) entry.findViewById(R.id.dateItem)).getText().toString().matches("\\d{4}\\.\\d{2}\\.\\d{2}"));

        call.onContextItemSelected(deleteEntry(log, 0));
        // The toast reports the number of rows the delete removed, here 1.
        assertEquals("成功删除了1行的数据", ShadowToast.getTextOfLatestToast());
        waitFor(() -> log.getAdapter().getCount() == 0);
        assertFalse(host.isEmpty());
    }

    @Test
    public void aMemberInvitedDuringACallIsRungAndJoins() throws Exception {
        logIn();
        addContact("王五", "13700001234");
        // logIn comes first because dialling while logged out opens the login dialog instead, as
        // the test at 236 shows.
        ConflistActivity conference = dial(tab(startMain()), "13800003333");
        click(conference, R.id.iv_right); // 邀请成员
        ConfMemberAddActivity picker = launch(ConfMemberAddActivity.class, nextStarted());
        ListView contacts = picker.findViewById(R.id.contactList);
        contacts.performItemClick(row(contacts, 1), 1, 1); // the letter header is row 0
        click(picker, R.id.confirmAddContactBut);
        ListView members = conference.findViewById(R.id.confListView);
        // Row 0 holds the dialled number and the invited contact is appended as row 1.
        View invited = row(members, 1);
        assertEquals("13700001234", ((TextView) invited.findViewById(R.id.phoneNum)).getText().toString());
        invited.findViewById(20).performClick(); // call the member
        // The callout icon appears only after a status poll reports that the member has joined;
        // the hang-up icon on view 21 then replaces the call button.
        waitFor(() -> imageOf(row(members, 1), R.id.callStatus) == R.drawable.callout); // joined at the next poll
        assertEquals(R.drawable.btn_hangup, imageOf(row(members, 1), 21));

        CallRecordsActivity records = launch(CallRecordsActivity.class, new Intent());
        ListView list = records.findViewById(R.id.callRecordsListView);
        // The adapter is set only after the records query returns, so a null check precedes the
        // count; both numbers in the call produce a record.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("王五", ((TextView) row(list, 0).findViewById(R.id.nameItem)).getText().toString());
        Button button = conference.findViewById(R.id.conflistBut);
        button.performClick(); // 挂断会议
        waitFor(() -> button.getText().toString().equals("开始会议"));
    }

    @Test
    public void loggedOutTheCallKeyOpensTheLoginDialog() throws Exception {
        MainActivity main = startMain();
        CallActivity call = tab(main);
        type(call, "123");
        click(call, R.id.calltoButton);
        assertEquals(LoginDialogActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void multiPartyConferenceWithPickedContactsAndAGroup() throws Exception {
        logIn();
        addContact("张三", "13800004444");
        String li = addContact("李四", "13900005555");
        addGroup("同事", li);
        MainActivity main = startMain();
        click(tab(main), R.id.addrenImageView);
        Intent open = nextStarted();
        assertEquals(MultiConfActivity.class.getName(), open.getComponent().getClassName());
        MultiConfActivity multi = launch(MultiConfActivity.class, open);

        click(multi, R.id.iv_right);
        ConfMemberAddActivity picker = launch(ConfMemberAddActivity.class, nextStarted());
        ListView contacts = picker.findViewById(R.id.contactList);
        // Header rows keep itemContent hidden, so only real contact rows are matched; zhang stays
        // -1 if 张三 is missing, and row(-1) then fails.
        int zhang = -1;
        for (int i = 0; i < contacts.getAdapter().getCount(); i++) {
            View r = row(contacts, i);
            if (r.findViewById(R.id.itemContent).getVisibility() == View.VISIBLE
                    && ((TextView) r.findViewById(R.id.contactName)).getText().toString().equals("张三")) {
                zhang = i;
            }
        }
        View zhangRow = row(contacts, zhang);
        contacts.performItemClick(zhangRow, zhang, zhang);
        click(picker, R.id.groupBut);
        ListView groups = picker.findViewById(R.id.groupListView);
        // Checking the group adds all of its members; here that is 李四.
        row(groups, 0).findViewById(R.id.groupCheck).performClick();
        click(picker, R.id.confirmAddContactBut);
        assertTrue(picker.isFinishing());

        ConferenceInfo conference = ConferenceInfo.getDefaultConference();
        // Members are pipe-joined in the order they were added: the picked contact first, then the
        // group's members.
        assertEquals("13800004444|13900005555", conference.getMembers());
        Button button = multi.findViewById(R.id.conflistBut);
        button.performClick(); // 开始会议
        waitFor(() -> button.getText().toString().equals("挂断会议"));
        // Status "0" is expected for a member once the start succeeds.
        assertEquals("0", conference.getMemberStatus("13900005555"));

        button.performClick(); // 挂断会议
        Thread.sleep(3500); // a poll has found the conference ended
        assertFalse(conference.getMembersItems().isEmpty()); // the list changes on the UI thread only
        // The label and the cleared list follow together once the UI thread has handled the ended
        // state.
        waitFor(() -> button.getText().toString().equals("开始会议"));
        assertTrue(conference.getMembersItems().isEmpty());
    }

    @Test
    public void leavingTheConferenceScreenEndsItsPolling() throws Exception {
        String host = logIn();
        // The conference is started through ConfControl and seeded in ConferenceInfo, so the
        // screen opens on a running call without dialling.
        new ConfControl(app).confStart("13800006666");
        ConferenceInfo.getDefaultConference(host).addMember("甲", "13800006666", "0", "0");
        // setup runs create, start and resume, which begins the screen's polling.
        ActivityController<ConflistActivity> screen = Robolectric.buildActivity(ConflistActivity.class).setup();
        Button button = screen.get().findViewById(R.id.conflistBut);
        waitFor(() -> button.getText().toString().equals("挂断会议"));
        screen.pause().stop().destroy();
        new ConfControl(app).confStop();
        Thread.sleep(3500); // a poll would have found the conference ended
        idle();
        // The label still reads 挂断会议 because the destroyed screen no longer polls; had its polling
        // continued, the ended conference would have reset it to 开始会议.
        assertEquals("挂断会议", button.getText().toString());
    }

    @Test
    public void thePickerAddsOnlyWhatIsPickedAndKeepsItsRowsInStep() throws Exception {
        logIn();
        // 张三 has two numbers, so picking him opens a chooser instead of checking him directly.
        addContact("张三", "13800001111", "13800002222");
        String li = addContact("李四", "13900003333");
        addContact("王五", "13700004444");
        addGroup("同事", li);
        ConfMemberAddActivity picker = launch(ConfMemberAddActivity.class, new Intent());
        ListView contacts = picker.findViewById(R.id.contactList);
        ContactNoFilterAdapter adapter = (ContactNoFilterAdapter) contacts.getAdapter();
        assertEquals(6, adapter.getCount()); // L 李四 W 王五 Z 张三
        // Setting the same list again must rebuild the rows, not add a second set of headers.
        adapter.setContactList(adapter.getContactList());
        assertEquals(6, adapter.getCount());

        contacts.performItemClick(row(contacts, 5), 5, 5); // two numbers: the chooser asks for one
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        idle();
        // Cancelling the chooser must leave 张三 unchecked.
        assertTrue(adapter.getCheckedContacts().isEmpty());
        contacts.performItemClick(row(contacts, 3), 3, 3); // 王五
        // Removing 李四 also drops the L header it alone used: 6 rows minus 2 gives 4.
        adapter.remove(adapter.getContactList().get(0)); // 李四
        assertEquals(4, adapter.getCount());
        assertEquals("王五", adapter.getCheckedContacts().get(0).getName());

        click(picker, R.id.groupBut);
        ListView groups = picker.findViewById(R.id.groupListView);
        View group = row(groups, 0);
        group.findViewById(R.id.groupContactImg).performClick(); // shows the group's members
        LinearLayout members = group.findViewById(R.id.groupContactList);
        members.getChildAt(0).findViewById(R.id.contactCheck).performClick(); // 李四, one number
        click(picker, R.id.confirmAddContactBut);
        // 王五 comes first as the contact checked before the group view was used; 张三 is absent
        // because his chooser was cancelled.
        assertEquals("13700004444|13900003333", ConferenceInfo.getDefaultConference().getMembers());
    }

    @Test
    public void theCallLogStaysReadableWhileACallIsLogged() {
        DBHelper helper = new DBHelper(app);
        // The cursor is taken before the insert and counted after it, so its count must include
        // the row added afterwards.
        Cursor log = helper.queryTheCursor();
        ContentValues call = new ContentValues();
        call.put("phone", "13800001111");
        helper.insert(call);
        assertEquals(1, log.getCount());
        log.close();
        helper.close();
    }

    @Test
    public void aRefusedStartIsHandedToTheLoginPrompt() throws Exception {
        logIn();
        MultiConfActivity multi = launch(MultiConfActivity.class, new Intent());
        // With no members, the refused start shows the server's desc as a toast and also opens
        // LoginDialogActivity.
        click(multi, R.id.conflistBut); // no members
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = nextStarted()) != null);
        assertEquals(LoginDialogActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals("会议成员不能为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRemovedMemberIsRedrawnAndEachRowSetsItsOwnIcons() throws Exception {
        String host = logIn();
        new ConfControl(app).confStart("13800006666|13900007777");
        ConferenceInfo conference = ConferenceInfo.getDefaultConference(host);
        // 甲 is given status "2" and 乙 status "0"; view id 30 is the remove button on 甲's row.
        conference.addMember("甲", "13800006666", "2", "0");
        conference.addMember("乙", "13900007777", "0", "0");

        ConflistActivity list = launch(ConflistActivity.class, new Intent());
        ListView members = list.findViewById(R.id.confListView);
        boolean[] redrawn = new boolean[1];
        members.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                redrawn[0] = true;
            }
        });
        row(members, 0).findViewById(30).performClick(); // the member not yet joined
        // Removing a member must notify the adapter, which is what makes the list redraw.
        assertTrue(redrawn[0]);
        // After the removal 乙 moves up to index 0.
        assertEquals("13900007777", conference.getIndexMemberPhone(0));
        new ConfControl(app).confStop();
        waitFor(() -> conference.getMembersItems().isEmpty()); // the list's polling has ended

        conference.addMember("丙", "13800006666", "0", "0");
        conference.addMember("丁", "13900007777", "0", "0");
        // The second round reuses the same numbers under new names on a new screen, so any icon
        // left over from the first round would show.
        new ConfControl(app).confStart("13800006666|13900007777");
        MultiConfActivity multi = launch(MultiConfActivity.class, new Intent());
        ListView rows = multi.findViewById(R.id.confListView);
        View first = row(rows, 0);
        View last = row(rows, 1);
        first.findViewById(10).performClick(); // mute the first member
        // 11 - 1 is the same view id 10; only the clicked row turns to btn_unmute, while the other
        // row keeps btn_mute.
        assertEquals(R.drawable.btn_unmute, imageOf(first, 11 - 1));
        assertEquals(R.drawable.btn_mute, imageOf(last, 10));
    }

    @Test
    public void serverCallRecordsAreListedCalledAgainDeletedAndCleared() throws Exception {
        logIn();
        addContact("张三", "13800008888");
        ConfControl control = new ConfControl(app);
        // Starting and stopping a conference with two numbers leaves two server call records.
        control.confStart("13800008888|13900009999");
        control.confStop();
        MainActivity main = startMain();
        click(main, R.id.iv_right);
        Intent open = nextStarted();
        assertEquals(CallRecordsActivity.class.getName(), open.getComponent().getClassName());
        CallRecordsActivity records = launch(CallRecordsActivity.class, open);
        ListView list = records.findViewById(R.id.callRecordsListView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View unknown = row(list, 0);
        // 13900009999 matches no contact, so its name shows 未知; a short call is listed as "1 分钟".
        assertEquals("未知", ((TextView) unknown.findViewById(R.id.nameItem)).getText().toString());
        assertEquals("1 分钟", ((TextView) unknown.findViewById(R.id.timelenItem)).getText().toString());
        assertEquals("张三", ((TextView) row(list, 1).findViewById(R.id.nameItem)).getText().toString());

        records.onContextItemSelected(deleteEntry(list, 0));
        waitFor(() -> list.getAdapter().getCount() == 1);

        // Tapping a record calls the number again, which opens the conference screen once the call
        // is up.
        clickRow(list, 0); // call 张三 again
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = nextStarted()) != null);
        assertEquals(ConflistActivity.class.getName(), started[0].getComponent().getClassName());

        // On this screen iv_right clears every record; the list empties at once, with no wait.
        click(records, R.id.iv_right); // clear all
        assertEquals("清空数据成功!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void aRefusedRecordsQueryShowsTheServersDesc() throws Exception {
        logIn();
        // Changing only the stored password makes the server refuse the query. The dialog shows
        // the server's desc, and the screen stays open.
        UserInfo.getDefaultUserInfo(app).setPassWord("changed elsewhere");
        CallRecordsActivity records = launch(CallRecordsActivity.class, new Intent());
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您的登录信息有误，请重新登录", shadowOf(dialog).getMessage().toString());
        assertFalse(records.isFinishing());
    }
}

/*
 * Base for Robolectric tests of the whole app: each test gets a backend from Host.prepare, a reset
 * login and conference state, and helpers that seed the contacts provider, register an account,
 * start activities and drive the main looper. Background work posts results to the main looper, so
 * tests call idle, waitFor or settle after acting and before they assert.
 */
package com.client;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.view.View;

import com.client.conference.ConferenceInfo;
import com.client.conference.UserInfo;
import com.client.stubs.BackendServer;
import com.client.stubs.Host;
import com.client.stubs.ShadowEmbeddedActivity;
import com.client.user.MainActivity;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** Runs the app on the host stand-ins: the contacts provider and the backend server of stubs/. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEmbeddedActivity.class)
public abstract class AppTestBase {
    /**
     * Seeded from the clock so separate runs are unlikely to start from the same value; newPhone
     * formats the counter as eight digits after 139.
     */
    private static final AtomicInteger PHONES = new AtomicInteger((int) (System.nanoTime() % 1000000));
    protected BackendServer backend;
    protected Application app;

    @Before
    public void prepareHost() throws Exception {
        backend = Host.prepare();
        app = RuntimeEnvironment.getApplication();
        // The app keeps these process-wide; each test starts as a fresh install.
        ReflectionHelpers.setStaticField(UserInfo.class, "userInfo", null);
        ConferenceInfo.getDefaultConference().removeAll();
    }

    /** Stops the backend stand-in, as a lost network does; the next test starts a new one. */
    protected void serverDown() {
        backend.stop();
        ReflectionHelpers.setStaticField(Host.class, "backend", null);
    }

    /** A mobile number no other test has used. */
    protected static String newPhone() {
        // A counter value of 42 gives "13900000042", eleven digits starting with 1, which
        // PhoneUtil.validUserPhone accepts.
        return String.format("139%08d", PHONES.incrementAndGet());
    }

    /** Registers a new account on the backend and stores it as the app's login. */
    protected String logIn() throws Exception {
        String phone = newPhone();
        UserInfo info = UserInfo.getDefaultUserInfo(app);
        // The number and password are stored first because request sends the stored hostNumber and
        // password with every call, registerUser included.
        info.setHostNumber(phone);
        info.setPassWord("secret");
        // The empty email is sent as an empty field while the null mac is left out of the form.
        String reply = new com.client.common.UserControl(app).registerUser(phone, "secret", "", null);
        // The reply must be a JSON object with a userId, or the test fails here.
        info.setUserId(new org.json.JSONObject(reply).getString("userId"));
        info.setIsLogin(true);
        return phone;
    }

    /** Puts a contact with these numbers into the contacts provider; returns its id. */
    protected String addContact(String name, String... numbers) {
        ContentResolver resolver = app.getContentResolver();
        // Inserting an empty raw contact yields the id that the data rows below attach to.
        long raw = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, new ContentValues()));
        ContentValues row = new ContentValues();
        row.put(Data.RAW_CONTACT_ID, raw);
        row.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        row.put(StructuredName.DISPLAY_NAME, name);
        resolver.insert(Data.CONTENT_URI, row);
        // The row is reused, so RAW_CONTACT_ID carries over while each put replaces the earlier
        // value under the same key.
        for (String number : numbers) {
            row.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            row.put(Phone.NUMBER, number);
            row.put(Phone.TYPE, Phone.TYPE_MOBILE);
            resolver.insert(Data.CONTENT_URI, row);
        }
        // The raw contact id, which addGroup takes as a member.
        return String.valueOf(raw);
    }

    /** Puts a group with these raw contacts into the contacts provider. */
    protected void addGroup(String title, String... rawContactIds) {
        ContentValues group = new ContentValues();
        group.put(Groups.TITLE, title);
        long id = ContentUris.parseId(app.getContentResolver().insert(Groups.CONTENT_URI, group));
        for (String raw : rawContactIds) {
            ContentValues row = new ContentValues();
            row.put(Data.RAW_CONTACT_ID, raw);
            row.put(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
            row.put(GroupMembership.GROUP_ROW_ID, id);
            app.getContentResolver().insert(Data.CONTENT_URI, row);
        }
    }

    protected MainActivity startMain() {
        // setup drives the activity through create, start and resume; idling then runs what those
        // steps posted.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    /** The activity that MainActivity shows in its tab area. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T tab(MainActivity main) {
        // The cast is unchecked, so a wrong type fails at the caller's assignment rather than
        // here.
        return (T) main.getLocalActivityManager().getCurrentActivity();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds: background work posts its results there. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms and fails the test after 15 s, idling the looper before each check so
        // posted results can land.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Waits until the app's queued AsyncTasks have run and posted their results. */
    protected static void settle() throws InterruptedException {
        // An array so the anonymous task can set a flag the lambda below reads.
        boolean[] done = new boolean[1];
        // execute queues this task on AsyncTask's serial executor behind those already queued, and
        // its onPostExecute is posted after theirs, so when done is set they have all finished.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                done[0] = true;
            }
        }.execute();
        waitFor(() -> done[0]);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue("view not found", view != null);
        // Idling afterwards runs what the click posted to the main looper.
        view.performClick();
        idle();
    }

    /** The next activity any screen started, or null. */
    protected Intent nextStarted() {
        // Each call removes the intent it returns, so the next call yields the one after.
        return shadowOf(app).getNextStartedActivity();
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        // Started with the given intent and idled, as startMain does.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }
}

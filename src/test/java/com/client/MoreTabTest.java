/*
 * Drives the More tab and the account screens end to end under Robolectric. Each test launches
 * real activities, types into their fields and clicks, then checks toasts, dialogs, the stored
 * UserInfo and the server's own answers fetched again through UserControl. Small private helpers
 * wrap the common gestures: opening the tab through the main screen, filling an EditText, reading
 * a TextView, pressing a dialog button, and clicking until a dialog from the server's answer
 * appears. Answers arrive asynchronously, so checks after a request poll with waitFor.
 * ShadowAlertDialog or ShadowToast is reset first so that an older dialog or toast cannot end the
 * wait.
 */
package com.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.client.alipay.AlixActivity;
import com.client.common.UserControl;
import com.client.conference.UserInfo;
import com.client.login.R;
import com.client.login.UserRegActivity;
import com.client.user.AboutMeActivity;
import com.client.user.ChangePhoneActivity;
import com.client.user.HelpFAQActivity;
import com.client.user.LoginDialogActivity;
import com.client.user.MainActivity;
import com.client.user.ModifyPwdActivity;
import com.client.user.MoreActivity;
import com.client.user.MyPackageInfoActivity;
import com.client.user.OpinionActivity;
import com.client.user.OpinionListActivity;
import com.client.user.PackageInfoActivity;
import com.client.user.PackageListActivity;
import com.client.user.RateFAQActivity;
import com.client.user.SysNoticeActivity;
import com.client.user.UserForgetPwdActivity;
import com.client.user.UserLoginActivity;
import com.client.user.UserSignActivity;

import java.time.LocalDate;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/** The More tab and the account screens, against the backend stand-in. */
public class MoreTabTest extends AppTestBase {

    /**
     * Clicks the settings tab on the main screen and lets pending work run through idle() before
     * looking up the tab's activity, so the tab exists when tab(main) asks for it.
     */
    private MoreActivity openTab(MainActivity main) {
        main.findViewById(R.id.main_tab_settings).performClick();
        idle();
        return tab(main);
    }

    /**
     * Replaces the field's whole text, so passing "" empties the field rather than appending to
     * it.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads the message of the most recent dialog; this throws NullPointerException if no dialog
     * has been shown since the last ShadowAlertDialog.reset().
     */
    private static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Clicks one of the dialog's buttons, such as DialogInterface.BUTTON_POSITIVE, then lets the
     * resulting work run so the button's listener has acted before the caller asserts.
     */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    /** Clicks and waits for the dialog that the server's answer brings. */
    private static void clickForDialog(Activity activity, int id) throws InterruptedException {
        // Clearing first matters: otherwise a dialog left over from an earlier step would end the
        // wait at once, and the caller would read its stale message.
        ShadowAlertDialog.reset();
        click(activity, id);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    }

    /**
     * Sends a down and an up at the same point (1,1) with the same timestamp, which reaches views
     * that react to touch events instead of click listeners.
     */
    private static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    @Test
    public void logInChecksTheFormAndTheServerThenTheTabShowsTheAccount() throws Exception {
        String phone = newPhone();
        // Registers the account directly through UserControl, so the test starts from a known
        // number and password without using the registration screen.
        new UserControl(app).registerUser(phone, "pw123", "", null);
        MainActivity main = startMain();
        MoreActivity more = openTab(main);
        // While logged out, the account block on the tab is hidden.
        assertEquals(View.GONE, more.findViewById(R.id.user_layout).getVisibility());
        // iv_right on the main screen opens the login dialog, and the intent it started is
        // launched as a real activity.
        click(main, R.id.iv_right);
        LoginDialogActivity login = launch(LoginDialogActivity.class, nextStarted());

        // A five-digit number is refused with a toast asserted straight after the click, with no
        // wait.
        type(login, R.id.usercontrol_userlogin_et_username, "12345");
        click(login, R.id.usercontrol_userlogin_btn_login);
        assertEquals("您输入手机号码错误!", ShadowToast.getTextOfLatestToast());
        // The number is typed with a space after the third digit, so the form must accept spaced
        // input; the tab later shows the number in the same spaced form.
        type(login, R.id.usercontrol_userlogin_et_username, phone.substring(0, 3) + " " + phone.substring(3));
        type(login, R.id.usercontrol_userlogin_et_password, "");
        click(login, R.id.usercontrol_userlogin_btn_login);
        assertEquals("密码不能为空!", ShadowToast.getTextOfLatestToast());
        type(login, R.id.usercontrol_userlogin_et_password, "wrong");
        // A wrong password goes to the server, whose refusal arrives as a dialog, and the stored
        // login flag stays off.
        clickForDialog(login, R.id.usercontrol_userlogin_btn_login);
        assertEquals("密码错误", dialogMessage());
        assertFalse(UserInfo.getDefaultUserInfo(app).getIsLogin());

        type(login, R.id.usercontrol_userlogin_et_password, "pw123");
        click(login, R.id.usercontrol_userlogin_btn_login);
        // With the right password the login dialog finishes once the answer arrives, so the test
        // waits on isFinishing and not on a dialog.
        waitFor(login::isFinishing);
        assertTrue(UserInfo.getDefaultUserInfo(app).getIsLogin());

        // A fresh main screen is opened to see the account; the account block becomes visible
        // asynchronously, hence the wait.
        MoreActivity again = openTab(startMain());
        waitFor(() -> again.findViewById(R.id.useracc_layout).getVisibility() == View.VISIBLE);
        assertEquals(phone.substring(0, 3) + " " + phone.substring(3), text(again, R.id.userPhoneNo));
        // A newly registered account starts with both balances at 0.00.
        assertEquals("0.00", text(again, R.id.userMain));
        assertEquals("0.00", text(again, R.id.userInit));
    }

    @Test
    public void registerChecksTheFormAndATakenNumberThenLogsInAndClosesBoth() throws Exception {
        String taken = newPhone();
        // Registers a number up front so that the form can later hit the already-registered
        // answer.
        new UserControl(app).registerUser(taken, "pw123", "", null);
        LoginDialogActivity login = launch(LoginDialogActivity.class, new Intent());
        click(login, R.id.usercontrol_userlogin_btn_register);
        Intent open = nextStarted();
        assertEquals(UserRegActivity.class.getName(), open.getComponent().getClassName());
        UserRegActivity reg = launch(UserRegActivity.class, open);

        // Ten digits starting with 2 fail the number check.
        type(reg, R.id.phoneNo, "2380013800");
        click(reg, R.id.confirmBut);
        assertEquals("输入手机号码错误!", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.phoneNo, taken);
        // The checks run in order: number, password length, confirmation. Each later field is made
        // wrong only once the earlier ones pass, so each toast names exactly one rule.
        type(reg, R.id.password, "12");
        click(reg, R.id.confirmBut);
        assertEquals("输入密码长度不足!", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.password, "pw123");
        type(reg, R.id.passwordConfirm, "pw124");
        click(reg, R.id.confirmBut);
        assertEquals("输入确认密码错误!", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.passwordConfirm, "pw123");
        // With a valid form, the taken number reaches the server and the refusal comes back as a
        // dialog.
        clickForDialog(reg, R.id.confirmBut);
        assertEquals("该号码已经注册", dialogMessage());

        String phone = newPhone();
        type(reg, R.id.phoneNo, phone);
        clickForDialog(reg, R.id.confirmBut);
        assertEquals("注册成功", dialogMessage());
        // Confirming the success dialog finishes both the registration screen and the login dialog
        // beneath it, and leaves the new number logged in.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(reg.isFinishing());
        assertTrue(login.isFinishing());
        UserInfo info = UserInfo.getDefaultUserInfo(app);
        assertTrue(info.getIsLogin());
        assertEquals(phone, info.getHostNumber());
        // Code "0" from the user query shows that the server knows the newly logged-in account.
        assertEquals("0", new JSONObject(new UserControl(app).queryUserInfo()).getString("code"));
    }

    @Test
    public void registrationWithWifiOffWaitsForTheDeviceAddress() throws Exception {
        UserRegActivity reg = launch(UserRegActivity.class, new Intent());
        WifiManager wifi = (WifiManager) reg.getSystemService(Context.WIFI_SERVICE);
        // The connection info reports no MAC address and Wi-Fi is switched off, so the form has no
        // device address to send yet.
        WifiInfo noAddress = ShadowWifiInfo.newInstance();
        shadowOf(noAddress).setMacAddress(null);
        shadowOf(wifi).setConnectionInfo(noAddress);
        wifi.setWifiEnabled(false);
        String phone = newPhone();
        type(reg, R.id.phoneNo, phone);
        type(reg, R.id.password, "pw123");
        type(reg, R.id.passwordConfirm, "pw123");
        ShadowAlertDialog.reset();
        click(reg, R.id.confirmBut);
        waitFor(wifi::isWifiEnabled); // the lookup turns Wi-Fi on and asks again
        // The short sleep gives time for any early request to go out; the login check then shows
        // the number is still unregistered.
        Thread.sleep(300);
        assertEquals("该号码尚未注册", new JSONObject(new UserControl(app).loginUser(phone, "pw123")).getString("desc"));

        // Once a MAC address appears, the pending registration completes with the success dialog,
        // and Wi-Fi is switched back off as it was before.
        WifiInfo address = ShadowWifiInfo.newInstance();
        shadowOf(address).setMacAddress("00:11:22:33:44:55");
        shadowOf(wifi).setConnectionInfo(address);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("注册成功", dialogMessage());
        assertFalse(wifi.isWifiEnabled());
    }

    @Test
    public void loginRegisterAndSignInSayWhenTheServerCannotBeReached() throws Exception {
        String phone = logIn();
        // From here on, no request reaches the server, and each screen must show the same
        // network-failure toast.
        serverDown();
        String failed = "网络异常，请稍后再试";
        LoginDialogActivity login = launch(LoginDialogActivity.class, new Intent());
        click(login, R.id.usercontrol_userlogin_btn_login); // the stored account fills the form
        waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        // The login dialog stays open after the failure.
        assertFalse(login.isFinishing());

        // Each section resets the toast log so that its wait cannot be met by the previous
        // screen's toast.
        ShadowToast.reset();
        UserRegActivity reg = launch(UserRegActivity.class, new Intent());
        type(reg, R.id.phoneNo, newPhone());
        type(reg, R.id.password, "pw123");
        type(reg, R.id.passwordConfirm, "pw123");
        click(reg, R.id.confirmBut);
        waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));

        ShadowToast.reset();
        UserSignActivity sign = launch(UserSignActivity.class, new Intent());
        click(sign, R.id.userSignButton);
        waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        // The sign-in button is enabled again after the failure, so the user can retry.
        assertTrue(sign.findViewById(R.id.userSignButton).isEnabled());

        ShadowToast.reset();
        UserLoginActivity older = launch(UserLoginActivity.class, new Intent());
        type(older, R.id.accEditText, phone);
        type(older, R.id.pwdEditText, "secret");
        click(older, R.id.loginButton);
        // This older login screen shows the failure toast straight after the click, without a
        // wait.
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgotPasswordChecksItsForm() {
        // Each click fixes one more field, so the toasts walk the checks in order: number present,
        // password, repeated password, match, then verification code.
        UserForgetPwdActivity forgot = launch(UserForgetPwdActivity.class, new Intent());
        click(forgot, R.id.confirmBut);
        assertEquals("请输入您的手机号码。", ShadowToast.getTextOfLatestToast());
        type(forgot, R.id.phoneNo, "13800001234");
        click(forgot, R.id.confirmBut);
        assertEquals("密码不能为空!", ShadowToast.getTextOfLatestToast());
        type(forgot, R.id.password, "abc");
        click(forgot, R.id.confirmBut);
        assertEquals("重复的密码不能为空!", ShadowToast.getTextOfLatestToast());
        type(forgot, R.id.passwordConfirm, "abd");
        click(forgot, R.id.confirmBut);
        assertEquals("您两次输入的密码不一致!", ShadowToast.getTextOfLatestToast());
        type(forgot, R.id.passwordConfirm, "abc");
        click(forgot, R.id.confirmBut);
        assertEquals("验证码不能为空!", ShadowToast.getTextOfLatestToast());
        // The button that requests a code has its own number check, and a seven-digit number fails
        // it.
        type(forgot, R.id.phoneNo, "1380000");
        click(forgot, R.id.getValidateBut);
        assertEquals("请输入正确的手机号码。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logOutClearsTheLoginAndShowsTheLoggedOutTab() throws Exception {
        logIn();
        MainActivity main = startMain();
        MoreActivity more = openTab(main);
        assertEquals(View.VISIBLE, more.findViewById(R.id.user_layout).getVisibility());
        // Logging out asks for confirmation; the logout happens only when the positive button is
        // pressed.
        click(more, R.id.cancelLogin);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        UserInfo info = UserInfo.getDefaultUserInfo(app);
        assertFalse(info.getIsLogin());
        // Logging out blanks the stored password as well as clearing the login flag.
        assertEquals("", info.getPassWord());
        assertEquals(View.GONE, more.findViewById(R.id.user_layout).getVisibility());
        // The main screen's login button is shown again.
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_right).getVisibility());
    }

    @Test
    public void changePasswordRefusesBadInputAndStoresTheNewOne() throws Exception {
        String phone = logIn();
        ModifyPwdActivity modify = launch(ModifyPwdActivity.class, new Intent());
        // This screen reports its checks through dialogs shown at once. The checks run in order:
        // empty fields, wrong old password, then repeats that do not match.
        click(modify, R.id.modifyPwdButton);
        assertEquals("密码不能为空.", dialogMessage());
        type(modify, R.id.oldPwdEditText, "nope");
        type(modify, R.id.newPwdEditText1, "new1");
        type(modify, R.id.newPwdEditText2, "new2");
        click(modify, R.id.modifyPwdButton);
        assertEquals("原密码不正确.", dialogMessage());
        type(modify, R.id.oldPwdEditText, "secret");
        click(modify, R.id.modifyPwdButton);
        assertEquals("重复密码不正确.", dialogMessage());
        type(modify, R.id.newPwdEditText2, "new1");
        click(modify, R.id.modifyPwdButton);
        assertEquals("密码修改成功", dialogMessage());
        // On success the new password is stored locally, and the server accepts it for a fresh
        // login.
        assertEquals("new1", UserInfo.getDefaultUserInfo(app).getPassWord());
        assertEquals("0", new JSONObject(new UserControl(app).loginUser(phone, "new1")).getString("code"));
    }

    @Test
    public void theBoundNumberAndTheShowNumberSwitchGoToTheServer() throws Exception {
        logIn();
        ChangePhoneActivity change = launch(ChangePhoneActivity.class, new Intent());
        CheckBox shownum = change.findViewById(R.id.shownumCheckBox);
        // The show-number box loads checked from the server, and the wait covers that query; after
        // it is unchecked, the server already reports shownum 0 right after the click.
        waitFor(shownum::isChecked);
        shownum.performClick();
        assertEquals("0", new JSONObject(new UserControl(app).queryUserInfoShowNum()).getString("shownum"));

        String newPhone = newPhone();
        type(change, R.id.newtelephoneEditText, newPhone);
        type(change, R.id.userpwdEditText, "secret");
        // Changing the number asks for confirmation first. The answer dialog then names the new
        // number, the stored host number follows it, and the same password logs in with it.
        click(change, R.id.changePhoneButton);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("号码已更改为" + newPhone, dialogMessage());
        assertEquals(newPhone, UserInfo.getDefaultUserInfo(app).getHostNumber());
        assertEquals("0", new JSONObject(new UserControl(app).loginUser(newPhone, "secret")).getString("code"));
    }

    @Test
    public void theFirstSignInOfTheDayCreditsAndASecondIsRefused() throws Exception {
        logIn();
        UserSignActivity sign = launch(UserSignActivity.class, new Intent());
        // The first sign-in of the day credits 1.00 to the init balance.
        clickForDialog(sign, R.id.userSignButton);
        assertEquals("签到成功，获赠1.00元", dialogMessage());
        assertEquals("1.00", new JSONObject(new UserControl(app).queryUserInfo()).getString("init"));

        // A second sign-in is refused with a toast, this flow also starts LoginDialogActivity, and
        // the balance stays at 1.00.
        click(sign, R.id.userSignButton);
        // A one-element array lets the lambda keep the intent it polled, because a lambda can
        // capture only effectively final locals.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = nextStarted()) != null);
        assertEquals(LoginDialogActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals("您今天已经签到过了", ShadowToast.getTextOfLatestToast());
        assertEquals("1.00", new JSONObject(new UserControl(app).queryUserInfo()).getString("init"));
    }

    @Test
    public void aNewerNoticeShowsTheBadgeUntilTheNoticesAreRead() throws Exception {
        MainActivity main = startMain();
        MoreActivity more = openTab(main);
        // Without a login, the new-message badge appears once the tab has fetched the notices and
        // found one newer than the stored one.
        waitFor(() -> more.findViewById(R.id.more_iv_newmessage).getVisibility() == View.VISIBLE);
        click(more, R.id.messageRelativeLayout);
        Intent open = nextStarted();
        assertEquals(SysNoticeActivity.class.getName(), open.getComponent().getClassName());
        // The activity is built through a controller rather than launch, so the test can drive
        // pause and stop itself.
        ActivityController<SysNoticeActivity> notices = Robolectric.buildActivity(SysNoticeActivity.class, open).setup();
        ListView list = notices.get().findViewById(R.id.nofity_main_lv_notifies);
        waitFor(() -> list.getAdapter() != null);
        assertEquals("资费调整", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.notify_mian_item_tv_title)).getText().toString());
        notices.pause().stop(); // leaving the screen remembers what was read

        MoreActivity again = openTab(startMain());
        // The tab keeps the last read notice id in its private messageId field; once it reads 2,
        // the badge stays invisible.
        waitFor(() -> (Integer) ReflectionHelpers.getField(again, "messageId") == 2);
        assertEquals(View.INVISIBLE, again.findViewById(R.id.more_iv_newmessage).getVisibility());
    }

    @Test
    public void feedbackIsSentListedWithItsTimeAndBackCloses() throws Exception {
        logIn();
        OpinionListActivity feedback = launch(OpinionListActivity.class, new Intent());
        View send = feedback.findViewById(R.id.secondsms_dialog_btn_send);
        settle(); // the list has loaded
        type(feedback, R.id.secondsms_dialog_et_content, "");
        // Send is enabled only while the content box holds text.
        assertFalse(send.isEnabled());
        type(feedback, R.id.secondsms_dialog_et_content, "ab");
        assertTrue(send.isEnabled());
        // Two characters are too few, and the three-character minimum is reported in a dialog.
        send.performClick();
        assertEquals("意见内容不能少于3个字.", dialogMessage());
        type(feedback, R.id.secondsms_dialog_et_content, "很好用");
        // Reset before the real send, so that only the server's thank-you dialog can meet the
        // wait.
        ShadowAlertDialog.reset();
        send.performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("感谢您的反馈", dialogMessage());
        ListView list = feedback.findViewById(R.id.opinoin_main_lv);
        waitFor(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("很好用", ((TextView) row.findViewById(R.id.opinion_dialog_item_tv_content_receive)).getText().toString());
        // The row's time begins with today's date in ISO form yyyy-MM-dd, which is what
        // LocalDate.toString gives.
        assertTrue(((TextView) row.findViewById(R.id.opinion_dialog_item_tv_datetime)).getText().toString().startsWith(LocalDate.now().toString()));

        // A full down-and-up back press finishes the screen.
        feedback.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        feedback.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void packagesShowMineAndTheOthersAndChangeAfterTheConfirm() throws Exception {
        logIn();
        PackageListActivity list = launch(PackageListActivity.class, new Intent());
        // The package name arrives asynchronously, and waiting for a non-empty label covers that.
        waitFor(() -> text(list, R.id.myPackageTextView).length() > 0);
        assertEquals("基础套餐", text(list, R.id.myPackageTextView));
        // The next pay day is the first of the following month: on the 17th of any month the
        // expected date is the 1st of the next month, and in December it rolls into January of the
        // next year.
        assertEquals(LocalDate.now().withDayOfMonth(1).plusMonths(1).toString(), text(list, R.id.nextPayDayTextView));
        LinearLayout others = list.findViewById(R.id.linearLayout31);
        assertEquals(3, others.getChildCount()); // two packages and the divider between them

        // The package rows are tapped with real touch events, and each tap starts its details
        // screen.
        touch(list.findViewById(R.id.linearLayout30_1));
        Intent mine = nextStarted();
        assertEquals(MyPackageInfoActivity.class.getName(), mine.getComponent().getClassName());
        MyPackageInfoActivity details = launch(MyPackageInfoActivity.class, mine);
        assertEquals("100分钟", text(details, R.id.timelenTextView));

        // The first child among the other packages is a package row, not the divider.
        touch(others.getChildAt(0));
        Intent other = nextStarted();
        assertEquals(PackageInfoActivity.class.getName(), other.getComponent().getClassName());
        PackageInfoActivity info = launch(PackageInfoActivity.class, other);
        assertEquals("商务套餐", text(info, R.id.packagenameTextView));
        // Choosing a package asks for confirmation. After the positive button, the change is
        // reported in a dialog, and the server's package query returns the new name.
        click(info, R.id.choosePackageButton);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("套餐已更改为商务套餐", dialogMessage());
        JSONObject now = new JSONObject(new UserControl(app).queryUserPackage());
        assertEquals("商务套餐", now.getJSONObject("mypackage").getString("packagename"));
    }

    @Test
    public void theUpdateCheckDownloadsANewerVersionForTheInstallerOrSaysThereIsNone() throws Exception {
        MainActivity main = startMain();
        MoreActivity more = openTab(main);
        click(more, R.id.updateSoftRelativeLayout);
        // At the app's own version, the check ends in the no-update toast; String.valueOf turns a
        // missing toast into "null", so the poll does not throw while it waits.
        waitFor(() -> app.getString(R.string.soft_update_no).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        // Lowering the stored version to 0.9.0 makes the server's version newer, so the offer
        // dialog appears.
        UserInfo.getDefaultUserInfo(app).setVersion("0.9.0");
        ShadowAlertDialog.reset();
        click(more, R.id.updateSoftRelativeLayout);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = nextStarted()) != null);
        // Accepting the offer starts a VIEW intent with the package-archive MIME type, and the
        // file it points at must be non-empty, which shows the download was written.
        assertEquals(Intent.ACTION_VIEW, started[0].getAction());
        assertEquals("application/vnd.android.package-archive", started[0].getType());
        assertTrue(new java.io.File(started[0].getData().getPath()).length() > 0);
    }

    @Test
    public void rechargeOpensThePaymentStandInWhichAnswersUnpaid() throws Exception {
        logIn();
        MoreActivity more = openTab(startMain());
        // Recharge on the logged-in tab starts AlixActivity, which ends with RESULT_CANCELED,
        // meaning no payment was made.
        click(more, R.id.rechargeRelativeLayout);
        Intent open = nextStarted();
        assertEquals(AlixActivity.class.getName(), open.getComponent().getClassName());
        AlixActivity pay = launch(AlixActivity.class, open);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
    }

    @Test
    public void helpAndRatePagesLoadTheirAddressesAndAboutShowsTheVersion() {
        // The help and rate screens load their pages into the guideContent WebView, and the shadow
        // records the last URL loaded.
        HelpFAQActivity help = launch(HelpFAQActivity.class, new Intent());
        assertEquals("http://help.example:8080/web/operation.html",
                shadowOf((WebView) help.findViewById(R.id.guideContent)).getLastLoadedUrl());
        RateFAQActivity rate = launch(RateFAQActivity.class, new Intent());
        assertEquals("http://www.service.example:8080/web/rate_info.html",
                shadowOf((WebView) rate.findViewById(R.id.guideContent)).getLastLoadedUrl());
        AboutMeActivity about = launch(AboutMeActivity.class, new Intent());
        assertEquals("http://www.company.example", text(about, R.id.webURLTextView));
        // The about screen shows the version followed by the 版 suffix.
        assertEquals("1.0.0版", text(about, R.id.versionTextView));
    }

    @Test
    public void theOlderLoginAndFeedbackScreensOpen() {
        // Opening the older login screen must not fail, and the older feedback screen's iv_right
        // button leads to the feedback list.
        launch(UserLoginActivity.class, new Intent());
        click(launch(OpinionActivity.class, new Intent()), R.id.iv_right);
        assertEquals(OpinionListActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}

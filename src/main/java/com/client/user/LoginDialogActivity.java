/*
 * Shows a login form prefilled from the stored default UserInfo, checks the phone number and
 * password on the UI thread, then runs the login on a background AsyncTask and reads the reply as
 * JSON. A reply whose "code" is "0" saves the typed phone, the typed password and the returned
 * userId into UserInfo, marks the user logged in and closes the screen. Any other code clears the
 * stored userId, marks the user logged out and shows the reply's "desc" in an error dialog. The
 * register and forgot-password buttons start other screens for results, with request codes 8194
 * and 8200.
 */
package com.client.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.client.common.PhoneUtil;
import com.client.common.PublicUtil;
import com.client.common.UserControl;
import com.client.conference.UserInfo;
import com.client.login.R;
import com.client.login.UserRegActivity;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * @ClassName: LoginDialogActivity
 */
public class LoginDialogActivity extends Activity implements View.OnClickListener {

    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this object, so
     * destroying an older screen never clears a newer one.
     */
    public static LoginDialogActivity instance = null;

    /**
     * 免费注册按钮
     */
    private Button regButton;
    /**
     * 马上登录按钮
     */
    private Button loginButton;
    /**
     * 忘记密码按钮
     */
    private Button forgetpsdButton;

    protected EditText phoneEditText;
    protected EditText pwhEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_popupwindow);

        regButton = (Button) this.findViewById(R.id.usercontrol_userlogin_btn_register);
        regButton.setOnClickListener(this);

        loginButton = (Button) this.findViewById(R.id.usercontrol_userlogin_btn_login);
        loginButton.setOnClickListener(this);

        forgetpsdButton = (Button) this.findViewById(R.id.usercontrol_userlogin_btn_forgetpsd);
        forgetpsdButton.setOnClickListener(this);

        phoneEditText = (EditText) findViewById(R.id.usercontrol_userlogin_et_username);
        pwhEditText = (EditText) findViewById(R.id.usercontrol_userlogin_et_password);

        // Both fields come from the same stored UserInfo that saveUserInfo writes, so a login
        // saved earlier appears already typed.
        phoneEditText.setText(UserInfo.getDefaultUserInfo(this).getHostNumber());
        pwhEditText.setText(UserInfo.getDefaultUserInfo(this).getPassWord());

        instance = this;
    }

    @Override
    protected void onDestroy() {
        // The static reference is only for the register screen to close this one while it lives.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.login_dialog, menu);
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.usercontrol_userlogin_btn_register) {
            Intent mainIntent = new Intent(LoginDialogActivity.this, UserRegActivity.class);
            startActivityForResult(mainIntent, 8194);
        } else if (v.getId() == R.id.usercontrol_userlogin_btn_login) {
            // The phone is checked first, and the password only when the phone passes; the
            // password is not trimmed, so a single space counts as filled.
            if (!PhoneUtil.validUserPhone(phoneEditText.getText().toString())) {
                showToast("您输入手机号码错误!");
            } else if (pwhEditText.getText().toString().equals("")) {
                showToast("密码不能为空!");
            } else {
                // An AsyncTask runs only once, so each valid tap builds a new task, and repeated
                // taps each send a request.
                LoginTask task = new LoginTask();
                task.execute();
            }
        } else if (v.getId() == R.id.usercontrol_userlogin_btn_forgetpsd) {
            Intent mainIntent = new Intent(LoginDialogActivity.this, UserForgetPwdActivity.class);
            startActivityForResult(mainIntent, 8200);
        }
    }


    /**
     * Reads the fields when the reply arrives, not when the request was sent, and stores them
     * together with the userId taken from the server reply.
     */
    private void saveUserInfo(String userId) {
        UserInfo.getDefaultUserInfo(this).setHostNumber(phoneEditText.getText().toString());
        UserInfo.getDefaultUserInfo(this).setPassWord(pwhEditText.getText().toString());
        UserInfo.getDefaultUserInfo(this).setUserId(userId);
        UserInfo.getDefaultUserInfo(this).setIsLogin(true);
    }

    public void showToast(String msg) {
        Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Dialog
     *
     * @param arg
     */
    protected void dialog(String arg) {
        // The dialog only dismisses itself on confirm; the screen stays open so the user can
        // correct the input and try again.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(arg);
        builder.setTitle("登录错误");
        builder.setIcon(R.drawable.dialog_fail);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private class LoginTask extends AsyncTask<Object, Integer, JSONObject> {
        @Override
        protected JSONObject doInBackground(Object... params) {
            // Runs off the UI thread; the phone number is passed through PhoneUtil.getUserPhone
            // before sending, while the password is sent as typed.
            UserControl aUserControl = new UserControl(LoginDialogActivity.this);
            JSONObject object = null;
            try {
                String msg = aUserControl.loginUser(PhoneUtil.getUserPhone(phoneEditText.getText().toString()), pwhEditText.getText().toString());
                JSONTokener jsonParser = new JSONTokener(msg);
                // A reply that is not a JSON object makes this cast throw; the catch below then
                // leaves object as null.
                object = (JSONObject) jsonParser.nextValue();
            } catch (Exception e) {
                System.out.print(e.toString());
            }
            // Null whenever the request or the parsing failed.
            return  object;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            try {
                // A null result or a missing "code" or "desc" key throws here and falls to the
                // catch, which shows the generic request-failed message; "code" is compared as the
                // string "0".
                if (!result.getString("code").equals("0")) {
                    UserInfo.getDefaultUserInfo(LoginDialogActivity.this).setUserId("");
                    UserInfo.getDefaultUserInfo(LoginDialogActivity.this).setIsLogin(false);
                    dialog(result.getString("desc"));
                } else {
                    saveUserInfo(result.getString("userId"));
                    // The screen closes only after a successful login has been saved.
                    finish();
                }
            } catch (Exception e) {
                System.out.print(e.toString());
                PublicUtil.showRequestFailed(LoginDialogActivity.this);
            }
        }
    }



}

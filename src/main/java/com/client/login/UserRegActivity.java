/*
 * Registration screen: tapping confirm checks the phone number, the password length and the
 * matching confirmation, in that order, and shows a toast for the first check that fails. When all
 * three pass, it starts a RegisterTask. On its worker thread the task looks up the Wi-Fi MAC
 * address through getWifiMacAddress, sends phone, password, email and that address through
 * UserControl.registerUser, and parses the reply as a JSON object. onPostExecute then either shows
 * the server's description in a failure dialog, or stores phone, password, user id and a logged-in
 * flag in the default UserInfo and shows a success dialog.
 */
package com.client.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.client.common.PhoneUtil;
import com.client.common.PublicUtil;
import com.client.common.UserControl;
import com.client.conference.UserInfo;
import com.client.user.LoginDialogActivity;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 用户注册界面
 */
public class UserRegActivity extends Activity implements View.OnClickListener {

    /**
     * These views are bound in onCreate, and both onClick and RegisterTask read the text fields,
     * so they can only be used after onCreate has run.
     */
    protected TextView tv_head;
    protected Button btn_submitReg;
    protected Button btn_cancel;
    /**
     * The phone text is checked by PhoneUtil.validUserPhone and passed through
     * PhoneUtil.getUserPhone before it is sent, but on success it is stored in UserInfo exactly as
     * typed.
     */
    protected EditText phoneEditText;
    protected EditText pwh1EditText;
    protected EditText pwh2EditText;
    protected EditText emailEditText;
    /**
     * Written by getWifiMacAddress and its retry thread, and it may be null after a lookup.
     */
    public String macAddress = "";

    /**
     * 获取系统mac地址
     * 若获取不到且wifi未开启，则在单独的线程中开启wifi，重试获取十次（每次间隔500毫秒），
     * 之后将wifi关闭
     */
    public void getWifiMacAddress() {
        // Waits for the retry thread, so a caller reads the address it found: up to about 5
        // seconds (10 tries, 500 ms apart). Call it off the UI thread.
        final WifiManager wifi = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
        // With no WifiManager, macAddress keeps whatever it held before, which is the empty string
        // on the first call.
        if (wifi != null) {
            WifiInfo info = wifi.getConnectionInfo();
            // A null address is retried only when Wi-Fi is off; with Wi-Fi on, the null stays and
            // is what registration sends.
            macAddress = info.getMacAddress();
            if (macAddress == null && !wifi.isWifiEnabled()) {
                final Thread thread = new Thread() {
                    public void run() {
                        wifi.setWifiEnabled(true);
                        for (int i = 0; i < 10; i++) {
                            WifiInfo _info = wifi.getConnectionInfo();
                            macAddress = _info.getMacAddress();
                            if (macAddress != null) {
                                break;
                            } else {
                                try {
                                    // An interrupted sleep ends the thread through the return,
                                    // which skips the line that switches Wi-Fi back off.
                                    sleep(500);
                                } catch (Exception e) {
                                    System.out.print(e.toString());
                                    return;
                                }
                            }
                        }
                        // Reached after an address is found or after the tenth try fails; Wi-Fi is
                        // switched off in both cases.
                        wifi.setWifiEnabled(false);
                    }
                };
                thread.start();
                try {
                    // join makes the thread's last write to macAddress visible to the calling
                    // thread before this method returns.
                    thread.join();
                } catch (InterruptedException e) {
                    System.out.print(e.toString());
                }
            }
        }

    }

    /**
     * 显示Toast提示
     */
    public void showToast(String text) {
        // A short toast centred on the screen, used for each input check in onClick.
        Toast toast = Toast.makeText(getApplicationContext(), text,
                Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_reg);

        // 提交按钮
        btn_submitReg = (Button) this.findViewById(R.id.confirmBut);
        btn_submitReg.setOnClickListener(this);

        // 取消按钮
        btn_cancel = (Button) this.findViewById(R.id.cancelBut);
        btn_cancel.setOnClickListener(this);

        phoneEditText = (EditText) this.findViewById(R.id.phoneNo);
        pwh1EditText = (EditText) this.findViewById(R.id.password);
        pwh2EditText = (EditText) this.findViewById(R.id.passwordConfirm);
        emailEditText = (EditText) this.findViewById(R.id.reg_et_email);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.user_reg, menu);
        return true;
    }

    /*
     * 当点击确认注册按钮后，判断注册时输入信息的错误信息并提示
     * @param v
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    public void onClick(View v) {
        // Cancel closes the screen without sending anything.
        if (v.getId() == R.id.cancelBut) {
            this.finish();
        } else if (v.getId() == R.id.confirmBut) {
            // 1、判断注册输入的用户名(手机号)是否规范，若不规范，则弹窗提示
            if (!PhoneUtil.validUserPhone(phoneEditText.getText().toString()))
            {
                showToast("输入手机号码错误!");

            }
            // 2、判断注册输入的密码是否合法
            else if (pwh1EditText.getText().toString().length() < 3) {
                showToast("输入密码长度不足!");
            }
            // 3、判断注册输入的确认密码是否正确
            else if (!pwh1EditText.getText().toString()
                    .equals(pwh2EditText.getText().toString())) {
                showToast("输入确认密码错误!");
            }
            // 4、若上述均符合，则执行注册信息提交操作，并提示注册成功或注册失败
            else {
                // A new task is built on every tap because an AsyncTask instance can be executed
                // only once, so each tap that passes the checks sends its own request.
                RegisterTask task = new RegisterTask();
                task.execute();
            }

        }
    }

    /*
     * 注册失败提示
     * @param text
     */
    protected void dialog_fail(String text) {
        // Dismissing only closes the dialog, which leaves the user on the form to correct the
        // input and submit again.
        AlertDialog.Builder dialog_fail = new AlertDialog.Builder(this);
        dialog_fail.setMessage(text);
        dialog_fail.setTitle("注册错误");
        dialog_fail.setIcon(R.drawable.dialog_fail);
        dialog_fail.setPositiveButton("确认",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int box) {
                        dialog.dismiss();
                    }

                });
        dialog_fail.create().show();
    }

    /*
     * 注册成功提示
     * @param text
     */
    protected void dialog_sucess(String text) {
        AlertDialog.Builder dialog_sucess = new AlertDialog.Builder(this);
        dialog_sucess.setMessage(text);
        dialog_sucess.setTitle("注册成功");
        dialog_sucess.setIcon(R.drawable.dialog_sucess);
        // Confirm closes this screen and also closes the LoginDialogActivity held in its static
        // instance field, if there is one. By this point onPostExecute has already stored the user
        // as logged in, whichever button is pressed.
        dialog_sucess.setPositiveButton("确认",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int box) {
                        dialog.dismiss();
                        UserRegActivity.this.finish();
                        if (LoginDialogActivity.instance != null) {
                            LoginDialogActivity.instance.finish();
                        }
                    }
                });
        // Cancel only closes the dialog and leaves this screen open.
        dialog_sucess.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        dialog_sucess.create().show();
    }

    private class RegisterTask extends AsyncTask<Object, Integer, JSONObject> {
        /*
         * (non Javadoc)
         * @param parames 注册时所有的字符串信息
         * 获取用户的MAC设备地址后，调用注册API提交注册信息
         */
        protected JSONObject doInBackground(Object... parames) {
            // An exception from the address lookup, the request or the parsing makes the task
            // return null, which onPostExecute reports as a failed request.
            UserControl aUserControl = new UserControl(UserRegActivity.this);
            JSONObject object;

            try {
                // Runs on the task's worker thread, which waits here for the address lookup.
                getWifiMacAddress();
                String reString = aUserControl.registerUser(
                        PhoneUtil.getUserPhone(phoneEditText.getText()
                                .toString()), pwh1EditText.getText()
                                .toString(), emailEditText.getText().toString(),
                        macAddress);
                // nextValue returns whatever JSON value the reply begins with; if that value is
                // not an object, the cast throws and the task returns null.
                JSONTokener jsonParser = new JSONTokener(reString);
                object = (JSONObject) jsonParser.nextValue();
            } catch (Exception e) {
                System.out.print(e.toString());
                return null;
            }
            return object;
        }

        /*
         * 注册结果提示，若注册成功，则保存用户信息并弹窗提示，若注册失败，则弹窗提示
         */
        protected void onPostExecute(JSONObject result) {
            try {
                // A null result throws here and is told below as a failed request. Any "code" other
                // than the string "0" counts as a failure and shows the server's "desc".
                if (!result.getString("code").equals("0")) {
                    dialog_fail(result.getString("desc"));
                } else {
                    // The confirmation field is what gets stored as the password; onClick required
                    // it to equal the first password before the task started.
                    UserInfo.getDefaultUserInfo(
                            UserRegActivity.this).setHostNumber(
                            phoneEditText.getText().toString());
                    UserInfo.getDefaultUserInfo(
                            UserRegActivity.this).setPassWord(
                            pwh2EditText.getText().toString());
                    // getString throws if "userId" is missing. In that case the phone and password
                    // are already stored, but the request-failed message appears instead of the
                    // success dialog.
                    UserInfo.getDefaultUserInfo(
                            UserRegActivity.this).setUserId(
                            result.getString("userId"));
                    UserInfo.getDefaultUserInfo(UserRegActivity.this)
                            .setIsLogin(true);
                    dialog_sucess(result.getString("desc"));
                }
            } catch (Exception e) {
                System.out.print(e.toString());
                // Reached when the result is null or when a key read from the reply is missing.
                PublicUtil.showRequestFailed(UserRegActivity.this);
            }
        }
    }
}

/*
 * A change-password form. It checks locally that all three fields are filled, that the old
 * password equals the one stored in the default UserInfo, and that both new entries match. Only
 * then does it send the new password through UserControl.modifyPwdUser on the UI thread and parse
 * the JSON reply. Reply code "0" stores the new password in UserInfo, and in either case the
 * reply's "desc" is shown in a dialog. Any exception shows the generic request-failed message, and
 * the left title image closes the screen.
 */
package com.client.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.client.common.PublicUtil;
import com.client.common.UserControl;
import com.client.conference.UserInfo;
import com.client.login.R;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * @ClassName: ModifyPwdActivity
 */
public class ModifyPwdActivity extends Activity {

    // 修改密码Button
    protected Button modifyPwdButton;

    /**
     * The old password, followed by the new password entered twice.
     */
    private EditText oldPwdEditText;
    private EditText newPwdEditText1;
    private EditText newPwdEditText2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pwd);
        initData();
    }

    // 初始化
    private void initData() {
        this.modifyPwdButton = (Button) this.findViewById(R.id.modifyPwdButton);
        this.modifyPwdButton.setOnClickListener(new ModifyPwdButton_OnClickListener());

        this.oldPwdEditText = (EditText) this.findViewById(R.id.oldPwdEditText);
        this.newPwdEditText1 = (EditText) this.findViewById(R.id.newPwdEditText1);
        this.newPwdEditText2 = (EditText) this.findViewById(R.id.newPwdEditText2);

        ImageView iv_leftImageView = (ImageView) this.findViewById(R.id.iv_left);
        iv_leftImageView.setOnClickListener(new LeftButton_OnClickListener());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.modify_pwd, menu);
        return true;
    }

    class LeftButton_OnClickListener implements View.OnClickListener {
        public void onClick(View v) {
            ModifyPwdActivity.this.finish();
        }
    }

    class ModifyPwdButton_OnClickListener implements View.OnClickListener {

        public void onClick(View v) {
            try {

                // Emptiness is checked first and without trimming, so whitespace-only passwords
                // pass this test.
                if (oldPwdEditText.getText().toString().equals("") ||
                        newPwdEditText1.getText().toString().equals("") ||
                        newPwdEditText2.getText().toString().equals("")) {
                    new AlertDialog.Builder(ModifyPwdActivity.this)
                            .setTitle("错误")
                            .setMessage("密码不能为空.")
                            .setPositiveButton("确定", null).show();
                } else {
                    // The old password is checked against the copy stored locally, such as the one
                    // LoginDialogActivity saves after a login, not against the server.
                    String oldPassWord = UserInfo.getDefaultUserInfo(ModifyPwdActivity.this).getPassWord();
                    if (!oldPwdEditText.getText().toString().equals(oldPassWord)) {
                        new AlertDialog.Builder(ModifyPwdActivity.this)
                                .setTitle("错误")
                                .setMessage("原密码不正确.")
                                .setPositiveButton("确定", null).show();
                    } else if (!newPwdEditText1.getText().toString().equals(newPwdEditText2.getText().toString())) {
                        new AlertDialog.Builder(ModifyPwdActivity.this)
                                .setTitle("错误")
                                .setMessage("重复密码不正确.")
                                .setPositiveButton("确定", null).show();
                    } else {

                        UserControl aUserControl = new UserControl(ModifyPwdActivity.this);
                        // Only the new password is sent, taken from the second field, which at
                        // this point equals the first; the request runs synchronously on the
                        // click.
                        String msg = aUserControl.modifyPwdUser(newPwdEditText2.getText().toString());
                        JSONTokener jsonParser = new JSONTokener(msg);
                        // A reply that is not a JSON object makes this cast throw, which leads to
                        // the catch and the request-failed message.
                        JSONObject person = (JSONObject) jsonParser.nextValue();

                        // "code" is compared as the string "0"; on failure the server's "desc"
                        // becomes the dialog message.
                        if (!person.getString("code").equals("0")) {
                            new AlertDialog.Builder(ModifyPwdActivity.this)
                                    .setTitle("错误")
                                    .setMessage(person.getString("desc"))
                                    .setPositiveButton("确定", null).show();
                        } else {
                            // The stored password changes only on success, so the next
                            // old-password check compares against the new value.
                            UserInfo.getDefaultUserInfo(ModifyPwdActivity.this).setPassWord(newPwdEditText2.getText().toString());
                            new AlertDialog.Builder(ModifyPwdActivity.this)
                                    .setTitle("成功")
                                    .setMessage(person.getString("desc"))
                                    .setPositiveButton("确定", null).show();
                        }
                    }
                }
            } catch (Exception e) {
                // Missing "code" or "desc" keys and request errors also end here.
                System.out.print(e.toString());
                PublicUtil.showRequestFailed(ModifyPwdActivity.this);
            }
        }
    }
}

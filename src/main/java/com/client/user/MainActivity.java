/*
 * Hosts a bottom bar of three radio tabs (call, contacts, settings) in an ActivityGroup, showing
 * each child activity's decor view inside the container layout. onCreate loads the tab icons
 * first, then starts CallActivity under the id "PAGE_0" straight into the container. Later tab
 * changes go through ViewControl.addMainTabView with ids "PAGE_1" to "PAGE_3", followed by
 * isChecked, which repaints all three tabs. A tap on the call tab toggles the dial plate of the
 * current CallActivity and swaps its arrow icon. Contact-card results and Back key presses are
 * passed on to child activities, and getters hand the container and the title widgets to children.
 */
package com.client.user;

import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.client.login.R;
import com.client.ui.ViewControl;

/**
 * @ClassName: MainActivity
 */
public class MainActivity extends ActivityGroup {
    private LinearLayout container;
    private RadioGroup radioGroup;
    private RadioButton radioButton1, radioButton2, radioButton3;

    /**
     * Filled by initHead; every setCompoundDrawablesWithIntrinsicBounds call here depends on
     * initHead having run first, or it would set null icons.
     */
    private Drawable callIcon, callDownIcon, callUpIcon, contactIcon, contactSelectedIcon, infoIcon, infoSelectedIcon;
    protected TextView tv_head;
    protected ImageView iv_leftTop;
    protected ImageView iv_rightTop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initHead();
        // Pan mode shifts the window up instead of resizing it when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // 实例化组件
        container = (LinearLayout) findViewById(R.id.container);
        radioGroup = (RadioGroup) findViewById(R.id.add_tab_group);
        radioButton1 = (RadioButton) findViewById(R.id.main_tab_call);
        radioButton2 = (RadioButton) findViewById(R.id.main_tab_contact);
        radioButton3 = (RadioButton) findViewById(R.id.main_tab_settings);
        tv_head = (TextView) findViewById(R.id.tv_call_title);
        iv_leftTop = (ImageView) findViewById(R.id.iv_left);
        iv_rightTop = (ImageView) findViewById(R.id.iv_right);

        // This click listener fires on every tap, even when the tab is already checked and the
        // group reports no change. If the current child is not a CallActivity, the cast throws and
        // the catch only prints the error, leaving the icon as it was.
        radioButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    CallActivity aCallActivity = (CallActivity) MainActivity.this.getLocalActivityManager().getCurrentActivity();
                    aCallActivity.changeDialplateVisible();
                    // The icon is picked after the toggle, so it shows the new state: the down
                    // arrow while the dial plate is shown and the up arrow while it is hidden.
                    if (aCallActivity.getShowDialPlate()) {
                        radioButton1.setCompoundDrawablesWithIntrinsicBounds(null, callDownIcon, null, null);
                    } else {
                        radioButton1.setCompoundDrawablesWithIntrinsicBounds(null, callUpIcon, null, null);
                    }
                } catch (Exception e) {
                    System.out.print(e.toString());
                }
            }
        });

        container.removeAllViews();
        // The first call page is started here directly under "PAGE_0" with
        // FLAG_ACTIVITY_CLEAR_TOP, not through ViewControl; dispatchKeyEvent always sends Back to
        // this id.
        container.addView(getLocalActivityManager().startActivity("PAGE_0",
                new Intent(this, CallActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());

        // The first look is set by hand because the checked-change listener below runs only on a
        // change; later repaints in isChecked use 0xff21aee4 for the checked tab and white for the
        // others.
        radioButton1.setTextColor(0xff1c86ee);
        radioButton1.setCompoundDrawablesWithIntrinsicBounds(null, callDownIcon, null, null);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each case adds its child under its own id; returning to the call tab uses
                // "PAGE_1", so "PAGE_0" stays the page that receives Back.
                switch (checkedId) {
                    case R.id.main_tab_call: {
                        ViewControl aControl = new ViewControl();
                        aControl.addMainTabView(MainActivity.this, "PAGE_1", CallActivity.class);
                        isChecked();
                        break;
                    }
                    case R.id.main_tab_contact: {
                        ViewControl aControl = new ViewControl();
                        aControl.addMainTabView(MainActivity.this, "PAGE_2", AddressBookActivity.class);
                        isChecked();
                        break;
                    }
                    case R.id.main_tab_settings: {
                        ViewControl aControl = new ViewControl();
                        aControl.addMainTabView(MainActivity.this, "PAGE_3", MoreActivity.class);
                        isChecked();
                        break;
                    }
                    default:
                        break;
                }

            }
        });

    }

    /**
     * 获取底部的高度
     *
     * @return
     */
    public int getBottomHeight() {
        // Looked up on each call; the height is 0 until the layout has been measured.
        LinearLayout bottomLinearLayout = (LinearLayout) findViewById(R.id.bottomLinearLayout);
        return bottomLinearLayout.getHeight();

    }


    /**
     * 获取中间区域，可以用来切换Activity
     *
     * @return
     */
    public LinearLayout getContainer() {
        // Both branches return the field, so the result is null only before onCreate has assigned
        // it; the same holds for the three getters below.
        if (container != null) {
            return container;
        } else {
            return null;
        }
    }

    /**
     * 获取标题上的TextView
     *
     * @return
     */
    public TextView getTitleTextView() {
        if (tv_head != null) {
            return tv_head;
        } else {
            return null;
        }
    }


    /**
     * 获取标题上的左边的ImageView
     *
     * @return
     */
    public ImageView getLeftImageView() {
        if (iv_leftTop != null) {
            return iv_leftTop;
        } else {
            return null;
        }
    }

    /**
     * 获取标题上的右边的ImageView
     *
     * @return
     */

    public ImageView getRightImageView() {
        if (iv_rightTop != null) {
            return iv_rightTop;
        } else {
            return null;
        }
    }

    /**
     * The contact card is started from here by the Contacts tab, so its result is handed on to
     * that tab.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the contact-card request is passed on, and the cast assumes the Contacts tab is
        // still the current child.
        if (requestCode == AddressBookActivity.CONTACT_REVIEW_REQUEST) {
            ((AddressBookActivity) getLocalActivityManager().getCurrentActivity()).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Repaints each tab from its checked state. Example: after switching to contacts, tab 2 gets
     * 0xff21aee4 and contactSelectedIcon, while tabs 1 and 3 turn white with their plain icons.
     * When the call tab is checked, the current child must be a CallActivity, so this runs only
     * after addMainTabView has switched it in.
     */
    @SuppressWarnings("deprecation")
    protected void isChecked() {
        if (radioButton1.isChecked()) {
            CallActivity aCallActivity = (CallActivity) this.getLocalActivityManager().getCurrentActivity();
            // Showing the call tab always asks for the dial plate to be hidden; the icon below is
            // then chosen from the state read back.
            aCallActivity.setShowDialPlate(false);
            if (aCallActivity.getShowDialPlate()) {
                radioButton1.setCompoundDrawablesWithIntrinsicBounds(null, callDownIcon, null, null);
            } else {
                radioButton1.setCompoundDrawablesWithIntrinsicBounds(null, callUpIcon, null, null);
            }
            radioButton1.setTextColor(0xff21aee4);
        } else {
            radioButton1.setTextColor(0xffffffff);
            radioButton1.setCompoundDrawablesWithIntrinsicBounds(null, callIcon, null, null);
        }

        if (radioButton2.isChecked()) {
            radioButton2.setTextColor(0xff21aee4);
            radioButton2.setCompoundDrawablesWithIntrinsicBounds(null, contactSelectedIcon, null, null);
        } else {
            radioButton2.setTextColor(0xffffffff);
            radioButton2.setCompoundDrawablesWithIntrinsicBounds(null, contactIcon, null, null);
        }

        if (radioButton3.isChecked()) {
            radioButton3.setTextColor(0xff21aee4);
            radioButton3.setCompoundDrawablesWithIntrinsicBounds(null, infoSelectedIcon, null, null);
        } else {
            radioButton3.setTextColor(0xffffffff);
            radioButton3.setCompoundDrawablesWithIntrinsicBounds(null, infoIcon, null, null);
        }

    }

    protected void initHead() {
        callIcon = getResources().getDrawable(R.drawable.tab_icon_call);
        callDownIcon = getResources().getDrawable(R.drawable.tab_icon_call_down);
        callUpIcon = getResources().getDrawable(R.drawable.tab_icon_call_up);
        contactIcon = getResources().getDrawable(R.drawable.tab_icon_contact);
        contactSelectedIcon = getResources().getDrawable(R.drawable.tab_icon_contact_selected);
        infoIcon = getResources().getDrawable(R.drawable.tab_icon_info);
        infoSelectedIcon = getResources().getDrawable(R.drawable.tab_icon_info_selected);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-down half is passed on, so each Back press reaches PAGE_0 once. Normal
        // dispatch still continues afterwards, so the group also handles the key.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            getLocalActivityManager().getActivity("PAGE_0").onKeyDown(event.getKeyCode(), event);
        }
        return super.dispatchKeyEvent(event);
    }

}

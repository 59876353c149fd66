/*
 * Swaps the page shown in MainActivity's container for the decor view of an activity started under
 * the given id through its LocalActivityManager. addTabView is for a child activity embedded in
 * MainActivity, which reaches it through getParent. addMainTabView takes MainActivity itself.
 */
package com.client.ui;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;

import com.client.user.MainActivity;

public class ViewControl {
    
	public void addTabView(Activity activity,String strId,Class<?> clzz){
		MainActivity mainActivity = (MainActivity) activity.getParent();
		LinearLayout lLayout = mainActivity.getContainer();
		// Clearing first leaves only the newly started page in the container.
		lLayout.removeAllViews();
		lLayout.addView(mainActivity.getLocalActivityManager().
				startActivity(strId, new Intent(mainActivity.getApplicationContext(), 
						clzz).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
				.getDecorView());	
	}
	public void addMainTabView(Activity activity,String strId,Class<?> clzz){
		MainActivity mainActivity = (MainActivity) activity;
		LinearLayout lLayout = mainActivity.getContainer();
		lLayout.removeAllViews();
		lLayout.addView(mainActivity.getLocalActivityManager().
				startActivity(strId, new Intent(mainActivity.getApplicationContext(), 
						clzz).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
				.getDecorView());	
	}
}

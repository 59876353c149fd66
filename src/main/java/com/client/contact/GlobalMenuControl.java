/*
 * Builds the shared menu panel and shows or hides popups. show inflates the global menu layout,
 * makes the panel visible and hides every listed item except the requested one. togglePop shows a
 * popup at the bottom of a parent view, or dismisses it.
 */
package com.client.contact;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.client.login.R;

public class GlobalMenuControl {

	public static final int SECOND_NUM_MENU = R.id.secondNumMenu;
	public static final int LOGIN_MENU = R.id.loginMenu;
	public static final int CONFERENCE_ROOM_MENU = R.id.conferenceRoomMenu;
	public static final int CONTACT_MENU = R.id.contactsMenu;
	public static final int MORE_MENU = R.id.moreMenu;
	public static final int CONTACT_INFO_MENU = R.id.contactInfoMenu;
	public static final int HISTORY_MENU = R.id.historyMenu;
	
	/**
	 * The ids show iterates over; only these items get their visibility set.
	 */
	private static int[] menuList = null;
	static {
		menuList = new int[] {SECOND_NUM_MENU, LOGIN_MENU, CONFERENCE_ROOM_MENU, CONTACT_MENU, MORE_MENU, CONTACT_INFO_MENU, HISTORY_MENU};
	}
	public static final int MENU_LAYOUT = R.layout.global_menu_layout;
	public static final int MENU_PANEL = R.id.globalMenu;
	public static View show(Activity context, int menuId){
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View panelView = inflater.inflate(MENU_LAYOUT, null);
		panelView.findViewById(MENU_PANEL).setVisibility(View.VISIBLE);
		// For each listed id, the match becomes visible and the rest become GONE. For example,
		// CONTACT_INFO_MENU leaves only the contact-info item showing.
		for(int i : menuList){
			View view = panelView.findViewById(menuId);
			if( i == menuId){
				view.setVisibility(View.VISIBLE);
			}
			else{
				panelView.findViewById(i).setVisibility(View.GONE);
			}
		}
		return panelView;
	}

	/**
	 * Shows pop at the bottom of parentView if hidden, otherwise dismisses it. Returns true only
	 * when it was just shown.
	 */
	public static boolean togglePop(PopupWindow pop, View parentView){
		boolean showing = false;
		if(!pop.isShowing()){
			pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
			showing = true;
		}else{
			pop.dismiss();
		}
		return showing;
	}
	
}

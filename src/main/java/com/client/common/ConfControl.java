/*
 * Sends each conference action through UserControl.request, which adds the stored account, blocks
 * until the reply arrives and returns its JSON body; any failure of that exchange is thrown to the
 * caller.
 */
package com.client.common;

import android.content.Context;

/**
 * Client of the call-back conference service: the server rings the host and the members. Members
 * are one number or several joined by "|".
 */
public class ConfControl {
	private Context context;

	public ConfControl(Context context) {
		this.context = context;
	}

	public String confStart(String members) throws Exception {
		return UserControl.request(context, "confStart", "members", members);
	}

	/**
	 * confStop and queryConfInfo send only the account fields, with no conference id.
	 */
	public String confStop() throws Exception {
		return UserControl.request(context, "confStop");
	}

	public String confCallMember(String phone) throws Exception {
		return UserControl.request(context, "confCallMember", "phone", phone);
	}

	public String confDeleMember(String phone) throws Exception {
		return UserControl.request(context, "confDeleMember", "phone", phone);
	}

	public String confMemberForbid(String phone) throws Exception {
		return UserControl.request(context, "confMemberForbid", "phone", phone);
	}

	public String confMemberUnForbid(String phone) throws Exception {
		return UserControl.request(context, "confMemberUnForbid", "phone", phone);
	}

	public String queryConfInfo() throws Exception {
		return UserControl.request(context, "queryConfInfo");
	}
}

/*
 * Turns a list-item click into a click on that row's check box, using the adapter's items to tell
 * headers from contacts.
 */
package com.client.contact;

import android.view.View;
import android.widget.AdapterView;

import com.client.login.R;
import com.client.ui.ContactNoFilterAdapter;
import com.client.ui.SectionContent;

/**
 * A tap on a contact row of the member picker does what a tap on its check box does.
 */
public class ContactItemFilterListener implements AdapterView.OnItemClickListener {
	private ContactNoFilterAdapter adapter;

	public ContactItemFilterListener(ContactNoFilterAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Header rows do nothing; any other row's view must contain R.id.contactCheck.
		if (!((SectionContent) adapter.getItem(position)).isHeader()) {
			view.findViewById(R.id.contactCheck).performClick();
		}
	}
}

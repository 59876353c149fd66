/*
 * Turns a list of contacts into list rows for an Android ListView, putting a letter header row
 * before each group of contacts whose alias starts with a new letter. setContactList builds the
 * rows in contents and the fast-scroll index in sections and positions; getView, getItem and the
 * SectionIndexer methods read those lists. The grouping works only when the contacts are already
 * ordered by alias.
 */
package com.client.contact;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.client.login.R;
import com.client.ui.SectionContent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ContactAdapter extends BaseAdapter implements SectionIndexer {
	private static final String TAG = "ContactAdapter";
	Context context = null;

	List<ContactInfo> contactList = new ArrayList<ContactInfo>();
	List<SectionContent> contents = new LinkedList<SectionContent>();
	private List<String> sections = new LinkedList<String>();
	private List<Integer> positions = new LinkedList<Integer>();
	private static final String NONE = "-1";
	private String selectedContactId = NONE;
	
	public ContactAdapter(Context context) {
		this.context = context;
	}
	
	/**
	 * Header rows cannot be clicked or selected.
	 */
	@Override
	public boolean isEnabled(int position) {
		return !contents.get(position).isHeader();
	}

	@Override
	public int getCount() {
		return contents.size();
	}

	@Override
	public Object getItem(int position) {
		// A header row also maps to a contact, the first one in its group, so this returns a
		// contact for headers too.
		return contactList.get(contents.get(position).getContactIndex());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {

			v=((LayoutInflater) context.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE))
			        .inflate(R.layout.contact_info_section, null);
		}

		SectionContent content = contents.get(position);
		TextView headView = (TextView) v.findViewById(R.id.headerLable);
		View contactImg = v.findViewById(R.id.contactPhotoImg);
		View contentView = v.findViewById(R.id.itemContent);
		// Views are reused across row types, so both parts are hidden first and only the part for
		// this row is shown again.
		headView.setVisibility(View.GONE);
		contentView.setVisibility(View.GONE);
		ContactInfo contact = contactList.get(content.getContactIndex());

		if (content.isHeader()) {
			headView.setVisibility(View.VISIBLE);
			contactImg.setVisibility(View.GONE);
			headView.setText(content.getHeadLabel() + "");
		} else {
			contentView.setVisibility(View.VISIBLE);
			contactImg.setVisibility(View.VISIBLE);
			Bitmap contactBitmap = contact.getContactPhoto(context, ContactInfo.PHOTO_SIZE);
			if (contactBitmap != null) {
				((ImageView) contactImg).setImageBitmap(contactBitmap);
			} else {
				((ImageView) contactImg).setImageBitmap(null);
			}
			TextView contactName = (TextView) v.findViewById(R.id.contactName);
			contactName.setText(contact.getName());
			View detailBut = v.findViewById(R.id.contactDetail);
			// Only the contact passed to selectItem shows its detail view; clearSelect sets the id
			// back to NONE, which hides it for all rows.
			if (contact.getId().equals(selectedContactId)) {
				detailBut.findViewById(R.id.contactDetail).setVisibility(View.VISIBLE);
			} else {
				detailBut.setVisibility(View.GONE);
			}
			
		}

		return v;
	}

	public List<ContactInfo> getContactList() {
		return contactList;
	}

	/**
	 * Example: aliases "amy", "bob", "bill" give rows header A, amy, header B, bob, bill; sections
	 * " ", "A", "B", " "; and positions 0, 0, 2, 5. An empty alias makes substring throw.
	 */
	public void setContactList(List<ContactInfo> contactList) {
		contents.clear();
		sections.clear();
		positions.clear();

		this.contactList = contactList;

		int contactCount = contactList.size();

		String curchar = " ";
		boolean isSecondSection = false;

		sections.add(" ");
		positions.add(0);
		int position = 0;

		for (int i = 0; i < contactCount; i++) {

			ContactInfo contactTmp = contactList.get(i);
			String str = contactTmp.getAlias().substring(0, 1).toUpperCase();

			// a new first letter starts a header row
			if (str.compareTo(curchar) > 0) {
				// Letters below "A" still get header rows but no section. The first letter above
				// "Z" adds one " " section at its row, and after that no more sections are added.
				if (str.compareTo("A") >= 0 && !isSecondSection) {
					if (str.compareTo("Z") > 0) {
						sections.add(" ");
						positions.add(position);
						isSecondSection = true;
					}
					if (!sections.contains(str)) {

						sections.add(str);
						positions.add(position);
					}

				}
				position++;
				curchar = str;
				contents.add(new SectionContent((byte) 0, i, str.charAt(0)));

			}
			contents.add(new SectionContent((byte) 1, i, str.charAt(0)));
			position++;
		}
		
		// A closing " " section points one past the last row, so scrolling to the end of the index
		// reaches the bottom.
		if (curchar.compareTo("Z") <= 0) {
			sections.add(" ");
			positions.add(position);
		}

	}

	public void refresh(List<ContactInfo> contactList) {

		setContactList(contactList);

		notifyDataSetChanged();
	}
	
	public void selectItem(String contactId){
		selectedContactId = contactId;
		notifyDataSetChanged();
	}
	
	public void clearSelect(){
		if(!selectedContactId.equals(NONE)){
			selectedContactId = NONE;
			notifyDataSetChanged();
		}
		
	}

	@Override
	public Object[] getSections() {
		return sections.toArray(new String[sections.size()]);
	}

	@Override
	public int getPositionForSection(int sectionIndex) {

		// Indexes out of range are clamped to the last section's position or to 0.
		if (sectionIndex >= positions.size()) {
			return positions.get(positions.size() - 1);
		} else if (sectionIndex < 0) {
			return 0;
		}

		return positions.get(sectionIndex);
	}

	@Override
	public int getSectionForPosition(int position) {

		int size = positions.size();
		// Row positions at or past the last section's start belong to the last section, which also
		// ensures the scan below ends. With positions 0, 0, 2, 5, row 3 gives section 2 ("B").
		if (position >= positions.get(size - 1)) {
			return size - 1;
		}

		// The section whose start is the last one at or before the position.
		int i = 0;
		for (; position >= positions.get(i + 1); i++) {
		}
		return i;
	}
}

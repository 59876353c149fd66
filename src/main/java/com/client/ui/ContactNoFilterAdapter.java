/*
 * List adapter that shows contacts grouped under letter header rows, lets the user check contacts,
 * and supplies section titles and positions to an index bar. setContactList walks the contacts in
 * order and inserts a header row whenever the upper-cased first character of an alias rises. In
 * the same pass it builds the row list contents, the sections array and sectionPosition.
 * checkedIds holds row positions in contents, not contact indexes, so getCheckedContacts and
 * remove map them back through each row's contact index. getView hands contact rows to
 * fillContact, where checking a contact that has several numbers opens a dialog to pick one.
 */
package com.client.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.client.common.StringUtils;
import com.client.contact.ContactInfo;
import com.client.login.R;

import java.util.LinkedList;
import java.util.List;

/**
 * 无过滤的联系人列表适配器实现
 */
public class ContactNoFilterAdapter extends BaseAdapter implements SectionIndexer {
	private static final String TAG = "ContactFilterAdapter";
	/**
	 * contactList is the source list; contents holds the displayed rows, headers included, and
	 * each row refers back into contactList by index.
	 */
	List<ContactInfo> contactList = new LinkedList<ContactInfo>();
	List<Integer> checkedIds = new LinkedList<Integer>();
	List<SectionContent> contents = new LinkedList<SectionContent>();

	Context context = null;
	
	public ContactNoFilterAdapter(Context context){
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return contents.size();
	}

	@Override
	public Object getItem(int position) {
		return contents.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	 /**
	  * Only rows whose position appears in sectionPosition are disabled: row 0 and the header of
	  * each section from 'A' upward. The check is a linear scan.
	  */
	 public boolean isEnabled(int position)
	  {
	    for (int pos : sectionPosition)
	      if (pos == position)
	        return false;
	    return true;
	  }
	 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View result = convertView;
		// Every row uses one layout holding both a header label and contact content. Both are
		// hidden first, so a recycled view never shows the other kind of row.
		if (result == null){
			LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			result = li.inflate(R.layout.contact_section_list_item, null);
		}
		
		SectionContent section = contents.get(position);
		
		TextView headLabel = (TextView) result.findViewById(R.id.headerLable);
		View itemContent = result.findViewById(R.id.itemContent);
		
		headLabel.setVisibility(View.GONE);
		itemContent.setVisibility(View.GONE);
		
		if (section.isHeader()){
			headLabel.setVisibility(View.VISIBLE);
			headLabel.setText(new StringBuilder().append(contents.get(position).getHeadLabel()).toString());
		} else {
			itemContent.setVisibility(View.VISIBLE);
			fillContact(result,position);
		}
		
		return result;
	}
	
	
	/**
	 * 填充联系人列表选项
	 * @param currentItem
	 * @param viewIndex
	 */
	public void fillContact(View currentItem, int viewIndex) {
		// viewIndex is a row in contents and must be a contact row; the contact index stored in
		// that row selects the ContactInfo.
		final ContactInfo contact = contactList.get(contents.get(viewIndex).getContactIndex());
		
		// The comma-joined phone list is loaded once and cached on the ContactInfo, so later binds
		// reuse it.
		if(contact.getPhoneNos() == null){
			contact.setPhoneNos(StringUtils.join(ContactInfo.getPhoneList(context, contact.getId()), ","));
		}
		
		// When there is no photo the image is cleared, so a recycled view does not keep another
		// contact's picture.
		Bitmap img = contact.getContactPhoto(context, ContactInfo.PHOTO_SIZE);
		if(img != null){
			ImageView contactPhotoImg = (ImageView) currentItem.findViewById(R.id.contactPhotoImg);
			contactPhotoImg.setImageBitmap(img);
		}else{
			ImageView contactPhotoImg = (ImageView) currentItem.findViewById(R.id.contactPhotoImg);
			contactPhotoImg.setImageBitmap(null);
		}
		
		
		final CheckBox checkBox = (CheckBox) currentItem.findViewById(R.id.contactCheck);
		// The check state comes from checkedIds, not from the view, because views are recycled and
		// a new listener is attached on every bind.
		if(checkedIds.contains(viewIndex)){
			checkBox.setChecked(true);
		}else{
			checkBox.setChecked(false);
		}
		final TextView contactName = (TextView) currentItem.findViewById(R.id.contactName);
		final int checkIndex = viewIndex;
		checkBox.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(checkBox.isChecked()){
					//若选中联系人的电话号码有多个，选中联系人时，弹窗显示以便选择联系人
					// Such a contact counts as checked only once a number is picked.
					if(contact.getPhoneNos().indexOf(",") > 0){
						// A comma past index 0, as in "123,456", means more than one number. The
						// box is reset here, so closing the dialog without a choice leaves the
						// contact unchecked.
						checkBox.setChecked(false);
						final List<ContactInfo.PhoneInfo> phoneInfoList = ContactInfo.getPhoneDetail(context, contact.getId());
						int phoneListSize = phoneInfoList.size();
						String[] phones = new String[phoneListSize];
						for(int i = 0; i < phoneListSize; i++){
							// Each choice reads as the number's label, then the telephone label
							// string, then the number.
							phones[i] = new StringBuilder().append(phoneInfoList.get(i).getLabel(context)).append(context.getString(R.string.telephoneLabel)).append("  : ").append(phoneInfoList.get(i).getNumber()).toString();
							Log.i(TAG, "phones "+phones[i]);
						}
						
						AlertDialog dialog = new AlertDialog.Builder(context).setTitle(R.string.choosePhone).setSingleChoiceItems(phones, -1, new DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int which) {
			                	// The chosen number becomes the main phone, and the name label
			                	// shows it in brackets, the same format used at bind time.
			                	checkedIds.add(checkIndex);
			                	contact.setMainPhone(phoneInfoList.get(which).getNumber());
			                	contactName.setText(new StringBuilder().append(contact.getName()).append("(").append(phoneInfoList.get(which).getNumber()).append(" )").toString());
			                    dialog.dismiss();
			                    checkBox.setChecked(true);
			                }
			            }).create();
						dialog.show();
					}else{
						// A contact with a single number counts as checked straight away.
						checkedIds.add(checkIndex);
					}
				}else{
					//取消选择联系人时，将其移除选择列表
					checkedIds.remove(new Integer(checkIndex));
				}
			}
		});
		
		// The label shows the name alone until a main phone is chosen, then "Name(number )".
		if(contact.getMainPhone() == null){
			contactName.setText(contact.getName());			
		}else{
			contactName.setText(new StringBuilder().append(contact.getName()).append("(").append(contact.getMainPhone()).append(" )").toString());
		}
		
		TextView contactPhoneNo = (TextView) currentItem.findViewById(R.id.contactPhoneNo);
		contactPhoneNo.setText(contact.getPhoneNos());
		
		
		// Background colours alternate by row position, and header rows count toward that
		// position.
		if(viewIndex%2 == 0){
			currentItem.setBackgroundColor(context.getResources().getColor(R.color.conference_list_even));
		}else{
			currentItem.setBackgroundColor(context.getResources().getColor(R.color.conference_list_odd));			
		}
	}
	
	/*
	 * 获取联系人列表
	 * @return contactList
	 */
	public List<ContactInfo> getContactList() {
		return contactList;
	}

	/*
	 * 设置联系人列表
	 * @param result
	 */
	public void setContactList(List<ContactInfo> result) {
		// The one-argument form starts with no contact checked.
		setContactList(result, new LinkedList<Integer>());
	}
	
	/**
	 * Here checkedIds are contact indexes into result; they are converted into row positions in
	 * contents. contactList is replaced by result itself.
	 */
	public void setContactList(List<ContactInfo> result, List<Integer> checkedIds){
		this.checkedIds.clear();
		contents.clear();
		contactList = result;
		
		int contactCount = contactList.size();
		
		List<Integer> positionList = new LinkedList<Integer>();
		List<String> titleList = new LinkedList<String>();
		// The sections list starts with " " at row 0. Example: aliases "ann", "bob", "bill" give
		// rows A-header, ann, B-header, bob, bill; titles " ", "A", "B", " "; and positions 0, 0,
		// 2, 5.
		titleList.add(" ");
		positionList.add(0);
		boolean afterZ = false;
		char previousFirstLetter = ' ';
		int tmpPosition = 0;
		
		for(int i = 0; i < contactCount; i++){
			ContactInfo contact = contactList.get(i);
			// A header is added only when the upper-cased first character is higher than the
			// previous one; an equal or lower character joins the current group.
			char firstLetter = Character.toUpperCase(contact.getAlias().charAt(0));
			Log.i(TAG," firstLetter for "+contact.getName()+"="+ firstLetter);
			if(previousFirstLetter < firstLetter){
				previousFirstLetter = firstLetter;
				// Characters below 'A' get header rows but no index title. The first character
				// above 'Z' adds its title and a " " entry, and afterZ then stops any further
				// titles.
				if(firstLetter >= 'A' && !afterZ){
					titleList.add(new StringBuilder().append(previousFirstLetter).toString());
					positionList.add(contents.size());
					if(firstLetter > 'Z'){
						titleList.add(" ");
						positionList.add(tmpPosition);
						
						afterZ = true;
					}
				}
				Log.i(TAG, "come to "+previousFirstLetter+" at "+contents.size());				
				tmpPosition++;
				// 分组头
				contents.add(new SectionContent((byte) 0, -1, previousFirstLetter));
			}
			
			if(checkedIds.contains(i)){
				// contents.size() is the row this contact is about to occupy.
				this.checkedIds.add(contents.size());
			}
			// 联系人条目
			contents.add(new SectionContent((byte) 1, i, firstLetter));
			tmpPosition++;
		}
		
		// The closing " " entry points one past the last row; it is skipped when a character above
		// 'Z' has already added one.
		if(previousFirstLetter <= 'Z') {
			titleList.add(" ");
			positionList.add(tmpPosition);
		}
		int posSize = titleList.size();
		sections = new  String[posSize];
        sectionPosition = new int[posSize];
        for(int i = 0; i < posSize; i++){
        	sectionPosition[i] = positionList.get(i);
        }
        
        
        titleList.toArray(this.sections);
        
        if(contactList != null){
        	super.notifyDataSetChanged();
		}
	}
	
	/**
	 * 获取指定行的联系人
	 * 
	 * @param position
	 * @return
	 */
	public ContactInfo getContactAt(int position) {
		// position is a row in contents, mapped to a contact through that row's stored contact
		// index.
		return contactList.get(contents.get(position).getContactIndex());
	}
	
	String[] sections = null;
	int[] sectionPosition = null;
	
	/**
	 * 移除指定的联系人
	 * 
	 * @param contact
	 */
	public void remove(ContactInfo contact) {
		// The rows and their checks are rebuilt, so they point at the contacts that stay.
		List<ContactInfo> checkedContacts = getCheckedContacts();
		// List.remove drops only the first contact equal to the argument. Checked contacts that
		// remain are re-indexed by indexOf before the rows are rebuilt.
		contactList.remove(contact);
		List<Integer> checkedIndexes = new LinkedList<Integer>();
		for (ContactInfo tmpContact : checkedContacts) {
			if (contactList.contains(tmpContact)) {
				checkedIndexes.add(contactList.indexOf(tmpContact));
			}
		}
		setContactList(contactList, checkedIndexes);
	}

	/**
	 * 获取敲定列表中联系人的id
	 * @return checkedIds
	 */
	public List<Integer> getCheckedIds() {
		return checkedIds;
	}

	/**
	 * 设置敲定列表中联系人的id
	 * @param checkedIds
	 */
	public void setCheckedIds(List<Integer> checkedIds) {
		// The caller's list is kept as given, so its values must already be row positions in
		// contents.
		this.checkedIds = checkedIds;
	}
	
	/**
	 * 在敲定列表中移除联系人
	 * @param id
	 */
	public void removeId(Integer id){
		// Because the argument is an Integer object, List.remove(Object) removes that value rather
		// than the element at that index.
		this.checkedIds.remove(id);
	}
	
	/**
	 * 获取选中的联系人信息
	 * @return tmpList
	 */
	public List<ContactInfo> getCheckedContacts(){
		List<ContactInfo> tmpList = new LinkedList<ContactInfo>();
		// Contacts are returned in checkedIds order.
		for(int i:checkedIds){
			ContactInfo tmpContact = contactList.get(contents.get(i).getContactIndex());
			tmpList.add(tmpContact);
		}
		return tmpList;
	}

	@Override
	public Object[] getSections() {
		return sections;
	}

	/**
	 * 根据分组索引，定位该分组在列表中的位置
	 * @param section
	 * @return sectionPosition
	 */
	@Override
	public int getPositionForSection(int section) {
		// A section past the end returns sectionPosition.length - 1 itself, for example 3 when
		// there are four entries; a negative section returns row 0.
		if (section >= sectionPosition.length){
			return sectionPosition.length - 1;
		}else if (section < 0){
			return 0;
		}
		return sectionPosition[section];
	}

	/**
	 * 根据当前列表位置，找到对应的列表占位数组
	 * @param position
	 */
	@Override
	public int getSectionForPosition(int position) {
		// Returns the first section i with sectionPosition[i] <= position < sectionPosition[i+1].
		// With positions 0, 0, 2, 5, row 3 gives section 2; a row outside every range gives the
		// last section.
		int sectionPos = sections.length - 1;
		for(int i = 0; i < sectionPos; i++){
			if(position >= sectionPosition[i] && position < sectionPosition[i+1]){
				return i;
			}
		}
		return sectionPos;
	}

	
}

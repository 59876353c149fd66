/*
 * Keeps a single shared record of one conference: its call status, mute status, main phone and a
 * list of members, each a map with the keys "phoneName", "phoneNum", "status" and "forbid".
 * Callers get it through either getDefaultConference overload and then read or change members by
 * phone number or by list index. Lookups by phone scan the list in order and act on the first
 * match. Every stored member must have a non-null "phoneNum", because each scan calls toString on
 * it.
 */
package com.client.conference;

import java.util.ArrayList;
import java.util.HashMap;

public class ConferenceInfo {
	public static  final  String CALLON="0";
	public static  final  String CALLING="1";
	public static  final  String CALLNO="2";
	public  static  final  String UNFORBID="0";
	public static  final  String FORBID="1";
	private static  ConferenceInfo conference=null;
	private  String callStatus;
	private String mainPhone;
	private  String muteStatus;
	private ArrayList<HashMap<String, Object>> memberItems=null;
	
	/**
	 * Builds the instance on the first call, with status CALLNO, mute status CALLON and an empty
	 * member list; later calls return that same object.
	 */
	public  static synchronized  ConferenceInfo getDefaultConference(){
		if(conference==null){
			conference=new ConferenceInfo(); 
			conference.setCallStatus(ConferenceInfo.CALLNO);
			conference.setMuteStatus(ConferenceInfo.CALLON);
			conference.setMembersItems(new ArrayList<HashMap<String, Object>>());
		}
		return conference;
	}

	/**
	 * The phone number is stored only when this call creates the instance; if one already exists,
	 * the argument is ignored and the main phone is left as it was.
	 */
	public  static synchronized  ConferenceInfo getDefaultConference(String mainPhone){
		if(conference==null){
			conference=new ConferenceInfo(); 
			conference.setMainPhone(mainPhone);
			conference.setCallStatus(ConferenceInfo.CALLNO);
			conference.setMuteStatus(ConferenceInfo.CALLON);
			conference.setMembersItems(new ArrayList<HashMap<String, Object>>());
		}
		return conference;
	}
	
	public String getCallStatus() {
		return callStatus;
	}
	public void setCallStatus(String callStatus) {
		this.callStatus = callStatus;
	}
	public String getMuteStatus() {
		return muteStatus;
	}
	public void setMuteStatus(String muteStatus) {
		this.muteStatus = muteStatus;
	}
	public String getMainPhone() {
		return mainPhone;
	}
	public void setMainPhone(String mainPhone) {
		this.mainPhone = mainPhone;
	}
	public void setMembersItems(ArrayList<HashMap<String, Object>> memberItems) {
		this.memberItems = memberItems;
	}
	public ArrayList<HashMap<String, Object>>  getMembersItems() {
		return memberItems;
	}
	
	/**
	 * Joins the numbers in list order with "|" and cuts the trailing separator, so members "100"
	 * and "200" give "100|200"; an empty list gives "".
	 */
	public String getMembers(){
		String res="";
		for(int i=0;i<getMembersItems().size();i++){
			String phoneNum=getMembersItems().get(i).get("phoneNum").toString();
			res+=phoneNum+"|";
		}
		if(!res.equals("")){
			res=res.substring(0, res.length()-1);
		}else{
			res="";
		}
		return res;
	}
	/**
	 * Returns "" when no member has this number; getMemberForbid works the same way for "forbid".
	 */
	public String getMemberStatus(String phone){
		String res="";
		for(int i=0;i<getMembersItems().size();i++){
			HashMap<String, Object> map=getMembersItems().get(i);
			String phoneTmp=map.get("phoneNum").toString();
			if(phoneTmp.equals(phone)){
				res=map.get("status").toString();
				break;
			}
		}
		return res;
	}
	/**
	 * Only the first member with this number is changed, and an unknown number changes nothing;
	 * setMemberForbid follows the same rule.
	 */
	public void  setMemberStatus(String phone,String status){
		for(int i=0;i<getMembersItems().size();i++){
			HashMap<String, Object> map=getMembersItems().get(i);
			String phoneTmp=map.get("phoneNum").toString();
			if(phoneTmp.equals(phone)){
				map.put("status",status);
				break;
			}
		}
	}
	public String getMemberForbid(String phone){
		String res="";
		for(int i=0;i<getMembersItems().size();i++){
			HashMap<String, Object> map=getMembersItems().get(i);
			String phoneTmp=map.get("phoneNum").toString();
			if(phoneTmp.equals(phone)){
				res=map.get("forbid").toString();
				break;
			}
		}
		return res;
	}
	
	/**
	 * These index getters throw IndexOutOfBoundsException for an index outside the list, and
	 * NullPointerException if the key was stored as null.
	 */
	public String getIndexMemberForbid(int index){
		return getMembersItems().get(index).get("forbid").toString();
	}
	public String getIndexMemberName(int index){
		return getMembersItems().get(index).get("phoneName").toString();
	}
	public String getIndexMemberPhone(int index){
		return getMembersItems().get(index).get("phoneNum").toString();
		
	}
	public String getIndexMemberStatus(int index){
		return getMembersItems().get(index).get("status").toString();
	}
	public void  setMemberForbid(String phone,String forbid){
		for(int i=0;i<getMembersItems().size();i++){
			HashMap<String, Object> map=getMembersItems().get(i);
			String phoneTmp=map.get("phoneNum").toString();
			if(phoneTmp.equals(phone)){
				map.put("forbid",forbid);
				break;
			}
		}
	}
	
	public boolean findMember(String phone){
		boolean isFind=false;
		for(int i=0;i<getMembersItems().size();i++){
			HashMap<String, Object> map=getMembersItems().get(i);
			String phoneTmp=map.get("phoneNum").toString();
			if(phoneTmp.equals(phone)){
				isFind=true;
				break;
			}
		}
		return isFind;
	}
	/**
	 * Duplicates are not checked, so the same number can be added twice; findMember can be called
	 * first to avoid that.
	 */
	public void addMember(String phoneName,String phoneNum,String status,String forbid ){
		HashMap<String,  Object> map = new HashMap<String, Object>();
		map.put("phoneName", phoneName);
		map.put("phoneNum", phoneNum);
		map.put("status", status);
		map.put("forbid", forbid);
		getMembersItems().add(map);
	}
	/**
	 * Unlike the setters, this removes every member with the number, not just the first.
	 */
	public void deleteMember(String phoneNum){
		for(int i=0;i<getMembersItems().size();i++){
			HashMap<String, Object> map=getMembersItems().get(i);
			String phoneTmp=map.get("phoneNum").toString();
			if(phoneTmp.equals(phoneNum)){
				// The next member moves into this index, so it is looked at again.
				getMembersItems().remove(i--);
			}
		}
		
	}	
	public void deleteIndexMember(int index){
		getMembersItems().remove(index);
	}
	public void removeAll(){
		getMembersItems().clear();
	}
}

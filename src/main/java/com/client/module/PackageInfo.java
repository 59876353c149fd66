/*
 * Serializable holder for a tariff package: name, monthly fee, local call time, long-distance
 * rate, overage rate, roaming fee, spending cap and id. Every value is kept as a string exactly as
 * set, with no parsing or checking. Each field stays null until its setter is called.
 */
package com.client.module;

import java.io.Serializable;

public class PackageInfo implements Serializable{

        /**
         * A fixed serialVersionUID lets earlier serialized instances still deserialize, provided
         * the fields stay compatible.
         */
        private static final long serialVersionUID = 1142911867986578351L;
	//资费套餐名称
	private String packagename;
	//月基本费
	private String eachfee;
	//本地通话时长
	private String timelen;
	//长途话费
	private String tcrate;
	//超出部分话费
	private String overrate;
	//国内漫游费
	private String roaming;
	//封顶消费
	private String limitfee;
	//套餐ID
	private  String packageid;

	public PackageInfo() {
	}

	public String getPackagename() {
		return packagename;
	}

	public void setPackagename(String packagename) {
		this.packagename = packagename;
	}

	public String getEachfee() {
		return eachfee;
	}

	public void setEachfee(String eachfee) {
		this.eachfee = eachfee;
	}

	public String getTimelen() {
		return timelen;
	}

	public void setTimelen(String timelen) {
		this.timelen = timelen;
	}

	public String getTcrate() {
		return tcrate;
	}

	public void setTcrate(String tcrate) {
		this.tcrate = tcrate;
	}

	public String getOverrate() {
		return overrate;
	}

	public void setOverrate(String overrate) {
		this.overrate = overrate;
	}

	public String getRoaming() {
		return roaming;
	}

	public void setRoaming(String roaming) {
		this.roaming = roaming;
	}

	public String getLimitfee() {
		return limitfee;
	}

	public void setLimitfee(String limitfee) {
		this.limitfee = limitfee;
	}

	public String getPackageid(){
	        return packageid;
	}

	public void  setPackageid(String packageid){
                this.packageid = packageid;
        }

}

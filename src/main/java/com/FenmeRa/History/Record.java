/*
 * Holds one saved connection: address, port, display name, user name and password, all public
 * strings with get/set pairs that ReadXML and WriteXML use.
 */
package com.FenmeRa.History;

public class Record {
	public String Address;
	public String Port;  
	public String ShowName; 
	public String UserName; 
	public String Password;
	/**
	 * The id argument is not stored; the other five arguments go to the fields in order.
	 */
	public Record(int id, String Ad, String Pt, String SN, String UN,String PW ){
		Address = Ad;
        Port = Pt;
        ShowName = SN;
        UserName = UN;
        Password = PW;
	}
	public Record(){
		
	}
	public String getAd() {
		return Address;
	}
	public void setAd(String Ad) {
		Address = Ad;
	}
	
	public String getPt() {
		return Port;
	}
	public void setPt(String Pt) {
		Port = Pt;
	}
	
	public void setSn(String SN) {
		ShowName = SN;
	}
	public String getSn() {
		return ShowName;
	}
	
	public void SetUn(String UN) {
		UserName = UN;
	}
	public String getUn() {
		return UserName;
	}
	
	public void setPw(String PW) {
		Password = PW;
	}
	public String getPw() {
		return Password;
	}
}

/*
 * Holds one saved connection entry as five public string fields with getter and setter pairs;
 * ReadXML fills them and WriteXML reads them, and each field is null until set.
 */
package com.QuateMex.History;

public class Record {
	public String Address;
	public String Port;
	public String ShowName;
	public String UserName;
	public String Password;
         
         /**
          * The id argument is not stored; only the five strings are kept.
          */
         public Record(int id,String Ad, String Pt, String SN, String UN,String PW){ 
            this.Address=Ad; 
            this.Port=Pt; 
            this.ShowName=SN; 
            this.UserName=UN;
            this.Password=PW;
         }
         
         public Record() {
			super();
         }
         
 		public String getAd() {
 			return Address;
 		}

 		public void setAd(String Ad) {
 			this.Address = Ad;
 		}
 		
 		public String getPt() {
 			return Port;
 		}

 		public void setPt(String Pt) {
 			this.Port =Pt;
 		}
 		
 		public void setSn(String SN) {
			this.ShowName = SN;
		}
		
		public String getSn() {
			return ShowName;
		}
		
		/**
		 * Capitalised unlike the other setters; ReadXML calls it by this name.
		 */
		public void SetUn(String Name) {
			this.UserName = Name;
		}
		
		public String getUn() {
			return UserName;
		}
		
		public void setPw(String PW) {
			this.Password = PW;
		}
		
		public String getPw() {
			return Password;
		}
}

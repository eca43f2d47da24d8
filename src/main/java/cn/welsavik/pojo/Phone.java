/*
 * Groups a name with a fixed-line and a mobile number as a serializable bean; each value is a
 * String that its getter and setter store and return unchanged, with no format checks.
 */
package cn.welsavik.pojo;

import java.io.Serializable;

public class Phone implements Serializable{
      private String pFixedTelephone;
      private String pMobilePhone;
      private String pName;

	public String getpFixedTelephone() {
		return pFixedTelephone;
	}
	public void setpFixedTelephone(String pFixedTelephone) {
		this.pFixedTelephone = pFixedTelephone;
	}
	public String getpMobilePhone() {
		return pMobilePhone;
	}
	public void setpMobilePhone(String pMobilePhone) {
		this.pMobilePhone = pMobilePhone;
	}
	public String getpName() {
		return pName;
	}
	public void setpName(String pName) {
		this.pName = pName;
	}



}

/*
 * Holds three strings for one balance entry, an ID, a name and a number, as public fields that
 * also have getters and setters. The constructor takes the ID first, then the name, then the
 * number.
 */
package com.galvolin.entity;

import com.galvolin.utils.NotProguard;

public class BalaceInfo implements NotProguard{
	
	public String balanceName=null;
	public String balanceID=null;
	public String balanceNum=null;
	
	public BalaceInfo(String balanceID,String balanceName,String balanceNum) {
		this.balanceID=balanceID;
		this.balanceName=balanceName;
		this.balanceNum=balanceNum;
	}

	public String getBalanceID() {
		return balanceID;
	}

	public String getBalanceName() {
		return balanceName;
	}

	public String getBalanceNum() {
		return balanceNum;
	}
	
	/**
	 * Copies all three fields from another instance by reference; a null argument throws
	 * NullPointerException.
	 */
	public void set(BalaceInfo info) {
		this.balanceID = info.balanceID;
		this.balanceName = info.balanceName;
		this.balanceNum = info.balanceNum;
	}

	public void setBalanceID(String balanceID) {
		this.balanceID = balanceID;
	}

	public void setBalanceName(String balanceName) {
		this.balanceName = balanceName;
	}

	public void setBalanceNum(String balanceNum) {
		this.balanceNum = balanceNum;
	}


}

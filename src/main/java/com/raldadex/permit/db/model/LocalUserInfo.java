package com.raldadex.permit.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 本地用户表。列名customerId/customerName是LocalUserInfoDao查询用的键，不能改。
 */
@DatabaseTable
public class LocalUserInfo {

	@DatabaseField(id = true, columnName = "customerId")
	private String customerId;
	@DatabaseField(columnName = "customerName")
	private String customerName;
	@DatabaseField(columnName = "emailAddress")
	private String emailAddress;
	@DatabaseField(columnName = "loginString")
	private String loginString;
	@DatabaseField(columnName = "userPicUrl")
	private String userPicUrl;

	public LocalUserInfo() {
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public String getLoginString() {
		return loginString;
	}

	public void setLoginString(String loginString) {
		this.loginString = loginString;
	}

	public String getUserPicUrl() {
		return userPicUrl;
	}

	public void setUserPicUrl(String userPicUrl) {
		this.userPicUrl = userPicUrl;
	}
}

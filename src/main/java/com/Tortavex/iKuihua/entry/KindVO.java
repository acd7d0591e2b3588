/*
 * Serializable bean for one entry of a list payload like the sample, with every value, numeric
 * ones included, kept as a String. ParentID refers to another entry's id, so entries can form a
 * tree, but nothing here links or validates them.
 */
package com.Tortavex.iKuihua.entry;

import java.io.Serializable;

public class KindVO implements Serializable {
	/*
	 * [{"KindID":"10000001","KindName":"测试课本类型",
	 * "KindDesc":"测试课本类型类型","KindStatus":"0","ClassKindID":"10000001","KindOrder":"1"
	 * ,
	 * "ParentID":"10000000","CreateUser":"10000000","CreateDate":"2007/9/20 12:27:45"}
	 * ]
	 */
	private String KindID;
	private String KindName;
	private String KindDesc;
	/**
	 * The text "0" in the sample; no meaning is assigned here.
	 */
	private String KindStatus;
	private String ClassKindID;
	/**
	 * Order is text, so sorting on it directly puts "10" before "2"; parse it to a number for
	 * numeric order.
	 */
	private String KindOrder;
	private String ParentID;
	private String CreateUser;
	/**
	 * Kept as the raw slash-separated date-time text; nothing here parses it.
	 */
	private String CreateDate;

	public String getKindID() {
		return KindID;
	}

	public void setKindID(String kindID) {
		KindID = kindID;
	}

	public String getKindName() {
		return KindName;
	}

	public void setKindName(String kindName) {
		KindName = kindName;
	}

	public String getKindDesc() {
		return KindDesc;
	}

	public void setKindDesc(String kindDesc) {
		KindDesc = kindDesc;
	}

	public String getKindStatus() {
		return KindStatus;
	}

	public void setKindStatus(String kindStatus) {
		KindStatus = kindStatus;
	}

	public String getClassKindID() {
		return ClassKindID;
	}

	public void setClassKindID(String classKindID) {
		ClassKindID = classKindID;
	}

	public String getKindOrder() {
		return KindOrder;
	}

	public void setKindOrder(String kindOrder) {
		KindOrder = kindOrder;
	}

	public String getParentID() {
		return ParentID;
	}

	public void setParentID(String parentID) {
		ParentID = parentID;
	}

	public String getCreateUser() {
		return CreateUser;
	}

	public void setCreateUser(String createUser) {
		CreateUser = createUser;
	}

	public String getCreateDate() {
		return CreateDate;
	}

	public void setCreateDate(String createDate) {
		CreateDate = createDate;
	}

}

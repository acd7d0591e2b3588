/*
 * Serializable bean for a user entry whose identity is the pair of User_ID and UserType, as used
 * by equals and hashCode.
 */
package com.Tortavex.iKuihua.entry;

import java.io.Serializable;

public class GoodVO implements Serializable {

	private String UserType;
	private String TrueName;
	private String Status;
	private String User_ID;

	public String getUserType() {
		return UserType;
	}

	public void setUserType(String userType) {
		UserType = userType;
	}

	public String getTrueName() {
		return TrueName;
	}

	public void setTrueName(String trueName) {
		TrueName = trueName;
	}

	public String getStatus() {
		return Status;
	}

	public void setStatus(String status) {
		Status = status;
	}

	public String getUser_ID() {
		return User_ID;
	}

	public void setUser_ID(String user_ID) {
		User_ID = user_ID;
	}

	/**
	 * Equal when it is the same object or when both User_ID and UserType match; TrueName and
	 * Status are ignored, so the same id under a different user type counts as a different entry.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean is = false;
		if (obj == null) {
			is = false;
		} else if (obj instanceof GoodVO) {
			if (this == obj) {
				is = true;
			} else if ((User_ID.equals(((GoodVO) obj).getUser_ID())) && (UserType.equals(((GoodVO) obj).getUserType()))) {
				is = true;
			}
		}
		return is;
	}

	@Override
	public int hashCode() {
		// Combines both identity fields as id hash times 31 plus type hash, with null counted as
		// 0, so beans equal under equals hash alike.
		return (User_ID == null ? 0 : User_ID.hashCode()) * 31 + (UserType == null ? 0 : UserType.hashCode());
	}

}

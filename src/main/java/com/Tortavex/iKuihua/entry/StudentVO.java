/*
 * Carries one student record: identity, names, class and season links, the parent list and a few
 * status values. Gson fills the fields from JSON by their exact names, except that the JSON key
 * "Name" goes to Class_Name. The xUtils @Id mark makes SID the key column when records are stored
 * locally. equals and hashCode both use SID alone, so a HashSet or list lookup treats two objects
 * with the same SID as one student.
 */
package com.Tortavex.iKuihua.entry;

import com.google.gson.annotations.SerializedName;
import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;
import java.util.List;

public class StudentVO implements Serializable{

    /**
     * A fixed serial version id lets stored or passed StudentVO objects be read back only while
     * this number stays the same.
     */
    private static final long serialVersionUID = 7054589655764027668L;
    
    /**
     * Tells the xUtils database layer that SID is the primary key, so saving a second record with
     * the same SID targets the same row.
     */
    @Id
    private String SID;
    private String SName;
    private String CanJoin;
    private String TrueName;
    private String UserType;
    private int EnterParentCount;
    private String URL;
    /**
     * Nested parent records come in as a list; it stays null when the JSON has no Parent key.
     */
    private List<ParentVO> Parent;
    
    /**
     * Gson reads the JSON key "Name" into this field, so renaming the field does not change which
     * key it binds to.
     */
    @SerializedName("Name")
    private String Class_Name;
    private String ParentPhone;
    private String SeasonID;
    private String Season_Name;
    private String Class_ID;
    private String Class_NO;

    private String Status;
    /**
     * A new object starts unchecked; Gson keeps false unless the JSON holds an isCheck key.
     */
    private boolean isCheck = false;
    private String UserID;
    private String IsInitialize;

    
    public String getCanJoin() {
		return CanJoin;
	}
	public void setCanJoin(String canJoin) {
		CanJoin = canJoin;
	}
	public String getTrueName() {
		return TrueName;
	}
	public void setTrueName(String trueName) {
		TrueName = trueName;
	}
	public String getUserType() {
		return UserType;
	}
	public void setUserType(String userType) {
		UserType = userType;
	}
	public int getEnterParentCount() {
		return EnterParentCount;
	}
	public void setEnterParentCount(int enterParentCount) {
		EnterParentCount = enterParentCount;
	}
	public String getURL() {
		return URL;
	}
	public void setURL(String uRL) {
		URL = uRL;
	}
	public String getSID() {
        return SID;
    }
    public void setSID(String sID) {
        SID = sID;
    }
    public String getSName() {
        return SName;
    }
    public void setSName(String sName) {
        SName = sName;
    }
    public List<ParentVO> getParent() {
        return Parent;
    }
    public void setParent(List<ParentVO> parent) {
        Parent = parent;
    }
    public String getParentPhone() {
        return ParentPhone;
    }
    public void setParentPhone(String parentPhone) {
        ParentPhone = parentPhone;
    }
    public String getClass_ID() {
		return Class_ID;
	}
	public void setClass_ID(String class_ID) {
		Class_ID = class_ID;
	}
	public String getClass_NO() {
		return Class_NO;
	}
	public void setClass_NO(String class_NO) {
		Class_NO = class_NO;
	}
	public String getClass_Name() {
        return Class_Name;
    }
    public void setClass_Name(String class_Name) {
        Class_Name = class_Name;
    }
    public String getSeasonID() {
		return SeasonID;
	}
	public void setSeasonID(String seasonID) {
		SeasonID = seasonID;
	}
	public String getSeason_Name() {
		return Season_Name;
	}
	public void setSeason_Name(String season_Nam) {
		Season_Name = season_Nam;
	}
	/**
	 * Returns true for the same object, or for another StudentVO with an equal SID string. Every
	 * other field is ignored, so two records with the same SID but different names or statuses
	 * compare equal. A null or non-StudentVO argument gives false.
	 */
	@Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o != null && o instanceof StudentVO) {
            if (this == o)
                result = true;
            else {
                if(this.SID.equals(((StudentVO) o).getSID())) {
                    result = true;
                }
            }
        }
        return result;
    }
	/**
	 * Hashes SID only, which keeps it consistent with equals; a null SID hashes to 0.
	 */
	@Override
    public int hashCode() {
        return SID == null ? 0 : SID.hashCode();
    }
	public String getStatus() {
        return Status;
    }
    public void setStatus(String status) {
        Status = status;
    }
    public boolean isCheck() {
        return isCheck;
    }
    public void setCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }
	public String getUserID() {
		return UserID;
	}
	public void setUserID(String userID) {
		UserID = userID;
	}
	public String getIsInitialize() {
		return IsInitialize;
	}
	public void setIsInitialize(String isInitialize) {
		IsInitialize = isInitialize;
	}
    
}

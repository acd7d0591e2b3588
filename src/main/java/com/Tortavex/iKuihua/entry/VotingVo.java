/*
 * Holds one vote entry of a list: id, title, times, author name, URL, Done and None values, end
 * and sign flags, plus a local delete mark. The xUtils @Id mark makes ID the key column in local
 * storage. equals and hashCode both use ID alone, so two entries with the same ID count as one in
 * sets and list lookups.
 */
package com.Tortavex.iKuihua.entry;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

public class VotingVo implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * Marks ID as the primary key for the xUtils database layer, so rows with one ID refer to one
	 * stored vote.
	 */
	@Id
	private String ID;
	private String Title;
	private String EndTime;
	private String AddTime;
	private String TrueName;
	private String URL;
	private String Done;
	private String None;
	private String IsEnd;
	/**
	 * The creation time log is another raw string with no format enforced here.
	 */
	private String CreateTimelog;
	private String IsSign;
	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
	}
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public String getEndTime() {
		return EndTime;
	}
	public void setEndTime(String endTime) {
		EndTime = endTime;
	}
	public String getAddTime() {
		return AddTime;
	}
	public void setAddTime(String addTime) {
		AddTime = addTime;
	}
	public String getTrueName() {
		return TrueName;
	}
	public void setTrueName(String trueName) {
		TrueName = trueName;
	}
	public String getURL() {
		return URL;
	}
	public void setURL(String uRL) {
		URL = uRL;
	}
	public String getDone() {
		return Done;
	}
	public void setDone(String done) {
		Done = done;
	}
	public String getNone() {
		return None;
	}
	public void setNone(String none) {
		None = none;
	}
	public String getIsEnd() {
		return IsEnd;
	}
	public void setIsEnd(String isEnd) {
		IsEnd = isEnd;
	}

	/**
	 * @return the createTimelog
	 */
	public String getCreateTimelog() {
		return CreateTimelog;
	}

	/**
	 * @param createTimelog the createTimelog to set
	 */
	public void setCreateTimelog(String createTimelog) {
		CreateTimelog = createTimelog;
	}
	/**
	 * @return the serialversionuid
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	/**
	 * @return the isSign
	 */
	public String getIsSign() {
		return IsSign;
	}
	/**
	 * @param isSign the isSign to set
	 */
	public void setIsSign(String isSign) {
		IsSign = isSign;
	}
	/**
	 * A delete mark kept only on the object; it starts false for every new instance and is changed
	 * only through setDelete.
	 */
	private boolean isDelete = false;
	public boolean isDelete() {
		return isDelete;
	}
	public void setDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}

	 /**
	  * True for the same object, or for another VotingVo whose ID string is equal; all other
	  * fields, the delete mark included, are ignored. A null or non-VotingVo argument gives false.
	  */
	 @Override
	    public boolean equals(Object o) {
	        boolean result = false;
	        if (o != null && o instanceof VotingVo) {
	            if (this == o)
	                result = true;
	            else {
	                if (this.ID.equals(((VotingVo) o).getID())) {
	                    result = true;
	                }
	            }
	        }
	        return result;
	    }

	 /**
	  * Uses ID alone, which keeps it consistent with equals; a null ID hashes to 0.
	  */
	 @Override
	    public int hashCode() {
	        return ID == null ? 0 : ID.hashCode();
	    }
}

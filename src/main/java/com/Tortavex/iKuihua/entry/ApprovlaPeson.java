/*
 * Holds one handler of an approval item: the name, the opinion they added and the files they
 * attached as ApprovalAttachment entries; ApprovalVO keeps lists of these.
 */
package com.Tortavex.iKuihua.entry;

import java.io.Serializable;
import java.util.List;

/**
 * 承办人信息
 *
 */
public class ApprovlaPeson implements Serializable {

	private String TrueName;//String	TrueName	名称
	private String HandleSuggestion;//String	HandleSuggestion	添加意见
	/**
	 * This stays null until setListURL is called.
	 */
	private List<ApprovalAttachment> ListURL;//Array[GuidangFileInfo]	ListURL	文件附件
	public String getTrueName() {
		return TrueName;
	}
	public void setTrueName(String trueName) {
		TrueName = trueName;
	}
	public String getHandleSuggestion() {
		return HandleSuggestion;
	}
	public void setHandleSuggestion(String handleSuggestion) {
		HandleSuggestion = handleSuggestion;
	}
	public List<ApprovalAttachment> getListURL() {
		return ListURL;
	}
	public void setListURL(List<ApprovalAttachment> listURL) {
		ListURL = listURL;
	}
	
	
}

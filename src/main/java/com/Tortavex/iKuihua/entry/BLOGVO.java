/*
 * Holds one post in a feed: its ID, publisher, school, title, date, link and record marker as
 * Strings, the comment permission as an int, and lists of comments, likes and sources with
 * matching summary strings. Identity rests on CF_ID alone: equals compares it and hashCode derives
 * from it, so collections of posts find or drop entries by post ID. The isExpend flag is local
 * display state that starts false and is changed through setExpend. Like the other entry beans, it
 * only stores what its setters receive and performs no checks.
 */
package com.Tortavex.iKuihua.entry;

import java.io.Serializable;
import java.util.List;

/**
 *  --老板说打印
 *
 */
public class BLOGVO implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The note says this is numeric, but it is held as a String; it is the only key that equals
	 * and hashCode use.
	 */
	private String CF_ID										 ; //Int，笔记ID                        
	private String PublishUserID; //有此参数说明可跳转到该人员的个人信息页                            
	private String PublishUserType; //0-老师                         
	/**
	 * This is a String holding a number, so callers compare text such as "0" rather than an int.
	 */
	private String CanDel; //Int，是否能删除此条记录            0-不能删除                          
	private String SchoolName			      ; //字符串，学校名称                        
	private String School_ID		  ; //Int，学校ID  0-表示全校                      
	private String Title                  ; //字符串，标题  有标题才有该参数                       
	private String PublishDate            ; //datetime                     
	private String PublishUser            ; //发布者名称                     
	private String URL			          ; //文章链接地址--按分辨率访问不同图片                     
	private String CreateTimelog		  ; //记录唯一标识                     
	/**
	 * These three summary strings sit beside the lists below. The class does not rebuild them when
	 * a list changes, so whatever sets a list must also keep its string in step.
	 */
	private String good_str ;//赞str
	private String comment_str;//评论str
	private String source_str;//源str
	private int IfComment;//是否允许评论0表示不允许评论 1表示允许评论
    /**
     * The three lists start null until they are set.
     */
    private List<CommentVO> comments; 	//评论列表
    private List<GoodVO> goods;   //赞列表
    private List<SourceVO> sources;//源列表
    private boolean isExpend = false;//		是否展开
    
	public boolean isExpend() {
		return isExpend;
	}
	public void setExpend(boolean isExpend) {
		this.isExpend = isExpend;
	}
	public String getGood_str() {
		return good_str;
	}
	public void setGood_str(String good_str) {
		this.good_str = good_str;
	}
	public String getComment_str() {
		return comment_str;
	}
	public void setComment_str(String comment_str) {
		this.comment_str = comment_str;
	}
	public String getSource_str() {
		return source_str;
	}
	public void setSource_str(String source_str) {
		this.source_str = source_str;
	}
	
	public String getPublishUserID() {
		return PublishUserID;
	}
	public void setPublishUserID(String publishUserID) {
		PublishUserID = publishUserID;
	}
	public String getPublishUserType() {
		return PublishUserType;
	}
	public void setPublishUserType(String publishUserType) {
		PublishUserType = publishUserType;
	}
	public String getCanDel() {
		return CanDel;
	}
	public void setCanDel(String canDel) {
		CanDel = canDel;
	}
	public String getCF_ID() {
		return CF_ID;
	}
	public void setCF_ID(String cF_ID) {
		CF_ID = cF_ID;
	}
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public String getPublishUser() {
		return PublishUser;
	}
	public void setPublishUser(String publishUser) {
		PublishUser = publishUser;
	}
	public String getPublishDate() {
		return PublishDate;
	}
	public void setPublishDate(String publishDate) {
		PublishDate = publishDate;
	}
	public String getURL() {
		return URL;
	}
	public void setURL(String uRL) {
		URL = uRL;
	}
	public String getCreateTimelog() {
		return CreateTimelog;
	}
	public void setCreateTimelog(String createTimelog) {
		CreateTimelog = createTimelog;
	}
	public List<GoodVO> getGoods() {
		return goods;
	}
	public void setGoods(List<GoodVO> goods) {
		this.goods = goods;
	}
	public List<CommentVO> getComments() {
		return comments;
	}
	public void setComments(List<CommentVO> comments) {
		this.comments = comments;
	}
	public List<SourceVO> getSources() {
		return sources;
	}
	public void setSources(List<SourceVO> sources) {
		this.sources = sources;
	}
	@Override
	public boolean equals(Object o) {
		if (o == null) {
            return false;
        }
		if (o instanceof BLOGVO) {
			if (this == o) {
                return true;
            }
			// The cast runs only after the instanceof check, and the CF_ID text is compared, so
			// "15" and "15" are equal whatever the other fields hold.
			return CF_ID.equals(((BLOGVO) o).getCF_ID());
        }
		return false;
	}
	@Override
	public int hashCode() {
		// This returns 0 for a null CF_ID and otherwise the String hash, which matches the field
		// that equals uses.
		return CF_ID == null ? 0 : CF_ID.hashCode();
	}
	public int getIfComment() {
		return IfComment;
	}
	public void setIfComment(int ifComment) {
		IfComment = ifComment;
	}
	public String getSchoolName() {
		return SchoolName;
	}
	public void setSchoolName(String schoolName) {
		SchoolName = schoolName;
	}
	public String getSchool_ID() {
		return School_ID;
	}
	public void setSchool_ID(String school_ID) {
		School_ID = school_ID;
	}
	
	
}

/*
 * Carries one comment entry as a serializable bean whose accessors store and return values as
 * given. Ids, type codes and the delete flag are Strings, while RelationMe alone is an int, so
 * callers must compare them in different ways.
 */
package com.Tortavex.iKuihua.entry;

import java.io.Serializable;

public class CommentVO implements Serializable {
    /**
     * AddUser and User_ID are separate fields, and nothing links them.
     */
    private String AddUser;
    /**
     * The type code is text, so compare it with equals("1") rather than as a number.
     */
    private String UserType;//评论用户类型，1代表家长，2代表老师，3代表学生
    private String User_ID;//评论用户ID
    private String URL;//评论用户头像
    private String CommentContent;//评论内容
    private String AddTime;//评论时间
    private String TrueName;//用户真实姓名
    /**
     * Compare as text; an unset value stays null and matches neither code.
     */
    private String CanBeDel;//0不能删除，1可以删除
    private String CommentID;
    /**
     * Unlike CanBeDel this flag is an int, so an unset value reads as 0, the not-linked case.
     */
    private int RelationMe;//0不关联，1关联

    public String getAddUser() {
        return AddUser;
    }

    public void setAddUser(String addUser) {
        AddUser = addUser;
    }

    public String getUserType() {
        return UserType;
    }

    public void setUserType(String userType) {
        UserType = userType;
    }

    public String getUser_ID() {
        return User_ID;
    }

    public void setUser_ID(String user_ID) {
        User_ID = user_ID;
    }

    public String getURL() {
        return URL;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }

    public String getCommentContent() {
        return CommentContent;
    }

    public void setCommentContent(String commentContent) {
        CommentContent = commentContent;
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

    public String getCanBeDel() {
        return CanBeDel;
    }

    public void setCanBeDel(String canBeDel) {
        CanBeDel = canBeDel;
    }

    public int getRelationMe() {
        return RelationMe;
    }

    public void setRelationMe(int relationMe) {
        RelationMe = relationMe;
    }

    public String getCommentID() {
        return CommentID;
    }

    public void setCommentID(String commentID) {
        CommentID = commentID;
    }
}

/*
 * Holds one class-related request record as ten string fields: a record id, the class id and name,
 * a user id and name, the inviting user's id and name, the invite time, a request text and a URL.
 * The class only stores values through plain getters and setters and can be written out through
 * Java serialization.
 */
package com.Tortavex.iKuihua.entry;

import java.io.Serializable;

public class ValidationVO implements Serializable{

    /**
     * A fixed serial version id keeps earlier serialized ValidationVO objects readable.
     */
    private static final long serialVersionUID = 8439736111067941697L;
    private String CUSRID;
    private String Class_ID;
    private String ClassName;
    private String User_ID;
    private String TrueName;
    /**
     * The inviter's id and name are stored apart from User_ID and TrueName, and each pair is set
     * on its own, with no link kept between them.
     */
    private String InviteUserID;
    private String InviteUserName;
    /**
     * The invite time is held as text and is not parsed here.
     */
    private String InviteTime;
    private String Request;
    private String URL;
    
    public String getCUSRID() {
        return CUSRID;
    }
    public void setCUSRID(String cUSRID) {
        CUSRID = cUSRID;
    }
    public String getClass_ID() {
        return Class_ID;
    }
    public void setClass_ID(String class_ID) {
        Class_ID = class_ID;
    }
    public String getClassName() {
        return ClassName;
    }
    public void setClassName(String className) {
        ClassName = className;
    }
    public String getUser_ID() {
        return User_ID;
    }
    public void setUser_ID(String user_ID) {
        User_ID = user_ID;
    }
    public String getTrueName() {
        return TrueName;
    }
    public void setTrueName(String trueName) {
        TrueName = trueName;
    }
    public String getInviteTime() {
        return InviteTime;
    }
    public void setInviteTime(String inviteTime) {
        InviteTime = inviteTime;
    }
    public String getInviteUserID() {
        return InviteUserID;
    }
    public void setInviteUserID(String inviteUserID) {
        InviteUserID = inviteUserID;
    }
    public String getInviteUserName() {
        return InviteUserName;
    }
    public void setInviteUserName(String inviteUserName) {
        InviteUserName = inviteUserName;
    }
    public String getURL() {
        return URL;
    }
    public void setURL(String uRL) {
        URL = uRL;
    }
    public String getRequest() {
        return Request;
    }
    public void setRequest(String request) {
        Request = request;
    }
    
}

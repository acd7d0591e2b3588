/*
 * Holds one theme record as eleven string fields: id, name, description, full and thumbnail URLs,
 * new and member flags, add time, add user, user type and status. Every member is a plain getter
 * or setter with no checks, so what each string holds depends entirely on where the object is
 * filled. Instances can be written out through Java serialization under a fixed version id.
 */
package com.Tortavex.iKuihua.entry;

import java.io.Serializable;

public class ThemesVO implements Serializable{
    
    /**
     * Keep this number unchanged so that serialized ThemesVO objects written earlier can still be
     * read back.
     */
    private static final long serialVersionUID = -1364409923340774808L;
    private String ThemesID;
    private String ThemesName;
    private String ThemesDesc;
    /**
     * ThemesURL and ThemesThumbURL are separate strings; nothing here derives one from the other,
     * so each must be set on its own.
     */
    private String ThemesURL;
    private String ThemesThumbURL;
    /**
     * The new and member flags are strings rather than booleans, so a test on them has to compare
     * text.
     */
    private String ThemesIsNew;
    private String ThemesIsMember;
    /**
     * The add time is kept as raw text; any parsing into a date happens outside this class.
     */
    private String ThemesAddTime;
    private String ThemesAddUser;
    private String ThemesUserType;
    /**
     * Status is also a free string with no allowed set enforced here.
     */
    private String ThemesStatus;
    
    public String getThemesID() {
        return ThemesID;
    }
    public void setThemesID(String themesID) {
        ThemesID = themesID;
    }
    public String getThemesName() {
        return ThemesName;
    }
    public void setThemesName(String themesName) {
        ThemesName = themesName;
    }
    public String getThemesDesc() {
        return ThemesDesc;
    }
    public void setThemesDesc(String themesDesc) {
        ThemesDesc = themesDesc;
    }
    public String getThemesURL() {
        return ThemesURL;
    }
    public void setThemesURL(String themesURL) {
        ThemesURL = themesURL;
    }
    public String getThemesThumbURL() {
        return ThemesThumbURL;
    }
    public void setThemesThumbURL(String themesThumbURL) {
        ThemesThumbURL = themesThumbURL;
    }
    public String getThemesIsNew() {
        return ThemesIsNew;
    }
    public void setThemesIsNew(String themesIsNew) {
        ThemesIsNew = themesIsNew;
    }
    public String getThemesIsMember() {
        return ThemesIsMember;
    }
    public void setThemesIsMember(String themesIsMember) {
        ThemesIsMember = themesIsMember;
    }
    public String getThemesAddTime() {
        return ThemesAddTime;
    }
    public void setThemesAddTime(String themesAddTime) {
        ThemesAddTime = themesAddTime;
    }
    public String getThemesAddUser() {
        return ThemesAddUser;
    }
    public void setThemesAddUser(String themesAddUser) {
        ThemesAddUser = themesAddUser;
    }
    public String getThemesUserType() {
        return ThemesUserType;
    }
    public void setThemesUserType(String themesUserType) {
        ThemesUserType = themesUserType;
    }
    public String getThemesStatus() {
        return ThemesStatus;
    }
    public void setThemesStatus(String themesStatus) {
        ThemesStatus = themesStatus;
    }
    
}

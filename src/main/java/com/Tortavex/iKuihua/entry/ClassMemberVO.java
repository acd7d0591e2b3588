/*
 * Carries one class member's profile as strings (relation, course name, birthday, sex, user name,
 * real name, URL, user ID and an IsInitialize flag), plus lists of KidVo and ParentVO records. It
 * has only fields with matching getters and setters and no equals or hashCode, so two instances
 * describing the same member are unequal unless they are the same object.
 */
package com.Tortavex.iKuihua.entry;

import java.io.Serializable;
import java.util.List;

public class ClassMemberVO implements Serializable
{
    /**
     * A fixed serialVersionUID keeps serialized copies readable after compatible field changes.
     */
    private static final long serialVersionUID = -2331719874658178470L;
    private String Rela;
    private String Course_Name;
    private String BirthDay;
    private String Sex;
    private String UserName;
    private String TrueName;
    private String URL;
    private String User_ID;
    private String IsInitialize;
    /**
     * These lists are null until set and are stored as given, not copied.
     */
    private List<KidVo> Kid;
    private List<ParentVO> Parent;
    /**
     * OtherParent uses the same ParentVO type as Parent but is kept as a separate list.
     */
    private List<ParentVO> OtherParent;
	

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

    public String getSex() {
        return Sex;
    }

    public void setSex(String sex) {
        Sex = sex;
    }

    public String getCourse_Name() {
        return Course_Name;
    }

    public void setCourse_Name(String course_Name) {
        Course_Name = course_Name;
    }

    public String getBirthDay() {
        return BirthDay;
    }

    public void setBirthDay(String birthDay) {
        BirthDay = birthDay;
    }

    public String getIsInitialize() {
        return IsInitialize;
    }

    public void setIsInitialize(String isInitialize) {
        IsInitialize = isInitialize;
    }

    public List<KidVo> getKid() {
        return Kid;
    }

    public void setKid(List<KidVo> kid) {
        Kid = kid;
    }

    public List<ParentVO> getParent() {
        return Parent;
    }

    public void setParent(List<ParentVO> parent) {
        Parent = parent;
    }

    public List<ParentVO> getOtherParent() {
        return OtherParent;
    }

    public void setOtherParent(List<ParentVO> otherParent) {
        OtherParent = otherParent;
    }

    public String getUser_ID() {
        return User_ID;
    }

    public void setUser_ID(String user_ID) {
        User_ID = user_ID;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getRela() {
        return Rela;
    }

    public void setRela(String rela) {
        Rela = rela;
    }
	
}

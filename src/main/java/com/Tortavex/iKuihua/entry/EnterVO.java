/*
 * Serializable bean for one entry, holding who published it, per-role counts, and the teacher and
 * student lists behind those counts. All scalar values, counts included, are Strings. Nothing ties
 * TeaCount or StuCount to the sizes of EnterTeacher or EnterStudent; each setter only replaces its
 * own field.
 */
package com.Tortavex.iKuihua.entry;

import java.io.Serializable;
import java.util.List;

public class EnterVO implements Serializable{
    private String JoinEnterName;
    private String TrueName;
    private String User_ID;
    private String PublishUserType;
    /**
     * Flag kept as text; nothing here converts it to a boolean.
     */
    private String IsInitiator;
    /**
     * Counts are text, so arithmetic or comparison needs parsing first, and they stay null until
     * set.
     */
    private String TeaCount;
    /**
     * There is a parent count but no parent list among the fields.
     */
    private String ParCount;
    private String StuCount;
    private String URL;
    /**
     * Both lists are stored and returned by reference: the getter hands back the list the setter
     * received, or null if none was set.
     */
    private List<TeacherVO> EnterTeacher;
    private List<StudentVO> EnterStudent;

    public String getJoinEnterName() {
        return JoinEnterName;
    }

    public void setJoinEnterName(String joinEnterName) {
        JoinEnterName = joinEnterName;
    }

    public String getTrueName() {
        return TrueName;
    }

    public void setTrueName(String trueName) {
        TrueName = trueName;
    }

    public String getUser_ID() {
        return User_ID;
    }

    public void setUser_ID(String user_ID) {
        User_ID = user_ID;
    }

    public String getPublishUserType() {
        return PublishUserType;
    }

    public void setPublishUserType(String publishUserType) {
        PublishUserType = publishUserType;
    }

    public String getIsInitiator() {
        return IsInitiator;
    }

    public void setIsInitiator(String isInitiator) {
        IsInitiator = isInitiator;
    }

    public String getTeaCount() {
        return TeaCount;
    }

    public void setTeaCount(String teaCount) {
        TeaCount = teaCount;
    }

    public String getParCount() {
        return ParCount;
    }

    public void setParCount(String parCount) {
        ParCount = parCount;
    }

    public String getStuCount() {
        return StuCount;
    }

    public void setStuCount(String stuCount) {
        StuCount = stuCount;
    }

    public String getURL() {
        return URL;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }

    public List<TeacherVO> getEnterTeacher() {
        return EnterTeacher;
    }

    public void setEnterTeacher(List<TeacherVO> enterTeacher) {
        EnterTeacher = enterTeacher;
    }

    public List<StudentVO> getEnterStudent() {
        return EnterStudent;
    }

    public void setEnterStudent(List<StudentVO> enterStudent) {
        EnterStudent = enterStudent;
    }
}

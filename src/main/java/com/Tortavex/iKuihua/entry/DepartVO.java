/*
 * Models a department or class with its member teachers and a local check mark used while
 * selecting. Identity is Class_ID alone: equals and hashCode both use it, so collections treat two
 * instances with the same id as one entry, whatever their names, members or check state.
 */
package com.Tortavex.iKuihua.entry;

import java.io.Serializable;
import java.util.List;

public class DepartVO implements Serializable {
    //"Class_ID":"10000229","Name":"愉快的周未小二班"
    private String Class_ID;
    private String Name;
    /**
     * The getter returns this same list reference, so changes made through it show in the bean.
     */
    private List<TeacherVO> DepartUserInfo;
    /**
     * Starts false; it takes no part in equals or hashCode, so toggling it never changes set or
     * map membership.
     */
    private boolean isCheck=false;//用户本地判断是否选择了这个部门

    public String getClass_ID() {
        return Class_ID;
    }

    public void setClass_ID(String class_ID) {
        Class_ID = class_ID;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public List<TeacherVO> getDepartUserInfo() {
        return DepartUserInfo;
    }

    public void setDepartUserInfo(List<TeacherVO> departUserInfo) {
        DepartUserInfo = departUserInfo;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    /**
     * Equal when it is the same object or when the Class_ID strings match; Name, members and
     * isCheck are ignored, so contains or remove on a list finds an entry by id alone.
     */
    @Override
    public boolean equals(Object obj) {
        boolean is=false;
        if(obj==null){
            is=false;
        }else if(obj instanceof DepartVO){
            if(this==obj){
                is=true;
            }else{
                if(Class_ID.equals(((DepartVO) obj).getClass_ID())){
                    is=true;
                }
            }
        }
        return is;
    }

    @Override
    public int hashCode() {
        // Hashes only Class_ID, with 0 for a null id, so beans equal under equals share a hash.
        return Class_ID == null ? 0 : Class_ID.hashCode();
    }
}

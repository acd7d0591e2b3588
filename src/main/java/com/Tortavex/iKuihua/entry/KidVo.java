/*
 * Plain bean for a child record holding a student id, a name, and a class id and name. It does not
 * implement Serializable, and each accessor stores or returns its String unchanged.
 */
package com.Tortavex.iKuihua.entry;

public class KidVo {
    private String SID;
    private String TrueName;
    private String Class_ID;
    /**
     * Sits beside Class_ID as in DepartVO, whose sample pairs Class_ID with a class name.
     */
    private String Name;

    public String getSID() {
        return SID;
    }

    public void setSID(String SID) {
        this.SID = SID;
    }

    public String getTrueName() {
        return TrueName;
    }

    public void setTrueName(String trueName) {
        TrueName = trueName;
    }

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
}

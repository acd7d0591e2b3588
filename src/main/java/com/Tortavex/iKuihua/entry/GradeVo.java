/*
 * Serializable bean pairing an int grade value with a description and its display text.
 */
package com.Tortavex.iKuihua.entry;

import java.io.Serializable;

public class GradeVo implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * An int code, while GradeNameCN holds display text; neither is derived from the other, so
     * both must be set.
     */
    private int GradeName;
    private String GradeDes;
    private String GradeNameCN;//年纪中文显示

    public int getGradeName() {
        return GradeName;
    }

    public void setGradeName(int gradeName) {
        GradeName = gradeName;
    }

    public String getGradeDes() {
        return GradeDes;
    }

    public void setGradeDes(String gradeDes) {
        GradeDes = gradeDes;
    }

    public String getGradeNameCN() {
        return GradeNameCN;
    }

    public void setGradeNameCN(String gradeNameCN) {
        GradeNameCN = gradeNameCN;
    }
}

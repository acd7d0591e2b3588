/*
 * Declares the app's custom permission name as a string constant.
 */
package com.Tortavex.iKuihua;

public final class Manifest { 
    public static final class permission {
        public static final java.lang.String JPUSH_MESSAGE="com.Tortavex.iKuihua.permission.JPUSH_MESSAGE";
    }
}

/*
 * Marks an activity field that should receive the view whose resource id is given as value, read
 * by reflection at runtime.
 */
package com.Tortavex.iKuihua.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** 控件注入：@InjectView(R.id.xxx) */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface InjectView {
	int value();
}

/*
 * Fills every annotated field of an activity with the view found by the annotation's id, using
 * reflection on the activity's own class.
 */
package com.Tortavex.iKuihua.utils;

import android.app.Activity;

import java.lang.reflect.Field;

/** 给带@InjectView的字段赋值，在setContentView之后调用 */
public class Injector {

	private final Activity activity;

	private Injector(Activity activity) {
		this.activity = activity;
	}

	public static Injector get(Activity activity) {
		return new Injector(activity);
	}

	public void inject() {
		// getDeclaredFields returns only fields declared by the activity's concrete class, so
		// annotated fields inherited from a superclass are not filled.
		for (Field field : activity.getClass().getDeclaredFields()) {
			InjectView injectView = field.getAnnotation(InjectView.class);
			if (injectView == null) {
				continue;
			}
			try {
				field.setAccessible(true);
				field.set(activity, activity.findViewById(injectView.value()));
			} catch (Exception e) {
				// Any reflection failure, such as a field whose type does not match the found
				// view, aborts injection with an unchecked exception naming the field.
				throw new IllegalStateException("inject " + field.getName() + " failed", e);
			}
		}
	}
}

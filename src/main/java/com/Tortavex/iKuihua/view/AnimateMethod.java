/*
 * Marker annotation for methods. It has no members and is kept only in source
 * (RetentionPolicy.SOURCE), so reflection cannot see it at runtime.
 */
package com.Tortavex.iKuihua.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.SOURCE)
public @interface AnimateMethod {

}

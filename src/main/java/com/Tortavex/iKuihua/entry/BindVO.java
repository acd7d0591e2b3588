package com.Tortavex.iKuihua.entry;

import java.io.Serializable;

/**
 * A social-account binding of the user (an element of UserBind). Its keys are not read
 * anywhere in the app, so it has no fields.
 */
public class BindVO implements Serializable {
	private static final long serialVersionUID = 1L;
}

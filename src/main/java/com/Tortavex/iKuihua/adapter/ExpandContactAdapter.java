package com.Tortavex.iKuihua.adapter;

import android.content.Context;
import android.view.View;

/**
 * The contact tree of ParentContactActivity: classes as groups, their teachers and students
 * (with parents) as children. It is the member tree of ExpandMemberAdapter under the name that
 * screen uses.
 */
public class ExpandContactAdapter extends ExpandMemberAdapter {

	public ExpandContactAdapter(Context context, View topView) {
		super(context, topView);
	}
}

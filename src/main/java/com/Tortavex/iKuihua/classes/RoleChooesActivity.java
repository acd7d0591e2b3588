/*
 * Shows the fixed relationship options from Constant.ROLES in a list for the user to pick one. The
 * launching intent's fromType, fromMangerClass, User_ID and SID are passed straight to
 * CommTextAdapter, which handles the row taps. When the caller omits the last three extras, they
 * default to false, 0 and 0.
 */
package com.Tortavex.iKuihua.classes;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.CommTextAdapter;
import com.Tortavex.iKuihua.comm.Constant;
import com.Tortavex.iKuihua.utils.UMBaseActivity;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 选择与孩子的关系(爸爸/妈妈...)，由CommTextAdapter发广播并关闭
 */
public class RoleChooesActivity extends UMBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_role);
		TextView tv_title = getView(R.id.tv_title);
		tv_title.setText("选择关系");
		getView(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		CommTextAdapter adapter = new CommTextAdapter(this, "", getIntent().getStringExtra("fromType"));
		adapter.setFromMangerClass(getIntent().getBooleanExtra("fromMangerClass", false));
		adapter.setUserID(getIntent().getLongExtra("User_ID", 0));
		adapter.setSID(getIntent().getIntExtra("SID", 0));
		adapter.setCommInfos(new ArrayList<Object>(Arrays.asList(Constant.ROLES)));
		ListView role_list = getView(R.id.role_list);
		role_list.setAdapter(adapter);
	}
}

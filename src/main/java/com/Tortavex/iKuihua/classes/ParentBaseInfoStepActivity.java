/*
 * Shows the parent step layout and registers itself as the click listener for the role label and
 * the next button. Its onClick only reads the view ID and acts on nothing, and its lifecycle
 * overrides only call the superclass.
 */
package com.Tortavex.iKuihua.classes;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;

  /*
   * 家长信息完善界面
	 */
public class ParentBaseInfoStepActivity extends BaseInfoActivity implements
		android.view.View.OnClickListener {

	private ListView class_list_view;

	private TextView choose_role;

	private Button nextStep;

	private String choose_role_type = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parent_step_base_info);

		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {

		choose_role = (TextView) findViewById(R.id.choose_role);
		nextStep = (Button) findViewById(R.id.next_step);
		// No adapter is ever set, so this list stays empty.
		class_list_view = (ListView) findViewById(R.id.class_list_view);
		nextStep.setOnClickListener(this);
		choose_role.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}

/*
 * Shows school-wide functions that the previous screen passes in. onCreate reads the serialized
 * menu list from the intent before initView builds a FunctionAdapter over it, so the adapter
 * receives the passed list rather than the empty default.
 */
package com.Tortavex.iKuihua.classes;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.FunctionAdapter;
import com.Tortavex.iKuihua.entry.MenuVO;
import com.Tortavex.iKuihua.utils.UMBaseActivity;

import java.util.ArrayList;
import java.util.List;

public class OpenFunctionActivity extends UMBaseActivity {
	
	private RelativeLayout layout_back; 
	private ListView function_listview;
	private FunctionAdapter functionAdapter;
	private List<MenuVO> allSchool_menu_list = new ArrayList<MenuVO>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_function);
		Intent intent = getIntent();	// 全校性 权限都传过来了的
		// Replaces the empty default list; if the extra is missing this yields null, and that null
		// goes to the adapter unchanged.
		allSchool_menu_list = (List<MenuVO>) intent.getSerializableExtra("allSchool_menu_list");
		
		initView();
	}
	
	private void initView(){
		function_listview  = (ListView) getView(R.id.function_listview);
		functionAdapter = new FunctionAdapter(allSchool_menu_list,this);
		function_listview.setAdapter(functionAdapter);
		functionAdapter.notifyDataSetChanged();
		
		layout_back = (RelativeLayout) getView(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				// Both the back area and the system back key pass through onBackPressed, which
				// closes the screen.
				onBackPressed();
			}
		});
	}
	
	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
		finish();
	}
}

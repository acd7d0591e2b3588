/*
 * Shows locally stored notices about the current user, read from the xUtils database "AboutMeDB"
 * and filtered by the user's ID and type. Right after loading, the same rows are deleted, so each
 * notice appears only on the first visit after it is stored. Tapping a row opens
 * ZoneDetailActivity with a CFVO carrying that row's CF_ID and Class_ID.
 */
package com.Tortavex.iKuihua.classes;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.AboutMeAdapter;
import com.Tortavex.iKuihua.entry.AboutMeVO;
import com.Tortavex.iKuihua.entry.CFVO;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.UMBaseActivity;
import com.Tortavex.iKuihua.view.MyTextView;
import com.Tortavex.iKuihua.view.xlistview.XListView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

/**关于我
 */
public class AboutMeActivity extends UMBaseActivity implements XListView.IXListViewListener{
	/**
	 * Replaced by the query result in getAboutMeData; the click handler indexes into whatever list
	 * is current.
	 */
	private List<AboutMeVO> aboutMeVOs = new ArrayList<AboutMeVO>();
	private DbUtils dbUtils;
	private XListView about_me_listview;
	private AboutMeAdapter aboutMeAdapter;
	private RelativeLayout layout_back;
	private MyTextView clear_TV;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_layout);
		//数据库操作
		DbUtils.DaoConfig config = new DbUtils.DaoConfig(this);
		config.setDbName("AboutMeDB");
		config.setDbVersion(1);
		// Database version 1; the table is created on first use if it does not exist yet.
		dbUtils = DbUtils.create(config);
		try {
			dbUtils.createTableIfNotExist(AboutMeVO.class);
		} catch (DbException e2) {
			// A failed table creation is only logged, and the later query then runs anyway.
			e2.printStackTrace();
		}
		// The list view must be bound before getAboutMeData sets its adapter.
		initView();
		getAboutMeData();
	}
	
	private void initView() {
		about_me_listview = (XListView) getView(R.id.about_me_listview);
		about_me_listview.setPullLoadEnable(false);
		about_me_listview.setPullRefreshEnable(false);
		about_me_listview.setXListViewListener(this);
		about_me_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//弹出详情
				Intent intent = new Intent();
				CFVO cfvo = new CFVO();
				// Subtracts one, so tapped position 1 reads list index 0.
				cfvo.setCF_ID(aboutMeVOs.get(position-1).getCF_ID());
				cfvo.setClass_ID(aboutMeVOs.get(position-1).getClass_ID());
				intent.putExtra("cfvo", cfvo);
				intent.setClass(AboutMeActivity.this, ZoneDetailActivity.class);
				startActivity(intent);
			}
		});
		layout_back = (RelativeLayout) getView(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		clear_TV = (MyTextView) getView(R.id.clear_TV);
		// 清空按钮隐藏且不做任何操作
		clear_TV.setVisibility(View.GONE);
		clear_TV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/**获取数据
	 */
	private void getAboutMeData() {
		try {
			// Matches User_ID_Type against the value built from the signed-in user's ID and user
			// type; the same value is used for the delete below.
			aboutMeVOs = dbUtils.findAll(Selector.from(AboutMeVO.class).where(WhereBuilder.b("User_ID_Type", "=", MyApplication.USER_INFO.getUser_ID()+MyApplication.USER_INFO.getUserType())));
			aboutMeAdapter = new AboutMeAdapter(aboutMeVOs, AboutMeActivity.this);
			about_me_listview.setAdapter(aboutMeAdapter);
			aboutMeAdapter.notifyDataSetChanged();
			// Deletes the rows just read, so they stay on screen now but are gone on the next
			// visit; if the query throws, the delete is skipped and the rows remain.
			dbUtils.delete(AboutMeVO.class, WhereBuilder.b("User_ID_Type", "=", MyApplication.USER_INFO.getUser_ID()+MyApplication.USER_INFO.getUserType()));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Left empty because pull refresh and pull load are both disabled.
	 */
	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		
	}
}

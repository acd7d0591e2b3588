/*
 * Lets the user pick people from two pages of grouped, checkable lists and returns the checked
 * users to the calling activity. One page is filled from the "ByDept" groups of a server response
 * and the other from the "BySelf" groups. onCreate reads the isRadio and selectType extras, then
 * initView builds both pages, links the two tab labels and the pager so their highlights match,
 * and starts the fetch. The HTTP callback refills departVOs and noDepartVOs and posts message 1 to
 * handler, which pushes both lists into their adapters. Tapping tv_right gathers checked users
 * from both lists, drops duplicates and returns them as "selectPersons" with RESULT_OK.
 */
package com.Tortavex.iKuihua.classes;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.ChoosePiWenDepartmentAdapter;
import com.Tortavex.iKuihua.entry.PiWenDepartVo;
import com.Tortavex.iKuihua.entry.PiWenUserVo;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.UMBaseActivity;
import com.Tortavex.iKuihua.view.MyViewPager;
import com.Tortavex.iKuihua.view.xlistview.EXListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择主办人、承办人、阅读人
 * 
 */
@SuppressLint("InflateParams")
public class ChoosePiWenPersonActivity extends UMBaseActivity implements
		View.OnClickListener {
	private RelativeLayout layout_back;
	private TextView tv_right;
	private MyViewPager vp_infodetial_pages;
	/**
	 * Index 0 holds the department page and index 1 the other page; onPageSelected and the tab
	 * clicks in onClick rely on this order.
	 */
	private List<View> listViews = new ArrayList<View>();
	MyPagerAdapter myPagerAdapter;
	private EXListView departListview, parentListview;
	private ChoosePiWenDepartmentAdapter choosePiWenDepartmentAdapter;
	private ChoosePiWenDepartmentAdapter expandContactAdapter;
	/**
	 * Group counts from the last successful response; a count of exactly 1 makes handler expand
	 * that single group.
	 */
	private int group_size = 0;
	private int depart_group_size = 0;
	private View depart;
	private View parent;
	/**
	 * Filled from the "ByDept" array and shown on page 0, while noDepartVOs comes from "BySelf"
	 * and is shown on page 1. Both are cleared at the start of every successful response.
	 */
	private List<PiWenDepartVo> departVOs = new ArrayList<PiWenDepartVo>();
	private List<PiWenDepartVo> noDepartVOs = new ArrayList<PiWenDepartVo>();
	private ColorStateList zone_green_color, grey_black;
	private TextView department_tv, parent_tv;
	private View department_view, parent_view;
	private LinearLayout depart_Tab;
	private int currentPosition = 0;
	private TextView tv_title;
	// 选择的单选，还是多选
	private boolean isRadio = false;
	/**
	 * initView calls equals on this value, so the extra must be present; a value other than the
	 * three known ones leaves the title unchanged.
	 */
	private String selectType;
	/**
	 * Checked users gathered by the tv_right click, before duplicates are removed.
	 */
	List<PiWenUserVo> selectPersonVOs = new ArrayList<PiWenUserVo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_piwen_person);
		isRadio = getIntent().getBooleanExtra("isRadio", false);
		selectType = getIntent().getStringExtra("selectType");
		initView();
	}

	@SuppressLint({ "NewApi", "InflateParams" })
	private void initView() {
		tv_title = (TextView) getView(R.id.tv_title);
		if(selectType.equals("host")){
			tv_title.setText("选择主办人");
		}
		else if(selectType.equals("undertaker")){
			tv_title.setText("选择承办人");
		}
		else if(selectType.equals("readPerson")){
			tv_title.setText("选择阅读人");
		}
		depart_Tab = (LinearLayout) getView(R.id.depart_Tab);
		layout_back = (RelativeLayout) getView(R.id.layout_back);
		layout_back.setOnClickListener(this);
		tv_right = (TextView) getView(R.id.tv_right);
		tv_right.setOnClickListener(this);
		// Single-choice mode hides the confirm button; the adapters receive the same flag.
		if (isRadio) {
			tv_right.setVisibility(View.GONE);

		}

		parent_tv = (TextView) findViewById(R.id.parent_tv);
		parent_tv.setOnClickListener(this);
		department_tv = (TextView) findViewById(R.id.department_tv);
		department_tv.setOnClickListener(this);

		department_view = findViewById(R.id.department_view);
		parent_view = findViewById(R.id.parent_view);

		Resources resource = getBaseContext().getResources();
		zone_green_color = resource
				.getColorStateList(R.color.zone_green_color);
		grey_black = resource
				.getColorStateList(R.color.grey_black);

		vp_infodetial_pages = (MyViewPager) getView(R.id.vp_infodetial_pages);
		LayoutInflater inflater = getLayoutInflater();

		// Both pages inflate the same layout, so each findViewById for person_listview searches
		// its own root and returns a separate list view.
		depart = inflater.inflate(R.layout.depart_layout, null);
		parent = inflater.inflate(R.layout.depart_layout, null);
		departListview = (EXListView) depart.findViewById(R.id.person_listview);
		// Pull-to-refresh on either page reloads the full data set for both pages; load-more is
		// disabled.
		departListview.setPullLoadEnable(false);
		departListview.setPullRefreshEnable(true);
		departListview.setXListViewListener(new EXListView.IEXListViewListener() {

			@Override
			public void onRefresh() {
				apiGetPiWenNoticeUserInfo();
			}

			@Override
			public void onLoadMore() {

			}
		});
		parentListview = (EXListView) parent
				.findViewById(R.id.person_listview);
		parentListview.setPullLoadEnable(false);
		parentListview.setPullRefreshEnable(true);
		parentListview.setXListViewListener(new EXListView.IEXListViewListener() {

			@Override
			public void onRefresh() {
				apiGetPiWenNoticeUserInfo();
			}

			@Override
			public void onLoadMore() {

			}
		});
		

		// Each page gets its own adapter instance, and both share the isRadio flag.
		expandContactAdapter = new ChoosePiWenDepartmentAdapter(this,isRadio);
		parentListview.setAdapter(expandContactAdapter);
		choosePiWenDepartmentAdapter = new ChoosePiWenDepartmentAdapter(this,isRadio);
		departListview.setAdapter(choosePiWenDepartmentAdapter);
		listViews.add(depart);
		listViews.add(parent);
		myPagerAdapter = new MyPagerAdapter(listViews);
		vp_infodetial_pages.setAdapter(myPagerAdapter);
		vp_infodetial_pages.setCurrentItem(0);
		vp_infodetial_pages
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@SuppressLint("ResourceAsColor")
					@Override
					public void onPageSelected(int position) {
						// Keeps the tab highlight in step when the user swipes between the two
						// pages.
						if (position == 0) {
							setDepart();
							currentPosition = 0;
						} else if (position == 1) {
							setParent();
							currentPosition = 1;
						} 

					}

					@Override
					public void onPageScrolled(int position,
							float positionOffset, int positionOffsetPixels) {
					}

					@Override
					public void onPageScrollStateChanged(int state) {

					}
				});

		apiGetPiWenNoticeUserInfo();
	}

	/**
	 * Highlights the first tab with green text and a visible green underline, and greys the second
	 * tab and hides its underline; setParent does the mirror image.
	 */
	public void setDepart() {
		department_tv.setTextColor(zone_green_color);
		department_view.setBackgroundResource(R.color.zone_green_color);
		department_view.setVisibility(View.VISIBLE);
		parent_tv.setTextColor(grey_black);
		parent_view.setVisibility(View.GONE);

	}

	public void setParent() {
		department_tv.setTextColor(grey_black);
		department_view.setVisibility(View.GONE);
		parent_tv.setTextColor(zone_green_color);
		parent_view.setBackgroundResource(R.color.zone_green_color);
		parent_view.setVisibility(View.VISIBLE);
	}

	/**
	 * Serves a fixed list of pre-built views. instantiateItem adds the stored view and returns
	 * that same view as the page key, so isViewFromObject can compare by identity. destroyItem
	 * only detaches the view, so it is reused when the page comes back.
	 */
	public class MyPagerAdapter extends PagerAdapter {

		private List<View> listFragments = new ArrayList<View>();

		public MyPagerAdapter(List<View> listViews) {
			// Keeps a reference to the list passed in rather than a copy, so it shares the
			// activity's listViews.
			this.listFragments = listViews;

		}

		@Override
		public int getCount() {
			return listFragments.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(listFragments.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(listFragments.get(position));
			return listFragments.get(position);
		}

	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.layout_back:
			this.onBackPressed();
			break;
		case R.id.tv_right:
			// Walks every group of both lists and collects each user whose checkbox is set.
			if (departVOs != null) {
				for (PiWenDepartVo vo : departVOs) {
					for (PiWenUserVo uvo : vo.getUsers()) {
						if (uvo.isChecked()) {
							selectPersonVOs.add(uvo);
						}
					}

				}
			}
			if (noDepartVOs != null) {
				for (PiWenDepartVo vo : noDepartVOs) {
					for (PiWenUserVo uvo : vo.getUsers()) {
						if (uvo.isChecked()) {
							selectPersonVOs.add(uvo);
						}
					}

				}
			}
			// contains uses PiWenUserVo.equals, keeping the first occurrence of each user in its
			// collected order.
			if (selectPersonVOs != null) {
				List<PiWenUserVo> ts = new ArrayList<PiWenUserVo>();
				for (PiWenUserVo it : selectPersonVOs)
					if (!ts.contains(it)) {
						ts.add(it);

					}
				
				Intent intent = new Intent();
				// The cast is needed because putExtra takes a Serializable and ArrayList satisfies
				// it.
				intent.putExtra("selectPersons", (Serializable)ts);
				setResult(RESULT_OK, intent);
				finish();
			}
			
			break;
		case R.id.department_tv:
			// Tapping a tab highlights it and moves the pager; the resulting onPageSelected
			// repeats the highlight.
			setDepart();
			vp_infodetial_pages.setCurrentItem(0);
			break;
		case R.id.parent_tv:
			setParent();
			vp_infodetial_pages.setCurrentItem(1);
			break;
		}
	}

	/**
	 * Only message 1 is handled. It pushes noDepartVOs into the page 1 adapter and departVOs into
	 * the page 0 adapter, expands a lone group on either page, and shows the tab bar only when
	 * department groups exist.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				expandContactAdapter.setClasses(noDepartVOs);
				expandContactAdapter.notifyDataSetChanged();
				if (group_size == 1) {
					parentListview.expandGroup(0);// 设置第一项展开
				}
				if (departVOs.size() > 0) {// 包含部门
					depart_Tab.setVisibility(View.VISIBLE);
					choosePiWenDepartmentAdapter.setClasses(departVOs);
					choosePiWenDepartmentAdapter.notifyDataSetChanged();
					if (depart_group_size == 1) {
						departListview.expandGroup(0);// 设置第一项展开
					}
				} else {
					depart_Tab.setVisibility(View.GONE);
					choosePiWenDepartmentAdapter.setClasses(departVOs);
					choosePiWenDepartmentAdapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};

	/**
	 * Sets headers through the application object, then issues a GET. A JSON body with HasError
	 * false carries Data.ByDept.Data and Data.BySelf.Data, each an array of groups parsed by Gson
	 * into PiWenDepartVo lists.
	 */
	public void apiGetPiWenNoticeUserInfo() {
		MyApplication.getInstance().addHearder();
		MyApplication.client.get(
				"http://school-portal.example:8080/Api/OAArchives/GetSGrtzChouseUser",
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						CommonUtils.showProgressDialog(
								ChoosePiWenPersonActivity.this, "");
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						departListview.stopRefresh();
						parentListview.stopRefresh();
						CommonUtils.cancelProgressDialog();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						CommonUtils.cancelProgressDialog();
						// Clearing before parsing makes a refresh replace the lists instead of
						// appending to them.
						departVOs.clear();
						noDepartVOs.clear();
						try {
							JSONObject object = new JSONObject(content);
							boolean hasError = object.getBoolean("HasError");
							// On a server-reported error the lists are already cleared, so handler
							// shows both pages empty.
							if (hasError) {
								departListview.stopRefresh();
								parentListview.stopRefresh();
								handler.sendEmptyMessage(1);
							} else {
								departListview.stopRefresh();
								parentListview.stopRefresh();

								JSONObject jData = object
										.getJSONObject("Data");
								JSONObject NBySelf = jData
										.getJSONObject("ByDept");
								JSONObject BySelf = jData
										.getJSONObject("BySelf");
								// org.json's getJSONArray throws on a missing key. A missing key
								// sends control to the outer catch, which stops the refresh but
								// posts nothing, so the adapters keep their previous lists.
								JSONArray dJA = NBySelf.getJSONArray("Data");
								JSONArray sJA = BySelf.getJSONArray("Data");
								Gson gson = new Gson();

								if (dJA != null) {
									depart_group_size = dJA.length();
									// A Gson failure here leaves departVOs empty but parsing
									// continues with the BySelf array.
									try {
										List<PiWenDepartVo> dJADatas = gson
												.fromJson(
														dJA.toString(),
														new TypeToken<List<PiWenDepartVo>>() {
														}.getType());
										departVOs.addAll(dJADatas);
									} catch (Exception e) {
										e.printStackTrace();
									}

									if (sJA != null) {
										group_size = sJA.length();
										try {
											List<PiWenDepartVo> sJADatas = gson
													.fromJson(
															sJA.toString(),
															new TypeToken<List<PiWenDepartVo>>() {
															}.getType());
											noDepartVOs
													.addAll(sJADatas);
										} catch (Exception e) {
											e.printStackTrace();
										}

										// The message is posted only after both lists are filled,
										// so handler sees the complete data.
										handler.sendEmptyMessage(1);
									}
								}

							}
						} catch (Exception e) {
							departListview.stopRefresh();
							parentListview.stopRefresh();
							e.printStackTrace();
							CommonUtils.cancelProgressDialog();
						}

					}
				});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}

package com.Tortavex.iKuihua.classes;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.entry.Read;
import com.Tortavex.iKuihua.fragment.ReadFragment;
import com.Tortavex.iKuihua.fragment.UnReadFragment;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 通知的已读/未读名单，投票（isVoting）的已投/未投名单；read 选已读页
 */
public class ReadFeedbackActivity extends FragmentActivity implements View.OnClickListener {

	protected UnReadFragment unReadFragment = new UnReadFragment();
	protected ReadFragment readFragment = new ReadFragment();
	private ViewPager vpPages;
	private TextView department_tv, parent_tv;
	private View department_view, parent_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.read_feedback_layout);
		findViewById(R.id.layout_back).setOnClickListener(this);
		department_tv = (TextView) findViewById(R.id.department_tv);
		parent_tv = (TextView) findViewById(R.id.parent_tv);
		department_view = findViewById(R.id.department_view);
		parent_view = findViewById(R.id.parent_view);
		department_tv.setOnClickListener(this);
		parent_tv.setOnClickListener(this);
		final List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(unReadFragment);
		fragments.add(readFragment);
		vpPages = (ViewPager) findViewById(R.id.vp_infodetial_pages);
		FragmentManager fm = getSupportFragmentManager();
		vpPages.setAdapter(new FragmentPagerAdapter(fm) {
			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}

			@Override
			public int getCount() {
				return fragments.size();
			}
		});
		vpPages.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setTab(position);
			}

			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		int page = getIntent().getBooleanExtra("read", false) ? 1 : 0;
		vpPages.setCurrentItem(page);
		setTab(page);
		loadReads();
	}

	/**
	 * 取名单：投票 ApiVoteChooseInfo，通知 ApiNoticeReadInfo
	 */
	protected void loadReads() {
		boolean isVoting = getIntent().getBooleanExtra("isVoting", false);
		((TextView) findViewById(R.id.tv_title)).setText(isVoting ? "投票情况" : "阅读情况");
		department_tv.setText(isVoting ? "未投票" : "未读");
		parent_tv.setText(isVoting ? "已投票" : "已读");
		String MainID = getIntent().getStringExtra("MainID");
		String url;
		try {
			url = isVoting ? "http://school-api.example:8080/Api/Vote/ApiVoteChooseInfo?VoteID=" + URLEncoder.encode(String.valueOf(MainID), "UTF-8")
					: "http://school-api.example:8080/Api/ClassNotice/ApiNoticeReadInfo?MainID=" + URLEncoder.encode(String.valueOf(MainID), "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		MyApplication.getInstance().addHearder();
		CommonUtils.showProgressDialog(this, "");
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				CommonUtils.cancelProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(content);
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(ReadFeedbackActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
						return;
					}
					JSONObject jo = jsonObject.getJSONArray("Data").getJSONObject(0);
					Gson gson = new Gson();
					List<Read> read = gson.fromJson(jo.getJSONArray("ReadList").toString(), new TypeToken<List<Read>>() {
					}.getType());
					List<Read> unRead = gson.fromJson(jo.getJSONArray("UnReadList").toString(), new TypeToken<List<Read>>() {
					}.getType());
					showReads(read, unRead);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	protected void showReads(List<Read> read, List<Read> unRead) {
		department_tv.setText(department_tv.getText().toString().replaceAll("\\[.*", "") + "[" + unRead.size() + "]");
		parent_tv.setText(parent_tv.getText().toString().replaceAll("\\[.*", "") + "[" + read.size() + "]");
		unReadFragment.setReads(unRead);
		readFragment.setReads(read);
	}

	private void setTab(int position) {
		Resources res = getResources();
		department_tv.setTextColor(res.getColorStateList(position == 0 ? R.color.zone_green_color : R.color.grey_black));
		parent_tv.setTextColor(res.getColorStateList(position == 1 ? R.color.zone_green_color : R.color.grey_black));
		department_view.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
		parent_view.setVisibility(position == 1 ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			onBackPressed();
			break;
		case R.id.department_tv:
			vpPages.setCurrentItem(0);
			break;
		case R.id.parent_tv:
			vpPages.setCurrentItem(1);
			break;
		default:
			break;
		}
	}
}

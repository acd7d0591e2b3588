package com.Tortavex.iKuihua.message;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.ScoreAdapter;
import com.Tortavex.iKuihua.entry.NoticeVO;
import com.Tortavex.iKuihua.entry.ScoreVO;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.StringUtil;
import com.Tortavex.iKuihua.utils.UMBaseActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

import org.json.JSONObject;

/**
 * 成绩单：通知详情里的ScoreList，第0行是表头
 */
public class ScoreTableActivity extends UMBaseActivity {

	private NoticeVO noticeVO;
	private TextView score_title;
	private ListView score_listview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_score_table);
		noticeVO = (NoticeVO) getIntent().getSerializableExtra("noticeVO");
		String className = getIntent().getStringExtra("className");
		if (StringUtil.notEmpty(className)) {
			((TextView) getView(R.id.tv_title)).setText(className);
		}
		score_title = getView(R.id.score_title);
		score_listview = getView(R.id.score_listview);
		getView(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		apiGetScore();
	}

	private void apiGetScore() {
		MyApplication.getInstance().addHearder();
		CommonUtils.showProgressDialog(this, "");
		MyApplication.client.get("http://api.example:8080/Api/ClassNotice/ApiNewNoticeDetail?MainID=" + noticeVO.getMainID(),
				new AsyncHttpResponseHandler() {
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
								LogUtil.showToast(ScoreTableActivity.this, jsonObject.getString("Message"),
										jsonObject.getString("ErrorCode"));
								return;
							}
							JSONObject jobj = jsonObject.getJSONArray("Data").getJSONObject(0);
							Gson gson = new Gson();
							NoticeVO detail = gson.fromJson(jobj.toString(), NoticeVO.class);
							score_title.setText(StringUtil.notEmpty(detail.getTitle()) ? detail.getTitle() : detail.getSContent());
							if (!jobj.has("ScoreList") || jobj.getJSONArray("ScoreList").length() == 0) {
								LogUtil.showTost("暂无成绩");
								return;
							}
							List<ScoreVO> scores = gson.fromJson(jobj.getJSONArray("ScoreList").toString(),
									new TypeToken<List<ScoreVO>>() {
									}.getType());
							scores.add(0, scores.get(0));// 表头行
							score_listview.setAdapter(new ScoreAdapter(ScoreTableActivity.this, scores,
									MyApplication.USER_INFO.getUserType()));
						} catch (Exception e) {
							e.printStackTrace();
							LogUtil.showTost("暂无成绩");
						}
					}
				});
	}
}

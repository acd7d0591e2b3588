/*
 * Lets a parent submit homework for a student as text plus images. The image paths live in static
 * lists shared with the album picker, which is opened with FROM_TYPE "13". onCreate clears the
 * lists, onActivityResult copies the picker's selection into uploadImages, and submit posts the
 * text and every file. After a successful submit it broadcasts CLASS_HOMEWORK_REFRESH_DETAIL and
 * closes.
 */
package com.Tortavex.iKuihua.classes;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.ZonePublishPicGridViewAdapter;
import com.Tortavex.iKuihua.entry.HomewokDetailVO;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.UMBaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 家长替孩子提交作业：文字和图片（图片从相册选，FROM_TYPE "13"）
 */
public class HomeworkParentFeedBackActivity extends UMBaseActivity {

	/**
	 * Public and static so the picker can write into it. The lists outlive this activity, so they
	 * are cleared on create and after a successful submit. selectImagesList backs the grid, and
	 * uploadImages is the copy that gets sent.
	 */
	public static ArrayList<String> selectImagesList = new ArrayList<String>();
	public static ArrayList<String> uploadImages = new ArrayList<String>();
	private static final int CHOOSE_FILE = 1;
	private String SID, WorkID;
	private EditText submit_edit;
	private GridView gridView;
	private ZonePublishPicGridViewAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homework_parent_feedback);
		selectImagesList.clear();
		uploadImages.clear();
		SID = getIntent().getStringExtra("SID");
		WorkID = getIntent().getStringExtra("WorkID");
		HomewokDetailVO homewokDetailVO = (HomewokDetailVO) getIntent().getSerializableExtra("HomeWorkDetail");
		if (homewokDetailVO != null) {
			((TextView) getView(R.id.home_work_course_name)).setText(homewokDetailVO.getCourse_Name());
			((TextView) getView(R.id.home_work_title)).setText(homewokDetailVO.getSRC());
		}
		getView(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		submit_edit = (EditText) getView(R.id.submit_edit);
		gridView = (GridView) getView(R.id.submit_gridview);
		adapter = new ZonePublishPicGridViewAdapter(this, selectImagesList, "13");
		adapter.setIsdel(true);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The grid has one cell past the last image, and only that cell opens the picker;
				// taps on images do nothing here.
				if (position == selectImagesList.size()) {
					startActivityForResult(new Intent(HomeworkParentFeedBackActivity.this, PicBucketActivity.class).putExtra("FROM_TYPE", "13"), CHOOSE_FILE);
				}
			}
		});
		getView(R.id.title_right_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = submit_edit.getText().toString().trim();
				// At least one of text or images is required. Text alone or images alone is
				// enough.
				if (text.length() == 0 && uploadImages.isEmpty()) {
					LogUtil.showTost("请填写作业内容或添加图片");
					return;
				}
				submit(text);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This runs for any result code, so returning from the picker without confirming still
		// copies whatever is in selectImagesList.
		if (requestCode == CHOOSE_FILE) {
			// 相册页把选中的图片直接记在selectImagesList里
			uploadImages.clear();
			uploadImages.addAll(selectImagesList);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 提交作业（文字SubmitSRC，图片为文件）；成功后作业详情重新加载
	 */
	private void submit(String text) {
		RequestParams params = new RequestParams();
		params.put("SID", SID);
		params.put("WorkID", WorkID);
		params.put("SubmitSRC", text);
		try {
			// Each image becomes a file part named file0, file1 and so on; three images send file0
			// to file2. If a file cannot be added, the remaining files are skipped but the request
			// is still sent.
			for (int i = 0; i < uploadImages.size(); i++) {
				params.put("file" + i, new File(uploadImages.get(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		MyApplication.getInstance().addHearder();
		CommonUtils.showProgressDialog(this, "");
		MyApplication.client.post("http://homework.example:8080/Api/AppCloudWork/ApiSubmitWork", params, new AsyncHttpResponseHandler() {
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
						LogUtil.showToast(HomeworkParentFeedBackActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
						return;
					}
					// The lists are cleared only on success, so a failed submit keeps the
					// selection for another try.
					selectImagesList.clear();
					uploadImages.clear();
					sendBroadcast(new Intent("CLASS_HOMEWORK_REFRESH_DETAIL"));
					LogUtil.showTost("提交成功");
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}

/*
 * Shows one student's submitted homework and the teacher's evaluation of it. onCreate requires
 * workSubmitVo, optionally shows the course and title from homewokDetailVO, and then
 * getSubmitDetail fetches the submission by SID and WorkID. The result is stored in detail and
 * drawn by showDetail. layoutId and showDetail are protected, and HomeworkTeacherEvaluateActivity
 * reuses this flow with its own layout.
 */
package com.Tortavex.iKuihua.classes;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.comm.Constant;
import com.Tortavex.iKuihua.entry.HomeWorkTotalVo;
import com.Tortavex.iKuihua.entry.HomewokDetailVO;
import com.Tortavex.iKuihua.entry.WorkSFVO;
import com.Tortavex.iKuihua.entry.WorkSubmitVo;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.UMBaseActivity;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

import org.json.JSONObject;

/**
 * 一个学生提交的作业和老师的点评
 */
public class HomeworkParentDetailActivity extends UMBaseActivity {

	protected WorkSubmitVo workSubmitVo;
	/**
	 * Stays null until the detail request succeeds; showDetail reads it only after that point.
	 */
	protected HomeWorkTotalVo detail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is chosen before any getView call, so an overriding layout must contain the
		// ids used in this class.
		setContentView(layoutId());
		getView(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		workSubmitVo = (WorkSubmitVo) getIntent().getSerializableExtra("workSubmitVo");
		HomewokDetailVO homewokDetailVO = (HomewokDetailVO) getIntent().getSerializableExtra("homewokDetailVO");
		// Without the homework detail extra, the course and title rows are hidden.
		if (homewokDetailVO != null) {
			((TextView) getView(R.id.home_work_course_name)).setText(homewokDetailVO.getCourse_Name());
			((TextView) getView(R.id.home_work_title)).setText(homewokDetailVO.getSRC());
		} else {
			getView(R.id.home_work_course_name).setVisibility(View.GONE);
			getView(R.id.home_work_title).setVisibility(View.GONE);
		}
		((TextView) getView(R.id.homework_submit_name_tt)).setText(workSubmitVo.getTrueName() + "提交的作业");
		getSubmitDetail();
	}

	protected int layoutId() {
		return R.layout.activity_homework_parent_detail;
	}

	/**
	 * 取提交内容和点评
	 */
	private void getSubmitDetail() {
		MyApplication.getInstance().addHearder();
		CommonUtils.showProgressDialog(this, "");
		MyApplication.client.get("http://homework.example:8080/Api/AppCloudWork/ApiGetWorkSubmitDetail?SID=" + workSubmitVo.getSID()
				+ "&WorkID=" + workSubmitVo.getWorkID(), new AsyncHttpResponseHandler() {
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
					// On an error the message is toasted, and detail and the screen stay as they
					// were.
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(HomeworkParentDetailActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
						return;
					}
					detail = new Gson().fromJson(jsonObject.getJSONObject("Data").toString(), HomeWorkTotalVo.class);
					showDetail();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	protected void showDetail() {
		((TextView) getView(R.id.homework_time)).setText(detail.getAddTimeCN());
		((TextView) getView(R.id.complete_homework_text)).setText(detail.getSubmitSRC());
		showImages((LinearLayout) getView(R.id.homework_file_ll), detail.getWorkSubmitSource());
		View feedback = getView(R.id.homework_feedback_view);
		// In a layout without homework_feedback_view, the whole evaluation section is skipped.
		if (feedback != null) {
			// Status "2" shows the teacher's name and text. Any other status shows a placeholder
			// and empty text, but any evaluation images are still drawn.
			boolean evaluated = "2".equals(detail.getStatus());
			((TextView) getView(R.id.evaluate)).setText(evaluated ? detail.getTeaTrueName() + "老师的点评" : "老师还没有点评");
			((TextView) getView(R.id.evaluation_text)).setText(evaluated ? detail.getEvaluateSRC() : "");
			showImages((LinearLayout) getView(R.id.evaluation_gridlist), detail.getWorkEvaluateSource());
		}
	}

	private void showImages(LinearLayout layout, List<WorkSFVO> sources) {
		// The layout is cleared first, so calling showDetail again does not duplicate thumbnails.
		// A null source list leaves the row empty.
		layout.removeAllViews();
		if (sources == null) {
			return;
		}
		// Each image is an 80dp square thumbnail with a 4dp right margin, cropped to fill its
		// square.
		int size = CommonUtils.dip2px(this, 80);
		for (WorkSFVO source : sources) {
			ImageView imageView = new ImageView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.setMargins(0, 0, CommonUtils.dip2px(this, 4), 0);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			layout.addView(imageView, params);
			// A missing URL shows the default picture. Otherwise the image loads at thumbnail
			// width with the same default as its fallback.
			if (source.getURL() == null || source.getURL().length() == 0) {
				imageView.setImageResource(Constant.defPicId);
			} else {
				MyApplication.AQUERY.id(imageView).image(source.getURL(), Constant.MEMCACHE, Constant.FILECACHE, size, Constant.defPicId);
			}
		}
	}
}

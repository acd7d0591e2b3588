/*
 * Lists the people signed up for an activity, with the activity's own record first and then the
 * enrolled teachers and students. onCreate builds the CFVO key, gives it and the handler to
 * EnterAdapter, and loads the list. A handler message with what 1 repeats the same request, so the
 * list reloads after a cancellation. Each load replaces the adapter's data and updates the count
 * in the title.
 */
package com.Tortavex.iKuihua.classes;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.EnterAdapter;
import com.Tortavex.iKuihua.entry.BLOGVO;
import com.Tortavex.iKuihua.entry.CFVO;
import com.Tortavex.iKuihua.entry.EnterVO;
import com.Tortavex.iKuihua.entry.StudentVO;
import com.Tortavex.iKuihua.entry.TeacherVO;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.UMBaseActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 活动报名人员：发起人、报名的教师和学生；发起人可以取消别人的报名
 */
public class EnterPersonActivity extends UMBaseActivity {

	private CFVO cfvo;
	private EnterAdapter enterAdapter;
	private TextView tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enter_person);
		// The extra may be a BLOGVO. In that case a CFVO is built with only its CF_ID and with
		// Class_ID "0", so the query still has both parameters.
		Serializable extra = getIntent().getSerializableExtra("cfvo");
		if (extra instanceof BLOGVO) {
			cfvo = new CFVO();
			cfvo.setCF_ID(((BLOGVO) extra).getCF_ID());
			cfvo.setClass_ID("0");
		} else {
			cfvo = (CFVO) extra;
		}
		tv_title = getView(R.id.tv_title);
		getView(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		enterAdapter = new EnterAdapter(this);
		enterAdapter.setCfvo(cfvo);
		enterAdapter.setHandler(handler);
		((ListView) getView(R.id.enter_list)).setAdapter(enterAdapter);
		apiGetEnterNamePerson();
	}

	/**
	 * This field is created during construction, before onCreate runs, so it already exists when
	 * onCreate hands it to the adapter.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {// 取消报名成功
				apiGetEnterNamePerson();
			}
		}
	};

	private void apiGetEnterNamePerson() {
		MyApplication.getInstance().addHearder();
		CommonUtils.showProgressDialog(this, "");
		MyApplication.client.get("http://api.example:8080/api/AppCloudForum/ApiGetEnterNamePerson?CF_ID="
				+ cfvo.getCF_ID() + "&Class_ID=" + cfvo.getClass_ID(), new AsyncHttpResponseHandler() {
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
					// On an error the server message is toasted and the list keeps its previous
					// content.
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(EnterPersonActivity.this, jsonObject.getString("Message"),
								jsonObject.getString("ErrorCode"));
						return;
					}
					// Only the first element of Data is read. It carries the activity's own fields
					// and the optional EnterTeacher and EnterStudent arrays.
					JSONObject obj = jsonObject.getJSONArray("Data").getJSONObject(0);
					Gson gson = new Gson();
					EnterVO entervo = gson.fromJson(obj.toString(), EnterVO.class);
					// The list mixes types: index 0 is the EnterVO, followed by the teachers and
					// then the students, and the adapter receives them in that order.
					List<Object> objs = new ArrayList<Object>();
					objs.add(entervo);
					if (obj.has("EnterTeacher")) {
						List<TeacherVO> teachers = gson.fromJson(obj.getJSONArray("EnterTeacher").toString(),
								new TypeToken<List<TeacherVO>>() {
								}.getType());
						objs.addAll(teachers);
					}
					if (obj.has("EnterStudent")) {
						List<StudentVO> students = gson.fromJson(obj.getJSONArray("EnterStudent").toString(),
								new TypeToken<List<StudentVO>>() {
								}.getType());
						objs.addAll(students);
					}
					// The count leaves out the EnterVO at index 0. With 2 teachers and 3 students,
					// objs has 6 entries and the title shows 5.
					tv_title.setText("报名人员(" + (objs.size() - 1) + ")");
					enterAdapter.setEntervo(entervo);
					enterAdapter.setObjs(objs);
					enterAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}

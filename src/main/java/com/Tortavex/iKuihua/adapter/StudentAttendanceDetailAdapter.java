/*
 * Lists the students of one attendance record by name, in a mode chosen by Type: a positive Type
 * shows a delete button on each row, and -1 shows a selection checkbox. Tapping delete opens a
 * confirmation dialog. Confirming sends a delete request with Att_ID, the student's Stu_ID and
 * Type. A reply without an error is passed on as message 1 to a Handler supplied through
 * setHandler, while error replies are shown as a toast. Callers must set Att_ID and the Handler
 * before any delete is confirmed.
 */
package com.Tortavex.iKuihua.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.entry.AttStuVo;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.ViewHolder;
import com.Tortavex.iKuihua.view.CustomDialog;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

import org.json.JSONObject;

public class StudentAttendanceDetailAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Must be non-null, because getCount and getView read it without a check.
	 */
	List<AttStuVo> scoreVOList;
	 /**
	  * Row mode: above zero shows each row's delete button, and -1 shows its checkbox. The value
	  * is also sent as AttType with delete requests.
	  */
	 private int Type = 0;
	Context context;
	 /**
	  * Attendance record id sent with delete requests. It stays 0 until setAtt_ID is called.
	  */
	 private int Att_ID;

	public StudentAttendanceDetailAdapter(Context context,List<AttStuVo> scoreVOList,int Type) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.scoreVOList = scoreVOList;
		setType(Type);
	}

	public List<AttStuVo> getScoreVOList() {
		return scoreVOList;
	}

	/**
	 * Unlike the plain setter in the other adapter, this one also redraws the list.
	 */
	public void setScoreVOList(List<AttStuVo> scoreVOList) {
		this.scoreVOList = scoreVOList;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return scoreVOList.size();
	}

	@Override
	public Object getItem(int position) {
		return scoreVOList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	public View getView(final int position, View convertView,  final ViewGroup parent) {

		// Each call inflates a fresh row and ignores convertView, so widgets start from the
		// layout's defaults. That is why the visibility checks below need no branch that hides
		// them again.
		convertView = inflater.inflate(R.layout.student_attendance_detail_item, null, false);
		final AttStuVo attStuVo = scoreVOList.get(position);

		TextView item_child_name = ViewHolder.get(convertView,R.id.item_child_name);
		item_child_name.setText(attStuVo.getStu_Name());
		
		final ImageButton delete_IM=ViewHolder.get(convertView,R.id.delete_IM);
		delete_IM.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				tipSaveEdit(attStuVo);
			}
		});

		final CheckBox child_checkbox=ViewHolder.get(convertView,R.id.child_checkbox);
		// The checked state lives on the AttStuVo because the widget is discarded on the next
		// bind. The listener is attached after setChecked, so the initial value is not reported as
		// a user change.
		child_checkbox.setChecked(attStuVo.isSelete());
		child_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				attStuVo.setSelete(isChecked);
			}
		});
		
		if(Type >0){
			delete_IM.setVisibility(View.VISIBLE);
		}
		if(Type== -1){
			child_checkbox.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}

	public int getType() {
		return Type;
	}

	public void setType(int type) {
		Type = type;
	}
	
	//删除考勤信息
	public void apiGetClassAttenndance(int SID){
		// Headers are added to the shared client before the request. The progress dialog opened
		// next is closed in both the failure and the success callbacks.
		MyApplication.getInstance().addHearder();
		CommonUtils.showProgressDialog(context,"");
		MyApplication.client.get("http://app.example:8080/Api/Attendance/ApiDelAttendanceInfo?Att_ID="+Att_ID+"&SID="+SID +"&AttType="+Type, new AsyncHttpResponseHandler(){
			@Override
			public void onFailure(Throwable throwable, String content) {
				CommonUtils.cancelProgressDialog();
				super.onFailure(throwable, content);
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				CommonUtils.cancelProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(content);
					Gson gson = new Gson();
					boolean HasError = jsonObject.getBoolean("HasError");
					if (HasError) {
						LogUtil.showToast(context, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
					}else{
						// HasError false counts as success and is reported by sending message 1.
						// The adapter does not remove the row itself. The handler must have been
						// set beforehand, since it is used here without a null check.
						handler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					CommonUtils.cancelProgressDialog();
				}
			}
		});
	}

	public int getAtt_ID() {
		return Att_ID;
	}

	public void setAtt_ID(int att_ID) {
		Att_ID = att_ID;
	}
	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Receives the delete-success message. It is null until setHandler is called.
	 */
	private Handler handler;

	private void tipSaveEdit(final AttStuVo attStuVo) {
		CustomDialog.Builder builder = new CustomDialog.Builder(
				context);
		builder.setTitle("提示");
		builder.setMessage("是否删除？");
		builder.setPositiveButton(R.string.confirm,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
						// The dialog is closed before the request starts. The chosen student's
						// Stu_ID becomes the SID query parameter.
						apiGetClassAttenndance(attStuVo.getStu_ID());
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	

}

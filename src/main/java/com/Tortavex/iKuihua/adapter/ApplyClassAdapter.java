/*
 * List adapter of classes the user can apply to join, with a button whose look and action follow
 * each class's IsJoin state: "0" can apply, "1" has joined, "2" is awaiting approval. The list is
 * supplied through setClassInfos, and until then the adapter reports no rows. Applying either
 * opens CreateClassParentBaseInfoStepActivity or sends a join request with a verification note,
 * after which a successful response flips the class to "2" and redraws it.
 */
package com.Tortavex.iKuihua.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.classes.CreateClassParentBaseInfoStepActivity;
import com.Tortavex.iKuihua.entry.ClassVO;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class ApplyClassAdapter extends BaseAdapter {
	private LayoutInflater inflater;

	public List<ClassVO> classInfos;
	private Context mContext;
	public List<ClassVO> getClassInfos() {
		return classInfos;
	}

	public void setClassInfos(List<ClassVO> classInfos) {
		this.classInfos = classInfos;
	}

	public ApplyClassAdapter(List<Object> classInfos, Context mContext) {
		this.mContext = mContext;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be attached before setClassInfos is
		// called.
		if(classInfos == null || classInfos.size()==0){
			return 0;
		}else{
			return classInfos.size();
		}
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Holder of the row currently being bound; it is reassigned on every getView call.
	 */
	private ViewHolderChild holderChild;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder is stored under a per-position tag key based on a resource id
		if (convertView != null&&convertView.getTag(2130838327+position) != null) {
			holderChild = (ViewHolderChild) (convertView.getTag(2130838327+position));
		} else {
			convertView = inflater.inflate(R.layout.class_apply_item, null);
			holderChild = new ViewHolderChild();
			holderChild.content = (TextView) convertView.findViewById(R.id.class_name);
			holderChild.applyBtn = (Button) convertView.findViewById(R.id.apply_btn);
			convertView.setTag(2130838327+position, holderChild);
		}
		final ClassVO classVO = classInfos.get(position);
		holderChild.content.setText(classVO.getName() + "(" + classVO.getClass_NO()+ ")");
		// Clears any listener left from a previous binding, so rows in state "1" or "2" have no
		// click action.
		holderChild.applyBtn.setOnClickListener(null);
		
		if ("0".equals(classVO.getIsJoin())) {
			holderChild.applyBtn.setBackgroundResource(R.drawable.btn_bg_apply);
			holderChild.applyBtn.setText("申请加入");
			holderChild.applyBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// User type "2" opens CreateClassParentBaseInfoStepActivity with the class and
					// isParent set; every other type is asked for a verification note, prefilled
					// with "我是" plus the user's real name when known.
					if(MyApplication.USER_INFO.getUserType()!=null && "2".equalsIgnoreCase(MyApplication.USER_INFO.getUserType()) ){
						Intent intent = new Intent();
						intent.setClass(mContext, CreateClassParentBaseInfoStepActivity.class);
						intent.putExtra("classVO", classVO);
						intent.putExtra("isParent", true);
						mContext.startActivity(intent);
					}else{
						final EditText inputServer = new EditText(mContext);
						if(MyApplication.USER_INFO.getTrueName() != null){
							inputServer.setText("我是"+MyApplication.USER_INFO.getTrueName());
						}
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setTitle("验证信息").setIcon(android.R.drawable.ic_dialog_info)
								.setView(inputServer).setNegativeButton("取消", null);
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								String Remarks = inputServer.getText().toString();
								addClassUser(classVO, Remarks);
							}
						});
						builder.create().show();
					}
				}
			});
		} else if ("1".equals(classVO.getIsJoin())) {
			holderChild.applyBtn.setBackgroundResource(R.drawable.btn_bg_request);
			holderChild.applyBtn.setText("已加入");
		} else if ("2".equals(classVO.getIsJoin())) {
			holderChild.applyBtn.setBackgroundResource(R.drawable.btn_bg_validate);
			holderChild.applyBtn.setText("验证中");
		}
		return convertView;
	}
	
	/**
	 * Shows a progress dialog, URL-encodes the note as UTF-8 and sends it with the class id; if
	 * encoding throws, Request is sent empty.
	 */
	public void addClassUser(final ClassVO classVO,String remarks) {
		CommonUtils.showProgressDialog(mContext, "");
		MyApplication.getInstance().addHearder();
		String request="";
		try {
			request = URLEncoder.encode(remarks, "utf8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		MyApplication.client.get("http://api.example:8080/Api/Class/ApiAddClassUser?ClassID="
				+ classVO.getClass_ID()+"&Request="+request, new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						CommonUtils.cancelProgressDialog();
					}

					@Override
					public void onSuccess( int statusCode,String content) {
						super.onSuccess(statusCode,content);
						CommonUtils.cancelProgressDialog();
						try {
							JSONObject jsonObject = new JSONObject(content);
							if (!jsonObject.getBoolean("HasError")) {
								// Marking the class "2" locally and notifying redraws the row with
								// the "验证中" style without reloading the list.
								classVO.setIsJoin("2");
								notifyDataSetChanged();
							} else {
								// Server-side errors leave the class state unchanged and show the
								// returned Message and ErrorCode.
								LogUtil.showToast(mContext, jsonObject.getString("Message"),jsonObject.getString("ErrorCode"));
							}
						} catch (Exception e) {
							e.printStackTrace();
							CommonUtils.cancelProgressDialog();
						}
					}
				});
	}

	/**
	 * Caches the name text and the apply button of one row.
	 */
	class ViewHolderChild {
		TextView content;
		Button applyBtn;
	}
}

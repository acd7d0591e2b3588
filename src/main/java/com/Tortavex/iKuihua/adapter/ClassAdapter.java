/*
 * Lists classes, and each row shows the class name with its number, a nickname and a refuse
 * button. Refusing asks for confirmation, then calls the server. On success it removes the same
 * index from this adapter's list and from two static lists in ParentBaseInfoActivity, so all three
 * must share the same order and length. Tapping the nickname records the row's position in
 * ParentBaseInfoActivity.clickClassIndex and opens the member screen for a result. mContext must
 * be an Activity for that path.
 */
package com.Tortavex.iKuihua.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.classes.ParentBaseInfoActivity;
import com.Tortavex.iKuihua.classes.ParentClassMemberActivity;
import com.Tortavex.iKuihua.entry.ClassVO;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.view.CustomDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class ClassAdapter extends BaseAdapter {
	private String title;
	private LayoutInflater inflater;
	private List<ClassVO> classInfos;
	private Context mContext;
	/**
	 * A single holder field that is reassigned on every getView call. The click listeners capture
	 * position and class_id, not this holder.
	 */
	private ViewHolderChild holderChild;

	public ClassAdapter(List<ClassVO> classInfos, Context mContext, String title) {
 		this.mContext = mContext;
		this.inflater = LayoutInflater.from(mContext);
		this.title = title;
		this.classInfos = classInfos;
	}

	public List<ClassVO> getClassInfos() {
		return classInfos;
	}

	public void setClassInfos(List<ClassVO> classInfos) {
		this.classInfos = classInfos;
	}

	@Override
	public int getCount() {
		// A null or empty list gives 0, and any other list gives its size.
		return classInfos == null ? 0 : classInfos.size() == 0 ? 0 : classInfos.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem and getItemId return null and 0 for every row, so callers must read classInfos
		// directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// the holder is stored under a per-position tag key
		if (convertView != null && convertView.getTag(2130838327 + position) != null) {
 			holderChild = (ViewHolderChild) convertView.getTag(2130838327 + position);
		} else {
			convertView = inflater.inflate(R.layout.class_item, null);
			holderChild = new ViewHolderChild();
			holderChild.refuse_join = (ImageView) convertView.findViewById(R.id.refuse_join);
			holderChild.content = (TextView) convertView.findViewById(R.id.class_name);
			holderChild.childName = (TextView) convertView.findViewById(R.id.child_name);
			convertView.setTag(2130838327 + position, holderChild);
		}
		final ClassVO classVO = classInfos.get(position);
 		final String class_id = classVO.getClass_ID();
		// A class named "A" with number "12" is shown as "A(12)".
		holderChild.content.setText(classVO.getName() + "(" + classVO.getClass_NO() + ")");
		// For an empty nickname the text is cleared. A null nickname still reaches setText.
		if (!"".equals(classVO.getClass_NickName())) {
			holderChild.childName.setText(classVO.getClass_NickName());
		} else {
			holderChild.childName.setText("");
		}
		holderChild.refuse_join.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tipDelete(class_id, position);
			}
		});
		
		holderChild.childName.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The static index is set before the Activity starts so that the result handler
				// can tell which class was opened.
				ParentBaseInfoActivity.clickClassIndex = position;
 				Intent i = new Intent();
				// The cast fails unless mContext is an Activity. Request code 100 comes back to
				// that Activity's onActivityResult.
				i.setClass((Activity)mContext, ParentClassMemberActivity.class);
				i.putExtra("classVO", classVO);
				i.putExtra("fromType", "Invitation");
				((Activity)mContext).startActivityForResult(i, 100);
			}
			
		});
		return convertView;
	}

	/**
	 * The confirm button dismisses the dialog before starting the request. The cancel button only
	 * dismisses it.
	 */
	private void tipDelete(final String class_id, final int index) {
		CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
		builder.setTitle("提示");
		builder.setMessage("是否确定拒绝加入此班级？");
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.dismiss();
				refuseToJoin(class_id, index);
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * index is the row position captured when the row was bound, not looked up again by ClassID.
	 * On failure the only action is to dismiss the progress dialog.
	 */
	private void refuseToJoin(String ClassID, final int index) {
		CommonUtils.showProgressDialog(mContext, "");
		String url = "http://app.example:8080/Api/Class/ApiUpClassUser?ClassID=" + ClassID;
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
 				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int arg0, String arg1) {
				super.onSuccess(arg0, arg1);
 				CommonUtils.cancelProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(arg1);
					boolean hasError = jsonObject.getBoolean("HasError");
					if (hasError) {
						LogUtil.showToast(mContext, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
					} else {
						LogUtil.showTost(jsonObject.getString("Message"));
						
						// The removals run in order, so if a later list is shorter, the earlier
						// removals stay done and the exception lands in the catch below. Removing
						// index 1 of 3 shifts the old row 2 to index 1 in all three lists.
						classInfos.remove(index);
						ParentBaseInfoActivity.classList.remove(index);
						ParentBaseInfoActivity.paramsList.remove(index);
						// Rebinding gives the shifted rows listeners with their new positions.
						notifyDataSetChanged();
 					}
				} catch (Exception e) {
					e.printStackTrace();
					CommonUtils.cancelProgressDialog();
				}
			}
		});
	}

	class ViewHolderChild {
		TextView content;
		TextView childName;
		ImageView refuse_join;
	}
}

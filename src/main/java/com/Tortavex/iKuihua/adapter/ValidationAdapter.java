/*
 * Shows pending class-join requests (ValidationVO) as rows with an avatar, a name and the
 * requested class. Each row carries agree and reject buttons that call ApiSetClassUser with status
 * "1" or "3" for that row's CUSRID. The request runs on the application's shared HTTP client
 * behind a progress dialog. When the server reports no error, message 1 is sent to the handler
 * given in the constructor, so the owner can refresh the list.
 */
package com.Tortavex.iKuihua.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.entry.ValidationVO;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.androidquery.AQuery;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

import org.json.JSONObject;

/**
 * 申请验证消息记录
 * 
 */
public class ValidationAdapter extends BaseAdapter {
	private List<ValidationVO> VVOList;
	private Context context;
	/**
	 * Owner's handler; it receives message 1 only after the server accepts an agree or reject
	 * request.
	 */
	private Handler handler;
	AQuery aq;

	public List<ValidationVO> getVVOList() {
		return VVOList;
	}

	public void setVVOList(List<ValidationVO> vVOList) {
		VVOList = vVOList;
	}

	public ValidationAdapter(Context c, List<ValidationVO> VVOList, Handler handler) {
		this.VVOList = VVOList;
		this.context = c;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		// size() is called directly, so the list must be non-null before the list view asks for
		// rows.
		return VVOList.size();
	}

	@Override
	public Object getItem(int position) {
		return VVOList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 组ui
		final ChildViewHolder childViewHolder;
		// view holder is stored under a per-position tag key
		if (convertView == null || convertView.getTag(2130838327 + position) == null) {
			childViewHolder = new ChildViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.validation_item, parent, false);
			childViewHolder.line = convertView.findViewById(R.id.line);
			childViewHolder.avator = (ImageView) convertView.findViewById(R.id.item_child_avatar);
			childViewHolder.title = (TextView) convertView.findViewById(R.id.title);
			childViewHolder.desc = (TextView) convertView.findViewById(R.id.desc);
			childViewHolder.btn_agree = (Button) convertView.findViewById(R.id.btn_agree);
			childViewHolder.btn_cancel = (Button) convertView.findViewById(R.id.btn_cancel);
			convertView.setTag(2130838327 + position, childViewHolder);
		} else {
			childViewHolder = (ChildViewHolder) convertView.getTag(2130838327 + position);
		}
		final ValidationVO validationVO = VVOList.get(position);
		// The divider is hidden only on the first row; the else branch restores it because a
		// holder can be rebound.
		if(position == 0){
			childViewHolder.line.setVisibility(View.GONE);
		}else{
			childViewHolder.line.setVisibility(View.VISIBLE);
		}
		// The avatar loads from the record's URL through the application-wide AQuery instance.
		MyApplication.AQUERY.id(childViewHolder.avator).image(validationVO.getURL());
		childViewHolder.title.setText(validationVO.getTrueName());
		childViewHolder.desc.setText("申请加入" + validationVO.getClassName());

		// Listeners are replaced on every bind and capture the final validationVO, so a click acts
		// on the record currently shown. Agree sends status "1" and cancel sends "3".
		childViewHolder.btn_agree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ApiSetClassUser(validationVO.getCUSRID(),"1");
			}
		});
		childViewHolder.btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ApiSetClassUser(validationVO.getCUSRID(),"3");
			}
		});

		return convertView;
	}

	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * 同意 拒绝申请班级
	 */
	private void ApiSetClassUser(String Cusrid,String Stauts) {
		// The shared client is prepared through MyApplication before each request, then a progress
		// dialog is shown that both callbacks cancel.
		MyApplication.getInstance().addHearder();
		CommonUtils.showProgressDialog(context, "");
		// Cusrid and Stauts are appended to the query string exactly as passed.
		MyApplication.client.get("http://api.example:8080/Api/Class/ApiSetClassUser" + "?Cusrid=" + Cusrid+"&Stauts="+Stauts,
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
							// 获取服务器返回的数据
							JSONObject jsonObject = new JSONObject(content);
							// When HasError is true, Message and ErrorCode are shown and the
							// handler is not notified. Otherwise Message is shown and message 1 is
							// sent.
							if (jsonObject.getBoolean("HasError")) {
								LogUtil.showToast(context,jsonObject.getString("Message"),jsonObject.getString("ErrorCode"));
							} else {
								LogUtil.showTost(jsonObject.getString("Message"));
								handler.sendEmptyMessage(1);
							}
						} catch (Exception e) {
							// Unparsable JSON or a missing key ends here; the dialog was already
							// cancelled above, and this cancels it again.
							e.printStackTrace();
							CommonUtils.cancelProgressDialog();
						}
					}
				});
	}
	

	/**
	 * Views of one validation_item row, stored by getView under that row's position-based tag key.
	 */
	class ChildViewHolder {
		View line;
		ImageView avator;
		TextView title;
		TextView desc;
		Button btn_agree;
		Button btn_cancel;

	}
}

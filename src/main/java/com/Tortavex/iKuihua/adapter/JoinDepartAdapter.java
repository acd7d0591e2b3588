/*
 * Binds a list of department records to rows that show a name, a member count in brackets and
 * either a join action or a joined marker, and sends a join request when the join action is
 * tapped. getView builds each row and gives its join action a click listener that holds that row's
 * class ID. joinDepart adds request headers through the shared application client, shows a
 * progress dialog and issues a GET with the ID as a query parameter. Any response dismisses the
 * dialog; a reply that parses shows the server's message, and a reply without an error also sends
 * the JOIN_DEPARTMENT broadcast so other components can react.
 */
package com.Tortavex.iKuihua.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.entry.DepartmentVo;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.ViewHolder;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class JoinDepartAdapter extends BaseAdapter{

	private List<DepartmentVo> departmentVos = new ArrayList<DepartmentVo>();
	private Context context;
	
	public JoinDepartAdapter(Context context) {
		this.context = context;
	}
	
	public List<DepartmentVo> getReadList() {
		return departmentVos;
	}

	/**
	 * Replaces the backing list reference without copying it; getCount and getView read whichever
	 * list is current.
	 */
	public void setReadList(List<DepartmentVo> departmentVos) {
		this.departmentVos = departmentVos;
	}
	
	@Override
	public int getCount() {
		return departmentVos.size();
	}

	@Override
	public Object getItem(int position) {
		return departmentVos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.join_depart_item, null);
		}
		
		TextView depart_name = ViewHolder.get(convertView, R.id.depart_name);
		TextView depart_number = ViewHolder.get(convertView, R.id.depart_number);
		TextView depart_join = ViewHolder.get(convertView, R.id.depart_join);
		TextView depart_joined = ViewHolder.get(convertView, R.id.depart_joined);
		// Both markers are hidden first so a recycled row never keeps the previous item's state;
		// an isjoin value other than 0 or 1 leaves both hidden.
		depart_join.setVisibility(View.GONE);
		depart_joined.setVisibility(View.GONE);
		
		DepartmentVo departmentVo = departmentVos.get(position);
		depart_name.setText(departmentVo.getName());
		// A count of 12 is shown as "[12]".
		depart_number.setText("["+departmentVo.getCount()+"]");
		if (1 == departmentVo.getIsjoin()) {
			depart_join.setVisibility(View.GONE);
			depart_joined.setVisibility(View.VISIBLE);
		}
		if (departmentVo.getIsjoin() == 0) {
			depart_joined.setVisibility(View.GONE);
			depart_join.setVisibility(View.VISIBLE);
		}
		// Parsed once per bind; a non-numeric class ID makes parseLong throw here, so rows rely on
		// numeric IDs. The final copy is what the click listener captures.
		final long ClassID = Long.parseLong(departmentVo.getClassID());
		depart_join.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				joinDepart(ClassID);
			}
		});
		return convertView;
	}

	private void joinDepart(long ClassID) {
        MyApplication.getInstance().addHearder();
        CommonUtils.showProgressDialog(context,"");
        String url = "http://school-api.example:8080/Api/Department/ApiAppAddDepartment?ClassID="+ClassID;
        MyApplication.client.get(url,new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int arg0, String arg1) {
				super.onSuccess(arg0, arg1);
				CommonUtils.cancelProgressDialog();
				// The toast is shown whether or not HasError is set, and only a reply without an
				// error triggers the broadcast; a body that is not valid JSON or lacks these keys
				// ends in the catch with neither.
				try {
					JSONObject jsonObject = new JSONObject(arg1);
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(context, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
					} else {
						LogUtil.showToast(context, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
						Intent i = new Intent();
						i.setAction("JOIN_DEPARTMENT");
						context.sendBroadcast(i);
					}
				} catch (Exception e) {
					e.printStackTrace();
					CommonUtils.cancelProgressDialog();
				}
			}
        	
        });
	}
}

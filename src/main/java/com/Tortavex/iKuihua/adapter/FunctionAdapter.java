/*
 * Binds MenuVO entries to rows that show an icon, a name, a description and an on/off toggle, and
 * sends toggle changes to the server. Flipping a toggle sets the item's status locally and calls
 * editMenu to save it for the user's school. It then calls apiGetAuthority to reload the menu list
 * into MyApplication.menuVOs. editMenu opens a progress dialog that either callback closes, and
 * after a save without error it broadcasts a MENU_REFRESH intent.
 */
package com.Tortavex.iKuihua.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.entry.MenuVO;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.StringUtil;
import com.Tortavex.iKuihua.utils.ViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FunctionAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;

	private List<MenuVO> list;

	private Context mContext;

	public FunctionAdapter(List<MenuVO> list, Context mContext) {

		this.list = list;
		this.mContext = mContext;

		layoutInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A new row is inflated on every call and convertView is ignored, so each row gets its own
		// toggle and listener with nothing carried over from a recycled row.
		View view = layoutInflater.inflate(R.layout.function_item, null);

		final MenuVO menuVO = list.get(position);

		ImageView function_IV = ViewHolder.get(view, R.id.function_IV);
		function_IV.setBackgroundResource(menuVO.getImageID());

		TextView function_TV = ViewHolder.get(view, R.id.function_TV);
		function_TV.setText(menuVO.getMenuName());

		TextView time_TV = ViewHolder.get(view, R.id.time_TV);
		time_TV.setText(menuVO.getMenuDesc());

		ToggleButton push_open_off = ViewHolder.get(view, R.id.push_open_off);

		// Status 1 means on; any other value, such as 0, shows the toggle off.
		if (menuVO.getMenuStatus()==1) {
			push_open_off.setChecked(true);
		} else {
			push_open_off.setChecked(false);
		}

		// The listener is attached only after setChecked, so setting the initial state while
		// binding does not trigger a server call.
		push_open_off
				.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						int Status;
						if(isChecked){
							Status=1;
						}else{
							Status=0;
						}

						int MenuID=menuVO.getMenuID();
						// The local item takes the new status at once, before the server replies.
						menuVO.setMenuStatus(Status);
						editMenu(MenuID, Status);
						apiGetAuthority(1);

					}
				});

		return view;
	}
	
	/**编辑学校菜单状态
	 * @param MenuID  //菜单ID
	 * @param Status //状态 1开启0关闭
	 */
	public void editMenu(int MenuID,int Status){
		
		MyApplication.getInstance().addHearder();
		CommonUtils.showProgressDialog(mContext, "");
		
		String School_ID=MyApplication.USER_INFO.getSchool_ID();
		// A School_ID that is empty, the text "null" or null is sent as "0".
		if("".equals(School_ID)||"null".equals(School_ID)||School_ID==null){
			School_ID="0";
		}


		// A GET with School_ID, MenuID and Status in the query string; the reply is handled
		// asynchronously in the callbacks below.
		MyApplication.client.get("http://api.example:8080/Api/AppMenu/ApiEditMenuSchool"+"?School_ID="+School_ID+"&MenuID="+MenuID+"&Status="+Status,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						CommonUtils.cancelProgressDialog();

					}

					@Override
					public void onSuccess(int statusCode, String content) {
						Log.i("test", "消息列表" + content);
						super.onSuccess(statusCode, content);
						CommonUtils.cancelProgressDialog();

						try {
							JSONObject jsonObject = new JSONObject(content);

							boolean hasError=jsonObject.getBoolean("HasError");

							// The server's Message is shown as a toast in both cases. Only a reply
							// without error sends the MENU_REFRESH broadcast.
							if (hasError) {

								LogUtil.showTost(jsonObject.getString("Message"));

							} else {
								LogUtil.showTost(jsonObject.getString("Message"));
								mContext.sendBroadcast(new Intent("MENU_REFRESH"));
							}
						} catch (Exception e) {
							// A body that is not valid JSON, or that lacks HasError or Message,
							// ends here and is only logged.
							e.printStackTrace();
						}

					}

				});
	}
	
	/**
	 * type is sent as IsClear, and the toggle listener passes 1. School_ID falls back to "0" when
	 * StringUtil.empty reports it empty.
	 */
	public void apiGetAuthority(int type){
		
		MyApplication.getInstance().addHearder();
		String School_ID=MyApplication.USER_INFO.getSchool_ID();
		if(StringUtil.empty(School_ID)){
			School_ID="0";
		}
		
		MyApplication.client.get("http://api.example:8080/Api/AppMenu/ApiGetUserLimitList"+"?IsClear="+type+"&School_ID="+School_ID, new AsyncHttpResponseHandler(){
			
			@Override
			public void onFailure(Throwable error, String content) {
				CommonUtils.cancelProgressDialog();
				super.onFailure(error, content);
			}
			
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				CommonUtils.cancelProgressDialog();
				try {
					JSONObject jsonObject=new JSONObject(content);
					Gson gson = new Gson();
					boolean hasError=jsonObject.getBoolean("HasError");
					
					// With HasError false, Gson parses the Data array into MenuVO objects that
					// replace MyApplication.menuVOs. With HasError true the stored list is left as
					// it was.
					if (!hasError) {
						JSONArray ja= jsonObject.getJSONArray("Data");
						List<MenuVO> commentVOs=gson.fromJson(ja.toString(), new TypeToken<List<MenuVO>>(){}.getType());
						MyApplication.menuVOs=commentVOs;

					} 
				} catch (Exception e) {
					e.printStackTrace();
					CommonUtils.cancelProgressDialog();
				}
				
			}
			
		});
		
	}
}

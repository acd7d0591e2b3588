/*
 * Fetches the user's class and department list after MyApplication adds its request headers, and
 * stores the parsed ClassVO list in a private field. On an error response it shows the server
 * message in a toast, and on any parse failure it leaves the field unchanged.
 */
package com.Tortavex.iKuihua.classes;

import android.os.Handler;

import com.Tortavex.iKuihua.entry.ClassVO;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.UMBaseActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseInfoActivity extends UMBaseActivity {
	private List<ClassVO> classList;

	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}
	/**
	 * 获取用户班级部门列表
	 */
	public void getUserClassList(final Handler handler){
		// Headers are added before the GET so the request carries them.
		MyApplication.getInstance().addHearder();
		MyApplication.client.get("http://app.example:8080/Api/Class/ApiGetUserClassList",new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable arg0, String arg1) {
						super.onFailure(arg0, arg1);
					}
					@Override
					public void onSuccess(int arg0, String arg1) {
						super.onSuccess(arg0, arg1);
						try {
							JSONObject jsonObject = new JSONObject(arg1);
							if (jsonObject.getBoolean("HasError"))
								LogUtil.showTost(jsonObject.getString("Message"));
							else {
								// getJSONArray throws rather than returning null when Data is
								// absent; the catch below handles that.
								JSONArray jo = jsonObject.getJSONArray("Data");
								if(jo != null){
									Gson gson = new Gson();
									classList = gson.fromJson(jo.toString(),new TypeToken<List<ClassVO>>() {}.getType());
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
				}
		});
	}
}

/*
 * Lets the user grant a menu's management right to one of the listed people. onCreate reads
 * MENUID, sets up an inline adapter over userList and requests the candidates. Tapping a row sends
 * the grant at once, with no confirmation step. On success it broadcasts auth_person_add with the
 * menu id and the chosen user, sets RESULT_OK and closes. Both receivers and the calling screen
 * learn of the change this way.
 */
package com.Tortavex.iKuihua.classes;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.comm.Constant;
import com.Tortavex.iKuihua.entry.AuthorityUserVO;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.UMBaseActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 添加管理员：列出本校可授权的教师，点选后授予该功能(MENUID)的管理权限
 */
public class AuthorityAddManager extends UMBaseActivity {

	/**
	 * Defaults to 0 when MENUID is missing, and that value is then sent in both requests.
	 */
	private int menuId;
	/**
	 * Filled only by apiGetMenuUserList and replaced as a whole on each successful load.
	 */
	private List<AuthorityUserVO> userList = new ArrayList<AuthorityUserVO>();
	private BaseAdapter adapter;
	private TextView no_data_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_authority);
		menuId = getIntent().getIntExtra("MENUID", 0);
		getView(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		no_data_text = (TextView) getView(R.id.no_data_text);
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return userList.size();
			}

			@Override
			public Object getItem(int position) {
				return userList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.authority_user_list_item, parent, false);
				}
				AuthorityUserVO user = userList.get(position);
				((TextView) convertView.findViewById(R.id.tv_name)).setText(user.getTrueName());
				// The shared row layout has a delete icon, which this screen keeps hidden.
				convertView.findViewById(R.id.img_del).setVisibility(View.GONE);
				// Loads the avatar at 150px with the app's memory and file cache settings, using
				// the default picture as the fallback.
				MyApplication.AQUERY.id((ImageView) convertView.findViewById(R.id.img_icon))
						.image(user.getURL(), Constant.MEMCACHE, Constant.FILECACHE, 150, Constant.defPicId);
				return convertView;
			}
		};
		ListView listView = (ListView) getView(R.id.user_listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				apiAddMenuUser(userList.get(position));
			}
		});
		apiGetMenuUserList();
	}

	/**
	 * 可授权人员（本校教师，已是该功能管理员的除外）
	 */
	private void apiGetMenuUserList() {
		MyApplication.getInstance().addHearder();
		CommonUtils.showProgressDialog(this, "");
		// menuId becomes the MenuID query value.
		MyApplication.client.get("http://api.example:8080/Api/AppMenu/ApiGetMenuUserList?MenuID=" + menuId,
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
							JSONObject jsonObject = new JSONObject(content);
							if (jsonObject.getBoolean("HasError")) {
								LogUtil.showToast(AuthorityAddManager.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
							} else {
								List<AuthorityUserVO> list = new Gson().fromJson(jsonObject.getJSONArray("Data").toString(),
										new TypeToken<List<AuthorityUserVO>>() {
										}.getType());
								// clear followed by addAll keeps the same list object the adapter
								// reads.
								userList.clear();
								userList.addAll(list);
								// The empty-state text is updated only after a successful load; on
								// an error or failure it keeps its previous state.
								no_data_text.setVisibility(userList.size() == 0 ? View.VISIBLE : View.GONE);
								adapter.notifyDataSetChanged();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 授予权限，成功后广播auth_person_add并返回
	 */
	private void apiAddMenuUser(final AuthorityUserVO user) {
		MyApplication.getInstance().addHearder();
		CommonUtils.showProgressDialog(this, "");
		// User id, user type and menu id together identify the grant.
		MyApplication.client.get("http://api.example:8080/Api/AppMenu/ApiAddMenuUser?User_ID=" + user.getUser_ID()
				+ "&UserType=" + user.getUserType() + "&MenuID=" + menuId, new AsyncHttpResponseHandler() {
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
						LogUtil.showToast(AuthorityAddManager.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
					} else {
						// The server's message is shown on success as well.
						LogUtil.showTost(jsonObject.getString("Message"));
						Intent intent = new Intent("auth_person_add");
						intent.putExtra("MenuId", menuId);
						// Receivers get both the menu and the added person in the same intent.
						intent.putExtra("AuthUser", user);
						sendBroadcast(intent);
						// RESULT_OK tells the starting screen that a manager was added.
						setResult(RESULT_OK);
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}

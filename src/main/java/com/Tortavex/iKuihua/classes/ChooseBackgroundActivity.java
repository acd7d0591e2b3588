/*
 * Shows a grid of background themes loaded from the server and, when one is tapped, saves it,
 * replaces MyApplication.USER_INFO with the profile in the reply and closes with RESULT_OK.
 * onCreate binds an adapter to the shared themes list. getThemes fills that list asynchronously
 * and notifies the adapter. On each bind the adapter compares a theme's URL with the current
 * user's Themes_URL to mark the one in use. setTheme passes the reply's Data object to
 * refreshUserInfo, which keeps the old class list and rebuilds the bind list before swapping the
 * global user object.
 */
package com.Tortavex.iKuihua.classes;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.entry.ClassVO;
import com.Tortavex.iKuihua.entry.ThemesVO;
import com.Tortavex.iKuihua.entry.UserInfo;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.UMBaseActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 更换"我的"页背景：选中后保存，更新USER_INFO.Themes_URL并返回RESULT_OK
 */
public class ChooseBackgroundActivity extends UMBaseActivity {

	/**
	 * Read by the adapter and by the click handler; getThemes clears and refills it in place, then
	 * calls notifyDataSetChanged.
	 */
	private List<ThemesVO> themes = new ArrayList<ThemesVO>();
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_background);
		((TextView) getView(R.id.tv_title)).setText("更换背景");
		getView(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		GridView grid = getView(R.id.back_ground_gridview);
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return themes.size();
			}

			@Override
			public Object getItem(int position) {
				return themes.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					// A view is inflated only when the grid offers none to recycle, and every
					// field is rewritten below, so a reused view never keeps the previous theme's
					// image or label.
					convertView = getLayoutInflater().inflate(R.layout.choose_background_item, null);
				}
				ThemesVO vo = themes.get(position);
				// Loads the thumbnail URL into the item image through AQuery, with memory and file
				// caching both turned on.
				MyApplication.AQUERY.id((ImageView) convertView.findViewById(R.id.theme_thumb))
						.image(vo.getThemesThumbURL(), true, true);
				// A theme counts as in use only when its full URL equals the current user's
				// Themes_URL, so a theme with a null URL is never marked. The test runs on every
				// bind, so the label follows USER_INFO.
				boolean used = vo.getThemesURL() != null && vo.getThemesURL().equals(MyApplication.USER_INFO.getThemes_URL());
				((TextView) convertView.findViewById(R.id.theme_name)).setText(vo.getThemesName() + (used ? "(使用中)" : ""));
				return convertView;
			}
		};
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping an item starts the save at once; there is no separate confirm step.
				setTheme(themes.get(position));
			}
		});
		// The grid starts empty and fills when the theme list response arrives.
		getThemes();
	}

	private void getThemes() {
		MyApplication.getInstance().addHearder();
		MyApplication.client.get("http://api.example:8080/Api/Personal/ApiGetThemesList", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					// Replies have the form HasError, Message, ErrorCode and Data; on HasError the
					// message is shown and the current list is left as it was.
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(ChooseBackgroundActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
						return;
					}
					// Data is a JSON array, deserialized with a Gson TypeToken so the list's
					// element type is kept despite generic erasure.
					List<ThemesVO> list = new Gson().fromJson(jsonObject.getJSONArray("Data").toString(),
							new TypeToken<List<ThemesVO>>() {
							}.getType());
					// The list is cleared only after parsing succeeds, so a malformed reply keeps
					// the previous themes; the exception is only printed.
					themes.clear();
					themes.addAll(list);
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void setTheme(ThemesVO vo) {
		// Both onFailure and onSuccess cancel this dialog, so it closes whichever way the request
		// ends.
		CommonUtils.showProgressDialog(this, "");
		RequestParams params = new RequestParams();
		// Only the theme ID is sent; the reply's Data holds the user profile that becomes the new
		// USER_INFO.
		params.put("ThemesID", vo.getThemesID());
		MyApplication.getInstance().addHearder();
		MyApplication.client.post("http://api.example:8080/Api/Personal/ApiSetUserThemes", params, new AsyncHttpResponseHandler() {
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
						LogUtil.showToast(ChooseBackgroundActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
						return;
					}
					// USER_INFO is updated before RESULT_OK is set and the screen finishes, so the
					// new Themes_URL is already in place when the caller resumes.
					refreshUserInfo(jsonObject.getJSONObject("Data"));
					setResult(RESULT_OK);
					finish();
				} catch (Exception e) {
					e.printStackTrace();
					// If the reply cannot be read, the screen stays open and a toast tells the
					// user to refresh to see the result.
					LogUtil.showTost("背景设置结果读取失败，请刷新后查看");
				}
			}
		});
	}

	/** 用服务器返回的用户资料更新USER_INFO，保留班级和绑定列表 */
	static void refreshUserInfo(JSONObject data) {
		// The current class list is captured first and copied onto the new object, so classes
		// survive the swap even though the profile is rebuilt from the reply.
		List<ClassVO> classes = MyApplication.USER_INFO.getUserClass();
		UserInfo info = new Gson().fromJson(data.toString(), UserInfo.class);
		info.setUserClass(classes);
		// UserBind is parsed as a list of BindVO only when the key is present; otherwise the field
		// keeps whatever the Gson pass above gave it.
		if (data.has("UserBind")) {
			info.setUserBind(new Gson().fromJson(data.optJSONArray("UserBind").toString(),
					new TypeToken<List<com.Tortavex.iKuihua.entry.BindVO>>() {
					}.getType()));
		}
		// Assigning last means USER_INFO changes only once the new object already has its classes
		// and bind list.
		MyApplication.USER_INFO = info;
	}
}

/*
 * Shows homework in a list with pull-to-refresh and page-by-page loading. getWorkList asks for 20
 * items after a Timelog cursor. A refresh passes "0" and replaces the list, while load-more passes
 * Timelog, the publish time log of the last item received, and appends. A receiver registered in
 * onCreate and removed in onDestroy either marks every item read locally or reloads from the
 * start. show pushes homeworks to the adapter and toggles the empty view.
 */
package com.Tortavex.iKuihua.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.HomeworkAdapter;
import com.Tortavex.iKuihua.entry.HomewokVO;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.view.xlistview.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 作业列表：type 1 我的（我所在班级的作业），2 全校
 */
public class HomeworkFragment extends Fragment implements XListView.IXListViewListener {

	private int type;
	private XListView homework_listview;
	private View homework_empty;
	private HomeworkAdapter adapter;
	private List<HomewokVO> homeworks = new ArrayList<HomewokVO>();
	/**
	 * "0" is the cursor a refresh sends. After each non-empty page, it holds the last item's
	 * publish time log for the next load-more.
	 */
	private String Timelog = "0";

	public HomeworkFragment() {
	}

	public HomeworkFragment(int type) {
		this.type = type;
		Bundle args = new Bundle();
		args.putInt("type", type);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// type is read from the arguments so that a fragment rebuilt through the empty constructor
		// still asks for the right list.
		type = getArguments().getInt("type");
		// 新作业、删除作业、全部标为已读后都会收到
		getActivity().registerReceiver(receiver, new IntentFilter("CLASS_HOMEWORK_REFRESH_NOTICE"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_homework, container, false);
		homework_empty = view.findViewById(R.id.homework_empty);
		homework_listview = (XListView) view.findViewById(R.id.homework_listview);
		homework_listview.setPullRefreshEnable(true);
		homework_listview.setPullLoadEnable(false);
		homework_listview.setXListViewListener(this);
		adapter = new HomeworkAdapter(getActivity());
		adapter.setHomeworks(homeworks);
		homework_listview.setAdapter(adapter);
		getWorkList("0", true);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(receiver);
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// AllRead 1 marks the loaded items read without a request. For any other broadcast,
			// the list is reloaded only once onCreateView has run, because the response handlers
			// use homework_listview.
			if (intent.getIntExtra("AllRead", 0) == 1) {
				for (HomewokVO homewokVO : homeworks) {
					homewokVO.setIsSign("1");
				}
				show();
			} else if (adapter != null) {
				getWorkList("0", true);
			}
		}
	};

	/**
	 * 取作业列表，按最后一条的发布时间翻页
	 */
	private void getWorkList(String time, final boolean isRefresh) {
		MyApplication.getInstance().addHearder();
		String url = "http://homework.example:8080/Api/AppCloudWork/ApiGetWorkList?Type=" + type + "&Timelog=" + time + "&Top=20";
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// Both indicators are stopped because the same handler serves refresh and
				// load-more.
				homework_listview.stopRefresh();
				homework_listview.stopLoadMore();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				homework_listview.stopRefresh();
				homework_listview.stopLoadMore();
				try {
					JSONObject jsonObject = new JSONObject(content);
					// On a server error the Message is shown and the current list stays as it was.
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(getActivity(), jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
						return;
					}
					List<HomewokVO> temp = new Gson().fromJson(jsonObject.getJSONArray("Data").toString(),
							new TypeToken<List<HomewokVO>>() {
							}.getType());
					// The old list is cleared only after a successful parse, so a failed refresh
					// keeps the previous items on screen.
					if (isRefresh) {
						homeworks.clear();
					}
					homeworks.addAll(temp);
					if (temp.size() > 0) {
						// An empty page leaves Timelog unchanged. Load-more is switched off in
						// that case anyway.
						Timelog = temp.get(temp.size() - 1).getPublishTimeLog();
					}
					// Load-more stays on only while a page comes back full. For example, 20 items
					// enables it, while 7 (a last, short page) or 0 disables it.
					homework_listview.setPullLoadEnable(temp.size() != 0 && temp.size() % 20 == 0);
					show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void show() {
		// A broadcast can arrive before onCreateView. In that case only the data is changed, and
		// onCreateView draws it later.
		if (adapter == null) {
			return;
		}
		adapter.setHomeworks(homeworks);
		adapter.notifyDataSetChanged();
		homework_empty.setVisibility(homeworks.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onRefresh() {
		getWorkList("0", true);
	}

	@Override
	public void onLoadMore() {
		getWorkList(Timelog, false);
	}
}

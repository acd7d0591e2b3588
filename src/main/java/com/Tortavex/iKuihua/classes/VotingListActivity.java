/*
 * Shows a pull-to-refresh list of votes from one of two server endpoints, chosen by the type
 * argument (1 or 2), and hides votes the current user has deleted locally. apiGetVotingList
 * fetches a page of up to 20 items. It copies each item into a local xUtils database under a key
 * that ends with user_id and user_type, and drops the ones marked deleted. It then posts message 0
 * to the handler, which rebinds the adapter and toggles the empty-state views. onResume and
 * onRefresh reload from timelog "0", while onLoadMore continues from CreateTimelog, and a
 * broadcast receiver held from onCreate to onDestroy triggers reloads and redraws.
 */
package com.Tortavex.iKuihua.classes;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.VotingAdapter;
import com.Tortavex.iKuihua.entry.NoticeVO;
import com.Tortavex.iKuihua.entry.VotingVo;
import com.Tortavex.iKuihua.message.IkuihuaSystemDetailActivity;
import com.Tortavex.iKuihua.message.VotingDetailActivity;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.view.xlistview.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VotingListActivity extends Fragment implements XListView.IXListViewListener{
	private XListView mSwipeListView;
	/**
	 * Backing list shared with the adapter; the fetch callback and the delete click both change it
	 * before posting message 0.
	 */
	private List<VotingVo> votingVos = new ArrayList<VotingVo>();
	private VotingAdapter votingAdapter;
	private LinearLayout no_class_grade_teacher,no_class_grade_parent,no_class_notification_teacher,
	                     no_class_notification_parent, no_school_notification ;
	private Button learn_send_homework;
	private NoticeVO noticevo;
	
	private String user_id;
	private String user_type;
	/**
	 * Paging cursor: the CreateTimelog of the last item on the latest page, reset to "0" whenever
	 * the view is built.
	 */
	private String CreateTimelog;
	private String MainType;
	/**
	 * Only the first fetch shows the progress dialog; later reloads skip it.
	 */
	private boolean isInit = true;//是否first打开
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// A publish broadcast reloads the first page and replaces the current contents.
			if ("CLASS_CF_REFRESH_FRAM_PUBLISH".equals(intent.getAction())) {
				onRefresh();
			}
			if("AVATAR_UPDATE".equals(intent.getAction())){
				// An avatar update only redraws the existing rows without refetching.
				votingAdapter.notifyDataSetChanged();
			}
		}
	};
	
	private View view;
	private Dialog builder;
	private DbUtils db;
	private VotingVo deleteVo;
	/**
	 * Marks deleteVo as deleted in the database under the per-user key (original ID plus user_id
	 * plus user_type), then restores the bare ID so the in-memory list can find and remove it.
	 * Requires deleteVo and builder to be set before a delete_text click arrives; on a DbException
	 * the item stays in the list but the dialog still closes.
	 */
	private View.OnClickListener clickListenter = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.delete_text:
				String id = deleteVo.getID();
				deleteVo.setID(id + user_id + user_type);
				deleteVo.setDelete(true);
				try {
					db.saveOrUpdate(deleteVo);
					deleteVo.setID(id);
					votingVos.remove(deleteVo);
					handler.sendEmptyMessage(0);
				} catch (DbException e) {
					e.printStackTrace();
				}
				
				builder.dismiss();
				break;
			default:
				break;
			}
		}
	};
	private int type;//1,投票列表，2，学校投票列表
	public VotingListActivity(){
	}
	/**
	 * Stores type in the arguments bundle as well as the field, because onCreate reads it back
	 * from the arguments, which the framework keeps when it recreates the fragment.
	 */
	public VotingListActivity(int type){
		super();
		this.type = type;
		Bundle args = new Bundle();
		args.putInt("type", type);
		setArguments(args);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type = getArguments().getInt("type");
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("CLASS_CF_REFRESH_FRAM_PUBLISH");
		intentFilter.addAction("AVATAR_UPDATE");
		getActivity().registerReceiver(broadcastReceiver, intentFilter);
		
		// Opens RedDB at version 3 and makes sure the VotingVo table exists before any fetch
		// writes to it; a failure is only logged.
		DbUtils.DaoConfig config = new DbUtils.DaoConfig(getActivity().getApplicationContext());
		config.setDbName("RedDB");
		config.setDbVersion(3);
		db = DbUtils.create(config);
		try {
			db.createTableIfNotExist(VotingVo.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_voting_list, container, false);
		initView();
		return view;
	}
	private void initView() {
		no_class_grade_teacher = (LinearLayout) view.findViewById(R.id.no_class_grade_teacher);
		learn_send_homework = (Button) view.findViewById(R.id.learn_send_homework);
		
		no_class_grade_parent = (LinearLayout) view.findViewById(R.id.no_class_grade_parent);
		
		no_class_notification_parent = (LinearLayout) view.findViewById(R.id.no_class_notification_parent);
		no_class_notification_teacher = (LinearLayout) view.findViewById(R.id.no_class_notification_teacher);
		no_school_notification = (LinearLayout) view.findViewById(R.id.no_school_notification); 
		// Each newly built view starts paging from the beginning.
		CreateTimelog = "0";
		Intent intent = getActivity().getIntent();
		MainType = getActivity().getIntent().getStringExtra("fromType");
		// These two values form the suffix of every local database key.
		user_type = MyApplication.USER_INFO.getUserType();
		user_id = MyApplication.USER_INFO.getUser_ID();
		noticevo = (NoticeVO) intent.getSerializableExtra("noticeVO");
		
		votingAdapter = new VotingAdapter(votingVos, getActivity());
		mSwipeListView = (XListView) view.findViewById(R.id.recent_listview);
		// Load-more starts off; apiGetVotingList turns it on only after a full page arrives.
		mSwipeListView.setPullLoadEnable(false);
		mSwipeListView.setPullRefreshEnable(true);
		mSwipeListView.setXListViewListener(this);
		mSwipeListView.setAdapter(votingAdapter);
		learn_send_homework.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NoticeVO noticeVO1 = new NoticeVO();
				noticeVO1.setMainID("");
				noticeVO1.setTitle("如何发布成绩");
				noticeVO1.setFromType(MainType);
				Intent intent = new Intent();
				intent.putExtra("noticeVO", noticeVO1);
				intent.setClass(getActivity(), IkuihuaSystemDetailActivity.class);
				startActivity(intent);
			}
		});
		
		mSwipeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
				// List positions run one ahead of votingVos indexes here, so position 1 maps to
				// the first vote; visibility 8 is View.GONE, which hides the unread badge on the
				// tapped row.
				VotingVo votingVo = votingVos.get(position - 1);
				v.findViewById(R.id.recent_item_msgUnReadNum).setVisibility(8);
				Intent intent = new Intent();
				intent.setClass(getActivity(), VotingDetailActivity.class);
				intent.putExtra("VoteID", votingVo.getID());
				startActivity(intent);
				
			}
		});
	}
	
	public void apiGetVotingList(String MainType, final String Timelog, final boolean isRefre) {
		if (isInit) {
			CommonUtils.showProgressDialog(getActivity(), "");
			isInit = false;
		}
		String url = null;
		// type picks the endpoint; both request Top=20 starting from the given timelog, which must
		// parse as a long or parseLong throws before any request is sent.
		if (type == 1) {
			url = "http://api.example:8080/Api/Vote/ApiVoteListInfo?Top=20&CreateTimelog=" + Long.parseLong(Timelog);
		}
		if (type == 2) {
			url = "http://api.example:8080/Api/Vote/ApiSchoolVoteListInfo?Top=20&CreateTimelog=" + Long.parseLong(Timelog);
		}
 
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable throwable, String content) {
				super.onFailure(throwable, content);
				CommonUtils.cancelProgressDialog();
				mSwipeListView.stopRefresh();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				CommonUtils.cancelProgressDialog();
				super.onSuccess(statusCode, content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					// A HasError response only stops the refresh and shows the server message and
					// code, leaving the list as it was.
					if (jsonObject.getBoolean("HasError")) {
						mSwipeListView.stopRefresh();
						LogUtil.showToast(getActivity(), jsonObject.getString("Message"),jsonObject.getString("ErrorCode"));
					} else {
						Gson gson = new Gson();
						// The same JSON is parsed twice: the first list is shown and may shrink,
						// the second is iterated and has its IDs rewritten, so removals from the
						// first during the loop cannot disturb the iteration.
						List<VotingVo> temp_noticeList = new ArrayList<VotingVo>();
						List<VotingVo> temp_noticeList2 = new ArrayList<VotingVo>();
						if (jsonObject.has("Data")) {
							JSONArray ja = jsonObject.getJSONArray("Data");
							try {
								temp_noticeList = gson.fromJson(ja.toString(), new TypeToken<List<VotingVo>>() {}.getType());
								temp_noticeList2 = gson.fromJson(ja.toString(), new TypeToken<List<VotingVo>>() {}.getType());
								// An empty Data array makes get(-1) throw, which the inner catch
								// absorbs, skipping the sync loop; the empty page still clears the
								// list on a refresh.
								CreateTimelog = temp_noticeList.get(temp_noticeList.size() - 1).getCreateTimelog();

								for (VotingVo votingVo : temp_noticeList2) {
									String id = votingVo.getID();
									// Each user gets a separate row for the same vote: ID "57",
									// user "9" and type "1" give the key "5791".
									votingVo.setID(id + user_id + user_type);
									VotingVo dbVotingVo = db.findById(VotingVo.class, id + user_id + user_type);
									if (dbVotingVo != null) {
										// A vote this user deleted is dropped from the shown list.
										// Its bare ID is restored first, and the match relies on
										// VotingVo's equality because the two lists hold distinct
										// objects.
										if (dbVotingVo.isDelete()) {
											votingVo.setID(id);
											temp_noticeList.remove(votingVo);
										} else {
											// The server copy is written under the per-user key,
											// creating or overwriting the local row.
											db.saveOrUpdate(votingVo);
										}
									} else {
										db.saveOrUpdate(votingVo);
									}
									// Restores the bare ID; the per-user key is used only for the
									// database calls.
									votingVo.setID(id);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Load-more is enabled only for a non-empty page whose size is a
							// multiple of 20, counted before local deletions: 20 enables it, while
							// 13 or 0 disables it.
							if (temp_noticeList2.size() != 0 && temp_noticeList2.size() % 20 == 0) {
								mSwipeListView.setPullLoadEnable(true);
							} else {
								mSwipeListView.setPullLoadEnable(false);
							}
							// isRefre true replaces the list; false appends the page after the
							// current items.
							if (isRefre) {
								votingVos.clear();
							}
							votingVos.addAll(temp_noticeList);
							handler.sendEmptyMessage(0);
						}
					}
				} catch (Exception e) {
					CommonUtils.cancelProgressDialog();
					mSwipeListView.stopRefresh();
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Sends MainType to the mark-as-read endpoint and, on success, reposts message 0 to redraw; on
	 * HasError it shows the server message.
	 */
	public void apiMarkAsRead(String MainType) {
		String url = "http://api.example:8080/Api/ClassNotice/ApiMarkAsRead?MainType="+MainType;
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable throwable, String content) {
				super.onFailure(throwable, content);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				CommonUtils.cancelProgressDialog();
				super.onSuccess(statusCode, content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					if (jsonObject.getBoolean("HasError") == false) {
						for (VotingVo vo : votingVos) {
						}
						handler.sendEmptyMessage(0);
					} else {
						LogUtil.showToast(getActivity(), jsonObject.getString("Message"),jsonObject.getString("ErrorCode"));
					}
				} catch (Exception e) {
					CommonUtils.cancelProgressDialog();
					e.printStackTrace();
				}
			}
		});
	}
	@Override
	public void onResume() {
		super.onResume();
		// Every return to the fragment reloads the first page from scratch.
		apiGetVotingList(MainType, "0", true);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		getActivity().unregisterReceiver(broadcastReceiver);
	}
	
	
	/**
	 * Handles only what == 0: ends the refresh animation and rebinds the adapter to votingVos. On
	 * an empty list it shows the teacher view for user_type "1" or the parent view otherwise; when
	 * items exist it hides both.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				mSwipeListView.stopRefresh();
				votingAdapter.setVotingVos(votingVos);
				votingAdapter.notifyDataSetChanged();
				if(votingVos.size()<=0){
					if("1".equals(user_type)){
						no_class_notification_teacher.setVisibility(View.VISIBLE);
					}else{
						no_class_notification_parent.setVisibility(View.VISIBLE);
					}
				}else{
					no_class_notification_parent.setVisibility(View.GONE);
					no_class_notification_teacher.setVisibility(View.GONE);
				}
				break;
			}
		}
	};
	@Override
	public void onRefresh() {
		apiGetVotingList(MainType, "0", true);
	}
	@Override
	public void onLoadMore() {
		// Appends the page that follows CreateTimelog instead of clearing.
		apiGetVotingList(MainType, CreateTimelog, false);
	}
}

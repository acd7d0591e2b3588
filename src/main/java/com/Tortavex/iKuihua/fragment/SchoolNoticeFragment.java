/*
 * Shows a pull-to-refresh list of notices that the server returns for a given MainType and IsMine,
 * fetched 20 at a time. Each next page uses the CreateTimelog of the last notice already received
 * as its cursor. For the inbox (IsMine 0), notices are mirrored into a local "SchoolNoticeDB"
 * table, where rows marked deleted stay hidden; that table is the only source when there is no
 * network. Every load ends with handler message 0, which stops the refresh spinner and rebinds the
 * list through setAdaper. Broadcasts either reload the list or drop one notice by MainID, and a
 * tap opens a screen chosen by MainType.
 */
package com.Tortavex.iKuihua.fragment;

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
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.SchoolNoticeAdapter;
import com.Tortavex.iKuihua.entry.NoticeVO;
import com.Tortavex.iKuihua.message.ClassNotificationDetailActivity;
import com.Tortavex.iKuihua.message.ScoreTableActivity;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.DateUtil;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.view.xlistview.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 教师公告
 */
public class SchoolNoticeFragment extends Fragment implements XListView.IXListViewListener{

	private XListView schoolNoticeListView;
	private SchoolNoticeAdapter schoolNoticeAdapter;
	private List<NoticeVO> noticeList = new ArrayList<NoticeVO>();
	private PopupWindow popupWindow;
	private NoticeVO noticevo;
	/**
	 * Paging cursor: "0" asks for the newest page, later set to the last received notice's
	 * CreateTimelog.
	 */
	private String CreateTimelog;
	private String MainType;
	/**
	 * 0 selects the inbox with local storage and offline fallback; any other value shows the
	 * sender's own notices without local storage.
	 */
	private int IsMine;//是否为我发布的公告
    private TextView des_TV1,des_TV2;
	private DbUtils db;
	private LinearLayout no_school_notification;

	public SchoolNoticeFragment() {
	}

	/**
	 * noticevo supplies FromType and GroupName for every click, so it may not be null. popupWindow
	 * is read on each click; a fragment the system re-creates has none.
	 */
	public SchoolNoticeFragment(NoticeVO noticevo, String MainType,
                                PopupWindow popupWindow, int IsMine) {
		this.popupWindow = popupWindow;
		this.noticevo = noticevo;
		this.MainType = MainType;
		this.IsMine = IsMine;
		// The same values go into the arguments bundle so that onCreate can read them back when
		// the system re-creates the fragment through the empty constructor.
		Bundle args = new Bundle();
		args.putSerializable("noticevo", noticevo);
		args.putString("MainType", MainType);
		args.putInt("IsMine", IsMine);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Overwrites the constructor-set fields from arguments; getArguments() is non-null only
		// when the four-argument constructor was used.
		noticevo = (NoticeVO) getArguments().getSerializable("noticevo");
		MainType = getArguments().getString("MainType");
		IsMine = getArguments().getInt("IsMine");
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("CLASS_CF_REFRESH_FRAM_PUBLISH");
		intentFilter.addAction("REMOVE_ALL_RED");
        intentFilter.addAction("DELETE_NOTIFI");
        intentFilter.addAction("DELETE_DB_NOTIFI");
		// Paired with the unregisterReceiver call in onDestroy; both use the same activity.
		getActivity().registerReceiver(broadcastReceiver, intentFilter);

		CreateTimelog = "0";

        DbUtils.DaoConfig config = new DbUtils.DaoConfig(getActivity());
        config.setDbName("SchoolNoticeDB");// 设置数据库名
        config.setDbVersion(1);
        // Inbox notices are stored in a table keyed by MainID, which lets later loads tell known
        // notices from new ones.
        db = DbUtils.create(config);
        try {
            db.createTableIfNotExist(NoticeVO.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.school_notice_fragment_layout, container, false);
		initView(view);

        if(CommonUtils.isNetworkAvailable(getActivity())){
		    apiGetClassOrSystemNoticeList(MainType, "0",true);
        }else{
            // Offline mode only fills the list for the inbox; for IsMine other than 0 the list
            // stays empty and no message is sent.
            try {
                if(IsMine ==  0) {
                    List<NoticeVO> noticeList2 = db.findAll(NoticeVO.class);
                    for (NoticeVO noticeVO : noticeList2) {
                        if(!"1".equals(noticeVO.getIsDelete())){
                            noticeList.add(noticeVO);
                        }
                    }
                    // Newest first, so the offline list matches the order used elsewhere.
                    Collections.sort(noticeList,new CFVOComparator());
                    handler.sendEmptyMessage(0);
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
		return view;
	}

	private void initView(View view) {
        des_TV1 = (TextView) view.findViewById(R.id.des_TV1);
        des_TV2 = (TextView) view.findViewById(R.id.des_TV2);
        no_school_notification = (LinearLayout)view.findViewById(R.id.no_school_notification);
		schoolNoticeListView = (XListView) view
				.findViewById(R.id.school_notice_listview);
		schoolNoticeAdapter = new SchoolNoticeAdapter(
				noticeList, getActivity());
		schoolNoticeListView.setPullLoadEnable(false);
		schoolNoticeListView.setPullRefreshEnable(true);
		schoolNoticeListView.setXListViewListener(this);
		schoolNoticeListView.setAdapter(schoolNoticeAdapter);
		schoolNoticeListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						if (popupWindow != null && popupWindow.isShowing()) {
							popupWindow.dismiss();
						} else {
							// position - 1 skips the XListView header row, which takes index 0.
							NoticeVO noticeVO1 = noticeList.get(position - 1);
							// Hides the unread badge on the tapped row at once, without waiting
							// for a reload.
							view.findViewById(R.id.recent_item_msgUnReadNum).setVisibility(View.GONE);
							noticeVO1.setFromType(noticevo.getFromType());
							Intent intent = new Intent();
							intent.putExtra("noticeVO", noticeVO1);
							intent.putExtra("className",
                                noticevo.getGroupName());
							// MainType "5" and "6" open the notice detail, and "6" also passes
							// whether this is the inbox; "8" opens the score table; any other type
							// starts an intent with no target class.
							if ("5".equals(MainType)) {
								intent.setClass(getActivity(),
										ClassNotificationDetailActivity.class);
							} else if ("6".equals(MainType)) {
								if(IsMine ==  0) {
									intent.setClass(getActivity(),
										ClassNotificationDetailActivity.class).putExtra("fromSchoolInBox", true);
								} else {
									intent.setClass(getActivity(),
										ClassNotificationDetailActivity.class).putExtra("fromSchoolInBox", false);
								}
							} else if ("8".equals(MainType)) {
								intent.setClass(getActivity(),
										ScoreTableActivity.class);
							}
							startActivity(intent);
						}
					}
				});

        if (IsMine==0) {
            des_TV1.setText("收件箱空空如也~");
            des_TV2.setVisibility(View.GONE);
        }else{
            des_TV1.setText("可以发布给全体教师或者指定教师通知");
        }
	}


	/**
	 * Timelog "0" with isRefre true replaces the list, while a cursor with isRefre false appends
	 * the next page. Top=20 fixes the page size.
	 */
	public void apiGetClassOrSystemNoticeList(String MainType,String Timelog,final boolean isRefre) {
		MyApplication.client.get("http://api.example:8080/"
                + "Api/ClassNotice/ApiGetNoticeListBoxInfo?MainType="
                + MainType + "&CreateTimelog=" + Timelog + "&IsMine=" + IsMine
                + "&Top=20", new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				CommonUtils.cancelProgressDialog();
				// On failure the list keeps its current contents; only the progress dialog and the
				// refresh spinner are cleared.
				schoolNoticeListView.stopRefresh();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				CommonUtils.cancelProgressDialog();
				super.onSuccess(statusCode, content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(getActivity(),
								jsonObject.getString("Message"),
								jsonObject.getString("ErrorCode"));
					} else {
						Gson gson = new Gson();
						List<NoticeVO> temp_noticeList = new ArrayList<NoticeVO>();
						if (jsonObject.has("Data")) {
							JSONArray ja = jsonObject.getJSONArray("Data");
							try {
								temp_noticeList = gson.fromJson(
										ja.toString(),
										new TypeToken<List<NoticeVO>>() {
										}.getType());
								// If Data is an empty array, the index here is -1 and the
								// exception is caught below, so CreateTimelog keeps its previous
								// cursor.
								CreateTimelog = temp_noticeList.get(temp_noticeList.size() - 1).getCreateTimelog();
							} catch (Exception e) {
								e.printStackTrace();
							}
                            // A full page suggests more may follow: 20 or 40 items enable
                            // pull-to-load, while 0 or 13 items disable it.
                            if(temp_noticeList.size() != 0 && temp_noticeList.size() % 20 == 0){
                                schoolNoticeListView.setPullLoadEnable(true);
                            }else{
                                schoolNoticeListView.setPullLoadEnable(false);
                            }

                            if(isRefre){
                                noticeList.clear();
                            }
							noticeList.addAll(temp_noticeList);
							if(IsMine ==  0) {
								for (NoticeVO noticeVO : temp_noticeList) {
									// New inbox notices are saved once. A notice already stored
									// with IsDelete "1" was deleted on this device, so it is
									// dropped from the displayed list even though the server still
									// returns it.
									NoticeVO findById = db.findById(NoticeVO.class, noticeVO.getMainID());
									if(findById !=  null){
										if("1".equals(findById.getIsDelete())){
											noticeList.remove(noticeVO);
										}
									}else{
										db.saveOrUpdate(noticeVO);
									}
								}
							}
                            handler.sendEmptyMessage(0);
						}
					}
				} catch (Exception e) {
					CommonUtils.cancelProgressDialog();
					e.printStackTrace();
					// A parse or database failure still sends message 0, so the refresh spinner
					// stops and whatever is in noticeList is shown.
					handler.sendEmptyMessage(0);
				}
			}

		});
	}


	/**
	 * Recounts on every call and assigns each notice a running number inside its date group. For
	 * example, three notices from today get 1, 2, 3, and the first one from the group returned as
	 * "昨天" gets 1.
	 */
	public void setAdaper() {
		int today = 0;
		int yesterday = 0;
		int lasttwoday = 0;
		int lastthreeday = 0;

		for (NoticeVO noticeVO : noticeList) {
			try {
				SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
				String format1 = sdf1.format(new Date());
				String ts = DateUtil
						.timestampt2Date(
								Long.parseLong(noticeVO
										.getCreateTimelog())).toString();
				// The first 10 characters of the converted timestamp are compared with today's
				// "yyyy-MM-dd" string to detect notices from today.
				if (format1.equals(ts.subSequence(
						0, 10))) {
					today += 1;
					noticeVO.setTime(today);
				} else {
					Calendar.getInstance();
                    Date date = sdf1.parse(format1);
                    String week = DateUtil.getWeekOfDay(date,Long.parseLong(noticeVO.getCreateTimelog()));
                    if("昨天".equals(week)){
                        yesterday += 1;
                        noticeVO.setTime(yesterday);
                    }else{

                        // Notices that are neither from today nor labelled "昨天" go to the third
                        // counter when DateUtil.isSameDate holds, and to the fourth otherwise.
                        if(DateUtil.isSameDate(format1,DateUtil.timestampt2Date(Long.parseLong(noticeVO.getCreateTimelog())))){
                            lasttwoday +=1;
                            noticeVO.setTime(lasttwoday);
                        }else{
                            lastthreeday +=1;
                            noticeVO.setTime(lastthreeday);
                        }
                    }
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The empty-state panel appears only when no notice remains after filtering.
		if(noticeList.size()>0){
			no_school_notification.setVisibility(View.GONE);
		}else{
			no_school_notification.setVisibility(View.VISIBLE);
		}
		schoolNoticeAdapter.setNoticeList(noticeList);
		schoolNoticeAdapter.notifyDataSetChanged();
	}

	/**
	 * 消息详情返回 更新
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A refresh and removing all red badges both trigger a full reload from the first
			// page.
			if ("CLASS_CF_REFRESH_FRAM_PUBLISH".equals(intent.getAction())) {
				onRefresh();
			}
			if ("REMOVE_ALL_RED".equals(intent.getAction())) {
				onRefresh();
			}
			if ("DELETE_NOTIFI".equals(intent.getAction())) {
                String MainID = intent.getStringExtra("MainID");
                // The break right after each removal stops iteration before the iterator can see
                // the changed list. At most one notice with a given MainID is removed.
                for (NoticeVO noticeVO : noticeList) {
                    if(MainID.equals(noticeVO.getMainID())){
                        noticeList.remove(noticeVO);
                        break;
                    }
                }
                // Hands the shortened list to the adapter without calling notifyDataSetChanged
                // here.
                schoolNoticeAdapter.setNoticeList(noticeList);
			}
            //接收到删除数据库中通知广播
            if("DELETE_DB_NOTIFI".equals(intent.getAction())){
                String MainID = intent.getStringExtra("MainID");
                for (NoticeVO noticeVO : noticeList) {
                    if(MainID.equals(noticeVO.getMainID())){
                        noticeList.remove(noticeVO);
                        //本地数据删除
                        try {
                            // The removed notice is flagged IsDelete "1" and saved, so later
                            // server loads and offline loads keep hiding it.
                            noticeVO.setIsDelete("1");
                            db.saveOrUpdate(noticeVO);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }
                schoolNoticeAdapter.setNoticeList(noticeList);
            }
		}

	};

    /**
     * Every list rebuild runs on this handler: message 0 ends the pull-to-refresh animation and
     * then rebinds the adapter.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                schoolNoticeListView.stopRefresh();
                setAdaper();
                break;
            }
        }
    };


	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(broadcastReceiver);
	}

	@Override
	public void onRefresh() {
		apiGetClassOrSystemNoticeList(MainType, "0",true);
	}

	@Override
	public void onLoadMore() {
		// Uses the cursor from the previous response, so the server returns notices that come
		// after the last one already shown.
		apiGetClassOrSystemNoticeList(MainType, CreateTimelog,false);
	}


	/**
	 * Sorts by CreateTimelog as strings in descending order. For "1700" and "1600",
	 * p2.compareTo(p1) is negative, so "1700" comes first. Numeric order holds only for strings of
	 * equal length, and a null on either side yields -1.
	 */
	class CFVOComparator implements Comparator<NoticeVO> {
		public int compare(NoticeVO p1, NoticeVO p2) {
			if (p1 == null || p2 == null) {
				return -1;
			} else {
				return p2.getCreateTimelog().compareTo(p1.getCreateTimelog());
			}

		}
	}
	
}

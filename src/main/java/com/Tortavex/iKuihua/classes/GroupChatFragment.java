/*
 * Shows one category of group chats, chosen by the type passed to the constructor (1 custom, 2
 * department, 3 class), and opens the chat screen for a tapped group. The list given to the
 * constructor is kept by reference and bound to a GroupChatAdapter, or to a NoDataAdapter with a
 * category-specific hint when the list is empty. A broadcast receiver registered in onCreate and
 * removed in onDestroy finishes the host activity on FINISH_GROUP. For type 1 only, the same
 * receiver refetches the list on refresh, rename or exit actions.
 */
package com.Tortavex.iKuihua.classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.NoDataAdapter;
import com.Tortavex.iKuihua.entry.GroupChatVo;
import com.Tortavex.iKuihua.message.GroupChatActivity;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.StringUtil;
import com.Tortavex.iKuihua.view.xlistview.EXListView;
import com.Tortavex.iKuihua.view.xlistview.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupChatFragment extends Fragment implements EXListView.IEXListViewListener{

    private XListView file_listview;
    private GroupChatAdapter fileNewAdapter;
    private NoDataAdapter noDataAdapter;
    private String GroupID;
    private String Timelog;
    private List<GroupChatVo> groupList = new ArrayList<>();
    /**
     * When false, opening a chat also broadcasts FINISH_GROUP, so the host activity closes behind
     * the chat screen.
     */
    private boolean showAddGroup;
    View view;

    //1自定义群列表
    //2部门群列表
    //3班级群列表
    private int type;
    /**
     * Leaves groupList empty and type 0, so setAdapte shows a NoDataAdapter with no category hint.
     */
    public GroupChatFragment(){
    }

    public GroupChatFragment(List<GroupChatVo> list,boolean showAddGroup){
        // Stores the caller's list itself, not a copy; the type-1 refetch later clears and refills
        // this same list object.
        this.groupList = list;
        this.showAddGroup = showAddGroup;
    }

    public GroupChatFragment(List<GroupChatVo> list,boolean showAddGroup,int type){
        this.groupList = list;
        this.showAddGroup = showAddGroup;
        this.type = type;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction("FINISH_GROUP");
        filter.addAction("REFRESH_CHAT_GROUP");
        filter.addAction("CHANGE_GROUP_NAME");
        filter.addAction("EXIT_GROUP");
        // Registered on the host activity, so onDestroy must unregister it from that same
        // activity.
        getActivity().registerReceiver(broadcastReceiver,filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.activity_file_new_filter, container,false);
        initView();
        return view;
    }


    @Override
	public void onDestroy() {
		super.onDestroy();
        getActivity().unregisterReceiver(broadcastReceiver);
	}

	private BroadcastReceiver broadcastReceiver  = new BroadcastReceiver() {
	    @Override
        public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        // Each action is tested separately. FINISH_GROUP closes the host activity whatever the
	        // type.
	        if("FINISH_GROUP".equals(action)){
	            getActivity().finish();
            }
            if("REFRESH_CHAT_GROUP".equals(action)){
		    	// Only the custom-group tab (type 1) reloads; the department and class tabs keep
		    	// the list they were given.
		    	if(type==1){
	        		apiGetDataList();
				}
	        }
            if("CHANGE_GROUP_NAME".equals(action)){
				if(type==1){
					apiGetDataList();
				}
			}
            if("EXIT_GROUP".equals(action)){
				if(type==1){
			        apiGetDataList();
				}
			}
	    }
	};
	private void initView() {
        file_listview = (XListView)view.findViewById(R.id.file_listview);
        // Pull-to-refresh and load-more are both off, so onRefresh and onLoadMore only stop the
        // list's indicators.
        file_listview.setPullLoadEnable(false);
        file_listview.setPullRefreshEnable(false);
        file_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// List positions run one ahead of groupList indices, and positions beyond the last
            	// group are ignored.
            	int i = position -1;
            	if (i >= groupList.size()) return;
            	GroupID = groupList.get(i).getGroupID()+"";
				Timelog = groupList.get(i).getTimelog();
				// A non-empty GroupID other than "0" opens the chat directly. Otherwise the group
				// is requested from the server by the row's ClassID, and the chat opens from that
				// reply.
				if(StringUtil.notEmpty(GroupID)&&!"0".equals(GroupID)){
					getActivity().startActivity(new Intent(getActivity(),GroupChatActivity.class)
							.putExtra("GroupID", GroupID)
							.putExtra("tv_title", groupList.get(i).getGroupName())
							.putExtra("GroupType", groupList.get(i).getGroupType())
							.putExtra("Timelog",Timelog)
							);
					if (!showAddGroup) {
						getActivity().sendBroadcast(new Intent("FINISH_GROUP"));
					}
				}else{
					apiGetDataList(groupList.get(i).getClassID(),
							groupList.get(i).getGroupName(),
					groupList.get(i).getGroupType()	);
				}
            }
        });
        setAdapte();
    }

    private void setAdapte() {
		// Builds fresh adapters on every call, so after a refetch the view is rebound to the
		// updated groupList. The size check picks the no-data view; for example, type 2 with no
		// groups shows the department hint.
		String tipStr = "";
		if (type == 1){
			tipStr = "暂无自定义群";
		}else if (type == 2){
			tipStr = "您不属于任何部门，请先加入部门";
		}else if (type == 3){
			tipStr = "您不属于任何班级，请先加入班级";
		}
    	noDataAdapter = new NoDataAdapter(getActivity(),tipStr,true);
        fileNewAdapter = new GroupChatAdapter(groupList,getActivity());
        if (groupList.size() <= 0) {
            file_listview.setAdapter(noDataAdapter);
        }else {
            file_listview.setAdapter(fileNewAdapter);
            fileNewAdapter.notifyDataSetChanged();
        }
    }

	public void apiGetDataList(int ClassID, final String tv_title, final int GroupType){
		// Requests the class chat group by ClassID. On success it reads GroupID and Timelog from
		// Data, opens the chat with the given title and type, and broadcasts FINISH_GROUP to close
		// the host.
		CommonUtils.showProgressDialog(getActivity(), "");
		String url = "http://api.example:8080/Api/ClassNotice/ApiAddChatGroup?ClassID="+ClassID;
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable throwable, String responseString) {
				super.onFailure(throwable, responseString);
				CommonUtils.cancelProgressDialog();
			}
			@Override
			public void onSuccess(int statusCode, String responseString) {
				CommonUtils.cancelProgressDialog();
				super.onSuccess(statusCode, responseString);
				try {
					JSONObject jsonObject = new JSONObject(responseString);
					boolean login = jsonObject.getBoolean("HasError");
					// When HasError is true, only a toast is shown and nothing opens. A success
					// reply without Data does nothing further.
					if (login) {
						String message = jsonObject.getString("Message");
						String ErrorCode = jsonObject.getString("ErrorCode");
						LogUtil.showToast(getActivity(), message, ErrorCode);
					}else {
						if(jsonObject.has("Data")){
							 GroupID = jsonObject.getJSONObject("Data").getString("GroupID");
							 Timelog = jsonObject.getJSONObject("Data").getString("Timelog");
							getActivity().startActivity(new Intent(getActivity(),GroupChatActivity.class)
									.putExtra("GroupID", GroupID).
									putExtra("tv_title", tv_title).
									putExtra("GroupType", GroupType)
									.putExtra("Timelog",Timelog)
									);
							getActivity().sendBroadcast(new Intent("FINISH_GROUP"));
						}
					}
				} catch (Exception e) {
					CommonUtils.cancelProgressDialog();
					e.printStackTrace();
				}
			}
		});
    }

	@Override
	public void onRefresh() {
		file_listview.stopRefresh();
	}
	@Override
	public void onLoadMore() {
		file_listview.stopLoadMore();
	}

	/**
	 * 获取数据列表
	 */
	public void apiGetDataList(){
		// Fetches every chat group without showing a progress dialog of its own; the result only
		// changes the list when type is 1.
		String url = "http://api.example:8080/Api/ClassNotice/ApiGetChatList";
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable throwable, String responseString) {
				super.onFailure(throwable, responseString);
				CommonUtils.cancelProgressDialog();
			}
			@Override
			public void onSuccess(int statusCode, String responseString) {
				CommonUtils.cancelProgressDialog();
				super.onSuccess(statusCode, responseString);
				try {
					JSONObject jsonObject = new JSONObject(responseString);
					boolean login = jsonObject.getBoolean("HasError");
					if (login) {
						String message = jsonObject.getString("Message");
						String ErrorCode = jsonObject.getString("ErrorCode");
						LogUtil.showToast(getActivity(), message, ErrorCode);
					}else {
						Gson gson = new Gson();
						List<GroupChatVo> temp_noticeList = new ArrayList<>();
						if (jsonObject.has("Data")) {
							JSONArray ja = jsonObject.getJSONArray("Data");
							try {
								temp_noticeList = gson.fromJson(ja.toString(),new TypeToken<List<GroupChatVo>>(){}.getType());
								// For type 1, replaces groupList with the entries whose GroupType
								// is 0, gives each the icon_manger_chat drawable, then rebinds.
								// For example, a reply with group types 0, 1, 0 keeps two rows.
								if(type==1){
									groupList.clear();
									for (GroupChatVo groupChatVo : temp_noticeList) {
										if(groupChatVo.getGroupType()==0){
											groupChatVo.setImageURL(R.drawable.icon_manger_chat);
											groupList.add(groupChatVo);
										}
									}
									setAdapte();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				} catch (Exception e) {
					CommonUtils.cancelProgressDialog();
					e.printStackTrace();
				}
			}
		});
	}
}

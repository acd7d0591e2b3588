/*
 * Loads department analysis entries page by page over HTTP and shows them in a pull-to-refresh
 * list, sorted either in the default order or by activity in a direction that flips on repeated
 * taps. onRefresh resets the page to 1 and fetches with clearing; onLoadMore fetches the next page
 * and appends. A successful response advances PageOffset, parses the "Data" array into noticeList
 * and posts message 0, and the handler then hands the list to the adapter. Tapping a row dismisses
 * the popup if it is showing; otherwise it opens MangeDepartmentActivity with that entry's class
 * id and name.
 */
package com.Tortavex.iKuihua.classes;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.MangeDepartmentAdapter;
import com.Tortavex.iKuihua.entry.MangeClassVo;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.view.xlistview.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MangeDepartmentFragment extends Fragment implements XListView.IXListViewListener {
	private ImageView	active_IM;
	private TextView	order_by_all;
	private TextView	order_by_active;
	private XListView	schoolNoticeListView;
	private List<MangeClassVo>	noticeList = new ArrayList<MangeClassVo>();
	private MangeDepartmentAdapter	schoolNoticeAdapter;
	private String	MainType;
	/**
	 * Page number for the next request. onRefresh sets it back to 1, and every response without an
	 * error raises it by one, so a later load-more asks for the following page.
	 */
	private	int	PageOffset			= 1;
	private	int	Order				= 0;					//0所有列表，1活跃倒序，2活跃正序
	/**
	 * Activity sort direction, kept across tab switches; it only reaches the request through Order
	 * while isActive_order is true.
	 */
	private	int	active_order		= 1;					//1活跃倒序， 2活跃正序
	private	boolean	isActive_order	= false;
	private	int class_school;
	private ColorStateList	zone_green_color;
	private ColorStateList	grey_black;
	/**
	 * True while the "all" tab was chosen last, so the first tap on the active tab only switches
	 * tabs and keeps the current direction.
	 */
	private boolean	isFrom_All	= true;
	private PopupWindow	popupWindow;
	
	public MangeDepartmentFragment() {
	}

	/**
	 * class_school is also put into the arguments bundle so onCreate can read it back after
	 * recreation. popupWindow is not stored there, so a fragment rebuilt through the empty
	 * constructor has a null popup and row taps always open the detail screen.
	 */
	public MangeDepartmentFragment(PopupWindow popupWindow, int IsMine) {
		this.popupWindow = popupWindow;
		this.class_school = IsMine;
		Bundle args = new Bundle();
		args.putInt("class_school", IsMine);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		class_school = getArguments().getInt("class_school");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.manage_class_fragment_layout, container, false);
		initView(view);
		return view;
	}

	@SuppressWarnings("deprecation")
	private void initView(View view) {
		Resources resource = getActivity().getBaseContext().getResources();
		zone_green_color = resource.getColorStateList(R.color.zone_green_color);
		grey_black = resource.getColorStateList(R.color.grey_black);

		active_IM = (ImageView) view.findViewById(R.id.active_IM);
		order_by_all = (TextView) view.findViewById(R.id.order_by_all);
		order_by_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isActive_order = false;
				isFrom_All = true;
				Order = 0;
				order_by_active.setTextColor(grey_black);
				order_by_all.setTextColor(zone_green_color);
				onRefresh();
			}
		});

		order_by_active = (TextView) view.findViewById(R.id.order_by_active);
		order_by_active.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isActive_order = true;
				order_by_active.setTextColor(zone_green_color);
				order_by_all.setTextColor(grey_black);
				// Trace from the "all" tab: the first tap keeps active_order 1 and the current
				// arrow, the second sets 2 with the up arrow, and the third goes back to 1.
				if(isFrom_All){
					isFrom_All = false;
				}else{
				if(active_order == 1){
					active_order = 2;
					active_IM.setBackgroundResource(R.drawable.btn_arrowl_up);
				}else if(active_order == 2){
					active_order = 1;
					active_IM.setBackgroundResource(R.drawable.btn_arrowl_active);
				}
				}
				onRefresh();
			}
		});
		
		schoolNoticeListView = (XListView) view.findViewById(R.id.school_notice_listview);
		// The adapter is built over the same noticeList instance that the response handler clears
		// and fills.
		schoolNoticeAdapter = new MangeDepartmentAdapter(noticeList, getActivity(), class_school);
		schoolNoticeListView.setPullLoadEnable(false);
		schoolNoticeListView.setPullRefreshEnable(true);
		schoolNoticeListView.setXListViewListener(this);
		schoolNoticeListView.setAdapter(schoolNoticeAdapter);
		schoolNoticeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(popupWindow != null && popupWindow.isShowing()){
					popupWindow.dismiss();
				}else{
				// Both lookups use position-1 to skip the header row that the XListView places
				// first.
				getActivity().startActivity(
					new Intent(getActivity(), MangeDepartmentActivity.class).putExtra("classId", noticeList.get(position-1).getClass_ID()).putExtra("className", noticeList.get(position-1).getName()));
				}
			}
		});
	}
	
	/**
	 * 分页获取部门分析列表
	 * @param MainType
	 * @param Timelog
	 * @param isRefre 为true时先清空已有列表
	 */
	public void apiGetClassOrSystemNoticeList(String MainType, String Timelog, final boolean isRefre) {
		MyApplication.getInstance().addHearder();
		CommonUtils.showProgressDialog(getActivity(), "");
		// The sort code sent is derived here, for example active tab with active_order 2 gives
		// Order=2, and the "all" tab gives 0.
		if (isActive_order) {
			Order = active_order;
		} else {
			Order = 0;
		}
			String url = "http://app.example:8080/Api/Class/ApiDepartAnalysisInfo?PageOffset=" + PageOffset+
					"&Order="+Order;
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				CommonUtils.cancelProgressDialog();
				schoolNoticeListView.stopRefresh();
			}

			@Override
			public void onSuccess(int arg0, String arg1) {
				CommonUtils.cancelProgressDialog();
				schoolNoticeListView.stopRefresh();
				super.onSuccess(arg0, arg1);

				try {
					JSONObject jsonObject = new JSONObject(arg1);
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(getActivity(), jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
					} else {
						// The page advances before "Data" is checked, so a response without that
						// key still moves to the next page.
						PageOffset++;
						Gson gson = new Gson();
						List<MangeClassVo> temp_noticeList = new ArrayList<MangeClassVo>();
						if (jsonObject.has("Data")) {
							JSONArray ja = jsonObject.getJSONArray("Data");
							try {
								temp_noticeList = gson.fromJson(ja.toString(), new TypeToken<List<MangeClassVo>>() {
								}.getType());
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Load-more is enabled only for a non-empty page whose size is a
							// multiple of 10: 10 or 20 items enable it, while 7 or 0 disable it.
							if (temp_noticeList.size() == 0 || temp_noticeList.size() % 10 != 0) {
								schoolNoticeListView.setPullLoadEnable(false);
							} else {
								schoolNoticeListView.setPullLoadEnable(true);//加载更多可用
							}
							// A refresh replaces the list; load-more keeps the earlier pages and
							// appends.
							if (isRefre) {
								noticeList.clear();
							}
							noticeList.addAll(temp_noticeList);
							// The adapter is updated through the handler rather than directly
							// here.
							handler.sendEmptyMessage(0);
						}
					}
				} catch (Exception e) {
					// On a parse error the list keeps its previous contents.
					CommonUtils.cancelProgressDialog();
					e.printStackTrace();
				}
			}

		});
	}

	Handler	handler	= new Handler() {
						public void handleMessage(android.os.Message msg) {
							super.handleMessage(msg);
							switch (msg.what) {
							case 0:
								schoolNoticeListView.stopRefresh();
								schoolNoticeAdapter.setNoticeList(noticeList);
								schoolNoticeAdapter.notifyDataSetChanged();
								break;

							}
						};
					};

	@Override
	public void onResume() {
		super.onResume();
		// Every return to this screen reloads from the first page.
		onRefresh();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onRefresh() {
		PageOffset = 1;
		apiGetClassOrSystemNoticeList(MainType, "0", true);
	}

	@Override
	public void onLoadMore() {
		apiGetClassOrSystemNoticeList(MainType, "0", false);
	}
}

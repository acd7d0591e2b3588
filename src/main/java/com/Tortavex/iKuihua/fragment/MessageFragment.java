/*
 * Shows the user's recent chats and notices as a pull-to-refresh list and keeps it in step with a
 * local SQLite store. On resume, on pull-to-refresh and on a MESSAGE_UPDATE broadcast,
 * getNoticeList asks the server for notices newer than getDataTime and replaces the shared static
 * noticeList. It then posts message 0 to the handler, which writes the list into the database in
 * one transaction and calls getLocalDatabase to reload, sort and display it. Tapping a row opens a
 * screen chosen by the notice's fromType. A long press stores the row in longClickIndex so the
 * dialog callbacks can delete, pin or unpin it, both in the database and in noticeList. A
 * broadcast receiver is registered in onCreateView and unregistered in onDestroy.
 */
package com.Tortavex.iKuihua.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.MainActivity;
import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.NoDataAdapter;
import com.Tortavex.iKuihua.adapter.RecentChatAdapter;
import com.Tortavex.iKuihua.classes.AboutActivity;
import com.Tortavex.iKuihua.classes.ApplyClassActivity;
import com.Tortavex.iKuihua.classes.ChooseChatTeacherActivity;
import com.Tortavex.iKuihua.classes.ClassNotificationActivity;
import com.Tortavex.iKuihua.classes.ClassNotificationViewPageActivity;
import com.Tortavex.iKuihua.classes.CookBookActivity;
import com.Tortavex.iKuihua.classes.CreateClassActivity;
import com.Tortavex.iKuihua.classes.CreateClassParentBaseInfoStepActivity;
import com.Tortavex.iKuihua.classes.HomeWorkActivity;
import com.Tortavex.iKuihua.classes.LeaveOneListActivity;
import com.Tortavex.iKuihua.classes.LeaveTwoListActivity;
import com.Tortavex.iKuihua.classes.NoClassPageActivity;
import com.Tortavex.iKuihua.classes.OAPublishActivity;
import com.Tortavex.iKuihua.classes.SchoolBulletinActivity;
import com.Tortavex.iKuihua.classes.SchoolNoticeActivity;
import com.Tortavex.iKuihua.classes.SchoolWorkActivity;
import com.Tortavex.iKuihua.classes.StudentAttendanceParentActivity;
import com.Tortavex.iKuihua.classes.StudentAttendanceViewPageActivity;
import com.Tortavex.iKuihua.classes.VotingViewPageActivity;
import com.Tortavex.iKuihua.comm.Constant;
import com.Tortavex.iKuihua.database.DatabaseHelper;
import com.Tortavex.iKuihua.entry.MenuVO;
import com.Tortavex.iKuihua.entry.NoticeVO;
import com.Tortavex.iKuihua.message.ChatActivity;
import com.Tortavex.iKuihua.message.ContactActivity;
import com.Tortavex.iKuihua.message.GroupChatActivity;
import com.Tortavex.iKuihua.message.IkuihuaSystemNoticeActivity;
import com.Tortavex.iKuihua.message.ParentContactActivity;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.StringUtil;
import com.Tortavex.iKuihua.view.ChatPopupWindow;
import com.Tortavex.iKuihua.view.CustomDialog;
import com.Tortavex.iKuihua.view.MessageParentPopupWindow;
import com.Tortavex.iKuihua.view.MyTextView;
import com.Tortavex.iKuihua.view.xlistview.XListView;
import com.Tortavex.iKuihua.webview.act.CjcxActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements XListView's listener so that pulling the list down calls onRefresh; onLoadMore stays
 * empty because loading more is disabled in initView.
 */
public class MessageFragment extends BaseFragment implements
		XListView.IXListViewListener {
	private View view;
	/**
	 * Shared by every instance. getLocalDatabase and the offline branch of onResume replace it
	 * with a list read from the database, while a network success clears and refills it in place.
	 * Row position minus one indexes it, so it must stay in the order the adapter shows.
	 */
	public static List<NoticeVO> noticeList = new ArrayList<>();
	RecentChatAdapter recentChatAdapter;
	private XListView mSwipeListView;
	private PopupWindow popWindow;
	private View topView, tran_view_top;
	private ImageView contacts;
	private LinearLayout tv_right_view;
	RelativeLayout layout_back;
	private MyTextView tv_title;
	
	/**
	 * Reopened through DatabaseHelper.open right before nearly every database use rather than held
	 * open from one point.
	 */
	SQLiteDatabase db = null;
	private int currentposition = 0;
	/**
	 * Server timestamp from the last successful response, sent as CreateTimelog so the next
	 * request asks only for newer notices; while it is empty the request sends "0".
	 */
	public String getDataTime;
	/**
	 * The MESSAGE_UPDATE branch of the receiver sets and clears this in the same call, so that
	 * path skips copying getDataTime into MainActivity.avatarTimelog, while onRefresh always
	 * copies it.
	 */
	private boolean fromOther = false;
	/**
	 * Limits the blocking progress dialog to the first fetch; later fetches show only the list's
	 * refresh header.
	 */
	private boolean isInit = true;
	/**
	 * True while the NoDataAdapter placeholder is attached, so getLocalDatabase knows to attach
	 * recentChatAdapter again once rows exist.
	 */
	private boolean noDataShown = false;
	/**
	 * Set true by onResume when the user's class list is empty; public static so it can be read
	 * without a fragment reference.
	 */
	public static boolean noClass = false;
	private static final int SELECT_FILE_SD = 2;
	/**
	 * Banner above the list; onResume sets its text, icons and click target according to network
	 * state, user type and classes.
	 */
	public static TextView warmView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The receiver registered below covers four actions and depends on onDestroy to unregister
		// it; without that call it would outlive the fragment.
		view = inflater.inflate(R.layout.fragment_message, container, false);
		initView();
		IntentFilter filter = new IntentFilter();
		filter.addAction("CANCEL_CHILD_TIP");
		filter.addAction("MESSAGE_UPDATE");
		filter.addAction("AVATAR_UPDATE");
		filter.addAction("EXIT_GROUP");
		getActivity().registerReceiver(messageReceiver, filter);
		return view;
	}
	/**
	 * Looks up the platform's status_bar_height dimension by name and returns its pixel size, or 0
	 * when the identifier is not found, so the spacer view collapses.
	 */
	public int getStatusBarHeight() {  
        int result = 0;  
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");  
        if (resourceId > 0) {  
            result = getResources().getDimensionPixelSize(resourceId);  
        }  
        return result;  
    }  
	@SuppressLint({ "NewApi", "CutPasteId" })
	private void initView() {
		tv_title = (MyTextView)view.findViewById(R.id.tv_title);
		topView = view.findViewById(R.id.top_view);
		tran_view_top= view.findViewById(R.id.tran_view_top_message);
		// Gives the top spacer exactly the status bar's height so the title bar sits below a
		// translucent status bar.
		LinearLayout.LayoutParams layoutParams= new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight());
		tran_view_top.setLayoutParams(layoutParams);
		warmView = (TextView) view.findViewById(R.id.warm_view);
		layout_back = (RelativeLayout)view.findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The back area opens the about screen instead of closing anything.
				startActivity(new Intent(getActivity(), AboutActivity.class));
				startAnimation();
			}
		});
		mSwipeListView = (XListView) view.findViewById(R.id.recent_listview);
		contacts = (ImageView) view.findViewById(R.id.contacts);
		tv_right_view = (LinearLayout) view.findViewById(R.id.tv_right_view);
		tv_right_view
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// 家长调起好友列表，选择这个班的班主任进行聊天
						if ("2".equals(MyApplication.USER_INFO.getUserType())) {
							// Parents get a popup with a leave option only when menu 1006 exists
							// with status 1; otherwise the button goes straight to the parent
							// contact list.
							boolean hasLeaveMenu = false;
							for (MenuVO menuVO : MyApplication.menuVOs) {
								if (menuVO.getMenuID() == 1006
										&& menuVO.getMenuStatus() == 1) {
									hasLeaveMenu = true;
									break;
								}
							}
							if (hasLeaveMenu) {
								popWindow = new MessageParentPopupWindow(getActivity(), itemsOnClick2, 1);
								popWindow.showAsDropDown(topView);
							} else {
								Intent intent= new Intent(getActivity(), ParentContactActivity.class);
								getActivity().startActivity(intent);
								startAnimation();								
							}
						}
						// A separate if, not else-if: user type "1" gets the chat/group-chat
						// popup, and user types other than "1" and "2" get no action.
						if ("1".equals(MyApplication.USER_INFO.getUserType())) {
							popWindow = new ChatPopupWindow(getActivity(),
									itemsOnClick1, 1);
							popWindow.showAsDropDown(topView);
						}

					}
				});
		// Only pull-to-refresh is enabled; pull-to-load is off, so onLoadMore is never needed.
		mSwipeListView.setPullLoadEnable(false);
		mSwipeListView.setPullRefreshEnable(true);
		mSwipeListView.setXListViewListener(this);
		// The adapter starts with no list; getLocalDatabase fills it. The setAdapter call further
		// down runs after getLocalDatabase, so it replaces any placeholder attached there, while
		// noDataShown keeps the value getLocalDatabase set.
		recentChatAdapter = new RecentChatAdapter(null,getActivity());
		getLocalDatabase();
		mSwipeListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Records the first visible row on each scroll.
				currentposition = firstVisibleItem;
			}
		});
		mSwipeListView.setAdapter(recentChatAdapter);
		mSwipeListView
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// XListView puts its refresh header at position 0, so row positions are
						// one higher than noticeList indices; tapping row 3 opens
						// noticeList.get(2).
						String longClickId = noticeList.get(arg2 - 1)
								.getGroupID();
						// Stores IsSign value "-1" for this group and the current user in the
						// database before the screen opens.
						DatabaseHelper.setIsSignNoticeVOById(db, longClickId, "-1",
								MyApplication.USER_INFO.getUser_ID(),
								MyApplication.USER_INFO.getUserType());
						NoticeVO noticeVO = noticeList.get(arg2 - 1);
						Intent intent = new Intent();
						intent.putExtra("noticeVO", noticeVO);
						// Routes by fromType: "1" and "2" open a one-to-one chat with the NoticeVO
						// attached, and the later branches open the matching feature screen, most
						// with fromType passed on.
						if ("1".equals(noticeVO.getFromType())
								|| "2".equals(noticeVO.getFromType())) {
							intent.setClass(getActivity(),
									ChatActivity.class);
							getActivity().startActivity(intent);
							startAnimation();
						} else if ("4".equals(noticeVO.getFromType())) {
							// IKuihua消息
							intent.setClass(getActivity(),
									IkuihuaSystemNoticeActivity.class);
							getActivity().startActivity(intent);
							startAnimation();
						} else if ("5".equals(noticeVO.getFromType())) {
							intent.setClass(getActivity(),
									ClassNotificationViewPageActivity.class);
							intent.putExtra("fromType", noticeVO.getFromType());
							getActivity().startActivity(intent);
							startAnimation();
						} else if ("6".equals(noticeVO.getFromType())) {
							intent.setClass(getActivity(), SchoolNoticeActivity.class);
							intent.putExtra("fromType", noticeVO.getFromType());
							getActivity().startActivity(intent);
							startAnimation();
						} else if ("7".equals(noticeVO.getFromType())) {
							intent.setClass(getActivity(),
									HomeWorkActivity.class);
							intent.putExtra("fromType", noticeVO.getFromType());
							getActivity().startActivity(intent);
							startAnimation();
						} else if ("8".equals(noticeVO.getFromType())) {
							intent.setClass(getActivity(),
									ClassNotificationViewPageActivity.class);
							intent.putExtra("fromType", noticeVO.getFromType());
							getActivity().startActivity(intent);
							startAnimation();
						} else if ("9".equals(noticeVO.getFromType())) {
							intent.setClass(getActivity(),
									VotingViewPageActivity.class);
							intent.putExtra("fromType", noticeVO.getFromType());
							getActivity().startActivity(intent);
						}else if ("201".equals(noticeVO.getFromType())) {
							if("1".equals(MyApplication.USER_INFO.getUserType())){
								Intent StudentAttendance = new Intent(getActivity(),StudentAttendanceViewPageActivity.class);
								getActivity().startActivity(StudentAttendance.putExtra("fromType", "201"));
							}else{
								intent.setClass(getActivity(),
										StudentAttendanceParentActivity.class);
								intent.putExtra("fromType", noticeVO.getFromType());
								getActivity().startActivity(intent);
							}
						} else if ("24".equals(noticeVO.getFromType())) {
							getActivity().startActivity(new Intent(getActivity(),
									CookBookActivity.class));
						} else if ("20".equals(noticeVO.getFromType())) {
							getActivity().startActivity(new Intent(getActivity(),
									SchoolBulletinActivity.class).putExtra("fromType", "20"));
						} else if ("21".equals(noticeVO.getFromType())) {
							// fromType "21" opens the group chat with GroupType 0, while "22" and
							// "23" below use GroupType 1; both pass the group's id and name and
							// Timelog "0".
							getActivity().startActivity(
									new Intent(getActivity(),
											GroupChatActivity.class)
											.putExtra("GroupID",
													noticeVO.getGroupID()).putExtra("tv_title", noticeVO.getGroupName())
											.putExtra("GroupType", 0)
											.putExtra("Timelog", "0"));
						} else if ("22".equals(noticeVO.getFromType())
								|| "23".equals(noticeVO.getFromType())) {
							getActivity().startActivity(
									new Intent(getActivity(),
											GroupChatActivity.class)
											.putExtra("GroupID",
													noticeVO.getGroupID())
											.putExtra("tv_title", noticeVO.getGroupName())
											.putExtra("GroupType", 1)
											.putExtra("Timelog", "0"));
						}else if("200".equals(noticeVO.getFromType())) {
							if("1".equals(MyApplication.USER_INFO.getUserType())){
								Intent leave_intent  = new Intent(getActivity(),LeaveTwoListActivity.class);
								leave_intent.putExtra("fromParent", true);
								getActivity().startActivity(leave_intent);
							}else{
								Intent leave_intent  = new Intent(getActivity(),LeaveOneListActivity.class);
								leave_intent.putExtra("fromParent", true);
								getActivity().startActivity(leave_intent);
							}
						}else if("0".equals(noticeVO.getFromType())) {
							intent.setClass(getActivity(),
									SchoolWorkActivity.class);
							intent.putExtra("fromType", noticeVO.getFromType());
							getActivity().startActivity(intent);
						}else if("10000".equals(noticeVO.getFromType())) {
							// Uses the web address the handler saved from the last stored fromType
							// "10000" notice; if no such notice was saved during this fragment's
							// life the extra is null.
							intent = new Intent(getActivity(),
									CjcxActivity.class);
							intent.putExtra("TYPE", "CJFX");
							intent.putExtra("WebURL", temp_webUrl);
							getActivity().startActivity(intent);
						} else {
							// Any fromType not matched above, for example "3", opens
							// ClassNotificationActivity.
							intent.setClass(getActivity(),
									ClassNotificationActivity.class);
							intent.putExtra("fromType", noticeVO.getFromType());
							getActivity().startActivity(intent);
							startAnimation();
						}
					}
				});
		mSwipeListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> arg0,
							View arg1, int arg2, long arg3) {
						// Kept in a field because the dialog's click listener, operationMessage
						// and tipDelete all act on this index later.
						longClickIndex = arg2 - 1;
						builder = new Dialog(getActivity(), R.style.Dialog);
						// The last two flags passed to showFunctionDialog are swapped by pin
						// state: a pinned row ("1") gets false, true, and any other row gets true,
						// false, so the dialog offers unpin or pin to match.
						if ("1"
								.equals(MessageFragment.noticeList.get(
										longClickIndex).getIsTop())) {
							CommonUtils.showFunctionDialog(getActivity(),
									clickListenter, builder, false, false,
									false, false, true, false, true);
						} else {
							CommonUtils.showFunctionDialog(getActivity(),
									clickListenter, builder, false, false,
									false, false, true, true, false);
						}
						// Returning true consumes the long press so the item click listener does
						// not also open the row.
						return true;
					}
				});
	}
	
	/**
	 * Reads every stored notice, then shows either the placeholder or the list sorted by
	 * NVOComparator. The placeholder gets the handler, whose message 100 runs onRefresh.
	 */
	private void getLocalDatabase() {
		noticeList.clear();
		db = DatabaseHelper.open(getActivity(),
				Constant.CURRENT_DATABASE_NAME);
		noticeList = DatabaseHelper.getNoticeVOList(db);
		if (noticeList.size() == 0) {
			NoDataAdapter noDataAdapter = new NoDataAdapter(getActivity(),
					"没有收到消息", handler);
			mSwipeListView.setAdapter(noDataAdapter);
			noDataShown = true;
		} else {
			Collections.sort(noticeList, new NVOComparator());
			// The adapter is attached again only after a pull-to-refresh or when the placeholder
			// is on screen. Otherwise the attached adapter just gets the new list, which keeps the
			// scroll position.
			if (isOnRefresh || noDataShown) {
				noDataShown = false;
				mSwipeListView.setAdapter(recentChatAdapter);
			}
			recentChatAdapter.setNoticeList(noticeList);
			recentChatAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	/**
	 * Long-press dialog shared by onItemLongClick and operationMessage; operationMessage dismisses
	 * it.
	 */
	private Dialog builder;
	/**
	 * Set in handler case 0 from a fromType "10000" notice and read when such a row is tapped.
	 */
	private String temp_webUrl;

	/**
	 * Asks for confirmation; only the positive button deletes. Its local builder is a CustomDialog
	 * builder and is separate from the builder field.
	 */
	private void tipDelete() {
		CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
		builder.setTitle("提示");
		builder.setMessage("是否确定删除？");
		builder.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						db = DatabaseHelper.open(getActivity(),
								Constant.CURRENT_DATABASE_NAME);
						String longClickId = noticeList.get(longClickIndex)
								.getGroupID();
						// Deletes by GroupID for the current user and type, then removes the same
						// row from memory, so the screen and store agree without a reload.
						DatabaseHelper.deleteNoticeVOById(db, longClickId,
								MyApplication.USER_INFO.getUser_ID(),
								MyApplication.USER_INFO.getUserType());
						// Removes by index, which is correct only if noticeList has not been
						// replaced or reordered since the long press, for example by a fetch that
						// finished in between.
						noticeList.remove(longClickIndex);
						Collections.sort(noticeList, new NVOComparator());
						recentChatAdapter.setNoticeList(noticeList);
						recentChatAdapter.notifyDataSetChanged();
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Orders rows pinned first. Next comes a fixed fromType precedence: "10000", "0", "6", "5",
	 * "7", "8", "9", "201", "200", "3". All remaining ties go newest first by CreateTimelog.
	 */
	class NVOComparator implements Comparator<NoticeVO> {

		@Override
		public int compare(NoticeVO lhs, NoticeVO rhs) {
			int i = -1;
			// A rule decides only when exactly one side matches it. Example: an unpinned "10000"
			// against an unpinned "7" returns -1 at the "10000" test, and two "7" rows pass every
			// test and reach the time comparison.
			if ("1".equals(lhs.getIsTop()) && !"1".equals(rhs.getIsTop())) {
				i = -1;
			} else if ("1".equals(rhs.getIsTop()) && !"1".equals(lhs.getIsTop())) {
				i = 1;
			} else if ("10000".equals(lhs.getFromType()) && !"10000".equals(rhs.getFromType())) {
				i = -1;
			} else if ("10000".equals(rhs.getFromType()) && !"10000".equals(lhs.getFromType())) {
				i = 1;
			} else if ("0".equals(lhs.getFromType()) && !"0".equals(rhs.getFromType())) {
				i = -1;
			} else if ("0".equals(rhs.getFromType()) && !"0".equals(lhs.getFromType())) {
				i = 1;
			} else if ("6".equals(lhs.getFromType()) && !"6".equals(rhs.getFromType())) {
				i = -1;
			} else if ("6".equals(rhs.getFromType()) && !"6".equals(lhs.getFromType())) {
				i = 1;
			} else if ("5".equals(lhs.getFromType()) && !"5".equals(rhs.getFromType())) {
				i = -1;
			} else if ("5".equals(rhs.getFromType()) && !"5".equals(lhs.getFromType())) {
				i = 1;
			} else if ("7".equals(lhs.getFromType()) && !"7".equals(rhs.getFromType())) {
				i = -1;
			} else if ("7".equals(rhs.getFromType()) && !"7".equals(lhs.getFromType())) {
				i = 1;
			} else if ("8".equals(lhs.getFromType()) && !"8".equals(rhs.getFromType())) {
				i = -1;
			} else if ("8".equals(rhs.getFromType()) && !"8".equals(lhs.getFromType())) {
				i = 1;
			} else if ("9".equals(lhs.getFromType()) && !"9".equals(rhs.getFromType())) {
				i = -1;
			} else if ("9".equals(rhs.getFromType()) && !"9".equals(lhs.getFromType())) {
				i = 1;
			} else if ("201".equals(lhs.getFromType()) && !"201".equals(rhs.getFromType())) {
				i = -1;
			} else if ("201".equals(rhs.getFromType()) && !"201".equals(lhs.getFromType())) {
				i = 1;
			} else if ("200".equals(lhs.getFromType()) && !"200".equals(rhs.getFromType())) {
				i = -1;
			} else if ("200".equals(rhs.getFromType()) && !"200".equals(lhs.getFromType())) {
				i = 1;
			} else if ("3".equals(lhs.getFromType()) && !"3".equals(rhs.getFromType())) {
				i = -1;
			} else if ("3".equals(rhs.getFromType()) && !"3".equals(lhs.getFromType())) {
				i = 1;
			} else {
				// Arguments are reversed (rhs before lhs) to sort descending. Timelogs compare as
				// strings, lexicographically, so "20" sorts before "19" but "9" sorts before "10";
				// the order follows time only when all values have the same format and width.
				i = rhs.getCreateTimelog()
						.compareTo(lhs.getCreateTimelog());
			}			
			return i;
		}
		
	}

	/**
	 * 删除，置顶，取消置顶
	 */
	private int longClickIndex;
	/**
	 * Maps the dialog's three text views to operation codes: 1 delete, 2 pin, 3 unpin; any other
	 * id does nothing.
	 */
	private View.OnClickListener clickListenter = new View.OnClickListener() {

		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.delete_text:
				operationMessage(1);
				break;
			case R.id.up_text:
				operationMessage(2);
				break;
			case R.id.down_text:
				operationMessage(3);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 删除，置顶，取消置顶
	 * 
	 * @param i
	 */
	protected void operationMessage(int i) {
		// Code 1 closes the options dialog first so the confirmation dialog is the only one
		// showing; other codes close it after the update.
		if (i == 1) {
			builder.dismiss();
			tipDelete();
		} else if (i == 2) {
			db = DatabaseHelper.open(getActivity(),
					Constant.CURRENT_DATABASE_NAME);
			// Pin and unpin write the flag to the database and to the in-memory item, then sort
			// again so the row moves to or from the pinned block without a reload.
			String longClickId2 = noticeList.get(longClickIndex).getGroupID();
			DatabaseHelper.setIsTopNoticeVOById(db, longClickId2, "1",
					MyApplication.USER_INFO.getUser_ID(),
					MyApplication.USER_INFO.getUserType());
			noticeList.get(longClickIndex).setIsTop("1");
			Collections.sort(noticeList, new NVOComparator());
			recentChatAdapter.setNoticeList(noticeList);
			recentChatAdapter.notifyDataSetChanged();
			builder.dismiss();
		}else if(i==3){
			db = DatabaseHelper.open(getActivity(),
					Constant.CURRENT_DATABASE_NAME);
			String longClickId3 = noticeList.get(longClickIndex).getGroupID();
			DatabaseHelper.setIsTopNoticeVOById(db, longClickId3, "0",
					MyApplication.USER_INFO.getUser_ID(),
					MyApplication.USER_INFO.getUserType());
			noticeList.get(longClickIndex).setIsTop("0");
			Collections.sort(noticeList, new NVOComparator());
			recentChatAdapter.setNoticeList(noticeList);
			recentChatAdapter.notifyDataSetChanged();
			builder.dismiss();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
	}

	/**
	 * Fetches notices from the server asynchronously. Every outcome that posts to the handler
	 * stops the refresh header and closes the progress dialog there. A success without a "Data"
	 * key posts nothing, so neither happens for that request.
	 */
	public void getNoticeList() {
		// Sets the client's request headers before the call; the request below depends on them
		// being in place.
		MyApplication.getInstance().addHearder();
		if(isInit){
			CommonUtils.showProgressDialog(getActivity(), "");
			isInit = false;
		}
		// 初始化获取聊天消息

		String time = "0";
		if (!StringUtil.empty(getDataTime)) {
			time = getDataTime;
		}
		String url = "http://api.example:8080/Api/ClassNotice/ApiGetNoticeOAList?CreateTimelog="
				+ time;
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				// Failure posts message 2, which only stops the refresh header, leaving the list
				// as it was.
				handler.sendEmptyMessage(2);
			}

			@Override
			public void onSuccess(int arg0, String result) {
				super.onSuccess(arg0, result);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					// A server-reported error shows the message and error code, then stops the
					// refresh like a network failure.
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(getActivity(),
								jsonObject.getString("Message"),
								jsonObject.getString("ErrorCode"));
						handler.sendEmptyMessage(2);
					} else {
						List<NoticeVO> temp_noticeList = new ArrayList<NoticeVO>();
						Gson gson = new Gson();
						if (jsonObject.has("Data")) {
							// The new timestamp is saved before the list is parsed, so the next
							// request asks for later data even if parsing below fails.
							getDataTime = jsonObject.getJSONObject("Data")
									.getString("GetDataTime");
							JSONArray ja = jsonObject.getJSONObject("Data")
									.getJSONArray("NoticeList");
							// A Gson failure leaves temp_noticeList empty, so noticeList is then
							// cleared and message 0 still runs the database step with no rows.
							try {
								temp_noticeList = gson
										.fromJson(
												ja.toString(),
												new TypeToken<List<NoticeVO>>() {
												}.getType());
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Clears and refills the same list object instead of assigning a new
							// one.
							noticeList.clear();
							noticeList.addAll(temp_noticeList);
							handler.sendEmptyMessage(0);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(2);
				}
			}
		});
	}

	/**
	 * Created with the looper of the thread that builds the fragment, so the network callbacks'
	 * messages run there. Each message first closes the progress dialog and reopens the database.
	 * Codes are 0 to store and reload, 1 to show noticeList as is, 2 to stop refreshing, and 100
	 * to refresh.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			CommonUtils.cancelProgressDialog();
			db = DatabaseHelper.open(getActivity(),
					Constant.CURRENT_DATABASE_NAME);
			switch (msg.what) {
			case 0:
				mSwipeListView.stopRefresh();	
				try {
					Date dt = new Date();				
					Long time = dt.getTime();
					Log.i("test", "A" + time.toString());
					// The two deletes and every insert share one transaction. Errors from single
					// inserts are caught inside the loop so one bad row is skipped. Any other
					// exception skips setTransactionSuccessful, so endTransaction rolls back the
					// whole batch.
					db.beginTransaction();
					DatabaseHelper.deleteClassNoticeVO(db, 6);
					DatabaseHelper.deleteNoticeVONoGroupId(db);
					for (NoticeVO notice : noticeList) {
						// Stamps each server notice with the current user id and type before
						// saving.
						notice.setUser_ID(MyApplication.USER_INFO.getUser_ID());
						notice.setUserType(MyApplication.USER_INFO.getUserType());
						if("10000".equals(notice.getFromType())){
							// When several fromType "10000" notices arrive, the last one in the
							// loop sets the address.
							temp_webUrl = notice.getWebURL();
						}
						try {
							DatabaseHelper.insertOrUpdateNoticeVO(db, notice);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}		
					db.setTransactionSuccessful();			
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					db.endTransaction();
				}				
				Date dt = new Date();				
				Long time = dt.getTime();
				Log.i("test", "B" + time.toString());
				// Reloads from the database instead of showing noticeList directly, so the screen
				// shows every stored row merged with the new ones, sorted.
				getLocalDatabase();
				break;
			case 1:
				mSwipeListView.stopRefresh();				
				// Offline path from onResume: noticeList was already read and sorted there, so
				// only the adapter is updated.
				recentChatAdapter.setNoticeList(noticeList);
				recentChatAdapter.notifyDataSetChanged();
				break;
			case 2:
				mSwipeListView.stopRefresh();
				break;
			case 100:
				onRefresh();
				break;
			default:
				break;
			}

		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver registered in onCreateView; exceptions, such as for a receiver
		// that is not registered, are ignored.
		if (messageReceiver != null) {
			try {
				getActivity().unregisterReceiver(messageReceiver);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		// Page tracking for the analytics library: the page starts in onResume and ends here, both
		// under the name "MainActivity".
		MobclickAgent.onPageEnd("MainActivity");
		super.onPause();
	}

	@Override
	public void onResume() {
		MobclickAgent.onPageStart("MainActivity");
		super.onResume();
		// Every resume resets the header: title size, fully opaque backgrounds (alpha 255) and a
		// hidden banner before the checks below.
		tv_title.setSize();
		warmView.setVisibility(View.GONE);
		topView.getBackground().setAlpha(255);
		tran_view_top.getBackground().setAlpha(255);
		try {
			if(CommonUtils.validateInternet(getActivity())){
				// Online, a parent with at least one pending student gets a banner about
				// completing the first student's information. Tapping it opens the base-info step
				// with that student and fromMy true.
				if(MainActivity.studentVOList!=null&&MainActivity.studentVOList.size()>0&&"2".equals(MyApplication.USER_INFO.getUserType())){
					Drawable drawableright = getResources().getDrawable(
							R.drawable.btn_con_left);
					drawableright.setBounds(0, 0,
							drawableright.getMinimumWidth(),
							drawableright.getMinimumHeight());
					warmView.setCompoundDrawables(null, null, drawableright, null);
					warmView.setVisibility(View.VISIBLE);
					warmView.setText("您在"+MainActivity.studentVOList.get(0).getClass_Name()+"的孩子需要完善信息");
					warmView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(getActivity(), CreateClassParentBaseInfoStepActivity.class);
							intent.putExtra("studentVO", MainActivity.studentVOList.get(0));
							intent.putExtra("fromMy", true);
							getActivity().startActivity(intent);
							startAnimation();
						}
					});
				}else if(MyApplication.USER_INFO.getUserClass().size() <= 0){
					String tipStr = "";
					noClass = true;
					Drawable drawableleft = getResources().getDrawable(
							R.drawable.icon_wand);
					Drawable drawableright = getResources().getDrawable(
							R.drawable.btn_con_left);
					drawableright.setBounds(0, 0,
							drawableright.getMinimumWidth(),
							drawableright.getMinimumHeight());
					drawableleft.setBounds(0, 0,
							drawableleft.getMinimumWidth(),
							drawableleft.getMinimumHeight());
					warmView.setCompoundDrawables(drawableleft,
							null, drawableright, null);
					warmView.setVisibility(View.VISIBLE);
					if ("1".equals(MyApplication.USER_INFO
							.getUserType())) {
						tipStr = "创建属于你的班级,邀请家长也参与进来!";
						warmView.setText(tipStr);
						warmView.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(getActivity(), CreateClassActivity.class);
								getActivity().startActivity(intent);
							}
						});
					} else {
						tipStr = "赶紧加入班级,看看老师新布置的作业吧!";
						warmView.setText(tipStr);
						warmView.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(getActivity(), ApplyClassActivity.class);
								getActivity().startActivity(intent);
							}
						});
					}

				}else {
					warmView.setVisibility(View.GONE);
				}		
			}else{
				// Offline, the banner is shown with whatever text and click target it was last
				// given; it is not set here.
				if(warmView!=null){
					warmView.setVisibility(View.VISIBLE);
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Online, every resume fetches fresh notices and clears isOnRefresh so the adapter is not
		// re-attached. Offline, the database is read only when noticeList is empty, so an existing
		// list stays on screen.
		if (CommonUtils.validateInternet(getActivity())) {
			isOnRefresh = false;
			getNoticeList();
		} else {
			if (noticeList.size() <= 0) {
				noticeList.clear();
				db = DatabaseHelper.open(getActivity(),
						Constant.CURRENT_DATABASE_NAME);
				noticeList = DatabaseHelper.getNoticeVOList(db);
				Collections.sort(noticeList, new NVOComparator());
				handler.sendEmptyMessage(1);
			}
		}
		// A spacer whose top is already below the screen's top edge (y > 0) is hidden, so the
		// status bar gap is not added twice.
		tran_view_top.getLocationOnScreen(location);
		if(location[1]>0){
			tran_view_top.setVisibility(View.GONE);
		}else{
			tran_view_top.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Reusable buffer for getLocationOnScreen: index 0 is x, index 1 is y.
	 */
	private int[] location= new int[2];
	/**
	 * True only for a user pull-to-refresh; getLocalDatabase then re-attaches the adapter, while
	 * onResume and the broadcast set it false.
	 */
	private boolean isOnRefresh = false;

	@Override
	public void onRefresh() {
		isOnRefresh = true;
		if (CommonUtils.validateInternet(getActivity())) {
			getNoticeList();
			if (fromOther) {
				fromOther = false;
			} else {
				MainActivity.avatarTimelog = getDataTime;
			}
		} else {
			mSwipeListView.stopRefresh();
		}
	}

	@Override
	public void onLoadMore() {

	}

	BroadcastReceiver messageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Actions are checked with separate ifs; each intent has one action, so at most one
			// branch runs.
			String action = intent.getAction();
			if ("CANCEL_CHILD_TIP".equals(action)) {
				cancleChildTip();
			}
			if ("AVATAR_UPDATE".equals(action)) {
				// Redraws rows so changed avatars appear; the list data is not reloaded.
				recentChatAdapter.notifyDataSetChanged();
			}
			if ("MESSAGE_UPDATE".equals(action)) {
				fromOther = true;
				isOnRefresh = false;
				if (CommonUtils.validateInternet(getActivity())) {
					getNoticeList();
					if (fromOther) {
						fromOther = false;
					} else {
						MainActivity.avatarTimelog = getDataTime;
					}
				} else {
					mSwipeListView.stopRefresh();
				}
			}
			if("EXIT_GROUP".equals(action)){
				String GroupID = intent.getStringExtra("GroupID");
				// Deletes the stored notice for the group the user left, matched on GroupID.
				// noticeList and the adapter are left unchanged until the next reload.
				NoticeVO del_noticeVO = new NoticeVO();
				del_noticeVO.setGroupID(GroupID);
				db = DatabaseHelper.open(getActivity(),
						Constant.CURRENT_DATABASE_NAME);
				DatabaseHelper.deleteNoticeVO(db, del_noticeVO);
			}
		}
	};

	/**
	 * Hides the banner. With more than one pending student it drops the first, so the next resume
	 * names the next child; a single student is kept. A null studentVOList is caught by the try
	 * block.
	 */
	protected void cancleChildTip() {
		Log.e("test", "MessageFragment - cancle child tip");
		try {
			if(warmView!=null){
				warmView.setVisibility(View.GONE);
			}			
			if (MainActivity.studentVOList.size() > 1) {
				MainActivity.studentVOList.remove(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 家长调起好友列表，选择这个班的班主任进行聊天
	 */
	View.OnClickListener itemsOnClick2 = new View.OnClickListener() {

		// The popup is closed before acting. Users without classes always go to the no-class page
		// whichever item was tapped; otherwise chat opens the parent contact list and leave opens
		// the publish screen with TYPE LEAVE, repairType 1 and fromParent true.
		public void onClick(View v) {
			if (popWindow.isShowing()) {
				popWindow.dismiss();
			}
			if (MyApplication.USER_INFO.getUserClass().size() <= 0) {
				startActivity(new Intent(getActivity(),
						NoClassPageActivity.class));
			} else {
				switch (v.getId()) {
				case R.id.chat_layout:
					Intent intent= new Intent(getActivity(), ParentContactActivity.class);
					getActivity().startActivity(intent);
					startAnimation();
					break;
				case R.id.leave_layout:
					Intent class_leave_intent = new Intent();
					class_leave_intent.setClass(getActivity(),
							OAPublishActivity.class);
					class_leave_intent.putExtra("TYPE", "LEAVE");
					class_leave_intent.putExtra("repairType", 1);
					class_leave_intent.putExtra("fromParent", true);
					startActivity(class_leave_intent);
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * 点击弹出聊天的页面，选择进入IM聊天或者选择群聊聊天，进入选择班级的页面
	 */
	View.OnClickListener itemsOnClick1 = new View.OnClickListener() {

		// Closes the popup, then branches. Chat opens the staff contact list when School_ID is set
		// and is not the literal string "null", and the parent contact list otherwise; group chat
		// opens the chooser with showChooseGroup true.
		public void onClick(View v) {
			if (popWindow.isShowing()) {
				popWindow.dismiss();
			}
			switch (v.getId()) {
			case R.id.chat_layout:
				if (MyApplication.USER_INFO.getSchool_ID() != null
						&& !"null".equals(MyApplication.USER_INFO.getSchool_ID())) {
					Intent intent= new Intent();
					intent.setClass(getActivity(), ContactActivity.class);
					startActivity(intent);
					startAnimation();
				} else {
					Intent intent= new Intent();
					intent.setClass(getActivity(), ParentContactActivity.class);
					startActivity(intent);
					startAnimation();
				}
				
				break;
			case R.id.groupchat_layout:
				Intent intent = new Intent(getActivity(),
						ChooseChatTeacherActivity.class);
				intent.putExtra("showChooseGroup", true);
				getActivity().startActivity(intent);
				break;
			default:
				break;
			}

		}

	};
}

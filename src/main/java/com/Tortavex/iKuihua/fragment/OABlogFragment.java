/*
 * Shows a blog feed in a pull-to-refresh list and lets the user comment on a post from a bottom
 * input bar with an emoji panel. A refresh fetches the first page and rebuilds the shared static
 * list newCFs, while load-more appends older posts using the last post's timelog as the cursor.
 * Both network callbacks queue deletions and updates in delCFs and updateCFs, then post message 1
 * to the handler, whose setArapter applies the queues and rebinds the adapter. The adapter posts
 * message 2 with the post to comment on, which opens the input bar. Broadcasts from other screens
 * trigger refreshes or re-apply the pending changes.
 */
package com.Tortavex.iKuihua.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.BlogMainAdapter;
import com.Tortavex.iKuihua.adapter.NoDataAdapter;
import com.Tortavex.iKuihua.comm.Constant;
import com.Tortavex.iKuihua.entry.BLOGVO;
import com.Tortavex.iKuihua.entry.ClassVO;
import com.Tortavex.iKuihua.entry.CommentVO;
import com.Tortavex.iKuihua.entry.GoodVO;
import com.Tortavex.iKuihua.entry.SourceVO;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.StringUtil;
import com.Tortavex.iKuihua.view.FaceViewPage;
import com.Tortavex.iKuihua.view.xlistview.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OABlogFragment extends BaseFragment implements View.OnClickListener,View.OnTouchListener,XListView.IXListViewListener {
	private XListView zoneListView;
	private BlogMainAdapter adapter;
	private NoDataAdapter noDataAdapter;
	private SharedPreferences preference = null;

	LinearLayout mBottomView;
	private Button mSendMsgBtn;
	EditText mEditText;
	// 表情
	private Button mFaceSwitchBtn;
	private LinearLayout mFaceRoot;
	private InputMethodManager mInputMethodManager;
	FaceViewPage faceViewPage;
	List<ClassVO> UserClass = null;
	/**
	 * Static, so every instance of this fragment reads and writes the same post list; refresh
	 * clears it and load-more appends to it.
	 */
	public static List<BLOGVO> newCFs = new ArrayList<BLOGVO>();
	public List<BLOGVO> catchCFs = new ArrayList<BLOGVO>();
	/**
	 * Posts to remove from newCFs on the next setArapter call, matched by BLOGVO.equals.
	 */
	private List<BLOGVO> delCFs = new ArrayList<BLOGVO>();
	/**
	 * Posts whose goods and comments replace those of the matching entry in newCFs on the next
	 * setArapter call.
	 */
	private List<BLOGVO> updateCFs = new ArrayList<BLOGVO>();
	private List<BLOGVO> tempCFVOS;
	/**
	 * Post the bottom input bar is replying to; set by handler message 2 and read when the send
	 * button is pressed.
	 */
	private BLOGVO commentCFVO;
	/**
	 * Static server timestamp; onCreateView sets it to "0" when empty, and each fetch overwrites
	 * it from the response's GetDataTime.
	 */
	public static String getDataTime;
	/**
	 * True while the emoji panel is visible instead of the soft keyboard; the toggle button, back
	 * key, list touch and send success all keep it in step with the panel.
	 */
	private boolean mIsFaceShow = false;
	private Context mContext;
	private View rootView;
	private WindowManager.LayoutParams mWindowNanagerParams;
	private boolean isLoadMore = false;
	String temp_name = "";
	protected ImageView user_avatar_img;
	private boolean isFromPublish = false;
	private boolean isFromDetail = false;
	private boolean isFromOther = false;
	public static TextView warmView;
	public static TextView tv_title;
	private LinearLayout right_view;
	RelativeLayout layout_back;
	RelativeLayout cf_layout;
	private InputMethodManager inputmanger;
	public static boolean noClass = false;
	private View tran_view_top;
	private int scrolledX;
	private int scrolledY;
	private View topView;

    private int type;
    private ViewPager myViewPager;
    public  OABlogFragment(){
    }

    /**
     * Stores the feed type (0 or 1, which picks the endpoint) in the arguments bundle as well as
     * in the field, so onCreate can read it back from the arguments.
     */
    public  OABlogFragment(ViewPager myViewPager,int type){
        super();
        this.myViewPager=myViewPager;
        this.type=type;
        Bundle args = new Bundle();
        args.putInt("type", type);
        setArguments(args);
    }
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Overwrites the field with the value from the arguments bundle that the two-argument
		// constructor filled in.
		type = getArguments().getInt("type");
		preference = getActivity().getSharedPreferences(Constant.PREFS_NAME, Context.MODE_PRIVATE);
		mContext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_class, container, false);
		inputmanger = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Seeds the shared timestamp only once; a value left by an earlier instance is kept
		// because the field is static.
		if(StringUtil.empty(getDataTime))
		{
			getDataTime = "0";
		}
		mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Registered here and unregistered in onDestroy; the receiver handles six of these nine
		// actions.
		IntentFilter filter = new IntentFilter();
		filter.addAction("CLASS_CF_REFRESH");
		filter.addAction("CLASS_VIEW_REFRESH");
		filter.addAction("CLASS_FILTER_CF");
		filter.addAction("CLASS_CF_DELETE_REFRESH");
		filter.addAction("OA_REFRESH_FRAM_PUBLISH");
		filter.addAction("CLASS_CF_REFRESH_FRAM_DETAIL");
		filter.addAction("CLASS_DELETE_REFRESH");
		filter.addAction("BLOG_DELETE_REFRESH");
		filter.addAction("AVATAR_REFRESH");
        getActivity().registerReceiver(receiver, filter);
		initView();
		return rootView;
	}
	/**
	 * Looks up the platform's status_bar_height dimension by name and returns it in pixels, or 0
	 * when the resource id is not found.
	 */
	public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height","dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
   }
	@SuppressLint("ClickableViewAccessibility")
	private void initView() {
		// 获取底部栏
		mBottomView = (LinearLayout) rootView.findViewById(R.id.zone_bottom_rootview);
		mFaceSwitchBtn = (Button) rootView.findViewById(R.id.zone_input_face);
		mFaceRoot = (LinearLayout) rootView.findViewById(R.id.face_ll);
		mSendMsgBtn = (Button) rootView.findViewById(R.id.zone_input_send);
		mEditText = (EditText) rootView.findViewById(R.id.zone_input_text);
		// The input bar stays hidden until handler message 2 opens it for a specific post.
		mBottomView.setVisibility(View.GONE);
		mSendMsgBtn.setOnClickListener(this);
		mEditText.setOnTouchListener(this);
		mFaceSwitchBtn.setOnClickListener(this);
		cf_layout = (RelativeLayout) rootView.findViewById(R.id.circle_layout);
		zoneListView = (XListView) rootView.findViewById(R.id.zone_listview);
		zoneListView.setOnTouchListener(this);
		// Load-more starts disabled; the refresh response turns it on only when it returns a full
		// page.
		zoneListView.setPullLoadEnable(false);
		zoneListView.setPullRefreshEnable(true);
		zoneListView.setXListViewListener(this);
		initFacePage();

		// 键盘监听隐藏面板
		mEditText.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean bol = false;
				// Back closes the emoji panel and consumes the key by returning true; otherwise
				// false is returned so normal back handling goes ahead.
				if (keyCode == KeyEvent.KEYCODE_BACK && mIsFaceShow) {
					faceViewPage.getmFaceRoot().setVisibility(View.GONE);
					mIsFaceShow = false;
					mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
					bol = true;
				}
				return bol;
			}
		});
		// The adapter receives this fragment's handler, which is how it posts message 2 to open
		// the comment bar.
		adapter = new BlogMainAdapter(mContext, zoneListView, handler, -1, mBottomView);
		noDataAdapter = new NoDataAdapter(mContext, "没有博文动态,下拉刷新",handler);
		// Called by the adapter to close every input state at once: keyboard, emoji panel, input
		// bar, and the emoji pager reset to its first page.
		adapter.setHideSoftListener(new BlogMainAdapter.HideSoftListener() {
			
			@Override
			public void hide() {
				inputmanger.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
				mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
				faceViewPage.getmFaceRoot().setVisibility(View.GONE);
				mBottomView.setVisibility(View.GONE);
				faceViewPage.mFaceViewPager.setCurrentItem(0);
		        mIsFaceShow = false;
			}
		});
		zoneListView.setAdapter(adapter);
		initData();
	}

	/**
	 * 设置列表数据
	 */
	private void setArapter() {
		// Returns silently if the view or handler is not ready, so a callback arriving before the
		// view exists does nothing.
		if (mContext == null || zoneListView == null || handler == null) {
			return;
		}
		try {
			// Deletions are applied before updates, so an updated post that was also deleted is
			// simply not found by indexOf.
			if (delCFs != null && delCFs.size() > 0) {
				for (BLOGVO cfvo : delCFs) {
					newCFs.remove(cfvo);
				}
			}
		} catch (Exception e1) {
			
			e1.printStackTrace();
		}
		try {
			if (updateCFs != null && updateCFs.size() > 0) {
				for (BLOGVO cfvo : updateCFs) {
					// Only goods and comments are copied into the existing entry; its other fields
					// keep their current values.
					int index = newCFs.indexOf(cfvo);
					if (index != -1) {
						newCFs.get(index).setGoods(cfvo.getGoods());
						newCFs.get(index).setComments(cfvo.getComments());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Both queues are cleared after use so each server change is applied once.
		delCFs.clear();
		updateCFs.clear();

		// An empty list swaps in the placeholder adapter, whose text asks the user to pull down to
		// refresh.
		if (newCFs.size() <= 0) {
			zoneListView.setAdapter(noDataAdapter);
		} else {
			// Load-more results are already appended to newCFs, so only a change notification is
			// needed and the attached adapter is kept.
			if (!isLoadMore) {
				// isFromDetail is consumed once: the current adapter stays attached this time and
				// the flag is reset for the next pass.
				if(isFromDetail){
					isFromDetail = false;
				}
				else
				{
						zoneListView.setAdapter(adapter);
				}
				adapter.setmData(newCFs);
			}
				adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 初始化表情
	 */
	private void initFacePage() {
		faceViewPage = new FaceViewPage(mEditText, rootView, null);
		faceViewPage.initFacePage();
	}


	/**
	 * Loads the first page with the progress dialog shown; the timelog "0" is sent.
	 */
	private void initData() {
		getForumFreshList("0",true);
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
		}
	}

	@Override
	public void onRefresh() {
		// Clearing isLoadMore makes setArapter rebind the data instead of only notifying.
		isLoadMore = false;
		getForumFreshList("0", false);
	}

	@Override
	public void onLoadMore() {
		isLoadMore = true;
		zoneListView.setPullLoadEnable(true);	
		// Requires newCFs to be non-empty, since the cursor is the create timelog of its last
		// post; for example, if the last post's timelog is T, the next page holds posts after T in
		// the server's order.
		getForumLoadMoreList(newCFs.get(newCFs.size()-1).getCreateTimelog());
	}

	@Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
        case R.id.zone_listview:
                // 隐藏表情
        		inputmanger.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        		mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
        		faceViewPage.getmFaceRoot().setVisibility(View.GONE);
        		mBottomView.setVisibility(View.GONE);
        		faceViewPage.mFaceViewPager.setCurrentItem(0);
		        mIsFaceShow = false;	
                break;

            case R.id.zone_input_text:
            	inputmanger.showSoftInput(mEditText, 0);
            	// 隐藏表情
            	mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
            	faceViewPage.getmFaceRoot().setVisibility(View.GONE);
            	mIsFaceShow = false;	
               
                break;
            default:
                break;
        }

        return false;
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.zone_input_face:
			// Toggles between emoji panel and keyboard: opening the panel hides the keyboard,
			// closing it refocuses the field and shows the keyboard again.
			if (!mIsFaceShow) {
				mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_keyboard_selector);
				mFaceRoot.setVisibility(View.VISIBLE);
				mIsFaceShow = true;
				if (mInputMethodManager.isActive()) {
					mInputMethodManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
				}
			} else {
				mFaceRoot.setVisibility(View.GONE);
				mEditText.requestFocus();
				mInputMethodManager.showSoftInput(mEditText, 0);
				mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
				mIsFaceShow = false;
			}
			break;
		case R.id.zone_input_send:
			// Blank or whitespace-only text is ignored; otherwise the double-click guard limits a
			// burst of taps to one request.
			String content = mEditText.getText().toString().trim();
			if ("".equals(content)) {
				return;
			}
			//回复添加请求
			if (!CommonUtils.isFastDoubleClick()) {
				// commentCFVO must already be set by handler message 2, which is the only shown
				// path that makes this bar visible.
				apiAddComment(commentCFVO.getCF_ID(),content,MyApplication.USER_INFO.getSchool_ID());
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Message 1 closes the progress dialog and applies the list; 2 carries a BLOGVO in obj and
	 * opens the comment bar for it; 100 starts a refresh.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				CommonUtils.cancelProgressDialog();
				setArapter();
				break;
			case 2:
				commentCFVO = (BLOGVO) msg.obj;
				mEditText.setHint("评论");
				mBottomView.setVisibility(View.VISIBLE);
				mEditText.requestFocus();
				mInputMethodManager.showSoftInput(mEditText, 0);
				break;
			case 100:
				onRefresh();
				break;
			}

		}

		
	};
	/**
	 * 拉取最新的博文(type为0时为博文列表，type为1时为个人博文列表)
	 * @param time
	 * @param isShowLoading
	 */
	public void getForumFreshList(String time,boolean isShowLoading) {

		// Without a connection no request is sent and the pull indicator is stopped 3000 ms later.
		if (CommonUtils.validateInternet(mContext)) {
			MyApplication.getInstance().addHearder();
			if (isShowLoading) {
				CommonUtils.showProgressDialog(mContext, "");
			}
			String url = "";
			// The type picks the endpoint: 0 is the general feed and 1 the personal one, as the
			// doc comment above says; any other value leaves the URL empty.
			if(type == 0){
				url = "http://blog.example:8080/Api/AppCloudBlog/ApiGetTBlogFreshList?Timelog=" + time;
			}else if(type == 1){
				url = "http://blog.example:8080/Api/AppCloudBlog/ApiGetPersonalBlogFreshList?Timelog=" + time;
			}
			MyApplication.client.get(url, new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					Log.e("test", "" + content);
					zoneListView.stopRefresh();
					CommonUtils.cancelProgressDialog();
				}

				@Override
				public void onSuccess(int statusCode, String content) {
					zoneListView.stopRefresh();
					// The list is emptied on every successful response, so a refresh replaces the
					// whole feed rather than merging into it.
					newCFs.clear();
					super.onSuccess(statusCode, content);
					CommonUtils.cancelProgressDialog();
					try {
						JSONObject jsonObject = new JSONObject(content);
						if (jsonObject.getBoolean("HasError")) {
							LogUtil.showTost(jsonObject.getString("Message"));
							handler.sendEmptyMessage(1); // the list was emptied above: show it
						} else {
							JSONObject jo = jsonObject.getJSONObject("Data");
							if (jo != null) {
								Gson gson = new Gson();
								// Everything below, including new, deleted and updated posts, is
								// parsed only when the response carries GetDataTime; the stored
								// timestamp changes only if the value is non-empty.
								if (jo.has("GetDataTime")) {
									if (StringUtil.notEmpty(jo.getString("GetDataTime"))) {
										getDataTime = jo.getString("GetDataTime");
									}
									try {
										if (jo.has("NewData")) {
											JSONArray newArr = jo.getJSONArray("NewData");
												// Always true here because the list was just
												// cleared, so load-more is recomputed on every
												// refresh.
												if (newCFs == null || newCFs.size() == 0) {
													// A non-zero multiple of 20 means a full page, so
													// more may exist: 20 or 40 items enable load-more,
													// while 0 or 13 disable it.
													if ((newArr.length()!=0)&&(newArr.length()%20 ==0)) {
														zoneListView.setPullLoadEnable(true);
													} else {
														zoneListView.setPullLoadEnable(false);
													}
												}
												for (int i = 0; i < newArr.length(); i++) {
												JSONObject jobj = newArr.getJSONObject(i);
												// Gson fills the flat fields; the nested arrays are
												// then parsed again into typed lists, and their raw
												// JSON text is kept alongside.
												BLOGVO cfvo = gson.fromJson(jobj.toString(), BLOGVO.class);
												if (jobj.has("SourceFile")) {
													JSONArray sourceArr = jobj.getJSONArray("SourceFile");
													List<SourceVO> sources = gson.fromJson(sourceArr.toString(), new TypeToken<List<SourceVO>>() {}.getType());
													cfvo.setSource_str(sourceArr + "");
													cfvo.setSources(sources);
												}
												if (jobj.has("Good")) {
													JSONArray goodArr = jobj.getJSONArray("Good");
													List<GoodVO> goods = gson.fromJson(goodArr.toString(), new TypeToken<List<GoodVO>>() {}.getType());
													cfvo.setGood_str(goodArr + "");
													cfvo.setGoods(goods);
												}

												if (jobj.has("Comment")) {
													JSONArray commentArr = jobj.getJSONArray("Comment");
													List<CommentVO> comments = gson.fromJson(commentArr.toString(), new TypeToken<List<CommentVO>>() {}.getType());
													cfvo.setComment_str(commentArr + "");
													cfvo.setComments(comments);
												}
												// A post already present is removed and added again,
												// so a duplicate in the response ends up once, at
												// the later position.
												if (newCFs.contains(cfvo)) {
													newCFs.remove(cfvo);
												}
												newCFs.add(cfvo);
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									// Each section has its own try, so a malformed DeleteData or
									// UpdateData block does not stop the other sections from being
									// applied.
									try {
										if (jo.has("DeleteData") && (jo.getJSONObject("DeleteData") != null)) {
											JSONObject newArr = jo.getJSONObject("DeleteData");
											try {
												// CF_IDS 形如 "[id1,id2]"，去掉首尾括号后拆分
												String TEMPDeleteDataSTR = newArr.getString("CF_IDS").toString();
												// CF_IDS is one string with a bracket at each end;
												// dropping the first and last character and
												// splitting on commas turns "[12,34]" into the ids
												// "12" and "34".
												String DeleteDataSTR = TEMPDeleteDataSTR.substring(1, TEMPDeleteDataSTR.length()-1);
												String [] dels = DeleteDataSTR.split(",");
												for (int i = 0; i < dels.length; i++) {
													// The placeholder post carries only CF_ID, so
													// removing it from newCFs depends on BLOGVO.equals
													// matching posts on that id.
													BLOGVO cfvo = new BLOGVO();
													cfvo.setCF_ID(dels[i]);
													delCFs.add(cfvo);
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									try {
										if (jo.has("UpdateData")) {
											JSONArray newArr = jo.getJSONArray("UpdateData");
											for (int j = 0; j < newArr.length(); j++) {
												JSONObject jobj = newArr.getJSONObject(j);
												BLOGVO cfvo = gson.fromJson(jobj.toString(), BLOGVO.class);
												if (jobj.has("SourceFile")) {
													JSONArray sourceArr = jobj.getJSONArray("SourceFile");
													List<SourceVO> sources = gson.fromJson(sourceArr.toString(), new TypeToken<List<SourceVO>>() {}.getType());
													cfvo.setSource_str(sourceArr + "");
													cfvo.setSources(sources);
												}
												if (jobj.has("Good")) {
													JSONArray goodArr = jobj.getJSONArray("Good");
													List<GoodVO> goods = gson.fromJson(goodArr.toString(), new TypeToken<List<GoodVO>>() {}.getType());
													cfvo.setGood_str(goodArr + "");
													cfvo.setGoods(goods);
												}
												if (jobj.has("Comment")) {
													JSONArray commentArr = jobj.getJSONArray("Comment");
													List<CommentVO> comments = gson.fromJson(commentArr.toString(), new TypeToken<List<CommentVO>>() {}.getType());
													cfvo.setComment_str(commentArr + "");
													cfvo.setComments(comments);
												}
												// Inserting at index 0 leaves updateCFs in reverse
												// of the response order; setArapter looks each entry
												// up by its own match.
												updateCFs.add(0, cfvo);
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
							
							zoneListView.stopRefresh();
							// Sent after all sections, so the queued deletions and updates are
							// applied together with the new list.
							handler.sendEmptyMessage(1);
						}
					} catch (Exception e) {
						e.printStackTrace();
						// A parse failure still sends message 1, so the dialog closes and the
						// emptied list is redrawn.
						handler.sendEmptyMessage(1);
					}
				}
			});
		} else {

			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					zoneListView.stopRefresh();
				}
			}, 3000);
		}
	}

	/**
	 * Requests the next 20 posts after the given timelog and appends them to newCFs; it neither
	 * clears the list nor shows a progress dialog.
	 */
	public void getForumLoadMoreList(String time) {
		if (CommonUtils.validateInternet(mContext)) {
			MyApplication.getInstance().addHearder();
			String url = "";
			if(type == 0){
				url = "http://blog.example:8080/Api/AppCloudBlog/ApiGetTBlogLoadMoreList?Timelog=" + time + "&Top=20";
			}else if(type == 1){
				url = "http://blog.example:8080/Api/AppCloudBlog/ApiGetTBlogLoadMoreList?Timelog=" + time + "&Top=20";
			}
			MyApplication.client.get(url, new AsyncHttpResponseHandler() {

				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					zoneListView.stopLoadMore();
				}

				@Override
				public void onSuccess(int statusCode, String content) {
					super.onSuccess(statusCode, content);

					try {
						JSONObject jsonObject = new JSONObject(content);
						if (!jsonObject.getBoolean("HasError")) {
							JSONObject jo = jsonObject.getJSONObject("Data");
							if (jo != null) {
								Gson gson = new Gson();
								if (jo.has("GetDataTime")) {
									// Unlike refresh, this stores GetDataTime even when it is
									// empty.
									getDataTime = jo.getString("GetDataTime");
									try {
										if (jo.has("NewData")) {
											JSONArray newArr = jo.getJSONArray("NewData");
												// Each page recomputes load-more: a full page of 20
												// leaves it on, and a short or empty page turns it
												// off.
												if ((newArr.length()!=0)&&(newArr.length()%20 ==0)) {
													zoneListView.setPullLoadEnable(true);
												} else {
													zoneListView.setPullLoadEnable(false);
												}
											for (int i = 0; i < newArr.length(); i++) {
												JSONObject jobj = newArr.getJSONObject(i);
												BLOGVO cfvo = gson.fromJson(jobj.toString(), BLOGVO.class);
												if (jobj.has("SourceFile")) {
													JSONArray sourceArr = jobj.getJSONArray("SourceFile");
													List<SourceVO> sources = gson.fromJson(sourceArr.toString(), new TypeToken<List<SourceVO>>() {}.getType());
													cfvo.setSource_str(sourceArr + "");
													cfvo.setSources(sources);
												}
												if (jobj.has("Good")) {
													JSONArray goodArr = jobj.getJSONArray("Good");
													List<GoodVO> goods = gson.fromJson(goodArr.toString(), new TypeToken<List<GoodVO>>() {}.getType());
													cfvo.setGood_str(goodArr + "");
													cfvo.setGoods(goods);
												}

												if (jobj.has("Comment")) {
													JSONArray commentArr = jobj.getJSONArray("Comment");
													List<CommentVO> comments = gson.fromJson(commentArr.toString(), new TypeToken<List<CommentVO>>() {}.getType());
													cfvo.setComment_str(commentArr + "");
													cfvo.setComments(comments);
												}
												if (newCFs.contains(cfvo)) {
													newCFs.remove(cfvo);
												}
												newCFs.add(cfvo);
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									try {
										// Here DeleteData is read as an array of full post
										// objects; if the server sends the object form used by
										// refresh, getJSONArray throws and only this section is
										// skipped.
										if (jo.has("DeleteData") && (jo.get("DeleteData") != null)) {
											JSONArray newArr = jo.getJSONArray("DeleteData");
											for (int i = 0; i < newArr.length(); i++) {
												JSONObject jobj = newArr.getJSONObject(i);
												BLOGVO cfvo = gson.fromJson(jobj.toString(), BLOGVO.class);
												if (jobj.has("SourceFile")) {
													JSONArray sourceArr = jobj.getJSONArray("SourceFile");
													List<SourceVO> sources = gson.fromJson(sourceArr.toString(), new TypeToken<List<SourceVO>>() {}.getType());
													cfvo.setSources(sources);
												}
												if (jobj.has("Good")) {
													JSONArray goodArr = jobj.getJSONArray("Good");
													List<GoodVO> goods = gson.fromJson(goodArr.toString(), new TypeToken<List<GoodVO>>() {}.getType());
													cfvo.setGoods(goods);
												}
												if (jobj.has("Comment")) {
													JSONArray commentArr = jobj.getJSONArray("Comment");
													List<CommentVO> comments = gson.fromJson(commentArr.toString(), new TypeToken<List<CommentVO>>() {}.getType());
													cfvo.setComments(comments);
												}
												delCFs.add(cfvo);
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									try {
										if (jo.has("UpdateData") && (jo.get("UpdateData") != null)) {
											JSONArray newArr = jo.getJSONArray("UpdateData");
											for (int j = 0; j < newArr.length(); j++) {
												JSONObject jobj = newArr.getJSONObject(j);
												BLOGVO cfvo = gson.fromJson(jobj.toString(), BLOGVO.class);
												if (jobj.has("SourceFile")) {
													JSONArray sourceArr = jobj.getJSONArray("SourceFile");
													List<SourceVO> sources = gson.fromJson(sourceArr.toString(), new TypeToken<List<SourceVO>>() {}.getType());
													cfvo.setSource_str(sourceArr + "");
													cfvo.setSources(sources);
												}
												if (jobj.has("Good")) {
													JSONArray goodArr = jobj.getJSONArray("Good");
													List<GoodVO> goods = gson.fromJson(goodArr.toString(), new TypeToken<List<GoodVO>>() {}.getType());
													cfvo.setGood_str(goodArr + "");
													cfvo.setGoods(goods);
												}

												if (jobj.has("Comment")) {
													JSONArray commentArr = jobj.getJSONArray("Comment");
													List<CommentVO> comments = gson.fromJson(commentArr.toString(), new TypeToken<List<CommentVO>>() {}.getType());
													cfvo.setComment_str(commentArr + "");
													cfvo.setComments(comments);
												}
												// Appended in response order, unlike refresh, which
												// inserts at the front.
												updateCFs.add(cfvo);
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
							zoneListView.stopLoadMore();
							handler.sendEmptyMessage(1);
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Only the parse-failure path reaches here; it closes any open dialog but
						// sends no handler message.
						CommonUtils.cancelProgressDialog();
					}

				}

			});
		}
	}
	
	public void apiAddComment(String CF_ID,final String Comment,String School_ID) {
		String comment="";
		try {
			// Encodes the text as UTF-8 for the query string; if the charset were unsupported, the
			// empty default would be sent instead.
			comment = URLEncoder.encode(Comment, "utf8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String url = "http://blog.example:8080/Api/AppCloudBlog/ApiAddBlogComment?CF_ID="+CF_ID+"&Comment=" +comment+"&School_ID="+School_ID;
		MyApplication.getInstance().addHearder();
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);

				try {
					JSONObject jsonObject = new JSONObject(content);
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(mContext, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
					} else {
						JSONObject jsonObject2 = jsonObject.getJSONObject("Data");
						// The server returns the commenter's display name, which is kept in
						// temp_name for the delayed local insert below.
						temp_name = jsonObject2.getString("TrueName");
						mEditText.setText("");
						inputmanger.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
						mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
						faceViewPage.getmFaceRoot().setVisibility(View.GONE);
						mBottomView.setVisibility(View.GONE);
						faceViewPage.mFaceViewPager.setCurrentItem(0);
				        mIsFaceShow = false;
						// After 500 ms a local comment is appended to the target post so it shows
						// without a refetch; if the post has left newCFs (index -1), nothing is
						// added and temp_name keeps its value.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								int index = newCFs.indexOf(commentCFVO);
								if (index >= 0) {
									BLOGVO cfvo = newCFs.get(index);
									CommentVO commentvo = new CommentVO();
									commentvo.setTrueName(temp_name);
									commentvo.setCommentContent(Comment);
									commentvo.setUser_ID(MyApplication.USER_INFO.getUser_ID());
									commentvo.setUserType(MyApplication.USER_INFO.getUserType());
									// Requires the post's comment list to be non-null; a post
									// parsed without a Comment array may leave it unset.
									cfvo.getComments().add(commentvo);
									adapter.setmData(newCFs);
									adapter.notifyDataSetChanged();
									temp_name = "";
								}
							}
						}, 500);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Orders posts newest first by comparing rhs to lhs, the reverse of natural order: an older
	 * lhs compares greater and sorts after rhs.
	 */
	class CFVOComparator implements Comparator<BLOGVO> {
		@Override
		public int compare(BLOGVO lhs, BLOGVO rhs) {
			return rhs.getPublishDate().compareTo(lhs.getPublishDate());
		}
	}
	/**
	 * Message 1 scrolls the list by the gap between the bottom bar's screen top and y, less one
	 * dp_22 dimension. For example, a bar at 1200 px, y of 900 and dic of 44 scroll by -(1200 -
	 * 900 - 44) = -256 px over 1000 ms.
	 */
	Handler viewHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				int[] location = new int[2];
				mBottomView.getLocationOnScreen(location);
				int mBottomViewY = location[1];
				int dic = (int) OABlogFragment.this.getResources().getDimension(R.dimen.dp_22);
				zoneListView.smoothScrollBy(-(mBottomViewY - y - dic * 1), 1000);
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Read by viewHandler as the screen y of the point to line up with the bottom bar; it starts
	 * at 0.
	 */
	private int y;
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			String action = intent.getAction();
			//刷新博文
			if("CLASS_CF_REFRESH".equals(action))
			{
				// Refreshes without the progress dialog.
				isFromOther = true;
				onRefresh();
			}
			else if("OA_REFRESH_FRAM_PUBLISH".equals(action))
			{
				// The flag is set only around the onRefresh call, which returns before the
				// response arrives.
				isFromPublish = true;
				onRefresh();
				isFromPublish = false;
			}
			else if("CLASS_CF_DELETE_REFRESH".equals(action))
			{
				// Re-applies the pending delete and update queues to the current list without a
				// network request, keeping the attached adapter.
				isFromDetail = true;

				setArapter();
			}
			else if("CLASS_DELETE_REFRESH".equals(action))
			{
				// Resets the shared timestamp and reloads the first page with the progress dialog.
				getDataTime = "0";
				initData();
			}
			else if("CLASS_CF_REFRESH_FRAM_DETAIL".equals(action))
			{
				// The next setArapter keeps the attached adapter instead of attaching it again.
				isFromDetail = true;
				onRefresh();
			}
			else if("BLOG_DELETE_REFRESH".equals(action))
			{
				onRefresh();
			}
		}
	};
    /**
     * Holds the time in milliseconds when this fragment object was created.
     */
    long time = System.currentTimeMillis();
}

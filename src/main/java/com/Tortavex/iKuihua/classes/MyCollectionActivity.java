/*
 * Shows the user's online favorites in a swipe list, fetching the first page on create and further
 * pages when the footer is tapped, each request keyed by a time log. Every response is parsed into
 * CollectionVo rows, which are re-sorted newest first and handed to the adapter, while the nested
 * Forum object of each row is appended to a separate cfvos list used to open zone details. A swipe
 * delete button removes a favorite on the server and then locally by position. After each change
 * the handler redraws the list and toggles the empty-state view, and the MediaPlayer given to the
 * adapter is stopped on back and released on destroy.
 */
package com.Tortavex.iKuihua.classes;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.CollectionAdapter;
import com.Tortavex.iKuihua.entry.BLOGVO;
import com.Tortavex.iKuihua.entry.CFVO;
import com.Tortavex.iKuihua.entry.CollectionVo;
import com.Tortavex.iKuihua.entry.HomewokVO;
import com.Tortavex.iKuihua.entry.NoticeVO;
import com.Tortavex.iKuihua.entry.VotingVo;
import com.Tortavex.iKuihua.message.ClassNotificationDetailActivity;
import com.Tortavex.iKuihua.message.ScoreTableActivity;
import com.Tortavex.iKuihua.message.VotingDetailActivity;
import com.Tortavex.iKuihua.swipemenulistview.SwipeMenu;
import com.Tortavex.iKuihua.swipemenulistview.SwipeMenuCreator;
import com.Tortavex.iKuihua.swipemenulistview.SwipeMenuItem;
import com.Tortavex.iKuihua.swipemenulistview.SwipeMenuListView;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.StringUtil;
import com.Tortavex.iKuihua.utils.UMBaseActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** 
 *  @explain 在线收藏
 */
public class MyCollectionActivity extends UMBaseActivity {

	private RelativeLayout layout_back;

	private RelativeLayout sad_image;
	private SwipeMenuListView swipeMenuListView;
	private CollectionAdapter collectionAdapter;
	/**
	 * Replaced wholesale by the first-page fetch and appended to by load-more; kept in the same
	 * sorted order as the adapter, so a list position indexes the tapped row here.
	 */
	private List<CollectionVo> collectionVos = new ArrayList<CollectionVo>();
	/**
	 * Forum payloads from every fetched page, in server order rather than sorted order; searched
	 * by id when a type-1 row is opened, and its size decides whether the empty view shows.
	 */
	private List<CFVO> cfvos = new ArrayList<CFVO>();

	/**
	 * Created before initView because the adapter receives it in its constructor.
	 */
	private MediaPlayer mediaPlay;

	private LinearLayout footview;
	
	/**
	 * Sent to detail screens as the fromMyCollection extra; nothing here changes it from true.
	 */
	private boolean fromMyCollection = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection);
		mediaPlay = new MediaPlayer();
		initView();
		// The first page is requested with a time log of "0"; later pages pass the time log of the
		// oldest row shown.
		getData("0");
	}


	/**
	 * 获取后台数据
	 */
	@SuppressWarnings("unchecked")
	public void getData(String Timelog) {
		MyApplication.client.get("http://school-app.example:8080/Api/AppCloudFavorite/ApiGetFavoriteList?Timelog=" + Timelog, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int arg0, String arg1) {
				super.onSuccess(arg0, arg1);
				try {
					JSONObject jsonObject = new JSONObject(arg1);
					boolean hasError = jsonObject.getBoolean("HasError");
					if (!hasError) {
						JSONArray jsonArray = jsonObject.getJSONArray("Data");
						Gson gson = new Gson();
						// Gson builds a new list that replaces the field, so the adapter has to be
						// given it again below.
						collectionVos = gson.fromJson(jsonArray.toString(), new TypeToken<List<CollectionVo>>() {
						}.getType());
						Collections.sort(collectionVos,new VoComparator()); //降序排列
						collectionAdapter.setCollectionVos(collectionVos);
						// Exactly 20 rows is taken as a full page and adds the footer that loads
						// more; with fewer rows the footer is not added.
						if (collectionVos.size() == 20) {
							swipeMenuListView.addFooterView(footview);
						}

						// Each row's nested Forum object is parsed into a CFVO and appended; a row
						// lacking Forum makes getJSONObject throw, the catch below swallows it,
						// and the handler message is then not sent.
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonobject = jsonArray.getJSONObject(i);
							JSONObject ctvo_json = jsonobject.getJSONObject("Forum");
							CFVO cfvo = gson.fromJson(ctvo_json.toString(), CFVO.class);
							cfvos.add(cfvo);
						}
						// UI work goes through the handler, which shows the empty view only when
						// cfvos is empty.
						handler.sendEmptyMessage(0);
					} else {
						LogUtil.showToast(MyCollectionActivity.this,jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 加载新数据
	 */
	public void ApiLoadCollection(String Timelog) {
		// Asks for rows older than the given time log; the new rows are merged in and the whole
		// list re-sorted, so they end up after existing rows only if their time logs sort lower.
		MyApplication.client.get("http://school-app.example:8080/Api/AppCloudFavorite/ApiGetFavoriteLoadMoreList?Timelog=" + Timelog, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int arg0, String arg1) {
				super.onSuccess(arg0, arg1);
				try {
					JSONObject jsonObject = new JSONObject(arg1);
					boolean hasError = jsonObject.getBoolean("HasError");
					if (!hasError) {
						JSONArray jsonArray = jsonObject.getJSONArray("Data");
						Gson gson = new Gson();
						List<CollectionVo> newCollectionVos = gson.fromJson(jsonArray.toString(), new TypeToken<List<CollectionVo>>() {
						}.getType());

						// A page of fewer than 20 rows, for example 7, removes the footer, so no
						// further request can start from it.
						if (newCollectionVos.size() == 0 || newCollectionVos.size() < 20) {
							swipeMenuListView.removeFooterView(footview);
						}
						collectionVos.addAll(newCollectionVos);
						Collections.sort(collectionVos,new VoComparator()); //降序排列
						collectionAdapter.setCollectionVos(collectionVos);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonobject = jsonArray.getJSONObject(i);
							JSONObject ctvo_json = jsonobject.getJSONObject("Forum");
							CFVO cfvo = gson.fromJson(ctvo_json.toString(), CFVO.class);
							cfvos.add(cfvo);
						}
						handler.sendEmptyMessage(0);
					} else {
						LogUtil.showToast(MyCollectionActivity.this,jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Message 0 is the only case handled: it toggles the empty view from the cfvos size and
	 * redraws the list.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() { // handler

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (cfvos.size() <= 0) {
					sad_image.setVisibility(View.VISIBLE);
				} else {
					sad_image.setVisibility(View.GONE);
				}
				collectionAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	/**
	 * 初始化控件
	 */
	private void initView() {
		sad_image = (RelativeLayout) getView(R.id.sad_image);
		layout_back = (RelativeLayout) getView(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		swipeMenuListView = (SwipeMenuListView) getView(R.id.collection_listview);
		// 设置menuListView样式
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// Builds the single swipe action, a 70dp-wide delete button; the menu click
				// listener ignores the item index and always deletes.
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				deleteItem.setWidth(CommonUtils.dip2px(MyCollectionActivity.this, 70));
				deleteItem.setTitle("删除");
				deleteItem.setTitleSize(15);
				deleteItem.setTitleColor(getResources().getColor(R.color.white));
				menu.addMenuItem(deleteItem);
			}
		};
		swipeMenuListView.setMenuCreator(creator);
		swipeMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes collectionVos directly because that list and the adapter's
				// share the same sorted order.
				CollectionVo collectionVo = collectionVos.get(position);
				// Fa_Type picks the detail screen; each case builds the entry object its target
				// reads, filling only the id from Fa_Source_ID, and unknown types do nothing.
				switch (collectionVo.getFa_Type()) {
				case 1: // 园地
					Intent intent = new Intent();
					CFVO cfvo = null;
					// Finds the forum entry whose CF_ID equals the source id as text, e.g. source
					// id 42 matches CF_ID "42"; when none matches, a null cfvo is sent.
					for (CFVO i : cfvos) {
						if (StringUtil.notEmpty(i.getCF_ID()) && i.getCF_ID().equals("" + collectionVo.getFa_Source_ID())) {
							cfvo = i;
							break;
						}
					}
					intent.putExtra("cfvo", cfvo);
					intent.putExtra("fromMyCollection",fromMyCollection);
					intent.setClass(MyCollectionActivity.this, ZoneDetailActivity.class);
					startActivity(intent);
					break;
				// Types 2 and 6 open the same notification screen and differ only in the FromType
				// value placed in the NoticeVO.
				case 2: // 班级通知详情
					Intent intent2 = new Intent();
					NoticeVO noticevo = new NoticeVO();
					noticevo.setFromType("5");
					noticevo.setMainID(collectionVo.getFa_Source_ID() + "");
					intent2.putExtra("noticeVO", noticevo);
					intent2.putExtra("fromMyCollection", fromMyCollection);
					intent2.setClass(MyCollectionActivity.this, ClassNotificationDetailActivity.class);
					startActivity(intent2);
					break;
				case 3: // 成绩单
					Intent intent3 = new Intent();
					NoticeVO noticevo3 = new NoticeVO();
					noticevo3.setFromType("8");
					noticevo3.setMainID(collectionVo.getFa_Source_ID() + "");
					intent3.putExtra("noticeVO", noticevo3);
					// The score table and homework intents carry no fromMyCollection extra, unlike
					// the other cases.
					intent3.setClass(MyCollectionActivity.this, ScoreTableActivity.class);
					startActivity(intent3);
					break;
				case 4: // 博客
					Intent intent4 = new Intent();
					BLOGVO vo = new BLOGVO();
					vo.setCF_ID(collectionVo.getFa_Source_ID() + "");
					intent4.putExtra("cfvo", vo);
					intent4.putExtra("fromMyCollection", fromMyCollection);
					intent4.setClass(MyCollectionActivity.this, BlogDetailActivity.class);
					startActivity(intent4);
					break;
				case 5: // 投票
					Intent intent5 = new Intent();
					intent5.setClass(MyCollectionActivity.this, VotingDetailActivity.class);
					VotingVo votingVo = new VotingVo();
					votingVo.setID(collectionVo.getFa_Source_ID() + "");
					intent5.putExtra("VoteID",votingVo.getID());
					intent5.putExtra("fromMyCollection", fromMyCollection);
					startActivity(intent5);
					break;
				case 6: // 班级通知详情
					Intent intent6 = new Intent();
					NoticeVO noticevo6 = new NoticeVO();
					noticevo6.setFromType("6");
					noticevo6.setMainID(collectionVo.getFa_Source_ID() + "");
					intent6.putExtra("noticeVO", noticevo6);
					intent6.putExtra("fromMyCollection", fromMyCollection);
					intent6.setClass(MyCollectionActivity.this, ClassNotificationDetailActivity.class);
					startActivity(intent6);
					break;
				case 7: // 作业
					Intent intent7 = new Intent();
					intent7.setClass(MyCollectionActivity.this, HomeWorkDetailActivity2.class);
					HomewokVO homeworkvo = new HomewokVO();
					homeworkvo.setWorkMain_ID(collectionVo.getFa_Source_ID() + "");
					intent7.putExtra("homeworkvo", homeworkvo);
					startActivity(intent7);
					break;

				default:
					break;
				}

			}
		});
		swipeMenuListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// The menu index is not checked since the only item is delete.
				CollectionVo collectionVo = collectionVos.get(position);
				deleteData(collectionVo, position);
			}
		});

		collectionAdapter = new CollectionAdapter(collectionVos, MyCollectionActivity.this, mediaPlay);
		footview = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.footview, null);
		footview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the last row's time log; with the list sorted newest first this is the
				// oldest row, and load-more continues from it.
				ApiLoadCollection(collectionVos.get(collectionVos.size() - 1).getFa_TimeLog());
			}
		});
		swipeMenuListView.setAdapter(collectionAdapter);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Stops any playback started through the adapter's player before the activity closes.
		if (mediaPlay.isPlaying()) {
			mediaPlay.stop();
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After release the field is nulled, so the check keeps a later call from touching a
		// released player.
		if (mediaPlay != null) {
			mediaPlay.release();
			mediaPlay = null;
		}
	}

	/*
	 * 删除数据
	 */
	public void deleteData(CollectionVo collectionVo,final int position) {
		// Deletes on the server by Fa_ID and removes the row at the captured position only after a
		// success reply.
		MyApplication.client.get("http://school-app.example:8080/Api/AppCloudFavorite/ApiDelCloudFavourite?Fa_ID=" + collectionVo.getFa_ID(), new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int arg0, String arg1) {
				super.onSuccess(arg0, arg1);
				try {
					JSONObject jsonObject = new JSONObject(arg1);
					boolean hasError = jsonObject.getBoolean("HasError");
					if (hasError) {
						LogUtil.showToast(MyCollectionActivity.this,jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
					} else {
						// Removal by position assumes the list was not reloaded or re-sorted
						// between the swipe and this reply.
						collectionVos.remove(position);
						// cfvos is not trimmed per deleted row, so it is cleared once no rows
						// remain, letting the handler show the empty view.
						if (collectionVos.isEmpty()) {
							cfvos.clear();
						}
						collectionAdapter.setCollectionVos(collectionVos);
						handler.sendEmptyMessage(0);
						LogUtil.showTost("删除成功！");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 按收藏时间降序排列
	class VoComparator implements Comparator<CollectionVo> {
		@Override
		public int compare(CollectionVo vo1, CollectionVo vo2) {
			// A null on either side returns -1, which puts vo1 first whichever argument is null.
			if(vo1 == null || vo2 == null){
				return -1;
			}else {
				// Arguments are swapped for descending order and the time logs compare as strings:
				// with vo1 "100" and vo2 "200", "200".compareTo("100") is positive, so the "200"
				// row sorts first.
				return vo2.getFa_TimeLog().compareTo(vo1.getFa_TimeLog());
			}

		}
	}
}

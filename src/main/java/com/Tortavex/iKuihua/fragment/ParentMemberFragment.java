/*
 * Shows the signed-in user's classes as an expandable list, with teachers and students as the
 * children of each class. For user type "1", getUserClassList fetches the member list over HTTP,
 * builds ClassVO objects into the shared classes list, and posts message 0 to the handler. The
 * handler then pushes that list into the adapter on the main thread. A background task then parses
 * the same response again and replaces every stored class, teacher, student and parent row.
 * Broadcasts from elsewhere in the app trigger onRefresh, which repeats the fetch; the receiver
 * registered in onCreateView must be unregistered in onDestroy.
 */
package com.Tortavex.iKuihua.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.ExpandMemberAdapter;
import com.Tortavex.iKuihua.entry.ClassVO;
import com.Tortavex.iKuihua.entry.ParentVO;
import com.Tortavex.iKuihua.entry.StudentVO;
import com.Tortavex.iKuihua.entry.TeacherVO;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.view.xlistview.EXListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the EXListView listener so that pull-to-refresh calls onRefresh. onLoadMore does
 * nothing.
 */
@SuppressLint("HandlerLeak") public class ParentMemberFragment extends Fragment implements EXListView.IEXListViewListener {
	private EXListView memberListView;
	private List<ClassVO> classes = new ArrayList<ClassVO>();
	private ExpandMemberAdapter expandContactAdapter;
	private DbUtils db;
	/**
	 * Layout handed from the host and passed through to ExpandMemberAdapter; it stays null when
	 * the no-argument constructor is used.
	 */
	private View topView;
	private TextView no_class_text;
	
	public ParentMemberFragment() {
	}
	
	public ParentMemberFragment(LinearLayout top_view) {
		this.topView = top_view;
	}
	
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Wires the list, opens the database and registers for broadcasts, then starts the first load.
	 * The load's callbacks need memberListView, no_class_text and the adapter, so they are all set
	 * before getUserClassList runs.
	 */
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.parent_fragment_layout, container, false);
		no_class_text = (TextView) view.findViewById(R.id.no_class_text);
		
		memberListView = (EXListView) view.findViewById(R.id.member_list);
		memberListView.setDividerHeight(0);
		memberListView.setPullRefreshEnable(true);
		memberListView.setXListViewListener(this);
		expandContactAdapter = new ExpandMemberAdapter(getActivity(), topView);
		memberListView.setAdapter(expandContactAdapter);
		// Toggles the group by hand and returns true, which consumes the click. Expanding is
		// animated through the two-argument expandGroup.
		memberListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@SuppressLint("NewApi")
			@Override public boolean onGroupClick(ExpandableListView parent,
					View v, int groupPosition, long id) {
				if (parent.isGroupExpanded(groupPosition)) {
					parent.collapseGroup(groupPosition);
				} else {
					parent.expandGroup(groupPosition, true);
				}
				return true;
			}
		});
		// Opens the local database and creates the four tables if absent, before the background
		// save in getUserClassList writes to them. A DbException is only printed, so the view
		// still builds.
		DbUtils.DaoConfig config = new DbUtils.DaoConfig(getActivity());
		config.setDbName("RedDB");
		config.setDbVersion(3);
		db = DbUtils.create(config);
		try {
			db.createTableIfNotExist(ClassVO.class);
			db.createTableIfNotExist(TeacherVO.class);
			db.createTableIfNotExist(StudentVO.class);
			db.createTableIfNotExist(ParentVO.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("GET_PARENT_LIST");
		filter.addAction("GET_PARENT_MESSAGE_LIST");
		filter.addAction("CLASS_DELETE_REFRESH");
		filter.addAction("DELETE_MEMBER");
		filter.addAction("CHANGE_CLASS_NAME");
		filter.addAction("ADD_PARENT");
		filter.addAction("ADD_STUDENT");
		filter.addAction("CLASS_VIEW_REFRESH");
		filter.addAction("CHANGE_PHONE_NUMBER");
		filter.addAction("INVITE_PARENT_SELECT_ROLE");
		filter.addAction("AVATAR_UPDATE");
		// Registered on the activity here and unregistered in onDestroy, so each created view must
		// be paired with a destroy.
		getActivity().registerReceiver(broadcastReceiver, filter);
		getUserClassList();
		return view;
	}

	@Override public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(broadcastReceiver);
	}
	
	/**
	 * Every handled action except AVATAR_UPDATE reloads from the server. AVATAR_UPDATE only
	 * redraws the adapter's current data without fetching.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("CLASS_DELETE_REFRESH".equals(action)) {
				onRefresh();
			}
			if ("CHANGE_PHONE_NUMBER".equals(action)) {
				onRefresh();
			}
			if ("ADD_PARENT".equals(action)) {
				onRefresh();
			}
			if ("ADD_STUDENT".equals(action)) {
				onRefresh();
			}
			if ("CLASS_VIEW_REFRESH".equals(action)) {
				onRefresh();
			}
			if ("DELETE_MEMBER".equals(action)) {
				onRefresh();
			}
			if ("CHANGE_CLASS_NAME".equals(action)) {
				onRefresh();
			}
			if ("INVITE_PARENT_SELECT_ROLE".equals(action)) {
				onRefresh();
			}
			if ("AVATAR_UPDATE".equals(action)) {
				expandContactAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Runs on the main thread through the handler. It stops the pull-to-refresh spinner and hands
	 * the adapter the shared classes list.
	 */
	private void setAdapter() {
		memberListView.stopRefresh();
		expandContactAdapter.setClasses(classes);
		// A lone class is opened automatically. With two or more, all groups start collapsed.
		if (classes.size() == 1) {
			memberListView.expandGroup(0);
		}
		// An empty list, after a server error or an empty response, shows the no-class text
		// instead.
		if (classes.size() <= 0) {
			no_class_text.setVisibility(View.VISIBLE);
		} else {
			no_class_text.setVisibility(View.GONE);
		}
		expandContactAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Message 0 rebuilds the list from classes. Message 1, sent on network failure, only stops the
	 * spinner and leaves the previous data shown.
	 */
	private Handler handler = new Handler() {
		@Override public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				setAdapter();
				break;
			case 1:
				memberListView.stopRefresh();
				break;
			}
		}
	};

	/**
	 * Besides reloading, broadcasts FRAGMENT_REFRESH so that other receivers can refresh at the
	 * same time.
	 */
	@Override public void onRefresh() {
		getUserClassList();
		Intent intent = new Intent("FRAGMENT_REFRESH");
		getActivity().sendBroadcast(intent);
	}

	@Override public void onLoadMore() {
	}

	public void getUserClassList() {
		// Only user type "1" triggers a request; for any other type nothing is fetched and the
		// list keeps its contents.
		if ("1".equals(MyApplication.USER_INFO.getUserType())) {
			MyApplication.getInstance().addHearder();
			CommonUtils.showProgressDialog(getActivity(), "");
			MyApplication.client.get("http://app.example:8080/Api/Class/ApiTeacherGetUserClassMemberList",
				new AsyncHttpResponseHandler() {
					@Override public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						handler.sendEmptyMessage(1);
						CommonUtils.cancelProgressDialog();
					}
			
					@Override public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						CommonUtils.cancelProgressDialog();
						// The list is emptied before parsing. A server error therefore leaves it
						// empty, and a parse exception leaves only the classes added before the
						// failure.
						classes.clear();
						try {
							JSONObject jsonObject = new JSONObject(content);
							// On HasError the message and code are toasted. Message 0 is still
							// sent, so the spinner stops and the empty-state text appears.
							if (jsonObject.getBoolean("HasError")) {
								LogUtil.showToast(getActivity(), jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
								handler.sendEmptyMessage(0);
							} else {
								JSONArray jsonArray = jsonObject.getJSONArray("Data");
								// Only the first element of Data is read; its Class array holds
								// one JSON object per class.
								final JSONArray classArr = jsonArray.getJSONObject(0).getJSONArray("Class");
								final Gson gson = new Gson();
								if (classArr != null) {
									for (int i = 0; i < classArr.length(); i++) {
										// Child rows for this class: teachers are added first,
										// then students, in response order.
										List<Object> objs = new ArrayList<Object>();
										JSONObject obj = classArr.getJSONObject(i);
										ClassVO classvo = gson.fromJson(obj.toString(), ClassVO.class);
										try {
											if (obj.has("ClassUser")) {
												List<TeacherVO> teachers = gson.fromJson(obj.getJSONArray("ClassUser").toString(), new TypeToken<List<TeacherVO>>() {}.getType());
												for (TeacherVO teacherVO : teachers) {
													String id = teacherVO.getUser_ID();
													teacherVO.setClassid(classvo.getClass_ID());
													teacherVO.setUser_ID(String.valueOf(id) + classvo.getClass_ID());
													String name = teacherVO.getTrueName();
													// A teacher with no real name is shown by a masked
													// UserName. For an 11-character value such as
													// 13812345678 this gives 138****5678. A shorter
													// value makes substring throw, which the surrounding
													// catch absorbs, skipping the rest of this class's
													// teachers.
													if ("".equals(name) || name == null) {
														String number = teacherVO.getUserName();
														teacherVO.setTrueName(number.substring(0, 3) + "****" + number.substring(7, 11));
													}
													teacherVO.setUser_ID(id);
												}
												classvo.setClassUser(teachers);
											}
											objs.addAll(classvo.getClassUser());
										} catch (Exception e4) {
											e4.printStackTrace();
										}
										try {
											if (obj.has("ClassStudent")) {
												JSONArray studentArr = obj.getJSONArray("ClassStudent");
												List<StudentVO> students = new ArrayList<StudentVO>();
												for (int j = 0; j < studentArr.length(); j++) {
													JSONObject studentobj = studentArr.getJSONObject(j);
													StudentVO student = gson.fromJson(studentobj.toString(), StudentVO.class);
													// Each student's Parent array is required; if it is
													// missing, getJSONArray throws and the remaining
													// students of this class are skipped.
													JSONArray parentarr = studentobj.getJSONArray("Parent");
													List<ParentVO> parents = gson.fromJson(parentarr.toString(), new TypeToken<List<ParentVO>>() {}.getType());
													for (ParentVO parentVO : parents) {
														parentVO.setSID(student.getSID());
														parentVO.setClassid(classvo.getClass_ID());
														String id = parentVO.getUser_ID();
														parentVO.setUser_ID(String.valueOf(id) + student.getSID());
														parentVO.setUser_ID(id);
														}
													student.setParent(parents);
													student.setClass_ID(classvo.getClass_ID());
													String id = student.getSID();
													student.setSID(String.valueOf(id) + student.getClass_ID());
													student.setSID(id);
													students.add(student);
												}
												objs.addAll(students);
												classvo.setClassStudent(students);
											}
										} catch (Exception e4) {
											e4.printStackTrace();
										}
										classvo.setObjs(objs);
										classvo.setUserType(MyApplication.USER_INFO.getUserType());
										classvo.setUser_ID(MyApplication.USER_INFO.getUser_ID());
										classes.add(classvo);
										String tempClass_id = classvo.getClass_ID();
										classvo.setClass_ID(String.valueOf(tempClass_id) + MyApplication.USER_INFO.getUser_ID() + MyApplication.USER_INFO.getUserType());
										classvo.setClass_ID(tempClass_id);
									}
									// The UI is updated before any database work, so the list
									// appears without waiting for the save below.
									handler.sendEmptyMessage(0);
									// Parses classArr again from scratch rather than reusing the
									// display objects. Saved records get composite identifiers,
									// and the objects are never shown.
									new AsyncTask<Void, Void, Void>() {
										@Override protected Void doInBackground(Void... params) {
											try {
												// All four tables are wiped first, so a class or
												// member no longer in the response does not survive
												// in storage. A failed delete is printed and saving
												// continues.
												db.deleteAll(TeacherVO.class);
												db.deleteAll(ClassVO.class);
												db.deleteAll(ParentVO.class);
												db.deleteAll(StudentVO.class);
											} catch (DbException e) {
												e.printStackTrace();
											}
											for (int i = 0; i < classArr.length(); i++) {
												List<Object> objs = new ArrayList<Object>();
												try {
													JSONObject obj = classArr.getJSONObject(i);
													ClassVO classvo = gson.fromJson(obj.toString(), ClassVO.class);
													try {
														if (obj.has("ClassUser")) {
															JSONArray teacherArr = obj.getJSONArray("ClassUser");
															List<TeacherVO> teachers = gson.fromJson(teacherArr.toString(), new TypeToken<List<TeacherVO>>() {}.getType());
															for (TeacherVO teacherVO : teachers) {
																String id = teacherVO.getUser_ID();
																teacherVO.setClassid(classvo.getClass_ID());
																// The teacher is stored with its user ID followed by
																// the class ID, so one teacher in two classes yields
																// two stored values. The original ID is put back
																// after saving.
																teacherVO.setUser_ID(String.valueOf(id) + classvo.getClass_ID());
																db.saveOrUpdate(teacherVO);
																teacherVO.setUser_ID(id);
															}
															classvo.setClassUser(teachers);
														}
														objs.addAll(classvo.getClassUser());
													} catch (Exception e3) {
														e3.printStackTrace();
													}
													try {
														if (obj.has("ClassStudent")) {
															JSONArray studentArr = obj.getJSONArray("ClassStudent");
															List<StudentVO> students = new ArrayList<StudentVO>();
															for (int j = 0; j < studentArr.length(); j++) {
																JSONObject studentobj = studentArr.getJSONObject(j);
																StudentVO student = gson.fromJson(studentobj.toString(), StudentVO.class);
																JSONArray parentarr = studentobj.getJSONArray("Parent");
																List<ParentVO> parents = gson.fromJson(parentarr.toString(), new TypeToken<List<ParentVO>>() {}.getType());
																for (ParentVO parentVO : parents) {
																	parentVO.setSID(student.getSID());
																	// Parents stored here also take the student's URL,
																	// which the display path does not copy.
																	parentVO.setURL(student.getURL());
																	parentVO.setClassid(classvo.getClass_ID());
																	String id = parentVO.getUser_ID();
																	// Parent IDs are suffixed with the student's SID
																	// before saving, giving one stored value per parent
																	// per child.
																	parentVO.setUser_ID(String.valueOf(id) + student.getSID());
																	db.saveOrUpdate(parentVO);
																	parentVO.setUser_ID(id);
																}
																student.setParent(parents);
																student.setClass_ID(classvo.getClass_ID());
																String id = student.getSID();
																// Student SID is suffixed with the class ID for
																// storage, then restored.
																student.setSID(String.valueOf(id) + student.getClass_ID());
																db.saveOrUpdate(student);
																student.setSID(id);
																students.add(student);
															}
															objs.addAll(students);
															classvo.setClassStudent(students);
														}
													} catch (Exception e2) {
														e2.printStackTrace();
													}
													classvo.setObjs(objs);
													classvo.setUserType(MyApplication.USER_INFO.getUserType());
													classvo.setUser_ID(MyApplication.USER_INFO.getUser_ID());
													String tempClass_id = classvo.getClass_ID();
													// The class is stored under its ID plus the current
													// user's ID and type, keeping classes seen by
													// different accounts or roles apart. Any failure
													// inside one class is caught so the loop moves on to
													// the next class.
													classvo.setClass_ID(String.valueOf(tempClass_id) + MyApplication.USER_INFO.getUser_ID() + MyApplication.USER_INFO.getUserType());
													db.saveOrUpdate(classvo);
													classvo.setClass_ID(tempClass_id);
												} catch (Exception e1) {
													e1.printStackTrace();
												}
											}
											return null;
										}
									}.execute(new Void[]{null,null,null});
								}
							}
						} catch (Exception e) {
							// A parse failure still closes the dialog and posts message 0, so the
							// list shows whatever classes were built before the exception.
							e.printStackTrace();
							CommonUtils.cancelProgressDialog();
							handler.sendEmptyMessage(0);
						}
					}
				});
		}
	}
}

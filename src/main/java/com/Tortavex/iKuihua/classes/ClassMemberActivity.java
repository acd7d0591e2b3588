/*
 * Shows one class contact (a teacher, parent or student, chosen by the user_type extra) and lets
 * the viewer edit, invite or remove that member. onCreate reads the extras and shows one of three
 * sections. getData then fetches the member's detail; the response is parsed into classMember and
 * passed through the handler to compliteView, which fills the section. compliteView also builds
 * child and parent rows that reopen this activity for another member. Sex, birthday and course
 * edits are saved at once through UpUserInfo, while name, phone and role edits open other screens.
 * A broadcast receiver, registered in onCreate and unregistered in onDestroy, reloads or patches
 * the page when those screens report changes.
 */
package com.Tortavex.iKuihua.classes;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.ClassPopupAdapter;
import com.Tortavex.iKuihua.entry.ClassMemberVO;
import com.Tortavex.iKuihua.entry.CourseVO;
import com.Tortavex.iKuihua.entry.KidVo;
import com.Tortavex.iKuihua.entry.ParentVO;
import com.Tortavex.iKuihua.entry.StudentVO;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.UMBaseActivity;
import com.Tortavex.iKuihua.view.CustomDialog;
import com.Tortavex.iKuihua.view.time.ScreenInfo;
import com.Tortavex.iKuihua.view.time.WheelMain;
import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通讯录联系人页面
 */
public class ClassMemberActivity extends UMBaseActivity implements OnClickListener {

	/**
	 * The dialog currently shown by showDialog. Each call replaces it, and the birthday
	 * confirm/cancel and gender handlers cancel whichever one is current, so only the most recent
	 * bottom dialog can be closed through them.
	 */
	private Dialog builder = null;
	private ImageView next_iv7, next_iv10;
	private TextView teacher_name;
	private ImageView identity_active;
	private TextView teacher_phone_number;
	private TextView teacher_name2, student_name_2, parent_name2;
	private TextView teacher_phone_number2, parent_phone_number2;
	private TextView teacher_sex, student_sex;
	private TextView teacher_Course_Name;
	private TextView teacher_BirthDay, student_b;
	/**
	 * Read from the isDepart extra. When it is 1, compliteView hides depart_RL; any other value
	 * leaves the row as laid out.
	 */
	private int isDepart = 0;
	/**
	 * Chooses the visible section and the branch taken in compliteView, onClick and tipDelete: 1
	 * shows teacher_LL, 2 parent_LL and 3 student_LL. A missing extra gives 0, and then no section
	 * is switched on.
	 */
	private int user_type;
	private long Class_ID;
	/**
	 * Id of the member shown, sent to every server call. When a child row opens this activity as
	 * type 3, it carries the kid's SID, which is why removeStudentApi and the add-parent button
	 * pass it as SID.
	 */
	private long UserID;
	/**
	 * Forwarded unchanged to the detail request, the role chooser and any parent row opened from
	 * here; it is 0 when the extra is absent.
	 */
	private int SID;
	/**
	 * Last member parsed by getData, null until the first successful response. onClick and the
	 * receiver check it before use, while compliteView assumes it is set because it only runs
	 * after a parse.
	 */
	private ClassMemberVO classMember;
	private RelativeLayout layout_back;
	private ImageView teacher_acatar, parent_acatar, student_acatar;
	private TextView parent_name;
	private ImageView parentidentity_active;
	private TextView student_name;
	private RelativeLayout change_teacher_name_rl, change_parent_name_rl, change_student_name_rl;
	private TextView tv_title;
	private TextView parent_phone_number, student_phone_number;
	private LinearLayout parent_LL, teacher_LL, student_LL;
	private RelativeLayout choose_RL, teacher_choose_date, Course_RL, student_sex_RL, student_date_RL, depart_RL;
	private Button invite_parent_btn, invite_teacher_btn, remove_teacher_btn, remove_parent_btn, remove_student_btn, add_student_parent_btn;
	private LinearLayout my_chile_ll, other_parent_LL, child_parent_LL;
	private TextView other_parent_tv;
	/**
	 * phone and relation come from an ADD_PARENT broadcast; compliteView uses them to find the
	 * newly added parent in the reloaded data.
	 */
	private String phone;
	private String relation;
	private String parentName;
	private String teacher_first_phone, teacher_two_phone, parent_first_phone, parent_two_phone;
	private TextView confirm;
	private TextView cancel;

	/**
	 * Null means the course picker must be built again. The background-touch and item-click
	 * handlers null it after dismissing, so the next open rebuilds it with the current selection.
	 */
	PopupWindow popupWindow;
	private ClassPopupAdapter classPopupAdapter;
	private String className;

	private DbUtils db;
	private View birthday_dialog;
	private WheelMain wheelMain;

	/**
	 * Course chosen in the picker, passed as the highlighted item when the picker is rebuilt; it
	 * is null until a choice is made.
	 */
	protected CourseVO selectCourse;
	private List<CourseVO> courseVOs = new ArrayList<CourseVO>();
	/**
	 * Holds the same courses as courseVOs but typed as Object for ClassPopupAdapter. The item
	 * click casts each entry back to CourseVO, so only CourseVO may be put here.
	 */
	private List<Object> objs = new ArrayList<Object>();

	private List<KidVo> kidVos;
	private LinearLayout child_view;
	private LinearLayout parent_view;
	private List<ParentVO> parentVOs;
	private List<ParentVO> otherParentVOs;

	/**
	 * Sex codes recorded after a choice in genderDialog: 1 for 男 and 2 for 女, the same codes
	 * compliteView reads from getSex.
	 */
	private int student_sex_string;
	private int teacher_sex_string;

	private Intent intent;
	private View gender_dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_member);
		classPopupAdapter = new ClassPopupAdapter(this);
		// The receiver is registered before getData, so a refresh broadcast that arrives while the
		// first request is in flight is not missed.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ADD_PARENT");
		intentFilter.addAction("CHANGE_PHONE_NUMBER");
		intentFilter.addAction("INVITE_PARENT_SELECT_ROLE");
		intentFilter.addAction("AVATAR_UPDATE");
		registerReceiver(broadcastReceiver, intentFilter);
		db = CommonUtils.getAvtarDb(this);
		// Views must be bound before the switch below toggles section visibility; otherwise
		// teacher_LL and the other sections would still be null.
		initView();
		intent = getIntent();
		// 班级名称
		className = intent.getStringExtra("className");
		parentName = intent.getStringExtra("parentName");
		user_type = intent.getIntExtra("user_type", 0);
		UserID = intent.getLongExtra("UserID", 0);
		Class_ID = intent.getLongExtra("Class_ID", 0);
		isDepart = intent.getIntExtra("isDepart", 0);
		SID = intent.getIntExtra("SID", 0);

		// Courses are fetched only for a teacher, because only the teacher section has the course
		// row that opens the picker.
		switch (user_type) {
		case 1:
			teacher_LL.setVisibility(View.VISIBLE);
			parent_LL.setVisibility(View.GONE);
			student_LL.setVisibility(View.GONE);
			getCourse();
			break;
		case 2:
			teacher_LL.setVisibility(View.GONE);
			parent_LL.setVisibility(View.VISIBLE);
			student_LL.setVisibility(View.GONE);
			break;
		case 3:
			teacher_LL.setVisibility(View.GONE);
			parent_LL.setVisibility(View.GONE);
			student_LL.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}

		// Starts the detail request; the views are filled later from the response, not here.
		getData();

	}

	/**
	 * getData's response handler posts here. The Handler belongs to the main thread's looper, so
	 * compliteView may touch views; the message contents are ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			compliteView();
		}
	};

	/**
	 * Phone numbers are masked by keeping characters 0-2 and 7-10, so "13812345678" becomes "138"
	 * + "****" + "5678". The user name therefore needs at least 11 characters, since substring(7,
	 * 11) throws on a shorter one.
	 */
	protected void compliteView() {
		// "".equals is false for null, so the null check that follows still catches a missing
		// name; both cases fall back to the masked phone number as the title.
		if ("".equals(classMember.getTrueName()) || classMember.getTrueName() == null) {

			String number = classMember.getUserName();
			tv_title.setText(number.substring(0, 3) + "****" + number.substring(7, 11));

		} else {
			tv_title.setText(classMember.getTrueName());
		}

		if (isDepart == 1) {
			depart_RL.setVisibility(View.GONE);
		}

		kidVos = classMember.getKid();
		parentVOs = classMember.getParent();
		// After an ADD_PARENT broadcast, the parent whose user name equals the received phone gets
		// the received relation and is broadcast as ADD_PARENT_MANGER. With no pending phone,
		// nothing is sent.
		if (phone != null && !"".equals(phone) && parentVOs != null) {
			for (ParentVO parentVO : parentVOs) {
				if (phone.equals(parentVO.getUserName())) {
					Intent intent = new Intent("ADD_PARENT_MANGER");
					parentVO.setRela(relation);
					intent.putExtra("phone", parentVO);
					sendBroadcast(intent);
				}
			}
		}
		otherParentVOs = classMember.getOtherParent();

		if (user_type == 1) {
			if ("".equals(classMember.getTrueName()) || classMember.getTrueName() == null) {

				String number = classMember.getUserName();
				teacher_name.setText(number.substring(0, 3) + "****" + number.substring(7, 11));
				teacher_name2.setText(number.substring(0, 3) + "****" + number.substring(7, 11));

			} else {
				teacher_name.setText(classMember.getTrueName());
				teacher_name2.setText(classMember.getTrueName());
			}

			// isInitialize "1" shows the inactive tag and the invite button. Any other value shows
			// the activated tag and hides both the invite button and the next_iv7 arrow, in line
			// with onClick, which opens the phone change screen only for "1".
			if ("1".equals(classMember.getIsInitialize())) {
				identity_active.setBackgroundResource(R.drawable.icon_tag_inactive);
				invite_teacher_btn.setVisibility(View.VISIBLE);

			} else {
				identity_active.setBackgroundResource(R.drawable.icon_tag_activated);
				invite_teacher_btn.setVisibility(View.GONE);
				next_iv7.setVisibility(View.INVISIBLE);
			}

			String number = classMember.getUserName();
			teacher_phone_number.setText("  教师手机 : " + number.substring(0, 3) + "****" + number.substring(7, 11));
			teacher_first_phone = number.substring(0, 3) + "****" + number.substring(7, 11);
			teacher_phone_number2.setText(number.substring(0, 3) + "****" + number.substring(7, 11));

			// Sex "1" shows 男 and "2" shows 女; any other value leaves the text as it was.
			if ("1".equals(classMember.getSex())) {
				teacher_sex.setText("男");
			} else if ("2".equals(classMember.getSex())) {
				teacher_sex.setText("女");
			}

			teacher_Course_Name.setText(classMember.getCourse_Name());
			teacher_BirthDay.setText(classMember.getBirthDay());
			CommonUtils.changeAvatarByByUserId(db, classMember.getURL(), classMember.getUser_ID(), teacher_acatar);

		}
		// For a parent, the name comes from the parentName extra rather than from classMember, and
		// the relation label comes from getRela.
		if (user_type == 2) {
			CommonUtils.changeAvatarByByUserId(db, classMember.getURL(), classMember.getUser_ID(), parent_acatar);
			parent_name.setText(parentName);
			parent_name2.setText(classMember.getRela());
			tv_title.setText(parentName);

			if ("1".equals(classMember.getIsInitialize())) {
				parentidentity_active.setBackgroundResource(R.drawable.icon_tag_inactive);
				invite_parent_btn.setVisibility(View.VISIBLE);

			} else {
				parentidentity_active.setBackgroundResource(R.drawable.icon_tag_activated);
				invite_parent_btn.setVisibility(View.GONE);
			}

			String number = classMember.getUserName();
			parent_phone_number.setText("  家长手机 : " + number.substring(0, 3) + "****" + number.substring(7, 11));
			parent_first_phone = number.substring(0, 3) + "****" + number.substring(7, 11);
			parent_phone_number2.setText(number.substring(0, 3) + "****" + number.substring(7, 11));

			// 我的孩子
			if (kidVos != null && kidVos.size() > 0) {

				// Rows are cleared first because compliteView runs again after each refresh
				// broadcast; without this the list would collect duplicates.
				my_chile_ll.removeAllViews();
				for (KidVo kidVo : kidVos) {

					// Only kids in this class get a row. The long Class_ID is turned into a string
					// and compared with the kid's string Class_ID, so 42 matches "42" but not
					// "042".
					if (String.valueOf(Class_ID).equals(kidVo.getClass_ID())) {
						child_view = (LinearLayout) LayoutInflater.from(ClassMemberActivity.this).inflate(R.layout.child_my_ll, null);

						TextView child_name_tv = (TextView) child_view.findViewById(R.id.child_name_tv);
						TextView child_class_name = (TextView) child_view.findViewById(R.id.child_class_name);

						child_class_name.setText(kidVo.getName());
						child_name_tv.setText(kidVo.getTrueName());

						child_view.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) { // 查看学生

								// Reopens this activity as a student (type 3) with the kid's SID
								// as UserID. Long.parseLong throws NumberFormatException if the
								// SID is not numeric, and SID and isDepart are not passed, so they
								// default to 0 on the new page.
								Intent intent = new Intent(ClassMemberActivity.this, ClassMemberActivity.class);
								intent.putExtra("user_type", 3);
								intent.putExtra("UserID", Long.parseLong(kidVo.getSID()));
								intent.putExtra("Class_ID", Class_ID);
								intent.putExtra("className", className);
								startActivity(intent);
							}
						});
						my_chile_ll.addView(child_view);
					}

				}

			}

			// Lists the other parents of the same child; when there are none, the section header
			// is hidden instead.
			if (otherParentVOs != null && otherParentVOs.size() > 0) {
				other_parent_LL.removeAllViews();

				for (final ParentVO parentVO : otherParentVOs) {
					parent_view = (LinearLayout) LayoutInflater.from(ClassMemberActivity.this).inflate(R.layout.other_parent_ll, null);

					TextView tab_jiashu = (TextView) parent_view.findViewById(R.id.tab_jiashu);
					final TextView is_active = (TextView) parent_view.findViewById(R.id.is_active);
					TextView other_parent_phone = (TextView) parent_view.findViewById(R.id.other_parent_phone);

					tab_jiashu.setText(parentVO.getTrueName());
					// next_iv10 is one view on the page, not one per row, so it becomes invisible
					// as soon as any other parent is not activated. Activated parents get the
					// fixed text color.
					if ("1".equals(parentVO.getIsInitialize())) {
						is_active.setText("未激活");
						next_iv10.setVisibility(View.INVISIBLE);

					} else {
						is_active.setText("已激活");
						is_active.setTextColor(0xff3eb37a);
					}
					String other_number = parentVO.getUserName();
					other_parent_phone.setText(other_number.substring(0, 3) + "****" + other_number.substring(7, 11));

					parent_view.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) { // 查看另一家长

							// Opening another parent passes this page's SID, so the next page
							// requests the same child context.
							Intent intent = new Intent(ClassMemberActivity.this, ClassMemberActivity.class);
							intent.putExtra("user_type", 2);
							intent.putExtra("UserID", Long.parseLong(parentVO.getUser_ID()));
							intent.putExtra("Class_ID", Class_ID);
							intent.putExtra("SID", SID);
							intent.putExtra("className", className);
							startActivity(intent);

						}
					});

					other_parent_LL.addView(parent_view);
				}
			} else {
				other_parent_tv.setVisibility(View.GONE);
			}
		}
		// In the student section, student_phone_number shows the class name rather than a phone
		// number.
		if (user_type == 3) {
			CommonUtils.changeAvatarByByUserId(db, classMember.getURL(), classMember.getUser_ID(), student_acatar);

			student_name.setText(classMember.getTrueName());
			student_phone_number.setText(className);
			student_name_2.setText(classMember.getTrueName());
			student_b.setText(classMember.getBirthDay());
			if ("1".equals(classMember.getSex())) {
				student_sex.setText("男");
			} else if ("2".equals(classMember.getSex())) {
				student_sex.setText("女");
			}
			// The remove button shows only when the student has no linked parents. With at least
			// one parent it is hidden and parent rows are built instead.
			if (parentVOs != null && parentVOs.size() > 0) {

				remove_student_btn.setVisibility(View.GONE);
				child_parent_LL.removeAllViews();

				for (final ParentVO parentVO : parentVOs) {
					parent_view = (LinearLayout) LayoutInflater.from(ClassMemberActivity.this).inflate(R.layout.other_parent_ll, null);
					TextView tab_jiashu = (TextView) parent_view.findViewById(R.id.tab_jiashu);
					TextView is_active = (TextView) parent_view.findViewById(R.id.is_active);
					TextView other_parent_phone = (TextView) parent_view.findViewById(R.id.other_parent_phone);

					tab_jiashu.setText(parentVO.getTrueName());
					if ("1".equals(parentVO.getIsInitialize())) {
						is_active.setText("未激活");

					} else {
						is_active.setText("已激活");
						is_active.setTextColor(0xff3eb37a);
					}

					String other_number = parentVO.getUserName();
					other_parent_phone.setText(other_number.substring(0, 3) + "****" + other_number.substring(7, 11));

					parent_view.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) { // 查看家长

							// Works like the other-parent rows: the page reopens as type 2 with
							// the parent's numeric user id.
							Intent intent = new Intent(ClassMemberActivity.this, ClassMemberActivity.class);
							intent.putExtra("user_type", 2);
							intent.putExtra("UserID", Long.parseLong(parentVO.getUser_ID()));
							intent.putExtra("Class_ID", Class_ID);
							intent.putExtra("SID", SID);
							intent.putExtra("className", className);
							startActivity(intent);

						}
					});

					child_parent_LL.addView(parent_view);

				}
			} else {

				remove_student_btn.setVisibility(View.VISIBLE);
			}

		}
	}

	/**
	 * 获取地址簿联系人详情数据
	 */
	private void getData() {
		// The query carries UserID, Class_ID, user_type and SID, so the same endpoint serves all
		// three member types.
		String url = "http://school.example:8080/Api/Class/ApiGetAddressUserInfoNew?UserID=" + UserID + "&Class_ID=" + Class_ID + "&UserType=" + user_type + "&SID=" + SID;

		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				LogUtil.showTost("加载失败，请检查网络");
			}

			@Override
			public void onSuccess(int arg0, String arg1) {
				super.onSuccess(arg0, arg1);
				try {
					JSONObject jsonObject = new JSONObject(arg1);
					// Server errors arrive as HasError true with Message and ErrorCode, shown as a
					// toast. A missing key or a malformed body throws JSONException, which is
					// caught below and shown as a generic failure toast.
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(ClassMemberActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
					} else {

						JSONArray ja = jsonObject.getJSONArray("Data");
						Gson gson = new Gson();
						if (ja != null) {
							// Each array element replaces classMember and posts one message. The
							// messages run only after this callback returns, so with several
							// entries every compliteView call sees the last one; an empty array
							// leaves the screen unfilled.
							for (int i = 0; i < ja.length(); i++) {
								JSONObject obj = ja.getJSONObject(i);
								classMember = gson.fromJson(obj.toString(), ClassMemberVO.class);
								handler.sendEmptyMessage(0);
							}
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					LogUtil.showTost("加载失败");
				}
			}

		});

	}

	/**
	 * 获取课程
	 */
	public void getCourse() {
		// Loads this teacher's selectable courses into courseVOs and objs. Network failures are
		// silent and leave the picker empty.
		String url = "http://school.example:8080/Api/Common/ApiGetOtherCourseList?User_ID=" + UserID;
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
			}

			@Override
			public void onSuccess(int arg0, String arg1) {
				super.onSuccess(arg0, arg1);
				try {
					JSONObject jsonObject = new JSONObject(arg1);
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(ClassMemberActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
					} else {
						JSONArray ja = jsonObject.getJSONArray("Data");
						Gson gson = new Gson();
						if (ja != null) {
							// Each call appends without clearing the lists. onCreate calls it
							// once, so the lists hold a single copy of the server list.
							for (int i = 0; i < ja.length(); i++) {
								JSONObject obj = ja.getJSONObject(i);
								CourseVO courseVO = gson.fromJson(obj.toString(), CourseVO.class);
								courseVOs.add(courseVO);
							}

							for (CourseVO course : courseVOs) {
								objs.add(course);
							}

							return;
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}

	// 修改信息
	public void UpUserInfo(String UserID, String UserType, String TrueName, String UserName, String Sex, String BirthDay, String Course, String ClassID) {
		// Each caller changes one field and passes "" for the rest. For example, a sex change
		// sends Sex "1" or "2" with empty name, birthday and course.
		RequestParams params = new RequestParams();
		params.put("UserID", UserID);
		params.put("UserType", UserType);
		params.put("TrueName", TrueName);
		params.put("BirthDay", BirthDay);
		params.put("Sex", Sex);
		params.put("Course", Course);
		params.put("ClassID", ClassID);

		// Success toasts the server's Message whatever it says. Failure only cancels the shared
		// progress dialog through CommonUtils.
		MyApplication.client.post("http://school.example:8080/Api/User/ApiAdressUpUser", params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int arg0, String arg1) {
				super.onSuccess(arg0, arg1);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(arg1);
					LogUtil.showTost(jsonObject.getString("Message"));
					"修改成功！".equals(jsonObject.getString("Message"));

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Binds the views of all three sections, including the hidden ones, so later code can set any
	 * of them regardless of user_type. Their clicks are routed to onClick.
	 */
	private void initView() {
		next_iv10 = (ImageView) getView(R.id.next_iv10);
		next_iv7 = (ImageView) getView(R.id.next_iv7);
		depart_RL = (RelativeLayout) getView(R.id.depart_RL);
		add_student_parent_btn = (Button) getView(R.id.add_student_parent_btn);
		teacher_LL = (LinearLayout) getView(R.id.teacher_LL);
		parent_LL = (LinearLayout) getView(R.id.parent_LL);
		student_LL = (LinearLayout) getView(R.id.student_LL);
		teacher_name = (TextView) getView(R.id.teacher_name);
		identity_active = (ImageView) getView(R.id.identity_active);
		teacher_phone_number = (TextView) getView(R.id.teacher_phone_number);
		teacher_name2 = (TextView) getView(R.id.teacher_name2);
		teacher_phone_number2 = (TextView) getView(R.id.teacher_phone_number2);
		teacher_sex = (TextView) getView(R.id.teacher_sex);
		teacher_Course_Name = (TextView) getView(R.id.teacher_Course_Name);
		teacher_BirthDay = (TextView) getView(R.id.teacher_BirthDay);
		layout_back = (RelativeLayout) getView(R.id.layout_back);
		teacher_acatar = (ImageView) getView(R.id.teacher_acatar);
		parent_acatar = (ImageView) getView(R.id.parent_acatar);
		parent_name = (TextView) getView(R.id.parent_name);
		parentidentity_active = (ImageView) getView(R.id.parentidentity_active);
		parent_phone_number = (TextView) getView(R.id.parent_phone_number);
		parent_name2 = (TextView) getView(R.id.parent_name2);
		parent_phone_number2 = (TextView) getView(R.id.parent_phone_number2);
		my_chile_ll = (LinearLayout) getView(R.id.my_chile_ll);
		other_parent_LL = (LinearLayout) getView(R.id.other_parent_LL);
		other_parent_tv = (TextView) getView(R.id.other_parent_tv);
		child_parent_LL = (LinearLayout) getView(R.id.child_parent_LL);
		student_acatar = (ImageView) getView(R.id.student_acatar);
		student_name = (TextView) getView(R.id.student_name);
		student_phone_number = (TextView) getView(R.id.student_phone_number);
		student_name_2 = (TextView) getView(R.id.student_name_2);
		student_sex = (TextView) getView(R.id.student_sex);
		student_b = (TextView) getView(R.id.student_b);
		tv_title = (TextView) getView(R.id.tv_title);
		// The sex row is bound from the id teacher_choose_RL, and onClick matches it by that id.
		choose_RL = (RelativeLayout) getView(R.id.teacher_choose_RL);
		teacher_choose_date = (RelativeLayout) getView(R.id.teacher_choose_date);
		student_sex_RL = (RelativeLayout) getView(R.id.student_sex_RL);
		student_date_RL = (RelativeLayout) getView(R.id.student_date_RL);
		Course_RL = (RelativeLayout) getView(R.id.Course_RL);
		invite_parent_btn = (Button) getView(R.id.invite_parent_btn);
		invite_teacher_btn = (Button) getView(R.id.invite_teacher_btn);
		remove_teacher_btn = (Button) getView(R.id.remove_teacher_btn);
		remove_parent_btn = (Button) getView(R.id.remove_parent_btn);
		remove_student_btn = (Button) getView(R.id.remove_student_btn);
		change_teacher_name_rl = (RelativeLayout) getView(R.id.change_teacher_name_rl);
		change_parent_name_rl = (RelativeLayout) getView(R.id.change_parent_name_rl);
		change_student_name_rl = (RelativeLayout) getView(R.id.change_student_name_rl);
		change_student_name_rl.setOnClickListener(this);
		change_parent_name_rl.setOnClickListener(this);
		change_teacher_name_rl.setOnClickListener(this);
		parent_phone_number2.setOnClickListener(this);
		teacher_phone_number2.setOnClickListener(this);
		add_student_parent_btn.setOnClickListener(this);
		remove_student_btn.setOnClickListener(this);
		remove_parent_btn.setOnClickListener(this);
		remove_teacher_btn.setOnClickListener(this);
		invite_parent_btn.setOnClickListener(this);
		invite_teacher_btn.setOnClickListener(this);
		Course_RL.setOnClickListener(this);
		student_date_RL.setOnClickListener(this);
		student_sex_RL.setOnClickListener(this);
		teacher_choose_date.setOnClickListener(this);
		choose_RL.setOnClickListener(this);
		layout_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A single dispatcher handles all sections, plus the birthday dialog's confirm and cancel
		// buttons. Those two are wired in selectTime and can only be tapped while that dialog is
		// open.
		switch (v.getId()) {
		case R.id.layout_back:// 返回
			onBackPressed();
			break;
		case R.id.change_teacher_name_rl: // 修改教师昵称
			Intent teacher_name = new Intent(ClassMemberActivity.this, ChangeNameActivity.class);
			teacher_name.putExtra("Class_ID", Class_ID);
			teacher_name.putExtra("UserID", UserID);
			teacher_name.putExtra("UserType", user_type);
			// The currently displayed name is sent under the key old_phone.
			teacher_name.putExtra("old_phone", teacher_name2.getText());
			startActivity(teacher_name);
			break;
		case R.id.teacher_phone_number2:// 修改教师手机号
			// Changing the phone works only after the detail has loaded and before activation
			// (isInitialize "1"); otherwise the tap does nothing. The masked number is what gets
			// sent as old_phone.
			if (classMember != null && "1".equals(classMember.getIsInitialize())) {
				Intent intent_phone = new Intent(ClassMemberActivity.this, ChangePhoneNumberActivity.class);
				intent_phone.putExtra("Class_ID", Class_ID);
				intent_phone.putExtra("UserID", UserID);
				intent_phone.putExtra("UserType", user_type);
				intent_phone.putExtra("old_phone", teacher_phone_number2.getText());
				startActivity(intent_phone);
			}
			break;
		case R.id.teacher_choose_RL:
			genderDialog();
			break;
		case R.id.Course_RL: // 课程
			// Builds the picker if none exists, then shows it at the bottom of the window. If the
			// course request has not answered yet, the list is empty.
			getPopupWindow(objs, selectCourse);
			popupWindow.showAtLocation(v, Gravity.BOTTOM, -1, -1);
			break;
		case R.id.teacher_choose_date: // 教师生日 选择时间
			selectTime();
			break;
		case R.id.invite_teacher_btn:// 邀请教师
			inviteApi();
			break;
		case R.id.remove_teacher_btn:// 删除教师
			tipDelete(user_type);
			break;
		case R.id.change_parent_name_rl: // 修改家长角色
			// Opens the role chooser in invite-parent mode for this user and SID. The receiver
			// below updates the labels on INVITE_PARENT_SELECT_ROLE.
			Intent i1 = new Intent();
			i1.setClass(ClassMemberActivity.this, RoleChooesActivity.class);

			i1.putExtra("fromMangerClass", true);
			i1.putExtra("fromType", "InviteParent");
			i1.putExtra("User_ID", UserID);
			i1.putExtra("SID", SID);
			startActivity(i1);

			break;
		case R.id.parent_phone_number2:// 修改家长手机号
			// Uses the same rule as the teacher phone row: editable only before activation.
			if (classMember != null && "1".equals(classMember.getIsInitialize())) {
				Intent intent_phone = new Intent(ClassMemberActivity.this, ChangePhoneNumberActivity.class);
				intent_phone.putExtra("Class_ID", Class_ID);
				intent_phone.putExtra("UserID", UserID);
				intent_phone.putExtra("UserType", user_type);
				intent_phone.putExtra("old_phone", parent_phone_number2.getText());
				startActivity(intent_phone);
			}
			break;
		case R.id.invite_parent_btn:// 邀请家长
			inviteApi();
			break;
		case R.id.remove_parent_btn:// 删除家长
			tipDelete(user_type);
			break;

		case R.id.change_student_name_rl: // 修改学生昵称
			Intent student_name = new Intent(ClassMemberActivity.this, ChangeNameActivity.class);
			student_name.putExtra("Class_ID", Class_ID);
			student_name.putExtra("UserID", UserID);
			student_name.putExtra("UserType", user_type);
			student_name.putExtra("old_phone", student_name_2.getText());
			startActivity(student_name);
			break;
		case R.id.student_sex_RL: // 学生性别
			genderDialog();
			break;
		case R.id.student_date_RL: // 学生 生日 选择时间
			selectTime();
			break;
		case R.id.add_student_parent_btn: // 学生加关联家长
		{
			// The invite screen receives a StudentVO carrying this class id and UserID as the SID,
			// both as strings.
			Intent intent = new Intent(this, InviteMyParentActivity.class);
			StudentVO studentVO = new StudentVO();
			studentVO.setClass_ID(Class_ID + "");
			studentVO.setSID(UserID + "");
			intent.putExtra("studentVO", studentVO);
			startActivity(intent);
		}
			break;
		case R.id.remove_student_btn:// 删除学生
			tipDelete(user_type);
			break;

		// Shows the wheel's current value and saves it at once for a teacher or a student. For a
		// parent nothing is saved, but the dialog still closes. wheelMain and builder are set by
		// selectTime, the only place this button is wired.
		case R.id.confirm: // 生日 ，确定
			String time = wheelMain.getTime();
			if (user_type == 1) {
				teacher_BirthDay.setText(time);
				UpUserInfo(UserID + "", user_type + "", "", "", "", time, "", Class_ID + "");
			}
			if (user_type == 3) {
				student_b.setText(time);
				UpUserInfo(UserID + "", user_type + "", "", "", "", time, "", Class_ID + "");
			}
			builder.cancel();
			break;
		case R.id.cancel:
			builder.cancel();
			break;

		default:
			break;
		}
	}

	/**
	 * 提示删除
	 */
	private void tipDelete(final int user_type) {
		// The parameter shadows the field. On confirm, types 1 and 2 go to removeApi and type 3
		// goes to removeStudentApi; any other type only closes the dialog.
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("是否删除？");
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.dismiss();
				if (user_type == 1 || user_type == 2) {
					removeApi();
				}
				if (user_type == 3) {
					removeStudentApi();
				}
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	// 删除
	public void removeApi() {
		// Removes a teacher or parent from the class by UserID, ClassID and UserType. Network
		// failures are silent and the page stays open.
		String url = "http://school.example:8080/Api/Class/ApiRemoveUser?UserID=" + UserID + "&ClassID=" + Class_ID + "&UserType=" + user_type;
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
			}

			@Override
			public void onSuccess(int arg0, String arg1) {
				super.onSuccess(arg0, arg1);
				try {
					JSONObject jsonObject = new JSONObject(arg1);
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(ClassMemberActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
					} else {
						LogUtil.showTost(jsonObject.getString("Message"));

						// 广播，删除联系人
						Intent intent = new Intent();
						intent.setAction("DELETE_MEMBER");
						intent.putExtra("id", UserID);
						sendBroadcast(intent);
						ClassMemberActivity.this.finish();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 删除
	public void removeStudentApi() {
		// Clears a student from the class. UserID holds the student's SID here because student
		// pages are opened with the kid's SID. No broadcast is sent; the page just closes on
		// success.
		String url = "http://school.example:8080/Api/Class/ApiClearStudent?SID=" + UserID + "&ClassID=" + Class_ID;
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
			}

			@Override
			public void onSuccess(int arg0, String arg1) {
				super.onSuccess(arg0, arg1);
				try {
					JSONObject jsonObject = new JSONObject(arg1);
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(ClassMemberActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
					} else {
						LogUtil.showTost(jsonObject.getString("Message"));

						ClassMemberActivity.this.finish();

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 邀请
	public void inviteApi() {
		// Sends the invitation for the shown member. Only a toast reports the outcome, and the
		// inactive tag does not change until the next reload.
		String url = "http://school.example:8080/Api/class/ApiAddressInviteUser?UserID=" + UserID + "&Class_ID=" + Class_ID + "&UserType=" + user_type;
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
			}

			@Override
			public void onSuccess(int arg0, String arg1) {
				super.onSuccess(arg0, arg1);
				try {
					JSONObject jsonObject = new JSONObject(arg1);
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(ClassMemberActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
					} else {
						LogUtil.showTost(jsonObject.getString("Message"));

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * An existing picker is reused as is, ignoring objs and obj. A new one is built only when the
	 * field is null.
	 */
	private void getPopupWindow(List<Object> objs, Object obj) {

		if (null == popupWindow) {
			initPopuptWindow(objs, obj);
		}
	}

	private void initPopuptWindow(final List<Object> objs, Object selectObj) {

		View contactView = LayoutInflater.from(this).inflate(R.layout.class_pop_window, null);
		try {
			// Hides the soft keyboard. getCurrentFocus can return null when no view has focus, and
			// the resulting exception is caught so the picker still opens.
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		ListView listView = (ListView) contactView.findViewById(R.id.listview);
		View bgView = contactView.findViewById(R.id.pop_bg_view);
		TextView title = (TextView) contactView.findViewById(R.id.title);


		// The shared adapter receives the list and the current selection on every rebuild.
		classPopupAdapter.setObjs(objs);
		classPopupAdapter.setSelectObj(selectObj);
		title.setText("选择学科");
		listView.setAdapter(classPopupAdapter);

		// Touching the background view dismisses the window and forgets it. Returning false lets
		// the touch continue to other handlers.
		bgView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow != null) {
					popupWindow.dismiss();
					popupWindow = null;
				}
				return false;
			}

		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes objs directly. The chosen course's name is shown, the course is
				// stored as selectCourse, and its Course_ID is saved on the server right away.
				Object object = objs.get(position);
				CourseVO vo = (CourseVO) object;
				String name = null;

				teacher_Course_Name.setText(((CourseVO) object).getCourse_Name());
				selectCourse = (CourseVO) object;
				name = ((CourseVO) object).getCourse_ID();

				UpUserInfo(UserID + "", user_type + "", "", "", "", "", name, Class_ID + "");

				if (popupWindow != null) {
					popupWindow.dismiss();
					popupWindow = null;
				}
			}

		});
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();

		// The window is sized to the whole display, with the list and background view laid out
		// inside it.
		popupWindow = new PopupWindow(contactView, display.getWidth(), display.getHeight());
		popupWindow.setFocusable(true);
		popupWindow.update();
		popupWindow.setOutsideTouchable(true);

		// PopupWindow reacts to outside touches and the back key only when it has a background
		// drawable; an empty BitmapDrawable supplies one without drawing anything.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/**
	 * Builds a new bottom dialog with a date wheel on every call. Its confirm and cancel buttons
	 * route back to onClick.
	 */
	public void selectTime() {

		birthday_dialog = LayoutInflater.from(ClassMemberActivity.this).inflate(R.layout.dialog_selecttime, null);
		confirm = (TextView) birthday_dialog.findViewById(R.id.confirm);
		cancel = (TextView) birthday_dialog.findViewById(R.id.cancel);
		ScreenInfo screenInfo = new ScreenInfo(this);
		wheelMain = new WheelMain(birthday_dialog);
		wheelMain.screenheight = screenInfo.getHeight();
		// Calendar.MONTH is zero-based, so January is passed as 0; the wheel starts on today's
		// date.
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);

		wheelMain.initDateTimePicker(2, year, month, day, 0);
		confirm.setOnClickListener(this);
		cancel.setOnClickListener(this);

		showDialog(birthday_dialog);

	}

	/**
	 * 显示选择更改性别框
	 */
	public void genderDialog() {
		// Reuses the avatar dialog layout and relabels its three text views: the tip becomes 男,
		// the confirm becomes 女 and the cancel becomes 取消.
		gender_dialog = LayoutInflater.from(ClassMemberActivity.this).inflate(R.layout.dialog_add_avatar, null);
		TextView gender_tip = (TextView) gender_dialog.findViewById(R.id.delete_tip);
		TextView gender_confirm = (TextView) gender_dialog.findViewById(R.id.delete_confirm);
		TextView gender_cancel = (TextView) gender_dialog.findViewById(R.id.delete_cancel);

		gender_confirm.setText("女");
		gender_cancel.setText("取消");
		gender_tip.setText("男");
		// Each choice closes the dialog, updates the shown text and saves sex code "1" or "2" for
		// a teacher or a student. For a parent nothing is saved.
		gender_tip.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				builder.cancel();

				if (user_type == 1) {
					teacher_sex.setText("男");
					teacher_sex_string = 1;
					UpUserInfo(UserID + "", user_type + "", "", "", "1", "", "", Class_ID + "");
				}
				if (user_type == 3) {
					student_sex.setText("男");
					student_sex_string = 1;
					UpUserInfo(UserID + "", user_type + "", "", "", "1", "", "", Class_ID + "");
				}

			}
		});
		gender_confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.cancel();

				if (user_type == 1) {
					teacher_sex.setText("女");
					teacher_sex_string = 2;
					UpUserInfo(UserID + "", user_type + "", "", "", "2", "", "", Class_ID + "");
				}
				if (user_type == 3) {
					student_sex.setText("女");
					student_sex_string = 2;
					UpUserInfo(UserID + "", user_type + "", "", "", "2", "", "", Class_ID + "");
				}

			}
		});
		gender_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.cancel();
			}
		});

		showDialog(gender_dialog);
	}

	public void showDialog(View view) {
		// Creates a fresh dialog on every call and stores it in builder, so handlers that call
		// builder.cancel close the newest one.
		builder = new Dialog(this, R.style.Dialog);
		builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window win = builder.getWindow();
		// Appears at the bottom with a transparent window background and fully opaque content, and
		// closes on a tap outside.
		win.setGravity(Gravity.BOTTOM);
		win.setBackgroundDrawableResource(android.R.color.transparent);
		WindowManager.LayoutParams wlp = win.getAttributes();
		wlp.alpha = 1.0f;
		win.setAttributes(wlp);
		builder.getWindow().setAttributes(wlp);
		builder.setCanceledOnTouchOutside(true);
		// 设置布局
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Width is the screen width in pixels from the display metrics; height fills the parent.
		builder.setContentView(view, new RelativeLayout.LayoutParams(dm.widthPixels, android.view.ViewGroup.LayoutParams.FILL_PARENT));
		if (builder != null) {
			builder.show();
		}
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Each action is tested separately, so an intent runs only its own branch.
			String action = intent.getAction();
			// All three avatars are refreshed, although only the visible section's avatar is seen.
			// This is skipped until the detail has loaded.
			if ("AVATAR_UPDATE".equals(action) && classMember != null) {
				CommonUtils.changeAvatarByByUserId(db, classMember.getURL(), classMember.getUser_ID(), teacher_acatar);
				CommonUtils.changeAvatarByByUserId(db, classMember.getURL(), classMember.getUser_ID(), parent_acatar);
				CommonUtils.changeAvatarByByUserId(db, classMember.getURL(), classMember.getUser_ID(), student_acatar);
			}

			// Stores the added parent's phone and relation, then reloads, so compliteView can
			// match them against the new parent list.
			if ("ADD_PARENT".equals(action)) {
				phone = intent.getStringExtra("phone");
				relation = intent.getStringExtra("relation");
				getData();
			}
			if ("CHANGE_PHONE_NUMBER".equals(action)) {
				getData();
			}

			// 选择角色后
			if ("INVITE_PARENT_SELECT_ROLE".equalsIgnoreCase(action)) {

				String rolestr = intent.getStringExtra("rolestr");
				parent_name2.setText(rolestr);

				if (parentName != null) {
					String name = parentName.substring(0, parentName.length() - 2);
					parent_name.setText(name + rolestr);

					tv_title.setText(name + rolestr);
				}

			}

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; without it the receiver would stay registered
		// after the activity is gone.
		unregisterReceiver(broadcastReceiver);
	}
}

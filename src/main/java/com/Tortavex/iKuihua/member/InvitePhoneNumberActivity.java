/*
 * Lets the user invite someone by mobile number, either into a class with a parent or teacher role
 * or into a department when the "depart" extra is 1. onCreate reads the role, class and flags from
 * the launching intent and then calls getPhoneContracts. That method calls initView, which calls
 * getData, and each step uses fields set by the one before it. Typing in the phone field filters
 * the loaded contacts through PhoneNumberAdapter, and a tapped suggestion comes back through the
 * Handler. The submit button checks the number and the class id, then sends one of the two invite
 * requests.
 */
package com.Tortavex.iKuihua.member;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.ClassPopupAdapter;
import com.Tortavex.iKuihua.adapter.PhoneNumberAdapter;
import com.Tortavex.iKuihua.entry.ClassVO;
import com.Tortavex.iKuihua.entry.ContactVO;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.StringUtil;
import com.Tortavex.iKuihua.utils.UMBaseActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 手机号邀请入会
 */
public class InvitePhoneNumberActivity extends UMBaseActivity implements OnClickListener {

    /**
     * Fetched in onCreate, before initView runs; its text is changed only in department mode.
     */
    private TextView tv_title;
    private TextView choose_class;
    private TextView choose_role;

    private EditText edit_teacher_name;
    private LinearLayout teacher_LL;
    private TextView tab_depart;
    private LinearLayout depart_LL;

    private TextView tv_contact;
    private TextView tv_right;

    private EditText phone;
    /**
     * Filled by getPhoneContracts with names and normalized numbers, then handed to
     * PhoneNumberAdapter, so it must exist before initView builds that adapter.
     */
    private List<ContactVO> contact_list;
    PhoneNumberAdapter phoneAdapter;
    ListView phoneNember_listView1;
    PopupWindow popupWindow;
    private ClassPopupAdapter classPopupAdapter;

    /**
     * Starts as the "class_vo" extra and is replaced by popup picks; its Class_ID is sent by both
     * invite requests and checked before submitting.
     */
    private ClassVO selectClass;
    /**
     * Kept in step with role_id: "家长" maps to "2" and any other value, including null, maps to
     * "1", both in onCreate and in the popup click handler.
     */
    private String selectRole;
    InputMethodManager manager;
    private String role_id;

    /**
     * Department choices from getData; it stays empty until that request succeeds, so the
     * department popup lists nothing before then.
     */
    private List<ClassVO> classVOs = new ArrayList<ClassVO>();
    /**
     * 1 means department mode; any other value, including the default 0, means class mode.
     */
    private int depart = 0;
    /**
     * Set to true whenever afterTextChanged sees non-blank text, and set back to false only by the
     * clear branch in onClick; it decides whether tapping tv_contact clears the field or opens the
     * contacts picker.
     */
    private boolean isClearBtn = false;//是否清除手机号
    /**
     * When true, initView makes the role label non-clickable, so the role passed in stays fixed.
     */
    private boolean onlyTeacher = false;//是否只能选择老师

    /**
     * PhoneNumberAdapter receives this handler and sends what == 1 with the chosen ContactVO as
     * obj.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    ContactVO contactVO = (ContactVO) msg.obj;
                    // setText fires the TextWatcher, which makes the list visible for non-blank
                    // text, so the list is hidden only after the text is set.
                    phone.setText(contactVO.getPhoneNumber() + "");
                    phoneNember_listView1.setVisibility(View.GONE);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_add_phone);
        tv_title = (TextView) getView(R.id.tv_title);
        manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        Intent intent = getIntent();
        selectRole = intent.getStringExtra("role_str");
        // Role text from the intent picks the user type id sent by apiAddInviteUser: "2" for "家长",
        // "1" otherwise.
        if ("家长".equals(selectRole)) {
            role_id = "2";
        } else {
            role_id = "1";
        }
        selectClass = (ClassVO) intent.getSerializableExtra("class_vo");
        onlyTeacher = intent.getBooleanExtra("onlyTeacher", false);
        depart = intent.getIntExtra("depart", 0);
        // getPhoneContracts ends by calling initView, so the whole view setup depends on this
        // call.
        getPhoneContracts();
    }

    /**
     * 获取手机通讯录信息
     */
    private void getPhoneContracts() {
        // A new list is built on each call, so repeated loads never add duplicate entries.
        contact_list = new ArrayList<ContactVO>();
        ContentResolver resolver = getContentResolver();
        // With no projection, selection or sort order, the query returns every phone row, so a
        // contact with two numbers gives two entries.
        Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, // 电话号码的内容URI
                null, // 查询的字段
                null, // 查询的条件
                null, // 查询的参数
                null); // 排序
        if (phoneCursor != null) {
            while (phoneCursor.moveToNext()) {
                int nameIndex = phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);// 得到联系人名称
                String name = phoneCursor.getString(nameIndex);
                String phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                // Rows with a null or empty number are skipped, so every stored ContactVO has a
                // number.
                if (!TextUtils.isEmpty(phoneNumber)) {
                    ContactVO contractInfo = new ContactVO();
                    contractInfo.setName(name);
                    // Removes all spaces, then every "+86"; for example "+86 139 0000 0000"
                    // becomes "+8613900000000" and then "13900000000".
                    String phone = phoneNumber.replaceAll(" ", "");
                    phone = phone.replace("+86", "");
                    contractInfo.setPhoneNumber(phone);
                    contact_list.add(contractInfo);
                }
            }
            // The cursor is closed only after every row has been read.
            phoneCursor.close();
        } else {
            // With a null cursor the list stays empty but initView still runs, so the screen works
            // without suggestions.
            LogUtil.showTost("获取通讯录失败");
        }
        // Called in both branches, so the views are set up whether or not the contacts loaded.
        initView();
    }

    /**
     * 初始化View
     */
    private void initView() {
        //选择部门相关
        edit_teacher_name = (EditText) getView(R.id.edit_teacher_name);
        teacher_LL = (LinearLayout) getView(R.id.teacher_LL);
        tab_depart = (TextView) getView(R.id.tab_depart);
        depart_LL = (LinearLayout) getView(R.id.depart_LL);
        // Department mode hides teacher_LL, shows depart_LL and changes both the label and the
        // title.
        if (depart == 1) {
            teacher_LL.setVisibility(View.GONE);
            depart_LL.setVisibility(View.VISIBLE);
            tab_depart.setText("所属部门");
            tv_title.setText("邀请加入部门");
        }
        phoneNember_listView1 = (ListView) findViewById(R.id.phoneNember_listView1);
        // The suggestion list stays hidden until afterTextChanged sees non-blank text.
        phoneNember_listView1.setVisibility(View.GONE);

        // Passing the handler is how a tapped suggestion reaches handleMessage.
        phoneAdapter = new PhoneNumberAdapter(InvitePhoneNumberActivity.this, contact_list, handler);
        phoneNember_listView1.setAdapter(phoneAdapter);

        classPopupAdapter = new ClassPopupAdapter(this);
        // Tells the shared popup adapter which mode it is in.
        classPopupAdapter.setDepart(depart);

        RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
        layout_back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });

        choose_class = (TextView) findViewById(R.id.choose_class);
        choose_class.setText(selectClass.getName());
        choose_class.setOnClickListener(this);

        choose_role = (TextView) findViewById(R.id.choose_role);
        choose_role.setText(selectRole);
        choose_role.setOnClickListener(this);

        // The role label stops responding to taps and loses its compound drawables; right padding
        // equal to that drawable's minimum width fills the space.
        if (onlyTeacher) {
            choose_role.setClickable(false);
            Drawable drawableRight = getResources().getDrawable(R.drawable.btn_con_left);
            choose_role.setPadding(0, 0, drawableRight.getMinimumWidth(), 0);
            choose_role.setCompoundDrawables(null, null, null, null);
        }

        tv_contact = (TextView) findViewById(R.id.tv_contact);
        tv_contact.setOnClickListener(this);
        phone = (EditText) findViewById(R.id.phone_num);
        phone.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The first tap clears the hint, so it does not show beside typed digits.
                phone.setHint("");
            }
        });
        phone.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Each change re-filters the adapter with the whole current text, not just the
                // changed characters.
                phoneAdapter.getFilter().filter(phone.getText().toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Blank text (after trim) restores the address icon and hides the list; non-blank
                // text shows the cancel icon, marks tv_contact as a clear button and shows the
                // list.
                if ("".equals(phone.getText().toString().trim())) {
                    tv_contact.setHint("通讯录查找");
                    Drawable drawable = getResources().getDrawable(R.drawable.icon_address);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_contact.setCompoundDrawables(null, null, drawable, null);
                    phoneNember_listView1.setVisibility(View.GONE);
                } else {
                    isClearBtn = true;
                    tv_contact.setHint("");
                    Drawable drawable = getResources().getDrawable(R.drawable.emotionstore_progresscancelbtn);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_contact.setCompoundDrawables(null, null, drawable, null);
                    phoneNember_listView1.setVisibility(View.VISIBLE);
                }
            }
        });
        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setOnClickListener(this);
        // Department data is fetched only after every view and listener exists.
        getData();
    }

    /**
     * 获取部门信息
     */
    private void getData() {
        // The header is added again before each request made on the shared client.
        MyApplication.getInstance().addHearder();
        CommonUtils.showProgressDialog(this, "");
        // The response is a JSON object: HasError true shows Message and ErrorCode in a toast;
        // otherwise the Data array is parsed into classVOs.
        MyApplication.client.get("http://school.example:8080/Api/Department/ApiAppDepartmentInfo", new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(Throwable arg0, String arg1) {
                super.onFailure(arg0, arg1);
                CommonUtils.cancelProgressDialog();
            }

            @Override
            public void onSuccess(int arg0, String arg1) {
                super.onSuccess(arg0, arg1);
                CommonUtils.cancelProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(arg1);
                    Boolean hasError = jsonObject.getBoolean("HasError");
                    if (hasError) {
                        LogUtil.showToast(InvitePhoneNumberActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
                    } else {
                        Gson gson = new Gson();
                        JSONArray jsonArray = jsonObject.getJSONArray("Data");
                        classVOs = gson.fromJson(jsonArray.toString(), new TypeToken<List<ClassVO>>() {
                        }.getType());
                        // Copies ClassID into Class_ID, because onClick and both invite requests
                        // read getClass_ID.
                        for (ClassVO classVO : classVOs) {
                            classVO.setClass_ID(classVO.getClassID());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The progress dialog has already been cancelled above; parse errors are only
                    // printed.
                    CommonUtils.cancelProgressDialog();
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On ACTION_DOWN the keyboard is hidden, but only when a focused view has a window token.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    /*********************************************************************
     * API || Net work
     * *******************************************************************/
    /**
     * 加入部门
     */
    private void apiAddDepartInviteUser(String number) {
        // Department invites need a name; if it is blank, a toast is shown and no request is sent.
        String teacherString = edit_teacher_name.getText().toString().trim();
        if ("".equals(teacherString)) {
            LogUtil.showTost("请输入教师姓名");
        } else {
            MyApplication.getInstance().addHearder();
            CommonUtils.showProgressDialog(this, "");
            // Class_ID must be numeric text, because Long.parseLong throws before the request is
            // sent; the name is URI-encoded and the number, already checked by isMobileNO, is
            // appended as it is.
            MyApplication.client.get("http://school.example:8080/Api/Department/ApiAppInviteDepartment" + "?Class_ID=" + Long.parseLong(selectClass.getClass_ID())
                    + "&TrueName=" + Uri.encode(teacherString) + "&Mobile=" + number, new AsyncHttpResponseHandler() {

                @Override
                public void onFailure(Throwable arg0, String arg1) {
                    super.onFailure(arg0, arg1);
                    CommonUtils.cancelProgressDialog();
                }

                @Override
                public void onSuccess(int arg0, String arg1) {
                    super.onSuccess(arg0, arg1);
                    CommonUtils.cancelProgressDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(arg1);
                        Boolean hasError = jsonObject.getBoolean("HasError");
                        if (hasError) {
                            LogUtil.showToast(InvitePhoneNumberActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
                        } else {
                            LogUtil.showTost("邀请成功");
                            Intent intent = new Intent();
                            // The "ADD_TEACHER" broadcast is sent before finish, so listeners hear
                            // about the new member; the class invite path sends no broadcast.
                            intent.setAction("ADD_TEACHER");
                            sendBroadcast(intent);
                            InvitePhoneNumberActivity.this.finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtils.cancelProgressDialog();
                    }
                }
            });
        }
    }

    /**
     * 班级邀请入会
     *
     * @param number
     */
    private void apiAddInviteUser(String number) {
        MyApplication.getInstance().addHearder();
        CommonUtils.showProgressDialog(this, "");
        // Sends the class id, role_id as UserType and the checked mobile number as query
        // parameters.
        MyApplication.client.get("http://school.example:8080/Api/Class/ApiAddInviteUser" + "?ClassID=" + selectClass.getClass_ID() + "&UserType=" + role_id
                + "&Mobile=" + number, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(Throwable arg0, String arg1) {
                super.onFailure(arg0, arg1);
                CommonUtils.cancelProgressDialog();
            }

            @Override
            public void onSuccess(int arg0, String arg1) {
                super.onSuccess(arg0, arg1);
                CommonUtils.cancelProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(arg1);
                    Boolean hasError = jsonObject.getBoolean("HasError");
                    if (hasError) {
                        LogUtil.showToast(InvitePhoneNumberActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
                    } else {
                        LogUtil.showTost("邀请成功");
                        // On success the screen closes; on a server error it stays open so the
                        // user can correct the input.
                        InvitePhoneNumberActivity.this.finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.cancelProgressDialog();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_right:
                // The raw field text must pass LogUtil.isMobileNO and Class_ID must be non-empty;
                // then depart picks the department or the class request.
                String num = phone.getText().toString();
                if (LogUtil.isMobileNO(num)) {
                    if (StringUtil.empty(selectClass.getClass_ID())) {
                        LogUtil.showTost("请选择部门");
                    } else {
                        if (depart == 1) {
                            apiAddDepartInviteUser(num);
                        } else {
                            apiAddInviteUser(num);
                        }
                    }
                } else {
                    LogUtil.showTost("请检查手机号是否输入正确");
                }
                break;
            case R.id.choose_role:
                // Offers the two role strings; selectRole is passed so the adapter can mark the
                // current choice.
                List<Object> objs = new ArrayList<Object>();
                objs.add("家长");
                objs.add("老师");
                getPopupWindow(objs, selectRole);
                popupWindow.showAtLocation(v, Gravity.BOTTOM, -1, -1);
                break;
            case R.id.choose_class:
                List<Object> objs1 = new ArrayList<Object>();
                // Department mode lists the fetched classVOs; class mode lists the classes in
                // MyApplication.USER_INFO.
                if (depart == 1) {
                    objs1.addAll(classVOs);
                } else {
                    for (ClassVO classVO : MyApplication.USER_INFO.getUserClass()) {
                        objs1.add(classVO);
                    }
                }
                getPopupWindow(objs1, selectClass);
                popupWindow.showAtLocation(v, Gravity.BOTTOM, -1, -1);
                break;
            case R.id.tv_contact:
                // In clear mode the field is emptied and refocused, and the address icon is put
                // back.
                if (isClearBtn) {
                    phone.setText("");
                    Drawable drawable = getResources().getDrawable(R.drawable.icon_address);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_contact.setCompoundDrawables(null, null, drawable, null);
                    phone.requestFocus();
                    isClearBtn = false;
                } else {
                    // Request code 101 is matched in onActivityResult.
                    CommonUtils.showProgressDialog(InvitePhoneNumberActivity.this, "读取通讯录");
                    Intent i = new Intent();
                    i.setClass(InvitePhoneNumberActivity.this, MemberAddFriendsActivity.class);
                    startActivityForResult(i, 101);
                }
                break;
            default:
                break;
        }
    }

    /**
     * A popup is built only when none exists or the current one is not showing, so each fresh open
     * gets the new list and selection.
     */
    private void getPopupWindow(List<Object> objs, Object obj) {
        if (null == popupWindow || !popupWindow.isShowing()) {
            initPopuptWindow(objs, obj);
        }
    }

    private void initPopuptWindow(final List<Object> objs, Object selectObj) {

        View contactView = LayoutInflater.from(this).inflate(R.layout.class_pop_window, null);
        // Hides the keyboard before the popup opens; the catch covers the case where no view has
        // focus.
        try {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ListView listView = (ListView) contactView.findViewById(R.id.listview);
        View bgView = contactView.findViewById(R.id.pop_bg_view);
        TextView title = (TextView) contactView.findViewById(R.id.title);
        // The single classPopupAdapter is reused, with its list and selection replaced on each
        // build.
        classPopupAdapter.setObjs(objs);
        classPopupAdapter.setSelectObj(selectObj);
        // The title follows the type of the current selection; department mode then overrides it
        // with "选择部门" for either popup.
        if (selectObj instanceof ClassVO) {
            title.setText("选择班级");
        } else if (selectObj instanceof String) {
            title.setText("选择角色");
        }
        if (depart == 1) {
            title.setText("选择部门");
        }
        listView.setAdapter(classPopupAdapter);

        // A touch on the dimmed background dismisses the popup and clears the field, so the next
        // open builds a new one; returning false leaves the event unconsumed.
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

        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // A ClassVO pick replaces the selected class; a String pick replaces the role and
                // sets role_id by the same rule as onCreate.
                Object object = objs.get(position);
                if (object instanceof ClassVO) {
                    choose_class.setText(((ClassVO) object).getName());
                    selectClass = (ClassVO) object;
                } else if (object instanceof String) {
                    choose_role.setText(object.toString());
                    selectRole = object.toString();
                    if ("家长".equals(selectRole)) {
                        role_id = "2";
                    } else {
                        role_id = "1";
                    }
                }
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
            }
        });

        WindowManager windowManager = this.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        // The popup fills the whole display, and its own background view handles dismissal.
        popupWindow = new PopupWindow(contactView, display.getWidth(), display.getHeight());
        popupWindow.setFocusable(true);
        popupWindow.update();
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 101 with RESULT_OK is handled, and the number is read from the
        // "phoneName" extra.
        if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                String number = data.getStringExtra("phoneName");
                phone.setText(number);
                // The list is hidden after setText, because the TextWatcher has just shown it for
                // the non-blank number.
                phoneNember_listView1.setVisibility(View.GONE);
            }
        }
    }
}

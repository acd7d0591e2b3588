/*
 * Searches for classes by a text key and lists the results. The key can be typed, taken from a
 * tapped device contact, or returned from the contacts screen. onCreate first loads the device's
 * phone contacts into contact_list, and only then builds the views, so the popup's contact adapter
 * starts with that list and is filtered as the user types. getClassList fetches matches from the
 * server, stores them in classes and posts message 0 to handler, which swaps the list adapter;
 * handler message 1 carries a tapped contact and starts a search with its number. A receiver
 * registered in initView reruns the search on "CLASS_VIEW_REFRESH".
 */
package com.Tortavex.iKuihua.classes;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.ApplyClassAdapter;
import com.Tortavex.iKuihua.adapter.NoDataAdapter;
import com.Tortavex.iKuihua.adapter.PhoneNumberAdapter;
import com.Tortavex.iKuihua.entry.ClassVO;
import com.Tortavex.iKuihua.entry.ContactVO;
import com.Tortavex.iKuihua.member.MemberAddFriendsActivity;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.StringUtil;
import com.Tortavex.iKuihua.utils.UMBaseActivity;
import com.Tortavex.iKuihua.view.PhonePopupWindow;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 班级搜索
 */
public class ApplyClassActivity extends UMBaseActivity implements View.OnClickListener {

    private ListView class_list;
    private EditText search_key;
    private Button searchButton;
    ApplyClassAdapter applyClassAdapter;

    //联系人
    ListView phoneNember_listView1;
    /**
     * Filled once in getPhoneContracts before initView runs, then handed to PhoneNumberAdapter.
     */
    private List<ContactVO> contact_list;// 通讯录联系人
    private ImageView search_contact;
    /**
     * True while the search box has non-blank text; it switches search_contact between clearing
     * the box and opening the contacts screen.
     */
    private boolean isClearBtn = false;
    private View topView;
    PhonePopupWindow phonePopupWindow;

    private LinearLayout join_class_HaveSchool;

    /**
     * Reruns the search with the box's current text, without trimming and without an empty check,
     * unlike the search button.
     */
    BroadcastReceiver applyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("CLASS_VIEW_REFRESH".equals(action)) {
                String searchKey = search_key.getText().toString();
                getClassList(searchKey);
            }
        }
    };


    PhoneNumberAdapter phoneAdapter;
    /**
     * Replaced on each successful response and read by handler message 0 on the UI thread.
     */
    private List<ClassVO> classes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_class);
        // 获得通讯目录
        getPhoneContracts();
    }

    /**
     * 获取本地的通讯目录
     */
    private void getPhoneContracts() {
        contact_list = new ArrayList<ContactVO>();
        ContentResolver resolver = getContentResolver();

        // The query returns one row per phone number, so a contact with two numbers yields two
        // ContactVO entries.
        Cursor phoneCursor = resolver.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);

        if (phoneCursor != null) {
            while (phoneCursor.moveToNext()) {
                int nameIndex = phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                String name = phoneCursor.getString(nameIndex);
                String phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                if (!TextUtils.isEmpty(phoneNumber)) {
                    ContactVO contractInfo = new ContactVO();
                    contractInfo.setName(name);
                    // Removes every space and every "+86"; for example "+86 123 4567" becomes
                    // "1234567".
                    String phone = phoneNumber.replaceAll(" ", "").replaceAll("\\+86", "");
                    contractInfo.setPhoneNumber(phone);
                    contact_list.add(contractInfo);
                }
            }
            phoneCursor.close();
        } else {
            // The screen still builds afterwards, with an empty contact list.
            LogUtil.showTost("获取通讯录失败");
        }
        initView();
    }

    private void initView() {

        //有学校时，显示校内班级入口
        join_class_HaveSchool = (LinearLayout) getView(R.id.join_class_HaveSchool);

        // The entry to classes in the user's school is shown only when the user has a school ID.
        if (StringUtil.notEmpty(MyApplication.USER_INFO.getSchool_ID())) {
            join_class_HaveSchool.setVisibility(View.VISIBLE);
        } else {
            join_class_HaveSchool.setVisibility(View.GONE);
        }
        join_class_HaveSchool.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                startActivity(new Intent(ApplyClassActivity.this, JoinClassInSchoolActivity.class));

            }
        });


        topView = findViewById(R.id.search_layout);
        phonePopupWindow = new PhonePopupWindow(ApplyClassActivity.this, handler);

        // Read from a static field of PhonePopupWindow after the popup is constructed, so the
        // adapter below is set on that popup's list.
        phoneNember_listView1 = PhonePopupWindow.phone_listview;

        // The handler is passed in, and handler case 1 then receives a ContactVO as msg.obj.
        phoneAdapter = new PhoneNumberAdapter(this, contact_list, handler);
        phoneNember_listView1.setAdapter(phoneAdapter);
        //弹窗显示时需要输入法
        phonePopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

        RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
        layout_back.setOnClickListener(this);
        class_list = (ListView) findViewById(R.id.class_list);
        search_key = (EditText) findViewById(R.id.search_key);
        search_key.setOnKeyListener(onKey);
        search_key.setOnFocusChangeListener(mOnFocusChangeListener);
        search_key.addTextChangedListener(searchKeyWatcher);

        search_contact = (ImageView) findViewById(R.id.search_contact);
        search_contact.setOnClickListener(this);
        // Starts with no data; handler message 0 supplies classes later.
        applyClassAdapter = new ApplyClassAdapter(null, this);
        class_list.setAdapter(applyClassAdapter);

        IntentFilter filter = new IntentFilter();
        filter.addAction("CLASS_VIEW_REFRESH");
        // Unregistered in both onBackPressed and onDestroy; the second call throws
        // IllegalArgumentException, which is why onDestroy catches it.
        registerReceiver(applyReceiver, filter);

        searchButton = (Button) findViewById(R.id.searchButton);
        searchButton.setOnClickListener(this);
        initDate();
    }

    private void initDate() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            //注销广播接收器
            unregisterReceiver(applyReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void getClassList(String Text) {
        CommonUtils.showProgressDialog(this, "");
        MyApplication.getInstance().addHearder();
        // Uri.encode escapes the key; an empty key is sent as an empty Text value.
        String url = "http://school-service.example:8080/Api/Class/ApiGetClassList" + "?Text=" + Uri.encode(Text);
        MyApplication.client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                CommonUtils.cancelProgressDialog();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                CommonUtils.cancelProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    if (jsonObject.getBoolean("HasError")) {
                        LogUtil.showToast(ApplyClassActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
                    } else {
                        Gson gson = new Gson();
                        //ErrorCode 888 时，班级列表在 Data.Classes 中
                        if (jsonObject.getInt("ErrorCode") == 888) {
                            JSONObject jObject = jsonObject.getJSONObject("Data");
                            if (jObject.has("Classes")) {
                                // The old list is cleared and then replaced by a new one parsed by
                                // Gson.
                                if (classes != null)
                                    classes.clear();
                                classes = gson.fromJson(jObject.getJSONArray("Classes").toString(), new TypeToken<List<ClassVO>>() {
                                }.getType());
                                // The adapter is changed through handler message 0 rather than
                                // directly inside the callback.
                                handler.sendEmptyMessage(0);
                            }

                        } else {
                            JSONArray joArray = jsonObject.getJSONArray("Data");
                            if (joArray != null) {
                                if (classes != null) {
                                    classes.clear();
                                }
                                classes = gson.fromJson(joArray.toString(), new TypeToken<List<ClassVO>>() {
                                }.getType());
                                handler.sendEmptyMessage(0);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.cancelProgressDialog();
                    // A missing key or an unexpected Data type ends up here and shows a failure
                    // toast.
                    LogUtil.showTost("获取班级列表失败");
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                this.onBackPressed();
                break;
            case R.id.search_contact:
                // With text present, the icon clears the box and resets itself to the contacts
                // icon; otherwise it opens the contacts screen.
                if (isClearBtn) {
                    search_key.setText("");
                    search_contact.setBackgroundResource(R.drawable.icon_address);
                    search_key.requestFocus();
                    isClearBtn = false;
                } else {
                    CommonUtils.showProgressDialog(this, "读取通讯录");
                    Intent i = new Intent();
                    i.setClass(this, MemberAddFriendsActivity.class);
                    // Request code 101 is the one that onActivityResult checks.
                    startActivityForResult(i, 101);
                }
                break;
            case R.id.searchButton:
                phonePopupWindow.dismiss();
                // The button trims the key and removes all spaces, so " 12 34 " searches "1234"; a
                // blank key shows a toast instead of sending a request.
                String searchKey = search_key.getText().toString().trim();
                searchButton.requestFocus();
                if ("".equals(searchKey)) {
                    LogUtil.showTost("请输入内容");
                } else {
                    getClassList(searchKey.replace(" ", ""));
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (applyReceiver != null) {
            unregisterReceiver(applyReceiver);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101 && resultCode == RESULT_OK) {
            // The "phoneName" extra becomes both the search text and the search key.
            String number = data.getStringExtra("phoneName");
            search_key.setText(number);
            phonePopupWindow.dismiss();
            getClassList(number);// 搜索
        }
    }


    View.OnKeyListener onKey = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean flag = false;
            // Only ACTION_DOWN is handled, so one Enter press starts one search and not a second
            // one on key-up.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }
                if (phonePopupWindow != null) {
                    phonePopupWindow.dismiss();
                }
                String searchKey = search_key.getText().toString();//搜索内容
                getClassList(searchKey);//搜索
                // Returning true consumes the Enter key so the EditText does not handle it as
                // well.
                flag = true;
            }
            return flag;
        }
    };

    TextWatcher searchKeyWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Filters the popup's contacts by the full current text on every change.
            phoneAdapter.getFilter().filter(search_key.getText().toString());
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Whitespace-only text counts as empty: it hides the popup and restores the contacts
            // icon.
            if ("".equals(search_key.getText().toString().trim())) {
                isClearBtn = false;
                search_contact.setBackgroundResource(R.drawable.icon_address);
                phonePopupWindow.dismiss();
            } else {
                isClearBtn = true;
                search_contact.setBackgroundResource(R.drawable.emotionstore_progresscancelbtn);
                // The popup drops down under the search bar while there is text to match contacts
                // against.
                phonePopupWindow.showAsDropDown(topView);
            }

        }
    };

    Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // A null or empty result shows a NoDataAdapter; class_list is set back to
                    // applyClassAdapter when results arrive because an earlier empty search may
                    // have replaced it.
                    if (classes != null&&classes.size()!=0) {
                        class_list.setAdapter(applyClassAdapter);
                        applyClassAdapter.setClassInfos(classes);
                        applyClassAdapter.notifyDataSetChanged();
                    } else {
                        NoDataAdapter noDataAdapter=new NoDataAdapter(ApplyClassActivity.this,"没有搜索结果，请重新试试");
                        class_list.setAdapter(noDataAdapter);
                    }
                    break;
                case 1:// 点击联系人
                    ContactVO con = (ContactVO) msg.obj;
                    // Setting the text runs searchKeyWatcher, which reopens the popup, so the
                    // dismiss on the next line has to come after it.
                    search_key.setText(""+con.getPhoneNumber());
                    phonePopupWindow.dismiss();
                    getClassList(con.getPhoneNumber());
                    break;
                default:
                    break;
            }
        };
    };

    private View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            final EditText textView = (EditText) v;
            if (hasFocus) {
                // The hint is stored in the view's tag on focus and restored from the tag on blur,
                // so focus must be gained before it is lost.
                String hint = textView.getHint().toString();
                textView.setTag(hint);
                textView.setHint("");
            } else {
                String hint = textView.getTag().toString();
                textView.setHint(hint);
            }
        }
    };
}

/*
 * Hosts the outing lists in a ViewPager with two tab labels and builds its pages from the user
 * type and the entries for menu 1015 in MyApplication.menuVOs. The add icon opens AddOutActivity.
 * Each page is an OutListActivity fragment: page 0 uses mode 1 and page 1 uses mode 2. Tab labels
 * and pager stay in step in both directions: onClick moves the pager, and onPageSelected restyles
 * the labels through setDepart and setParent. A popup can mark items as read through
 * apiMarkAsRead, whose success handler relays as a REMOVE_ALL_RED broadcast.
 */
package com.Tortavex.iKuihua.classes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.entry.MenuVO;
import com.Tortavex.iKuihua.entry.NoticeVO;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.SystemBarTintManager;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OutViewPageActivity extends FragmentActivity implements View.OnClickListener {

    private LinearLayout tab_LL;
    private TextView parent_tv, department_tv, tv_title;
    private ViewPager vpPages;
    private View department_view, parent_view;
    private RelativeLayout top_view;
    private ColorStateList zone_green_color, grey_black;
    private ImageView remove_all_red_btn, add_notification_image;
    /**
     * Set from the "read" extra; true opens the screen on page 1 instead of page 0.
     */
    private boolean isRead = false;
    private PopupWindow popupWindow;
    /**
     * Value of the "fromType" extra, passed unchanged as MainType to apiMarkAsRead.
     */
    private String MainType;
    private NoticeVO noticevo;
    private int group_size = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_TRANSLUCENT_STATUS exists only from KitKat on, so the status bar tint is applied
        // only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.top_bar_color);
        }

        setContentView(R.layout.school_notice_layout);
        Intent i = getIntent();
        MainType = i.getStringExtra("fromType");
        noticevo = (NoticeVO) i.getSerializableExtra("noticeVO");
        initView();
    }

    @SuppressLint("InlinedApi")
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @SuppressLint({"NewApi", "ResourceAsColor"})
    private void initView() {
        tab_LL = (LinearLayout) findViewById(R.id.tab_LL);
        add_notification_image = (ImageView) findViewById(R.id.add_notification_image);
        remove_all_red_btn = (ImageView) findViewById(R.id.remove_all_red_btn);
        remove_all_red_btn.setVisibility(View.GONE);

        View contentView = LayoutInflater.from(this).inflate(R.layout.remove_red_pop, null);
        // Tapping anywhere on the popup content closes it and sends the mark-as-read request.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                apiMarkAsRead(MainType);
            }
        });
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        // The constructor asked for a focusable popup, and this call overrides that. With outside
        // touches enabled, touches that reach the activity close the popup through onTouchEvent.
        popupWindow.setFocusable(false);
        remove_all_red_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    // Opens the popup below the button, shifted down by 30 pixels.
                    popupWindow.showAsDropDown(v, 0, 30);
                }
            }
        });

        add_notification_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the popup is open, a tap on the add icon only closes it; the next tap
                // opens AddOutActivity.
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    Intent intent = new Intent(OutViewPageActivity.this, AddOutActivity.class);
                    startActivity(intent);
                }
            }
        });

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("\u5916\u51fa");
        Resources resource = getBaseContext().getResources();
        zone_green_color = resource.getColorStateList(R.color.zone_green_color);
        grey_black = resource.getColorStateList(R.color.grey_black);
        parent_tv = (TextView) findViewById(R.id.parent_tv);
        parent_tv.setText("\u5168\u6821\u5916\u51fa");
        parent_tv.setOnClickListener(this);
        department_tv = (TextView) findViewById(R.id.department_tv);
        department_tv.setText("\u6211\u7684\u5916\u51fa");
        department_tv.setOnClickListener(this);
        department_view = findViewById(R.id.department_view);
        parent_view = findViewById(R.id.parent_view);
        // Menu 1015 controls whether adding an outing is allowed
        for (MenuVO menu : MyApplication.menuVOs) {
            // Only the first menu entry with ID 1015 decides. With no such entry, the icon keeps
            // the visibility set in the layout.
            if (menu.getMenuID() == 1015 && menu.getMenuStatus() == 1) {
                add_notification_image.setVisibility(View.VISIBLE);
                break;
            } else if (menu.getMenuID() == 1015 && menu.getMenuStatus() == 0) {
                add_notification_image.setVisibility(View.GONE);
                break;
            }
        }

        // The labeled block lets break whichTab leave the whole if-else once the pages are chosen.
        // User type "1" gets two pages with tabs when menu 1015 has LimitStatus 1, and one page
        // with the tabs hidden when it is 0. Any other user type gets a single mode-1 page without
        // tabs or add icon.
        whichTab:
        if ("1".equals(MyApplication.USER_INFO.getUserType())) {
            tab_LL.setVisibility(View.VISIBLE);
            for (MenuVO menu : MyApplication.menuVOs) {
                if (menu.getMenuID() == 1015 && menu.getLimitStatus() == 1) {
                    tab_LL.setVisibility(View.VISIBLE);
                    // Page 0 is mode 1 and page 1 is mode 2, matching setDepart and setParent in
                    // onPageSelected.
                    fragments.add(new OutListActivity(1));
                    fragments.add(new OutListActivity(2));
                    break whichTab;
                } else if (menu.getMenuID() == 1015 && menu.getLimitStatus() == 0) {
                    tab_LL.setVisibility(View.GONE);
                    fragments.add(new OutListActivity(1));
                    break whichTab;
                }
            }
        } else {
            tab_LL.setVisibility(View.GONE);
            add_notification_image.setVisibility(View.GONE);
            fragments.add(new OutListActivity(1));
        }

        vpPages = (ViewPager) findViewById(R.id.vp_infodetial_pages);
        RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
        layout_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        FragmentManager fragmentManager = getSupportFragmentManager();
        // The cast holds because fragments is created as an ArrayList. Its field initializer runs
        // at construction, before onCreate calls initView, even though it is declared further
        // down.
        vpPages.setAdapter(new MyPagerAdapter(fragmentManager, (ArrayList<Fragment>) fragments));

        isRead = getIntent().getBooleanExtra("read", false);
        if (isRead) {
            vpPages.setCurrentItem(1);
            // performClick runs onClick for parent_tv, which applies setParent and selects page 1
            // again.
            parent_tv.performClick();
        } else {
            vpPages.setCurrentItem(0);
        }

        vpPages.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @SuppressLint("ResourceAsColor")
            @Override
            public void onPageSelected(int arg0) {
                // Only positions 0 and 1 can occur, and each selection restyles the labels to
                // match the visible page.
                if (arg0 == 0) {
                    setDepart();
                }
                if (arg0 == 1) {
                    setParent();
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    private List<Fragment> fragments = new ArrayList<>();

    public class MyPagerAdapter extends FragmentPagerAdapter {
        /**
         * Replaced by the constructor argument, so the adapter serves the activity's own fragments
         * list and getCount follows its size.
         */
        ArrayList<Fragment> listFragments = new ArrayList<Fragment>();

        public MyPagerAdapter(FragmentManager fm, ArrayList<Fragment> framlist) {
            super(fm);
            listFragments = framlist;
        }

        @Override
        public Fragment getItem(int arg0) {

            return listFragments.get(arg0);
        }

        @Override
        public int getCount() {

            return listFragments.size();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach the activity outside its child views close an open popup before
        // normal handling.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        return super.onTouchEvent(event);
    }

    /**
     * Sends MainType to the mark-as-read endpoint. A response with HasError shows the server's
     * message; otherwise handler is asked to broadcast REMOVE_ALL_RED.
     */
    public void apiMarkAsRead(String MainType) {
        MyApplication.client.get("http://app.example:8080/Api/ClassNotice/ApiMarkAsRead?MainType=" + MainType, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable throwable, String content) {
                super.onFailure(throwable, content);
                CommonUtils.cancelProgressDialog();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                CommonUtils.cancelProgressDialog();
                super.onSuccess(statusCode, content);
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    if (jsonObject.getBoolean("HasError")) {
                        LogUtil.showToast(OutViewPageActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
                    } else {
                        // The broadcast itself is sent from handler, on the thread whose looper it
                        // is bound to.
                        handler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    CommonUtils.cancelProgressDialog();
                    e.printStackTrace();
                }
            }
        });
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    sendBroadcast(new Intent("REMOVE_ALL_RED"));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Highlights department_tv and its underline for page 0 and hides the other underline;
     * setParent below does the same for page 1.
     */
    public void setDepart() {
        department_tv.setTextColor(zone_green_color);
        department_view.setBackgroundResource(R.color.zone_green_color);
        department_view.setVisibility(View.VISIBLE);
        parent_tv.setTextColor(grey_black);
        parent_view.setVisibility(View.GONE);
    }

    public void setParent() {
        department_tv.setTextColor(grey_black);
        department_view.setVisibility(View.GONE);
        parent_tv.setTextColor(zone_green_color);
        parent_view.setBackgroundResource(R.color.zone_green_color);
        parent_view.setVisibility(View.VISIBLE);
    }

    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request code 101 with RESULT_OK closes this screen as well.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping a label restyles the tabs first and then moves the pager, and onPageSelected
        // then applies the same style again.
        switch (v.getId()) {
            case R.id.department_tv:
                setDepart();
                vpPages.setCurrentItem(0);
                break;
            case R.id.parent_tv:
                setParent();
                vpPages.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

}

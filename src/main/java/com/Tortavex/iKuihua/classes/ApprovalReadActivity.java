package com.Tortavex.iKuihua.classes;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.entry.ApprovlaPeson;
import com.Tortavex.iKuihua.fragment.ApprovalReadFragment;
import com.Tortavex.iKuihua.utils.SystemBarTintManager;

import java.util.ArrayList;
import java.util.List;

/**
 * function 阅读人
 */


public class ApprovalReadActivity extends FragmentActivity implements View.OnClickListener {

    private TextView tv_title;//标题
    private TextView department_tv;//同部
    private View department_view;//同部下方线
    private TextView parent_tv;//上级
    private View parent_view;//上级下方线
    private RelativeLayout top_view;//上部资源


    private ColorStateList zone_green_color;
    private ColorStateList grey_black;
    private List<ApprovlaPeson> Read = new ArrayList<ApprovlaPeson>();//已阅人
    private List<ApprovlaPeson> unRead = new ArrayList<ApprovlaPeson>();//未阅人
    private List<ApprovlaPeson> chengban = new ArrayList<ApprovlaPeson>();//承办人

    private ApprovalReadFragment readFragment;
    private ApprovalReadFragment unReadFragment;
    private ViewPager vpPages;
    private LinearLayout fragment_title;
    private boolean isRead = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager
                    (this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.top_bar_color);
        }
        setContentView(R.layout.approval_read_layout);

        Intent i = getIntent();
        isRead = i.getBooleanExtra("isRead", false);
        if (isRead) {
            Read = (List<ApprovlaPeson>) i.getSerializableExtra("Read");
            unRead = (List<ApprovlaPeson>) i.getSerializableExtra("unRead");
        } else {
            chengban = (List<ApprovlaPeson>) i.getSerializableExtra("chengban");
        }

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

        fragment_title = (LinearLayout) findViewById(R.id.fragment_title);

        tv_title = (TextView) findViewById(R.id.tv_title);

        Resources resource = getBaseContext().getResources();
        zone_green_color = resource.getColorStateList(R.color.zone_green_color);
        grey_black = resource.getColorStateList(R.color.grey_black);


        parent_tv = (TextView) findViewById(R.id.parent_tv);
        parent_tv.setOnClickListener(this);
        department_tv = (TextView) findViewById(R.id.department_tv);
        department_tv.setOnClickListener(this);
        department_view = findViewById(R.id.department_view);
        parent_view = findViewById(R.id.parent_view);

        if (isRead) {
            tv_title.setText("阅读人");
            readFragment = new ApprovalReadFragment(Read);
            unReadFragment = new ApprovalReadFragment(unRead);
            fragments.add(unReadFragment);
            fragments.add(readFragment);
            fragment_title.setVisibility(View.VISIBLE);
        } else {
            tv_title.setText("承办人");
            readFragment = new ApprovalReadFragment(chengban);
            fragments.add(readFragment);
            fragment_title.setVisibility(View.GONE);
        }

        vpPages = (ViewPager) findViewById(R.id.vp_infodetial_pages);

        RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back); //返回上级界面
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        FragmentManager fragmentManager = getSupportFragmentManager();
        vpPages.setAdapter(new MyPagerAdapter(fragmentManager, (ArrayList<Fragment>) fragments));
        vpPages.setCurrentItem(0);
        vpPages.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                            @SuppressLint("ResourceAsColor")
                                            @Override
                                            public void onPageSelected(int position) {
                                                if (position == 0) {
                                                    setDepart();
                                                }
                                                if (position == 1) {
                                                    setParent();
                                                }
                                            }

                                            @Override
                                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                                            }

                                            @Override
                                            public void onPageScrollStateChanged(int state) {

                                            }
                                        }
        );
    }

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


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 处理fragment的更换
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {

        ArrayList<Fragment> listFragments = new ArrayList<Fragment>();

        public MyPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragmentList) {
            super(fm);
            listFragments = fragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            return listFragments.get(position);
        }

        @Override
        public int getCount() {
            return listFragments.size();
        }
    }

    /**
     * 复合Fragment到ViewPager
     */
    private List<Fragment> fragments = new ArrayList<>();


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.department_tv:
                setDepart();
                vpPages.setCurrentItem(0);
                break;
            case R.id.parent_tv:
                setParent();
                vpPages.setCurrentItem(1);
                break;
        }
    }
}

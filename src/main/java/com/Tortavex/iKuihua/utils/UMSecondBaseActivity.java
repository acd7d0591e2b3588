package com.Tortavex.iKuihua.utils;

import android.app.Activity;

/**
 * 页面基类：子类自己调用友盟统计（如SplashActivity）
 */
public abstract class UMSecondBaseActivity extends Activity {
}

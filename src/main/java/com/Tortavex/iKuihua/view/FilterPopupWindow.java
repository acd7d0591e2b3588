package com.Tortavex.iKuihua.view;

import android.widget.PopupWindow;

/** 作业筛选框（代码中只声明，未创建） */
public class FilterPopupWindow extends PopupWindow {
}

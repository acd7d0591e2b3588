package com.Tortavex.iKuihua.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 拉取数据服务。MainActivity（退出、收到CANCEL_PULL_DATA时）和崩溃重启时把它停掉；
 * 应用里没有启动它的地方，红点数据由ReConnectService的UDP通道拉取。
 */
public class PullService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

/*
 * Callback for progress (percent, file size) and errors (code, operation type).
 */
package com.Tortavex.iKuihua.utils;

public interface UpdataBarListerner {

	//更新进度 
	public void onUpdate(int percent,int fileSize);
	//更新error
	public void onError(int errorCode,int opType);
	

}

/*
 * Reports true when called within 500 ms of the previous call; every call records the current
 * time.
 */
package com.fenlerix.android.utils;

public class UnDoubleClick {
	private static long lastClickTime=0;//上次点击的时间
	public static boolean isFastClick() {
		boolean flag=false;
		long time = System.currentTimeMillis(); //系统时间毫秒
		if (time - lastClickTime < 500) {
			flag = true;
			lastClickTime = time;
		}else{
			lastClickTime = time;
		}
		return flag;
	}

}

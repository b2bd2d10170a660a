/*
 * Process-wide static values shared between screens: the login flag, the device and package
 * identifiers, the department picked on the department page, and the mailbox screen context. They
 * last only as long as the process, and other classes set and read them.
 */
package com.fenlerix.android.utils;

import android.content.Context;

/**
 * 全局变量
 */
public class Constants {
	public static Context CONTEXT;            // 当前的政府信箱界面，信件各页用它作上下文
	public static String PACKAGE_NAME;        // 应用包名
	public static String MOBILEONLYMARK;      // 设备ID
	public static boolean isloging = false;   // 是否登录
	public static String TabCurTitle;         // 部门页面选中的部门名称
	public static String TabDeptID;           // 部门页面选中的部门ID
	public static int GovermentCurrentItem = 0;
	public static int D_Goverment = 0;        // 1：从订阅页面打开的政府信箱
	// 第三方登录后完成授权的页面，与注册页面同一主机
	public static String AuthorizationURL = "http://login.city-portal.example/mobile/login/authorization.htm";
}

/*
 * Integer codes naming the kinds of refresh that MainActivity's interface can receive. Each name
 * has its own value, so code that switches on them relies on no two sharing one.
 */
package com.zendeza.ccbad.main;

/**
 * MainActivity刷新类型
 */
public class MainRefreshType {
	/**
	 * MainActivity主界面的设置标志--断开
	 */
	public static final int MAIN_REFRESH_SET_RIGHT_SIGN_BREAK = 0;
	/**
	 * MainActivity主界面的设置标志--亮
	 */
	public static final int MAIN_REFRESH_SET_RIGHT_SIGN_LIGHT = 1;
	/**
	 * MainActivity主界面的设置标志--闪烁
	 */
	public static final int MAIN_REFRESH_SET_RIGHT_SIGN_FLASH = 2;
	/**
	 * MainActivity主界面的设置标志--默认
	 */
	public static final int MAIN_REFRESH_SET_RIGHT_SIGN_DEFAULT = 3;
	/**
	 * MainActivity界面的退出登陆时的回调
	 */
	public static final int MAIN_REFRESH_LOGOUT_CALLBACK = 4;
	/**
	 * MainActivity界面的登陆时的回调
	 */
	public static final int MAIN_REFRESH_LOGIN_CALLBACK = 5;
	/**
	 * MainActivity界面的上传数据等待状态刷新
	 */
	public static final int MAIN_REFRESH_DIALOG_UPLOAD_OBDINFO_CLOSE = 6;
	/**
	 * MainActivity界面的统计里程等待状态刷新
	 */
	public static final int MAIN_REFRESH_MILEAGE_FINISH = 7;
	/**
	 * MainActivity界面的连接服务器等待状态刷新
	 */
	public static final int MAIN_REFRESH_DIALOG_AUTO_CONNECT_CLOSE = 8;
	/**
	 * MainActivity界面的侧边菜单的关闭
	 */
	public static final int MAIN_REFRESH_SLIDE_MENU_CLOSE = 9;
	/**
	 * MainActivity界面的关闭保养故障数据时对界面进行的刷新
	 */
	public static final int MAIN_REFRESH_MAINTAIN_REMIND = 17;
	/**
	 * MainActivity界面的关闭加油五财数据时对界面进行的刷新
	 */
	public static final int MAIN_REFRESH_FC_REMIND = 18;

	/**
	 * 关闭等待对话框
	 */
	public static final int MAIN_CLOSE_WAITING_DLG = 16;
	/**
	 * Values are neither contiguous nor in declaration order: 16 follows 18 and nothing here takes
	 * 10 through 15. A new code must therefore pick an unused number, such as 23.
	 */
	public static final int MAIN_AUTO_LOGIN = 19;
	public static final int MAIN_EXIT = 20;
	/**
	 * MainActivity界面的登录框取消时对界面进行的刷新
	 */
	public static final int MAIN_LOGIN_DIALOG = 21;
	/**
	 * MainActivity界面注销后回调的刷新
	 */
	public static final int LOGOUT = 22;
}

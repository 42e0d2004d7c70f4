/*
 * Collects shared keys, codes and device rules for the common module. These are intent extra names
 * and actions, request codes, the update modes used by CheckUpdate, the dialog ids that
 * BaseController turns into dialogs, and the preference names that Log reads. Two static helpers
 * match Build.MODEL against fixed model lists: one chooses the orientation each activity requests
 * in onCreate, and the other flags unsupported phones.
 */
package com.welnelio.shareModule.comm;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.util.DisplayMetrics;

public class Constant {

	public static final String TAG = "CommonModule";
	
	/**
	 * Private preferences file and key that Log.isDebug reads.
	 */
	public static final String DEBUG_SPF_NAME = "debug_status_spf";
	public static final String DEBUG_STATUS_KEY = "com.welnelio.debug.flag";

	// base parameter
	public static final String DATABASE = "welnelio_commonmodule.db";

	/**
	 * 获取数据条数
	 */
	public static final int GET_ALL_DATA = 0, // 获取所有数据
			GET_DEFAULT_DATA = 1; // 获取部分数据

	/**
	 * These values are only extra keys, so changing one breaks any sender or receiver that still
	 * uses the old string.
	 */
	public static final String TARGET_PACKAGE_NAME = "com.welnelio.shareModule.comm.targerPackageName";// 目标界面包名
	public static final String TARGET_CLASS_NAME = "com.welnelio.shareModule.comm.targetClassName";// 目标界面类名
	public static final String TARGET_DATA = "com.welnelio.shareModule.comm.targetData";// 传递的参数
	public static final String HELP_VERSION = "com.welnelio.shareModule.comm.helpversion";// 启动画面版本
	public static final String HELP_LAUNCHER = "com.welnelio.shareModule.comm.isLauncher";// 从快捷方式进入
	public static final String LOGIN_NOTICE = "com.welnelio.shareModule.comm.loginNotice";// 应先登录界面
	public static final String LOGIN_SKIP = "com.welnelio.shareModule.comm.loginSkip";// 登录后直接进入主界面(需要刷新数据的界面需要使用)
	public static final String ABOUT_US_DESC = "com.welnelio.shareModule.comm.aboutUsDesc";// 关于我们界面描述内容
	public static final String INIT_DB_VERSION = "com.welnelio.shareModule.comm.dbversion";// 初始化DB的版本号
	
	public static final String ACTION_LOGIN = "com.welnelio.passport.login";// 登录
	public static final String ACTION_REGISTER = "com.welnelio.passport.register";// 注册
	public static final String ACTION_ADDRESSLIST = "com.welnelio.passport.address";// 地址选择列表
	public static final String ACTION_CONTACTLIST = "com.welnelio.passport.contact";// 联系人选择列表
	public static final String ACTION_USERCENTER = "com.welnelio.passport.usercenter";// 用户中心
	public static final String ACTION_PLUGIN_ORDER = "com.welnelio.plugin.order";// 订单
	/**
	 * The operation codes are strings, not ints, so compare them with equals.
	 */
	public static final String ACTION_ADD = "0";// 新增添加
	public static final String ACTION_MODIFY = "1";// 修改
	public static final String ACTION_DELETE = "2";// 删除
	public static final String ACTION_MODEl = "action_model";// 模式
	
	public static final String INTENT_NAME = "Constant.intent.name";// 名称
	public static final String INTENT_GPS_X = "Constant.intent.gpsX";// 经度
	public static final String INTENT_GPS_Y = "Constant.intent.gpsY";// 纬度

	public static final String SELECTED_DATA = "selected_data";// 选中的数据

	/**
	 * These request codes, 1600 to 1604, don't overlap the dialog ids 1500 to 1506.
	 */
	public static final int CONTACT_ACTION_VIEW_INDEX = 1600;// 点击跳转联系人界面
	public static final int CONTACT_ACTION_SINGLE_PICK_INDEX = 1601;// 单选跳转联系人界面
	public static final int CONTACT_ACTION_MULTI_PICK_INDEX = 1602;// 多选跳转联系人界面
	public static final int ADDRESS_ACTION_VIEW_INDEX = 1603;// 查看跳转地址界面
	public static final int ADDRESS_ACTION_PICK_INDEX = 1604;// 选择跳转地址界面

	/**
	 * Passed to CheckUpdate.startUpdate; only UPDATE_MANUAL shows the progress dialog and the
	 * no-update or failure message.
	 */
	public static final int UPDATE_AUTO = 0; // 自动更新
	public static final int UPDATE_MANUAL = 1; // 手动更新

	/**
	 * Used as dialog ids for Activity.showDialog and as BaseHandler message what values;
	 * BaseController.onCreateDialog builds dialogs only for UNKNOWERROR, NETWORKUNAVAILABLE,
	 * NODATA, EXITAPP and NOSIMCARD.
	 */
	public static final int UNKNOWERROR = 1500;// 未知错误
	public static final int NETWORKUNAVAILABLE = 1501;// 网络不可用
	public static final int NODATA = 1502;// 数据为空
	public static final int EXITAPP = 1503;// 退出应用提示框
	public static final int UPGRADE = 1504;// 升级更新
	public static final int NETWORKTIMEOUT = 1505;// 网络超时
	public static final int NOSIMCARD = 1506; // 应用需要SIM卡，无SIM卡时提示用户

	/**
	 * 
	 ***************************************************************************************
	 * 描述：根据手机型号判断屏幕支持的方向 
	 * 支持三种方向，竖屏、横屏、竖屏横屏均可显示。
	 ***************************************************************************************
	 */
	// 仅支持横屏显示的手机
	private static final String[] SCREEN_LANDSCAPE_ONLY = new String[] {};

	// 仅支持竖屏显示的手机
	private static final String[] SCREEN_PORTRAIT_ONLY = new String[] {};

	// 竖屏横屏均可显示的手机
	private static final String[] SCREEN_PORTRAIT_LANDSCAPE_ALL = new String[] {
			"XT883", "XT800" };

	/**
	 * 
	 ***************************************************************************************
	 * 描述：获取屏幕方向
	 * 
	 * @param context 需要判断屏幕方向的Activity
	 * @return 获取Activity启动时需要设置的屏幕方向
	 *********************************************************************************
	 */
	public static int getScreenOrientation(Activity context) {
		// DisplayMetrics是一个描述普通显示信息的结构，例如显示大小、密度、字体。获取屏幕大小时，将屏幕大小信息存储到DisplayMetrics中。
		DisplayMetrics dm = new DisplayMetrics();
		// getWindowManager():获取管理器
		// getDefaultDisplay():获取当前的屏幕管理器
		// getMetrics()：获取屏幕大小信息，并保存在DisplayMetrics中
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 默认使用竖屏方式
		int screenType = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		
		// The lists are checked in order and a later match overwrites an earlier one, so the list
		// of models allowed both orientations wins; with no match the result stays portrait.
		// Example: a Build.MODEL of "xt883" upper-cases to "XT883" and yields
		// SCREEN_ORIENTATION_UNSPECIFIED.
		for(String phoneType: SCREEN_LANDSCAPE_ONLY) {
			if(phoneType.toUpperCase().equals(Build.MODEL.toUpperCase())) {
				screenType = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				break;
			}
		}
		
		for(String phoneType: SCREEN_PORTRAIT_ONLY) {
			if(phoneType.toUpperCase().equals(Build.MODEL.toUpperCase())) {
				screenType = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
			}
		}
		
		for(String phoneType: SCREEN_PORTRAIT_LANDSCAPE_ALL) {
			if(phoneType.toUpperCase().equals(Build.MODEL.toUpperCase())) {
				screenType = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
				break;
			}
		}
		
		// 返回屏幕方向
		return screenType;
	}
	/*****
	 * 判断该手机是否在处理事务范围之内
	 * @return
	 */
	private static final String[] UNSUPPORT_PHONE = new String[] {
		"PM700-c3", 
		"Android for Telechips TCC8900 Evaluation Board"
	};
	/**
	 * Uses the same case-insensitive exact match on Build.MODEL, so a partial model name never
	 * matches.
	 */
	public static boolean isUnsupportPhone() {
		boolean isPnone = false;
		for(String phoneType: UNSUPPORT_PHONE) {
			if(phoneType.toUpperCase().equals(Build.MODEL.toUpperCase())) {
				isPnone = true;
				break;
			}
		}
		return isPnone;
	} 

}

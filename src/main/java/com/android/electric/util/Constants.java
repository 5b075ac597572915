package com.android.electric.util;

/**
 * Shared string and number constants. Message types come in pairs where the reply code is the
 * request code plus one, for example 52 and 53. Codes and TIME_OUT are Strings, so compare them
 * with equals() and parse them before doing arithmetic.
 */
public class Constants {
	
	/**
	 * Static final primitives and string literals are constant expressions, so classes that read
	 * them take the value in at build time. Changing one means rebuilding every class that uses
	 * it.
	 */
	public static final boolean DEBUG = false;

	/**
	 * 每页显示记录数
	 */
	public static final int PAGE_SIZE = 15;
	
	/**
	 * 最大允许运行次数
	 */
	public static final int MAX_ALLOW_RUN_TIMES = 300;
	
	/**
	 * 默认报警间隔
	 */
	public static final int DEFAULT_ALARM_INTERVAL_TIMES = 60;
	
	/**
	 * 默认开启报警的开关: 开启
	 */
	public static final boolean DEFAULT_OPEN_ALARM_PROMPT = true;
	
	/**
	 * 报警开关的key
	 */
	public static final String DEFAULT_ALARM_PROMPT_SWITCH_KEY = "Default_Alarm_Prompt_Switch";
	/**
	 * 报警间隔key
	 */
	public static final String DEFAULT_ALARM_INTERVAL_TIMES_KEY = "Default_Alarm_Interval_Times";

	///////////////////////////数据库常量设置/////////////////////////////////
	public static final String DATABASE_NAME = "electric.db";
	/**
	 * These are file names only, with no path. They go with DATABASE_NAME.
	 */
	public static final String DATABASE_SCRIPT_FILENAME = "database.sql";
	public static final String DATABASE_INIT_FILENAME = "initdata.sql";
	/////////////////////////////////////////////////////////////////////////////
	
	//设备列表刷新
	public static final String ACTION_DEVICE_LIST_REFRESH = "com.android.device_list_refresh";

	
	//////////////////////////本地数据表名///////////////////////////////////////
	
	//本地表登录信息
	public static final String TABLE_LOGININFO = "LoginInfo";
	//所有表名称
	public static final String[] ALL_TABLE_NAME = {TABLE_LOGININFO};


	///////////////////////////以下为位置类型标志////////////////////////////////////
	
	//当前位置
	public static final String LOCATION_TYPE_CURRENT = "Current";
	//历史位置
	public static final String LOCATION_TYPE_HISTORY = "History";
	
	///////////////////////////以下为操作面板按钮常量///////////////////////////////////////////
	
	//操作面板"停止"按钮
	public static final String PANEL_BUTTON_STOP = "35700";
	
	//操作面板"自动"按钮
	public static final String PANEL_BUTTON_AUTO = "35701";
	
	//操作面板"手动"按钮
	public static final String PANEL_BUTTON_MANUAL = "35702";
	
	//操作面板"启动"按钮
	public static final String PANEL_BUTTON_START = "35705";
	
	//操作面板"停音"按钮
	public static final String PANEL_BUTTON_MUTE = "35706";
	
	//操作面板"开锁"按钮
	public static final String PANEL_BUTTON_UNLOCK = "35730";
	
	//操作面板"失电"提示
	public static final String PANEL_BUTTON_SHIDIAN = "35709";
	
	//操作面板"供电"提示
	public static final String PANEL_BUTTON_ELECTRIC = "35708";
	
	/////////////////////////消息类型常量设定/////////////////////////////
	
	/**
	 * 消息类型：50，登录消息请求
	 */
	public static final String MSG_TYPE_LOGIN = "50";
	
	/**
	 * 消息类型：51，登录消息反馈
	 */
	public static final String MSG_TYPE_LOGIN_RETURN = "51";
	
	/**
	 * 消息类型：52，读指定设备参数值
	 */
	public static final String MSG_TYPE_READ_DEVICE = "52";
	
	/**
	 * 消息类型：53，读指定设备参数值返回
	 */
	public static final String MSG_TYPE_READ_DEVICE_RETURN = "53";
	
	/**
	 * 消息类型：54，设置指定设备参数值
	 */
	public static final String MSG_TYPE_WRITE_DEVICE = "54";
	
	/**
	 * 消息类型：55，设置指定设备参数值返回
	 */
	public static final String MSG_TYPE_WRITE_DEVICE_RETURN = "55";
	
	/**
	 * 消息类型：56，上传一个设备信息
	 */
	public static final String MSG_TYPE_UPLOAD_DEVICE = "56";
	
	/**
	 * 消息类型：57, 删除设备
	 */
	public static final String MSG_TYPE_DELETE_DEVICE = "57";
	
	/**
	 * 消息类型： 58 获取经纬度位置
	 */
	public static final String MSG_TYPE_GET_LOCATION = "58";
	
	/**
	 * 消息类型： 59 返回经纬度位置
	 */
	public static final String MSG_TYPE_GET_LOCATION_RETURN = "59";
	
	/**
	 * 超时时长
	 */
	public static final String TIME_OUT = "10";
	
	/**
	 * The signature permission that every receiver the app registers asks of a sender, so that
	 * only this app (and apps signed with its key) can send it broadcasts.
	 */
	public static final String BROADCAST_PERMISSION = "com.android.electric.permission.BROADCAST";
}

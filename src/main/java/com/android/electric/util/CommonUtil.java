/*
 * Static helpers for an Android app: they format numbers, dates and padded strings, turn JSON
 * replies into maps, map numeric mode and status codes to localized strings, build byte command
 * frames, pick map marker icons, and read connection settings from the AppSetting preferences to
 * start NetworkService. The methods are mostly independent of each other. PadLeft and PadRight
 * measure width with length, showNoConnectDialog relies on getCurrentActivity, and autoConnection
 * and isLogin read the same SERVER, PORT and USERNAME keys. The only non-final static field is
 * showNoConnectTimes, which lets the unreachable-network dialog appear just once.
 */
package com.android.electric.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.electric.NetworkService;
import com.android.electric.R;
import com.android.electric.entity.WarnList;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class CommonUtil {
	/**
	 * Counts calls to showNoConnectDialog whose activity name matched the top activity. Nothing in
	 * this class resets it, so once it passes 1 that method stops showing its dialog.
	 */
	public static int showNoConnectTimes = 0;
	/**
	 * Each of these three tags holds the same text as its own field name.
	 */
	public static final String ConnectException = "ConnectException";
	public static final String ClientProtocolException = "ClientProtocolException";
	public static final String IOException = "IOException";
	public static final String SERVER_URL_POSTDATA = "";
	public static final String SERVER_URL_GETDATA = "";
	
	/**
	 * Reads only the first element of the LoginInfo array and maps StaffName to staffname and
	 * MaxInvoiceId to invoiceid. Returns null when the array is empty or any JSON step throws,
	 * including a missing LoginInfo key, because getJSONArray throws rather than returning null.
	 * The context argument is not used.
	 */
	public static Map<String, String> GetLoginInfo(String strJson, Context context)
	{
		Map<String, String> retMap = null;
		try {
			JSONObject json = new JSONObject(strJson);
			JSONArray array = json.getJSONArray("LoginInfo");
			if (array != null && array.length() > 0)
			{
				retMap = new HashMap<String, String>();
				JSONObject jobj = (JSONObject)array.opt(0);
				retMap.put("staffname", jobj.getString("StaffName"));
				retMap.put("invoiceid", jobj.getString("MaxInvoiceId"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return retMap;
	}

	/**
	 * Despite the name, the text is shown as a short Toast, not a dialog box.
	 */
	public static void showDialog(Context context, String strMessage)
	{
		Toast msg = Toast.makeText(context, strMessage, Toast.LENGTH_SHORT);
		msg.show();
	}
	
	/**
	 * Resolves the resource id first, then behaves like the String overload; an unknown id makes
	 * getString throw Resources.NotFoundException.
	 */
	public static void showDialog(Context context, int msgResourceId)
	{
		String strMessage = context.getResources().getString(msgResourceId);
		Toast msg = Toast.makeText(context, strMessage, Toast.LENGTH_SHORT);
		msg.show();
	}
	
	// 四舍五入
	public static float formatFloat(float flt) {
		// new BigDecimal(float) takes the exact binary value of the float, not its printed form.
		// For example, 1.005f is stored slightly below 1.005, so it rounds to 1.0 rather than
		// 1.01.
		BigDecimal bd = new BigDecimal(flt);
		bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
		return bd.floatValue();
	}
	
	public static String formatDouble(double dbl)
	{
		// Always one decimal, rounded half up, so 3.14159 gives 3.1. Without an explicit locale
		// the default one is used, so some locales print a comma as the separator.
		return String.format("%.1f", dbl);
	}
	
	public static String formatDoubleString(String strDbl, int dec)
	{
		// An empty string gives 0.0 whatever dec is. A null argument throws NullPointerException
		// on equals, and non-numeric text throws NumberFormatException.
		if (strDbl.equals(""))
			return "0.0";
		Double dbl = Double.parseDouble(strDbl);
		// dec builds the pattern, so dec 2 gives %.2f and 3.14159 becomes 3.14.
		return String.format("%." + dec + "f", dbl);
	}
	
	public static int ConvertDoubleToInt(double dbl)
	{
		// setScale(1, DOWN) makes sure the plain text has a decimal point, so indexOf below never
		// returns -1. Values outside the int range make parseInt throw NumberFormatException.
		String str = new BigDecimal(dbl).setScale(1, RoundingMode.DOWN).toPlainString();
		// This works on the plain text of the double (never in E notation), keeping the digits before
		// the point. For example, 12.9 gives 12 and -3.7 gives -3, so it truncates toward zero.
		String ret = str.substring(0, str.indexOf('.'));
		return Integer.parseInt(ret);
	}
	
	public static String formatNumberString(String str)
	{
		// The empty string becomes 0, and any other text is returned unchanged.
		if (str.equals(""))
			return "0";
		return str;
	}
	
	/**
	 * Pads with zeros up to len, measuring width with length(), where wide characters count as
	 * two. PadLeft("7", 3) gives 007, and PadLeft("中1", 4) gives 0中1 because 中 counts 2. Text
	 * longer than len in chars is returned unchanged, and if the weighted width already reaches
	 * len, no zeros are added.
	 */
	public static String PadLeft(String str, int len)
	{
		StringBuilder strRet = new StringBuilder();
		if (str.length() <= len)
		{
			for (int i = 0; i < len - length(str); i++)
				strRet.append("0");
			strRet.append(str);
			str = strRet.toString();
		}
		return str;
	}
	
	/**
	 * Same width rule as PadLeft, but it appends spaces on the right: PadRight("ab", 4) gives "ab
	 * ".
	 */
	public static String PadRight(String str, int len)
	{
		StringBuilder strRet = new StringBuilder();
		if (str.length() <= len)
		{
			strRet.append(str);
			for (int i = 0; i < len - length(str); i++)
				strRet.append(" ");
			str = strRet.toString();
		}
		return str;
	}
	
	/**
	 * Launches cls through an explicit intent with no extras.
	 */
	public static void startActivity(Context context, Class cls)
	{
		Intent intent = new Intent(context, cls);
		context.startActivity(intent);
	}
	
	/**
	 * A null bundle launches with no extras, the same as the two-argument overload.
	 */
	public static void startActivity(Context context, Class cls, Bundle data)
	{
		Intent intent = new Intent(context, cls);
		if (data != null)
			intent.putExtras(data);
		context.startActivity(intent);
	}
	
	/** 
	 * 计算字符串的字符数.
	 * 英文为一个字符；中文为两个字符 */ 
	public static int length(String value) { 
	    int valueLength = 0; 
	    // The class runs from Greek capitals up to fullwidth forms, so Greek, Cyrillic, CJK and
	    // fullwidth characters each count 2: length("a中") is 3. Each UTF-16 half of a surrogate
	    // pair also falls in this range, so a supplementary character counts 4.
	    String chinese = "[\u0391-\uFFE5]"; 
	    /* 获取字段值的长度，如果含中文字符，则每个中文字符长度为2，否则为1 */ 
	    for (int i = 0; i < value.length(); i++) { 
	        /* 获取一个字符 */ 
	        String temp = value.substring(i, i + 1); 
	        /* 判断是否为中文字符 */ 
	        if (temp.matches(chinese)) { 
	            /* 中文字符长度为2 */ 
	            valueLength += 2; 
	        } else { 
	            /* 其他字符长度为1 */ 
	            valueLength += 1; 
	        } 
	    } 
	    return valueLength; 
	} 
	
	/*
	 * 格式化的当前系统时间，格式为2014-06-26 15:50
	 */
	public static String GetCurrentSystemTime()
	{
		// Each call builds its own SimpleDateFormat, so no formatter is shared between threads.
		// format receives a long, which DateFormat.format(Object) accepts as milliseconds in the
		// default time zone.
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return sdf.format(System.currentTimeMillis());
	}
	
	/*
	 * 格式化的当前系统日间，格式为 2000-01-01
	 */
	public static String GetCurrentSystemDate()
	{
		// Same pattern as GetCurrentSystemTime, but with the date only.
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(System.currentTimeMillis());
	}
	
	// 日期加减法
	public static String dataAdd(int dateType, int d)
	{
	      // dateType is a Calendar field constant and d may be negative. dataAdd(Calendar.DATE,
	      // -1) gives yesterday's date, and Calendar carries the change across month and year
	      // ends.
	      Calendar ca=Calendar.getInstance();//得到一个Calendar的实例
		      Date date=new Date();
		      date.setTime(System.currentTimeMillis());
		      ca.setTime(date); //设置时间为当前时间
		      ca.add(dateType, d);
		      SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		      return sdf.format(ca.getTime()); //结果
	}
	
	/*
	 * 格式化的当前系统时分，格式为 23:59
	 */
	public static String getCurrentTime()
	{
		SimpleDateFormat sdf=new SimpleDateFormat("HH:mm");
		// HH:mm already gives exactly five characters, so the substring returns the whole
		// formatted text.
		return sdf.format(System.currentTimeMillis()).substring(0, 5);
	}
	
	/*
	 * 检测网络是否连接上
	 */
	public static boolean isNetworkConnected(Context context) {
        // Returns true only when an active network exists and both isConnected and getState report
        // connected. A null context, a missing service or any exception yields false, and
        // exceptions are only logged.
        if (context != null) {
            try {
            	ConnectivityManager connectivity = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivity != null) {
                    NetworkInfo info = connectivity.getActiveNetworkInfo();
                    if (info != null && info.isConnected()
                            && info.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            } catch (Exception e) {
            	Log.v("error", e.toString());
            }
        }
        return false;
    }
	
	/**
     * @param f 要转换的小数
     * @param dec 要保留的小数个数
     * @return 保留指定位数小数的字符串
     * */
    public static String Format(double f, int dec) {
        // Uses the default locale, so the separator may be a comma; Format(2.345, 1) gives 2.3 and
        // dec 0 gives a whole number.
        return String.format("%." + dec + "f", f);
    }
    
    /**
     * @param bitmap 要调整的图像
     * @param w 新的宽度
     * @param h 新的高度
     * @return 返回调整大小后的图像
     * */
    public static Bitmap resizeImage(Bitmap bitmap, int w, int h)
    {
		// Scales width and height by separate factors, so the aspect ratio is not kept: a 200x100
		// bitmap resized to 100x100 gets factors 0.5 and 1.0. Passing filter true to createBitmap
		// smooths the scaled pixels.
		Bitmap BitmapOrg = bitmap;
		
		int width = BitmapOrg.getWidth();
		int height = BitmapOrg.getHeight();
		int newWidth = w;
		int newHeight = h;
		
		// The float casts matter, because integer division would give 0 for any shrink, such as
		// 100 / 200.
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);	
		
		Bitmap resizedBitmap = Bitmap.createBitmap(BitmapOrg, 0, 0, width,height, matrix, true);
		return resizedBitmap;
    }
    
    public static boolean IsODDNumber(int i)
    {
    	// In Java, i % 2 is -1 for negative odd numbers, so IsODDNumber(-3) returns false; only
    	// positive odd values return true.
    	if(i % 2 > 0)
    		return true;
    	else
    		return false;
    }
    
    /**
     * Expects at least eight characters in yyyyMMdd order and inserts dots, so 20140626 becomes
     * 2014.06.26. Shorter input throws StringIndexOutOfBoundsException, and characters after the
     * eighth are dropped.
     */
    public static String ConvertStringToData(String str)
    {
    	String strYear = str.substring(0, 4);
    	String strMonth = "." + str.substring(4, 6);
    	String strDay = "." + str.substring(6, 8);
    	return strYear + strMonth +strDay;	
    }
    
    /**
     * Same slicing as ConvertStringToData, but with Chinese year, month and day suffixes: 19900102
     * becomes 1990年01月02日.
     */
    public static String FormatBirthday(String strBirthday)
    {
    	String strYear = strBirthday.substring(0, 4) + "年";
    	String strMonth = strBirthday.substring(4, 6) + "月";
    	String strDay = strBirthday.substring(6, 8) + "日";
    	return strYear + strMonth +strDay;	
    }
    
    /**
     * 调试信息
     * */
    public static void Log(String tag, String msg)
    {
    	Log.d(tag, msg);
    }
    
    /**
     * 获取当前Activity的class名
     * */
    public static String getCurrentActivityName(Context context){
        // getRunningTasks(1) returns at most the top task, and since Android 5.0 it only covers
        // the caller's own tasks; an empty list makes get(0) throw. Unlike getCurrentActivity,
        // this returns the fully qualified class name.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ComponentName componentInfo = am.getRunningTasks(1).get(0).topActivity; 
        return componentInfo.getClassName();
    }
     
    /**
	 * 构建请求命令
	 * */
	public static byte[] createCommand(String strMsgType, String strMsgContent)
	{
    	// 消息头
    	String strHeader = "5a5f5d5c";
    	// 消息同步Id
    	String strSyncId = "00000000";

    	// 消息内容
    	StringBuilder sb = new StringBuilder();
    	// bs stays null if the UTF-8 lookup throws, so callers can receive null.
    	byte[] bs = null;
    	try {
			// The content is encoded as UTF-8; the whole frame is built as one hex string and
			// converted to bytes only at the end.
			byte[] byContent = strMsgContent.getBytes("utf-8");
			// 消息内容转换
	    	String strContentHex = Util.bytesToHexString(byContent);
	    	// 消息长度
	    	int length = (strSyncId.length() + strMsgType.length()) / 2 + byContent.length;
	    	// The length counts the bytes of the sync id, the type and the content, but not the
	    	// header or the length field itself. With a 4-character type and content abc, it is (8
	    	// + 4) / 2 + 3 = 9. reverseBytes writes it in little-endian order, so 9 appears as
	    	// 09000000, not 00000009.
	    	String strLength = String.format("%08x", Integer.reverseBytes(length));
	    	// 拼接字符串
	    	sb.append(strHeader);
	    	// Frame order is header, length, sync id, type, content. strMsgType is inserted as
	    	// given, so its character count is halved in the length and it is converted together
	    	// with the rest of the hex text.
	    	sb.append(strLength);
	    	sb.append(strSyncId);
	    	sb.append(strMsgType);
	    	sb.append(strContentHex);
	    	// 转换成byte数组
	    	bs = Util.hexStringToBytes(sb.toString()); 
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	return bs;
	}
	
	/**
	 * 获取工作模式
	 * */
	public static String getWorkModeName(String strMode, Context context)
	{
		// The code arrives as text that may carry decimals; the float cast truncates, so both 2.0
		// and 2.9 select manual mode. Codes not listed, such as 6 or 24, return an empty string,
		// and non-numeric text throws NumberFormatException.
		int mode = (int)(Float.parseFloat(strMode));
		String workName = "";
    	switch (mode) {
		case 0:
			workName = context.getString(R.string.shutdown_mode); break;
		case 1:
			workName = context.getString(R.string.automatic_mode); break;
		case 2:
			workName = context.getString(R.string.manual_mode); break;
		case 3:
			workName = context.getString(R.string.test_mode); break;
		case 4:
			workName = context.getString(R.string.automatic_mode_manual_shutdown); break;
		case 5:
			workName = context.getString(R.string.user_defined_mode); break;
		case 20:
			workName = context.getString(R.string.modeOff);break;
		case 21:
			workName = context.getString(R.string.modeMAN);break;
		case 22:
			workName = context.getString(R.string.modeAUT);break;
		case 23:
			workName = context.getString(R.string.modeTEST);break;
		}
    	return workName;
	}
	
	/**
	 * 获取运行状态
	 * */
	public static String getGenStatus(String strStatus, String strGenStatusTime, Context context)
	{
		// Parsed the same way as getWorkModeName. Codes such as 1, 3 and 85 use their resource
		// text as a String.format pattern with strGenStatusTime as its argument, while the other
		// codes ignore the time. Unlisted codes give an empty string.
		int status = (int)(Float.parseFloat(strStatus));
		String workStatus = "";
    	// Some codes share one resource: 23 and 25 both give work_starting, 28 and 29 give
    	// work_stop, and 34 and 35 give shidian_failure.
    	switch (status) {
		case 0:
			workStatus = context.getString(R.string.standby); break;  // 待机
		case 1:
			workStatus = String.format(context.getString(R.string.preheat), strGenStatusTime); break;// 预热
		case 2:
			workStatus = context.getString(R.string.open_fuel); break;  // 开油门
		case 3:
			workStatus = String.format(context.getString(R.string.to_start_the_motor), strGenStatusTime); break;  // 拖延电机
		case 4:
			workStatus = String.format(context.getString(R.string.start_batch), strGenStatusTime); break;  // 开始拨
		case 5:
			workStatus = String.format(context.getString(R.string.safety_delay), strGenStatusTime); break;  // 安全延迟
		case 6:
			workStatus = String.format(context.getString(R.string.idle_delay), strGenStatusTime); break;  // 怠速延迟
		case 7:
			workStatus = String.format(context.getString(R.string.warm_machine_delay), strGenStatusTime); break;  // 暖机延迟
		case 8:
			workStatus = context.getString(R.string.waiting_for_carrying); break;  // 等待带载
		case 9:
			workStatus = context.getString(R.string.belt_running); break;  // 带载运行
		case 10:
			workStatus = String.format(context.getString(R.string.shutdown_cooling), strGenStatusTime); break;  // 停机冷却
		case 11:
			workStatus = String.format(context.getString(R.string.power_outage_idle), strGenStatusTime); break;  // 停电怠速
		case 12:
			workStatus = String.format(context.getString(R.string.onpower_down), strGenStatusTime); break;  // 停电冷却
		case 13:
			workStatus = String.format(context.getString(R.string.waiting_to_stop), strGenStatusTime); break;  // 等待停机
		case 14:
			workStatus = context.getString(R.string.stop_failure); break;  // 停机故障
		case 15:
			workStatus = String.format(context.getString(R.string.stop_delay), strGenStatusTime); break;  // 停机延时
		case 20:
			workStatus = context.getString(R.string.work_start); break;  // 开始工作
		case 21:
			workStatus = context.getString(R.string.not_ready); break;  // 未准备好
		case 22:
			workStatus = context.getString(R.string.pre_start); break;  // 预启动
		case 23:
			workStatus = context.getString(R.string.work_starting); break;  // 起动中
		case 24:
			workStatus = context.getString(R.string.work_intermittent); break;  // 起动间歇
		case 25:
			workStatus = context.getString(R.string.work_starting); break;  // 起动中
		case 26:
			workStatus = context.getString(R.string.work_running); break;  // 起动成功
		case 27:
			workStatus = context.getString(R.string.has_been_closing);  break;
		case 28:
			workStatus = context.getString(R.string.work_stop);  break;		// 停机中
		case 29:
			workStatus = context.getString(R.string.work_stop);break;			// 停机中
		case 30:
			workStatus = context.getString(R.string.stand_in);break;           // 待机
		case 31:
			workStatus = context.getString(R.string.cooling); break;          // 冷却
		case 32:
			workStatus = context.getString(R.string.emergency_manual); break;  //紧急手动
		case 33:
			workStatus = context.getString(R.string.shidian_switch);break;   //市电开关跳
		case 34:
			workStatus = context.getString(R.string.shidian_failure);break;   //市电开关未合
		case 35:
			workStatus = context.getString(R.string.shidian_failure);break;	  
		case 36:							 // 孤岛运行
			workStatus = context.getString(R.string.Island_operation);break;
		case 37:
			workStatus = context.getString(R.string.shidian_reply);break;     // 市电恢复
		case 38:
			workStatus = context.getString(R.string.circuit_breaker);break;    //断路器
		case 39:
			workStatus = context.getString(R.string.no_time);break;            //未发现总时间 	
		case 40:
			workStatus = context.getString(R.string.MCB_switch);break;          //MCB开关
		case 41:
			workStatus = context.getString(R.string.recovery_delay);break; 	   //稳定断电延时
		case 42: 
			workStatus = context.getString(R.string.shibinshijian);break;        //时钟不同步
		case 43:
			workStatus = context.getString(R.string.idle_run);break; 	 //怠速运行
		case 44:
			workStatus = context.getString(R.string.minimum_stability);break;     //最小稳态
		case 45:
			workStatus = context.getString(R.string.maximum_stability);break;     //最大稳态
		case 46:
			workStatus = context.getString(R.string.rear_cooling_pump);break; 	 //后冷泵待机
		case 47:
			workStatus = context.getString(R.string.GCB_open);break; 	 //GCB Open
		case 48:
			workStatus = context.getString(R.string.stop_valve);break; 	 //stop valve
		case 49:
			workStatus = context.getString(R.string.starting_delay);break; 	 //启动延时
		case 50:
			workStatus = context.getString(R.string.OnePh);break; 	   //一相半压
		case 51:
			workStatus = context.getString(R.string.ThreePD);break; 	//三相隔水
		case 52:
			workStatus = context.getString(R.string.ThreePY);break; 
		case 53:
			workStatus = context.getString(R.string.MRS_model);break;
		case 80:
			workStatus = context.getString(R.string.engine_static);break;     //发动机静止
		case 81:
			workStatus = context.getString(R.string.engine_idle_speed);break; 	 //发动机怠速
		case 82:
			workStatus = context.getString(R.string.rated);break; 	 //额定转速
		case 83:
			workStatus = context.getString(R.string.start_failure);break; 	 //启动失败
		case 84:
			workStatus = context.getString(R.string.stoped_failure);break; 	 //停机失败
		case 85:
			workStatus = String.format(context.getString(R.string.starttime), strGenStatusTime); break;  // 启动器预接通时间
		case 86:
			workStatus = String.format(context.getString(R.string.preheatingtime), strGenStatusTime); break;  // 试机预热时间
		case 87:
			workStatus = context.getString(R.string.work_run); break;  // 机组已运行
		case 88:
			workStatus = String.format(context.getString(R.string.start_reset_time), strGenStatusTime); break;  // 启动失败复位时间
		case 89:
			workStatus = context.getString(R.string.power_on); break;  // 静待通电
		case 90:
			workStatus = String.format(context.getString(R.string.ranyoutime), strGenStatusTime); break;
		case 91:
			workStatus = String.format(context.getString(R.string.stopingtime), strGenStatusTime); break;  // 停机失败复位时间
		case 92:
			workStatus = context.getString(R.string.eliminate); break;  // 故障排出
		case 93:
			workStatus = context.getString(R.string.ECU_rewriting); break;  //ECU参数重写
		case 94:
			workStatus = context.getString(R.string.status_code14); break;  //未到启动时间
		case 95:
			workStatus = context.getString(R.string.status_code15); break;  //启动器延时
		case 96:
			workStatus = context.getString(R.string.status_code16); break;  //燃油量/水量不足
		}
    	return workStatus;
	}
	
	/**
	 * 获取市电状态
	 * */
	public static String getMainsStatus(String strStatus, String strMainsStatusTime, Context context)
	{
		// Parsed like the generator status. Only codes 1 and 3 substitute strMainsStatusTime into
		// their text, and codes outside 0 to 11 return an empty string.
		int status = (int)(Float.parseFloat(strStatus));
		String mainsStatus = "";
    	switch (status) {
		case 0:
			mainsStatus = context.getString(R.string.shidian_normal);   //市电正常
			break;                                        
		case 1:
			mainsStatus = String.format(context.getString(R.string.shidian_exception_identification), strMainsStatusTime);  // 市电异常识别中 
			break;
		case 2:
			mainsStatus = context.getString(R.string.shidian_exception);//市电异常
			break;
		case 3:
			mainsStatus = String.format(context.getString(R.string.shidian_normal_identification), strMainsStatusTime);// 市电正常识别中
			break;
		case 4:
			mainsStatus = context.getString(R.string.shidian_exception_losss);//市电缺相 
			break;                            
		case 5:
			mainsStatus = context.getString(R.string.shidian_exception_gaopinglv);//市电高频率
			break;    
		case 6:
			mainsStatus = context.getString(R.string.shidian_exception_gaodianya);//市电高电压
			break;   
		case 7:
			mainsStatus = context.getString(R.string.shidian_exception_dipinglv);//市电低频率
			break;  
		case 8:
			mainsStatus = context.getString(R.string.shidian_exception_didianya);//市电低电压
			break;  
		case 9:
			mainsStatus = context.getString(R.string.shidian_exception_lixiang);//市电逆相序 
			break;   
		case 10:
			mainsStatus = context.getString(R.string.shidian_exception_quexiang);//市电缺相序
			break;   
		case 11:
			mainsStatus = context.getString(R.string.shidian_exception_moli);//市电相位抖动
			break;   
		}
    	return mainsStatus;
	}
	
	/**
	 * 获取自定义Baidomap的Remark图标
	 * */
	public static BitmapDescriptor getRemarkBitmap(Map<String, String> deviceInfo)
	{
		// Any non-empty AlarmStrs gives the red icon whatever GenStatus says. Otherwise GenStatus
		// 0 gives blue, any other value gives green, and a missing GenStatus gives blue. GenStatus
		// is compared as text, so 0.0 gives green.
		String strAlarmStrs = deviceInfo.get("AlarmStrs");
		String strGenStatus = deviceInfo.get("GenStatus");
		BitmapDescriptor bdA = null;
		if (strAlarmStrs != null && !strAlarmStrs.equals("")) {
			bdA = BitmapDescriptorFactory.fromResource(R.drawable.bred);
		} else if (strGenStatus != null) {
			if (strGenStatus.equals("0"))
				bdA = BitmapDescriptorFactory.fromResource(R.drawable.bblue);
			else
				bdA = BitmapDescriptorFactory.fromResource(R.drawable.bgreen);
		} else {
			bdA = BitmapDescriptorFactory.fromResource(R.drawable.bblue);
		}
		return bdA;
	}
	
	/**
	 * 把Json字符串转换成Map
	 * */
	public static Map<String, String> getDeviceInfo(String strDeviceInfo)
	{
		JSONObject jobj;
		Map<String, String> map = null;
		// Null or empty input returns null without parsing, and a JSON error also returns null. An
		// input of {} instead yields an empty map, so callers can tell the two cases apart.
		if (strDeviceInfo != null && !strDeviceInfo.equals("")) {
			try {
				jobj = new JSONObject(strDeviceInfo);
				JSONArray fieldArray = jobj.names();
				map = new HashMap<String, String>();
				// names() is null for an empty object, which gives an empty map
				for (int i = 0; fieldArray != null && i < fieldArray.length(); i++) {
					String fieldName = fieldArray.getString(i);
					// getString turns non-string values into text, so a number 12 is stored as 12
					// and a nested object as its JSON text.
					map.put(fieldName, jobj.getString(fieldName));
				}
			} catch (JSONException e) {
				map = null;
				e.printStackTrace();
			}
		}
		return map;
	}
	
    /*
	 * 自动连接服务器
	 */
	public static boolean autoConnection(Context context)
	{
		// Returns true only when both SERVER and PORT are saved; the username and password are
		// passed on even when they are empty.
		boolean ret = false;
		// The SystemConfig instance is not kept, so only what its constructor does matters here,
		// and that happens before the preferences are read.
		new SystemConfig(context);
		SharedPreferences shared = context.getSharedPreferences("AppSetting", Context.MODE_PRIVATE);
		String strServer = shared.getString("SERVER", "");
		String strPort = shared.getString("PORT", "");
		String strUserName = shared.getString("USERNAME", "");
		String strPassword = shared.getString("PASSWORD", "");
		
		if (!strServer.equals("") && !strPort.equals(""))
		{
			Intent intent = new Intent(context, NetworkService.class);
			intent.putExtra("SERVER", strServer);
			intent.putExtra("PORT", strPort);
			intent.putExtra("USERNAME", strUserName);
			intent.putExtra("PASSWORD", strPassword);
			// NetworkService receives the four settings as extras under the same key names that
			// the preferences use.
			context.startService(intent);
			ret = true;
		}		
		return ret;
	}
	
	public static boolean isLogin(Context context)
	{
		// Logged in here means SERVER, PORT and USERNAME are all non-empty. No server call is made
		// and the password is not read.
		boolean ret = false;
		SharedPreferences shared = context.getSharedPreferences("AppSetting",
				Context.MODE_PRIVATE);
		String strServer = shared.getString("SERVER", "");
		String strPort = shared.getString("PORT", "");
		String strUsername = shared.getString("USERNAME", "");
		// Writes the server, port and username to the debug log on every call.
		Log.d("devtrace", "=strServer:" + strServer + "==strPort:" + strPort
				+ "==strUsername:" + strUsername);
		if(!strServer.equals("") && !strPort.equals("") && !strUsername.equals(""))
			ret = true;
		return ret;
	}
	
	public static void showNoConnectDialog(Context context, String activityName)
	{
		// Matching uses contains on the short class name, so an activityName of Main also matches
		// .MainActivity.
		String strCurrentActivity = getCurrentActivity(context);
		if (strCurrentActivity.contains(activityName)) {
			CommonUtil.showNoConnectTimes++;
			// The counter rises before the check, so only the first matching call shows the
			// dialog; later calls just keep counting.
			if (CommonUtil.showNoConnectTimes <= 1) {
				// AlertDialog needs an Activity context to attach its window.
				AlertDialog.Builder dialog = new AlertDialog.Builder(context);
				dialog.setTitle(R.string.dialog_title);
				dialog.setMessage(R.string.network_is_Unconection);
				dialog.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								dialogInterface.dismiss();
							}
						});
				dialog.show();
			}
		}
	}
	
	public static String getCurrentActivity(Context context){
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// The short class name drops the package prefix when the activity sits in the app's
		// package, giving for example .MainActivity.
		return am.getRunningTasks(1).get(0).topActivity.getShortClassName();
	}
	
	public static String[] generateSql(Context context, String scriptFile){
		StringBuilder sb = new StringBuilder();
		// Lines are joined with no separator between them, and the text is then split at every
		// semicolon. A missing asset is only logged, and the result is an array holding one empty
		// string, because "".split(";") returns one element.
		try (InputStreamReader input = new InputStreamReader(context
					.getResources().getAssets().open(scriptFile));
			BufferedReader bufferReader = new BufferedReader(input)) {
			String line;
			while ((line = bufferReader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString().split(";");
	}
	
	// 获取最大值
	public static double getMax(double[] arr) {
		// Needs at least one element, since an empty array throws ArrayIndexOutOfBoundsException.
		// NaN entries never compare greater, so they are passed over unless they come first.
		double max = arr[0];
		for (int x = 1; x < arr.length; x++) {
			if (arr[x] > max)
				max = arr[x];
		}
		return max;
	}

	// 获取最小值
	public static double getMin(double[] arr) {
		// Tracks the index of the smallest value rather than the value itself. Ties keep the first
		// minimum, and an empty array throws at arr[min].
		int min = 0;
		for (int x = 1; x < arr.length; x++) {
			if (arr[x] < arr[min])
				min = x;
		}
		return arr[min];
	}
	
	/**
	 * 设置地图上标签气泡提示的高度
	 * */
	
	public static int getMarkerPromptMarginTop(WindowManager windowManager)
	{
		// -90 is used for any width not listed below, because widths are matched exactly in
		// pixels.
		int intMarginTop = -90;
		Display display = windowManager.getDefaultDisplay();
	    // getWidth reports pixels for the current rotation, so a 1080x1920 screen in landscape
	    // reports 1920 and falls back to -90.
	    int screenWidth = display.getWidth();
	    Log.d("devtrace101", "screenWidth1:" + screenWidth);
    switch (screenWidth) {
    case 1080:
        intMarginTop = -148;
        break;
    case 800:
        intMarginTop = -81;
        break;
    case 768:
        intMarginTop = -108;
        break;
    case 720:
        intMarginTop = -107;
        break;
    case 600:
        intMarginTop = -97;
        break;
    case 480:
        intMarginTop = -86;
        break;
    default:
        break;
    }
    Log.d("devtrace101", "intMarginTop:" + intMarginTop);
	return intMarginTop;
	}
	
	public static String ConvertWarnToEnVal(String warnStr, boolean isSubstr)
	{
		// An empty input returns an empty string without searching the list.
		String ret = "";
		if (!"".equals(warnStr)) {
			WarnList warnList = new WarnList("test", "test");
			for (WarnList item : WarnList.warnlistArry) {
				// A match sets ReturnVal to warnStr itself, cut to its first five characters when
				// isSubstr is set and it is longer than five, not to any field of the matching
				// entry. With no match, the result is whatever ReturnVal the new WarnList starts
				// with.
				if (item.ChVal.contains(warnStr)) {
					if (isSubstr && warnStr.length() > 5)
						warnList.ReturnVal = warnStr.substring(0, 5);
					else
						warnList.ReturnVal = warnStr;
				}
			}
			ret = warnList.ReturnVal;
		}
		return ret;
	}
}

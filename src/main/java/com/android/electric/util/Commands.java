/*
 * Builds the byte frames the app sends as requests. Each static method assembles a JSON text body
 * from its arguments and hands it, with a message-type constant, to CommonUtil.createCommand,
 * which returns the bytes to send. The methods share no state and can be called in any order. Only
 * the login password, the unlock password and the location dates pass through JSONObject.quote, so
 * only those are escaped.
 */
package com.android.electric.util;

import android.util.Log;

import org.json.JSONObject;

public class Commands {

	/**
	 * generate the login command
	 */
	public static byte[] GetLoginCommand(String strUserName, String strPassword) {
		// The JSON body is built by concatenation, with the user's text quoted as JSON strings, and
		// CommonUtil.createCommand frames it under command code 50.
		String strMsgContent = "{\"userName\":" + JSONObject.quote(strUserName) + ",\"userPwd\":" + JSONObject.quote(strPassword) + "}";

		return CommonUtil.createCommand(Constants.MSG_TYPE_LOGIN, strMsgContent);
	}

	/**
	 * get device info command
	 */
	public static byte[] GetDeviceInfoCommand(String strDeviceId)
	{
		// The fields to read go in as one comma-separated string under "readlist", not as a JSON
		// array, and the whole body is framed as a device-read message.
		StringBuilder msgContent = new StringBuilder();

		msgContent.append("{");
		msgContent.append("\"Id\":\"" + strDeviceId + "\",");
		msgContent.append("\"readlist\":\"");

		msgContent.append("DevName,WorkMode,GenStatus,GenStatusTime,");

		msgContent.append("AlarmStrs,BSBatVolt,OilLevel,LastGenStop,");

		msgContent.append("OnlineStatus,GenLN1,GenLN2,GenLN3,GenLL1,GenLL2,");

		msgContent.append("GenLL3,GenCL1,GenCL2,GenCL3,GenFreq,MainsLN1,MainsLN2,");

		msgContent.append("MainsLN3,MainsLL1,MainsLL2,MainsLL3,MainsFreq,EngineSpeed,");

		msgContent.append("EngineTemp,OilPress,GenBatVolt,PanelLock,GenLED,MainLED,");

		msgContent.append("GenLoadLED,MainLoadLED,StopButtonLED,ManualButtonLED,");

		msgContent.append("AutoButtonLED,AlarmClearLED,MainsStatus,MainsStatusTime\",");
		// The read timeout is fixed here as the string "5", while the write commands take their
		// timeout from the caller.
		msgContent.append("\"timeout\":\"5\"");
		msgContent.append("}");
		
		Log.d("jdoe3", "=Content:" + msgContent.toString());
		
		return CommonUtil.createCommand(Constants.MSG_TYPE_READ_DEVICE, msgContent.toString());
	}

	public static byte[] GetDeviceLocationInfo(String strDeviceId, String strLocationInfoType, String strStartDate,
			String strEndDate) {
		// Id and Type sit between literal quotes unchanged, while JSONObject.quote adds the quotes
		// around Start and End itself and escapes their contents.
		String idPart = "\"Id\":\"" + strDeviceId + "\",";
		String typePart = "\"Type\":\"" + strLocationInfoType + "\",";
		String startPart = "\"Start\":" + JSONObject.quote(strStartDate) + ",";
		String endPart = "\"End\":" + JSONObject.quote(strEndDate);

		return CommonUtil.createCommand(Constants.MSG_TYPE_GET_LOCATION, "{" + idPart + typePart + startPart + endPart + "}");
	}

	public static byte[] GetUnlockCommand(String strDeviceId, String strPassword, String strTimeout) {
		StringBuilder msgContent = new StringBuilder();

		msgContent.append("{");
		msgContent.append("\"Id\":\"" + strDeviceId + "\",");
		msgContent.append("\"timeout\":\"" + strTimeout + "\",");
		// Unlocking is sent as a device-write message carrying the fixed unlock button code, the
		// same message type that GetExcutePanelFuncCommand uses for other buttons.
		msgContent.append("\"PanelButtonCode\":\"" + Constants.PANEL_BUTTON_UNLOCK + "\",");
		msgContent.append("\"PanelUnlockPwd\":" + JSONObject.quote(strPassword));
		msgContent.append("}");
		
		// the unlock password is kept out of the log
		Log.d("jdoe8", "===GetUnlockCommand===Id:" + strDeviceId);

		return CommonUtil.createCommand(Constants.MSG_TYPE_WRITE_DEVICE, msgContent.toString());
	}
	
	/**
	 * generate excute panel function command
	 */
	public static byte[] GetExcutePanelFuncCommand(String strDeviceId, String strPanelButtonCode, String strTimeout) {
		StringBuilder msgContent = new StringBuilder();

		msgContent.append("{");
		msgContent.append("\"Id\":\"" + strDeviceId + "\",");
		msgContent.append("\"timeout\":\"" + strTimeout + "\",");
		// The last field has no trailing comma; for Id "7", timeout "5" and code "X" the body is
		// {"Id":"7","timeout":"5","PanelButtonCode":"X"}.
		msgContent.append("\"PanelButtonCode\":\"" + strPanelButtonCode + "\"");
		msgContent.append("}");
		
		Log.d("jdoe8", "===GetExcutePanelFuncCommand===cmd:" + msgContent.toString());

		return CommonUtil.createCommand(Constants.MSG_TYPE_WRITE_DEVICE, msgContent.toString());
	}

	/**
	 * Builds the same body under the same message type as GetDeviceLocationInfo, so the two return
	 * equal frames for equal arguments.
	 */
	public static byte[] GetLocationInfoCommand(String strDeviceId, String strType, String strStartDate, String strEndDate) {
		String idPart = "\"Id\":\"" + strDeviceId + "\",";
		String typePart = "\"Type\":\"" + strType + "\",";
		String startPart = "\"Start\":" + JSONObject.quote(strStartDate) + ",";
		String endPart = "\"End\":" + JSONObject.quote(strEndDate);

		return CommonUtil.createCommand(Constants.MSG_TYPE_GET_LOCATION, "{" + idPart + typePart + startPart + endPart + "}");
	}
}

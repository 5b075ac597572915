/*
 * Defines string key constants for device readings and settings, each value spelled the same as
 * its field name. The comments group them into work mode, generator readings, mains readings and
 * times, GPS, battery voltages, generator status and alarms, engine values, online state, device
 * name, LED states and panel lock. Only the string values matter to anything matching these keys,
 * so renaming a field leaves the key unchanged while editing a value changes it.
 */
package com.android.electric.entity;

public class DeviceInfo {
	public static final String Id = "Id";
	//Work Mode
	public static final String WorkMode = "WorkMode";
	
	//GENS Infomation
	public static final String GenFreq = "GenFreq";
	/**
	 * The generator keys come in sets numbered 1 to 3 per quantity next to one frequency key; the
	 * mains group repeats the LL and LN sets but has no CL set.
	 */
	public static final String GenLL1 = "GenLL1";
	public static final String GenLL2 = "GenLL2";
	public static final String GenLL3 = "GenLL3";
	public static final String GenLN1 = "GenLN1";
	public static final String GenLN2 = "GenLN2";
	public static final String GenLN3 = "GenLN3";
	public static final String GenCL1 = "GenCL1";
	public static final String GenCL2 = "GenCL2";
	public static final String GenCL3 = "GenCL3";

	//Main Infomation
	public static final String MainsFreq = "MainsFreq";
	public static final String MainsLL1 = "MainsLL1";
	public static final String MainsLL2 = "MainsLL2";
	public static final String MainsLL3 = "MainsLL3";
	public static final String MainsLN1 = "MainsLN1";
	public static final String MainsLN2 = "MainsLN2";
	public static final String MainsLN3 = "MainsLN3";	
	/**
	 * Status keys are paired with a matching Time key, as MainsStatus and MainsStatusTime here and
	 * GenStatus and GenStatusTime below.
	 */
	public static final String MainsStatus = "MainsStatus";
	public static final String MainsStatusTime = "MainsStatusTime";
	public static final String LastGenStop = "LastGenStop";
	
	public static final String CurGPS = "CurGPS";
	public static final String CurGPSLoc = "CurGPSLoc";
	public static final String CurGPSDateTime = "CurGPSDateTime";
	
	//Bat Voltage
	public static final String BSBatVolt = "BSBatVolt";
	public static final String GenBatVolt = "GenBatVolt";
	
	//GENS Status
	public static final String GenStatus = "GenStatus";
	public static final String GenStatusTime = "GenStatusTime";
	public static final String AlarmStrs = "AlarmStrs";

	//Engine Status
	public static final String OilLevel = "OilLevel";
	public static final String EngineTemp = "EngineTemp";
	public static final String EngineSpeed = "EngineSpeed";
	public static final String OilPress = "OilPress";
	
	//OnLine Status
	public static final String OnlineStatus = "OnlineStatus";
	
	public static final String DevName = "DevName";
	
	//LED Status
	public static final String MainLoadLED = "MainLoadLED";
	public static final String GenLoadLED = "GenLoadLED";
	public static final String MainLED = "MainLED";
	public static final String GenLED = "GenLED";
	public static final String AlarmClearLED = "AlarmClearLED";
	public static final String AutoButtonLED = "AutoButtonLED";
	public static final String ManualButtonLED = "ManualButtonLED";
	public static final String StopButtonLED = "StopButtonLED";
	
	//Panel Lock
	public static final String PanelLock = "PanelLock";
	public static final String PanelButtonCode = "PanelButtonCode";
	public static final String PanelUnlockPwd = "PanelUnlockPwd";
}

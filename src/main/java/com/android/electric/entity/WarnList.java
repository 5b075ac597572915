/*
 * Holds one fixed table of alarm and warning texts, each entry pairing a Chinese text with an
 * English one. The table is a static array built when the class loads, in declaration order, with
 * 95 entries at positions 0 to 94. Because entries carry no code or id of their own, an entry's
 * position in the array is what identifies it, and reading either language for that position means
 * picking ChVal or EnVal from the element there.
 */
package com.android.electric.entity;

/**
 * Entries are plain objects with public mutable fields and no equals method of their own, so two
 * entries with the same texts are still distinct objects.
 */
public class WarnList {
	
	public String ChVal;
	public String EnVal;
	/**
	 * The constructor never sets ReturnVal, so it starts null for every entry, including each one
	 * in the array, until code assigns it; since the array holds shared instances, an assignment
	 * made through one reference is seen by every reader of that entry.
	 */
	public String ReturnVal;
	
	/**
	 * Takes the Chinese text first and the English one second; swapping the arguments swaps the
	 * languages.
	 */
	public WarnList(String _chval,String _enval){
		ChVal =_chval;
		EnVal =_enval;
	}
	
	/**
	 * Inserting or removing an entry shifts every later position. Some positions repeat: 14 and 15
	 * hold the same pair, as do 60 and 61. The English text alone does not pick out one entry
	 * either, since 4 and 50 both read "Failed To Stop" and 74 and 81 both read "Over Current
	 * ELETrip". The last two entries use the same text for both languages.
	 */
	public static WarnList[] warnlistArry ={
		new WarnList("低油压警告","Low Oil Pressure Warn"),
		new WarnList("高温度警告","High Temp Warn"),
		new WarnList("欠速警告","Under Speed Warn"),
		new WarnList("超速警告","Over Speed Warn"),
		new WarnList("停机失败警告","Failed To Stop"),
		new WarnList("发电欠压警告","Gens Low Voltage Warn"),
		new WarnList("发电过压警告","Gens Over Voltage Warn"),
		new WarnList("发电欠频警告","Gens Low Freq Warn"),
		new WarnList("发电过频警告","Gens Over Freq Warn"),
		new WarnList("发电过流警告","Over Current Warn"),
		new WarnList("逆功率警告","Reverse Power Warn"),
		new WarnList("油压传感器开路警告","Oil Open Shutdown"),
		new WarnList("温度传感器开路警告","Temp Open Shutdown Warn"),
		new WarnList("液位传感器开路警告","Fuel Open Shutdown"),
		new WarnList("速度信号丢失警告","Speed Loss Warn"),
		new WarnList("速度信号丢失警告","Speed Loss Warn"),
		new WarnList("充电失败警告","Charge alternator failure"),
		new WarnList("电池欠压警告","Bat Low Warn"),
		new WarnList("电池过压警告","Bat High Warn"),
		new WarnList("低液位警告","Fuel Low Shutdown"),
		new WarnList("发电合闸失败","Gens Load Close Fail"),
		new WarnList("市电合闸失败","Mains Load Close Fail"),
		new WarnList("发电分闸失败","Gens Load Open Fail"),
		new WarnList("市电分闸失败","Mains Load Open Fail"),
		new WarnList("母排逆相序警告","Bus Reverse Phase Warn"),
		new WarnList("发电逆相序警告","Gens Reverse Phase Warn"),
		new WarnList("维护时间到警告","Maintenance Deadline Warn"),
		new WarnList("同步失败警告","Sync Fail Warn"),
		new WarnList("多机通讯故障警告","MultiSet Comm Fail Warn"),
		new WarnList("MSC ID冲突警告","MSC ID Conflict Warn"),
		new WarnList("多机通讯太少模块警告","Insufficient Modules For MultiSet Comm Warn"),
		new WarnList("多机通讯禁止警告","Inhibit MultiSet Comm Warn"),
		new WarnList("可编程传感器1低警告","Sensor1 Low Warn"),
		new WarnList("可编程传感器1高警告","Sensor1 High Warn"),
		new WarnList("可编程传感器1开路警告","Sensor1 Open Shutdown"),
		new WarnList("可编程传感器2低警告","Sensor2 Low Warn"),
		new WarnList("可编程传感器2高警告","Sensor2 High Warn"),
		new WarnList("可编程传感器2开路警告","Sensor2 Open Shutdown"),
		new WarnList("低温度警告","Low Temp Warn"),
		new WarnList("失磁跳闸停机","Loss Of Excition ELETrip"),
		new WarnList("过功率警告","Over Power Warn"),
		new WarnList("DTU通信失败警告","DTU Communication Fail"),
		new WarnList("发电电流不平衡警告","Current Neg Phase Warn"),
		new WarnList("发电缺相警告","Gens Freq Loss Warn"),
		new WarnList("紧急停机报警","Emergency Stop"),
		new WarnList("低油压报警停机","Oil Low Shutdown"),
		new WarnList("高温度报警停机","Temp High Shutdown"),
		new WarnList("欠速报警停机","Speed Low Shutdown"),
		new WarnList("超速报警停机","Speed Over Shutdown   "),
		new WarnList("起动失败报警停机","Fail To Start"),
		new WarnList("停机失败","Failed To Stop"),
		new WarnList("发电欠压报警停机","Gens Volt Low Shutdown"),
		new WarnList("发电过压报警停机","Gens Volt High Shutdown"),
		new WarnList("欠频报警停机","Gens Freq Low Shutdown"),
		new WarnList("过频报警停机","Gens Freq High Shutdown"),
		new WarnList("发电过流报警停机","Over Current Shutdown"),
		new WarnList("逆功率报警停机","RV Power Shutdown"),
		new WarnList("油压传感器开路","Oil Sensor Open Circuit"),
		new WarnList("温度传感器开路","Temp Open Shutdown"),
		new WarnList("液位传感器开路","Fuel Open Shutdown"),
		new WarnList("速度信号丢失报警停机","Speed Loss Shutdown"),
		new WarnList("速度信号丢失报警停机","Speed Loss Shutdown"),
		new WarnList("液位低停机","Fuel Low Shutdown"),
		new WarnList("维护时间到报警停机","Maintenance Due Shutdown"),
		new WarnList("可编程传感器1低报警停机","Sensor1 Low Shutdown"),
		new WarnList("可编程传感器1高报警停机","Sensor1 High Shutdown"),
		new WarnList("可编程传感器1开路","Sensor1 Open Shutdown"),
		new WarnList("可编程传感器2低报警停机","Sensor2 Low Shutdown"),
		new WarnList("可编程传感器2高报警停机","Sensor2 High Shutdown"),
		new WarnList("可编程传感器2开路","Sensor2 Open Shutdown"),
		new WarnList("失磁报警停机","Loss Of Excition Shutdown"),
		new WarnList("过功率报警停机","Over Load Shutdown"),
		new WarnList("发电电流不平衡报警停机","Current Neg Phase Shutdown"),
		new WarnList("D+ 开路报警停机","D+ open circuit shutdown"),
		new WarnList("过流跳闸停机","Over Current ELETrip"),
		new WarnList("逆功率跳闸停机","RV Power ELETrip"),
		new WarnList("燃油低跳闸停机","Fuel Low ELETrip"),
		new WarnList("维护时间到跳闸停机","Maintenance Due ELETrip"),
		new WarnList("同步失败跳闸停机","Sync Fail ELETrip"),
		new WarnList("过功率跳闸停机","Over Load ELETrip"),
		new WarnList("电流不平衡跳闸停机","Current Neg Phase ELETrip"),
		new WarnList("过流跳闸不停机","Over Current ELETrip"),
		new WarnList("逆功率跳闸不停机","Reverse Power Trip"),
		new WarnList("燃油低跳闸不停机","Low Fuel Trip"),
		new WarnList("多机通讯故障跳闸","MultiSet Comm Fail Trip"),
		new WarnList("多机通讯太少模块跳闸","Insufficient Modules For MultiSet Comm Trip"),
		new WarnList("过功率跳闸不停机","Over Load Trip"),
		new WarnList("电流不平衡跳闸不停机","Current Neg Phase Trip"),
		new WarnList("多机通讯禁止指示","Inhibit MultiSet Comm Indication"),
		new WarnList("未定义电池欠压警告","Undefined Battery Low Volt Warn"),
		new WarnList("未定义电池过压警告","Undefined Battery High Volt Warn"),
		new WarnList("机房电池欠压警告","Room Battery Low Volt Warn"),
		new WarnList("机房电池过压警告","Room Battery High Volt Warn"),
		new WarnList("GCBFail","GCBFail"),
		new WarnList("MCBFail","MCBFail")
	};

}

/*
 * Checks how CommonUtil turns the devices' code strings into the app's resource strings. Some
 * strings take a time value through String.format, and unknown codes give an empty string. Warning
 * texts come back as they are or cut short for a cell.
 */
package com.android.electric.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.android.electric.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilTest {

	/**
	 * Every expected text is read from the same resources, so these checks hold in any locale.
	 */
	private final Context mContext = RuntimeEnvironment.getApplication();

	@Test
	public void workModeCodesNameTheirModes() {
		assertEquals(mContext.getString(R.string.shutdown_mode), CommonUtil.getWorkModeName("0", mContext));
		// "2.0" names the same mode as "2" would, so codes are read as numbers and not matched as
		// text.
		assertEquals(mContext.getString(R.string.manual_mode), CommonUtil.getWorkModeName("2.0", mContext));
		assertEquals(mContext.getString(R.string.user_defined_mode), CommonUtil.getWorkModeName("5", mContext));
		assertEquals(mContext.getString(R.string.modeTEST), CommonUtil.getWorkModeName("23", mContext));
		// A code with no mode gives an empty string, not null.
		assertEquals("", CommonUtil.getWorkModeName("6", mContext));
	}

	@Test
	public void generatorStatusTextsCarryTheirTime() {
		assertEquals(mContext.getString(R.string.standby), CommonUtil.getGenStatus("0", "7", mContext));
		// The preheat text holds a placeholder that the second argument fills, here "7".
		assertEquals(String.format(mContext.getString(R.string.preheat), "7"), CommonUtil.getGenStatus("1", "7", mContext));
		assertEquals(mContext.getString(R.string.belt_running), CommonUtil.getGenStatus("9", "7", mContext));
		assertEquals(String.format(mContext.getString(R.string.shutdown_cooling), "12"),
				CommonUtil.getGenStatus("10", "12", mContext));
		// An unknown generator code gives an empty string.
		assertEquals("", CommonUtil.getGenStatus("97", "7", mContext));
	}

	@Test
	public void mainsStatusTextsCarryTheirTimeOnlyWhileIdentifying() {
		// The normal state ignores the time argument, and only the identification states (1 and 3)
		// format it in.
		assertEquals(mContext.getString(R.string.shidian_normal), CommonUtil.getMainsStatus("0", "3", mContext));
		assertEquals(String.format(mContext.getString(R.string.shidian_exception_identification), "3"),
				CommonUtil.getMainsStatus("1", "3", mContext));
		assertEquals(String.format(mContext.getString(R.string.shidian_normal_identification), "3"),
				CommonUtil.getMainsStatus("3", "3", mContext));
		assertEquals(mContext.getString(R.string.shidian_exception_moli), CommonUtil.getMainsStatus("11", "3", mContext));
		assertEquals("", CommonUtil.getMainsStatus("12", "3", mContext));
	}

	@Test
	public void alarmTextsAreTheWarnListsAndTheCellShowsAtMostFiveCharacters() {
		// With false, a known warning text comes back unchanged.
		assertEquals("低油压警告", CommonUtil.ConvertWarnToEnVal("低油压警告", false));
		assertEquals("电池欠压警告", CommonUtil.ConvertWarnToEnVal("电池欠压警告", false));
		// With true, a six-character text is cut to its first five characters, and a
		// four-character text stays whole.
		assertEquals("电池欠压警", CommonUtil.ConvertWarnToEnVal("电池欠压警告", true));
		assertEquals("停机失败", CommonUtil.ConvertWarnToEnVal("停机失败", true));
		// Text that is not a known warning gives null, while an empty string stays empty.
		assertNull(CommonUtil.ConvertWarnToEnVal("unknown alarm", false));
		assertEquals("", CommonUtil.ConvertWarnToEnVal("", true));
	}
}

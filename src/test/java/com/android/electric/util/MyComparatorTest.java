/*
 * Sorts one-field maps with MyComparator and joins the sorted values with spaces. The tests show
 * how the type code picks the comparison (0 whole numbers, 3 decimals, 1 text, 2 date-times) and
 * how the direction argument is read.
 */
package com.android.electric.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyComparatorTest {

	private static String sorted(String type, String ascOrDesc, String... values) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (String value : values) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("f", value);
			list.add(map);
		}
		// The type code reaches the comparator as an int parsed from its text.
		Collections.sort(list, new MyComparator("f", ascOrDesc, Integer.parseInt(type)));
		StringBuilder out = new StringBuilder();
		for (Map<String, String> map : list) {
			out.append(out.length() == 0 ? "" : " ").append(map.get("f"));
		}
		return out.toString();
	}

	@Test
	public void numbersSortByValueInBothDirections() {
		// "2 10 33" proves numeric order, because text order would put "10" before "2".
		assertEquals("2 10 33", sorted("0", "ASC", "10", "2", "33"));
		assertEquals("33 10 2", sorted("0", "DESC", "10", "2", "33"));
		assertEquals("9.5 12.25 24.3", sorted("3", "ASC", "24.3", "9.5", "12.25"));
		assertEquals("24.3 12.25 9.5", sorted("3", "DESC", "24.3", "9.5", "12.25"));
	}

	@Test
	public void textSortsByCharacterInBothDirections() {
		assertEquals("East North West", sorted("1", "ASC", "North", "West", "East"));
		assertEquals("West North East", sorted("1", "DESC", "North", "West", "East"));
		// Lower-case "asc" sorts descending, so only the exact text "ASC" gives ascending order.
		assertEquals("West North East", sorted("1", "asc", "North", "West", "East"));
	}

	@Test
	public void datesSortEarliestFirstForAscAndLatestFirstOtherwise() {
		// The "yyyy-MM-dd HH:mm" values here also sort by date in ascending order.
		assertEquals("2025-01-02 00:00 2026-12-01 08:30 2026-12-14 22:10",
				sorted("2", "ASC", "2026-12-01 08:30", "2025-01-02 00:00", "2026-12-14 22:10"));
		assertEquals("2026-12-14 22:10 2026-12-01 08:30 2025-01-02 00:00",
				sorted("2", "DESC", "2026-12-01 08:30", "2025-01-02 00:00", "2026-12-14 22:10"));
	}
}

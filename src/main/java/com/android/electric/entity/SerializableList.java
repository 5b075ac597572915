package com.android.electric.entity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * The shown device list, passed in Intent extras under "dataList".
 */
public class SerializableList implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<Map<String, String>> list;

	public void setList(List<Map<String, String>> list) {
		this.list = list;
	}
}

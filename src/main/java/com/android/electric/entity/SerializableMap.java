package com.android.electric.entity;

import java.io.Serializable;
import java.util.Map;

/**
 * One device map, passed in Intent extras under "deviceinfo".
 */
public class SerializableMap implements Serializable {

	private static final long serialVersionUID = 1L;

	private Map<String, String> map;

	public Map<String, String> getMap() {
		return map;
	}

	public void setMap(Map<String, String> map) {
		this.map = map;
	}
}

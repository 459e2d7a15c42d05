/*
 * Stand-in for the vendor's cloud speech SDK (see README): a config string of the form
 * "key=value,key=value", kept in the order its keys were first set.
 */
package com.velvalia.hcicloudsdk.common;

import java.util.LinkedHashMap;
import java.util.Map;

public class CloudConfig {
	private final Map<String, String> params = new LinkedHashMap<String, String>();

	/** Sets a key; a null value leaves the key out. */
	public void addParam(String key, String value) {
		if (value == null) {
			params.remove(key);
		} else {
			params.put(key, value);
		}
	}

	/** A new config holding the items of a config string. */
	public static CloudConfig parse(String config) {
		CloudConfig parsed = new CloudConfig();
		parsed.parseStringConfig(config);
		return parsed;
	}

	public String getParam(String key) {
		return params.get(key);
	}

	/** Adds the items of a config string; a null string adds none. */
	public void parseStringConfig(String config) {
		if (config == null) {
			return;
		}
		for (String item : config.split(",")) {
			int split = item.indexOf('=');
			if (split > 0) {
				params.put(item.substring(0, split).trim(), item.substring(split + 1).trim());
			}
		}
	}

	public String getStringConfig() {
		StringBuilder config = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			if (config.length() > 0) {
				config.append(',');
			}
			config.append(param.getKey()).append('=').append(param.getValue());
		}
		return config.toString();
	}
}

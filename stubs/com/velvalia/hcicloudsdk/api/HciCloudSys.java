/*
 * Stand-in for the vendor's cloud speech SDK (see README). The licence server and the ad service
 * are not rebuilt: the authorisation check always refuses, no authorisation file is ever had and
 * no ad is served.
 */
package com.velvalia.hcicloudsdk.api;

import android.content.Context;

import com.velvalia.hcicloudsdk.common.AuthExpireTime;
import com.velvalia.hcicloudsdk.common.CloudConfig;

public final class HciCloudSys {
	private static final String[] REQUIRED_ITEMS = { "authPath", "cloudUrl", "developerKey", "appNo" };
	private static final int[] MISSING_ITEM_CODES = { 102, 103, 108, 109 };

	private static boolean initialized = false;

	private HciCloudSys() {
	}

	/** 0, 101 once initialised, 1 without config or context, or the code of a missing item. */
	public static synchronized int hciInit(String config, Context context) {
		if (config == null || context == null) {
			return 1;
		}
		CloudConfig initConfig = CloudConfig.parse(config);
		for (int i = 0; i < REQUIRED_ITEMS.length; i++) {
			String value = initConfig.getParam(REQUIRED_ITEMS[i]);
			if (value == null || value.length() == 0) {
				return MISSING_ITEM_CODES[i];
			}
		}
		if (initialized) {
			return 101;
		}
		initialized = true;
		return 0;
	}

	/** The licence server's stand-in: it always refuses. */
	public static synchronized int hciCheckAuth() {
		return initialized ? 112 : 100;
	}

	/** No authorisation file is ever had, so the expire time stays 0. */
	public static synchronized int hciGetAuthExpireTime(AuthExpireTime expireTime) {
		return initialized ? 111 : 100;
	}

	/** The ad service's stand-in: it serves no ad. */
	public static String hciGetUiAdvertisementString(String serviceType) {
		return null;
	}

	public static String hciGetErrorInfo(int errorCode) {
		switch (errorCode) {
		case 0:
			return "成功";
		case 1:
			return "函数的传入参数错误";
		case 4:
			return "缺少必需的capKey配置项";
		case 100:
			return "授权模块未初始化";
		case 101:
			return "授权模块已经初始化";
		case 102:
			return "缺少必需的authPath配置项";
		case 103:
			return "缺少必需的cloudUrl配置项";
		case 108:
			return "缺少必需的developerKey配置项";
		case 109:
			return "缺少必需的appNo配置项";
		case 111:
			return "读取授权文件错误";
		case 112:
			return "服务器返回获取云端授权失败";
		case 201:
			return "语音识别模块已经初始化";
		case 205:
			return "本地引擎尚未初始化";
		case 207:
			return "读取语法文件失败";
		case 210:
			return "语法ID无效";
		default:
			return "未知错误";
		}
	}
}

package com.garvalin.mobilejet.utils;

import java.util.UUID;

/**
 * 生成唯一编号
 */
public class UUIDGenerator {

	/**
	 * 32 位, 不含 "-"
	 */
	public static String getUUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * 取 UUID 的前 len 位
	 */
	public static String getFixNumUUID(int len) {
		return getUUID().substring(0, len);
	}
}

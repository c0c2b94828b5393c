package com.garvalin.mobilejet.utils;

/**
 * 字符串校验
 */
public class StringUtils {

	/**
	 * 非 null 且非空白
	 */
	public static boolean checkStrNotNull(String str) {
		return str != null && str.trim().length() > 0;
	}

	/**
	 * 手机号: 1 开头的 11 位数字
	 */
	public static boolean isPhoneNumber(String str) {
		return str != null && str.matches("1[3-9]\\d{9}");
	}

	public static boolean isEmail(String str) {
		return str != null && str.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/**
	 * 全部是数字
	 */
	public static boolean checkIsNumber(String str) {
		return str != null && str.matches("\\d+");
	}

	/**
	 * 大于 0 的整数
	 */
	public static boolean checkNumberNotZero(String str) {
		return str != null && str.matches("0*[1-9]\\d*");
	}

	/**
	 * 二维码网址是否为商城内可打开的页面(详情, 分类, 列表, 专题)
	 */
	public static boolean checkValidTwoCodeUrl(String url) {
		return url != null && (url.indexOf("detail.shtml") != -1 || url.indexOf("category.shtml") != -1
				|| url.indexOf("list.shtml") != -1 || url.indexOf("special.shtml") != -1);
	}

	/**
	 * 取网址中参数的值, 没有时返回 null
	 */
	public static String getParamValue(String url, String name) {
		int start = url.indexOf('?');
		if (start == -1) {
			return null;
		}
		for (String pair : url.substring(start + 1).split("&")) {
			int eq = pair.indexOf('=');
			if (eq != -1 && pair.substring(0, eq).equals(name)) {
				return pair.substring(eq + 1);
			}
		}
		return null;
	}
}

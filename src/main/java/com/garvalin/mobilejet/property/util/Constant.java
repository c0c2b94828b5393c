/*
 * A single public static int shared across the process, read and written directly by callers.
 */
package com.garvalin.mobilejet.property.util;

public class Constant {
	// 报修类别对话框中高亮的行（默认第一项，与预选一致）
	public static int rPos = 0;
}

/*
 * Static shortcuts for POST requests. Each call creates a new HttpReqHelper and returns its
 * response string unchanged. One overload sends form fields, and the other also sends files and
 * headers.
 */
package com.garvalin.mobilejet.net;

import android.content.Context;

import com.garvalin.mobilejet.utils.HttpReqHelper;

import java.util.List;
import java.util.Map;

/**
 * 静态方式的 POST 请求, 由 HttpReqHelper 完成
 */
public class UploadFile {

	public static String path(String url, Map<String, String> params, Context context) {
		return new HttpReqHelper().path(url, params, context);
	}

	public static String path(String url, List<HttpReqHelper.PostFile> files, Map<String, String> headers,
			Map<String, String> params, Context context) {
		return new HttpReqHelper().path(url, files, headers, params, context);
	}
}

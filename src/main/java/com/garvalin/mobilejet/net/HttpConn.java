/*
 * Builds requests for one service call. getEndpoint picks a base address from type, getPost
 * assembles the action and params into an ordered map, and genUrl turns that map into a
 * percent-encoded GET address. Each build call works on a fresh copy, so one instance can yield
 * both a URL and a POST body from the same data.
 */
package com.garvalin.mobilejet.net;

import com.garvalin.mobilejet.bean.RequestParam;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 请求构造: 按服务类型选接口地址, 把 action 和参数拼成 GET 地址或 POST 表单.
 * 类型: 无 = 平台接口 API, 1 = 便民服务 BMFW_API, 2 = 生鲜采购 RYCG_API, 3 = 物业 PRO_HOST.
 * 所有地址来自一个设置: 系统属性 mobilejet.server (默认本机 http://127.0.0.1:8580).
 */
public class HttpConn {

	/**
	 * Read once at class load, so changing the property later affects neither this nor any address
	 * derived from it.
	 */
	public static final String SERVER = System.getProperty("mobilejet.server", "http://127.0.0.1:8580");

	public static final String API = SERVER + "/api";
	public static final String RYCG_HOST = SERVER + "/rycg";
	public static final String RYCG_API = RYCG_HOST + "/api";
	public static final String RYCG_RES_HOST = RYCG_HOST + "/res";
	public static final String RYCG_PAY_CALLBACK = RYCG_HOST + "/pay/notify";
	public static final String BMFW_HOST = SERVER + "/bmfw";
	public static final String BMFW_API = BMFW_HOST + "/api";
	public static final String BMFW_PAY_CALLBACK = BMFW_HOST + "/pay/notify";
	public static final String PRO_HOST = SERVER + "/property";

	public static final String ACTION = "action";

	private String action;
	private int type;
	private List<RequestParam> params;

	public HttpConn(String header, String action, List<RequestParam> params) {
		this(header, action, 0, params);
	}

	public HttpConn(String header, String action, int type, List<RequestParam> params) {
		this.action = action;
		this.type = type;
		// A null list becomes empty so getPost can copy it without a null check.
		this.params = params == null ? new ArrayList<RequestParam>() : params;
	}

	private String getEndpoint() {
		// Any type other than 1, 2 or 3, including the default 0, falls through to API.
		switch (type) {
		case 1:
			return BMFW_API;
		case 2:
			return RYCG_API;
		case 3:
			return PRO_HOST;
		default:
			return API;
		}
	}

	public String genUrl() {
		return genUrl(false);
	}

	/** @param sorted 为 true 时参数按 key 排序 */
	public String genUrl(boolean sorted) {
		StringBuilder url = new StringBuilder(getEndpoint());
		// The first pair gets '?' and each later one '&'. For example, action "login" with param
		// user "a b" gives API?action=login&user=a+b, while no action and no params give the bare
		// endpoint.
		char sep = '?';
		for (Map.Entry<String, String> e : getPost(sorted).entrySet()) {
			url.append(sep).append(encode(e.getKey())).append('=').append(encode(e.getValue()));
			sep = '&';
		}
		return url.toString();
	}

	public Map<String, String> getPost() {
		return getPost(false);
	}

	/** @param sorted 为 true 时参数按 key 排序 */
	public Map<String, String> getPost(boolean sorted) {
		// Sorts a copy, so the caller's list keeps its order.
		List<RequestParam> list = new ArrayList<RequestParam>(params);
		if (sorted) {
			Collections.sort(list);
		}
		// Insertion order puts action first, then params in list or sorted order. A param keyed
		// "action", or one repeating an earlier key, overwrites that value but keeps the first
		// position.
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (action != null && action.length() > 0) {
			map.put(ACTION, action);
		}
		for (RequestParam p : list) {
			// Null entries and null keys are skipped, and a null value is sent as an empty string.
			if (p != null && p.key != null) {
				map.put(p.key, p.value == null ? "" : p.value);
			}
		}
		return map;
	}

	private static String encode(String s) {
		try {
			// Every Java platform must support UTF-8, so the unencoded fallback is not expected to
			// run. Inputs are never null here because getPost filters them.
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}
}

package com.garvalin.mobilejet.utils;

import android.content.Context;

import com.garvalin.mobilejet.log.JETLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * HTTP 请求: GET 取返回内容, POST 表单或 multipart 上传文件.
 * 失败时返回 "" (不返回 null).
 */
public class HttpReqHelper {

	private static final String tag = "HttpReqHelper";
	private static final int TIMEOUT = 15000;
	private static final String CHARSET = "UTF-8";

	/**
	 * 上传文件
	 */
	public static class PostFile {
		private String localPath;
		private String fileName;
		private String fieldName;
		private String contentType;

		public PostFile(String localPath, String fileName, String fieldName, String contentType) {
			this.localPath = localPath;
			this.fileName = fileName;
			this.fieldName = fieldName;
			this.contentType = contentType;
		}

		public String getLocalpath() {
			return localPath;
		}
	}

	/**
	 * GET 请求, 返回内容
	 */
	public String getFile(String url, Context context) {
		HttpURLConnection conn = null;
		try {
			conn = open(url, null);
			return read(conn);
		} catch (Exception e) {
			JETLog.e(tag, "getFile " + url + " failed: " + e);
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * POST 表单
	 */
	public String path(String url, Map<String, String> params, Context context) {
		return path(url, null, null, params, context);
	}

	/**
	 * POST 请求, 有文件时用 multipart/form-data, 否则为普通表单
	 * 
	 * @param headers 附加的请求头, 可为 null
	 */
	public String path(String url, List<PostFile> files, Map<String, String> headers,
			Map<String, String> params, Context context) {
		HttpURLConnection conn = null;
		try {
			conn = open(url, headers);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			byte[] body;
			if (files != null && files.size() > 0) {
				String boundary = "----JetFormBoundary" + System.currentTimeMillis();
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				body = multipart(boundary, files, params);
			} else {
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
				body = form(params);
			}
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			return read(conn);
		} catch (Exception e) {
			JETLog.e(tag, "post " + url + " failed: " + e);
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static HttpURLConnection open(String url, Map<String, String> headers) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		if (headers != null) {
			for (Map.Entry<String, String> e : headers.entrySet()) {
				conn.setRequestProperty(e.getKey(), e.getValue());
			}
		}
		return conn;
	}

	private static String read(HttpURLConnection conn) throws IOException {
		InputStream in = conn.getInputStream();
		try {
			return new String(readAll(in), CHARSET);
		} finally {
			in.close();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int len;
		while ((len = in.read(buf)) > 0) {
			bos.write(buf, 0, len);
		}
		return bos.toByteArray();
	}

	private static String value(String v) {
		return v == null ? "" : v;
	}

	private static byte[] form(Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(value(e.getKey()), CHARSET)).append('=')
						.append(URLEncoder.encode(value(e.getValue()), CHARSET));
			}
		}
		return sb.toString().getBytes(CHARSET);
	}

	private static byte[] multipart(String boundary, List<PostFile> files, Map<String, String> params)
			throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				bos.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + value(e.getKey())
						+ "\"\r\n\r\n" + value(e.getValue()) + "\r\n").getBytes(CHARSET));
			}
		}
		for (PostFile f : files) {
			bos.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f.fieldName
					+ "\"; filename=\"" + f.fileName + "\"\r\nContent-Type: " + f.contentType + "\r\n\r\n")
					.getBytes(CHARSET));
			InputStream in = new FileInputStream(new File(f.localPath));
			try {
				bos.write(readAll(in));
			} finally {
				in.close();
			}
			bos.write("\r\n".getBytes(CHARSET));
		}
		bos.write(("--" + boundary + "--\r\n").getBytes(CHARSET));
		return bos.toByteArray();
	}
}

/*
 * Code and message holder; the public fields and the accessors reach the same two values.
 */
package com.garvalin.mobilejet.bean;

/**
 * 接口返回的结果码和提示信息。Gson 按字段名 code、msg 解析。
 */
public class Result {

	public String code;
	public String msg;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}

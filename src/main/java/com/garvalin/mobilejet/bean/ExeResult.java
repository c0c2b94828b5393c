/*
 * Request outcome with public fields and accessor pairs; resultMsg and orderId are private and
 * reached only through their accessors.
 */
package com.garvalin.mobilejet.bean;

/**
 * 请求的执行结果。code 为服务器返回的结果码，getResultCode/setResultCode 读写的也是 code；
 * detail 为附带内容（提示信息或新头像地址），resultMsg 为提示信息。
 */
public class ExeResult {

	public String code;
	public String detail;
	public boolean success;
	public String[] extraContent;

	private String resultMsg;
	private String[] orderId;

	/**
	 * Alias for the public code field; both routes read and write one value.
	 */
	public String getResultCode() {
		return code;
	}

	public void setResultCode(String resultCode) {
		this.code = resultCode;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}

	public String[] getOrderId() {
		return orderId;
	}

	public void setOrderId(String[] orderId) {
		this.orderId = orderId;
	}
}

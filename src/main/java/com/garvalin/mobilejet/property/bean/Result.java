package com.garvalin.mobilejet.property.bean;

/**
 * 物业接口结果：code "200" 为成功，message 为提示内容
 */
public class Result {

	public String code;
	public String message;
}

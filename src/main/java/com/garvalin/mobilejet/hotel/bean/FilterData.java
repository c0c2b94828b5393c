/*
 * Holds one filter option, a label to display and a value to send, both plain strings stored as
 * given.
 */
package com.garvalin.mobilejet.hotel.bean;

/**
 * 酒楼列表筛选项：label 显示，value 回传给服务器
 */
public class FilterData {

	private String label;
	private String value;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}

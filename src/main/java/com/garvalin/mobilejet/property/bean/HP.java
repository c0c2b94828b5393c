/*
 * Public fields grouping selectable years, monthly fee rows and an eventServer string.
 */
package com.garvalin.mobilejet.property.bean;

import java.util.List;

/**
 * 水电费查询结果：可选年份及各月费用
 */
public class HP {

	public List<String> years;
	public List<FeeElectricity> feeElectricitys;
	public String eventServer;
}

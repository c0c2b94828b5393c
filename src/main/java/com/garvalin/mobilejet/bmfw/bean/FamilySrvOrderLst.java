package com.garvalin.mobilejet.bmfw.bean;

import java.util.List;

public class FamilySrvOrderLst {
	/**
	 * One response carries one status's list plus counts for all three statuses.
	 */
	public int finishStatus; // 未完成预约:0, 完成预约:1, 失效预约:2
	public List<FamilySrvOrder> reservationList; // 列表信息
	public int unfinishedCount; // 未完成预约数
	public int finishedCount;// 完成预约数
	public int canceledCount;// 失效预约数
}

package com.garvalin.mobilejet.bmfw.bean;

/**
 * 健管家 预约服务单 列表 item
 * 
 */
public class FamilySrvOrder {
	public String reservation_id; // 预约编号（订单编号）
	public String reservation_sn;
	public String add_time; // 创建时间
	public String status_desc; // 状态描述
	/**
	 * The amount is kept as the text received and is not parsed here.
	 */
	public String reservation_amount; // 预约金额
	public int can_cancel;// 是否能取消 0:不能，1:能
}

package com.garvalin.mobilejet.bmfw.bean;

/**
 * 商城 超市 订单 实体
 * 
 */
public class Order {
	/**
	 * Amounts and times stay strings as received, so parse them before any arithmetic.
	 */
	public String order_id;// 编号
	public String order_sn;// 客户看到的 订单号
	public String add_time;// 订单时间 1410514291
	public String order_amount;// 订单金额:0.01
	public String status;// 订单状态 :普通订单 ,生日祝福订单
}

package com.garvalin.mobilejet.bmfw.bean;

/**
 * 健管家 预约服务单 详情
 * 
 */
public class FamilySrvOrderDetail extends FamilySrvOrder {
	/**
	 * Inherits the list fields from FamilySrvOrder and adds contact, address and time details.
	 */
	public String goods_id;
	// ============== 以下字段为详情添加字段， 列表里面不处理
	public String consignee; // 联系人 名字
	public String phone; // 手机
	public String goods_name; // 商品名称 或者商品名字等
	public String address; // 地址
	public String reservation_time; // 上门时间
	public String finished_time;// 完成时间
	public String user_remark; // 备注
}

/*
 * Shop detail that adds a status code, an expired flag, a message and cate_id.
 */
package com.garvalin.mobilejet.bmfw.bean;

/**
 * 商城商铺详情
 * 
 */
public class MallShopInfo extends MallShop {
	// 是否在配送时间内，不在时间内不发单
	public String code;
	public String expired;
	public String msg;

	public String cate_id;
}

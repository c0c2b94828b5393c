/*
 * Public string fields holding partner, seller, key and signing values for Alipay.
 */
package com.garvalin.mobilejet.bean;

public class AlipayInfo {
	public String partner_id;
	public String md5_key;
	public String seller_id;
	public String public_key;
	public String private_key;
}

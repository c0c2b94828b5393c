/*
 * Holds version upgrade settings, a notice, shipping charge settings, ad and bundle link lists, an
 * update time and an about text; every field but areaId is public and also has a getter and
 * setter, so callers may use either path and see the same value.
 */
package com.garvalin.mobilejet.bean;

import java.util.List;

public class VersionConfig {

	/**
	 * The only field without public access, so getAreaId and setAreaId are the one way to read or
	 * change it.
	 */
	private String areaId;// 地区id

	// 更新软件
	public int need_validcode;// 是否需要验证码
	public int force_upgrade;// 是否强制升级
	public String version;// 当前版本
	public String description;// 下载描述
	public String archive;// 升级包所在的URL，此参数为空则表示无需升级

	// 公告
	public String notice;// 程序公告的提示字符串

	// 快递费用
	public float shipping_limit_amount;// 快递限制金额
	public String shipping_limit_notice;// 快递限制金额说明
	public float shipping_fee;// 快递费

	// 广告
	public List<IconLink> ads;
	// 应用
	public List<AppModuleLink> bundles;
	public String date;//更新时间
	public String about;//关于我们

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public int getNeed_validcode() {
		return need_validcode;
	}

	public void setNeed_validcode(int need_validcode) {
		this.need_validcode = need_validcode;
	}

	public int getForce_upgrade() {
		return force_upgrade;
	}

	public void setForce_upgrade(int force_upgrade) {
		this.force_upgrade = force_upgrade;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getArchive() {
		return archive;
	}

	public void setArchive(String archive) {
		this.archive = archive;
	}

	public String getNotice() {
		return notice;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	public float getShipping_limit_amount() {
		return shipping_limit_amount;
	}

	public void setShipping_limit_amount(float shipping_limit_amount) {
		this.shipping_limit_amount = shipping_limit_amount;
	}

	public String getShipping_limit_notice() {
		return shipping_limit_notice;
	}

	public void setShipping_limit_notice(String shipping_limit_notice) {
		this.shipping_limit_notice = shipping_limit_notice;
	}

	public float getShipping_fee() {
		return shipping_fee;
	}

	public void setShipping_fee(float shipping_fee) {
		this.shipping_fee = shipping_fee;
	}

	public List<IconLink> getAds() {
		return ads;
	}

	/**
	 * Stores the list reference itself, so later changes to the caller's list show here and getAds
	 * returns that same list.
	 */
	public void setAds(List<IconLink> ads) {
		this.ads = ads;
	}

	public List<AppModuleLink> getBundles() {
		return bundles;
	}

	/**
	 * Stores the given list reference as is, like setAds; it stays null until set.
	 */
	public void setBundles(List<AppModuleLink> bundles) {
		this.bundles = bundles;
	}

}

/*
 * Adds title, version, archive and notice to an icon link, with equality resting on target and
 * version alone.
 */
package com.garvalin.mobilejet.bean;

/**
 * 平台首页的模块（应用）链接，带版本和安装包地址。
 * 模块版本以 target（模块包名）和 version 判定是否相同。
 */
public class AppModuleLink extends IconLink {

	private String title;
	private String version;
	private String archive;// 安装包地址，相对路径时加 RYCG_HOST
	private String notice;
	public int bannerPosition;

	public String getTitle() {
		return title;
	}

	public String getVersion() {
		return version;
	}

	public String getArchive() {
		return archive;
	}

	public String getNotice() {
		return notice;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof AppModuleLink)) {
			return false;
		}
		AppModuleLink other = (AppModuleLink) obj;
		// Title, archive, notice, image and bannerPosition are ignored; a null field matches only
		// null.
		return (target == null ? other.target == null : target.equals(other.target))
				&& (version == null ? other.version == null : version.equals(other.version));
	}

	@Override
	public int hashCode() {
		// Same two fields as equals, null counting as 0, so equal links hash alike.
		return (target == null ? 0 : target.hashCode()) * 31
				+ (version == null ? 0 : version.hashCode());
	}
}

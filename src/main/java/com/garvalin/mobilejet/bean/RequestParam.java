/*
 * One key and value pair for a request, with param caching the "key=value" text; ordering,
 * equality and hash all use the key alone.
 */
package com.garvalin.mobilejet.bean;

import java.net.URLEncoder;

public class RequestParam implements Comparable {

	public static final String PLATFORM_IPHONE = "1";
	public static final String PLATFORM_IPAD = "2";
	public static final String PLATFORM_ANDPHONE = "3";
	public static final String PLATFORM_ANDPAD = "4";
	public static final String PLATFORM_OLDIEPHONE = "5";
	public static final String PLATFORM_OLDIEPAD = "6";

	public String key;
	public String value;
	/**
	 * Must be rebuilt whenever value changes, as the constructor and urlEncodeValue do.
	 */
	public String param;

	public RequestParam(String key, String value) {
		this.key = key;
		this.value = value;
		this.param = key + "=" + value;
	}

	/**
	 * Each call encodes again with the platform default charset, so a second call turns "a b" from
	 * "a+b" into "a%2Bb".
	 */
	public void urlEncodeValue() {
		this.value = URLEncoder.encode(this.value);
		this.param = key + "=" + value;
	}

	/**
	 * Returns 1 for null or any other type, so those sort after this one; e.g. key "b" against "a"
	 * gives a positive result.
	 */
	@Override
	public int compareTo(Object another) {
		int result = 1;
		if (another != null) {
			if (another instanceof RequestParam) {
				RequestParam rp = (RequestParam) another;
				result = key.compareTo(rp.key);
			}
		}
		return result;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((key == null) ? 0 : key.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		RequestParam other = (RequestParam) obj;
		if (key == null) {
			if (other.key != null)
				return false;
		} else if (!key.equals(other.key))
			return false;
		return true;
	}

}

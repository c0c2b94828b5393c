package com.garvalin.mobilejet.property.bean;

/**
 * 天气：icon 为 assets/weather 下的图片名，celsius 为温度
 */
public class Weather {

	public String icon;
	public String celsius;
	public String text;
}

package com.garvalin.mobilejet.bmfw.utils;

public class UrlTool {
	
	/**
	 * 请求URL 拆分 
	 * @param bus (employee ID=S001&resignDate=2012-11-12)
	 * @return
	 */
	public static String[] subtext(String bus){
		String newString[];
		int indexOf = bus.indexOf('?');
		String substring = bus.substring(indexOf+1);
		newString = substring.split("&");
		return newString;
		
	}
}

/*
 * Plain holder for one access point's settings, with every field a public string, including ids,
 * MMS settings, credentials and a current marker.
 */
package com.garvalin.mobilejet.bean;

public class APN {
	public String mnc;
	public String mcc;
	public String numeric;
	public String server;
	public String mmsc;
	public String mmsport;
	public String mmsproxy;
	public String name;
	public String type;
	public String apn;
	public String authtype;
	public String apnId;
	public String user;
	public String password;
	public String port;
	public String proxy;
	public String current;
	
	public APN(){
	}
}

// Stand-in for the Umeng social share SDK (not on any registry): the service kind the app asks for.
package com.umeng.socialize.controller;

public enum RequestType {
	SOCIAL
}

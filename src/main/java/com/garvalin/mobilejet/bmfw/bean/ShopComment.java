/*
 * One comment, made up of the commenting user and the comment text.
 */
package com.garvalin.mobilejet.bmfw.bean;

public class ShopComment {
	public String pl_user;
	public String pl_content;
}

/*
 * Adds a style, subtitle and a more link to an IconLink group.
 */
package com.garvalin.mobilejet.bean;

public class TypeTitleIconItems extends TitleIconItems<IconLink> {

  //样式:0-滚动环绕，不显默认图片标题;1-滚动环绕，显示默认图片标题
  public int style;
  public String subtitle;
  public IconLink more;
}

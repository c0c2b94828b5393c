/*
 * Generic group of items of type T under a title and icon.
 */
package com.garvalin.mobilejet.bean;

import java.util.List;

public class TitleIconItems<T> {

  public String title;
  public String icon;
  public List<T> items;
}

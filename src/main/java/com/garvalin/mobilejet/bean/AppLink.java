/*
 * Describes one app shortcut with package name, icon path, title, link and launch Intent.
 */
package com.garvalin.mobilejet.bean;

import android.content.Intent;

//应用快捷方式列
public class AppLink implements Cloneable{

  public String id;
  public String packageName;//应用包名
  public String icon;//icon 路径
  public String lable;//标题
  public String link;//类似 1-2101
  public Intent target;

  public int moduleType;//模块类型

  public int project;//版本区别。1-专柜，2-海外
  public String notices;//提示

  public AppLink() {
    super();
  }

  public AppLink(String packageName, String icon, String lable, Intent target) {
    super();
    this.packageName = packageName;
    this.icon = icon;
    this.lable = lable;
    this.target = target;
  }

/**
 * True for the same object; otherwise true only when the other link's packageName is non-null and
 * equal to this one's.
 */
@Override
public boolean equals(Object o) {
	boolean result=false;
	if(null!=o){
		if(this==o){
			return true;
		}else if(o instanceof AppLink){
			AppLink asl=(AppLink)o;
			if(null!=asl.packageName){
				result=asl.packageName.equals(this.packageName);
			}
		}
	}
	return result;
}

/**
 * Builds a new link from packageName, icon, lable and a cloned target, so the copy's Intent is
 * separate; id, link, moduleType, project and notices keep defaults.
 */
@Override
public Object clone() throws CloneNotSupportedException {
	
	if(null!=target){
		return new AppLink(this.packageName, this.icon, this.lable, (Intent)target.clone());
	}else{
		return new AppLink(this.packageName, this.icon, this.lable, this.target);
	}
}

}

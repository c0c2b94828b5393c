package com.garvalin.mobilejet.bmfw.bean;

import com.garvalin.mobilejet.bean.IconLink;

/**
 * 首页分类块中的一项：type 1 商品，2 店铺分类，3 网页，4 店铺
 */
public class ExtCategorySubItem extends IconLink {
}

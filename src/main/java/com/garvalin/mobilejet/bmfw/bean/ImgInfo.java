/*
 * Serializable image record that ties an image id, its URLs and a sort value to one goods_id.
 */
package com.garvalin.mobilejet.bmfw.bean;

import java.io.Serializable;

public class ImgInfo implements Serializable {
	public String image_id;// 图片id
	public String goods_id;
	public String image_url;
	public String thumbnail;
	public String sort_order;
	public String file_id;

}

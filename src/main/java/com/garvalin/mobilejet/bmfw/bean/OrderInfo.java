package com.garvalin.mobilejet.bmfw.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 商城 超市 订单 详情实体
 *
 */
public class OrderInfo implements Serializable {
    public String order_id; //编号
    public String order_sn; //客户看到的 订单号
    /**
     * Fees and amounts are strings as received, so parse them before doing any arithmetic.
     */
    public String shipping_fee; //运费 字符串
    public String order_amount;//订单金额
    public String seller_name; //卖家名字
    public String goods_amount;//商品金额
    public String seller_id;
    public List<Goods> goodsLst;
    public String goods_list;
}

/*
 * Holds one combined order with its big order code, date, shipping fee, points change, total,
 * payment status and method, and the list of sub-orders under it; every value is read and written
 * through a getter and setter.
 */
package com.garvalin.mobilejet.bean;

import java.io.Serializable;
import java.util.List;

//订单- 虚拟大订单
public class NewOrder implements Serializable {

  private String order_big_sn;// 订单大编码
  private String create_at;//下单日期

  private String shippingFee;
  private String eventServer;//积分变化情况
  private String totalAmount;//订单总金额
  
  private String payStatus;// 支付状态 “1支付；0未支付”
  private String payMentId;//支付方式ID 1.银联  2.支付宝  3.COD

  private List<SubNewOrder> subOrderLst;

  public String getShippingFee() {
    return shippingFee;
  }

  public void setShippingFee(String shippingFee) {
    this.shippingFee = shippingFee;
  }

  public String getEventServer() {
    return eventServer;
  }

  public void setEventServer(String eventServer) {
    this.eventServer = eventServer;
  }

  public String getPayStatus() {
    return payStatus;
  }

  public void setPayStatus(String payStatus) {
    this.payStatus = payStatus;
  }

  public String getPayMentId() {
    return payMentId;
  }

  public void setPayMentId(String payMentId) {
    this.payMentId = payMentId;
  }

  public String getOrder_big_sn() {
    return order_big_sn;
  }

  public void setOrder_big_sn(String order_big_sn) {
    this.order_big_sn = order_big_sn;
  }

  public String getCreate_at() {
    return create_at;
  }

  public void setCreate_at(String create_at) {
    this.create_at = create_at;
  }

  /**
   * Kept as text, so callers must parse it before doing arithmetic.
   */
  public String getTotalAmount() {
    return totalAmount;
  }

  public void setTotalAmount(String totalAmount) {
    this.totalAmount = totalAmount;
  }

  /**
   * Returns the stored list itself, so edits through it change this order's sub-orders; it is null
   * until setSubOrderLst is called.
   */
  public List<SubNewOrder> getSubOrderLst() {
    return subOrderLst;
  }

  public void setSubOrderLst(List<SubNewOrder> subOrderLst) {
    this.subOrderLst = subOrderLst;
  }



}

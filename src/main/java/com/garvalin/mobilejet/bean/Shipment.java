package com.garvalin.mobilejet.bean;

/**
 * Extends IdName with one delivery-time string, which is not checked for format here.
 */
public class Shipment extends IdName {

  private String need_delivery_time;

  /**
   * @return the need_delivery_time 送货时间
   */
  public String getNeed_delivery_time() {
    return need_delivery_time;
  }

  /**
   * @param need_delivery_time the need_delivery_time to set 送货时间
   */
  public void setNeed_delivery_time(String need_delivery_time) {
    this.need_delivery_time = need_delivery_time;
  }

}

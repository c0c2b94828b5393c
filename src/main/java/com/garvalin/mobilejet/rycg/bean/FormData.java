/*
 * Plain holder for arrTimes strings, shipment and Payment lists and one address string, with no
 * logic.
 */
package com.garvalin.mobilejet.rycg.bean;

import com.garvalin.mobilejet.bean.Shipment;

import java.util.List;

public class FormData {
	public List<String> arrTimes;
	public List<Shipment> shipments;
	public List<Payment> payments;
	public String address;
}

/*
 * Subclass of IconLink that adds no fields, only a no-argument constructor.
 */
package com.garvalin.mobilejet.rycg.bean;

import com.garvalin.mobilejet.bean.IconLink;

public class ExtIconLink extends IconLink {

	public ExtIconLink() {
	}
}

/*
 * Empty class with no fields or methods; only its type carries meaning.
 */
package com.garvalin.mobilejet.rycg.bean;

public class NewShipment {
}

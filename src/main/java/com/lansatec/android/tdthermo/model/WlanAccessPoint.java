/*
 * Declares WlanAccessPoint as a model type with no fields and no methods.
 */
package com.lansatec.android.tdthermo.model;

public class WlanAccessPoint {
}

/*
 * Declares an empty public class with no fields or methods.
 */
package com.elmeno.ble.update;

public class BleDfuErrorHelper {

}

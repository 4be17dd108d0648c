/*
 * Declares an empty public class with no fields, methods or constructors.
 */
package com.zendeza.ccbad.util;

public class BiduGeoUtil {

}

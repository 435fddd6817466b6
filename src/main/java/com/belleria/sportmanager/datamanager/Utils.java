/*
 * Declares a public class with no fields or methods.
 */
package com.belleria.sportmanager.datamanager;

public class Utils {
}

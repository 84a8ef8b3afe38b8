/*
 * Declares an empty public class with no fields or methods.
 */
package com.ralvalor.sdk.adskit.config;

public class UnusedConfigB {
}

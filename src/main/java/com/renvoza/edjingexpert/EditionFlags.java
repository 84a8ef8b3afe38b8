/*
 * Single shared flag; when true, the splash screen shows lite-edition imagery.
 */
package com.renvoza.edjingexpert;

public final class EditionFlags {

    public final static Boolean liteEdition = Boolean.TRUE;
}

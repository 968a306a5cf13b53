/*
 * Publishes one shared public array of six fixed int values and has no behaviour.
 */
package com.renrirel.wifioutlet;

public final class StyleableAttrs {
	public static final int[] attrIds = new int[] { 2130771968,
			2130771969, 2130771970,
			2130771971, 2130771972,
			2130771973, };
}

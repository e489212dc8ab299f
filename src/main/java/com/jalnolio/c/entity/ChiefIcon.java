/*
 * The map of chief icons starts as an empty HashMap, not null.
 */
package com.jalnolio.c.entity;

import java.util.HashMap;
import java.util.Map;

public class ChiefIcon {
	public Map<String, String> chief_icon = new HashMap<>();
}

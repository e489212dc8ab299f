/*
 * City record ordered by String comparison of pinyin, which must be non-null on both sides.
 */
package com.jalnolio.c.cases.model;

public class City implements Comparable<City> {
	public String name;
	public String shortName;
	public String code;
	public String pinyin;

	@Override
	public int compareTo(City another) {
		return pinyin.compareTo(another.pinyin);
	}
}

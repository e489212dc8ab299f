/*
 * Before, after and design image lists; design images are grouped as a list of lists.
 */
package com.jalnolio.c.entity;

import java.util.List;

public class CollectionCaseImage {
	public List<String> before_image;
	public List<String> after_image;
	public List<List<String>> design_image;
}

/*
 * Declares a public class with no fields or methods.
 */
package com.jalnolio.c.manager;

public class InitManager {
}

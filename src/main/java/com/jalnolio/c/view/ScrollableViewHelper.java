package com.jalnolio.c.view;

/**
 * Tells SlidingUpPanelLayout about the scrollable view inside its panel.
 */
public class ScrollableViewHelper {
}

package com.teltedor.measure.widget.imgview;

/**
 * Empty package-private class with no fields or methods.
 */
class UnusedHolder {
}

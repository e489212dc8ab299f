/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.teltedor.measure.threeDView;

class ThreeDMarker {
}

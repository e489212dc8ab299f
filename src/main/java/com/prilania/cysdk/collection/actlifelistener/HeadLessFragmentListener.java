/*
 * Empty class with no members; it does not implement ActListener.
 */
package com.prilania.cysdk.collection.actlifelistener;

public class HeadLessFragmentListener  {
}

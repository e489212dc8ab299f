package com.teltedor.measure.floorplan;

import java.util.Comparator;

/**
 * compare returns -1 when the first value is larger, 1 when it is smaller. Every other pair gives 0.
 */
class DescendingComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {

        Record r1 = (Record) o1;
        Record r2 = (Record) o2;

        if (r1.value > r2.value)
            return -1;
        else if (r1.value < r2.value)
            return 1;
        else
            return 0;
    }

}

/*
 * Bundles the stage, house type and sort options offered for filtering nearby sites.
 */
package com.jalnolio.c.entity;

import java.util.List;

public class nearbyBuildingSiteFilter {
    public List<StageFilter> stage_filter;
    public List<HouseTypeFilter> house_type_filter;
    public List<SortFilter> sort_by;

}

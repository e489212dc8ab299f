/*
 * Builds a filter panel from a CaseListFilters in the arguments and reports the choice through a
 * DataCallback that the host sets. onCreateView inflates one titled grid per classify, each backed
 * by its own SectionConditionAdapter kept in mAdapters in row order. Reset clears every adapter's
 * selection. Confirm collects the selected item id of each row and passes them to the callback
 * after setting the page to 1. setDataCallback has to be called before the view is created, or no
 * callback is made.
 */
package com.jalnolio.c.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.entity.CaseListFilter;
import com.jalnolio.c.entity.CaseListFilterItem;
import com.jalnolio.c.entity.CaseListFilters;
import com.jalnolio.c.view.adapter.SectionConditionAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The case filter drawer: one row of options per classify of the "CaseListFilters" argument; the
 * first option of each row is the "全部" the host put in front. Confirm hands the chosen ids,
 * comma-joined, to the host.
 */
public class CaseSectionFragment extends Fragment {

    /**
     * Being Serializable, an implementation can be placed in a Bundle. This fragment receives it
     * only through setDataCallback.
     */
    public interface DataCallback extends Serializable {
        void setPage(int page);

        void setFilter(String filter, boolean isFromFragment);

        void setHasDataInMenu(boolean flag);
    }

    private DataCallback mDataCallback;
    /**
     * Holds one adapter per classify row, in classify_list order. It is cleared at each
     * onCreateView so that a rebuilt view does not keep the adapters of old grids.
     */
    private final List<SectionConditionAdapter> mAdapters = new ArrayList<>();

    public static CaseSectionFragment newInstance() {
        return new CaseSectionFragment();
    }

    public void setDataCallback(DataCallback dataCallback) {
        mDataCallback = dataCallback;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_case_section, container, false);
        LinearLayout llSections = (LinearLayout) view.findViewById(R.id.llSections);
        mAdapters.clear();
        // With no arguments or no "CaseListFilters" entry, filters is null and the panel shows
        // only its buttons, with no rows.
        CaseListFilters filters = getArguments() == null ? null : (CaseListFilters) getArguments().getSerializable("CaseListFilters");
        if (filters != null && filters.classify_list != null) {
            for (CaseListFilter filter : filters.classify_list) {
                View section = inflater.inflate(R.layout.item_case_section, llSections, false);
                ((TextView) section.findViewById(R.id.tvSectionTitle)).setText(filter.classify_name);
                SectionConditionAdapter adapter = new SectionConditionAdapter(getActivity());
                // Copies the items so that a classify with null data becomes an empty row instead
                // of passing null to the adapter.
                List<CaseListFilterItem> items = new ArrayList<>();
                if (filter.data != null) {
                    items.addAll(filter.data);
                }
                adapter.setData(items);
                ((GridView) section.findViewById(R.id.gvSection)).setAdapter(adapter);
                mAdapters.add(adapter);
                llSections.addView(section);
            }
        }
        // the host opens its filter drawer only once the drawer has options
        if (mDataCallback != null && !mAdapters.isEmpty()) {
            // Only true is ever sent from here, so an empty panel leaves the host's flag
            // unchanged.
            mDataCallback.setHasDataInMenu(true);
        }
        view.findViewById(R.id.btnReset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset only clears the selections and tells the host nothing. The previous filter
                // stays in effect until Confirm.
                for (SectionConditionAdapter adapter : mAdapters) {
                    adapter.resetSelect();
                }
            }
        });
        view.findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row with no selection adds no id. For example, if two rows select ids 3 and 7
                // and a third selects nothing, the filter is "3,7". With no selections it is the
                // empty string.
                List<String> ids = new ArrayList<>();
                for (SectionConditionAdapter adapter : mAdapters) {
                    CaseListFilterItem item = adapter.getSelect();
                    if (item != null) {
                        ids.add(item.id);
                    }
                }
                if (mDataCallback != null) {
                    // The page is set back to 1 before the new filter is passed, and the filter
                    // call carries true as isFromFragment.
                    mDataCallback.setPage(1);
                    mDataCallback.setFilter(TextUtils.join(",", ids), true);
                }
            }
        });
        return view;
    }
}

/*
 * Shows a list of filter strings as a four-column grid of tags, tracks which one is selected, and
 * reports taps to a FilterListener. The list arrives through the arguments Bundle built by
 * newInstance and is read in onCreate, which also preselects its first entry. The adapter reads
 * and writes the fragment's selectedFilter, so the highlighted tag follows each tap. Tapping the
 * area outside the grid reports a cancel instead.
 */
package com.jalnolio.c.view.home.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.common.view.BaseFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class VicinityFilterFragment extends BaseFragment {

    private static final String TAG = VicinityFilterFragment.class.getSimpleName();

    private RecyclerView rvTabs;

    private FrameLayout flEmpty;

    ArrayList<String> filters;

    /**
     * Factory that stores the list under the "DATA" key; create the fragment this way, because
     * onCreate reads only that argument.
     */
    public static VicinityFilterFragment newInstance(ArrayList<String> data) {
        VicinityFilterFragment f = new VicinityFilterFragment();
        Bundle args = new Bundle();
        args.putStringArrayList("DATA", data);
        f.setArguments(args);
        return f;
    }

    public void setListener(FilterListener l) {
        this.listener = l;
    }


    public String selectedFilter;
    FilterListener listener;

    /**
     * Moves the selection back to the first filter; it only changes the field, so the grid shows
     * the change on its next rebind.
     */
    public void resetSelector() {
        if (filters != null)
            selectedFilter = filters.get(0);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            filters = args.getStringArrayList("DATA");
            // Expects a non-empty list, since get(0) is read whenever the list exists.
            if (filters != null)
                selectedFilter = filters.get(0);
        }
        Log.d("DDAI", "init select = " + selectedFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_nearby_site_filter, null);
        rvTabs = (RecyclerView) v.findViewById(R.id.rv_tabs);
        flEmpty = (FrameLayout) v.findViewById(R.id.flEmpty);
        // Four tags per row; auto-measure lets the RecyclerView size itself to its content.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
        layoutManager.setAutoMeasureEnabled(true);
        rvTabs.setLayoutManager(layoutManager);
        rvTabs.setAdapter(new MyAdapter(getActivity().getLayoutInflater(), filters));
        flEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setListener must have been called beforehand, as listener is used here without a
                // null check.
                listener.onCancel();
            }
        });
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        //友盟统计
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }


    class MyAdapter extends RecyclerView.Adapter<MyViewHolder> {

        LayoutInflater inflater;
        ArrayList<String> data;

        public MyAdapter(LayoutInflater inflater, ArrayList<String> data) {
            this.inflater = inflater;
            this.data = data;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(inflater.inflate(R.layout.item_nearby_site_filter,
                    parent, false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            final String text = data.get(position);
            holder.tv.setText(text);
            holder.tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The choice is recorded first, then reported, then all rows are rebound so
                    // that setSelected below moves the highlight from the old tag to this one.
                    selectedFilter = text;
                    listener.onClick(text);
                    notifyDataSetChanged();
                }
            });
            // Selection is matched by text equality, so if the list holds duplicate strings, every
            // copy of the chosen text is highlighted.
            holder.tv.setSelected(text.equals(selectedFilter));
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tv;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv = (TextView) itemView.findViewById(R.id.tvTag);
        }
    }



    public interface FilterListener {
        void onClick(String type);
        void onCancel();
    }
}

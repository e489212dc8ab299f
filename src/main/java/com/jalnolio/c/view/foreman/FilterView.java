/*
 * Builds a filter panel with one group of tags for each category returned by
 * UniverseManager.getChiefScreen(); each group is a four-column grid where at most one tag can be
 * selected. Each group's adapter holds its live selection. The OK button copies every selection
 * into lastSelectTags, logs it to analytics and passes the non-empty tag IDs to the
 * FilterListener, while reset only clears the adapters. show() rebuilds the groups and restores
 * the last confirmed selection, so picks that were never confirmed are dropped on reopening.
 * initlastSelect() must have sized lastSelectTags before show() or OK runs with any groups
 * present.
 */
package com.jalnolio.c.view.foreman;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.entity.ChiefScreen;
import com.jalnolio.c.entity.ChiefScreenData;
import com.jalnolio.c.manager.UniverseManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FilterView extends LinearLayout {

    private ScrollView svFilter;
    private LinearLayout llFilterOptions;

    private View reset;
    private View ok;
    FilterListener listener;
    /**
     * One confirmed tag ID per category, indexed like adapters; an empty string means nothing is
     * selected in that category. It stays null until initlastSelect() runs.
     */
    private String[] lastSelectTags;

    public void setListener(FilterListener listener) {
        this.listener = listener;
    }

    /**
     * One adapter per category in display order. The index here matches lastSelectTags, which
     * getSelectedTags and setLastSelectedTag both rely on.
     */
    private ArrayList<MyAdapter> adapters = new ArrayList<>();
    private ArrayList<ImageView> optionViews = new ArrayList<>();
    private ArrayList<RecyclerView> optionGridViews = new ArrayList<>();

    public void show() {
        svFilter.scrollTo(0, 0);
        // Rebuilding creates fresh adapters with no selection, so setLastSelectedTag must run
        // afterwards to restore the confirmed state.
        initOptions();
        hideOptionView();
        setLastSelectedTag();
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public FilterView(Context context) {
        this(context, null);
    }

    public FilterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout must be inflated and initWidget run first, because initOptions adds its rows
        // into llFilterOptions.
        LayoutInflater.from(context).inflate(R.layout.view_foreman_filter, this, true);
        initWidget();
        initOptions();
    }

    private void initWidget() {
        svFilter = (ScrollView) findViewById(R.id.svFilter);
        llFilterOptions = (LinearLayout) findViewById(R.id.llFilterOptions);

        reset = findViewById(R.id.btnResetFilter);
        ok = findViewById(R.id.btnOkFilter);
        reset.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getContext(), "101220009");
                // Clears only the live selection. lastSelectTags keeps the last confirmed values,
                // so closing without OK and calling show() again brings them back.
                for (MyAdapter adapter : adapters) {
                    adapter.selectedTagIDs = "";
                    adapter.notifyDataSetChanged();
                }
            }
        });
        ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFinish(getSelectedTags());
                }
            }
        });
    }

    /**
     * Sets the remembered selection to an empty string for each category that getChiefScreen()
     * currently returns. The array length must cover the adapter count, since getSelectedTags and
     * setLastSelectedTag index it by adapter position.
     */
    public void initlastSelect() {
        List<ChiefScreen> options = UniverseManager.getChiefScreen();
        int size = options.size();
        lastSelectTags = new String[size];
        for (int i = 0; i < size; i++) {
            lastSelectTags[i] = "";
        }
    }

    private void initOptions() {
        List<ChiefScreen> options = UniverseManager.getChiefScreen();
        if (llFilterOptions != null) {
            // Old rows and adapters are discarded so that repeated calls from show() do not stack
            // duplicate groups.
            llFilterOptions.removeAllViews();
        }
        optionViews.clear();
        optionGridViews.clear();
        adapters.clear();
        int size = options.size();
        if (options != null && options.size() > 0) {
            for (int i = 0; i < size; i++) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.view_filter_option2, null);
                llFilterOptions.addView(view);
                TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
                ImageView ivMore = (ImageView) view.findViewById(R.id.ivMore);
                RecyclerView rvTags = (RecyclerView) view.findViewById(R.id.rv_result);
                tvTitle.setText(options.get(i).title);

                MyAdapter adapter = new MyAdapter(options.get(i).title, options.get(i).data, LayoutInflater.from(getContext()));
                adapters.add(adapter);

                // Four tags per row; auto-measure lets the grid take its full content height
                // inside the scroll view.
                GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
                layoutManager.setAutoMeasureEnabled(true);
                rvTags.setLayoutManager(layoutManager);
                rvTags.setAdapter(adapter);
            }
        }
    }

    /**
     * Walks the adapters in order, saving each selection into lastSelectTags and collecting the
     * non-empty IDs, while the map pairs each category title with its chosen tag text for the
     * analytics event. For example, with two categories where only the first has id "a" selected,
     * the result is ["a"], lastSelectTags becomes {"a", ""} and the map has one entry. With
     * nothing selected, the map gets a single fixed entry so the event still carries data.
     */
    private ArrayList<String> getSelectedTags() {
        ArrayList<String> selectedTags = new ArrayList<String>();
        HashMap<String, String> map = new HashMap<>();
        int size = adapters.size();
        for (int i = 0; i < size; i++) {
            String selectedTagId = adapters.get(i).selectedTagIDs;
            lastSelectTags[i] = selectedTagId;
            if (!TextUtils.isEmpty(selectedTagId)) {
                selectedTags.add(selectedTagId);
                map.put(adapters.get(i).title, adapters.get(i).selectedTagTexts);
            }
        }
        if (map.isEmpty()) {
            map.put("全部", "全部");
        }
        MobclickAgent.onEvent(getContext(), "101220008", map);
        return selectedTags;
    }

    /**
     * Copies lastSelectTags back into the adapters by index and rebinds them so the highlighted
     * tags match.
     */
    private void setLastSelectedTag() {
        int size = adapters.size();
        for (int i = 0; i < size; i++) {
            adapters.get(i).selectedTagIDs = lastSelectTags[i];
            adapters.get(i).notifyDataSetChanged();
        }
    }

    private void hideOptionView() {
        for (ImageView view : optionViews) {
            view.setSelected(false);
        }
        for (RecyclerView view : optionGridViews) {
            view.setVisibility(GONE);
        }
    }

    /**
     * Adapter for one category's tags. selectedTagIDs holds the single selected id (null or empty
     * means none), and selectedTagTexts holds the matching title, which is read only while the id
     * is non-empty.
     */
    class MyAdapter extends RecyclerView.Adapter<MyViewHolder> {
        LayoutInflater inflater;
        String selectedTagIDs;
        String selectedTagTexts;
        String title;

        List<ChiefScreenData> data;

        MyAdapter(String title, List<ChiefScreenData> data, LayoutInflater inflater) {
            this.title = title;
            this.data = data;
            this.inflater = inflater;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(inflater.inflate(R.layout.tag_textview2, parent, false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            final ChiefScreenData info = data.get(position);
            holder.tvTag.setText(info.title);
            // A tag is highlighted only when its id equals the group's selected id. Views are
            // recycled, so the unselected state must be set explicitly.
            if (!TextUtils.isEmpty(selectedTagIDs) && selectedTagIDs.equals(info.id)) {
                holder.tvTag.setSelected(true);
            } else {
                holder.tvTag.setSelected(false);
            }
            holder.tvTag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the selected tag clears the group's selection, and tapping any other
                    // tag replaces it, giving a single choice per category. The full rebind
                    // updates the old and new highlights together.
                    if (!TextUtils.isEmpty(selectedTagIDs) && selectedTagIDs.equals(info.id)) {
                        selectedTagIDs = "";
                    } else {
                        selectedTagIDs = info.id;
                        selectedTagTexts = info.title;
                    }
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvTag;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvTag = (TextView) itemView.findViewById(R.id.tagTextView);
        }
    }

    public interface FilterListener {
        public void onFinish(ArrayList<String> selectedTags);
    }
}

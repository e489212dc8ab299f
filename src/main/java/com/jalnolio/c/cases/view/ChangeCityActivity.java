/*
 * Lets the user pick a city from a full list, from recent and hot shortcuts in a header, or
 * through text search. Every choice goes through one click listener that reads the City from the
 * view's tag, records it with CaseManager, returns its name with result code 2000 and finishes.
 * onCreate loads and sorts the cities, fills the shortcut slots, and sets up MyAdapter for the
 * full list and SearchAdapter for results shown in an overlay. A letter index bar built from the
 * first pinyin letters jumps the list to the first matching city. The sorted cities field is
 * shared by the list, the search and the index bar.
 */
package com.jalnolio.c.cases.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.cases.manager.CaseManager;
import com.jalnolio.c.cases.model.City;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

public class ChangeCityActivity extends Activity {

    /**
     * The three recent slots and the eight hot slots, in display order; onCreate fills them by
     * index.
     */
    ArrayList<TextView> latestCities = new ArrayList<TextView>();
    ArrayList<TextView> hotCities    = new ArrayList<TextView>();
    SearchAdapter searchAdapter;
    View          searchResult;
    /**
     * Sorted once in onCreate; a city's index here is its list position minus one, because the
     * header takes position 0.
     */
    ArrayList<City> cities;
    EditText      etSearch;
    TextView tvSelected, latest1, latest2, latest3, hot1, hot2, hot3, hot4, hot5, hot6, hot7, hot8;

    /**
     * Views whose tag is not a City do nothing. The chosen name goes back under the "city" extra,
     * with result code 2000.
     */
    View.OnClickListener myListemer = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof City) {
                City city = (City) tag;
                CaseManager.selectCity(city);

                Intent intent = new Intent();
                intent.putExtra("city",city.name);
                setResult(2000,intent);
                ChangeCityActivity.this.finish();
            }
        }
    };
    private TextView tv_index_center;

    /**
     * Request code 2000. The back button finishes without setResult, so the caller then receives
     * RESULT_CANCELED instead of 2000 and the extra.
     */
    public static void start(Activity context) {
        Intent starter = new Intent(context, ChangeCityActivity.class);
        context.startActivityForResult(starter, 2000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_city);
        tv_index_center = (TextView)findViewById(R.id.tv_index_center);
        final ListView list = (ListView) findViewById(R.id.lv_content);
        etSearch = (EditText) findViewById(R.id.et_search);
        searchResult = findViewById(R.id.rl_search_result);
        ListView lvSearch = (ListView) findViewById(R.id.lv_search);

        final View delete = findViewById(R.id.iv_x);
        final View tvError = findViewById(R.id.tv_error);

        // Inflated without a parent; addHeaderView attaches it to the list later.
        View header = LayoutInflater.from(this).inflate(R.layout.view_case_change_city_header, null, false);
        tvSelected = (TextView) header.findViewById(R.id.tv_city);
        latest1 = (TextView) header.findViewById(R.id.tv_latest1);
        latest2 = (TextView) header.findViewById(R.id.tv_latest2);
        latest3 = (TextView) header.findViewById(R.id.tv_latest3);
        latestCities.add(latest1);
        latestCities.add(latest2);
        latestCities.add(latest3);

        hot1 = (TextView) header.findViewById(R.id.tv_hot1);
        hot2 = (TextView) header.findViewById(R.id.tv_hot2);
        hot3 = (TextView) header.findViewById(R.id.tv_hot3);
        hot4 = (TextView) header.findViewById(R.id.tv_hot4);
        hot5 = (TextView) header.findViewById(R.id.tv_hot5);
        hot6 = (TextView) header.findViewById(R.id.tv_hot6);
        hot7 = (TextView) header.findViewById(R.id.tv_hot7);
        hot8 = (TextView) header.findViewById(R.id.tv_hot8);
        hotCities.add(hot1);
        hotCities.add(hot2);
        hotCities.add(hot3);
        hotCities.add(hot4);
        hotCities.add(hot5);
        hotCities.add(hot6);
        hotCities.add(hot7);
        hotCities.add(hot8);


        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    searchResult.setVisibility(View.GONE);
                    delete.setVisibility(View.GONE);
                } else {
                    searchResult.setVisibility(View.VISIBLE);
                    delete.setVisibility(View.VISIBLE);
                    ArrayList<City> result = search(s.toString());
                    searchAdapter.setCities(result);
                    tvError.setVisibility(result.size() >= 1 ? View.GONE : View.VISIBLE);
                }
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text triggers afterTextChanged, which hides the overlay.
                etSearch.setText("");
            }
        });


        cities = CaseManager.getCities();
        // Sorted in place on the list object CaseManager returned, using City's natural ordering.
        Collections.sort(cities);
        ArrayList<City> hots = CaseManager.getHotCities();
        ArrayList<String> recentCodes = CaseManager.getLatestCities();

        City selected = CaseManager.getSelectedCity(null);
        tvSelected.setText(selected.name);

        // Recent cities are collected in the order of the sorted list, not the order of
        // recentCodes: codes [B, A] still yield A then B if A's city sorts first.
        ArrayList<City> recentCities = new ArrayList<City>();
        for (City c : cities) {
            if (recentCodes.contains(c.code)) {
                recentCities.add(c);
            }
        }

        // Slot i gets the i-th recent city if there is one and is hidden otherwise; with two
        // recent cities the third slot is GONE, and cities beyond three are not shown.
        int i = 0;
        for (TextView tv : latestCities) {
            if (i < recentCities.size()) {
                City c = recentCities.get(i);
                tv.setText(c.name);
                tv.setVisibility(View.VISIBLE);
                tv.setTag(c);
                tv.setOnClickListener(myListemer);
            } else {
                tv.setVisibility(View.GONE);
            }
            i++;
        }

        // Same filling for the eight hot slots; tag and listener are set only on visible slots.
        i = 0;
        for (TextView tv : hotCities) {
            if (i < hots.size()) {
                City c = hots.get(i);
                tv.setText(c.name);
                tv.setVisibility(View.VISIBLE);
                tv.setOnClickListener(myListemer);
                tv.setTag(c);
            } else {
                tv.setVisibility(View.GONE);
            }
            i++;
        }

        list.addHeaderView(header);
        list.setAdapter(new MyAdapter(cities, this, myListemer));


        // Starts empty; afterTextChanged replaces its list on every non-empty edit.
        searchAdapter = new SearchAdapter(new ArrayList<City>(), this, myListemer);
        lvSearch.setAdapter(searchAdapter);

        // Collects the unique first pinyin letters, upper-cased; for "beijing", "baoding" and
        // "shanghai" the sorted keys are ["B", "S"].
        HashSet<String> ss = new HashSet<String>();
        for (City c : cities) {
            ss.add(("" + c.pinyin.charAt(0)).toUpperCase());
        }

        String[] keys = ss.toArray(new String[ss.size()]);
        Arrays.sort(keys);
        WordIndexer mFancyIndexer = (WordIndexer)findViewById(R.id.bar);
        mFancyIndexer.setWord(keys);
        mFancyIndexer.setOnTouchLetterChangedListener(new WordIndexer.OnTouchLetterChangedListener() {
            @Override
            public void onTouchLetterChanged(String letter) {
                System.out.println("letter: "+letter);
                // Linear scan for the first city whose pinyin starts with the touched letter,
                // compared case-insensitively. setSelection uses i+1 because the header is at
                // position 0.
                for(int i = 0;i<cities.size();i++){
                    City city = cities.get(i);
                    String s = ""+city.pinyin.charAt(0);
                    if(TextUtils.equals(s.toLowerCase(),letter.toLowerCase())){
                        list.setSelection(i+1);
                        break;
                    }
                }
            }
        });

        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeCityActivity.this.finish();
            }
        });
    }

    /**
     * The key is lower-cased and then substring-matched against name, shortName, pinyin and code.
     * A city that matches several fields is still added once, in sorted order.
     */
    private ArrayList<City> search(String key) {
        ArrayList<City> result = new ArrayList<City>();
        String s = key.toLowerCase();
        for (City c : cities) {
            if (c.name.contains(s) || c.shortName.contains(s) || c.pinyin.contains(s) || c.code.contains(s)) {
                result.add(c);
            }
        }
        return result;
    }

    /**
     * setCities swaps in the new list reference and refreshes the overlay list.
     */
    static class SearchAdapter extends BaseAdapter {
        private final Context context;
        private       ArrayList<City> cities;
        View.OnClickListener clickListener;

        public SearchAdapter(ArrayList<City> cities, Context context, View.OnClickListener listener) {
            this.cities = cities;
            this.context = context;
            this.clickListener = listener;
        }

        public void setCities(ArrayList<City> cities) {
            this.cities = cities;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return cities.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Only the first row shows the index label, with the fixed heading text; every other row
         * shows the divider line.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view;
            if (convertView == null) {
                view = View.inflate(context, R.layout.item_case_city, null);
            } else {
                view = convertView;
            }

            ViewHolder holder = ViewHolder.getHolder(view);
            City city = cities.get(position);
            String indexStr = null;
            if (position == 0) {
                indexStr = "搜索结果";
            }
            holder.tvIndex.setVisibility(indexStr == null ? View.GONE:View.VISIBLE);
            holder.line.setVisibility(indexStr == null ?View.VISIBLE:View.GONE);
            holder.tvIndex.setText(indexStr);

            holder.tvName.setText(city.name);
            holder.tvName.setTag(city);
            holder.tvName.setOnClickListener(clickListener);
            return view;
        }

        static class ViewHolder {

            /**
             * Creates the holder and caches it in the view's tag on first use, so each view does
             * its lookups once.
             */
            public static ViewHolder getHolder(View view) {
                ViewHolder holder = (ViewHolder) view.getTag();
                if (holder == null) {
                    holder = new ViewHolder();
                    holder.tvIndex = (TextView) view.findViewById(R.id.tv_index);
                    holder.tvName = (TextView) view.findViewById(R.id.tv_name);
                    holder.line = view.findViewById(R.id.iv_line);
                    view.setTag(holder);
                }
                return holder;
            }

            public TextView tvIndex;
            public TextView tvName;
            public View line;
        }
    }


    /**
     * Shows the full city list with a letter heading wherever a row's first pinyin character
     * differs from the row above. For example, baoding, beijing, changsha give headings "b" at
     * position 0 and "c" at position 2. The heading uses the raw character without upper-casing.
     */
    static class MyAdapter extends BaseAdapter {

        private final ArrayList<City> persons;
        private final Context context;
        View.OnClickListener clistener;

        public MyAdapter(ArrayList<City> persons, Context context, View.OnClickListener listener) {
            this.persons = persons;
            this.context = context;
            this.clistener = listener;
        }

        @Override
        public int getCount() {
            return persons.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view;
            if (convertView == null) {
                view = View.inflate(context, R.layout.item_case_city, null);
            } else {
                view = convertView;
            }

            ViewHolder holder = ViewHolder.getHolder(view);
            City city = persons.get(position);

            //index
            String currentLetter = "" + city.pinyin.charAt(0);
            // Null means no heading: the row shows the divider line instead of the index label.
            String indexStr = null;
            if (position == 0) {
                indexStr = currentLetter;
            } else {
                City preCity = persons.get(position - 1);
                String preLetter = "" + preCity.pinyin.charAt(0);
                if (!TextUtils.equals(currentLetter, preLetter)) {
                    indexStr = currentLetter;
                }
            }
            holder.tvIndex.setVisibility(indexStr == null?View.GONE:View.VISIBLE);
            holder.line.setVisibility(indexStr == null?View.VISIBLE:View.GONE);
            holder.tvIndex.setText(indexStr);

            holder.tvName.setText(city.name);
            holder.tvName.setTag(city);
            holder.tvName.setOnClickListener(clistener);
            return view;
        }

        static class ViewHolder {

            public static ViewHolder getHolder(View view) {
                ViewHolder holder = (ViewHolder) view.getTag();
                if (holder == null) {
                    holder = new ViewHolder();
                    holder.tvIndex = (TextView) view.findViewById(R.id.tv_index);
                    holder.tvName = (TextView) view.findViewById(R.id.tv_name);
                    holder.line = view.findViewById(R.id.iv_line);
                    view.setTag(holder);
                }
                return holder;
            }

            public TextView tvIndex;
            public TextView tvName;
            public View line;
        }
    }

}

/*
 * Lets the user pick a city from a full list, a search box, a row of recent picks and a row of hot
 * cities, and hands the pick back to the caller. onCreate wires all of these to one shared click
 * listener. That listener reads a City from the tapped view's tag, records it through LBSManager,
 * sets the activity result and finishes. The full list and the letter index bar both work over the
 * sorted cities field, and the index scrolls one row past a city's own index because the header
 * takes row 0. Typing in the search box filters that same field into a second list shown on top.
 */
package com.jalnolio.c.view.activity;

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
import com.jalnolio.c.manager.CC;
import com.jalnolio.c.manager.LBSManager;
import com.jalnolio.c.manager.UniverseManager;
import com.jalnolio.c.model.City;
import com.jalnolio.c.view.WordIndexer;
import com.jalnolio.c.view.home.fragment.HomepageHasOwnerFragment;
import com.jalnolio.c.view.home.fragment.HomepageNoOwnerFragment;
import com.jalnolio.hive.util.App;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

public class ChangeCityActivity extends Activity {
    /**
     * Launches the picker with request code 2000. The picker also passes 2000 to setResult, so the
     * caller gets the choice in onActivityResult with request and result code both 2000.
     */
    public static void start(Activity context) {
        Intent starter = new Intent(context, ChangeCityActivity.class);
        context.startActivityForResult(starter, 2000);
    }

    /**
     * The three recent-city slots in the header, in display order; slots beyond the number of
     * recent cities are hidden.
     */
    ArrayList<TextView> latestCities = new ArrayList<>();
    /**
     * The eight hot-city slots; hot cities past the eighth have no slot and are not shown.
     */
    ArrayList<TextView> hotCities = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_city);
        tv_index_center = (TextView) findViewById(R.id.tv_index_center);
        final ListView list = (ListView) findViewById(R.id.lv_content);
        etSearch = (EditText) findViewById(R.id.et_search);
        searchResult = findViewById(R.id.rl_search_result);
        ListView lvSearch = (ListView) findViewById(R.id.lv_search);
        final View delete = findViewById(R.id.iv_x);
        View tvError = findViewById(R.id.tv_error);
        // The header holds the current city and the recent and hot rows; it is inflated without a
        // parent and later added as the list's first row.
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

        // Only afterTextChanged acts. Each edit reruns a full linear search over cities, so the
        // results always match the current text.
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty box hides both the result overlay and the clear button, which shows the
                // full list again.
                if (TextUtils.isEmpty(s.toString())) {
                    searchResult.setVisibility(View.GONE);
                    delete.setVisibility(View.GONE);
                } else {
                    searchResult.setVisibility(View.VISIBLE);
                    delete.setVisibility(View.VISIBLE);
                    ArrayList<City> result = search(s.toString());
                    searchAdapter.setCities(result);
                    // The error view appears only when nothing matched, for example a query that
                    // no name, short name, pinyin or code contains.
                    tvError.setVisibility(result.size() >= 1 ? View.GONE : View.VISIBLE);
                }
            }
        });
        // Setting a listener, even an empty one, makes the overlay clickable, so taps on its empty
        // area are consumed instead of reaching the list beneath.
        searchResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etSearch.setText("");
            }
        });
        // Collections.sort orders this list, and it is then kept in the cities field. Search, the
        // list adapter and the index bar all rely on this one ordered list, so it must be loaded
        // before any of them run.
        cities = LBSManager.getCities();
        Collections.sort(cities);

        ArrayList<City> hots = LBSManager.getHotCities();
        ArrayList<String> recentCodes = LBSManager.getLatestCities();
        City selected = LBSManager.getSelectedCity();
        if (selected != null)
            tvSelected.setText(selected.cityName);
        // Walks the sorted list and keeps each city whose code is among the stored recent codes.
        // Recent cities therefore appear in list order rather than in the order they were picked,
        // and codes with no matching city are dropped.
        ArrayList<City> recentCities = new ArrayList<>();
        for (City c : cities) {
            if (recentCodes.contains(c.cityCode)) {
                recentCities.add(c);
            }
        }
        // Fills slot i with the i-th recent city; with two recent cities, slots one and two show
        // them and slot three is hidden.
        int i = 0;
        for (TextView tv : latestCities) {
            if (i < recentCities.size()) {
                City c = recentCities.get(i);
                tv.setText(c.cityName);
                tv.setVisibility(View.VISIBLE);
                tv.setTag(c);
                tv.setOnClickListener(myListener);
            } else {
                tv.setVisibility(View.GONE);
            }
            i++;
        }
        // All hot slots start hidden so that slots left without a hot city stay invisible.
        for (TextView tv : hotCities) {
            tv.setVisibility(View.GONE);
        }
        if (hots != null && hots.size() > 0) {
            for (int j = 0; j < hots.size(); j++) {
                City c = hots.get(j);
                // With ten hot cities, indexes 0 to 7 fill the slots and 8 and 9 are skipped.
                if (j < 8) {
                    TextView tv = hotCities.get(j);
                    tv.setText(c.cityName);
                    tv.setVisibility(View.VISIBLE);
                    tv.setOnClickListener(myListener);
                    tv.setTag(c);
                }
            }
        }
        // The header is added before setAdapter, so it becomes list position 0 and every city row
        // sits one position after its index in cities.
        list.addHeaderView(header);
        list.setAdapter(new MyAdapter(cities, this, myListener));
        searchAdapter = new SearchAdapter(new ArrayList<City>(), this, myListener);
        lvSearch.setAdapter(searchAdapter);
        // The index bar gets each distinct pinyin initial once, uppercased and sorted, e.g. cities
        // starting with "b", "s", "b" give keys ["B", "S"].
        HashSet<String> ss = new HashSet<>();
        for (City c : cities) {
            ss.add((c.cityPinyin.charAt(0) + "").toUpperCase());
        }
        String[] keys = ss.toArray(new String[ss.size()]);
        Arrays.sort(keys);
        WordIndexer mFancyIndexer = (WordIndexer) findViewById(R.id.bar);
        mFancyIndexer.setWord(keys);
        mFancyIndexer.setOnTouchLetterChangedListener(new WordIndexer.OnTouchLetterChangedListener() {
            @Override
            public void onTouchLetterChanged(String letter) {
                System.out.println("letter: " + letter);
                // Finds the first city in list order whose pinyin initial equals the touched
                // letter, ignoring case, and scrolls there; the +1 skips the header row. A letter
                // with no city leaves the list where it is.
                for (int i = 0; i < cities.size(); i++) {
                    City city = cities.get(i);
                    String s = city.cityPinyin.charAt(0) + "";
                    if (TextUtils.equals(s.toLowerCase(), letter.toLowerCase())) {
                        list.setSelection(i + 1);
                        break;
                    }
                }
            }
        });
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The page start here and the page end in onPause use the same TAG, so the two calls must stay
     * paired.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG); //统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    private static final String TAG = ChangeCityActivity.class.getSimpleName();
    /**
     * Sorted city list loaded in onCreate; search and the index listener read it, so both assume
     * onCreate has run.
     */
    ArrayList<City> cities;
    EditText etSearch;
    View searchResult;
    SearchAdapter searchAdapter;
    /**
     * Shared by header slots, full-list rows and search rows, each of which holds a City in its
     * view's tag. A view whose tag is not a City is ignored.
     */
    View.OnClickListener myListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof City) {
                City city = (City) tag;
                LBSManager.selectCity(city);
                MobclickAgent.onEvent(ChangeCityActivity.this, "109220001", city.cityName);//选择城市
                Intent intent = new Intent();
                intent.putExtra("city", city.cityName);
                // Result code 2000 carries the city name under the "city" extra; it is set before
                // finish so the caller receives it.
                setResult(2000, intent);
                // The owner flag defaults to false when the preference is missing, so in that case
                // the no-owner homepage's refresh time is reset.
                final boolean ISOWNER = App.getContext().getSharedPreferences("AccountInfo", Context.MODE_PRIVATE).getBoolean("is_owner", false);
                if (ISOWNER) {
                    CC.resetRefreshTime(HomepageHasOwnerFragment.class);
                } else {
                    CC.resetRefreshTime(HomepageNoOwnerFragment.class);
                }
                UniverseManager.init();
                finish();
            }
        }
    };

    /**
     * Lowercases only the query, then keeps every city whose name, short name, pinyin or code
     * contains it, in list order. The fields themselves are not lowercased, so "BJ" becomes "bj"
     * and matches only a field that holds lowercase "bj".
     */
    private ArrayList<City> search(String s) {
        ArrayList<City> result = new ArrayList<>();
        s = s.toLowerCase();
        for (City c : cities) {
            if (c.cityName.contains(s) || c.cityShortName.contains(s) || c.cityPinyin.contains(s) || c.cityCode.contains(s)) {
                result.add(c);
            }
        }
        return result;
    }

    private TextView tv_index_center;
    TextView tvSelected;
    TextView latest1;
    TextView latest2;
    TextView latest3;
    TextView hot1;
    TextView hot2;
    TextView hot3;
    TextView hot4;
    TextView hot5;
    TextView hot6;
    TextView hot7;
    TextView hot8;


    /**
     * Adapter for the search overlay. setCities swaps its whole list, and each row forwards taps
     * to the shared listener through the City in the name view's tag.
     */
    static class SearchAdapter extends BaseAdapter {
        private ArrayList<City> cities;
        private final Context context;

        /**
         * Keeps the caller's list by reference and redraws the rows.
         */
        public void setCities(ArrayList<City> cities) {
            this.cities = cities;
            notifyDataSetChanged();
        }

        View.OnClickListener clickListener;

        public SearchAdapter(ArrayList<City> persons, Context context, View.OnClickListener clistener) {
            this.cities = persons;
            this.context = context;
            clickListener = clistener;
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
         * Only row 0 shows the "搜索结果" label; every other row shows the divider line instead, so
         * the label marks the top of the results.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_case_city, null);
            }
            ViewHolder holder = ViewHolder.getHolder(convertView);
            City city = cities.get(position);
            String indexStr = null;
            if (position == 0) {
                indexStr = "搜索结果";
            }
            holder.tvIndex.setVisibility(indexStr == null ? View.GONE : View.VISIBLE);
            holder.line.setVisibility(indexStr == null ? View.VISIBLE : View.GONE);
            holder.tvIndex.setText(indexStr);
            holder.tvName.setText(city.cityName);
            holder.tvName.setTag(city);
            holder.tvName.setOnClickListener(clickListener);
            return convertView;
        }

        static class ViewHolder {
            public TextView tvIndex;
            public TextView tvName;
            public View line;

            /**
             * Caches the row's views in the row's own tag, so a recycled convertView reuses them
             * and findViewById runs only on the row's first use.
             */
            public static ViewHolder getHolder(View convertView) {
                ViewHolder holder = (ViewHolder) convertView.getTag();
                if (holder == null) {
                    holder = new ViewHolder();
                    holder.tvIndex = (TextView) convertView.findViewById(R.id.tv_index);
                    holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                    holder.line = convertView.findViewById(R.id.iv_line);
                    convertView.setTag(holder);
                }
                return holder;
            }
        }
    }

    /**
     * Adapter for the full list. It draws a letter heading wherever the pinyin initial changes, so
     * it assumes cities sharing an initial are adjacent in the list.
     */
    static class MyAdapter extends BaseAdapter {
        private final ArrayList<City> persons;
        private final Context context;

        View.OnClickListener clistener;

        public MyAdapter(ArrayList<City> persons, Context context, View.OnClickListener clistener) {
            this.persons = persons;
            this.context = context;
            this.clistener = clistener;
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
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_case_city, null);
            }
            ViewHolder holder = ViewHolder.getHolder(convertView);
            City city = persons.get(position);
            // Row 0 always gets a heading, and a later row gets one when its initial differs from
            // the row above. For example "beijing" after "baoding" gets none, while "chengdu"
            // after "beijing" gets "c". The letter is shown as stored, not uppercased like the
            // index bar keys.
            String currentLetter = city.cityPinyin.charAt(0) + "";
            String indexStr = null;
            if (position == 0) {
                indexStr = currentLetter;
            } else {
                String preLetter = persons.get(position - 1).cityPinyin.charAt(0) + "";
                if (!TextUtils.equals(currentLetter, preLetter)) {
                    indexStr = currentLetter;
                }
            }
            // A row shows either its heading or the divider line, never both.
            holder.tvIndex.setVisibility(indexStr == null ? View.GONE : View.VISIBLE);
            holder.line.setVisibility(indexStr == null ? View.VISIBLE : View.GONE);
            holder.tvIndex.setText(indexStr);
            holder.tvName.setText(city.cityName);
            holder.tvName.setTag(city);

            holder.tvName.setOnClickListener(clistener);
            return convertView;
        }

        static class ViewHolder {
            public TextView tvIndex;
            public TextView tvName;
            public View line;

            /**
             * Same tag-cached lookup as the search adapter's holder. The two holder classes are
             * separate, so a change to item_case_city's ids must be made in both.
             */
            public static ViewHolder getHolder(View convertView) {
                ViewHolder holder = (ViewHolder) convertView.getTag();
                if (holder == null) {
                    holder = new ViewHolder();
                    holder.tvIndex = (TextView) convertView.findViewById(R.id.tv_index);
                    holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                    holder.line = convertView.findViewById(R.id.iv_line);
                    convertView.setTag(holder);
                }
                return holder;
            }
        }
    }


}

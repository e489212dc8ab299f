/*
 * Overlay for picking one of eleven categories. onCreateView gathers the buttons and makes the
 * fragment their click handler, and onClick turns the tapped button's id into a category key,
 * moves the selected state to that button and reports the key and the button's label to a
 * CoverListener. The listener comes from setCoverListener and also receives onCancel from the
 * cancel area. A no-op click handler on the root absorbs taps that miss the buttons.
 */
package com.jalnolio.c.cases.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnolio.c.R;

import java.util.ArrayList;

public class CoverFragment extends Fragment implements View.OnClickListener {

    public void setCoverListener(CoverListener listener) {
        this.listener = listener;
    }

    CoverListener listener;

    /**
     * The button currently marked selected, or null before the first pick; it is used to clear the
     * old selection and to ignore repeated taps.
     */
    View selectedView;
    /**
     * Holds the buttons in the order they are added in onCreateView.
     */
    ArrayList<View> categoryViews = new ArrayList<>();
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_categories, null, false);

        categoryViews.add(view.findViewById(R.id.btn_selector));
        categoryViews.add(view.findViewById(R.id.btn_selector2));
        categoryViews.add(view.findViewById(R.id.btn_selector3));
        categoryViews.add(view.findViewById(R.id.btn_selector4));
        categoryViews.add(view.findViewById(R.id.btn_selector5));
        categoryViews.add(view.findViewById(R.id.btn_selector6));
        categoryViews.add(view.findViewById(R.id.btn_selector7));
        categoryViews.add(view.findViewById(R.id.btn_selector8));
        categoryViews.add(view.findViewById(R.id.btn_selector9));
        categoryViews.add(view.findViewById(R.id.btn_selector10));
        categoryViews.add(view.findViewById(R.id.btn_selector11));
        for (View v : categoryViews)
            v.setOnClickListener(this);
        // swallow clicks so they don't fall through the cover
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        view.findViewById(R.id.ll_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike onSelect this call has no null check, so a listener must be set before
                // the cancel area can be tapped.
                listener.onCancel();
            }
        });

        return view;
    }

    @Override
    public void onClick(View v) {
        // The condition comes down to selectedView != v: tapping the button that is already
        // selected does nothing, so onSelect is not repeated for it.
        if(selectedView == null || (selectedView!=null && selectedView!=v)){
            // Stays "" for any view id that the switch does not list.
            String category = "";
            switch (v.getId()){
                case R.id.btn_selector:
                    category = "all";
                    break;
                case R.id.btn_selector2:
                    category = "keting";
                    break;
                case R.id.btn_selector3:

                    category = "canting";
                    break;
                case R.id.btn_selector4:
                    category = "woshi";
                    break;
                case R.id.btn_selector5:
                    category = "chufang";
                    break;
                case R.id.btn_selector6:
                    category = "weishengjian";
                    break;
                case R.id.btn_selector7:
                    category = "shufang";
                    break;
                case R.id.btn_selector8:
                    category = "xuanguan";
                    break;
                case R.id.btn_selector9:
                    category = "ertongfang";
                    break;
                case R.id.btn_selector10:
                    category = "yangtai";
                    break;
                case R.id.btn_selector11:
                    category = "yimaojian";
                    break;
            }
            // The previous button is cleared before the new one is set, so at most one button
            // shows as selected.
            if(selectedView!=null)
            selectedView.setSelected(false);
            selectedView = v;
            selectedView.setSelected(true);
            if(listener!=null){
                // The cast relies on each category view being a TextView, which includes Button;
                // the label is passed along with the key.
                listener.onSelect(category,((TextView)v).getText().toString());
            }
        }
    }

    /**
     * onCancel is sent from the cancel area, and onSelect carries the category key together with
     * the tapped button's text.
     */
    public interface CoverListener {
        void onCancel();

        void onSelect(String category, String btnName);
    }
}

/*
 * Collects a room name and three areas, checks them on commit, and returns them as strings in a
 * result Bundle through setFramgentResult before going back. onCreateView binds the four fields
 * and routes both the back and the commit button to onClick, which tells them apart by view id.
 */
package com.teltedor.measure.view.quotation;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.teltedor.measure.R;

/**
 * Adds a room to the quotation by hand: its name and its top, bottom and wall areas, handed back
 * to QuotationFragment as "room", "top", "bottom" and "wall".
 */
public class SpecialRoomAddFragment extends SBaseFragment implements View.OnClickListener {

    /**
     * Set in onCreateView; onClick reads them, so it relies on the view having been created.
     */
    private EditText mNameView;
    private EditText mTopView;
    private EditText mBottomView;
    private EditText mWallView;

    public static SpecialRoomAddFragment newInstance() {
        return new SpecialRoomAddFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_special_room_add, container, false);
        mNameView = (EditText) rootView.findViewById(R.id.special_room_name);
        mTopView = (EditText) rootView.findViewById(R.id.special_room_top);
        mBottomView = (EditText) rootView.findViewById(R.id.special_room_bottom);
        mWallView = (EditText) rootView.findViewById(R.id.special_room_wall);
        rootView.findViewById(R.id.special_room_back).setOnClickListener(this);
        rootView.findViewById(R.id.special_room_commit).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.special_room_commit) {
            String name = mNameView.getText().toString().trim();
            String top = mTopView.getText().toString().trim();
            String bottom = mBottomView.getText().toString().trim();
            String wall = mWallView.getText().toString().trim();
            // The toast asks the user to fill in the room name and areas. An area must parse as a
            // float, so "12.5" passes while "" or "12,5" keep the form open.
            if (TextUtils.isEmpty(name) || !isNumber(top) || !isNumber(bottom) || !isNumber(wall)) {
                showToast("请填写房间名称和面积");
                return;
            }
            Bundle bundle = new Bundle();
            // The values go back as trimmed text, not as numbers, so the receiver has to parse
            // them again.
            bundle.putString("room", name);
            bundle.putString("top", top);
            bundle.putString("bottom", bottom);
            bundle.putString("wall", wall);
            setFramgentResult(RESULT_OK, bundle);
        }
        // Reached for the back button and after a successful commit. A failed check returns early
        // and stays on the form.
        _mActivity.onBackPressed();
    }

    /**
     * An empty string also throws NumberFormatException, so it counts as not a number.
     */
    private static boolean isNumber(String s) {
        try {
            Float.parseFloat(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}

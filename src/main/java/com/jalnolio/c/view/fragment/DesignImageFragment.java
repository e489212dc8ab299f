/*
 * Shows the picture of a DesignFocus as a banner page and opens its link on tap. newInstance
 * stores an index and the focus in the arguments. onCreateView reads the focus back, loads pic_url
 * into ivBig with a default placeholder, and on click starts WebActivity with the focus title and
 * link.
 */
package com.jalnolio.c.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalnolio.c.R;
import com.jalnolio.c.entity.DesignFocus;
import com.jalnolio.c.view.activity.WebActivity;
import com.jalnolio.common.view.BaseFragment;
import com.talmevan.ImageLoader;

/**
 * One page of the house-design banner pager: the picture of a DesignFocus; a tap opens its link.
 */
public class DesignImageFragment extends BaseFragment {
    private DesignFocus focus;
    private ImageView ivBig;

    public static DesignImageFragment newInstance(int index, DesignFocus focus) {
        DesignImageFragment fragment = new DesignImageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        bundle.putSerializable("focus", focus);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_loop_image, null);
        ivBig = (ImageView) view.findViewById(R.id.ivBig);
        // The focus has to be in the arguments under "focus", as newInstance puts it. If it is
        // missing, the next line fails when it reads pic_url.
        focus = (DesignFocus) getArguments().getSerializable("focus");
        // bg_default_image stays visible until the remote picture has loaded.
        ImageLoader.load(focus.pic_url).loading(R.drawable.bg_default_image).in(ivBig);
        ivBig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A focus with a null or empty link only shows its picture, and the tap does
                // nothing.
                if (!TextUtils.isEmpty(focus.link)) {
                    WebActivity.start(getContext(), focus.title, focus.link);
                }
            }
        });
        return view;
    }
}

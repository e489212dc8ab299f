/*
 * Shows one banner image from a HomepageInfo.Banner argument and opens its link in WebActivity
 * when tapped. Each instance made by newInstance is also recorded in a static list of weak
 * references.
 */
package com.jalnolio.c.view.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalnolio.c.R;
import com.jalnolio.c.model.HomepageInfo;
import com.jalnolio.c.view.activity.WebActivity;
import com.jalnolio.common.view.BaseFragment;
import com.talmevan.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class LoopImageFragment extends BaseFragment {
    private HomepageInfo.Banner banner;
    private ImageView ivBig;

    /**
     * Gets a weak reference to every fragment built by newInstance. Weak references do not stop
     * the fragments from being garbage-collected, but the list entries themselves are not cleared
     * here.
     */
    public static ArrayList<WeakReference<LoopImageFragment>> test = new ArrayList<>();

    public static LoopImageFragment newInstance(HomepageInfo.Banner banner) {
        LoopImageFragment fragment = new LoopImageFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("banner", banner);
        fragment.setArguments(bundle);
        test.add(new WeakReference<>(fragment));
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_loop_image, null);
        initWidget(view);
        return view;
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // banner must be read before initData, which dereferences it for both the image URL and
        // the link.
        banner = (HomepageInfo.Banner) getArguments().getSerializable("banner");
        initData();
    }

    public void initWidget(View view) {
        ivBig = (ImageView) view.findViewById(R.id.ivBig);
    }

    public void initData(){
        // The default image is shown while the picture loads.
        ImageLoader.load(banner.picUrl).loading(R.drawable.bg_default_image).in(ivBig);
        ivBig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty link makes the tap do nothing; a non-empty one starts
                // WebActivity with an empty title.
                if(!TextUtils.isEmpty(banner.link)) {
                    WebActivity.start(getContext(),"", banner.link);// 轮播图跳转
                }
            }
        });
    }
}

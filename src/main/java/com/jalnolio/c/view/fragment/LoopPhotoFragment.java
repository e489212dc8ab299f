/*
 * Shows one photo from a list of URLs as a page, and when tapped opens the whole list in
 * ImageActivity at the same position. The list and index are stored both as fields and as
 * arguments, so a fresh instance gets them from the fields and a re-created one from the Bundle.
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
import com.jalnolio.c.view.activity.ImageActivity;
import com.jalnolio.common.view.BaseFragment;
import com.talmevan.ImageLoader2;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class LoopPhotoFragment extends BaseFragment {
    ArrayList<String> urls;
    int position;

    private ImageView ivBig;
    /**
     * urls and position are stored in fields on this instance and in the arguments Bundle.
     * position must be a valid index into urls.
     */
    public static LoopPhotoFragment newInstance(ArrayList<String> urls, int position) {
        LoopPhotoFragment fragment = new LoopPhotoFragment();
        fragment.urls=urls;
        fragment.position=position;
        Bundle args = new Bundle();
        args.putStringArrayList("urls", urls);
        args.putInt("position", position);
        fragment.setArguments(args);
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
        // urls is null when the system re-creates the fragment through its no-argument
        // constructor; in that case both urls and position are restored from the arguments.
        if (urls == null && getArguments() != null) {
            urls = getArguments().getStringArrayList("urls");
            position = getArguments().getInt("position");
        }
        initData();
    }

    public void initWidget(View view) {
        ivBig = (ImageView) view.findViewById(R.id.ivBig);
    }

    public void initData(){
        // A null or empty URL at position leaves the image unset and adds no click handler, so the
        // page neither shows a photo nor opens the viewer.
        if(!TextUtils.isEmpty(urls.get(position))) {
            ImageLoader2.loadRemote(urls.get(position), ivBig);
            ivBig.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(getActivity(), "125220001");
                    // The whole list and this index are passed so the viewer opens at the tapped
                    // photo, e.g. position 2 of five URLs opens on the third.
                    ImageActivity.showActivity(getActivity(), position, urls);
                }
            });
        }
    }
}

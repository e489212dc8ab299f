/*
 * Shows one picture that fills the layout, taking it from a local path or a URL held in the
 * arguments. newInstance stores both strings. onCreateView picks the source and makes a tap
 * anywhere on the view pop the back stack.
 */
package com.jalnolio.c.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalnolio.c.R;
import com.jalnolio.hive.util.ImageUtil;
import com.talmevan.ImageLoader2;

/**
 * A chat picture full screen: the local file while it still decodes, else the remote URL. A tap
 * closes it.
 */
public class BigImageFragment extends Fragment {

    public static BigImageFragment newInstance(String url, String localPath) {
        BigImageFragment fragment = new BigImageFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("localPath", localPath);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_big_image, container, false);
        ImageView ivBig = (ImageView) view.findViewById(R.id.ivBig);
        String localPath = getArguments().getString("localPath");
        // The local file is loaded only when tryDecodeBitmap reports true for localPath. When it
        // reports false, the "url" argument is loaded instead.
        if (ImageUtil.tryDecodeBitmap(localPath)) {
            ImageLoader2.loadLocal(localPath, ivBig);
        } else {
            ImageLoader2.load(getArguments().getString("url"), ivBig);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing pops the top back-stack entry, so this returns to the previous screen
                // only when the host added this fragment in a back-stack transaction.
                getFragmentManager().popBackStack();
            }
        });
        return view;
    }
}

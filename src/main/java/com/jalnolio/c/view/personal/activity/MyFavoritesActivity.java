/*
 * Shows the user's favourites in three tabs. Each tab is backed by its own fragment in the
 * flMyFavorite container, and tabs are swapped by hiding and showing fragments rather than
 * replacing them. initWidget first looks up fragments the FragmentManager may have restored under
 * their class simple names, creates any that are missing, hides a restored case or question
 * fragment, and shows the foreman list. Each tab button calls selectTitle to highlight itself,
 * records className, switches the fragment, and shows or hides the cart view. mTempFragment tracks
 * the fragment on screen so that each switch can hide it.
 */
package com.jalnolio.c.view.personal.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;

import com.jalnolio.c.R;
import com.jalnolio.c.manager.CartManager;
import com.jalnolio.c.view.CartView;
import com.jalnolio.c.view.personal.fragment.MCCaseFragment;
import com.jalnolio.c.view.personal.fragment.MCForemanListFragment;
import com.jalnolio.c.view.personal.fragment.MCInterlocutionFragment;
import com.jalnolio.common.view.BaseActivity;
import com.umeng.analytics.MobclickAgent;

public class MyFavoritesActivity extends BaseActivity {

    private static final String TAG = MyFavoritesActivity.class.getSimpleName();
    /**
     * Indexes passed to selectTitle; any other value leaves all three buttons unselected.
     */
    private static final int TITLE_FOREMEN = 0;
    private static final int TITLE_CASE = 1;
    private static final int TITLE_INTERLOCUTION = 2;

    /**
     * Fragment currently shown in flMyFavorite, or null before the first switch.
     */
    private Fragment mTempFragment;

    private MCForemanListFragment foremanListFragment;
    private MCCaseFragment caseFragment;
    private MCInterlocutionFragment interlocutionFragment;

    private Button btnForeman;
    private Button btnCase;
    private Button btnInterlocution;
    /**
     * Simple name of the fragment for the selected tab, set on every tab switch.
     */
    public String className = null;
    public CartView cvCart = null;

    public static void showActivity(Context aty) {
        Intent it = new Intent(aty, MyFavoritesActivity.class);
        aty.startActivity(it);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitvity_my_favorites);
        initWidget();
        initListener();
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void initWidget() {
        Button goBack = (Button) findViewById(R.id.ivBack);
        goBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        FragmentManager fm = getSupportFragmentManager();
        // Looked up by class simple name because switchFragment adds fragments under that tag, so
        // after recreation the restored instance is reused rather than a second one being added.
        foremanListFragment = (MCForemanListFragment) fm.findFragmentByTag(MCForemanListFragment.class.getSimpleName());
        if (foremanListFragment == null) {
            foremanListFragment = new MCForemanListFragment();
        }
        caseFragment = (MCCaseFragment) fm.findFragmentByTag(MCCaseFragment.class.getSimpleName());
        if (caseFragment == null) {
            caseFragment = new MCCaseFragment();
        } else if (caseFragment.isAdded()) {
            fm.beginTransaction().hide(caseFragment).commit();
        }
        interlocutionFragment = (MCInterlocutionFragment) fm.findFragmentByTag(MCInterlocutionFragment.class.getSimpleName());
        if (interlocutionFragment == null) {
            interlocutionFragment = new MCInterlocutionFragment();
        } else if (interlocutionFragment.isAdded()) {
            fm.beginTransaction().hide(interlocutionFragment).commit();
        }
        className = "MCForemanListFragment";
        // mTempFragment is still null here, so a new foreman fragment is added, while a restored
        // one that is already added takes the show-only branch.
        switchFragment(foremanListFragment);
        cvCart = (CartView) findViewById(R.id.cvCart);

        btnForeman = (Button) findViewById(R.id.btnMylMyFavoriteForeman);
        btnCase = (Button) findViewById(R.id.btnMylMyFavoriteCase);
        btnInterlocution = (Button) findViewById(R.id.btnMylMyFavoriteInterlocution);
    }

    @Override
    public void initListener() {
        btnForeman.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectTitle(TITLE_FOREMEN);
                className = "MCForemanListFragment";
                switchFragment(foremanListFragment);
                // The cart view is only made visible on the foreman tab, and only while the cart
                // count is above zero.
                if (CartManager.getInstance().getCartNum() > 0) {
                    cvCart.setVisibility(View.VISIBLE);
                }
            }
        });
        btnCase.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectTitle(TITLE_CASE);
                className = "MCCaseFragment";
                switchFragment(caseFragment);
                // The other tabs hide the cart view whenever it is on screen.
                if (cvCart.isShown()) {
                    cvCart.setVisibility(View.GONE);
                }
            }
        });
        btnInterlocution.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectTitle(TITLE_INTERLOCUTION);
                className = "MCInterlocutionFragment";
                switchFragment(interlocutionFragment);
                if (cvCart.isShown()) {
                    cvCart.setVisibility(View.GONE);
                }
            }
        });
    }

    private void selectTitle(int selected) {
        // All three buttons are first reset to unselected in lib_color_2, so for a known index
        // exactly one ends up selected in lib_color_4.
        btnForeman.setSelected(false);
        btnCase.setSelected(false);
        btnInterlocution.setSelected(false);
        btnForeman.setTextColor(ContextCompat.getColor(this, R.color.lib_color_2));
        btnCase.setTextColor(ContextCompat.getColor(this, R.color.lib_color_2));
        btnInterlocution.setTextColor(ContextCompat.getColor(this, R.color.lib_color_2));
        switch (selected) {
            case TITLE_FOREMEN:
                btnForeman.setSelected(true);
                btnForeman.setTextColor(ContextCompat.getColor(this, R.color.lib_color_4));
                break;
            case TITLE_CASE:
                btnCase.setSelected(true);
                btnCase.setTextColor(ContextCompat.getColor(this, R.color.lib_color_4));

                break;
            case TITLE_INTERLOCUTION:
                btnInterlocution.setSelected(true);
                btnInterlocution.setTextColor(ContextCompat.getColor(this, R.color.lib_color_4));
                break;
            default:
                break;
        }
    }

    @Override
    public void initData() {
        // Highlights the foreman tab to match the fragment that initWidget already showed.
        selectTitle(TITLE_FOREMEN);
    }

    private void switchFragment(Fragment fragment) {
        // Add path: the target is not the current fragment and is not yet added. It is added with
        // its simple name as tag, hiding the current fragment first if there is one. For example,
        // on the first tap on the case tab, mTempFragment is the foreman list, so one transaction
        // hides it and adds caseFragment.
        if (fragment != mTempFragment && !fragment.isAdded()) {
            if (mTempFragment == null) {
                getSupportFragmentManager().beginTransaction().add(R.id.flMyFavorite, fragment, fragment.getClass().getSimpleName()).commit();
            } else {
                getSupportFragmentManager().beginTransaction().hide(mTempFragment).add(R.id.flMyFavorite, fragment, fragment.getClass().getSimpleName()).commit();
            }
        } else if (mTempFragment == null) {
            getSupportFragmentManager().beginTransaction().show(fragment).commit();
        } else {
            getSupportFragmentManager().beginTransaction().hide(mTempFragment).show(fragment).commit();
        }
        // Remembered so the next switch knows which fragment to hide.
        mTempFragment = fragment;
    }

}

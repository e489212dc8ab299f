/*
 * Shows loading and load-error screens as fragments under fixed tags inside a container view
 * chosen by the subclass, and sends taps on the error screen to the subclass's onRefresh. Each
 * show replaces whatever the container holds, reusing a fragment already registered under the same
 * tag.
 */
package com.jalnolio.common.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

public abstract class NetworkActivity extends BaseActivity implements NetworkErrorClickListener {

	public static final String LOADING_TAG = "loading";
	public static final String LOAD_ERROR_TAG = "loadError";

	/**
	 * Removes whichever of the two tagged fragments exists; the transaction is committed even when
	 * neither is found.
	 */
	public void removeAll() {
		if (!isFinishing()) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			Fragment loadingFragment = getSupportFragmentManager().findFragmentByTag(LOADING_TAG);
			if (loadingFragment != null) {
				ft.remove(loadingFragment);
			}
			Fragment loadErrorFragment = getSupportFragmentManager().findFragmentByTag(LOAD_ERROR_TAG);
			if (loadErrorFragment != null) {
				ft.remove(loadErrorFragment);
			}
			ft.commit();
		}
	}

	public void showLoading() {
		// A container id of zero or below turns these screens off, and a finishing activity gets
		// no transaction.
		if (getContainerId() > 0 && !isFinishing()) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			Fragment fragment = getSupportFragmentManager().findFragmentByTag(LOADING_TAG);
			if (fragment == null) {
				fragment = LoadingFragment.newInstance();
			}
			ft.replace(getContainerId(), fragment, LOADING_TAG);
			ft.commit();
		}
	}

	public void showLoadError() {
		if (getContainerId() > 0 && !isFinishing()) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			Fragment fragment = getSupportFragmentManager().findFragmentByTag(LOAD_ERROR_TAG);
			if (fragment == null) {
				fragment = LoadErrorFragment.newInstance();
			}
			ft.replace(getContainerId(), fragment, LOAD_ERROR_TAG);
			ft.commit();
		}
	}

	@Override
	public void onNetworkErrorClick() {
		onRefresh();
	}

	public abstract int getContainerId();

	public abstract void onRefresh();

}

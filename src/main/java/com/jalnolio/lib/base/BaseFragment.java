/*
 * Base fragment that keeps at most one progress dialog and offers a back-stack helper. showBar and
 * showBarWithMsg both go through showProgressBar. When the dialog is cancelled, stopHandle runs,
 * and it is an empty hook.
 */
package com.jalnolio.lib.base;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.jalnolio.common.view.NiftyProgressBar;

public class BaseFragment extends Fragment {


    private NiftyProgressBar progressBar;

    /**
     * Pops only when the activity's back stack has an entry and then returns true; with an empty
     * stack it does nothing and returns false. It needs a non-null getActivity(), so call it only
     * while attached.
     */
    public boolean popBackStack(){
        FragmentManager fm = getActivity().getSupportFragmentManager();
        boolean result = false;
        if(fm.getBackStackEntryCount()>0){
            fm.popBackStack();
            result = true;
        }
        return result;
    }

    public void showBar(){
        showProgressBar(null);
    }

    public void showBarWithMsg(String message){
        showProgressBar(message);
    }

    /**
     * Dismisses any bar that is showing before replacing the field, so only the newest dialog is
     * tracked; if newInstance returns null, nothing is shown.
     */
    private void showProgressBar(String msg){
        dismissBar();
        progressBar = NiftyProgressBar.newInstance(getActivity());
        if(progressBar != null){
            progressBar.show();
            progressBar.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    stopHandle();
                }
            });
        }
    }


    /**
     * Empty by default; subclasses override it to react when the progress dialog is cancelled.
     */
    public void stopHandle(){

    }
    public void dismissBar(){
        if(progressBar != null && progressBar.isShowing()){
            progressBar.dismiss();
        }
    }
}

/*
 * List adapter whose rows are images of the view nodes held by the dialog fragment. Count and
 * items are read from the fragment's data on every call, so changes to that list show on the next
 * refresh. Each row is an ImageView that shows its node drawn within the node's global visible
 * rectangle.
 */
package com.prilania.cysdk.circle;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.prilania.cysdk.appInfo.AppHelper;
import com.prilania.cysdk.collection.ViewNode;

class PCircleAdapterCe extends BaseAdapter {

    private PCircleDialogFragmentBz dialogFragment ;

    PCircleAdapterCe(PCircleDialogFragmentBz fragment){
        dialogFragment = fragment ;
    }

    @Override
    public int getCount() {
        return dialogFragment.getData().size() ;
    }

    @Override
    public Object getItem(int position) {
        return dialogFragment.getData().get(position);
    }

    @Override
    public long getItemId(int position) {
        return (long)position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView img ;
        // New rows get full width, a height of 150dp and 15dp of padding on every side; a recycled
        // row is cast straight to ImageView, so only views made here may come back.
        if(null == convertView){
            img = new ImageView(parent.getContext()) ;
            img.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    AppHelper.dp2px(parent.getContext(),150f))) ;

            img.setPadding(AppHelper.dp2px(parent.getContext(),15f),AppHelper.dp2px(parent.getContext(),15f),
                    AppHelper.dp2px(parent.getContext(),15f)
                    ,AppHelper.dp2px(parent.getContext(),15f));

        }else {
            img = (ImageView) convertView ;
        }
        // Every item in the data must be a ViewNode, or this cast throws.
        ViewNode node = (ViewNode) dialogFragment.getData().get(position) ;
        img.setImageBitmap(CircleViewHelper.drawViewInGlobalVisibleRect(node));

        return img;
    }

}

/*
 * Reacts to taps on a screenshot list by marking the tapped ViewNodeShotInfo selected and passing
 * it, with its position, to the EditWindow; a second tap on the row last handled is ignored.
 */
package com.prilania.cysdk.circle;

import android.view.View;
import android.widget.AdapterView;

import com.prilania.cysdk.beans.ViewNodeShotInfo;

import java.util.List;

/**
 * 控件树具体控件界面点击事件
 */
public class ViewNodeItemClickListener implements AdapterView.OnItemClickListener {

    private EditWindow editWin;

    private List<ViewNodeShotInfo> viewNodeShot;
    /**
     * Position of the last handled tap; starting at -1 lets the first tap at any position,
     * including 0, through.
     */
    private int level = -1;

    public ViewNodeItemClickListener(EditWindow editWin, List<ViewNodeShotInfo> viewNodeShot) {
        this.editWin = editWin;
        this.viewNodeShot = viewNodeShot;

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (this.level != position) {
            ViewNodeShotInfo info = viewNodeShot.get(position);
            this.level = position;
            info.setSelected(true);
            editWin.viewNodeItemClick(this.level, info, position);
        }
    }
}

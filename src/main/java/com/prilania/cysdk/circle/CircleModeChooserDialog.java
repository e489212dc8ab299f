/*
 * Builds the circle-mode menu in code as a vertical list of three buttons and one checkbox. Each
 * is wired to a listener that receives this dialog and reaches the shared CircleManager through
 * it. Creating the view also queues a FindViewNodeRunnable with this dialog on the shared
 * executor.
 */
package com.prilania.cysdk.circle;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.prilania.cysdk.collection.CYConfig;
import com.prilania.cysdk.collection.ViewNode;
import com.prilania.cysdk.network.ExecutorManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈选模式选择：圈选当前页面、继续圈选元素、显示已圈选区域、退出圈选
 */
public class CircleModeChooserDialog extends DialogFragment {

    public CircleManager getCircleManager() {
        // Always the process-wide manager, so the listeners act on the same circle state as the
        // tip window.
        return CircleManager.getInstance();
    }

    /** 光圈当前选中的节点 */
    public List<ViewNode> getData() {
        CircleTipWindow tip = getCircleManager().getCircleTipWindow();
        // Without a circle window a new empty list is returned. Otherwise the window's own live
        // list is returned, which later drags clear and refill.
        return tip == null ? new ArrayList<ViewNode>() : tip.getViewNodes();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        addButton(root, "圈选当前页面", new CirclePageClickListener(this));
        addButton(root, "继续圈选元素", new ContinueCircleClickListener(this));
        CheckBox history = new CheckBox(getActivity());
        history.setText("显示已圈选区域");
        // The checkbox starts from the saved configuration, and its listener handles later
        // changes.
        history.setChecked(CYConfig.getInstance().isShowHistoryArea());
        history.setOnCheckedChangeListener(new ShowHistoryAreaCheckedListener(this));
        root.addView(history);
        addButton(root, "退出圈选", new ExitCircleListener(this));
        // The lookup is queued on every view creation, so a recreated dialog queues another one.
        ExecutorManager.add(new FindViewNodeRunnable(this));
        return root;
    }

    private void addButton(LinearLayout root, String text, View.OnClickListener listener) {
        Button button = new Button(getActivity());
        button.setText(text);
        button.setOnClickListener(listener);
        root.addView(button);
    }
}

/*
 * Generic list adapter: subclasses supply the row layout, build a holder for a freshly inflated
 * row, and bind a holder to a position. addDatas fills the backing list and triggers a refresh,
 * and getView recycles rows by keeping the holder in the view's tag.
 */
package com.lorreno.demo.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class MyBaseAdapter<T> extends BaseAdapter {

    /**
     * 界面展示的数据
     */
    private final List<T> mList;
    private final Context context;

    /**
     * 获取布局的id
     */
    protected abstract int getLayoutId();

    /**
     * 初始化界面
     */
    protected abstract void initView(MyBaseAdapter<T>.MyHolder holder, int position);

    /**
     * 初始化holder
     */
    protected abstract MyHolder initHolder(View convertView);

    /**
     * 创建一个构造方法
     */
    protected MyBaseAdapter(final Context context) {
        this.context = context;
        mList = new ArrayList<>();
    }

    /**
     * 添加数据到adapter中
     */
    public void addDatas(List<T> mList, boolean isCleanAll) {
        // With isCleanAll true the rows are replaced, otherwise appended: with 3 rows, adding 2
        // gives 2 or 5. A null list makes addAll throw, after any clearing has already happened.
        if (isCleanAll) {
            this.mList.clear();
        }
        this.mList.addAll(mList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public T getItem(final int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // Ids are just positions, so they change when rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView,
                        final ViewGroup parent) {
        final MyHolder holder;

        // -----优化使用holder----
        // --1.判断convertView是否为空
        // *-----为空------------------
        // --2.加载布局
        // --3.初始化holder
        // --4.绑定holder到converView中
        // *-----不为空------------------
        // --5.得到holder对象
        // --6.初始化界面
        // --7.返回convertView缓存对象
        if (null == convertView) {
            // With a null parent, the row root's layout parameters are not resolved against the
            // list.
            convertView = LayoutInflater.from(context).inflate(
                    getLayoutId(), null, false);
            holder = initHolder(convertView);
            convertView.setTag(holder);
        } else {
            // 得到holder对象
            holder = (MyHolder) convertView.getTag();
        }

        // 初始化界面
        initView(holder, position);

        return convertView;
    }

    /**
     * A non-static inner class: subclass holders extend it, and each instance belongs to an
     * adapter instance.
     */
    public class MyHolder {
        protected MyHolder() {
        }
    }
}

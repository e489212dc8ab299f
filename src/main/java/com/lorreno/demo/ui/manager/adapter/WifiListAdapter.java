/*
 * Adapter that shows the SSID of each WLanElement in an item_wifi_list row, with WifiHolder
 * caching the row's name view.
 */
package com.lorreno.demo.ui.manager.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lorreno.demo.R;
import com.lorreno.demo.main.MyBaseAdapter;
import com.lorreno.opensdk.api.bean.WifiAround;

/**
* 功能介绍:周边Wifi列表 adapter
*/
public class WifiListAdapter extends MyBaseAdapter<WifiAround.ResponseData.WLanElement> {

    public WifiListAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_wifi_list;
    }

    @Override
    protected MyHolder initHolder(View convertView) {
        return new WifiHolder(convertView);
    }

    @Override
    protected void initView(MyHolder holder, int position) {
        // The cast holds because initHolder here creates only WifiHolder instances.
        WifiHolder wifiHolder = (WifiHolder) holder;
        WifiAround.ResponseData.WLanElement wifiBean = getItem(position);
        // A null item leaves the row as it is.
        if (wifiBean == null) {
            return;
        }
        wifiHolder.tvName.setText(wifiBean.ssid);

    }

    private class WifiHolder extends MyHolder {
        /**
         * Looked up once per holder, so initView only has to set the text.
         */
        final TextView tvName;

        WifiHolder(View view) {
            tvName = (TextView) view.findViewById(R.id.tvItemWifiName);
        }
    }

}

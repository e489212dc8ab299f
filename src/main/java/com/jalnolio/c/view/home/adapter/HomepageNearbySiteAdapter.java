/*
 * Shows at most two nearby construction sites as cards. The constructor builds two empty
 * placeholder items, which initTempDateOfNearby installs as the list so two cards appear before
 * real data arrives. getView hides all texts and the button for an item without building_site_id,
 * so a placeholder keeps only its image area. A real site shows picture, stage label, name,
 * distance with house type, and a button that opens OrderVisitActivity. The image height is
 * computed once from screen width and shared by all rows.
 */
package com.jalnolio.c.view.home.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.entity.NearConstruction;
import com.jalnolio.c.view.home.activity.OrderVisitActivity;
import com.jalnolio.common.view.NiftyListAdapter;
import com.talmevan.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HomepageNearbySiteAdapter extends NiftyListAdapter<NearConstruction> {
	
	/**
	 * Shared by every row's image: width matches the parent and height is fixed in the
	 * constructor.
	 */
	FrameLayout.LayoutParams params;
	
	public HomepageNearbySiteAdapter(Activity context) {
		super(context);
		
		// Field initializers run before this body, so tempDateOfNearby already exists although it
		// is declared further down.
		tempDateOfNearby.add(new NearConstruction());
		tempDateOfNearby.add(new NearConstruction());
		
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		float density = context.getResources().getDisplayMetrics().density;
		// With a 1080 px screen at density 3: (int)(1080 − 117.0) = 963, and integer division by 2
		// gives 481. Height is 481 × 300 / 480f = 300.6, truncated to 300.
		int viewWidth = (int) (screenWidth - 39*density)/2;
		int viewHeight = (int)(viewWidth * 300/480f);
		
		params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, viewHeight);
	}
	List<NearConstruction> tempDateOfNearby = new ArrayList<>();
	
	/**
	 * Swaps in the two placeholders and invalidates the list so the view rebuilds the two empty
	 * cards.
	 */
	public void initTempDateOfNearby() {
		setList(tempDateOfNearby);
		notifyDataSetInvalidated();
	}
	
	@Override
	public int getCount() {
		// Caps rows at two: five sites give 2, one site gives 1, an empty list gives 0.
		int size = getList().size();
		return size > 2 ? 2 : size;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = getInflater().inflate(R.layout.item_nearby_building_site, null);
			holder.ivStatus = (ImageView)convertView.findViewById(R.id.ivStatus);
			holder.tvStatus = (TextView)convertView.findViewById(R.id.tvStatus);
			holder.tvAreaName = (TextView)convertView.findViewById(R.id.tvAreaName);
			holder.tvDistance = (TextView)convertView.findViewById(R.id.tvDistance);
			holder.btnVisible = (Button)convertView.findViewById(R.id.btnVisible);
			
			// Applied only at inflation; recycled rows already carry the same params.
			holder.ivStatus.setLayoutParams(params);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		final NearConstruction c = getItem(position);
		
		// An empty or null building_site_id marks a placeholder, so text and button are hidden and
		// no image is loaded.
		if (TextUtils.isEmpty(c.building_site_id)) {
			holder.tvStatus.setVisibility(View.GONE);
			holder.tvAreaName.setVisibility(View.GONE);
			holder.tvDistance.setVisibility(View.GONE);
			holder.btnVisible.setVisibility(View.GONE);
		} else {
			holder.tvStatus.setVisibility(View.VISIBLE);
			holder.tvAreaName.setVisibility(View.VISIBLE);
			holder.tvDistance.setVisibility(View.VISIBLE);
			holder.btnVisible.setVisibility(View.VISIBLE);

			ImageLoader.load(c.pic_url).loading(R.drawable.bg_default_image).in(holder.ivStatus);

			// stage must be non-null for any item with a site id, since equals is called on it.
			// Each known code sets a fixed label: 104000 and 201000 share one, and 501000 hides
			// the label.
			if (c.stage.equals("101000")) {
				holder.tvStatus.setText("签约");
			} else if (c.stage.equals("102000")) {
				holder.tvStatus.setText("准备");
			} else if (c.stage.equals("103000")) {
				holder.tvStatus.setText("拆改");
			} else if (c.stage.equals("104000")) {
				holder.tvStatus.setText("水电");
			} else if (c.stage.equals("201000")) {
				holder.tvStatus.setText("水电");
			} else if (c.stage.equals("301000")) {
				holder.tvStatus.setText("瓦木");
			} else if (c.stage.equals("302000")) {
				holder.tvStatus.setText("油漆");
			} else if (c.stage.equals("303000")) {
				holder.tvStatus.setText("中期");
			} else if (c.stage.equals("401000")) {
				holder.tvStatus.setText("竣工");
			} else if (c.stage.equals("501000")) {
				holder.tvStatus.setVisibility(View.GONE);
			} 
			holder.tvAreaName.setText(c.building_site_name);
			holder.tvDistance.setText(c.distance + "  " + c.house_type);
			
			holder.btnVisible.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Passes chief name, site id and address, plus the two fixed "5" arguments as
					// they stand.
					OrderVisitActivity.start(getContext(), c.chief_name, c.building_site_id, c.address, "5", "5");
				}
			});
		}

		return convertView;
	}
	
	private static class ViewHolder {
		ImageView ivStatus;
		TextView tvStatus;
		TextView tvAreaName;
		TextView tvDistance;
		Button btnVisible;
	}
	
}

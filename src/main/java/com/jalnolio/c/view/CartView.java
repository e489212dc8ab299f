/*
 * Floating cart badge that opens the order list when tapped and shows the item count kept in
 * CartManager. initCartNum writes a count into the manager and shows or hides the badge.
 * addCartNum reads the count back and, when it is positive, moves a supplied red ball from a
 * source view to the count label, then refreshes the label once the animation ends. The hidden
 * state uses INVISIBLE, so the badge keeps its layout space.
 */
package com.jalnolio.c.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.manager.CartManager;
import com.jalnolio.c.view.activity.OrderListActivity;

public class CartView extends RelativeLayout{

	private LayoutInflater mInflater;
	private RelativeLayout rlCart;
	private ImageView ivCart;
	private TextView tvCartNum;
	public CartView(Context context) {
		this(context, null);
	}
	
	public CartView(Context context, AttributeSet attrs){
		this(context, attrs, 0);
	}
	
	public CartView(final Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated straight into this layout, so the findViewById calls below search its children.
		mInflater.inflate(R.layout.view_cart_custom, this, true);
		rlCart = (RelativeLayout) findViewById(R.id.rlCart);
		ivCart = (ImageView) findViewById(R.id.ivCart);
		tvCartNum = (TextView) findViewById(R.id.tvCartNum);
		rlCart.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				OrderListActivity.showActivity(context);
			}
		});
	}
	
	public void initCartNum(int n){
		CartManager.getInstance().setCartNum(n);
		// The count is stored in the manager even when it is zero or negative; those values only
		// hide the badge.
		if (n > 0) {
			setVisibility(View.VISIBLE);
			tvCartNum.setText(String.valueOf(n));
		} else {
			setVisibility(View.INVISIBLE);
		}
	}
	
	public void addCartNum(View view, ImageView ivCartRedball) {
		// The count is read from CartManager, so a caller must update the manager before calling
		// this.
		if (CartManager.getInstance().getCartNum() > 0) {
			setVisibility(View.VISIBLE);
			int n = CartManager.getInstance().getCartNum();
			tvCartNum.setText(String.valueOf(n > 0 ? n : 0));
			showCart(view, ivCartRedball);
		} else {
			setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * A null source view skips the animation, but the label and visibility have already been
	 * updated.
	 */
	private void showCart(View view, final ImageView ivCartRedball) {
		if (view != null) {
			int []startLoc = new int[2];  
			view.getLocationOnScreen(startLoc);  
			int []targetLoc = new int[2];  
			tvCartNum.getLocationOnScreen(targetLoc);  
			
			int ivRedBallHeight = ivCartRedball.getHeight();
			// A ball that has not been laid out reports height 0, so it is measured unconstrained
			// to get its natural height.
			if (ivRedBallHeight <= 0) {
				int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);  
		        int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);  
		        ivCartRedball.measure(w, h); 
		        ivRedBallHeight = ivCartRedball.getMeasuredHeight();
			}
			
			//计算位移  
	        TranslateAnimation tranAnim = new TranslateAnimation(startLoc[0], targetLoc[0],  
	        		startLoc[1] - ivRedBallHeight, targetLoc[1] - ivRedBallHeight);  
	        // Both ends of the path are raised by the ball's height. For example, a 20 px ball
	        // going from (100, 800) to the label at (600, 60) moves from y 780 to y 40 over half a
	        // second.
	        tranAnim.setDuration(500);  
	          
	        ivCartRedball.startAnimation(tranAnim);  
	          
	        tranAnim.setAnimationListener(new Animation.AnimationListener(){  
	  
	            @Override  
	            public void onAnimationStart(Animation animation) {  
	            	ivCartRedball.setVisibility(View.VISIBLE);  
	            }  
	  
	            @Override  
	            public void onAnimationEnd(Animation animation) {  
	            	// The ball hides at its target, and the label shows the manager's count again.
	            	ivCartRedball.setVisibility(View.INVISIBLE);
	            	tvCartNum.setText(String.valueOf(CartManager.getInstance().getCartNum()));
	            }  
	  
	            @Override  
	            public void onAnimationRepeat(Animation animation) {}  
	              
	        });  
		}
	}
	
	/**
	 * Reads the count back from the label text, not from CartManager.
	 */
	public int getTvCartNum() {
		return Integer.parseInt(tvCartNum.getText().toString());
	}

}

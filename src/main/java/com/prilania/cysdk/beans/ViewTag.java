package com.prilania.cysdk.beans;

import android.view.View;

import java.util.List;

public class  ViewTag {
	
	public int tagType = 0;
	public View mView;
	public Object object;
	
	
	
	// for a list tag (type 2) the position wraps around the list size
	public int wrapPosition(int position){
	    int newPosition = position;
	    switch (tagType) {
			case 2:
				List<?> datas = (List<?>) object;
				newPosition = position %  datas.size();
				break;
			default:
				break;
		}
	    return newPosition;
	}
	
}

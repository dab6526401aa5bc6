/*
 * Draws a row of page-indicator dots for the header pager. setSize rebuilds up to ten dots, and
 * setSelected moves the active drawable from the dot in activeIndex to the new one.
 */
package com.velverel.VivaMoambique.Telas.Banca;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velverel.VivaMoambique.R;

public class HeaderPageControl extends LinearLayout {
	/**
	 * -1 means no dot is active, as after setSize clears the row.
	 */
	private int activeIndex = -1;
	private int active_drawable = R.drawable.page_control_active;
	private int inactive_drawable = R.drawable.page_control_inactive;
	
	public HeaderPageControl(Context context, AttributeSet attrs) {
		super(context, attrs);				
	}
	
	/**
	 * Dots already drawn keep their image until setSelected or setSize redraws them.
	 */
	public void setDrawables(int inactive, int active) {
		inactive_drawable = inactive;
		active_drawable = active;
	}
	
	public void setSize(int size) {
		// Example: setSize(12) builds 10 dots and activates dot 0, while setSize(0) leaves an
		// empty row.
		int _size = Math.min(size, 10);
		
		this.removeAllViews();
		activeIndex = -1;
		
		for (int i=0; i < _size; ++i) {
			ImageView img = new ImageView(getContext());
			img.setImageResource(inactive_drawable);
			img.setPadding(0, 0, 10, 0);
			addView(img, i);
		}
		
		if (_size > 0)
			setSelected(0);
	}
	
	public void setSelected(int index) {
		if (activeIndex != -1) {
			((ImageView) getChildAt(activeIndex)).setImageResource(inactive_drawable);						
		}
		
		((ImageView) getChildAt(index)).setImageResource(active_drawable);
		
		activeIndex = index;
	}
	
}

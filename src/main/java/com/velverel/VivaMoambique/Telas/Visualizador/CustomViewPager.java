/*
 * A ViewPager that lets swipes change pages only when the shown page's TouchImageView reports it
 * can scroll, so a zoomed image keeps its own drag gestures. The public currentPage field must be
 * set by the owner before any touch or next/previous call, since every method reads it.
 */
package com.velverel.VivaMoambique.Telas.Visualizador;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.velverel.VivaMoambique.Constants;
import com.velverel.VivaMoambique.Dados.Pagina;
import com.velverel.VivaMoambique.Utils.LogTab;

public class CustomViewPager extends ViewPager {

	public Pagina currentPage;
	
	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomViewPager(Context context) {
		super(context);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {		
		boolean retorno = false;
		
		// For isEncarte pages the pager never intercepts, leaving all touches to the child
		// content.
		if (currentPage.isEncarte()) {
			retorno = false;
		} else {
			try {
				TouchImageView img = (TouchImageView) findViewById(currentPage.getId());
				
				if (img != null) {
					if (img.canScroll.get()) {
						retorno = super.onInterceptTouchEvent(ev);
					} 
				} else {
					img = ViewerActivity.findTouchImage(currentPage.getId());				
					if (img != null) {
						if (img.canScroll.get()) {
							retorno = super.onInterceptTouchEvent(ev);
						}
					} else {
						// With no image found in the pager or through ViewerActivity, the pager
						// takes the touch itself.
						retorno = true;
					}
				}
				
			} catch (Exception e) {
				LogTab.w(Constants.getLoggerName(), "Zoom Touch");			
			}
		}

		return retorno;
	}

	public void next()
	{
		setCurrentItem(currentPage.getIndice() + 1);
	}


	public void previous()
	{
		if (currentPage.getIndice() > 0)
			setCurrentItem(currentPage.getIndice() - 1);
	}
	
}

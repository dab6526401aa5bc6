/*
 * Draws a horizontal separator bitmap over the grid, with its position based on the first child's
 * top and the screen density. The bitmap is decoded once in the constructor and reused on every
 * draw. The screen size class decides the layout: stretched on large screens, centered on other
 * sizes, and not drawn at all on small or normal screens.
 */
package com.velverel.VivaMoambique.Telas.Banca;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.GridView;

import com.velverel.VivaMoambique.R;

public class CatalogGridView extends GridView {
	private Bitmap separadorHorizontal;
	
	public CatalogGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	
		separadorHorizontal = BitmapFactory.decodeResource(context.getResources(), R.drawable.catalog_div_horizontal);
		
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		int top = 0;
		int count = getChildCount();
		if (count > 0) {
			View edicao1 = getChildAt(0);			
			// With no children, top stays 0 and both loops run zero times.
			top = edicao1.getTop() - 20;			 
		}
		
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			
				// Telas grandes: separador esticado na largura toda
				top -= 10;
				for (int i=1; i <= count; ++i)
				{
					// There is one 3-pixel-high band per child, spanning the full width; for
					// example, with densityDpi 160 and the first child's top at 40, top becomes 10
					// and the first band covers y 188 to 191.
					Rect r = new Rect(0, top + (metrics.densityDpi + 18) * i, getWidth(), top + (metrics.densityDpi + 18) * i + 3);
					canvas.drawBitmap(separadorHorizontal, null, r, null);
				}
		
			
		} else if ( ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_NORMAL) &&
				((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_SMALL)){
		
		// Demais telas (exceto pequenas e normais): separador centralizado no tamanho original
		int lateralMargin = (canvas.getWidth() - separadorHorizontal.getWidth()) /2;
		// Only count/2 separators are drawn at the bitmap's own width; for example, 5 children
		// give 2 separators, at top plus (densityDpi+28) times 1 and times 2.
		for (int i=1; i <= count/2; ++i)
			canvas.drawBitmap(separadorHorizontal, lateralMargin, top + (metrics.densityDpi + 28) * i, null);
		}
	}
	
	
	
}

/*
 * Shows a slideshow of image files from an InteratividadeImagem, with prev/next arrows, a page-dot
 * indicator and an optional timed advance. init must run after construction and before the gallery
 * is shown, because it sets the adapter, max and the settings that next() reads. Selection changes
 * from swipes, arrows or the timer all end in onItemSelected, which stores the position in current
 * and lets go() refresh the controls.
 */
package com.velverel.VivaMoambique.Telas.Visualizador;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velverel.VivaMoambique.Dados.InteratividadeImagem;
import com.velverel.VivaMoambique.R;
import com.velverel.VivaMoambique.Telas.Banca.HeaderPageControl;
import com.velverel.VivaMoambique.Utils.RobustBitmap;

public class ImageGallery extends RelativeLayout {

	Gallery gallery;
	ImageView prev;
	ImageView next;
	HeaderPageControl page_control;
	
	InteratividadeImagem interatividade;
	
	int current = 0;
	/**
	 * Index of the last file, set in init as file count minus one; with three files it is 2.
	 */
	int max;

	int largura;
	int altura;
	
	/**
	 * Posted on the gallery's handler; each run advances one image and, through next, re-posts
	 * itself while automatic advance is on.
	 */
	Runnable loop = new Runnable() {
		@Override
		public void run() {
			next();
		}
		
	};
	
	public ImageGallery(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.images2, this, true);
		
		gallery = (Gallery) findViewById(R.id.images);
		gallery.setHorizontalFadingEdgeEnabled(false);
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				current = position;
				go();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {				
			}
			
		});
		
		prev = (ImageView) findViewById(R.id.photo_prev);
		next = (ImageView) findViewById(R.id.photo_next);
		
		next.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				next();
			}
			
		});
		
		prev.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				prev();
			}
			
		});
		
		page_control = (HeaderPageControl) findViewById(R.id.page_control);
		page_control.setDrawables(R.drawable.photo_progress_inactive, R.drawable.photo_progress_active);
	}
	
	private void prev()
	{
		if (current > 0) {
			current--;
			gallery.setSelection(current, true);
		}
	}
	
	private void next()
	{
		// Wraps past the last image back to the first, so with max 2 the sequence is 0, 1, 2, 0.
		if (current < max) 
		   current++;
		else 
		   current = 0;
		
		gallery.setSelection(current, true);
		
		if (interatividade.isPassarAutomaticamenteImagem()) {
			// Removing the pending loop first keeps a single timer alive, so a manual tap restarts
			// the interval instead of stacking extra advances.
			gallery.removeCallbacks(loop);
			gallery.postDelayed(loop, interatividade.getIntervaloSegundosImagem() * 1000);
		}
	}
	
	private void go()
	{
		try {
			page_control.setSelected(current);
		} catch (Exception e) {
			// If the indicator rejects the index, current becomes -1, which shows the prev arrow
			// and, while max is at least zero, the next arrow.
			current = -1;
		}

		if (current == 0) 
			prev.setVisibility(View.GONE);
		else
			prev.setVisibility(View.VISIBLE);
		
		if (current <  max)
			next.setVisibility(View.VISIBLE);
		else
			next.setVisibility(View.GONE);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// Cancels the pending advance so the loop stops once the view leaves the window.
		gallery.removeCallbacks(loop);
		super.onDetachedFromWindow();
	}
	
	public void init(InteratividadeImagem interatividadeImagem, int larguraImagem, int alturaImagem)
	{
		interatividade = interatividadeImagem;

		largura = larguraImagem;
		altura = alturaImagem;
		
		max =  interatividade.getArquivos().size() - 1;
		GalleryAdapter ga = new GalleryAdapter();
		gallery.setAdapter(ga);
		page_control.setSize(max + 1);
		
		// The interval is given in seconds and converted to milliseconds; 5 becomes 5000.
		if (interatividade.isPassarAutomaticamenteImagem()) 
			gallery.postDelayed(loop, interatividade.getIntervaloSegundosImagem() * 1000); 
		
		if (!interatividade.isMostrarControlesImagem()) {
			page_control.setVisibility(View.GONE);
			prev.setVisibility(View.GONE);
			next.setVisibility(View.GONE);
		}
	}
	
	class GalleryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return interatividade.getArquivos().size();
		}

		@Override
		public String getItem(int position) {
			return interatividade.getArquivos().get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup container) {
			// No view recycling: every call builds a new ImageView and decodes its bitmap through
			// ShrinkBitmap with the width and height given to init.
			ImageView img = new ImageView(container.getContext());
			img.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT , Gallery.LayoutParams.MATCH_PARENT));

			String nome_arquivo = this.getItem(position);
			Bitmap bm = RobustBitmap.ShrinkBitmap(interatividade.dir_images(container.getContext()) + "/" +  nome_arquivo, 
					largura,
					altura);
		    img.setImageBitmap(bm);
		    img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			return img;
		}

	}
	
}

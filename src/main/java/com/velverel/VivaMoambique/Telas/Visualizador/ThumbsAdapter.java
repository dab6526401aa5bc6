/*
 * Supplies one thumbnail cell per page of an Edicao, with pages counted and fetched through the
 * PaginasManager instance for that edition. Each cell shows the page number, a thumbnail whose
 * width follows the page's proportions, and a left gap where a new landscape spread begins.
 */
package com.velverel.VivaMoambique.Telas.Visualizador;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velverel.VivaMoambique.Dados.Edicao;
import com.velverel.VivaMoambique.Dados.Pagina;
import com.velverel.VivaMoambique.Dados.PaginasManager;
import com.velverel.VivaMoambique.R;
import com.velverel.VivaMoambique.Utils.RobustBitmap;

public class ThumbsAdapter extends BaseAdapter {

	private Edicao edicao;
	private LayoutInflater mLayoutInflater;
	private PaginasManager paginasManager;
	
	public int posicaoAtual = 0;
	
    public ThumbsAdapter(Edicao edicao, Activity context) {
        this.edicao = edicao;
        this.mLayoutInflater = context.getLayoutInflater();
        this.paginasManager = PaginasManager.getInstance(edicao);        
    }
	
	@Override
	public int getCount() {
		return this.paginasManager.getNumTotal();
	}

	@Override
	public Pagina getItem(int position) {
		return this.paginasManager.getPaginaByIndex(position);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Pagina pagina = getItem(position);
		ViewHolder holder;
		
		// Inflates the layout and caches child lookups in a ViewHolder only for new cells;
		// recycled cells reuse the holder stored in their tag.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.item_thumb, parent, false);
			
			holder = new ViewHolder();
			holder.pagina = (TextView) convertView.findViewById(R.id.pagina);
			holder.thumb = (ImageView) convertView.findViewById(R.id.thumb);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (pagina.isEncarte())
		{
			holder.thumb.setImageResource(R.drawable.capa_vazia);
		} else {
			Bitmap bm = RobustBitmap.decodeBitmap(edicao.pathThumb(parent.getContext(), pagina.getPrefixoArquivo()), 1);
			holder.thumb.setImageBitmap(bm);
		}
		
		holder.thumb.setScaleType(ImageView.ScaleType.FIT_XY);
		
		ViewGroup.LayoutParams lp = holder.thumb.getLayoutParams();

		if (pagina.isEncarte()) {
			// isEncarte pages use a fixed 768:1024 ratio, so a 200 px tall thumb gets 150 px
			// width.
			lp.width = (int) (lp.height  *  (768.0f / (float)1024));
		} else {
			// Other pages scale width by their own proportions: height 200 with a page 1000 tall
			// and 750 wide gives 200 / 1000 * 750 = 150.
			lp.width = (int) ((float) lp.height / pagina.getAltura() * pagina.getLargura());
		}
		
		holder.thumb.setLayoutParams(lp);
		
		holder.pagina.setText(Integer.toString(pagina.getNumPagina()));
		
		// A 20 px left padding marks a page whose getIndexLandscape differs from the previous
		// page's; padding is reset otherwise because the cell may be recycled.
		if (pagina.prevPage() != null) {
			if (pagina.getIndexLandscape() != pagina.prevPage().getIndexLandscape())
				holder.layout.setPadding(20, 0, 0, 0);
			else
				holder.layout.setPadding(0, 0, 0, 0);
		} else {
			holder.layout.setPadding(0, 0, 0, 0);
		}
		
		return convertView;
	}



	static class ViewHolder {
		LinearLayout layout;
		TextView pagina;
		ImageView thumb;
	}
}

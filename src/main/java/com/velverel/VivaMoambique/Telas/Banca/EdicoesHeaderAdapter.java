/*
 * Supplies the newsstand header pager with one fragment per edition, taking at most the first ten
 * editions from PublicacaoManager. Each HeaderImageFragment receives its edition through
 * serialized arguments and shows the cover, title and description in theme fonts and colours. A
 * tap on the cover opens ViewerActivity when the edition is already downloaded. setMainLayout must
 * be called before any tap, because the click handler reads that layout to compute the viewer's
 * "diff" extra.
 */
package com.velverel.VivaMoambique.Telas.Banca;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import com.velverel.VivaMoambique.Dados.Edicao;
import com.velverel.VivaMoambique.Dados.PreferenciasTema;
import com.velverel.VivaMoambique.Dados.PublicacaoManager;
import com.velverel.VivaMoambique.R;
import com.velverel.VivaMoambique.Telas.Visualizador.ViewerActivity;
import com.velverel.VivaMoambique.Utils.MyApplication;

public class EdicoesHeaderAdapter extends FragmentStatePagerAdapter  {
	/**
	 * Static, so one layout is shared by every adapter and fragment; the weak reference does not
	 * keep the layout alive.
	 */
	private static WeakReference<DrawerLayout> mainLayout;
	
	public void setMainLayout(DrawerLayout layout) {
		mainLayout = new WeakReference<DrawerLayout>(layout);
	}
	
	public EdicoesHeaderAdapter(FragmentManager fm) {
		super(fm);
	}
	
	@Override
    public int getCount() {
        // Caps pages at ten: 14 editions give 10 pages, 3 give 3. HeaderPageControl.setSize
        // applies the same cap, so the dots match the pages.
        return Math.min(PublicacaoManager.getInstance(true).edicoes().size(), 10);
    }
    
   
     @Override
     public Fragment getItem(int position) {    
    	// The state adapter may destroy and recreate fragments, which is why the edition travels
    	// in arguments rather than in a field.
    	return HeaderImageFragment.newInstance(PublicacaoManager.getInstance(true).edicoes().get(position));
     } 
     
     public static class HeaderImageFragment extends Fragment {
 		Edicao e;
 		
 		static HeaderImageFragment newInstance(Edicao e) {
 			HeaderImageFragment f = new HeaderImageFragment();
 			
 			Bundle args = new Bundle();
 			args.putSerializable("edicao", e);
 			f.setArguments(args);
 			
 			return f;
 		}
 		
 		@Override
 		public void onCreate(Bundle savedInstanceState) {
 			super.onCreate(savedInstanceState);
 			
 			// Arguments survive fragment recreation, so the edition is restored from them here.
 			e = getArguments() != null ? (Edicao) getArguments().getSerializable("edicao") : null;
 		}
 		
 		
 		
 		@Override
 		public View onCreateView(LayoutInflater inflater,
 				ViewGroup container, Bundle savedInstanceState) {
 			View view = inflater.inflate(R.layout.item_header, container, false); 			
 			
 			ImageView capa = (ImageView)view.findViewById(R.id.capa);
 			TextView titulo = (TextView)view.findViewById(R.id.titulo);
 			TextView chamada = (TextView)view.findViewById(R.id.chamada);
 			
 			capa.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Taps on editions not yet downloaded do nothing.
					if (e.jaBaixado(MyApplication.getAppContext())) {						 							 							
	 						Intent i = new Intent(getActivity(), ViewerActivity.class);
	 						i.putExtra("edicao", e); 	 						
	 						// Screen height minus the drawer layout's height. For example, a
	 						// 1920-pixel display with a 1794-pixel layout gives 126.
	 						int diff = getActivity().getWindowManager().getDefaultDisplay().getHeight() - mainLayout.get().getHeight();
	 						i.putExtra("diff", diff); 	 						
	 						getActivity().startActivity(i);
					}
				}
			});
		    
			// The placeholder is set first and is kept when pegarDescricaoCapa returns null.
			capa.setImageResource(R.drawable.capa_vazia);
		    Bitmap bmCapa = e.pegarDescricaoCapa();
			if (bmCapa != null)
				capa.setImageBitmap(bmCapa);
			else
				capa.setImageResource(R.drawable.capa_vazia); 			
 			
 			titulo.setText(e.getDescricaoTitulo());
 			chamada.setText(e.getDescricao());
 			
 			// Ajusta tipografia			
 			titulo.setTypeface(PreferenciasTema.getHeadlineFont());
 			titulo.setTextColor(PreferenciasTema.getHeadlineTextColor());
 			chamada.setTypeface(PreferenciasTema.getDescriptionFont());
 			chamada.setTextColor(PreferenciasTema.getDescriptionTextColor());
 			
 			chamada.setMaxLines(3);
 			
 			return view;
 		}
 		
 		
 	}

}

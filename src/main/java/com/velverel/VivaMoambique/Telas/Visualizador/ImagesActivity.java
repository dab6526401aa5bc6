/*
 * Shows the image files listed in an InteratividadeImagem, received as the serializable
 * "interatividade" extra, in a swipeable pager with one fragment per file. onCreate stores that
 * item and the display size in static fields. The static adapter and fragment classes read those
 * fields, so pages depend on the activity having set them first. Each page decodes its file from
 * the item's image directory, shrunk to fit the display size.
 */
package com.velverel.VivaMoambique.Telas.Visualizador;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velverel.VivaMoambique.Dados.InteratividadeImagem;
import com.velverel.VivaMoambique.R;
import com.velverel.VivaMoambique.Utils.RobustBitmap;

public class ImagesActivity extends FragmentActivity {

	/**
	 * Static so the nested static classes can reach it without an activity reference; each
	 * onCreate replaces it.
	 */
	static InteratividadeImagem interatividade;
	
    /**
     * Display size in pixels, passed to ShrinkBitmap as the target bounds for each page's bitmap.
     */
    static int displayWidth;
    static int displayHeight;

	ImagesAdapter mAdapter;
	
    ViewPager mPager;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.images);
        
        interatividade = (InteratividadeImagem)getIntent().getExtras().getSerializable("interatividade");
        
        mAdapter = new ImagesAdapter(getSupportFragmentManager());
        mPager = (ViewPager)findViewById(R.id.images_pager);
        mPager.setAdapter(mAdapter);
        
        Display display = getWindowManager().getDefaultDisplay();
        displayWidth = display.getWidth();
        displayHeight = display.getHeight();
    }

    public static class ImagesAdapter extends FragmentStatePagerAdapter {
	    public ImagesAdapter(FragmentManager fm) {
	        super(fm);
	    }

	    @Override
	    public int getCount() {
	        // One page per file name, so a list of three names gives three pages.
	        return interatividade.getArquivos().size();
	    }

	    @Override
	    public Fragment getItem(int position) {
	        // Only the index is passed; the fragment looks up the file name itself when it builds
	        // its view.
	        return SimpleImageFragment.newInstance(position);
	    }
	}
    
    public static class SimpleImageFragment extends Fragment {
		int mNum;


	    static SimpleImageFragment newInstance(int num) {
	        SimpleImageFragment f = new SimpleImageFragment();

	        Bundle args = new Bundle();
	        // Stored in the arguments bundle so the index survives when the fragment is recreated.
	        args.putInt("num", num);
	        f.setArguments(args);

	        return f;
	    }

	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        // Without arguments this falls back to index 1, which is the second file.
	        mNum = getArguments() != null ? getArguments().getInt("num") : 1;
	    }

	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {
	    	
			ImageView img = new ImageView(container.getContext());

			String nome_arquivo = interatividade.getArquivos().get(mNum);
			// The path joins the item's image directory, "/" and the file name, for example dir +
			// "/" + "a.jpg".
			Bitmap bm = RobustBitmap.ShrinkBitmap(interatividade.dir_images(getActivity()) + "/" +  nome_arquivo, displayWidth, displayHeight);
		    img.setImageBitmap(bm);
	    	
	        return img ;
	    }
	}
    
}

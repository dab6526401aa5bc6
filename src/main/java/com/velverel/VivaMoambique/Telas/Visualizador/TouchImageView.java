/*
 * Shows a page, or two side by side in landscape, as a view that can be panned and pinch-zoomed. A
 * low-resolution bitmap is stretched over the page rectangle. While the view is active,
 * higher-resolution tiles loaded by a TilesWorker are drawn on top of it. Touch events edit
 * matrix, which maps page coordinates to view coordinates. After each event, update_retangulo
 * remaps the page rectangles and interactivity boxes through matrix and picks the tile quality,
 * and draw paints at those rectangles. setPagina must run before the first touch, because the
 * touch path reads pagina; setAtivo and setInativo switch tile drawing on and off.
 */
package com.velverel.VivaMoambique.Telas.Visualizador;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;

import com.velverel.VivaMoambique.Constants;
import com.velverel.VivaMoambique.Dados.Edicao;
import com.velverel.VivaMoambique.Dados.Interatividade;
import com.velverel.VivaMoambique.Dados.Pagina;
import com.velverel.VivaMoambique.Utils.LogTab;
import com.velverel.VivaMoambique.Utils.RobustBitmap;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class TouchImageView extends View {

	private static final String TAG = "Touch";
	 // These matrices will be used to move and zoom image
    Matrix matrix = new Matrix();
    /**
     * Snapshot of matrix taken when a gesture starts; each move restores it and applies the whole
     * offset from the gesture's start point, so rounding error does not pile up across events.
     */
    Matrix savedMatrix = new Matrix();
    /**
     * Decoded tiles keyed by reversed tile name; the same map is handed to each TilesWorker, and
     * drawTiles recycles entries that go off screen or are at the wrong quality.
     */
    private HashMap<String, Bitmap> tileBitmaps = new HashMap<String, Bitmap>();
    /**
     * Static, so every instance shares one icon cache keyed by icon file name.
     */
    private static HashMap<String, Bitmap> ix_icons = new HashMap<String, Bitmap>();
    
    private Edicao edicao;
    private Pagina pagina;
    // We can be in one of these 3 states
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    int mode = NONE;
    private InteratividadeListener interatividadeListener;

    // Remember some things for zooming
    PointF start = new PointF();
    PointF mid = new PointF();
    float oldDist = 1f;
    /**
     * Static, so setZoom changes the maximum scale for all instances at once.
     */
    static float zoomMax = 1.5f;
    /**
     * Page-to-view scale at which the page just fits the view; setPagina overwrites it, and pinch
     * zoom never goes below it.
     */
    float initialScale = 0.25f;
    
    /**
     * Time of the previous ACTION_UP; a new UP less than CLICK_INTERVAL ms later counts as a
     * double tap.
     */
    private long timeLastClick;
    private static final int CLICK_INTERVAL = 300;
    
    /**
     * Set true by translate when the page is pinned against a left or right edge, and false when
     * it can still move sideways or while a pinch is in progress.
     */
    public volatile AtomicBoolean canScroll = new AtomicBoolean(true);
    /**
     * When true, update_retangulo picks a tile quality and draw paints tiles; setAtivo and
     * setInativo toggle it.
     */
    private boolean hasHigherRes = false;
    private boolean double_clicou = false;
    private RectF displayRect;
	/**
	 * Page bounds in view coordinates, recomputed from matrix by update_retangulo; draw stretches
	 * the low-res bitmap and tiles into it.
	 */
	public RectF retangulo_referencia;
	/**
	 * Bounds of the right-hand page in landscape: the first rectangle shifted right by one scaled
	 * page width.
	 */
	public RectF retangulo_referencia2;
	public MoveOrZoomListener moveOrZoomListener;
	private boolean show_landscape;
	private TilesWorker tileThread;
	private Bitmap lowResBitmap;
	private Bitmap lowResBitmap2;
	Context context;
    private ArrayList<RectInteratividade> interatividades = new ArrayList<RectInteratividade>();
	/**
	 * Reversed tile names with the file extension dropped; setPagina appends to them and
	 * clearBitmaps empties them.
	 */
	private ArrayList<String> tileNames = new ArrayList<String>();
	private ArrayList<String> tileNames2 = new ArrayList<String>();
	/**
	 * Quality that tiles are drawn at (25, 50 or 100); -1 means no quality is chosen yet, so no
	 * tile matches.
	 */
	private int qualidade_atual = -1;
	AssetManager assetManager;

	public TouchImageView(Context context){
	    super(context);
	    super.setClickable(true);
	    this.context = context;
	  matrix.setTranslate(1, 1);
	  assetManager = getContext().getAssets();
	  setOnTouchListener(new View.OnTouchListener() {
            @Override
			public boolean onTouch(View v, MotionEvent rawEvent) {
            	// In ACTION_UP the position is compared with start to tell a tap from a drag.
            	WrapMotionEvent event = WrapMotionEvent.wrap(rawEvent);
            	
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    savedMatrix.set(matrix);
                    start.set(event.getX(), event.getY());
                    LogTab.d(TAG, "mode=DRAG");
                    mode = DRAG;
                    break;
                case MotionEvent.ACTION_UP:
                    int xDiff = (int) Math.abs(event.getX() - start.x);
                    int yDiff = (int) Math.abs(event.getY() - start.y);
                    
                    // Double tap switches between full zoom and fit-to-view. With zoomMax 1.5 and
                    // initialScale 0.25, a tap at scale 1.5 scales by 0.25/1.5, giving 0.25; at
                    // any smaller scale s it scales by 1.5/s, giving exactly 1.5.
                    if(System.currentTimeMillis() - timeLastClick < CLICK_INTERVAL){
        	    		double_clicou = true;
                    	
                    	float[] matrixValues = new float[9];
        	    		matrix.getValues(matrixValues);
                    	float currentScale = matrixValues[Matrix.MSCALE_X];
                    	
                        // The 0.1 margin lets a scale a bit under zoomMax still count as fully
                        // zoomed.
                        if(currentScale >= zoomMax - 0.1f){
                        	matrix.postScale(initialScale / zoomMax, initialScale / zoomMax, event.getX(), event.getY());
                        }
                        else {
                        	matrix.postScale(zoomMax / currentScale, zoomMax / currentScale, event.getX(), event.getY());
                        }
                        
                    	matrix.getValues(matrixValues);
                        // Zero offset makes translate only clamp and centre the page after the
                        // scale change.
                        translate(0, 0, matrixValues);
                    }else if (xDiff < 8 && yDiff < 8) {
                    	
                    	if(!acionaInteratividade(event.getX(), event.getY()))
                    	{
                    		// Runs after CLICK_INTERVAL + 5 ms; if a second tap has set
                    		// double_clicou meanwhile, performClick is skipped. The flag is
                    		// cleared right after posting so the runnable reads only what later
                    		// taps set.
                    		postDelayed(new Runnable() {
								
								@Override
								public void run() {
									if(!double_clicou)
										performClick();
								}
							}, CLICK_INTERVAL + 5);
                        	double_clicou = false;
                    	}
                    	else
                    		double_clicou = false;
                    }else{
                    	double_clicou = false;
                    }

                    timeLastClick = System.currentTimeMillis();
                    
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    mode = NONE;
                    LogTab.d(TAG, "mode=NONE");
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // Pinch starts only when the fingers are more than 10 px apart, which keeps
                    // newDist / oldDist away from dividing by a tiny distance.
                    oldDist = spacing(event);
                    LogTab.d(TAG, "oldDist=" + oldDist);
                    if (oldDist > 10f) {
                        savedMatrix.set(matrix);
                        midPoint(mid, event);
                        mode = ZOOM;
                        LogTab.d(TAG, "mode=ZOOM");
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                	
                	float[] matrixValues = new float[9];
                	// Values come from savedMatrix, the state at gesture start, because matrix is
                	// reset to it before the new offset or scale is applied.
                	savedMatrix.getValues(matrixValues);

                    if (mode == DRAG) { 
                        matrix.set(savedMatrix);
                        float mx = event.getX() - start.x;
                        float my = event.getY() - start.y; 
                        
                        translate(mx, my, matrixValues);
                    }

                    else if (mode == ZOOM) {
                        float newDist = spacing(event);
                        if (newDist > 10f) {
                            matrix.set(savedMatrix);
                            // Clamp the pinch factor so the resulting scale stays in
                            // [initialScale, zoomMax]. At current scale 1.0 with zoomMax 1.5,
                            // spreading the fingers to twice the distance gives 2, and the product
                            // 2 is cut back to 1.5, so scale becomes 1.5.
                            float scale = (newDist / oldDist);

                            float currentScale = matrixValues[Matrix.MSCALE_X];
                            
                            
                            if(scale * currentScale < initialScale){
                            	scale = initialScale / currentScale;
                            }
                            if(scale * currentScale >= zoomMax ){
                            	scale = scale * (zoomMax / (scale * currentScale));
                            }
                            
                            matrix.postScale(scale, scale, mid.x, mid.y);
                            
                            matrix.getValues(matrixValues);
                            translate(0, 0, matrixValues);
                        }
                    }
                    break;
                }
                if(mode == ZOOM){
                	// A pinch in progress blocks scrolling even when translate just allowed it.
                	canScroll.getAndSet(false);
                }



                //mudou a escala ou translate precisa atualizar retangulo de referencia
                update_retangulo();
                
                if(moveOrZoomListener != null)
                	moveOrZoomListener.onMoved();
                
                invalidate();

	            return true;
            }


      });
	 
	}
	
	public static void setZoom(float zMax)
	{
		zoomMax = zMax;
	}
	

	/**
	 * Receives the Interatividade whose box contains a tap.
	 */
	public void setInteratividadeListener(
			InteratividadeListener interatividadeListener) {
		this.interatividadeListener = interatividadeListener;
	}

	/**
	 * Walks the list from the end, so the entry drawn last (on top) wins where boxes overlap; it
	 * stops at the first hit and returns whether any box contained the point.
	 */
	public boolean acionaInteratividade(float x, float y){
		
		boolean hasClickOnInteratividade = false;
		
		for(int i = interatividades.size() - 1; i >= 0; i--){
			RectInteratividade rect = interatividades.get(i);
			if(rect.resizedBox.contains(x, y)) {
				if(interatividadeListener != null){
					interatividadeListener.onClick(rect.interatividade);
				}
				hasClickOnInteratividade = true;
				break;
			}
		}
		
		return hasClickOnInteratividade;
	}

	/**
	 * Adds (mx, my) to the translation in matrixValues and clamps it so no gap shows between the
	 * page and a view edge; in landscape the width is two pages. If newX is 20, mx drops by 20 and
	 * the left edge lands at 0. A page smaller than the view on an axis is centred on that axis
	 * instead, which overrides the clamp.
	 */
	private void translate(float mx, float my, float[] matrixValues) {
		
		float currentXPos = matrixValues[2];
		float currentYPos = matrixValues[5];
		
		float newX = mx + currentXPos;
		float newY = my + currentYPos;

		int multi = 1; 
		if(show_landscape)
			multi = 2;
		
		
		float totalWidth = pagina.getLargura() * matrixValues[Matrix.MSCALE_X] * multi;
		float totalHeight = pagina.getAltura() * matrixValues[Matrix.MSCALE_Y];
		
		if(newX > 0)
		{
			mx -= newX;
			canScroll.getAndSet(true);
		} 
		else if((newX + totalWidth) < getWidth())
		{
			mx += getWidth() - (newX + totalWidth);
			canScroll.getAndSet(true);
		}
		else
		{
			canScroll.getAndSet(false);
		}

		if(newY > 0)
		{
			my -= newY;
		} 
		else if((newY + totalHeight) < getHeight())
		{
			my += getHeight() - (newY + totalHeight);
		}
		
		if(totalWidth < getWidth())
		{
			// Subtracting currentXPos turns the centred absolute position into the offset
			// postTranslate needs.
			mx = (getWidth() - totalWidth) / 2 - currentXPos;
		}
		
		if(totalHeight < getHeight())
		{
			my = (getHeight() - totalHeight) / 2 - currentYPos;
		}
		
		matrix.postTranslate(mx, my); // create the transformation in the matrix
	}

	/**
	 * The horizontal scale entry; both axes are always scaled equally here, so it stands for the
	 * page scale.
	 */
	public float getScale()
	{
    	float[] values = new float[9];
    	matrix.getValues(values);
    	return values[Matrix.MSCALE_X];
	}
    
	/**
	 * Recomputes every rectangle that depends on matrix. It dereferences pagina, so it needs
	 * setPagina to have run.
	 */
	private void update_retangulo() {
		
    	// Scaled page width, used as the shift to the second page and to choose tile quality.
    	float w = pagina.getLargura() * getScale();
    	retangulo_referencia = new RectF(0, 0, pagina.getLargura(), pagina.getAltura());
    	matrix.mapRect(retangulo_referencia);
    	
    	for(RectInteratividade rect : interatividades)
    	{
    		if(rect.interatividade.getBox() == null)
    			rect.interatividade.setBox();
    		
			if(rect.interatividade.getInteratividadePagina().getNumPagina() == pagina.getNumPagina() && rect.interatividade.getBox() != null)
			{
		    	RectF interatividadeRect = new RectF(rect.interatividade.getBox());
		    	matrix.mapRect(interatividadeRect);
		    	rect.resizedBox = interatividadeRect;
			}
			
			// Boxes of the next page get the same matrix plus a shift of one scaled page width, so
			// they follow the right-hand page.
			if(show_landscape && rect.interatividade.getInteratividadePagina().getNumPagina() == pagina.getNumPagina() + 1 && rect.interatividade.getBox() != null)
			{
				Matrix m2 = new Matrix();
				m2.set(matrix);
				m2.postTranslate(w, 0);
		    	RectF interatividadeRect = new RectF(rect.interatividade.getBox());
		    	m2.mapRect(interatividadeRect);
		    	rect.resizedBox = interatividadeRect;
			}
    	}
    	
    	if(show_landscape)
    	{
    		retangulo_referencia2 = new RectF(0, 0, pagina.getLargura(), pagina.getAltura());
    		Matrix m2 = new Matrix();
    		m2.set(matrix);
    		
    		m2.postTranslate(w, 0);
    		m2.mapRect(retangulo_referencia2);
    	}
    	
	    if(hasHigherRes){
	    	// Chooses the quality whose reference width is nearest to the scaled width w. For a
	    	// page 1000 wide at w = 900: diff100 is |100 − 180| = 80, diff50 is 400 and diff25 is
	    	// 650, so quality 100 is used. Ties fall through to 25.
	    	float diff100 = Math.abs(Math.abs(pagina.getLargura() - w) - 180);
	    	float diff50 = Math.abs(pagina.getLargura() / 2 - w);
	    	float diff25 = Math.abs(pagina.getLargura() / 4 - w);

	    	if(diff100 < diff50 && diff100 < diff25){
	    		qualidade_atual = 100;
	    	}
	    	else if(diff50 < diff100 && diff50 < diff25){
	    		qualidade_atual = 50;
	    	}
	    	else {
	    		qualidade_atual = 25;
	    	}
		    
	    	
		    invalidate();
	    }
	}
	
	/**
	 * Sets up the view for a page and, if is_landscape and the page is not single, for the next
	 * page too. It computes the fit scale, centres the page, collects tile names and interactivity
	 * boxes, starts a new tile worker and loads the low-res bitmaps.
	 */
	public void setPagina(Edicao novaEdicao, Pagina pagina, int width, int height, boolean is_landscape){
		this.edicao = novaEdicao;
		this.pagina = pagina;
		this.show_landscape = is_landscape && !pagina.isSingle();
		displayRect = new RectF(0,0,width, height);

		tileThread = new TilesWorker(getContext(), novaEdicao, tileBitmaps);

		
		float scale, multi = 1;
		
		if(show_landscape){
			multi = 2;
		}
		
		// Fit along the tighter axis. For an 800×1200 view and a 1000×1500 page, 1200/1500 = 0.8 ≥
		// 800/1000 = 0.8, so scale is 0.8. In landscape the width term is 800/2000 = 0.4, so scale
		// is 0.4 and redundantYSpace is (1200 − 600)/2 = 300.
		if(((1.0 * height) / pagina.getAltura()) * 1.0 >=  (width / (pagina.getLargura() * multi)) * 1.0){
            scale =(float)(width) / (pagina.getLargura() * multi);
        } 
        else { 
            scale = (float)(height) / (float)(pagina.getAltura());  
        }
		
		initialScale = scale;
		
		savedMatrix.set(matrix);
		matrix.set(savedMatrix);
        // Scales about mid, which is the origin until a pinch moves it.
        matrix.postScale(scale, scale, mid.x, mid.y); // create the transformation in the matrix of points 
        
    	float redundantYSpace = (float) height - (scale * pagina.getAltura());
        float redundantXSpace = (float) width - (scale * (pagina.getLargura() * multi));

        
        redundantYSpace /= (float) 2;
        redundantXSpace /= (float) 2;
        savedMatrix.set(matrix);
        matrix.set(savedMatrix);
        
        matrix.postTranslate(redundantXSpace, redundantYSpace);
        

        
        for(String tilename : pagina.getPathTiles()){
        	// Reversing the name and dropping its first four characters removes the extension and
        	// stores the name backwards. "7_p3_25_1_2.jpg" becomes "2_1_52_3p_7", and drawTiles
        	// reads row, column and quality from the start of that key.
        	String key = new StringBuffer(tilename).reverse().substring(4);
        	tileNames.add(key);
        }
        
        if(pagina.nextPage() != null)
        {
            for(String tilename : pagina.nextPage().getPathTiles()){
            	String key = new StringBuffer(tilename).reverse().substring(4);
            	tileNames2.add(key);
            }
        }
        
        if(tileThread == null){
        	tileThread = new TilesWorker(getContext(), edicao, tileBitmaps);
        }
        tileThread.setRodando(true);
        tileThread.start();

        // The worker's invalidate callback uses postInvalidate, which may be called from a thread
        // other than the UI thread.
        tileThread.callbacks = new Callbacks() {
			
			@Override
			public void onInvalidate() {
				postInvalidate();
			}
			
			@Override
			public void onFinished() {
			}
		};

        for(Interatividade inter : pagina.getInteratividades()){
			if(inter.getBox() == null)
				inter.setBox();
			
			RectInteratividade rectInt = new RectInteratividade();
			rectInt.interatividade = inter;
			interatividades.add(rectInt);
        }
        // Next-page interactivities are added after the current page's, so they sit later in the
        // list.
        if(show_landscape && pagina.nextPage() != null){
	        for(Interatividade inter : pagina.nextPage().getInteratividades()){
				if(inter.getBox() == null)
					inter.setBox();
				RectInteratividade rectInt = new RectInteratividade();
				rectInt.interatividade = inter;
				interatividades.add(rectInt);
	        }
        }
        carregaLowResBitmap();
        update_retangulo();
	}
	
	/**
	 * Reloads the low-res bitmaps and then requests a redraw through postInvalidate, which may be
	 * called from a thread other than the UI thread.
	 */
	class CarregaLowRestBitmaps implements Runnable {
		@Override
		public void run() {
	        carregaLowResBitmap();
	        
	         // then forces the repaint
	        postInvalidate();
		}
	}

	private void carregaLowResBitmap() {
		String prefixo = "";
		
        // Editions downloaded page by page keep each page's files in a subfolder named by the page
        // prefix.
        if(edicao.downloadPorPagina(getContext())){ 
        	prefixo = pagina.getPrefixoArquivo() +"/";
        }

        String path_low_res;
        
        // small pages use the 25% tile, larger ones the thumbnail
        if(pagina.getLargura() / 1656.0f <= 1 && pagina.getAltura() / 1656.0f <= 1){
        	path_low_res = edicao.pathDirectory(getContext()) + "/" + prefixo + getLowTileName(pagina.getPrefixoArquivo());
        }else{
        	path_low_res = edicao.pathThumb(getContext(), pagina.getPrefixoArquivo());
        }


        lowResBitmap = RobustBitmap.decodeBitmap(path_low_res, 1);
        // The second bitmap is loaded only for a landscape spread that has a next page; otherwise
        // lowResBitmap2 keeps its previous value.
        if(pagina.nextPage() != null && show_landscape){
            if(edicao.downloadPorPagina(getContext())){ 
            	prefixo = pagina.nextPage().getPrefixoArquivo() +"/";
            }
            if(pagina.nextPage().getLargura() / 1656.0f <= 1 && pagina.nextPage().getAltura() / 1656.0f <= 1){
            	path_low_res = edicao.pathDirectory(getContext()) + "/" + prefixo + getLowTileName(pagina.nextPage().getPrefixoArquivo());
            }else{
            	path_low_res = edicao.pathThumb(getContext(), pagina.nextPage().getPrefixoArquivo());
            }
        	
	        lowResBitmap2 = RobustBitmap.decodeBitmap(path_low_res, 1);
        }
	}


	/**
	 * Builds the file name of the quality-25 tile at row 1, column 1; edition id 7 and page "p3"
	 * give "7_p3_25_1_1.jpg".
	 */
	private String getLowTileName(String pagina){
		int qualidade = 25;
		return Integer.toString(edicao.getId()) + "_" + pagina + "_" + qualidade + "_1_1.jpg";
	}

    /**
     * Paints in layers: low-res bitmaps first, then tiles when high-res is on, then the
     * interactivity icons on top.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Paint paint = new Paint();
        paint.setFilterBitmap(true);
                
        if(lowResBitmap != null){
    		canvas.drawBitmap(lowResBitmap, new Rect(0, 0, lowResBitmap.getWidth(), lowResBitmap.getHeight()), retangulo_referencia, paint);
        }       

        if(show_landscape){
	        if(lowResBitmap2 != null){
	    		canvas.drawBitmap(lowResBitmap2, new Rect(0, 0, lowResBitmap2.getWidth(), lowResBitmap2.getHeight()), retangulo_referencia2, paint);
	        }
        }
        
        
        
        if(hasHigherRes){

        	drawTiles(canvas, retangulo_referencia);
        	
        	if(show_landscape)
        		drawTiles(canvas, retangulo_referencia2);
        }
        
        
        for(RectInteratividade rect : interatividades)
        {
        	Bitmap ix = ix_icons.get(rect.interatividade.nomeIcone());
	        if(ix == null){
	        	try {
	        		// Icons of type "box_texto" are never loaded, so ix stays null and nothing is
	        		// drawn for them.
	        		if(!"box_texto".equals(rect.interatividade.getTipo())){
		        		InputStream is = assetManager.open("ix_icons/" + rect.interatividade.nomeIcone());
		        		ix = BitmapFactory.decodeStream(is);
		        		is.close();
		        		ix_icons.put(rect.interatividade.nomeIcone(), ix);
	        		}
				} catch (IOException e) {
					LogTab.e(Constants.getLoggerName(), "Box Texto TouchImageView", e);
				}
	        }
	        
	        try{
		        if(ix != null && !rect.interatividade.isEsconderIcone())
		        {
		        	float posX = 0, posY = 0;
		        	
		        	float left = rect.resizedBox.left;
		        	float hcenter = left + (rect.resizedBox.width() - ix.getWidth()) / 2;
		        	float right = left + rect.resizedBox.width() - ix.getWidth();
		        	
		        	float top = rect.resizedBox.top;
		        	float vcenter = top + (rect.resizedBox.height() - ix.getHeight()) / 2;
		        	float bottom = top + rect.resizedBox.height() - ix.getHeight();
		        	
		        	// The anchor picks one of nine positions inside resizedBox; an unknown anchor
		        	// leaves the icon at (0, 0).
		        	if(rect.interatividade.getAncora().equals("topo-esquerda")){
		        		posX = left;
		        		posY = top;
		        	}
		        	else if(rect.interatividade.getAncora().equals("topo")){
		        		posX = hcenter;
		        		posY = top;
		        	}
		        	else if(rect.interatividade.getAncora().equals("topo-direita")){
		        		posX = right;
		        		posY = top;
		        	}
		        	else if(rect.interatividade.getAncora().equals("esquerda")){
		        		posX = left;
		        		posY = vcenter;
		        	}
		        	else if(rect.interatividade.getAncora().equals("centro")){
		        		posX = hcenter;
		        		posY = vcenter;
		        	}
		        	else if(rect.interatividade.getAncora().equals("direita")){
		        		posX = right;
		        		posY = vcenter;
		        	}
		        	else if(rect.interatividade.getAncora().equals("base-esquerda")){
		        		posX = left;
		        		posY = bottom;
		        	}
		        	else if(rect.interatividade.getAncora().equals("base")){
		        		posX = hcenter;
		        		posY = bottom;
		        	}
		        	else if(rect.interatividade.getAncora().equals("base-direita")){
		        		posX = right;
		        		posY = bottom;
		        	}
		        	
		        	canvas.drawBitmap(ix, posX, posY, paint);
		        }
	        } catch(Exception e){
	        	LogTab.e(Constants.getLoggerName(),"Exception TouchImage rects", e);
	        }

        }
    }


	/**
	 * Draws the tiles of the page whose bounds are rectRef. Tiles of the wrong quality and tiles
	 * outside the view are recycled and removed from tileBitmaps. Visible tiles that are not
	 * loaded yet are queued on the worker.
	 */
	private void drawTiles(Canvas canvas, RectF rectRef) {
		Paint paint = new Paint();
		paint.setFilterBitmap(true);
		
		ArrayList<String> currentTiles = new ArrayList<String>();
		if(rectRef == retangulo_referencia)
			currentTiles = tileNames;
		else 
			currentTiles = tileNames2;
		
		synchronized(currentTiles){
			for(String tilename : currentTiles){
				// The key starts with the tile's row and column digits, and characters 4 to 6 hold
				// the quality backwards. For "2_1_52_3p_7" this gives "52_", read as "_25", so the
				// quality is 25, the row is 2 and the column is 1. Only single-digit rows and
				// columns read correctly.
				String qualidade_str = new StringBuffer(tilename.substring(4,7)).reverse().toString();
				int qualidade = Integer.parseInt(qualidade_str.replace("_", ""));
				
				if(qualidade != qualidade_atual){
					Bitmap tile = tileBitmaps.get(tilename);
					if(tile != null){ 
						tile.recycle();
						tileBitmaps.remove(tilename);
					}
					continue;
				}
				
				// Integer division gives factors 4, 2 and 1 for qualities 25, 50 and 100, so at
				// scale 0.5 a quality-25 tile cell is 4 × 414 × 0.5 = 828 px wide.
				float largura = ((100 / qualidade) * 414) * getScale();
				int linha = Integer.parseInt(tilename.substring(0, 1));
				int coluna = Integer.parseInt(tilename.substring(2, 3));
	
				float left = rectRef.left + (coluna - 1) * largura;
				float top = rectRef.top + (linha - 1) * largura;
				float right = left + largura;
				float bottom = top + largura;
				RectF tileRect = new RectF(left, top, right, bottom);
				
				Bitmap tile = tileBitmaps.get(tilename);
				if(tileRect.intersect(displayRect))
				{ 
					if(tile == null){
						if(qualidade == qualidade_atual){
							tileThread.addTile(tilename);
							synchronized(tileThread){
								tileThread.notify();
							}
						}
					}else{
						// The real bitmap size sets the drawn size, so tiles at the right or
						// bottom edge that are smaller than a full cell are not stretched.
						right = left + (tile.getWidth() * (100 / qualidade) ) * getScale();
						bottom = top + (tile.getHeight() * (100 / qualidade) ) * getScale();
						RectF tileRect1 = new RectF(left, top, right, bottom);
						Rect bmRect = new Rect(0, 0, tile.getWidth(), tile.getHeight());
	                  	canvas.drawBitmap(tile, bmRect, tileRect1, paint);
					}
				}
				else
				{
					if(tile != null){
						tile.recycle();
						tileBitmaps.remove(tilename);
					}
				}
			}
		}
	}

	/**
	 * Resets the chosen quality to -1, then lets update_retangulo pick it again now that high-res
	 * is on.
	 */
	public void setAtivo() {
		qualidade_atual = -1;
		hasHigherRes = true;
		update_retangulo();
	}
	
	/**
	 * Stops the worker and frees all tiles; the low-res bitmaps stay, so the page remains visible.
	 */
	public void setInativo() 
	{
		if(tileThread != null)
			tileThread.cancelThread();
		
		hasHigherRes = false;
		clearTileBitmaps();
	}
	
	public boolean highRes(){
		return hasHigherRes;
	}
	
	/**
	 * Holds the tileBitmaps lock while it recycles and clears the tiles.
	 */
	public void clearTileBitmaps() {
		synchronized(tileBitmaps){
			
	        for(String tilename : tileBitmaps.keySet()){
	        	
	        	Bitmap tile = tileBitmaps.get(tilename);
	        	if(tile != null)
	        		tile.recycle();	
	        }
	        tileBitmaps.clear();
		}
	}

	private void clearLowResBitmaps() {
		
			if(lowResBitmap != null){
				lowResBitmap.recycle();
				lowResBitmap = null;
			}
			
			if(lowResBitmap2 != null){
				lowResBitmap2.recycle(); 
				lowResBitmap2 = null;
			}
	}
	
	/**
	 * Frees all bitmaps, stops and drops the worker, and resets the gesture state and matrices.
	 * The closing update_retangulo still reads pagina, so setPagina must have been called before.
	 */
	public void clearBitmaps(){
		
		clearTileBitmaps();
		clearLowResBitmaps();
		tileNames.clear();
		tileNames2.clear();
        if(tileThread != null){
        	
        	tileThread.cancelThread();
        	tileThread.setRodando(false);
        	tileThread.interrupt();
        	tileThread = null;
        }
    	// These matrices will be used to move and zoom image
        matrix = new Matrix();
        savedMatrix = new Matrix();

        // Remember some things for zooming
        start = new PointF();
        mid = new PointF();
        oldDist = 1f;
        initialScale = 1f;
        update_retangulo();
	}

	
    /** Determine the space between the first two fingers */
    private float spacing(WrapMotionEvent event) {
        // Distance between pointers 0 and 1; offsets of 3 and 4 give 5.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
     }

    /** Calculate the mid point of the first two fingers */
     private void midPoint(PointF point, WrapMotionEvent event) {
         float x = event.getX(0) + event.getX(1);
         float y = event.getY(0) + event.getY(1);
         point.set(x / 2, y / 2);
     }


	public boolean hasDoublePage() {
		return show_landscape;
	}




}

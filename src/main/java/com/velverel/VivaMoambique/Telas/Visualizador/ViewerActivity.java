/*
 * Displays one magazine edition as a swipeable pager in which each page is a fragment: a zoomable
 * page image with interactive overlays, a web view for insert pages, or a placeholder while the
 * page is not yet downloaded. The activity and its fragments share static state, including the
 * pager, adapter, page layouts keyed by page id, the inline video players, the single audio player
 * and the thumbnail strip. Each page change goes through onPageSelected, which stops the old
 * page's autoplay videos, records reading time, applies the page's orientation lock and starts the
 * new page's autoplay content. The activity also shares the current page image to Facebook or
 * Twitter and keeps a back stack for in-magazine jumps. The interclick flag ties onPause and
 * onResume together so that leaving for an external intent does not end the reading statistics.
 */
package com.velverel.VivaMoambique.Telas.Visualizador;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.SessionLoginBehavior;
import com.velverel.VivaMoambique.Constants;
import com.velverel.VivaMoambique.Dados.Edicao;
import com.velverel.VivaMoambique.Dados.Encarte;
import com.velverel.VivaMoambique.Dados.Interatividade;
import com.velverel.VivaMoambique.Dados.InteratividadeAudio;
import com.velverel.VivaMoambique.Dados.InteratividadeBoxTexto;
import com.velverel.VivaMoambique.Dados.InteratividadeHTML;
import com.velverel.VivaMoambique.Dados.InteratividadeImagem;
import com.velverel.VivaMoambique.Dados.InteratividadeVideo;
import com.velverel.VivaMoambique.Dados.Pagina;
import com.velverel.VivaMoambique.Dados.PaginasManager;
import com.velverel.VivaMoambique.Dados.PreferenciasTema;
import com.velverel.VivaMoambique.Dados.PublicacaoManager;
import com.velverel.VivaMoambique.Download.DownloadService;
import com.velverel.VivaMoambique.R;
import com.velverel.VivaMoambique.Telas.Banca.BancaActivity;
import com.velverel.VivaMoambique.Utils.Estatisticas;
import com.velverel.VivaMoambique.Utils.EstatisticasGA;
import com.velverel.VivaMoambique.Utils.LogTab;
import com.velverel.VivaMoambique.Utils.MiscUtils;
import com.velverel.VivaMoambique.Utils.MyApplication;
import com.velverel.VivaMoambique.Utils.Twitter;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebookConfiguration;
import com.sromku.simple.fb.entities.Photo;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnPublishListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

public class ViewerActivity extends FragmentActivity 
{
	/**
	 * Set in onCreate from the default display, with the stored "diff" value subtracted from the
	 * height. Fragments read them when they size their TouchImageView, so onCreate must run before
	 * any page view is built.
	 */
	private static int displayWidth, displayHeight;
	private static boolean is_landscape;
	/**
	 * One manager per edition. The adapter takes its page count and its pages from it, and every
	 * page-index lookup in this class goes through it.
	 */
	private static PaginasManager paginasManager;
	/**
	 * Holds only the inline players whose isPageCover(pagina) was true when setInteratividade
	 * created them. Zooming or panning the page hides them, and the fragment's onDestroy removes
	 * the entries that belong to its page.
	 */
	private static List<VideoPlayer> videoPlayer = new ArrayList<VideoPlayer>();
	/**
	 * When true, the thumbnail strip, the header and the audio popup are shown. Page changes set
	 * it to false, image taps toggle it, and updateThumbVisibility applies the current value to
	 * the views.
	 */
	private static boolean thumbsVisible = false;

	static CustomViewPager mPager;
	static MyAdapter mAdapter;
	private static Gallery thumbList;
	/**
	 * Insert page the reader is on now. Its reading is closed in the statistics when the next page
	 * is selected or, unless interclick is set, in onPause.
	 */
	private Encarte ultimo_encarte = null;
	
	/**
	 * Index of the page whose image must be made active when its view is first built. onCreate
	 * sets it to 0 or to the restored page, and it becomes -1 once a fragment has used it.
	 */
	private static int last_page = 0;
	/**
	 * The one TouchImageView that is currently active. Whenever another image becomes active, this
	 * one is set inactive first.
	 */
	private static TouchImageView lastImageViewAlta = null;
	
	private static RelativeLayout thumbLayout;
	private static RelativeLayout header;
	private static LinearLayout popup_audio;
	private static LinearLayout popup_share;
	ThumbsAdapter thumbAdapter;
	public static ImageButton share;
	private ImageButton buttonStart;
	private ImageButton buttonEnd;
	private ImageButton buttonNext;
	private ImageButton buttonPrev;
	private static ImageButton playpause;
	private static ImageButton audio_button;
	private static ImageView seta_popup_audio;
	private static ImageView seta_popup_share;
	private static SeekBar progresso_audio;
	private static MediaPlayer mediaPlayer = null;
	private static Uri currentSong = null;
	/**
	 * Background thread that moves the audio seek bar forward. playAudio interrupts it before
	 * starting a replacement.
	 */
	private static Thread audioProgress;
	/**
	 * Starts as the layout's web view, but each insert fragment replaces it with the web view it
	 * creates. A fragment's onDestroy empties and detaches it only when comWebViews has become
	 * empty.
	 */
	private static WebView webview;
	public static boolean visible;
	/**
	 * Nav entries pushed just before a "navegacao" interaction jumps to another page.
	 * onBackPressed pops them so Back returns to where the jump started.
	 */
	private static Stack<Nav> pilha_navegacao = new Stack<Nav>();
	
	/**
	 * Only the callback from the most recently built local insert fragment is kept here.
	 * onPageSelected calls it, and it triggers velverel.onShow() only if its own page is the one
	 * now shown.
	 */
	private static EncarteSelected encarteSelectedInterface = null;
	/**
	 * Maps a page id to the root layout of that page's fragment. The autoplay and pause code looks
	 * up VideoPlayer views in it by interaction id.
	 */
	private static SparseArray<RelativeLayout> layouts = new SparseArray<RelativeLayout>();

	public static boolean jaMostrouOnShow = false;
	/**
	 * One entry per web view created: an insert page adds itself once, and a page adds itself
	 * again for each html interaction. Fragments remove their page as they are destroyed, and the
	 * shared web view is torn down only when the list is empty.
	 */
	private static ArrayList<Pagina> comWebViews = new ArrayList<Pagina>();
	private long tempoInicioLeituraPagina;
	private Pagina ultima_pagina;
	
	private static RectF rLeft = new RectF();
	private static RectF rRight = new RectF();
	/**
	 * JavaScript URL returned by VelverelWebViewInterface.onActivityResult. MyWebClient loads it
	 * once into the insert page after that page's index.html finishes loading, then clears it.
	 */
	private static String imageChooser = null;
	
	/**
	 * Bound to the main looper, so runOnUI can be called from any thread to run code on the UI
	 * thread.
	 */
	public static Handler UIHandler = new Handler(Looper.getMainLooper());
	
	public static void runOnUI(Runnable runnable)
	{
		UIHandler.post(runnable);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pager);
		
		// The extras must contain a serialized Edicao under "edicao". Without it the cast gives
		// null and the next lines fail.
		edicao = (Edicao) (getIntent().getExtras().getSerializable("edicao"));
		
		// configuration is an instance field initialiser, so it is already built when onCreate
		// runs. mSimpleFacebook itself is only fetched in onResume.
		SimpleFacebook.setConfiguration(configuration);
		paginasManager = PaginasManager.getInstance(edicao);
		// When no manager exists yet for this edition, the getInstance(edicao, true) overload is
		// used instead.
		if (paginasManager == null)
		{
			paginasManager = PaginasManager.getInstance(edicao, true);
		}
		
		mAdapter = new MyAdapter(getSupportFragmentManager(), edicao);
		mPager = (CustomViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageSelected(int indice)
			{
				// mPager.currentPage still refers to the page being left here; it is replaced
				// further down. Its autoplay videos are therefore stopped first.
				pauseVideoPlayers(mPager.currentPage);
				try
				{
					// The first selection after the reader opens at index 0 finds no page recorded
					// yet, so the first page is treated as the one being left.
					if (ultima_pagina == null && mPager.currentPage.getIndexPortrait() == 0)
					{
						ultima_pagina = mPager.currentPage;
					}
				}
				catch (Exception e)
				{
					LogTab.e(Constants.getLoggerName(), "Erro ultima pagina");
				}
				
				// The check against 1000 skips the case where the start time was never set and is
				// still 0. Time is only reported when it beats the minimum: a start at 10,000 ms
				// and a selection at 25,000 ms report 15,000 ms if the minimum is lower than that.
				if (tempoInicioLeituraPagina > 1000 &&
					ultima_pagina != null && 
					(System.currentTimeMillis() - tempoInicioLeituraPagina) > Estatisticas.getTempoMinimoLeituraPagina())
				{
					Estatisticas.marcaPaginaLida(ultima_pagina.getPaginaID(), (System.currentTimeMillis() - tempoInicioLeituraPagina));
					EstatisticasGA.paginaLidaGA(Constants.getTitleID(), edicao.getId(), ultima_pagina.getPaginaID(), edicao.getTitulo(), Constants.getIdAdvertising());
				}
				
				if (ultimo_encarte != null)
				{
					Estatisticas.fimLeituraEncarte(edicao, ultimo_encarte);
					EstatisticasGA.anunciolidoGA(Constants.getTitleID(), edicao.getId(), ultimo_encarte.getCampanhaEncarte(), ultimo_encarte.getEncarteID(), ultimo_encarte.getNomeEncarte(), edicao.getTitulo(), Constants.getIdAdvertising());
				}
				// Cleared on every change. If the new page is an insert, it is set again below.
				ultimo_encarte = null;
				
				Pagina page = paginasManager.getPagina(indice);
				
				mPager.currentPage = page;
				thumbAdapter.posicaoAtual = page.getIndice();
				
				thumbList.setSelection(page.getIndice());
				
				// Orientation locks apply only to normal pages. Insert pages always allow every
				// sensor orientation.
				if (page.getTravaOrientacao() == Pagina.TRAVA_PORTRAIT && !page.isEncarte())
				{
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				}
				else if (page.getTravaOrientacao() == Pagina.TRAVA_LANDSCAPE && !page.isEncarte())
				{
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				}
				else
				{
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
				}
				
				thumbsVisible = false;
				updateThumbVisibility();
				
				// On an insert page the insert timer starts and ultima_pagina is cleared, so no
				// page reading time is counted for it. On a normal page the page timer restarts.
				if (page.isEncarte())
				{
					ultimo_encarte = (Encarte) page;
					Estatisticas.inicioLeituraEncarte();
					ultima_pagina = null;
				}
				else
				{
					ultima_pagina = mPager.currentPage;
					tempoInicioLeituraPagina = System.currentTimeMillis();
				}
				
				if (encarteSelectedInterface != null)
				{
					encarteSelectedInterface.onPageShowed(page.getId());
				}
				
				// Looks up the new page's layout in layouts. If the fragment's view has not been
				// built yet, the video lookup fails and the failure is logged.
				playAutoIx(page, ViewerActivity.this);
			}
		
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state)
			{
				// Switches the active image only after scrolling settles. The view is found by
				// page id because each TouchImageView takes its page's id. Insert pages never get
				// an active image.
				if (state == ViewPager.SCROLL_STATE_IDLE)
				{
					TouchImageView img = (TouchImageView) findViewById(mPager.currentPage.getId());
					if (lastImageViewAlta != img)
					{
						if (lastImageViewAlta != null)
							lastImageViewAlta.setInativo();
						
						if (!mPager.currentPage.isEncarte() && img != null)
							img.setAtivo();
					}
					lastImageViewAlta = img;
				}
			}
		});
		
		thumbAdapter = new ThumbsAdapter(edicao, this);
		thumbList = (Gallery) findViewById(R.id.thumbs);
		thumbList.setAdapter(thumbAdapter);
		
		thumbLayout = (RelativeLayout) findViewById(R.id.layout_thumbs);
		header = (RelativeLayout) findViewById(R.id.header);
		popup_audio = (LinearLayout) findViewById(R.id.popup_audio);
		popup_share = (LinearLayout) findViewById(R.id.popup_share);
		buttonStart = (ImageButton)findViewById(R.id.botao_start);
		buttonEnd = (ImageButton)findViewById(R.id.botao_end);
		buttonNext = (ImageButton)findViewById(R.id.botao_next);
		buttonPrev = (ImageButton)findViewById(R.id.botao_prev);
		share = (ImageButton)findViewById(R.id.share);
		webview = (WebView)findViewById(R.id.webview);
		seta_popup_audio =  (ImageView) findViewById(R.id.seta_popup_audio);
		seta_popup_share =  (ImageView) findViewById(R.id.seta_popup_share);
		playpause = (ImageButton)findViewById(R.id.playpause);
		progresso_audio = (SeekBar)findViewById(R.id.progresso_audio);
		audio_button = (ImageButton)findViewById(R.id.audio_button);
		
		updateThumbVisibility();
		
		twitter = new Twitter(this);

		Button back = (Button)findViewById(R.id.back);
		back.setTypeface(PreferenciasTema.getNavFont());
		back.setTextColor(PreferenciasTema.getNavTextColor());
		back.setOnClickListener(new OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				// Returns to BancaActivity with CLEAR_TOP and finishes this activity, so the
				// viewer leaves the back stack.
				Intent i = new Intent(ViewerActivity.this, BancaActivity.class);

				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
			}
		});
		
		playpause.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Only works after playAudio has created mediaPlayer. Each tap toggles between
				// play and pause and swaps the button icon to match.
				if (mediaPlayer.isPlaying())
				{
					mediaPlayer.pause();
					playpause.setImageResource(R.drawable.play_button);
				}
				else
				{
					mediaPlayer.start();
					playpause.setImageResource(R.drawable.pause_button);
				}
			}
		});
		
		thumbList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// In landscape the pager shows spreads, so the thumbnail position (a portrait page
				// index) is converted with findIndexLand, which takes the position as a string.
				if (is_landscape)
				{
					mPager.setCurrentItem(PaginasManager.getInstance(edicao).findIndexLand(Integer.toString(position)));
				}
				else
				{
					mPager.setCurrentItem(position);
				}
				
				thumbsVisible = false;
				updateThumbVisibility();
			}
			
		});
		
		buttonNext.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mPager.currentPage.getIndice() < mAdapter.getCount())
				{
					mPager.next();
				}
			}
		});
		buttonPrev.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mPager.previous();
			}
		});
		
		// Start and end only move the thumbnail strip's selection; the pager stays on its page.
		buttonStart.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				thumbList.setSelection(0);
			}
		});
		
		buttonEnd.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				thumbList.setSelection(thumbAdapter.getCount() - 1);
			}
		});
		
		share.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showDialog(DIALOG_SHARE);
			}
		});
		
		// Extra height stored in the "misc" preferences, 0 when absent. It is subtracted from the
		// display height before deciding orientation and sizing the pages.
		int diff = getSharedPreferences("misc", 0).getInt("diff", 0);

		Display display = getWindowManager().getDefaultDisplay();
		displayWidth = display.getWidth();
		displayHeight = display.getHeight() - diff;
		is_landscape = (displayWidth) > (displayHeight);
		paginasManager.setLandscape(is_landscape);

		last_page = 0;
		// Restores the page whose id onSaveInstanceState saved. If the lookup finds no page,
		// last_page stays 0.
		if (savedInstanceState != null)
		{
			Pagina _last_page = paginasManager.getPaginaByIndex((Integer) savedInstanceState.getSerializable("currentPage"));
			if (_last_page != null)
			{
				last_page = _last_page.getIndice();

				mPager.setCurrentItem(last_page);
				mPager.currentPage = _last_page;
				mAdapter.notifyDataSetChanged();
			}
		}
		else
		{
			// The prompt appears only when the stored page is above 1, and it shows that value
			// plus one; a stored 4 is shown as 5. Choosing to continue re-reads the value for the
			// current orientation.
			if (edicao.getUltimaPaginaLida(MyApplication.getAppContext(), false) > 1)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				
				builder.setMessage(getResources().getString(R.string.CONTINUE_READING_MESSAGE, edicao.getUltimaPaginaLida(this, false) + 1));
				builder.setTitle(R.string.CONTINUE_READING_TITLE);
				
				builder.setPositiveButton(R.string.CONTINUE_READING_BT_CONTINUE, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id)
				    {
						int last_page = edicao.getUltimaPaginaLida(ViewerActivity.this, is_landscape);
						
						setPage(last_page);
				    }
				});
				
				builder.setNegativeButton(R.string.CONTINUE_READING_BT_BEGINING, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id)
				    {
						setPage(0);
				    }
				});

				AlertDialog dialog = builder.create();
				dialog.show();
			}
			else
			{
				setPage(0);
			}
		}
		
		// The share button is shown only when the edition enables social features.
		if(edicao.isRecursoRedesSociais())
		{
			share.setVisibility(View.VISIBLE);
		}
		else
		{
			share.setVisibility(View.GONE);
		}
		onGestureButtons();
	}

	/**
	 * The next and previous overlay buttons pass only ACTION_MOVE to the current page image, and
	 * only while it can scroll, so the image can still be panned under the buttons. A move is
	 * consumed even when it is not forwarded. Every other action returns false.
	 */
	public void onGestureButtons()
	{
		Button nextPageButton = (Button)findViewById(R.id.nextpage);
		Button prevPageButton = (Button)findViewById(R.id.prevpage);
		
		nextPageButton.setOnTouchListener( new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				boolean ret = false;
							
				int action = event.getAction() & MotionEvent.ACTION_MASK;
				switch (action)
				{
					case MotionEvent.ACTION_MOVE:
						ret = true;
						TouchImageView img = (TouchImageView) findViewById(mPager.currentPage.getId());
						if(img == null)
						{
							// Falls back to the sts registry when the image is not found in the
							// activity's view hierarchy.
							img = ViewerActivity.findTouchImage(mPager.currentPage.getId());
						}
						if(img != null && img.canScroll.get())
						{
							ret = img.dispatchTouchEvent(event);
						}
					break;
				}
				return ret;
			}

		});

		prevPageButton.setOnTouchListener( new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				boolean ret = false;
				
				int action = event.getAction() & MotionEvent.ACTION_MASK;
				switch (action)
				{
					case MotionEvent.ACTION_MOVE:
						ret = true;
						TouchImageView img = (TouchImageView) findViewById(mPager.currentPage.getId());
						if(img == null)
						{
							img = ViewerActivity.findTouchImage(mPager.currentPage.getId());
						}
						if(img != null && img.canScroll.get())
						{
							ret = img.onTouchEvent(event);
						}
					break;
				}
				return ret;
			}
		});
	}
	
	public void onClickNextPage(View v)
	{
		// getIndice() is compared with the adapter count before mPager.next() is asked to advance.
		if (mPager.currentPage.getIndice() < mAdapter.getCount())
		{
			mPager.next();
		}
	}
	
	public void onClickPrevPage(View v)
	{
		mPager.previous();
	}
	
	public void onClickFacebook(View v)
	{
		// Setting interclick first means the pause caused by the Facebook login screen does not
		// end the edition or insert reading statistics.
		interclick = true;
		publishFacebook();
	}
	
	public void onClickTwitter(View v)
	{
		publishTwitter();
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		EstatisticasGA.relataTelaGA("Pager");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Results go both to the Facebook library and to the insert's JavaScript bridge. The
		// bridge's answer is kept for MyWebClient to load later.
		mSimpleFacebook.onActivityResult(this, requestCode, resultCode, data);	
		if(VelverelWebViewInterface.getInstance() != null)
		{
			imageChooser = VelverelWebViewInterface.getInstance().onActivityResult(this, requestCode, resultCode, data);
		}
	}
	
	/**
	 * currentPage is set before setCurrentItem so that fragments built during the switch already
	 * see the target page.
	 */
	private void setPage(int pl)
	{
		mPager.currentPage = paginasManager.getPagina(pl);
		mPager.setCurrentItem(pl);
	}

	/**
	 * Stops only the inline autoplay videos of the given page that are currently visible. A
	 * missing layout is logged and skipped.
	 */
	private static void pauseVideoPlayers(Pagina page)
	{
		if(page != null && page.getInteratividades() != null)
		{
			for(Interatividade inter: page.getInteratividades())
			{
				if (inter.getTipo().equals("video"))
				{
					InteratividadeVideo ix_video = (InteratividadeVideo) inter;
					if(!ix_video.isFullScreenVideo() && ix_video.isAutoPlayVideo())
					{
						VideoPlayer vp = null;
		
						try
						{
							vp = (VideoPlayer) layouts.get(page.getId()).findViewById(inter.getInteratividadeID());
						}
						catch(Exception e)
						{
							LogTab.e(Constants.getLoggerName(), "Nao tem interatividade de video");
						}
		
						if(vp != null)
						{
							if(vp.getVisibility() == View.VISIBLE)
							{
								vp.stop();
		
							}
						}
		
					}
				}
			}
		}
	}
	
	private static boolean audio_visible = false;
	private static boolean share_visible = false;
	/**
	 * Inline autoplay videos are made visible and started. Full-screen autoplay videos open in an
	 * external player with interclick set. Autoplay audio goes through playAudio. A page whose
	 * layout is not yet in layouts starts no inline video.
	 */
	private static void playAutoIx(Pagina page, Context ctx)
	{
		for(Interatividade inter: page.getInteratividades())
		{
			if (inter.getTipo().equals("video"))
			{
				InteratividadeVideo ix_video = (InteratividadeVideo) inter;
				if(!ix_video.isFullScreenVideo() && ix_video.isAutoPlayVideo())
				{
					VideoPlayer vp = null;
	
					try
					{
						vp = (VideoPlayer) layouts.get(page.getId()).findViewById(inter.getInteratividadeID());
					}
					catch(Exception e)
					{
						LogTab.e(Constants.getLoggerName(), "Nao tem interatividade de video");
					}
	
					if(vp != null)
					{
						vp.setVisibility(View.VISIBLE);
						vp.init();
					}
	
				}
				else if(ix_video.isFullScreenVideo() && ix_video.isAutoPlayVideo())
				{
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(ix_video.file_video(ctx)), "video/*");
					ctx.startActivity(intent);
					interclick = true;
				}
			}
			else if (inter.getTipo().equals("audio"))
			{
				InteratividadeAudio iAudio = (InteratividadeAudio) inter;
				if(iAudio.isAutoPlay())
				{
					playAudio(iAudio, ctx);
				}
			}
		}
	}

	private static boolean ja_mostrei_primeiro_video = false;

	/**
	 * Shows the controls with the audio popup, releases any previous player, then creates and
	 * starts a new one. The seek bar's maximum is the duration in milliseconds, and it seeks only
	 * on user drags. Because the old player is always released first, only one audio track plays
	 * at a time.
	 */
	private static void playAudio(final InteratividadeAudio ix_audio, Context ctx)
	{
		audio_visible = true;
		thumbsVisible = true;
		updateThumbVisibility();
		playpause.setImageResource(R.drawable.pause_button);

		
		final Uri thisSong = Uri.fromFile(ix_audio.file_audio(ctx));

		if(mediaPlayer != null)
		{
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		
		if(thisSong.equals(currentSong) && mediaPlayer != null)
		{
			currentSong = null;
		}
		else
		{
			currentSong = thisSong;
			mediaPlayer = MediaPlayer.create(ctx, currentSong);
			mediaPlayer.start();
		}

		progresso_audio.setMax(mediaPlayer.getDuration());
		progresso_audio.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				if(fromUser && mediaPlayer != null)
				{
					mediaPlayer.seekTo(progress);
				}
			}
		});

		if(audioProgress != null)
		{
			audioProgress.interrupt();
		}

		// When playback ends, the song is cleared, the seek bar resets to 0, the icon returns to
		// play and the audio popup is hidden.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer mp)
			{
				currentSong = null;
				playpause.setImageResource(R.drawable.play_button);
				progresso_audio.setProgress(0);
				
				audio_visible = false;
				updateThumbVisibility();
				
				return;
			}
		});

		// Atualiza a barra de progresso a cada segundo enquanto o audio toca
		audioProgress = new Thread( new Runnable()
		{
			// Polls once a second until the position reaches the duration, the player is set to
			// null, or the thread is interrupted. A 90,000 ms track gives about 90 updates. Each
			// update is posted through playpause so the seek bar changes on the UI thread, and any
			// exception ends the loop quietly.
			@Override
			public void run()
			{
				int pos = 0;
				final int total = mediaPlayer.getDuration();

				while(mediaPlayer != null && pos < total)
				{
					try
					{
						Thread.sleep(1000);
						pos = mediaPlayer.getCurrentPosition();
					}
					catch (InterruptedException e)
					{
						return;
					}
					catch (Exception e)
					{
						return;
					}

					final int posicao_atual = pos;
					playpause.post(new Runnable() {
						@Override
						public void run()
						{
							progresso_audio.setProgress(posicao_atual);
						}
					});
				}
			}
		});

		audioProgress.start();
	}
	
	private static SimpleFacebook mSimpleFacebook;
	/**
	 * Only the publishing permission is requested, since the viewer only posts.
	 */
	Permission[] permissions = new Permission[] 
	{
		Permission.PUBLISH_STREAM,
	};
	/**
	 * SUPPRESS_SSO makes the login use the library's dialog instead of single sign-on. The app id
	 * comes from Constants.
	 */
	SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration.Builder()
    .setAppId(Constants.getFacebookAppID())
    .setNamespace("FACEBOOK_APP_NAMESPACE")
    .setPermissions(permissions)
    .setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO)
    .build();
	
	/**
	 * A successful login goes straight on to postFacebook. A failure shows a toast, and exceptions
	 * are ignored.
	 */
	OnLoginListener onLoginListener = new OnLoginListener()
	{
		@Override
		public void onFail(String reason)
		{
			showToast("Erro ao conectar ao Facebook");
		}

		@Override
		public void onException(Throwable throwable)
		{
		}

		@Override
		public void onThinking()
		{
		}

		@Override
		public void onLogin()
		{
			LogTab.i(Constants.getLoggerName(), "Logged in");
			postFacebook();
		}
		
		@Override
		public void onNotAcceptingPermissions(Permission.Type type) 
		{
			LogTab.w(Constants.getLoggerName(), String.format("You didn't accept %s permissions", type.name()));
		}
	};


	/**
	 * Both outcomes close the "sending" dialog that postFacebook opened. Success briefly shows the
	 * success dialog, and failure shows a toast.
	 */
	OnPublishListener onPublishListener = new OnPublishListener()
	{
		@Override
		public void onComplete(String response)
		{
			super.onComplete(response);
			Log.i(Constants.getLoggerName(), "Published successfully. id = " + response);
			dismissDialog(DIALOG_ENVIANDO);
			showSucessAndHide();
		}

		@Override
		public void onFail(String reason)
		{
			super.onFail(reason);
			dismissDialog(DIALOG_ENVIANDO);
			showToast("Ocorreu um erro ao publicar");
		}
	};

	private Twitter twitter;
	
	private void publishFacebook()
	{
		mSimpleFacebook.login(onLoginListener);
	}
	
	/**
	 * The image and message are captured before authentication so the post uses the page that was
	 * current when sharing began. An authenticated session posts at once. Otherwise autenticar()
	 * runs, and onTerminouAutenticacao hides the web view and posts on the UI thread.
	 */
	private void publishTwitter()
	{
		final File image = getMedia();
		final String mensagem = getMessage();
		
		twitter.callbacks = new Twitter.TwitterCallbacks()
		{
			@Override
			public void onTerminouPostagem(boolean deu_certo)
			{
				dismissDialog(DIALOG_ENVIANDO);
				if(deu_certo)
				{
					showSucessAndHide();
				}
				else
				{
					showToast("Ocorreu um erro ao publicar");
				}
			}

			@Override
			public void onTerminouAutenticacao(final boolean deu_certo)
			{
				runOnUiThread(new Runnable() {
					public void run() {

						findViewById(R.id.webview).setVisibility(View.GONE);
						if (deu_certo)
						{
							showDialog(DIALOG_ENVIANDO);
							twitter.post(mensagem, image);
						}
						else
						{
							showToast("Ocorreu um erro ao autenticar");
						}
					}
				});
			}
		};
		
		if(twitter.autenticado())
		{
			showDialog(DIALOG_ENVIANDO);
			twitter.post(mensagem, image);
		}
		else
		{
			twitter.autenticar();
		}
	}
	
	/**
	 * Shows the "sending" dialog first. onPublishListener dismisses it when publishing ends either
	 * way.
	 */
	private void postFacebook()
	{
		showDialog(DIALOG_ENVIANDO);
		Photo photo = new Photo.Builder().setImage(getMedia()).setName(getMessage()).build();
		mSimpleFacebook.publish(photo, onPublishListener);
	}

	/**
	 * Combines the publication name, a localized text, the publication link built from its slug
	 * and the publication's Facebook link.
	 */
	private String getMessage()
	{
		return "Estou lendo a revista " + PublicacaoManager.getInstance(true).getNome() + getString(R.string.disponivel) + getLink() + " " + PublicacaoManager.getInstance(true).getLinkFacebook();
	}
	
	private String getLink()
	{
		return "http://www.revistas.example/" + PublicacaoManager.getInstance(true).getSlug();
	}

	/**
	 * Builds the path of the page's stored tile from the edition id and page number: edition 12,
	 * page 7 gives "12_7_25_1_1.jpg". It is placed in the "7" subfolder when the edition downloads
	 * by page, otherwise directly in the edition folder. Whether the file exists is not checked.
	 */
	private File getMedia()
	{
		String tilename = Integer.toString(edicao.getId()) + "_" + Integer.toString(mPager.currentPage.getNumPagina())
				+ "_25_1_1.jpg";

		File share;
		if(edicao.downloadPorPagina(MyApplication.getAppContext()))
		{
			share = new File(edicao.pathDirectory(getApplicationContext()) + "/" + Integer.toString(mPager.currentPage.getNumPagina()) + "/" + tilename);
		}
		else
		{
			share = new File(edicao.pathDirectory(getApplicationContext()) + "/" + tilename);			
		}
		
		return share;
	}

	private void showToast(final String message)
	{
		runOnUiThread(new Runnable() {
			public void run() {

				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Setting a background resource can replace the view's padding, so the four padding values are
	 * saved before and restored after.
	 */
	public static void setViewBackgroundWithoutResettingPadding(final View v, final int backgroundResId) {
	    final int paddingBottom = v.getPaddingBottom(), paddingLeft = v.getPaddingLeft();
	    final int paddingRight = v.getPaddingRight(), paddingTop = v.getPaddingTop();
	    v.setBackgroundResource(backgroundResId);
	    v.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
	}
	
	/**
	 * Lets the activity tell the latest insert fragment which page id was just shown.
	 */
	interface EncarteSelected
	{
		void onPageShowed(int paginaID);
	}
	
	/**
	 * Registry of page id and TouchImageView pairs that fragments fill in addSts. findTouchImage
	 * falls back to it when findViewById cannot find the image.
	 */
	private static ArrayList<StructViewPage> sts = new ArrayList<StructViewPage>();
	
	/**
	 * Matches entries for id or for id - 1. The loop does not stop at the first match, so when
	 * several entries match, the last one wins.
	 */
	public static TouchImageView findTouchImage(int id)
	{
		TouchImageView img = null;
		
		for(StructViewPage structViewPage: sts)
		{
			if(structViewPage.page == id || structViewPage.page == (id - 1))
			{
				img = structViewPage.img;
			}
		}

		return (img != null) ? img : null;
	}

	/**
	 * Pops the last jump origin and converts it when the orientation has changed since then.
	 * Landscape now and portrait before gives (pos + 1) / 2, so 5 becomes 3. Portrait now and
	 * landscape before gives pos * 2 - 1, so 3 becomes 5. With an empty stack, the normal Back
	 * runs.
	 */
	@Override
	public void onBackPressed()
	{
		try
		{
			Nav nav = pilha_navegacao.pop();
			
			int pos;

			if(is_landscape && !nav.is_landscape)
			{
				pos = (nav.pos + 1) / 2;
			}
			else if(!is_landscape && nav.is_landscape)
			{
				pos = nav.pos * 2 - 1;
			}
			else
			{
				pos = nav.pos;
			}
			
			mPager.setCurrentItem(pos);
		}
		catch (EmptyStackException e)
		{
			super.onBackPressed();
		}
	}
	
	/**
	 * Builds one pager page: a spinner or message while the page is missing, a configured web view
	 * for an insert, or a TouchImageView with overlay views for a normal page. It also cleans up
	 * the shared registries when destroyed.
	 */
	@SuppressLint({ "ValidFragment", "NewApi" })
	public static class ImageFragment extends Fragment
	{		
		Edicao e;
		Pagina pagina;
		public RelativeLayout layout;
		public TouchImageView touchImageView;
		DownloadService.PageDownloadListener pageListener;
		
		// One StructViewPage per fragment, used by both addSts and removeSts. Removal therefore
		// targets the same object that was added.
		private StructViewPage st = new StructViewPage();
		
		static ImageFragment newInstance(Edicao e, Pagina pagina)
		{
			ImageFragment f = new ImageFragment();

			Bundle args = new Bundle();
			args.putSerializable("pagina", pagina);
			args.putSerializable("edicao", e);
			f.setArguments(args);

			return f;
		}

		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);

			pagina = (getArguments() != null) ? (Pagina) getArguments().getSerializable("pagina") : null;
			e = (getArguments() != null) ? (Edicao) getArguments().getSerializable("edicao") : null;
			
			// When the download service reports this page, notifyDataSetChanged is posted to the
			// UI thread. Because the adapter returns POSITION_NONE, the pager then rebuilds its
			// fragments and the downloaded image appears.
			pageListener = new DownloadService.PageDownloadListener()
			{
				@Override
				public void onPageDownloaded(final Pagina _pagina)
				{
					if(_pagina.getId() == pagina.getId())
					{
						header.post(new Runnable()
						{
							@Override
							public void run()
							{
								mAdapter.notifyDataSetChanged();
							}
						});
					}
				}
			};
		}
		
		private void addSts(int id, TouchImageView img)
		{
			st.page = id;
			st.img = img;
			
			sts.add(st);
		}
		
		private void removeSts(int id)
		{
			st.page = id;
			
			sts.remove(st);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			// A layout that is already set means the view is being rebuilt, so the stale entry is
			// removed from layouts first.
			if(this.layout != null)
			{
				layouts.remove(pagina.getId());
				this.layout = null;
			}

			// The first fragment built sets currentPage when none has been chosen yet, so the code
			// that reads it never sees null.
			if(mPager.currentPage == null)
			{
				mPager.currentPage = pagina;
			}

			OnClickListener clickListener = new OnClickListener() {
				@Override
				public void onClick(View v)
				{
					thumbsVisible = !thumbsVisible;
					updateThumbVisibility();
				}
			};

			layout = new RelativeLayout(container.getContext());
			layouts.put(pagina.getId(), layout);

			// Pagina nao baixada
			if(!pagina.jaBaixada(getActivity()))
			{
				if(MiscUtils.isConnected())
				{
					synchronized (DownloadService.getPageListeners())
					{
						DownloadService.getPageListeners().add(pageListener);
					}
					ProgressBar pb = new ProgressBar(getActivity());
					
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							 RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					 lp.addRule(RelativeLayout.CENTER_IN_PARENT);
					pb.setLayoutParams(lp);
					
					layout.addView(pb);
					
					pagina.setPaginaNull();
				}
				else
				{
					TextView tx = new TextView(MyApplication.getAppContext());
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							 RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					 lp.addRule(RelativeLayout.CENTER_IN_PARENT);
					 tx.setLayoutParams(lp);
					 tx.setText(R.string.pagina_nao_baixada);
					 tx.setTextSize(PreferenciasTema.getSelectorFontSize());
					layout.addView(tx);
				
					pagina.setPaginaNull();
				}

				return layout;
			}

			if (pagina.isEncarte())
			{
				Encarte encarte = (Encarte) pagina;

				// Replaces the shared static webview, so it always refers to the insert built most
				// recently.
				webview = new WebView(MyApplication.getAppContext());
				comWebViews.add(pagina);

				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, -1);
				lp.addRule(RelativeLayout.CENTER_IN_PARENT);
				webview.setLayoutParams(lp);
				webview.getSettings().setJavaScriptEnabled(true);

				// File access and the JavaScript bridge are enabled only for local inserts, which
				// have no URL and load from the edition folder.
				webview.getSettings().setAllowFileAccess(encarte.getUrlEncarte() == null);
				webview.getSettings().setDatabaseEnabled(true);
				webview.getSettings().setDomStorageEnabled(true);

				webview.getSettings().setLoadWithOverviewMode(true);
				webview.getSettings().setUseWideViewPort(true);
				webview.getSettings().setSupportZoom(false);
		        webview.getSettings().setLoadWithOverviewMode(true);
		        webview.getSettings().setDomStorageEnabled(true);
				
				// Asks the reader before granting geolocation to a page. The answer is given with
				// retain set to false, so the page asks again the next time.
				webview.setWebChromeClient(new WebChromeClient() {
					@Override
					public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
						final GeolocationPermissions.Callback callbackF = callback;
						final String originF = origin;
						new AlertDialog.Builder(getActivity()).setMessage(originF + " quer usar a sua localização")
						.setPositiveButton("Permitir", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) { callbackF.invoke(originF, true, false); }
						}).setNegativeButton("Negar", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) { callbackF.invoke(originF, false, false); }
						}).show();
					}
				});
				webview.getSettings().setGeolocationDatabasePath("/data/data/" + webview.getContext().getPackageName() + "/databases/");
		

				webview.getSettings().setUserAgentString("Admag");
				webview.setWebViewClient(new MyWebClient());
				webview.setDrawingCacheEnabled(true);
				webview.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
				if(encarte.getUrlEncarte() == null)
					webview.addJavascriptInterface(new VelverelWebViewInterface(this, webview), "VelverelWebViewInterface");
				webview.setOverScrollMode(View.OVER_SCROLL_NEVER);
				webview.setSaveEnabled(true);
				webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
				
				if(encarte.getUrlEncarte() != null)
				{
					webview.loadUrl(encarte.getUrlEncarte());		
				}
				else
				{
					final String path = edicao.pathDirectory(container.getContext()) + "/anuncios/" +  encarte.getNomeEncarte() + "/index.html";
					// Newer systems load the local index.html directly. Older ones read it into
					// memory, strip src attributes from video tags and load it with the file as
					// base URL so relative resources still resolve.
					if (Build.VERSION.SDK_INT > 10)
					{
						webview.loadUrl("file:///" + path);
					}
					else
					{
						try
						{
							FileInputStream content = new FileInputStream(path);
							StringBuilder builder = new StringBuilder();
							BufferedReader reader = new BufferedReader(new InputStreamReader(content));

							for (String line = null; (line = reader.readLine()) != null;)
							{
								builder.append(line);
							}
							reader.close();
							
							String data = builder.toString();

							// Remove o atributo src das tags <video>
							int video_start = 0;
							// Each pass finds the next "<video" and takes the text up to the
							// following "<". It removes the src="..." attribute from that text and
							// splices the tag back into the page. The loop ends when indexOf
							// returns -1.
							while(video_start != -1)
							{
								video_start = data.indexOf("<video", video_start + 1);
								
								int video_fim = data.indexOf("<", video_start + 1);
								
								if(video_start != -1)
								{
									String tag_video = data.substring(video_start, video_fim);
									
									tag_video = tag_video.replaceAll("src=\"(.*)\"", "");
									
									data = data.substring(0, video_start) + tag_video + data.substring(video_fim);
								}
							}
							
							webview.loadDataWithBaseURL("file:///" + path, data, "text/html", "UTF-8", null);
						}
						catch (Exception e)
						{
							LogTab.e(Constants.getLoggerName(), "", e);
						}
					}
					
					final WebView webviewEncarte = webview;
					// Replaced each time a local insert is built. The check on pagina_id makes it
					// call onShow only for its own page.
					encarteSelectedInterface = new EncarteSelected()
					{
						@Override
						public void onPageShowed(int pagina_id) 
						{
							if(pagina_id == pagina.getId())
							{
								webviewEncarte.loadUrl("javascript:velverel.onShow()");
								jaMostrouOnShow = true;
							}
						}
					};
				}

				layout.addView(webview);
			}
			else
			{
				touchImageView = new TouchImageView(MyApplication.getAppContext());

				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, -1);
				lp.addRule(RelativeLayout.CENTER_IN_PARENT);
				touchImageView.setLayoutParams(lp);
				
				touchImageView.setOnClickListener(clickListener);

				try
				{
					// If the page image cannot be set up, the SD error dialog opens, and its OK
					// button finishes the activity.
					touchImageView.setPagina(e, pagina, displayWidth, displayHeight, is_landscape);
				}
				catch (Exception e)
				{
					getActivity().showDialog(DIALOG_ERRO_SD);
				}

				// && binds tighter than ||. The image becomes active if it is the pending
				// last_page or the current page. last_page then becomes -1 so that later fragments
				// do not claim it.
				if (last_page != -1 && last_page == pagina.getIndice() || pagina.getId() == mPager.currentPage.getId())
				{
					touchImageView.setAtivo();
					if (lastImageViewAlta != null)
					{
						lastImageViewAlta.setInativo();
					}
					lastImageViewAlta = touchImageView;
					last_page = -1;
				}

				// Records every click in the statistics, then dispatches on the interaction type:
				// navegacao, link, video, image or audio.
				InteratividadeListener interatividadeListener = new InteratividadeListener()
				{
					@Override
					public void onClick(Interatividade inter)
					{
						Estatisticas.marcaInteratividadeClicada(inter.getInteratividadeID());
						if (inter.getTipo().equals("navegacao"))
						{
							// The target is a 1-based page number, so "8" becomes index 7 in
							// portrait. In landscape it is mapped with findIndexLand. The current
							// position is pushed before jumping so Back can return.
							int position = Integer.parseInt(inter.getIrPara()) - 1;
							if(is_landscape)
							{
								position = PaginasManager.getInstance(e).findIndexLand((inter.getIrPara()));
							}

							pilha_navegacao.push(new Nav(mPager.currentPage.getId(), is_landscape));
							mPager.setCurrentItem(position);
						}
						else if (inter.getTipo().equals("link"))
						{
							String link = null;
							if (inter.getIrPara().startsWith("mailto:"))
							{
								interclick = true;

								Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse(inter.getIrPara()));
								startActivity(Intent.createChooser(mail, "Enviar de E-mail:"));

							}
							else
							{
								if (inter.getIrPara().contains("ext:http") || inter.getIrPara().contains("ext-http") || inter.getIrPara().contains("gap-iab://http") || inter.getIrPara().contains("system:http"))
								{
									if (inter.getIrPara().contains("ext:"))
										link = inter.getIrPara().replace("ext:http", "http");
									else if (inter.getIrPara().contains("ext-http"))
										link = inter.getIrPara().replace("ext-http", "http");
									else if (inter.getIrPara().contains("gap-iab:"))
										link = inter.getIrPara().replace("gap-iab://http", "http:");
									else if (inter.getIrPara().contains("system:"))
										link = inter.getIrPara().replace("system:http", "http");
								}
								if(link == null && !inter.getIrPara().startsWith("http"))
										link = "http://" + inter.getIrPara();

								if(inter.getIrPara().contains("https://play.google.com/store/apps/details?id=") && Constants.hasPlayStore())
								{
									link = inter.getIrPara().replace("https://play.google.com/store/apps/", "market://");
								}
								else if(inter.getIrPara().contains("http://play.google.com/store/apps/details?id=") && Constants.hasPlayStore())
								{
									link = inter.getIrPara().replace("http://play.google.com/store/apps/", "market://");
								}

								if(link == null)
									link = inter.getIrPara();

								Uri uri = Uri.parse(link);
								Intent intent = new Intent(Intent.ACTION_VIEW, uri);

								interclick = true;
								startActivity(intent);
							}
						}
						else if (inter.getTipo().equals("video"))
						{
							InteratividadeVideo ix_video = (InteratividadeVideo) inter;
							if(ix_video.isFullScreenVideo())
							{
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setDataAndType(Uri.fromFile(ix_video.file_video(getActivity())), "video/*");

								interclick = true;
								startActivity(intent);
							}
							else
							{
								// The first tap on an inline video shows it and starts it after a
								// one-second delay. Later taps only show or hide its controls.
								final VideoPlayer vp = (VideoPlayer) layout.findViewById(inter.getInteratividadeID());
								if(vp == null)
									return;

								if(vp.getVisibility() == View.GONE)
								{
									vp.setVisibility(View.VISIBLE);
									
									vp.postDelayed(new Runnable()
									{
										@Override
										public void run()
										{
											vp.init();
										}
									}, 1 * 1000);
								}
								else
								{
									vp.showHideControls();
								}
							}
						}
						else if (inter.getTipo().equals("image"))
						{
							// Clears the box of every interaction on the page. Only a full-screen
							// image then opens ImagesActivity, with interclick set.
							Intent intent = new Intent(getActivity(), ImagesActivity.class);

							for(Interatividade interatividade: inter.getInteratividadePagina().getInteratividades())
							{
								interatividade.setBox(null);
							}
							
							InteratividadeImagem ix_image = (InteratividadeImagem) inter;
							if(ix_image.isFullScreenImagem())
							{
								intent.putExtra("interatividade", inter);

								interclick = true;
								startActivity(intent);
							}
						}
						else if (inter.getTipo().equals("audio"))
						{
							InteratividadeAudio ix_audio = (InteratividadeAudio) inter;
							playAudio(ix_audio, getActivity());
						}
					}
				};

				touchImageView.setInteratividadeListener(interatividadeListener);
				touchImageView.setId(pagina.getId());

				layout.addView(touchImageView);
				
				// Overlay positions use the image's reference rectangle and scale at build time.
				// content_ixs and ixs_views are parallel lists, so index i in one matches index i
				// in the other.
				final int ref_left = (int) touchImageView.retangulo_referencia.left;
				final int ref_top = (int) touchImageView.retangulo_referencia.top;
				final float scale = touchImageView.getScale();

				final ArrayList<Interatividade> content_ixs = new ArrayList<Interatividade>();
				final ArrayList<View> ixs_views = new ArrayList<View>();

				final ArrayList<Interatividade> content_ixs2 = new ArrayList<Interatividade>();
				final ArrayList<View> ixs_views2 = new ArrayList<View>();
				
				for (Interatividade inter : pagina.getInteratividades())
				{
					setInteratividade(inter, container, scale, ref_left, ref_top, content_ixs, ixs_views);
				}
				
				// In a landscape two-page spread, the next page's interactions are placed relative
				// to the second reference rectangle and kept in their own parallel lists.
				if(is_landscape && !pagina.isSingle() && pagina.nextPage() != null)
				{
					int ref_left2 = (int) touchImageView.retangulo_referencia2.left;
					int ref_top2 = (int) touchImageView.retangulo_referencia2.top;
					
					for (Interatividade inter : pagina.nextPage().getInteratividades())
					{
						setInteratividade(inter,  container, scale, ref_left2, ref_top2, content_ixs2, ixs_views2);
					}
				}
				
				// Every move or zoom recomputes each overlay's position and size from the new
				// scale. Text boxes rescale their font, and html views set their initial scale to
				// 100 * scale (150 at scale 1.5). For video, the first cover player of this page
				// is hidden.
				touchImageView.moveOrZoomListener = new MoveOrZoomListener()
				{
					@Override
					public void onMoved()
					{
						final float scale = touchImageView.getScale();
						final int ref_left = (int) touchImageView.retangulo_referencia.left;
						final int ref_top = (int) touchImageView.retangulo_referencia.top;
						
						int i = 0;
						for (View v: ixs_views)
						{
							if(content_ixs.get(i).getTipo().equals("box_texto"))
							{
								TextView tx = ((TextView) v);
								tx.setTextSize(((InteratividadeBoxTexto) content_ixs.get(i)).getFontSize() * scale);
							}
							else if(content_ixs.get(i).getTipo().equals("html"))
							{
								WebView wv = (WebView) v;
								wv.setInitialScale((int) (100 * scale));
							}
							else if(content_ixs.get(i).getTipo().equals("video") && !videoPlayer.isEmpty())
							{
								for (VideoPlayer vp : videoPlayer)
								{
									if (vp.isPageCover(pagina))
									{
										vp.setVisibility(View.GONE);
										break;
									}
								}
							}
							
							try
							{
								v.setLayoutParams(getLayoutParamsInter(ref_left, ref_top, scale, content_ixs.get(i)));
							}
							catch (Exception e)
							{
								LogTab.e(Constants.getLoggerName(), "", e);
							}
							i++;
						}
						
						if(is_landscape && !pagina.isSingle() && pagina.nextPage() != null)
						{
							int ref_left2 = (int) touchImageView.retangulo_referencia2.left;
							int ref_top2 = (int) touchImageView.retangulo_referencia2.top;
							
							int j = 0;
							for (View v: ixs_views2)
							{
								if(content_ixs2.get(j).getTipo().equals("box_texto"))
								{
									TextView tx = ((TextView) v);
									tx.setTextSize(((InteratividadeBoxTexto) content_ixs2.get(j)).getFontSize() * scale);
								}
								else if(content_ixs2.get(j).getTipo().equals("html"))
								{
									WebView wv = (WebView) v;
									wv.setInitialScale((int) (100 * scale));
								}
								else if(content_ixs2.get(j).getTipo().equals("video") && !videoPlayer.isEmpty())
								{
									for (VideoPlayer vp : videoPlayer)
									{
										if (vp.isPageCover(pagina))
										{
											vp.setVisibility(View.GONE);
											break;
										}
									}
								}
								
								try
								{
									v.setLayoutParams(getLayoutParamsInter(ref_left2, ref_top2, scale, content_ixs2.get(j)));
								}
								catch (Exception e)
								{
									LogTab.e(Constants.getLoggerName(), "", e);
								}
								j++;
							}
						}
					}
				};

				// The edition's first page starts its autoplay content here, only once per
				// activity lifetime. onDestroy resets the flag.
				if (pagina.getId() == paginasManager.getPagina(0).getId() && !ja_mostrei_primeiro_video)
				{
					playAutoIx(pagina, getActivity());
					ja_mostrei_primeiro_video = true;
				}

				addSts(pagina.getId(), touchImageView);
			}

			return layout;
		}

		// Creates one overlay per interaction. Inline images become ImageGallery, file-based
		// inline videos start hidden, text boxes render HTML, and html interactions load a
		// transparent web view. Each overlay's id is the interaction id so it can be found later.
		// Full-screen images and videos, and videos not from a file, get no overlay.
		private void setInteratividade(Interatividade inter, ViewGroup container, float scale, int ref_left, int ref_top, ArrayList<Interatividade> content_ixs, ArrayList<View> ixs_views)
		{
			if (inter.getTipo().equals("image"))
			{
				InteratividadeImagem ix_image = (InteratividadeImagem) inter;
				if(!ix_image.isFullScreenImagem())
				{
					ImageGallery image_gallery = new ImageGallery(container.getContext());
					image_gallery.init(ix_image, (int) (ix_image.getBox().width() * scale), (int) (ix_image.getBox().height() * scale));
					image_gallery.setLayoutParams(getLayoutParamsInter(ref_left, ref_top, scale, inter));

					content_ixs.add(ix_image);
					ixs_views.add(image_gallery);
					image_gallery.setId(inter.getInteratividadeID());
					this.layout.addView(image_gallery);
				}
			}
			else if (inter.getTipo().equals("video"))
			{
				InteratividadeVideo ix_video = (InteratividadeVideo) inter;

				if(!ix_video.isFullScreenVideo() && ix_video.getOrigem() == InteratividadeVideo.ARQUIVO)
				{
					VideoPlayer videoplayer = new VideoPlayer(container.getContext());
					videoplayer.setLayoutParams(getLayoutParamsInter(ref_left, ref_top, scale, inter));
					videoplayer.setIx(ix_video);
					videoplayer.setVideoFile(ix_video.file_video(getActivity()));

					content_ixs.add(ix_video);
					ixs_views.add(videoplayer);
					videoplayer.setId(inter.getInteratividadeID());
					videoplayer.setVisibility(View.GONE);
					
					if (videoplayer.isPageCover(pagina))
					{
						videoPlayer.add(videoplayer);
					}
					this.layout.addView(videoplayer);
				}
			}
			else if (inter.getTipo().equals("box_texto"))
			{
				InteratividadeBoxTexto ix_texto = (InteratividadeBoxTexto) inter;

				TextView textview = new TextView(getActivity());
				textview.setLayoutParams(getLayoutParamsInter(ref_left, ref_top, scale, inter));
				textview.setText(Html.fromHtml(ix_texto.getHtml()));
				textview.setBackgroundColor(ix_texto.getCorFundo());
				textview.setTypeface(ix_texto.getFonte());
				textview.setTextSize(ix_texto.getFontSize() * scale);

				content_ixs.add(ix_texto);
				ixs_views.add(textview);
				textview.setId(inter.getInteratividadeID());
				this.layout.addView(textview);
			}
			else if (inter.getTipo().equals("html"))
			{
				InteratividadeHTML ix_html = (InteratividadeHTML) inter;

				WebView webview = new WebView(getActivity());
				webview.setLayoutParams(getLayoutParamsInter(ref_left, ref_top, scale, inter));
				webview.setInitialScale((int) (100 * scale));
				webview.getSettings().setJavaScriptEnabled(true);
				webview.getSettings().setAllowFileAccess(true);
				webview.getSettings().setDatabaseEnabled(true);
				webview.getSettings().setDomStorageEnabled(true);
				webview.getSettings().setLoadWithOverviewMode(true);
				webview.getSettings().setUseWideViewPort(true);
				webview.getSettings().setSupportZoom(true);
				webview.setVerticalScrollBarEnabled(false);
				webview.setHorizontalScrollBarEnabled(false);
				webview.setSaveEnabled(true);
				webview.setWebChromeClient(new WebChromeClient());
				webview.setBackgroundColor(0x00000000); 
				webview.setOnTouchListener(new OnTouchListener()
				{
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						// Touches on an html overlay are forwarded to the page image at the same
						// point. Returning false lets the web view handle the touch too.
						touchImageView.acionaInteratividade(event.getX(), event.getY());
						
						return false;
					}
				});
				
				webview.loadUrl("file:///" + ix_html.getPathHTML());

				content_ixs.add(ix_html);
				ixs_views.add(webview);
				
				webview.setId(inter.getInteratividadeID());

				ViewerActivity.comWebViews.add(pagina);
				this.layout.addView(webview);
			}
		}
		
		// Size is the box scaled and rounded up; the margins are the scaled box offset truncated,
		// plus the reference origin. A 100x50 box at (20, 40), at scale 1.5 with reference (10,
		// 0), gives 150x75 at margins (40, 60).
		private RelativeLayout.LayoutParams getLayoutParamsInter(int ref_left, int ref_top, float scale, Interatividade inter)
		{
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) Math.ceil(inter.getBox().width() * scale), (int) Math.ceil(inter.getBox().height() * scale));
			lp.setMargins((int) (inter.getBox().left * scale) + ref_left, (int) (inter.getBox().top * scale) + ref_top, 0, 0);

			return lp;
		}
		
		// Removes this page from layouts and the registry, and drops its cover video players and
		// its download listener. The shared web view is torn down only when interclick is false
		// and no page with web views remains. The page image's bitmaps are cleared last.
		@Override
		public void onDestroy()
		{
			layouts.remove(pagina.getId());
			removeSts(pagina.getId());
			
			if ((pagina.isEncarte() || pagina.temInterHtml()) && !interclick)
			{
				comWebViews.remove(pagina);
				if(webview != null && comWebViews.isEmpty())
				{
					webview.loadData("<html> ... </html>", "text/html", "UTF-8");
					((ViewGroup) webview.getParent()).removeView(webview);
					webview = null;
				}
			}

			if (!videoPlayer.isEmpty())
			{
				Iterator<VideoPlayer> iterator = videoPlayer.iterator();
				while (iterator.hasNext())
				{
					VideoPlayer vp = iterator.next();
					if (vp.isPageCover(pagina))
					{
						iterator.remove();
					}
				}
			}
			jaMostrouOnShow = false;
			synchronized (DownloadService.getPageListeners())
			{
				DownloadService.getPageListeners().remove(pageListener);
			}
			
			if(touchImageView != null)
			{
				touchImageView.clearBitmaps();
			}
						
			super.onDestroy();
		}
		
		@Override
		public void onPause()
		{
			super.onPause();
			// Tile bitmaps are dropped while paused. Insert pages have no image to clear.
			if(!pagina.isEncarte() && touchImageView != null)
			{
				touchImageView.clearTileBitmaps();
			}
		}

		// After each load, repeats onShow if an insert has already been shown. It also loads a
		// pending imageChooser result once the insert's index.html is ready.
		class MyWebClient extends WebViewClient
		{
			public void onPageFinished(WebView view, String url)
			{
				if(ViewerActivity.jaMostrouOnShow)
				{
					view.loadUrl("javascript:velverel.onShow()");

				}
				
				if(imageChooser != null)
				{
					if(pagina.isEncarte() && url.contains("index.html"))
					{
						view.loadUrl(imageChooser);
						imageChooser = null;
					}
				}
			}
			
			/**
			 * ext:, ext-, gap-iab: and system: URLs are stripped, loaded in the view and also
			 * opened externally. mailto opens an e-mail chooser. The velverel:checkdeviceid,
			 * facebook:checkloginstatus and facebook:logout commands answer the page through
			 * JavaScript and return true. facebook:login is answered only when publish_stream has
			 * been granted, and then still falls through to super.
			 */
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				if (url.startsWith("ext:"))
				{
					url = url.replace("ext:", "");
					view.loadUrl(url);
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(i);
				}

				if (url.startsWith("ext-"))
				{
					url = url.replace("ext-", "");
					view.loadUrl(url);
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(i);
				}

				if (url.startsWith("gap-iab:"))
				{
					url = url.replace("gap-iab://http", "http:");
					view.loadUrl(url);
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(i);
				}

				if (url.startsWith("system:"))
				{
					url = url.replace("system:", "");
					view.loadUrl(url);
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(i);					
				}
				
				if (url.startsWith("mailto:"))
				{
					Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
					startActivity(Intent.createChooser(mail, "Enviar de E-mail:"));
				}
				
				if (url.equals("velverel:checkdeviceid"))
				{
					String deviceID = MiscUtils.getUniqueInstallationID(getActivity());

					
					view.loadUrl("javascript:velverel.setDeviceID('" + deviceID + "')");
					return true;
				}

				else if (url.equals("facebook:checkloginstatus"))
				{
					view.loadUrl("javascript:facebook.isLogged(" + ((mSimpleFacebook.getSession()).isOpened() ? "true" : "false") + ")");
					return true;
				}

				else if (url.equals("facebook:login") && mSimpleFacebook.getGrantedPermissions().contains("publish_stream"))
				{
					view.loadUrl("javascript:facebook.onLogin()");
				}

				if (url.equals("facebook:logout"))
				{
					view.loadUrl("javascript:facebook.onLogout()");
					return true;
				}
		
				return super.shouldOverrideUrlLoading(view, url);
			}	
		}
	}

	/**
	 * Returning POSITION_NONE makes every notifyDataSetChanged rebuild all the fragments.
	 * onResume, page downloads and state restore all depend on that.
	 */
	private static class MyAdapter extends FragmentStatePagerAdapter
	{
		Edicao e;

		public MyAdapter(FragmentManager fm, Edicao e)
		{
			super(fm);
			this.e = e;
		}

		@Override
		public int getCount()
		{
			return paginasManager.getNumPages();
		}

		@Override
		public Fragment getItem(int position)
		{
			return ImageFragment.newInstance(e, paginasManager.getPagina(position));
		}

		@Override
		public int getItemPosition(Object object)
		{
			return POSITION_NONE;
		}
	}

	/**
	 * When shown, the strip and header appear, plus the audio controls only while audio_visible is
	 * true. When hidden, every popup goes, including the share popup, and the share button's
	 * background is reset to its normal state.
	 */
	private static void updateThumbVisibility()
	{
		if (thumbsVisible)
		{
			thumbLayout.setVisibility(View.VISIBLE);
			header.setVisibility(View.VISIBLE);
			
			if(audio_visible)
			{
				popup_audio.setVisibility(View.VISIBLE);
				seta_popup_audio.setVisibility(View.VISIBLE);
				audio_button.setVisibility(View.VISIBLE);
			}
			else
			{
				popup_audio.setVisibility(View.GONE);
				seta_popup_audio.setVisibility(View.GONE);
				audio_button.setVisibility(View.GONE);
			}
		}
		else
		{
			thumbLayout.setVisibility(View.GONE);
			header.setVisibility(View.GONE);
			popup_audio.setVisibility(View.GONE);
			seta_popup_audio.setVisibility(View.GONE);
			popup_share.setVisibility(View.GONE);
			seta_popup_share.setVisibility(View.GONE);
			setViewBackgroundWithoutResettingPadding(share, R.drawable.navbar_button);
		}
	}
	
	/**
	 * Ids passed to showDialog and handled in onCreateDialog.
	 */
	static final int DIALOG_SHARE = 0;
	static final int DIALOG_ENVIANDO = 1;
	static final int DIALOG_SUCESSO = 2;
	static final int DIALOG_ERRO_SD = 3;

	/**
	 * Runs on the UI thread so publish callbacks from other threads can use it. The success dialog
	 * is dismissed after one second.
	 */
	private void showSucessAndHide()
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				showDialog(DIALOG_SUCESSO);

				Handler h = new Handler();
				h.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						dismissDialog(DIALOG_SUCESSO);
					}
				}, 1 * 1000);
			}
		});
	}

	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;

		switch(id) {
		
		// Returns no dialog; its only effect is to toggle the share popup and the share button's
		// active background.
		case DIALOG_SHARE:
			share_visible = !share_visible;
			if(share_visible)
			{
				popup_share.setVisibility(View.VISIBLE);
				seta_popup_share.setVisibility(View.VISIBLE);
				setViewBackgroundWithoutResettingPadding(share, R.drawable.navbar_button_active);
			}
			else
			{
				popup_share.setVisibility(View.GONE);
				seta_popup_share.setVisibility(View.GONE);
				setViewBackgroundWithoutResettingPadding(share, R.drawable.navbar_button);
			}
		break;

		case DIALOG_ENVIANDO:
			ProgressDialog pdialog = new ProgressDialog(this);
				pdialog.setMessage(getString(R.string.dialog_enviando));
			dialog = pdialog;
		break;

		case DIALOG_SUCESSO:
			dialog = new Dialog(this);
				dialog.setTitle(R.string.dialog_sucesso);
		break;
		
		case DIALOG_ERRO_SD:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.titulo_erro_sd);
			builder.setMessage(R.string.erro_sd);
			builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					finish();
				}
		      });
			
			dialog = builder.create();
		break;
		}
		
		return dialog;
	}

	@Override
	public void onLowMemory()
	{
		LogTab.w(Constants.getLoggerName(), "Sem memoria");
		super.onLowMemory();
	}
	
	/**
	 * Set before starting any external intent (links, videos, images, Facebook). The next onPause
	 * then keeps insert and edition reading open, onResume skips restarting them, and fragments
	 * keep their web views. onResume clears it again.
	 */
	private static boolean interclick = false;

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Saves the page id; onCreate reads it back under "currentPage" when the activity is
		// recreated.
		if(mPager.currentPage != null)
		{
			outState.putSerializable("currentPage", mPager.currentPage.getId());
		}
	}

	@Override
	protected void onDestroy()
	{
		// Stores the last page read, by id and by landscape index, for the "continue reading"
		// prompt. It also resets the static layouts map and the first-video flag so a new viewer
		// starts clean.
		LogTab.i(Constants.getLoggerName(), "Destroy ViewerActivity " );
		
		if(mPager.currentPage != null)
		{
			edicao.setUltimaPaginaLida(MyApplication.getAppContext(), mPager.currentPage.getId(), mPager.currentPage.getIndexLandscape());
		}
		
		layouts = new SparseArray<RelativeLayout>();
		ja_mostrei_primeiro_video = false;
		
		mAdapter.notifyDataSetChanged();
		
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		LogTab.i(Constants.getLoggerName(), "Pausando... ");
		
		// Counts the current page as read only when its time passes the minimum. An insert or the
		// whole edition is closed only when not leaving through interclick.
		if (ultima_pagina != null && (System.currentTimeMillis() - tempoInicioLeituraPagina) > Estatisticas.getTempoMinimoLeituraPagina())
		{
			Estatisticas.marcaPaginaLida(ultima_pagina.getPaginaID(), (System.currentTimeMillis() - tempoInicioLeituraPagina));
			EstatisticasGA.paginaLidaGA(Constants.getTitleID(), edicao.getId(),  ultima_pagina.getPaginaID(), edicao.getTitulo(), Constants.getIdAdvertising());
		}

		if(ultimo_encarte != null && !interclick)
		{
			Estatisticas.fimLeituraEncarte(edicao, ultimo_encarte);
		}
		
		if(!interclick)
		{
			Estatisticas.finalizaLeituraEdicao();
		}
		
		// Audio stops on every pause, and audio_visible and currentSong are reset with it.
		if(mediaPlayer != null)
		{
			mediaPlayer.stop();
		}

		overridePendingTransition(R.anim.right_out, R.anim.left_in);
		audio_visible = false;
		currentSong = null;
		visible = false;
		
		super.onPause();
	}

	public static void setInterclick(boolean interclick)
	{
		ViewerActivity.interclick = interclick;
	}
	
	@Override
	protected void onResume()
	{
		mAdapter.notifyDataSetChanged();
		LogTab.i(Constants.getLoggerName(), "Resumindo... ");
		
		// Page time and edition reading restart only on a normal return. Returning from an
		// external intent keeps the earlier start times.
		if (!interclick)
		{
			ultima_pagina = mPager.currentPage;
			tempoInicioLeituraPagina = System.currentTimeMillis();
			Estatisticas.inicioLeituraEdicao(edicao.getId());
		}
		
		overridePendingTransition(R.anim.left_out, R.anim.right_in);
		interclick = false;
		visible = true;
		super.onResume();
		// Fetched here so the Facebook login, publishing and web client calls always use an
		// instance tied to the resumed activity.
		mSimpleFacebook = SimpleFacebook.getInstance(this);
	}

	public static RectF getrLeft()
	{
		return rLeft;
	}

	public static RectF getrRight()
	{
		return rRight;
	}
	/**
	 * Set in onCreate and read by fragments, for example to build a local insert's path, and by
	 * every statistics call.
	 */
	public static Edicao edicao;
}

/*
 * Shows a video inside a page: a thumbnail, a VideoView, a seek bar and a control panel, all
 * loaded from the inflated layout. Tapping the thumbnail or calling init starts playback and a
 * background thread that reads the position once a second and posts it to the seek bar. When the
 * interaction enables controls, they are shown and a second thread hides them after six seconds.
 * setIx must be called before any tap or start, because the listeners and playback methods read
 * ix_video without a null check.
 */
package com.velverel.VivaMoambique.Telas.Visualizador;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.velverel.VivaMoambique.Constants;
import com.velverel.VivaMoambique.Dados.InteratividadeVideo;
import com.velverel.VivaMoambique.Dados.Pagina;
import com.velverel.VivaMoambique.R;
import com.velverel.VivaMoambique.Utils.LogTab;

import java.io.File;

/**
 * Classe que desenha e controla o botão de vídeo
 */
public class VideoPlayer extends RelativeLayout 
{
	VideoView videoview;
	ImageView thumbvideo;
	SeekBar progresso;
	ImageButton playpause;
	ImageButton fullscreen;
	RelativeLayout controles;
	/**
	 * Each holds the latest worker, so that creating a new one can first interrupt the old one.
	 */
	private Thread hideThread;
	private Thread progressoThread;
	
	InteratividadeVideo ix_video;
	/**
	 * Set to the first page passed to isPageCover and kept after that.
	 */
	Pagina pag;
	
	/**
	 * Construtor padrão da View
	 * @param context: Contexto
	 */
	public VideoPlayer(Context context) 
	{
		super(context);
		
		// Because attachToRoot is true, the layout's children are added to this view, so the
		// findViewById calls below find them.
		LayoutInflater.from(context).inflate(R.layout.video_player, this, true);
        videoview = (VideoView) findViewById(R.id.video);
        thumbvideo = (ImageView) findViewById(R.id.videothumb);
        progresso = (SeekBar) findViewById(R.id.progresso);
    	playpause = (ImageButton) findViewById(R.id.playpause);
    	fullscreen = (ImageButton) findViewById(R.id.fullscreen);
    	controles = (RelativeLayout) findViewById(R.id.controles);
    	
    	playpause.setImageResource(R.drawable.play_button);
    	
    	//Dispara o vídeo ao tocar na miniatura
    	thumbvideo.setOnClickListener(disparar_video);
    	
    	//Executa em Fullscreen
    	fullscreen.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
		        intent.setDataAndType(Uri.fromFile(ix_video.file_video(getContext())), "video/*");
		        getContext().startActivity(intent);
		        ViewerActivity.setInterclick(true);
			}
		});
    	
    	videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer mp) 
			{
			}
		});
    	
    	progresso.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) 
			{				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) 
			{				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
			{
				// setProgress from the polling thread also fires this listener with fromUser
				// false. Only user drags seek, which prevents a feedback loop. Progress is in
				// milliseconds because the maximum is the duration.
				if(fromUser && videoview != null)
				{
					videoview.seekTo(progress);
					// Restarts the hide timer, so the controls stay visible while the user is
					// dragging.
					if(ix_video.isMostrarControlesVideo())
						waitAndHideControls();
				}
			}
		});
    	
    	playpause.setOnClickListener(new OnClickListener() 
    	{
			@Override
			public void onClick(View v) 
			{
				playpause();
			}
		});
	}
	
	/**
	 * Gera uma thread que mostra o progresso no SeekBar
	 * @return um novo Thread para ser executa
	 */
	private Thread progressThread()
	{		
		// Interrupting makes the old thread's sleep throw, so it returns and stops updating the
		// bar.
		if(progressoThread != null)
			progressoThread.interrupt();
		progressoThread = new Thread(new Runnable() 
    	{        		
        	@Override
    		public void run() 
        	{
        		int pos = 0;
        		// The duration can be zero or negative before the video is ready. While it is, the
        		// loop keeps going and reads it again on each tick. For example, once a 30000 ms
        		// duration is known, the loop ends after the first tick that reads a position of
        		// 30000 or more.
        		int total = videoview.getDuration();
        		progresso.setMax(total);
    			
        		while(videoview != null && (total <= 0 || pos < total))
        		{
	    			try 
	    			{
	    				Thread.sleep(1000);
	    				pos = videoview.getCurrentPosition();
	    				if(total <= 0)
	    				{
	    					total = videoview.getDuration();
	    					progresso.setMax(total);
	    				}
	    			} 
	    			catch (InterruptedException e) 
	    			{
	    				LogTab.e(Constants.getLoggerName(), "InterruptedException progressThread", e);
	    				return;
	    			}
	    			catch (Exception e) 
	    			{
	    				LogTab.e(Constants.getLoggerName(), "Exception progressThread", e);
	    				return;
	    			}
	    			
	    			//Controla a UI Thread para ser segura
	    			final int fim = pos;
	    			// The value is copied into a final local so the inner Runnable can use it.
	    			// Posting through a view runs the update on the UI thread.
	    			playpause.post(new Runnable() 
	    			{    				
	    				@Override
	    				public void run() 
	    				{
	    					progresso.setProgress(fim);                		
	    				}
	    			});
        		}		
        	}
        });
		// The thread is returned unstarted, so the caller must call start.
		return progressoThread;
	}
	
	/**
	 * Gera uma nova thread para esconder os controles do video
	 */
	private void waitAndHideControls()
	{
		// Cancelling the pending hide makes the six seconds count from this call.
		if(hideThread != null)
		{
			hideThread.interrupt();
			hideThread = null;
		}
		hideThread = new Thread(new Runnable() 
    	{        		
        	@Override
    		public void run() 
        	{
        		try 
    			{
    				Thread.sleep(6000);
    			} 
    			catch (InterruptedException e) 
    			{
    				return;
    			}
    			catch (Exception e) 
    			{
    				return;
    			}
    			
    			//Controla a UI Thread para ser segura
    			playpause.post(new Runnable() 
    			{    				
    				@Override
    				public void run() 
    				{
    					// Runs on the UI thread after six seconds without being interrupted.
    					controles.setVisibility(View.GONE);	                		
    				}
    			});
        	}
        });
		hideThread.start();
	}
	
	public void setIx(InteratividadeVideo ix)
	{
		ix_video = ix;
	}
	
	/**
	 * Define um novo arquivo de vídeo a ser exibido pelo objeto
	 * @param file: Arquivo de vídeo para ser utilizado
	 */
	public void setVideoFile(File file)
	{
		videoview.setVideoURI(Uri.fromFile(file));
        // A frame from the file becomes the thumbnail; if no frame can be made, the image is
        // cleared.
        Bitmap bMap = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Video.Thumbnails.MINI_KIND);
        thumbvideo.setImageBitmap(bMap);
	}
	
	public void playpause()
	{
		if(videoview.isPlaying())
		{
			// Pausing stops the polling and cancels any pending hide, so the controls stay on
			// screen while paused.
			videoview.pause();
			playpause.setImageResource(R.drawable.play_button);
			progressoThread.interrupt();
			if(hideThread != null)
			{
				hideThread.interrupt();
				hideThread = null;
			}
		}
		else
		{
			// Resuming always creates a new polling thread, because the old one was interrupted on
			// pause.
			videoview.start();
			progressThread().start();
			playpause.setImageResource(R.drawable.pause_button);
			if(ix_video.isMostrarControlesVideo())
				waitAndHideControls();
		}
	}
	
	public void stop()
	{
		// Only pauses, so the current position is kept for a later start.
		videoview.pause();
		if(progressoThread != null)
			progressoThread.interrupt();
	}
	
	@Override
	protected void onDetachedFromWindow()
	{
		// Stops the polling so that it does not keep posting to views after this one is removed.
		if(progressoThread != null)
			progressoThread.interrupt();
		super.onDetachedFromWindow();
	}
	
	public void init()
	{
		// Does the same as a thumbnail tap, but without the seek.
		videoview.start();
		thumbvideo.setVisibility(View.GONE);
        Thread pth = progressThread();
        pth.start();
        playpause.setImageResource(R.drawable.pause_button);
        if(ix_video.isMostrarControlesVideo())
        {
        	controles.setVisibility(View.VISIBLE);
        	waitAndHideControls();
        }
	}
	
	public void showHideControls()
	{
		// Does nothing when the interaction disables controls. Showing the controls also schedules
		// their hide.
		if(ix_video.isMostrarControlesVideo())
		{
			if(controles.getVisibility() == VISIBLE)
				controles.setVisibility(View.GONE);
			else
			{
				controles.setVisibility(View.VISIBLE);
				waitAndHideControls();
			}
		}
	}
	
//---------------------------------------------------------------------------------------------------------------------------------------	
//-------------------------------------------------------Eventos de Controle---------------------------------------------------------
//---------------------------------------------------------------------------------------------------------------------------------------
	
	/**
	 * ATRIBUTO: Disparador do vídeo
	 */
	private OnClickListener disparar_video = new OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{			
			videoview.start();
	        // seekTo takes milliseconds, so playback starts three seconds into the video.
	        videoview.seekTo(3000);
            thumbvideo.setVisibility(View.GONE);
            Thread pth = progressThread();
            pth.start();
            playpause.setImageResource(R.drawable.pause_button);
            if(ix_video.isMostrarControlesVideo())
            {
            	controles.setVisibility(View.VISIBLE);
            	waitAndHideControls();
            }
		}
	};
	
	/**
	 * Returns true only when auto-play is on, fullscreen is off, the box matches the page's width
	 * and height exactly, and the page's id equals that of the first page seen. For example, a
	 * 768x1024 box on a 768x1024 page with the same id gives true.
	 */
	public boolean isPageCover(Pagina page)
	{
		if(pag == null)
			pag = page;
		
		if(!ix_video.isAutoPlayVideo() || ix_video.isFullScreenVideo())
			return false;
		
		Rect rect = ix_video.getBox();
		
		return rect.width() == page.getLargura() && rect.height() == page.getAltura() && pag.getId() == page.getId();
	}
}

/*
 * Runs a background thread that decodes tile images into a map it shares with its caller. Callers
 * queue names with addTile, set rodando to true and start the thread. run pops the newest name,
 * loads the file named by the reversed name plus ".jpg" from the edition's directory, and stores
 * the bitmap under the original name. When the stack is empty the thread waits on itself until
 * something notifies it. An interrupt ends the loop.
 */
package com.velverel.VivaMoambique.Telas.Visualizador;

import android.content.Context;
import android.graphics.Bitmap;

import com.velverel.VivaMoambique.Constants;
import com.velverel.VivaMoambique.Dados.Edicao;
import com.velverel.VivaMoambique.Utils.LogTab;
import com.velverel.VivaMoambique.Utils.RobustBitmap;

import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.Stack;

public class TilesWorker extends Thread {

	private boolean rodando = false;
	/**
	 * A stack, so the most recently requested tile is decoded first.
	 */
	private Stack<String> pilhaTiles;
	/**
	 * Shared with the caller; each write holds the map's own lock.
	 */
	private HashMap<String, Bitmap> tileBitmaps;
	private String path_bitmaps;
	
	public Callbacks callbacks;
	
	public TilesWorker(Context context, Edicao edicao, HashMap<String, Bitmap> bitmaps) {
		pilhaTiles = new Stack<String>();
		tileBitmaps = bitmaps;

		path_bitmaps = edicao.pathDirectory(context) + "/";
	}
	
	public void cancelThread() {
		// This drops only the pending names, so a tile that is already being decoded still
		// finishes.
		pilhaTiles.clear();
	}

	synchronized public void setRodando(boolean running) {
		rodando = running;
	}

	synchronized public void addTile(String tilename) {
		
		// The contains check keeps a pending tile from being queued twice.
		if(!pilhaTiles.contains(tilename)) 
		{
			pilhaTiles.push(tilename);
		}
	}

	public void run() {
		try {
			while (rodando) {
				try {
					String tilename = pilhaTiles.pop();


					// For example, the name "ab12" loads the file "21ba.jpg".
					String _tilename = new StringBuffer(tilename).reverse().toString() + ".jpg";
					Bitmap bm = RobustBitmap.decodeBitmap(path_bitmaps + _tilename, 1);

					synchronized(tileBitmaps) {
						
						tileBitmaps.put(tilename, bm);

						// onFinished fires only when no names are left right after a store.
						if (pilhaTiles.size() == 0) {
							if (callbacks != null) {
								callbacks.onFinished();
							}
						}
					}
					
					if (callbacks != null) {
						callbacks.onInvalidate();
					}
					
				} catch (EmptyStackException ex) {					
					// wait() must hold this object's monitor, and it resumes on notify.
					synchronized (this) {
						wait();						
					}
				}
			}						
		} catch (InterruptedException ex) {
			LogTab.i(Constants.getLoggerName(), "thread interrompida");
		}
	}
}

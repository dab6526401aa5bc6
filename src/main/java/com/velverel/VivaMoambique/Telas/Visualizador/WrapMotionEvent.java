/*
 * Thin wrapper that passes each read of action and coordinates straight to the wrapped
 * MotionEvent, for the first pointer or for a given pointer index.
 */
package com.velverel.VivaMoambique.Telas.Visualizador;

import android.view.MotionEvent;

/**
 * Envolve o MotionEvent para ler a acao e as coordenadas de cada ponteiro
 */
public class WrapMotionEvent {

	protected MotionEvent event;

	protected WrapMotionEvent(MotionEvent event) {
		this.event = event;
	}

	public static WrapMotionEvent wrap(MotionEvent event) {
		return new WrapMotionEvent(event);
	}

	public int getAction() {
		return event.getAction();
	}

	public float getX() {
		return event.getX();
	}

	public float getY() {
		return event.getY();
	}

	/**
	 * pointerIndex is an index into the event's current pointers, from 0 up to the pointer count
	 * minus one, not a pointer id.
	 */
	public float getX(int pointerIndex) {
		return event.getX(pointerIndex);
	}

	public float getY(int pointerIndex) {
		return event.getY(pointerIndex);
	}
}

/*
 * Declares one notification, onMoved, which has no arguments.
 */
package com.velverel.VivaMoambique.Telas.Visualizador;

interface MoveOrZoomListener {
	public void onMoved();
}

/*
 * Pairs a RectF box with the Interatividade item it belongs to.
 */
package com.velverel.VivaMoambique.Telas.Visualizador;

import android.graphics.RectF;

import com.velverel.VivaMoambique.Dados.Interatividade;

class RectInteratividade {
	RectF resizedBox;
	Interatividade interatividade;
}

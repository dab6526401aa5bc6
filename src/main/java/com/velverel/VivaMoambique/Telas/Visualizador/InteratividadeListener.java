/*
 * Receives the Interatividade item that a click was made on.
 */
package com.velverel.VivaMoambique.Telas.Visualizador;

import com.velverel.VivaMoambique.Dados.Interatividade;

interface InteratividadeListener {
	public void onClick(Interatividade interatividade);
}

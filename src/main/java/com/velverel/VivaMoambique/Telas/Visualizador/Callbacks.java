/*
 * Receives progress notifications from a TilesWorker as its tiles are decoded.
 */
package com.velverel.VivaMoambique.Telas.Visualizador;

interface Callbacks {
    public void onFinished();
    public void onInvalidate();
}

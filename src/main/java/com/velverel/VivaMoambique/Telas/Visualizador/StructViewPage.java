/*
 * Pairs a TouchImageView with the page number it shows.
 */
package com.velverel.VivaMoambique.Telas.Visualizador;

class StructViewPage {
    public TouchImageView img;
    public int page;
}

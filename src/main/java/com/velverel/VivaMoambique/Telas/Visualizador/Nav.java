/*
 * Holds a page position together with a landscape-orientation flag.
 */
package com.velverel.VivaMoambique.Telas.Visualizador;

class Nav {
	public int pos;
	public boolean is_landscape;

    public Nav(int position, boolean landscape) {
    	pos = position;
    	is_landscape = landscape;
    }
	
}

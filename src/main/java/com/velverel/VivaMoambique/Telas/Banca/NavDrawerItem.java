/*
 * Holds one side-menu entry: a title that can be replaced later and an int icon fixed at
 * construction.
 */
package com.velverel.VivaMoambique.Telas.Banca;

/**
 * Item do menu lateral: titulo e icone
 */
public class NavDrawerItem {

	private String title;
	private int icon;

	public NavDrawerItem(String title, int icon) {
		this.title = title;
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getIcon() {
		return icon;
	}
}

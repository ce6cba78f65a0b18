/*
 * MySjqxglView calls this so that its holder closes the district panel.
 */
package com.rensaza.csdb.sjzx.utils;

/**
 * Closes the district panel.
 */
public interface MySjqxglViewListener {
	void hideMySjqxglView();
}

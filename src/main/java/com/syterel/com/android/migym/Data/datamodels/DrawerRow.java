/*
 * Groups a name, an int icon and a Class reference; only clss is final.
 */
package com.syterel.com.android.migym.Data.datamodels;

public class DrawerRow {
	public String name;
	public int icon;
	public final Class<?> clss;

	public DrawerRow(String name, int icon, Class<?> clss) {
		this.name = name;
		this.icon = icon;
		this.clss = clss;
	}
}

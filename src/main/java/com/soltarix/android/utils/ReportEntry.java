/*
 * Holds one report row; isHeader marks a section title rather than an item.
 */
package com.soltarix.android.utils;

final class ReportEntry
{
	public String title;
	public String value;
	public boolean isHeader;
	public boolean moduleSimulate;
	public String[] tags;

	ReportEntry( )
	{
		super();
	}
}

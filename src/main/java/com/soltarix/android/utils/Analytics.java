/*
 * Collects report rows as a flat list of section headers and items, then renders them to HTML. A
 * header owns the items that follow it, up to the next header. buildReport walks the list once and
 * renders each item with coloured tag labels. It marks a header DEBUG or MISSING when any of its
 * items contain those words. The list is only created by clear(), so clear must run before any add
 * or build call. Callers reach the class through the lazily created shared instance.
 */
package com.soltarix.android.utils;

import java.util.ArrayList;

public class Analytics
{
    private static Analytics instance = null;

    /** The tag that marks an item as missing. */
    public static final String MISSING_TAG = "MISSING";

    public static Analytics getInstance( )
    {
        if( instance == null )
            instance = new Analytics( );
        return instance;
    }

    private ArrayList entries;

    /**
     * Turns each recognised tag into a coloured label, matched without regard to case; null or
     * unknown tags add nothing.
     */
    private static String formatTags( String... tags )
    {
        String result = "";
        for( String tag : tags )
        {
            // Both brackets are removed because buildReport passes the pieces of a list's toString
            // split on ", ": "[MODULE SIMULATE, DEBUG]" gives "[MODULE SIMULATE" and "DEBUG]",
            // which become the plain tags, while an empty list gives "[]", which becomes empty and
            // matches nothing.
            if( tag != null )
                tag = tag.replace( "[" , "]" ).replace( "]" , "" );

            if( "DEBUG".equalsIgnoreCase( tag ) )
                result += " (<font color=\"#FF7F00\">DEBUG</font>)";
            else if( "MISSING".equalsIgnoreCase( tag ) )
                result += " (<font color=\"#FF0000\">MISSING</font>)";
            else if( "MODULE SIMULATE".equalsIgnoreCase( tag ) )
                result += " (<font color=\"#8F00FF\">MODULE SIMULATE</font>)";
            else if( "NOT FOUND".equalsIgnoreCase( tag ) )
                result += " (<font color=\"#4B0082\">NOT FOUND</font>)";
        }
        return result;
    }

    public final void addItem( String text , String value )
    {
        ReportEntry entry = new ReportEntry();
        entry.title = text;
        entry.value = value;
        entry.tags = new String[ 0 ];
        entries.add( entry );
    }

    public final void addItemWithValue( String text , String value , String tag )
    {
        ReportEntry entry = new ReportEntry();
        entry.title = text;
        entry.value = value;
        entry.tags = new String[] { tag };
        entries.add( entry );
    }

    public final void addHeader( String text , boolean moduleSimulate )
    {
        ReportEntry entry = new ReportEntry();
        entry.isHeader = true;
        entry.title = text;
        entry.moduleSimulate = moduleSimulate;
        entries.add( entry );
    }

    public final void clear( )
    {
        entries = new ArrayList( );
    }

    public final String buildReport( )
    {
        String html = "";
        for( int i = 0; i < entries.size(); i++ )
        {
            ReportEntry entry = (ReportEntry) entries.get(i);
            // Rows before the first header are never rendered, since only a header starts output.
            if( entry.isHeader )
            {
                int debugCount = 0;
                int missingCount = 0;
                String blockHtml = "";
                int j = i + 1;
                while( true )
                {
                    if( j >= entries.size() )
                        break;
                    ReportEntry child = ( ReportEntry ) entries.get( j );
                    if( child.isHeader )
                        break;
                    String title = child.title;
                    String value = child.value;
                    String[] tags = child.tags;
                    String tagText = "<ul><li><b>" + title + "</b>: " + value;
                    String tagsHtml = tagText + formatTags( tags );
                    tagsHtml += "</li></ul>";
                    blockHtml += tagsHtml;
                    // split takes a regex, so the parentheses form a group and the count is the
                    // number of DEBUG occurrences anywhere in the rendered item, title and value
                    // included.
                    debugCount += tagsHtml.split( "(DEBUG)" ).length - 1;
                    missingCount += tagsHtml.split( "(MISSING)" ).length - 1;
                    j++;
                }

                ArrayList listTags = new ArrayList();
                if( entry.moduleSimulate )
                    listTags.add( "MODULE SIMULATE" );
                if( debugCount > 0 )
                    listTags.add( "DEBUG" );
                if( missingCount > 0 )
                    listTags.add( "MISSING" );
                String title = entry.title;
                String[] tags = listTags.toString().split( ", " );
                String headerText = "<p><h4><b>     " + title + " ";
                headerText = headerText + formatTags( tags );
                headerText += "</b></h4></p>";
                html += headerText;
                html += blockHtml;
                // The outer loop adds one, so it resumes at the next header, which sits at j.
                i = j - 1;
            }
        }
        return html;
    }
}

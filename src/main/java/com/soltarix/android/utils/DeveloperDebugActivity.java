/*
 * Shows a page of HTML log lines passed in the launching intent under the DEBUG_LOG key. onCreate
 * builds a white layout holding a WebView and gives the action bar an up arrow. It then loads the
 * joined lines, and the up arrow goes back.
 */
package com.soltarix.android.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.RelativeLayout;

public class DeveloperDebugActivity  extends Activity
{
    private RelativeLayout layout;
    private WebView webView;
    private String[] logLines;

    /**
     * Prefixes an explanation and places a rule between lines only, so three lines get two rules;
     * with no extra the page stays blank.
     */
    private void loadLog( )
    {
        if( logLines != null )
        {
            StringBuilder output = new StringBuilder( "This list shows the status of the application configuration. " +
                    "They are marked with (DEBUG) variables in debug, " +
                    "(SIMULATE MODULE) variables in debug in a separate module, " +
                    "(MISSING) variables with a value REQUIRED that are not found. " +
                    "Fill the values \u200b\u200brequired for the proper functioning of application." +
                    "<br><br>" );
            for( int i = 0; i < logLines.length; i++ )
            {
                output.append( logLines[ i ] );
                if( i < logLines.length - 1 )
                    output.append( "<p>------------------------------------------</p>" );
            }

            // The text is rendered as HTML, so log lines may carry their own markup.
            webView.loadDataWithBaseURL( null , output.toString() , "text/html" , "utf-8" , null );
        }
    }

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        Bundle receivedBundle = getIntent().getExtras();
        if( receivedBundle != null )
            logLines = receivedBundle.getStringArray( "DEBUG_LOG" );

        layout = new RelativeLayout( this );
        layout.setBackgroundColor( Color.WHITE );
        this.setContentView( layout );

        webView = new WebView( this );
        layout.addView( webView );

        if( getActionBar( ) != null )
        {
            getActionBar( ).setTitle( "Developer debug" );
            getActionBar( ).setHomeButtonEnabled( true );
            getActionBar( ).setDisplayHomeAsUpEnabled( true );
        }

        // Must run after the WebView is created, since loadLog writes into it.
        loadLog( );
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        switch( item.getItemId( ) )
        {
            // After going back, the item is still passed on to the superclass.
            case android.R.id.home:
                onBackPressed( );
                break;
        }
        return super.onOptionsItemSelected( item );
    }

}

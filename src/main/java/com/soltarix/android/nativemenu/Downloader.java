/*
 * Starts an asynchronous HTTP GET whose binary body FileResponseHandler writes to a given file
 * path, then reports back through the listener held here. Each download call builds a new client
 * and handler, replacing the previous ones.
 */
package com.soltarix.android.nativemenu;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

public final class Downloader
{
	/**
	 * Content types the handler accepts; a response with any other content type goes to its
	 * failure path.
	 */
	private static String[] mimeTypes = new String[]
    {
				"application/octet-stream", "text/xml",
				"application/zip", "application/x-javascript"
	};

    private Context context;
    private AsyncHttpClient client; 
    int requestId;
    /**
     * Read directly by FileResponseHandler, which skips its callbacks when this is null.
     */
    NativeMenuRelay listener;
    // The client holds its response handlers weakly: the running download's handler is kept here.
    private FileResponseHandler responseHandler;

    public Downloader(Context context, NativeMenuRelay listener)
    {
    	this.context = context;
    	this.listener = listener;
    }

    public final void download(String url, String filePath, int id)
    {
    	requestId = 0;
    	client = new AsyncHttpClient();
    	RequestParams requestParams = new RequestParams();
    	responseHandler = new FileResponseHandler(this, mimeTypes, filePath);
    	client.get(context, url, requestParams, responseHandler);
    }
}

/*
 * Receives a binary HTTP response for a Downloader and writes its bytes to the target file. It
 * then tells the owner's listener to refresh when the write succeeds, or to reload when the write
 * or the request fails. Each listener call is skipped when the owner has no listener.
 */
package com.soltarix.android.nativemenu;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.Header;

import com.loopj.android.http.BinaryHttpResponseHandler;

final class FileResponseHandler extends BinaryHttpResponseHandler
{
    private final String filePath;

	private Downloader owner;

	FileResponseHandler(Downloader owner, String[] mimeTypes, String filePath)
	{
		super(mimeTypes);
		this.owner = owner;
		this.filePath = filePath;
	}

	@Override
	public final void onSuccess(byte[] data)
	{
		try
		{
			// FileOutputStream creates the file or truncates an existing one; a path it cannot
			// open raises FileNotFoundException, which ends in a reload below.
			BufferedOutputStream buffer = new BufferedOutputStream(new FileOutputStream(filePath));
			buffer.write(data);
			buffer.flush();
			buffer.close();

            if (owner.listener != null)
            {
                owner.listener.refresh();
            }
		}
		catch (FileNotFoundException e)
		{
            if (owner.listener != null)
            {
            	owner.listener.reload();
            }
		}
		catch (IOException e)
		{
            if (owner.listener != null)
            {
            	owner.listener.reload();
            }
		}
	}

    @Override
    public final void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e)
    {
        // A failed request ends in the same reload as a failed file write.
        if (owner.listener != null)
        {
            owner.listener.reload();
        }
    }

	@Override
	public final void onProgress(int bytesWritten, int totalSize)
	{
	}
}

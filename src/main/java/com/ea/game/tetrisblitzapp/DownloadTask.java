/*
 * Fetches a URL with an HTTP GET on a background thread. The body goes both to a file named 1.zip
 * in the public Downloads directory and into a string that doInBackground returns. Bytes are read
 * and written through ISO-8859-1, which maps each byte to exactly one char and back, so the file
 * holds the same bytes that were received. An IOException is printed and gives a null result.
 */
package com.ea.game.tetrisblitzapp;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends AsyncTask<String, Void, String>
{

    @Override
    protected void onPreExecute()
    {
    }

    // Once the network call is finished, this gets called with the result
    @Override
    protected void onPostExecute(String result)
    {
    }

    @Override
    protected String doInBackground(String... url)
    {

        try
        {
            // Only the first argument passed to execute is used as the URL.
            return downloadData(url[0]);
        }
        catch( IOException ioe )
        {
            ioe.printStackTrace();
            return null;
        }

    }


    private String downloadData(String url) throws IOException
    {
        InputStream inputStream = null;
        try
        {
            URL link = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) link.openConnection();
            conn.setRequestMethod("GET");
            // Starts the query
            conn.connect();

            inputStream = conn.getInputStream();
            return convertToString(inputStream);
        }
        finally
        {
            // Closes the response stream whether the copy finished or threw.
            if( inputStream != null )
                inputStream.close();
        }
    }
    private String convertToString(InputStream inputStream) throws IOException
    {
        File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

        // The name is fixed and the stream does not append, so each download replaces the previous
        // 1.zip.
        File myDir = new File(root, "1.zip" );
        FileOutputStream myFileOutStream = new FileOutputStream(myDir);

        OutputStreamWriter sout = new OutputStreamWriter( myFileOutStream, "ISO-8859-1" );

        // Check the Stream reading
        Reader in = new InputStreamReader(inputStream, "ISO-8859-1");
        char[] readBuffer = new char[512];
        StringBuffer b = new StringBuffer();

        try
        {
            for (int n; (n = in.read(readBuffer)) != -1;)
            {
                if( n > 512 )
                    n = 512;
                b.append(readBuffer, 0, n);

                sout.write(readBuffer, 0, n);

            }
        }
        finally
        {
            // The file writer is closed even when reading fails partway, which flushes the chars
            // already written.
            sout.close();
        }
        System.out.println( "Buffer Length = " + b.length());
        return b.toString();
    }

}

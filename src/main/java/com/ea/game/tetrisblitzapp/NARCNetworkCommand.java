package com.ea.game.tetrisblitzapp;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.StringTokenizer;

/**
 * Runs one NetworkRequestObject on a background thread. Results are kept in fields and reported to
 * the activity in onPostExecute, on the UI thread. The native listener address is passed through
 * untouched.
 */
public class NARCNetworkCommand extends AsyncTask<String, Void, String>
{
    
    private NetworkRequestObject m_pNetworkRequestObject;
    private TetrisBlitzAppActivity m_pActivity;
    private int m_iResponseCode;
    private int m_iBytesDownloaded;
    private String m_sResponse;
    private final int MAX_BYTE_READ_COUNT = 512;
    
    NARCNetworkCommand(TetrisBlitzAppActivity activityObject, NetworkRequestObject requestObject)
    {
        // set the locals
        m_pActivity = activityObject;
        m_pNetworkRequestObject = requestObject;
        
        // init the values
        m_iResponseCode = -1;
        // -1 means no response code or byte count. Both stay -1 when the request fails before they
        // are set.
        m_iBytesDownloaded = -1;
        m_sResponse = "";
        
    }
    
    @Override
    protected void onPreExecute()
    {
        
    }
    
    @Override
    protected String doInBackground(String... arg0)
    {
        try
        {
            // The outcome is carried in the fields; onPostExecute does not read the returned
            // string.
            return sendDataToServer();
        }
        catch ( IOException ioe )
        {
            ioe.printStackTrace();
        }
        return null;
    }
    
    
    private String sendDataToServer() throws IOException
    {
        HttpURLConnection connection = null;
        InputStream is = null;

        try
        {
            // create the connection
            connection = (HttpURLConnection)new URL(m_pNetworkRequestObject.getUrl()).openConnection();
            
            // set the request headers if any
            addRequestHeaders(connection);
            
            // set the request type
            connection.setRequestMethod(m_pNetworkRequestObject.getRequestType());
            
            // instead of forever, set some absurdly large, lingering timeout value
            connection.setConnectTimeout(30000);
            
            // Writing the JSON body through getOutputStream opens the connection itself, so
            // connect() is only called for other methods.
            if ( m_pNetworkRequestObject.getRequestType().contentEquals("POST") == true )
            {
                // Must be set before the output stream is requested; it cannot change once
                // connected.
                connection.setDoOutput(true);
                OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream());
                out.write(m_pNetworkRequestObject.getJsonBody());
                out.flush();
            }
            else
            {
                connection.connect();
            }
            
            // get the response stream
            is = connection.getInputStream();
            
            if ( m_pNetworkRequestObject.isFileDownload() == true )
            {
                m_sResponse = downloadFile(is);
            }
            else
            {
                m_sResponse = processResponse(is);
            }
            
            // grab the response code
            m_iResponseCode = connection.getResponseCode();

        }
        catch( Exception e )
        {
            System.out.println("NARC::Java::sendDataToServer::Exception " + e.toString());
            // An HTTP status of 400 or above makes getInputStream throw. Such responses end here
            // with code -1 and the server's status message as the response.
            m_iResponseCode = -1;
            // the connection is missing when the url could not be opened
            m_sResponse = connection != null ? connection.getResponseMessage() : "";
        }
        finally
        {
            // An error while closing propagates as IOException, and doInBackground then returns
            // null.
            if ( is != null )
            {
                is.close();
            }
            
            if ( connection != null )
            {
                connection.disconnect();
            }
        }
        
        return "";
    }
    
    /**
     * adds any request headers set in the NARC request object into the HttpURLConnection object.
     * @param connection the HttpURLconnection object to which the properties (headers) will be added. 
     */
    private void addRequestHeaders(HttpURLConnection connection)
    {
        // Headers come as "Name:Value;Name:Value". Each pair is cut at its first ':', so
        // "Host:a:8080" sends Host "a:8080". StringTokenizer skips empty tokens, so ";;" adds nothing.
        String rawProperties = m_pNetworkRequestObject.getRequestHeaders();
        
        // ensure length is > 0 before we tokenize out values
        if ( rawProperties.length() > 0 )
        {
            // tokenize the string using ';' as the delimeter
            StringTokenizer st = new StringTokenizer(rawProperties, ";");
            
            // for all tokens, split them into they individual properties
            while( st.hasMoreTokens() == true )
            {
                // tokenize the current string using ':' as the delimeter
                String currentTokenizedString = st.nextToken();
                StringTokenizer keyValuePair = new StringTokenizer(currentTokenizedString, ":");
                
                if ( keyValuePair.hasMoreTokens() == true && keyValuePair.hasMoreTokens() == true )
                {
                    // A token without ':' still sets the header, with an empty value.
                    String propertyValue = "";

                    //first entry has the property name (key)
                    String propertyName = keyValuePair.nextToken();
                    // for some reason, the user wanted to pass this in with no value. Maybe it's o.k.
                    if ( keyValuePair.hasMoreTokens() == true )
                    {
                        // the rest of the pair, less the ':' that ends the name
                        propertyValue = keyValuePair.nextToken("").substring(1);
                    }
                    
                    // Now put these values in the HttpUrLconnection class.
                    connection.setRequestProperty(propertyName, propertyValue);
                    
                }
                
            }
            
        }
        
    }
    
    private String downloadFile(InputStream inputStream) throws Exception
    {

        // Writes to the name plus "_" and renames only after the whole body is read, so a partial
        // download never sits under the final name.
        File fileObject = new File(m_pNetworkRequestObject.getDownloadPath(), m_pNetworkRequestObject.getDownloadFile() + "_");
        // delete the file upon abnormal exit
        fileObject.deleteOnExit();

        // The digest is fed exactly the bytes written to the file, in the same order.
        MessageDigest md5 = MessageDigest.getInstance("MD5");
       
        // write the file
        OutputStream outStream = new FileOutputStream(fileObject);
        int bytesWritten = 0;
        // Check the Stream reading
        byte[] readBuffer = new byte[MAX_BYTE_READ_COUNT];
        
        try
        {
            for (int n; (n = inputStream.read(readBuffer,0,MAX_BYTE_READ_COUNT)) != -1;)
            {
                outStream.write( readBuffer, 0, n );
                md5.update(readBuffer, 0, n);
                // Progress is reported once per read with the running total, and -1 in the third
                // argument. This runs on the background thread, unlike the completion callbacks.
                bytesWritten += n;
                // send file progression here. Update the C++ side with the bytes read.
                m_pActivity.onNetworkFileRequestUpdated(m_pNetworkRequestObject.getAddressOfNetworkListener(),
                                                                   bytesWritten,
                                                                   -1,
                                                                   m_pNetworkRequestObject.getUniqueAdditionalInfo());
            }
        }
        finally
        {
            // close the out stream
            outStream.close();
        }
        fileObject.renameTo(new File(m_pNetworkRequestObject.getDownloadPath(), m_pNetworkRequestObject.getDownloadFile()));
        
        // set the number of bytes written to the local variable
        m_iBytesDownloaded = bytesWritten;

        // Storing the checksum also appends ";MD5Checksum:<hex>" to the additional info that
        // onPostExecute passes on.
        String md5sums = calculateMD5Checksum(md5.digest());
        m_pNetworkRequestObject.setMD5Checksum(md5sums);

        return "";
    }

    /**
     * Lowercase hex, two chars per byte, high nibble first. A 16-byte MD5 gives 32 chars, and byte
     * 0xA5 becomes "a5". The & 0xf drops the sign bits that the shift keeps for negative bytes.
     */
    String calculateMD5Checksum(byte[] buffer)
    {
        char[] hexChars = "0123456789abcdef".toCharArray();
        
        StringBuilder sb = new StringBuilder(32);
        for(byte element : buffer)
        {
            sb.append(hexChars[(element >> 4)  & 0xf]);
            sb.append(hexChars[element & 0xf]);
        }
        return sb.toString();
    }

    private String processResponse(InputStream inputStream) throws IOException
    {
        String response = "";
        // Check the Stream reading
        byte[] readBuffer = new byte[MAX_BYTE_READ_COUNT];
        int n = -1;
        
        // storage to hold the response. 
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        
        // read with a length of 512 blocks until it has at least one byte or returns -1, so "> 0"
        // stops only at end of stream.
        while( (n = inputStream.read(readBuffer, 0, MAX_BYTE_READ_COUNT)) > 0 )
        {
            baos.write(readBuffer, 0, n);
        }
        
        // hold onto the actual data from the server
        m_iBytesDownloaded = baos.size();
        
        // convert the byte array output stream to a string to be passed back
        response = baos.toString();
        
        // close the outStream
        baos.close();
        
        return response;
    }
    
    /**
     * Method is called after the completion of the network request on the server side.
     * 
     */
    @Override
    protected void onPostExecute(String result)
    {
        // Runs on the UI thread. File downloads report code, response, byte count and additional
        // info; plain requests report only the response and code.
        if( m_pNetworkRequestObject.isFileDownload() == true )
        {
            // notify the tetrisblitztappactivity that the network request is complete
            m_pActivity.onNetworkFileRequestComplete(m_pNetworkRequestObject.getAddressOfNetworkListener(),
                                                              m_iResponseCode,
                                                              m_sResponse,
                                                              m_iBytesDownloaded,
                                                              m_pNetworkRequestObject.getUniqueAdditionalInfo());
        }
        else
        {
            // notify the tetrisblitzappactivity that the network request is complete.
            // this is used as a basic web call.
            m_pActivity.onNetworkRequestComplete(m_pNetworkRequestObject.getAddressOfNetworkListener(),
                                                             m_sResponse,
                                                             m_iResponseCode);
        }
    }
}

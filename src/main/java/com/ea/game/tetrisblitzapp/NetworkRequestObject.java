/*
 * Holds the settings for one network request, which NARCNetworkCommand reads: the URL, method,
 * headers, JSON body, a native listener address, the download target and an info string that is
 * passed back with the results. Every string starts empty and the listener address starts at -1,
 * so an unset field reads as empty, never null.
 */
package com.ea.game.tetrisblitzapp;

public class NetworkRequestObject
{
    private String m_sUrl;
    private String m_sRequestType;
    /**
     * Uses the form Name:Value;Name:Value, which the request task splits into separate request
     * properties.
     */
    private String m_sRequestHeaders;
    private String m_sJsonBody;
    /**
     * Handed back unchanged with each progress and completion callback so native code can find its
     * listener.
     */
    private long m_lAddressOfNetworkListener;
    private String m_sUniqueAdditionalInfo;
    private String m_sDownloadPath;
    private String m_sOutFileName;
    private boolean m_bIsFileDownload;
    private String m_sMD5Checksum;
    
    NetworkRequestObject()
    {
        //init the values
        m_sUrl = "";
        m_sRequestType = "";
        m_sRequestHeaders = "";
        m_sJsonBody = "";
        m_lAddressOfNetworkListener = -1;
        m_sUniqueAdditionalInfo = "";
        m_sDownloadPath = "";
        m_sOutFileName = "";
        m_bIsFileDownload = false;
        m_sMD5Checksum = "";
    }
    
    
    public void setUrl(String url) { m_sUrl = url;}
    public void setRequestType(String requestType) { m_sRequestType = requestType;}
    public void setAddressOfNetworkListener(long address) {m_lAddressOfNetworkListener = address;}
    public void setRequestHeaders(String headers) { m_sRequestHeaders = headers;}
    public void setJsonBody(String jsonBody) { m_sJsonBody = jsonBody;}
    /**
     * This is the only setter that marks the request as a file download, and nothing clears the
     * flag afterwards.
     */
    public void setDownloadPath(String downloadPath, String filename) { m_sDownloadPath = downloadPath; m_sOutFileName = filename; m_bIsFileDownload = true;}
    public void setUniqueAdditionalInfo(String additionalInfo) { m_sUniqueAdditionalInfo = additionalInfo; }
    /**
     * Appends ";key:value" to the current text. Starting from empty, the key MD5Checksum with
     * value ab gives ";MD5Checksum:ab" with a leading ';'. A repeated key is appended again, not
     * replaced.
     */
    public void updateUniqueAdditionalInfo(String key, String value) { m_sUniqueAdditionalInfo = m_sUniqueAdditionalInfo + ";" + key + ":" + value; }
    /**
     * Stores the checksum and also appends it to the additional info, so callbacks that receive
     * only that string still get the checksum.
     */
    public void setMD5Checksum(String md5checksum) { m_sMD5Checksum = md5checksum; updateUniqueAdditionalInfo("MD5Checksum", md5checksum); }
    public String getUrl() { return m_sUrl;}
    public String getRequestType() { return m_sRequestType;}
    public String getRequestHeaders() { return m_sRequestHeaders; }
    public String getJsonBody() { return m_sJsonBody; }
    public long getAddressOfNetworkListener() { return m_lAddressOfNetworkListener; }
    public String getDownloadPath() { return m_sDownloadPath; }
    public String getDownloadFile() { return m_sOutFileName; }
    public String getUniqueAdditionalInfo() { return m_sUniqueAdditionalInfo; }
    public boolean isFileDownload() { return m_bIsFileDownload; }
    public String getMD5Checksum() {return m_sMD5Checksum;}
    
    
    
}

/*
 * Pushes NDEF messages to nearby devices and reads messages queued by MainActivity. Init checks
 * availability, takes the default NFC adapter and registers this object as both the
 * message-creation and push-complete callback; Exit clears both. When a peer comes near,
 * createNdefMessage asks native code for text through cbNFCProximityTX and wraps it in a MIME
 * record, optionally followed by an application record. cbNFCCompletedTX reports a finished push,
 * and mUserData is passed back unchanged in both calls.
 */
package com.ea.blast;

import android.annotation.SuppressLint;
import android.content.Context;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcAdapter.CreateNdefMessageCallback;
import android.nfc.NfcAdapter.OnNdefPushCompleteCallback;
import android.nfc.NfcEvent;
import android.nfc.NfcManager;
import android.os.Build;

import java.nio.charset.Charset;

//--------------------------------------------------------------------------------------------
public class NearFieldCommunicationAndroid implements CreateNdefMessageCallback, OnNdefPushCompleteCallback 
{	
	//------------------------------------------------------------------------------------
	public int mUserData = 0;
	
	//------------------------------------------------------------------------------------
	NearFieldCommunicationAndroid()
	{
	}
	
	//------------------------------------------------------------------------------------
	public boolean Init()
	{
		// Init resets the user data and the AAR flag, so RegisterUserData and EnableAAR only take
		// effect when called after Init; the MIME type is not reset.
		mUserData = 0;
		mAAREnabled = true;
		
		// IsAvailable is false for a present but switched-off adapter, so Init fails in that case
		// too.
		if (IsAvailable() == false)
			return false;

        NfcManager manager = (NfcManager) MainActivity.instance.getSystemService(Context.NFC_SERVICE);
        mNfcAdapter = manager.getDefaultAdapter();
        // On failure mNfcAdapter stays null, which makes Exit return without doing anything.
        if (mNfcAdapter == null)
        	return false;
        
        mNfcAdapter.setNdefPushMessageCallback(this, MainActivity.instance);
        mNfcAdapter.setOnNdefPushCompleteCallback(this, MainActivity.instance);
        
		return true;
	}

	//------------------------------------------------------------------------------------
	public void RegisterUserData(int userData)
	{
		mUserData = userData;
	}

	//------------------------------------------------------------------------------------
	public void Exit()
	{
		if (mNfcAdapter == null)
			return;
		
        // Passing null removes the callbacks registered for this activity in Init.
        mNfcAdapter.setNdefPushMessageCallback(null, MainActivity.instance);
        mNfcAdapter.setOnNdefPushCompleteCallback(null, MainActivity.instance);
	}

	//------------------------------------------------------------------------------------
	public void SetMimeType(String mimeType)
	{
		mMimeType = mimeType;
	}

	//------------------------------------------------------------------------------------
	public void EnableAAR(boolean enable)
	{
		mAAREnabled = enable;
	}
	
	//------------------------------------------------------------------------------------
	public boolean IsAvailable()
	{
		// Below ICE_CREAM_SANDWICH, NFC is reported as missing without querying the system
		// service.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			return false;
		
		// Any exception, such as a null NfcManager failing on getDefaultAdapter, is reported as
		// unavailable.
		try
		{
	        NfcManager manager = (NfcManager) MainActivity.instance.getSystemService(Context.NFC_SERVICE);
	        NfcAdapter adapter = manager.getDefaultAdapter();
	        if (adapter != null)
	        	return adapter.isEnabled();

	        return false;		// no adapter
		}
		catch(Exception e)
		{
			return false;
		}
	}
	
    //------------------------------------------------------------------------------------
    // Implementation for the OnNdefPushCompleteCallback
    @Override
    public void onNdefPushComplete(NfcEvent event) 
    {
        cbNFCCompletedTX(mUserData);
    }

    //------------------------------------------------------------------------------------
    // Implementation for the CreateNdefMessageCallback interface
    @Override
    public NdefMessage createNdefMessage(NfcEvent event) 
    {
        String text = cbNFCProximityTX(mUserData);
        // An empty string means there is nothing to send; returning null sends no message.
        if (text.equals(""))
        	return null;
	    NdefMessage msg = null;

	    try 
	    {
		    // The MIME record is always placed first, which is the record GetPendingNFC reads on
		    // the receiving side; the application record only follows it.
		    if (mAAREnabled)
		    {
			    // text.getBytes() uses the platform default charset for the payload.
			    msg = new NdefMessage(
		    		new NdefRecord[] { createMimeRecord(mMimeType, text.getBytes()), NdefRecord.createApplicationRecord(MainActivity.instance.getPackageName()) });
		    }
		    else
		    {
			    msg = new NdefMessage(
		    		new NdefRecord[] { createMimeRecord(mMimeType, text.getBytes()) });        
		    }
	    }
	    catch(Exception e)
	    {
	    }
	    
	    // If building a record throws, msg stays null and nothing is pushed.
	    return msg;
    }    
    
    @SuppressLint("InlinedApi")
	public NdefRecord createMimeRecord(String mimeType, byte[] payload) 
    {
		// The type field is encoded as US-ASCII, and the record gets an empty id.
		byte[] mimeBytes = mimeType.getBytes(Charset.forName("US-ASCII"));
		NdefRecord mimeRecord = new NdefRecord(NdefRecord.TNF_MIME_MEDIA, mimeBytes, new byte[0], payload);
    	return mimeRecord;
    }
    
    //------------------------------------------------------------------------------------
    public String GetPendingNFC() 
    {
        // Returns null on an empty queue; otherwise it removes and returns the oldest entry, index
        // 0, so each message is returned only once.
        if (MainActivity.mPendingNFCList.size() == 0)
        	return null;

        NdefMessage ndefMessage = (NdefMessage) MainActivity.mPendingNFCList.get(0);
        MainActivity.mPendingNFCList.remove(0);
        
        // Only the first record's payload is decoded, with the default charset; any later records,
        // such as an application record, are ignored.
        return new String(ndefMessage.getRecords()[0].getPayload());
    }

    //------------------------------------------------------------------------------------
    private NfcAdapter mNfcAdapter;
    /**
     * Stays false until Init sets it to true.
     */
    private boolean mAAREnabled;
    /**
     * Defaults to text/plain and keeps any value set through SetMimeType across Init calls.
     */
    private String mMimeType = "text/plain";
    
    /**
     * Both native callbacks receive mUserData as it stood when they fire.
     */
    public native String cbNFCProximityTX(int userData);
    public native void cbNFCCompletedTX(int userData);
}

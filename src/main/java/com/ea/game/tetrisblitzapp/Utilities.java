/*
 * Static helpers that answer questions about the device: network connectivity, screen size and
 * density class, storage space, device model, an MD5 hex digest, and whether the running package
 * matches a fixed name. GetScreenType reads the layout size bits and the exact display density,
 * using a shared DisplayMetrics, and maps the pair to one ScreenType. IsAndroidSmallScreen and
 * IsAndroidXLargeScreen each call it again and test the result against fixed sets. The storage
 * methods size a file system by multiplying block count by block size, and the external ones first
 * check that storage is mounted. IsTetrisBundleIDForNA uses isKindle to choose which package name
 * to compare against.
 */
package com.ea.game.tetrisblitzapp;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;

import java.io.File;
import java.security.MessageDigest;

public final class Utilities
{
	/**
	 * A shared scratch object that every GetScreenType call overwrites. Its values mean something
	 * only right after that call fills it.
	 */
	private static DisplayMetrics mMetrics = new DisplayMetrics();

	/**
	 * Declaration order matters. IsAndroidXLargeScreen tests an ordinal range, so the five
	 * extra-large entries must stay together, in this order, from eExtraLargeScreenLowDensity to
	 * eExtraLargeScreenExtraExtraHighDensity.
	 */
	private enum ScreenType
	{
		eSmallScreenLowDensity, 
		eSmallScreenMediumDensity, 
		eSmallScreenHighDensity,
		eSmallScreenExtraHighDensity,
		eSmallScreenExtraExtraHighDensity,
		eNormalScreenLowDensity, 
		eNormalScreenMediumDensity, 
		eNormalScreenHighDensity,
		eNormalScreenExtraHighDensity,
		eNormalScreenExtraExtraHighDensity,
		eLargeScreenLowDensity, 
		eLargeScreenMediumDensity, 
		eLargeScreenHighDensity,
		eLargeScreenExtraHighDensity,
		eLargeScreenExtraExtraHighDensity,
		eExtraLargeScreenLowDensity, 
		eExtraLargeScreenMediumDensity, 
		eExtraLargeScreenHighDensity,
		eExtraLargeScreenExtraHighDensity,
		eExtraLargeScreenExtraExtraHighDensity,
		eUnknownScreenType

	}
	
	public static boolean IsOnline( final Activity theActivity )
	{
		ConnectivityManager aConnectivityManager = (ConnectivityManager) theActivity
				.getSystemService( Context.CONNECTIVITY_SERVICE );

		// This is null when there is no active network, and the null check turns that into false.
		// A network that exists but is not yet connected also gives false.
		NetworkInfo anInfo = aConnectivityManager.getActiveNetworkInfo();
		return anInfo != null && anInfo.isConnected();
	}

	private static ScreenType GetScreenType(final Activity theActivity)
	{		
		ScreenType aReturnScreenType = ScreenType.eUnknownScreenType;
		
		final Configuration aConfiguration = theActivity.getResources()
		.getConfiguration();

		theActivity.getWindowManager().getDefaultDisplay()
		.getMetrics( mMetrics );		
				
		// Masking keeps only the size bits of screenLayout and drops the other flags packed into
		// the same field.
		final int aLayoutScreenSize = ( aConfiguration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK );
		final int aDensity = mMetrics.densityDpi;
		
		// The density must equal one of the listed constants exactly. Any other dpi value, or any
		// size outside the four handled, leaves eUnknownScreenType. For example, high density with
		// a normal layout gives eNormalScreenHighDensity.
		switch( aDensity )
		{
			// Low density screen.
			case DisplayMetrics.DENSITY_LOW:
			{
				switch ( aLayoutScreenSize )
				{					
					case Configuration.SCREENLAYOUT_SIZE_SMALL:
						aReturnScreenType = ScreenType.eSmallScreenLowDensity;
						break;
					case Configuration.SCREENLAYOUT_SIZE_NORMAL:
						aReturnScreenType = ScreenType.eNormalScreenLowDensity;
						break;
					case Configuration.SCREENLAYOUT_SIZE_LARGE:
						aReturnScreenType = ScreenType.eLargeScreenLowDensity;
						break;
					case Configuration.SCREENLAYOUT_SIZE_XLARGE:
						aReturnScreenType = ScreenType.eExtraLargeScreenLowDensity;
						break;
				}
				break;
			}

			// Medium density screen.
			case DisplayMetrics.DENSITY_MEDIUM:
			{
				switch ( aLayoutScreenSize )
				{
					case Configuration.SCREENLAYOUT_SIZE_SMALL:
						aReturnScreenType = ScreenType.eSmallScreenMediumDensity;
						break;
					case Configuration.SCREENLAYOUT_SIZE_NORMAL:
						aReturnScreenType = ScreenType.eNormalScreenMediumDensity;
						break;
					case Configuration.SCREENLAYOUT_SIZE_LARGE:
						aReturnScreenType = ScreenType.eLargeScreenMediumDensity;
						break;
					case Configuration.SCREENLAYOUT_SIZE_XLARGE:
						aReturnScreenType = ScreenType.eExtraLargeScreenMediumDensity;
						break;
				}
				break;
			}
			
			// TV density, handled as high density.
			case DisplayMetrics.DENSITY_TV:
			{				
			}

			// High density screen.
			case DisplayMetrics.DENSITY_HIGH:
			{
				switch ( aLayoutScreenSize )
				{
					case Configuration.SCREENLAYOUT_SIZE_SMALL:
						aReturnScreenType = ScreenType.eSmallScreenHighDensity;
						break;
					case Configuration.SCREENLAYOUT_SIZE_NORMAL:
						aReturnScreenType = ScreenType.eNormalScreenHighDensity;
						break;
					case Configuration.SCREENLAYOUT_SIZE_LARGE:
						aReturnScreenType = ScreenType.eLargeScreenHighDensity;
						break;
					case Configuration.SCREENLAYOUT_SIZE_XLARGE:
						aReturnScreenType = ScreenType.eExtraLargeScreenHighDensity;
						break;
				}
				break;
			}
						
			// Extra high density screen.
			case DisplayMetrics.DENSITY_XHIGH:
			{
				switch ( aLayoutScreenSize )
				{
					case Configuration.SCREENLAYOUT_SIZE_SMALL:
						aReturnScreenType = ScreenType.eSmallScreenExtraHighDensity;
						break;
					case Configuration.SCREENLAYOUT_SIZE_NORMAL:
						aReturnScreenType = ScreenType.eNormalScreenExtraHighDensity;
						break;
					case Configuration.SCREENLAYOUT_SIZE_LARGE:
						aReturnScreenType = ScreenType.eLargeScreenExtraHighDensity;
						break;
					case Configuration.SCREENLAYOUT_SIZE_XLARGE:
						aReturnScreenType = ScreenType.eExtraLargeScreenExtraHighDensity;
						break;
				}
				break;
			}
			// Extra extra high density screen.
			case DisplayMetrics.DENSITY_XXHIGH:
			{
				// This is the last case of the outer switch, so no break is needed after this
				// inner switch.
				switch ( aLayoutScreenSize )
				{
					case Configuration.SCREENLAYOUT_SIZE_SMALL:
						aReturnScreenType = ScreenType.eSmallScreenExtraExtraHighDensity;
						break;
					case Configuration.SCREENLAYOUT_SIZE_NORMAL:
						aReturnScreenType = ScreenType.eNormalScreenExtraExtraHighDensity;
						break;
					case Configuration.SCREENLAYOUT_SIZE_LARGE:
						aReturnScreenType = ScreenType.eLargeScreenExtraExtraHighDensity;
						break;
					case Configuration.SCREENLAYOUT_SIZE_XLARGE:
						aReturnScreenType = ScreenType.eExtraLargeScreenExtraExtraHighDensity;
						break;
				}
			}
		}
		return aReturnScreenType;
	}	
	
	public static boolean IsAndroidSmallScreen (final Activity theActivity)
	{		
		ScreenType aScreenType = GetScreenType(theActivity);
		
		// True only for small-low, normal-low and normal-medium. For example, a normal screen at
		// high density, or eUnknownScreenType, gives false.
		boolean aIsAndroidSmallScreen = aScreenType == ScreenType.eSmallScreenLowDensity
				|| aScreenType == ScreenType.eNormalScreenLowDensity || aScreenType == ScreenType.eNormalScreenMediumDensity;
		
		return aIsAndroidSmallScreen;
	}
	
    public static boolean IsAndroidXLargeScreen (final Activity theActivity)
    {        	    	
    	ScreenType aScreenType = GetScreenType(theActivity);
    	
    	// True for all five extra-large types, for large at medium or higher density, and for
    	// normal at extra-high or extra-extra-high density. For example, large at low density,
    	// normal at high density and eUnknownScreenType (whose ordinal lies past the range) all
    	// give false.
    	boolean aIsAndroidXLargeScreen = (aScreenType.ordinal() >= ScreenType.eExtraLargeScreenLowDensity.ordinal() && aScreenType.ordinal() <= ScreenType.eExtraLargeScreenExtraExtraHighDensity.ordinal() )
    	        || aScreenType == ScreenType.eLargeScreenHighDensity
    			|| aScreenType == ScreenType.eNormalScreenExtraHighDensity
    			|| aScreenType == ScreenType.eNormalScreenExtraExtraHighDensity
    			|| aScreenType == ScreenType.eLargeScreenExtraExtraHighDensity
    			|| aScreenType == ScreenType.eLargeScreenExtraHighDensity
    			|| aScreenType == ScreenType.eLargeScreenMediumDensity;
    	
    	return aIsAndroidXLargeScreen;
    }
	
	public static boolean externalMemoryAvailable() 
	{
	    // Only the fully mounted state counts. A read-only mount reports a different state string
	    // and gives false.
	    return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * Get available internal memory size.
	 * 
	 * @return Number of bytes available in default app local storage area.
	 */
	@SuppressWarnings( "deprecation" )
	public static long getAvailableInternalMemorySize() {
	    File path = Environment.getDataDirectory();
	    StatFs stat = new StatFs(path.getPath());
	    long blockSize = stat.getBlockSize();
	    long availableBlocks = stat.getAvailableBlocks();
	    
	    // Both factors are longs, so the product is computed in long. For example, 1,000,000
	    // available blocks of 4096 bytes give 4,096,000,000, which is beyond the int range.
	    return availableBlocks * blockSize;
	}

	/**
	 * Get the total internal memory size.
	 * 
	 * @return Total internal memory size in bytes.
	 */
	@SuppressWarnings( "deprecation" )
	public static long getTotalInternalMemorySize() {
	    File path = Environment.getDataDirectory();
	    StatFs stat = new StatFs(path.getPath());
	    long blockSize = stat.getBlockSize();
	    long totalBlocks = stat.getBlockCount();
	    
	    // Counts every block on the volume, not just the ones the available-size method reports.
	    return totalBlocks * blockSize;
	}

	/**
	 * Get available external memory size.
	 * 
	 * @return Size of available external storage or -1 if no SDCARD is mounted.
	 */
	@SuppressWarnings( "deprecation" )
	public static long getAvailableExternalMemorySize() {
	    // The mount check runs before StatFs is built. In that case -1 means no mounted storage,
	    // which is different from a mounted volume with 0 bytes free.
	    if (externalMemoryAvailable()) 
	    {
	        File path = Environment.getExternalStorageDirectory();
	        StatFs stat = new StatFs(path.getPath());
	        long blockSize = stat.getBlockSize();
	        long availableBlocks = stat.getAvailableBlocks();
	        	        
	        return availableBlocks * blockSize;
	    } 
	    else 
	    {
	        return -1;
	    }
	}

	/**
	 * Get the total external memory size.
	 * 
	 * @return Total size of external storage or -1 if no SDCARD is mounted.
	 */
	@SuppressWarnings( "deprecation" )
	public static long getTotalExternalMemorySize() {
	    // Same mount check and -1 result as the available-size method above, but this one
	    // multiplies the total block count.
	    if ( externalMemoryAvailable() ) 
	    {
	        File path = Environment.getExternalStorageDirectory();
	        StatFs stat = new StatFs(path.getPath());
	        long blockSize = stat.getBlockSize();
	        long totalBlocks = stat.getBlockCount();
	        
	        return totalBlocks * blockSize;
	    } 
	    else 
	    {
	        return -1;
	    }
	}

	public static boolean isKindleGen1()
	{
		// Matches only one exact model string, while isKindle below also accepts model prefixes.
		return	Build.MANUFACTURER.equals("Amazon") &&
		        Build.MODEL.equals("Kindle Fire");
	}
	
	public static boolean isKindle()
	{
		// Requires the manufacturer string, then either the exact model name or one of two model
		// prefixes. Any model starting with the two-letter prefix matches, including the model
		// isKindleGen2 checks.
		return	Build.MANUFACTURER.equals("Amazon") &&
		        (Build.MODEL.equals("Kindle Fire")    || 
		         Build.MODEL.startsWith("KF")         ||
		         Build.MODEL.startsWith("SD4930UR")
		        );
	}
	
	public static boolean isKindleGen2()
	{
		// An exact model match, so other models that share the prefix do not count here.
		return	Build.MANUFACTURER.equals("Amazon") &&
		        Build.MODEL.equals("KFOT");
	}	
	
    public static final String md5(final String s) 
    {
        try 
        {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            // getBytes encodes with the platform default charset. A null s throws inside the try
            // and ends up as the empty result.
            digest.update(s.getBytes());
            
            byte messageDigest[] = digest.digest();

            StringBuffer hexString = new StringBuffer();            
           
            for (int i=0; i < messageDigest.length; ++i) 
            {
                // Masking with 0xFF turns the signed byte into 0 to 255 before formatting. Byte -1
                // becomes 255 and prints "ff"; byte 10 prints "a", which the loop below pads to
                // "0a". The result is always 32 lowercase hex digits.
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                
                while (h.length() < 2)
                	h = "0" + h;
                
                hexString.append(h);
            }
            
            return hexString.toString();

        } 
        catch (Exception e) 
        {           
            // Any failure, including an unavailable MD5 algorithm or a null input, returns an
            // empty string instead of throwing.
            return "";
        }
    }
    
    public static boolean IsTablet (final Activity theActivity)
	{
		final Configuration aConfiguration = theActivity.getResources()
		.getConfiguration();
		
		// The size constants are ordered small < normal < large < xlarge, so the comparison below
		// counts large and extra-large as tablets. An undefined size of 0 gives false.
		final int aLayoutScreenSize = ( aConfiguration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK );
		
		// LARGE screens and up are treated as tablets.
		final boolean aIsTablet = ( aLayoutScreenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE );		
		
		return aIsTablet;
	}
    
    public static boolean IsTetrisBundleIDForNA (Context context)
    {
    	boolean isTetrisNA;	
		
		// The device check chooses which single package name this app is compared with. The result
		// is true only when the running package equals that name.
		if ( Utilities.isKindle() )
		{
			isTetrisNA = context.getPackageName()
					.equals( "com.ea.game.tetrisblitz_azn_na" );
		}
		else
		{
			isTetrisNA = context.getPackageName()
					.equals( "com.ea.tetrisblitz_na" );
		}     
    	
    	return isTetrisNA;
    }
}

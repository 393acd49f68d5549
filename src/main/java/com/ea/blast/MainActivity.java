package com.ea.blast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the GL view and passes lifecycle, input and configuration events to native code. Only one
 * instance may live per process; a second onCreate kills the process.
 */
public class MainActivity extends Activity
{
    private static final boolean          DEBUG_LOG_ENABLED              = false;
    private static final String           DEBUG_LOG_TAG                  = "EAMCore/MainActivity";

    public MainView                       mGLView;
    public FrameLayout                    mFrameLayout;
    public RelativeLayout                 mRelativeLayout;
    protected int                         largeNotificationIconId        = -1;
    protected int                         smallNotificationIconId        = -1;
    private PhysicalKeyboardAndroid       mPhysicalKeyboard;
    private MotionEventAndroid            mMotionEvent;
    private int                           mConfigurationOrientation      = Configuration.ORIENTATION_UNDEFINED;
    /**
     * Set in onCreate before NativeOnCreate and the helper startups. Code reading
     * MainActivity.instance earlier, such as LocationManagerAndroid's field setup, sees null.
     */
    public static MainActivity            instance                       = null;
    public GameControllerGenericAndroid   mGenericGameController         = null;
    public static List<Object>            mPendingNFCList                = new ArrayList<Object>();

    private enum                          LifeCycleState { Running, Suspended, Stopped } ;
    /**
     * Static, so the state is shared by every instance in the process and is read by other classes
     * through IsActivitySuspended and IsActivityStopped.
     */
    protected static LifeCycleState       activityState                  = LifeCycleState.Running;
    protected static boolean              activityExists                 = false;

    public native void                    NativeOnCreate();
    public native void                    NativeOnPause();
    public native void                    NativeOnResume(boolean hasFocus);
    public native void                    NativeOnStop();
    public native void                    NativeOsExit();
    public native int                     NativeGetExitCode();
    public native void                    NativeOnBackPressed();
    public native void                    NativeOnLowMemory();
    public native void                    NativeOnWindowFocusChanged(boolean hasFocus);
    public native void                    NativeOnOrientationChanged();

    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context arg0, Intent intent) {

            // Exit code 1 ends the process as soon as the storage holding the app goes away.
            if (intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED) && (IsAppInstalledOnSdCard() == true)) {
                // Since we are installed on the SDcard, exit as soon as it is unmounted.
                System.exit(1);
            }

        }

    };


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log("onCreate...");
        // activityExists is static and is set only at the end of the branch below, and nothing
        // resets it. killProcess ends the whole process, including the first instance.
        if (activityExists) {
            // A second instance of our Activity exists.
            // Just force terminate of this instance.
            NativeOsExit();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        else {
            // Starting the application as usual.
            SetCommonPreferences(); // Make sure orientation and other attributes common are set
            instance = this;
            // Only forced when the manifest leaves orientation unspecified; a declared orientation
            // is kept.
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                setRequestedOrientation(getNaturalOrientation());
            }
            // Initialize EAThread
            initEAThread();
            // Initialize EAIO
            initEAIO();
            // Initialize EAMIO
            initEAMIO();
            // Initialize the native side before the OpenGL view is created.
            NativeOnCreate();
            // Create the OpenGL view
            mGLView = new MainView(this);
            mGLView.setFocusable(true);
            mGLView.setFocusableInTouchMode(true);
            // Create a relative layout holding the OpenGL view
            mRelativeLayout = new RelativeLayout(this);
            // Set the OpenGL view
            mRelativeLayout.addView(mGLView);
            // Create the frame layout, and a first child RelativeLayout
            mFrameLayout = new FrameLayout(this);
            mFrameLayout.addView(mRelativeLayout);
            // mFrameLayout is the content view of this activity
            setContentView(mFrameLayout);
            // Listen for mounting and unmounting of external storage
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
            // Media mount broadcasts carry a file URI. A filter with no data scheme only matches
            // intents without data, so without this the receiver would never fire.
            intentFilter.addDataScheme("file");
            intentFilter.addDataAuthority("*", null);
            intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            registerReceiver(mBroadcastReceiver, intentFilter);

            mPhysicalKeyboard = new PhysicalKeyboardAndroid();
            mMotionEvent = new MotionEventAndroid();

            // Set last, after all setup succeeded; the check at the top of onCreate reads it.
            activityExists = true;
        }
        Log("...onCreate");
    }

    public boolean IsActivitySuspended() {
        return (activityState == LifeCycleState.Suspended);
    }

    public boolean IsActivityStopped() {
        return (activityState == LifeCycleState.Stopped);
    }

    public void SetGenericGameController(GameControllerGenericAndroid gameController) {
        mGenericGameController = gameController;
    }

    @Override
    public void onNewIntent(Intent intent) {
        // If the new-intent is delivered while the activity is active, the onNewIntent() method is called.
        // If onNewIntent() does not reset the Activity's intent (by calling setIntent(newIntent)) and the
        // activity is destroyed and recreated, getIntent() will return the original Intent from which the
        // Activity was created (not the intent that was received in onNewIntent). Hence, we reset our
        // intent here, to make sure it won't get processed twice if the Activity is
        // subsequently destroyed and recreated.
        setIntent(intent);
    }

    protected void ProcessNearFieldCommunicationIntent() {

        // Store the NDEF messages of an NFC intent in the pending list.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH &&
            getIntent() != null &&
            NfcAdapter.ACTION_NDEF_DISCOVERED.equals(getIntent().getAction())) {
            // When an activity is launched by an NFC intent (implicit intent) then the intent is stored in the getIntent() method as default.
            Parcelable[] rawMessages = getIntent().getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            // The messages pile up in the static mPendingNFCList until they are removed from it.
            if (rawMessages != null) {
                NdefMessage[] messages = new NdefMessage[rawMessages.length];
                for (int i = 0; i < rawMessages.length; i++) {
                    messages[i] = (NdefMessage) rawMessages[i];
                    mPendingNFCList.add(messages[i]);
                }
                // To prevent the intent from re-firing (from the onResume() method) set a new intent.
                // We do not support any actual uses of the NFC beyond pushing messages up to the game
                setIntent(null);
            }
        }
    }

    @Override
    protected void onResume() {
        Log("onResume...");
        super.onResume();
        // Check for NFC intents
        ProcessNearFieldCommunicationIntent();
        // Notify the framework
        activityState = LifeCycleState.Running;
        NativeOnResume(hasWindowFocus());
        mGLView.onResume();
        Log("...onResume");
    }

    @Override
    protected void onPause() {
        Log("onPause...");
        // Set first. MessageBoxDelegate.JavaMessageBox stops waiting for a click once this reads
        // Suspended.
        activityState = LifeCycleState.Suspended;
        ForceHideVirtualKeyboard();
        NativeOnPause();
        mGLView.onPause();
        // Called last, after the native side and the GL view have paused.
        super.onPause();
        Log("...onPause");
    }

    @Override
    public void onStop() {
        Log("onStop...");
        activityState = LifeCycleState.Stopped;
        super.onStop();
        NativeOnStop();
        Log("...onStop");
    }

    @Override
    protected void onDestroy() {
        Log("onDestroy...");
        unregisterReceiver(mBroadcastReceiver);
        // The native side exits before the helper libraries and the GL view are shut down.
        // System.exit then ends the process with the native exit code, so this activity object is
        // never reused.
        NativeOsExit();
        shutdownEAMIO();
        shutdownEAIO();
        mGLView.onDestroy();
        shutdownEAThread();
        super.onDestroy();
        Log("...onDestroy");
        System.exit(NativeGetExitCode());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log("onWindowFocusChanged");
        NativeOnWindowFocusChanged(hasFocus);
    }

    @Override
    public void onLowMemory() {
        Log("onLowMemory");
        NativeOnLowMemory();
    }

    private void ForceHideVirtualKeyboard() {
        // Only hide the keyboard from a focused view
        View v = this.getCurrentFocus();
        if (v != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public boolean IsAppInstalledOnSdCard() {
        PackageManager packageManager = getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
            return ((applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == ApplicationInfo.FLAG_EXTERNAL_STORAGE);
        }
        catch (NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        super.onKeyDown(keyCode, event); // result ignored; the event is still handled below
        // The game controller gets the first chance; the physical keyboard only sees keys the
        // controller did not consume.
        if ((mGenericGameController != null) && (mGenericGameController.onKeyDown(keyCode, event))) {
            return true;
        }
        return mPhysicalKeyboard.OnKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        super.onKeyUp(keyCode, event); // result ignored; the event is still handled below
        if ((mGenericGameController != null) && (mGenericGameController.onKeyUp(keyCode, event))) {
            return true;
        }
        return mPhysicalKeyboard.OnKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Let the native side handle the back button.
        NativeOnBackPressed();
        return;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mMotionEvent.onTouchEvent(event);
        // Always reports the touch as consumed.
        return true;
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        mMotionEvent.onGenericMotionEvent(event);
        if (mGenericGameController != null) {
            mGenericGameController.onGenericMotionEvent(event);
        }
        return super.onGenericMotionEvent(event);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // No UI state is saved here.
        Log("onSaveInstanceState");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log("onConfigurationChanged");
        mPhysicalKeyboard.onConfigurationChanged(newConfig);
        // We keep storage of old orientation and call NativeOnOrientationChanged if not equal.
        if (mConfigurationOrientation != newConfig.orientation) {
            mConfigurationOrientation = newConfig.orientation;
            NativeOnOrientationChanged();
        }
    }

    public int getDisplayWidth()
    {
        // Returns the width of the frame layout, which may not match the device display resolution.
        int width = 0;
        // Both sizes are 0 before the layout exists or has been measured.
        if (mFrameLayout != null) {
            width = mFrameLayout.getWidth();
        }
        Log("Current display width = " + width);
        return width;
    }

    public int getDisplayHeight()
    {
        // Returns the height of the frame layout, which may not match the device display resolution.
        int height = 0;
        if (mFrameLayout != null) {
            height = mFrameLayout.getHeight();
        }
        Log("Current display height= " + height);
        return height;
    }

    public int getNaturalOrientation() {

        // The natural orientation is portrait when the display is taller than wide
        // in an unrotated position, or wider than tall when rotated by 90 or 270 degrees.
        final Display  display        = getWindowManager().getDefaultDisplay();
        final DisplayMetrics metrics  = new DisplayMetrics();
        display.getMetrics(metrics);
        final int      orientation    = display.getRotation();
        final boolean  landscapeNow   = (orientation == Surface.ROTATION_90) || (orientation == Surface.ROTATION_270);
        final boolean  heightLargerThanWidth = (metrics.heightPixels >= metrics.widthPixels);
        // Example: a phone held sideways reports 1920x1080 at ROTATION_90, so landscapeNow is true
        // and height < width; the result is natural portrait. A square display counts as portrait.
        final boolean  isNaturalPortrait = (heightLargerThanWidth && !landscapeNow) || (!heightLargerThanWidth && landscapeNow);

        if (isNaturalPortrait) {
            Log("The device natural orientation is portrait.");
            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        Log("The device natural orientation is landscape.");
        return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }

    private void SetCommonPreferences() {
        // requestWindowFeature must run before setContentView, or it throws; that is why onCreate
        // calls this first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public static MainActivity GetInstance() {
        return instance;
    }

    /**
     * Does nothing; every message passed here is dropped.
     */
    private void Log(String message)
    {
    }

    /**
     * Loaded by reflection, so the app still starts when the class is absent. Failures are only
     * printed, and startup continues.
     */
    private void initEAThread()
    {
        try {
            Class<?> eaThreadClass = Class.forName("com.ea.EAThread.EAThread");
            Method init = eaThreadClass.getMethod("Init");
            init.invoke(null);
        }
        catch (Exception e) {
            Log("Unable to initialize EAThread using reflexion.");
            e.printStackTrace();
        }
    }

    private void shutdownEAThread() {

    }

    private void initEAIO()
    {
        try {
            Class<?> eaioClass = Class.forName("com.ea.EAIO.EAIO");
            Method startup = eaioClass.getMethod("Startup", Activity.class);
            startup.invoke(null, this);
        }
        catch (Exception e) {
            Log("Unable to initialize EAIO using reflexion.");
            e.printStackTrace();
        }
    }

    private void shutdownEAIO()
    {
        try {
            Class<?> eaioClass = Class.forName("com.ea.EAIO.EAIO");
            Method shutdown = eaioClass.getMethod("Shutdown");
            shutdown.invoke(null);
        }
        catch (Exception e) {
            Log("Exception: Unable to shutdown EAIO using reflexion.");
            e.printStackTrace();
        }
    }

    private void initEAMIO()
    {
        try {
            Class<?> eamioClass = Class.forName("com.ea.EAMIO.StorageDirectory");
            Method startup = eamioClass.getMethod("Startup", Activity.class);
            startup.invoke(null, this);
        }
        catch (Exception e) {
            Log("Exception: Unable to initialize EAMIO using reflexion.");
            e.printStackTrace();
        }
    }

    private void shutdownEAMIO()
    {
        try {
            Class<?> eamioClass = Class.forName("com.ea.EAMIO.StorageDirectory");
            Method shutdown = eamioClass.getMethod("Shutdown");
            shutdown.invoke(null);
        }
        catch (Exception e) {
            Log("Exception: Unable to shutdown EAMIO using reflexion.");
            e.printStackTrace();
        }
    }

    protected void setNotificationLargeIconId(int iconId)
    {
        largeNotificationIconId = iconId;
    }

    protected void setNotificationSmallIconId(int iconId)
    {
        smallNotificationIconId = iconId;
    }

    public int getNotificationLargeIconId()
    {
        return largeNotificationIconId;
    }

    public int getNotificationSmallIconId()
    {
        return smallNotificationIconId;
    }
}

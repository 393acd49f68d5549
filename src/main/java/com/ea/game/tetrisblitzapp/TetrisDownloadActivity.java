/*
 * Checks the app license and, when access is allowed, downloads the expansion (OBB) files through
 * the expansion downloader library while showing progress. onCreate builds the UI, stores a
 * license callback and starts the check through TetrisBlitzAppActivity. An allow result leads to
 * startDownloadOBB and a deny result leads to a dialog. When a download is needed, a client stub
 * connects to TetrisDownloaderService, which then drives onDownloadStateChanged and
 * onDownloadProgress. Static helpers find, test and prune expansion files using
 * TetrisBlitzAppActivity.staticMe or a given Context, and staticMe points at the live instance
 * until the download completes.
 */
package com.ea.game.tetrisblitzapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Messenger;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ea.tetrisblitz_na.R;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;

import java.io.File;
import java.util.Iterator;
import java.util.Set;

public class TetrisDownloadActivity extends Activity implements IDownloaderClient
{
    private static final String LOG_TAG = "===== TetrisDownloadActivity::";
    private static final boolean LOG_INFO_ENABLED = false;
    /**
     * LOG_INFO_ENABLED is a false constant, so this writes nothing, though callers still build the
     * message string.
     */
    private static void LogInfo(String msg) {if (LOG_INFO_ENABLED) {Log.i(LOG_TAG, msg);}}

    /**
     * Set in onCreate and cleared on STATE_COMPLETED; onDownloadStateChanged returns early while
     * it is null.
     */
    public static TetrisDownloadActivity staticMe = null;

    private ProgressBar mPB;

    private TextView mStatusText;
    private TextView mProgressFraction;
    private TextView mProgressPercent;
    private TextView mAverageSpeed;
    private TextView mTimeRemaining;

    private View mDashboard;
    private View mCellMessage;

    private Button mPauseButton;
    private Button mWiFiSettingsButton;

    /**
     * Local record of whether the download is paused; the pause button reads it to choose between
     * a continue and a pause request, and flips it on each click.
     */
    private boolean mStatePaused;
    private int mState;

    private IDownloaderService mRemoteService;
    private IStub mDownloaderClientStub;


    private static final float SMOOTHING_FACTOR = 0.005f;

    /**
     * Updates the status text only when the state actually changes, using the library's string
     * resource for that state, so repeated reports of one state do no UI work.
     */
    private void setState(int newState)
    {
        if (mState != newState)
        {
            mState = newState;
            mStatusText.setText(Helpers.getDownloaderStringResourceIDFromState(newState));
        }
    }
    
    /**
     * The button reads "resume" while paused and "pause" otherwise.
     */
    private void setButtonPausedState(boolean paused) 
    {
        mStatePaused = paused;
        int stringResourceID = paused ? R.string.text_button_resume : R.string.text_button_pause;
        mPauseButton.setText(stringResourceID);
    }

    /**
     * Builds the full save path of the main or patch expansion file of the given version;
     * TetrisBlitzAppActivity.staticMe must be set because it serves as the Context.
     */
    public static String getExpansionAPKFilePath(boolean mainFile, int fileVersion)
    {
        String expansionAPKFileName = Helpers.getExpansionAPKFileName(TetrisBlitzAppActivity.staticMe, mainFile, fileVersion);
        String expansionAPKFilePath = Helpers.generateSaveFileName(TetrisBlitzAppActivity.staticMe, expansionAPKFileName);
        return expansionAPKFilePath;
    }
    
    /**
     * The existence check goes by the expected file name; the computed path only feeds the log
     * message.
     */
    public static boolean expansionFilesDelivered(boolean mainFile, int fileVersion)
    {
        String expansionAPKFileName = Helpers.getExpansionAPKFileName(TetrisBlitzAppActivity.staticMe, mainFile, fileVersion);
        String expansionAPKFilePath = Helpers.generateSaveFileName(TetrisBlitzAppActivity.staticMe, expansionAPKFileName);

        LogInfo("expansionFilesDelivered2 " + expansionAPKFilePath);

        return Helpers.doesFileExist(TetrisBlitzAppActivity.staticMe, expansionAPKFileName);
    }

    /**
     * Removes other versions from the app's folder under Android/obb on external storage. Each
     * plain file whose name contains "main." (or "patch." when mainFile is false) but not the
     * current expected name is deleted. For example, with mainFile true and version 5, a version 4
     * main file is deleted, the version 5 main file is kept and patch files are left alone.
     */
    public static void deleteExpansionFiles(Context context, boolean mainFile, int fileVersion)
    {
        String obbPath = Environment.getExternalStorageDirectory().toString() + File.separator + "Android" + File.separator + "obb" + File.separator+ context.getPackageName();
        File obbDir = new File(obbPath);
        
        File files[] = obbDir.listFiles();
        // listFiles gives null when the folder is missing or unreadable, and then nothing is
        // deleted.
        if (files != null)
        {
            String expansionAPKFileName = Helpers.getExpansionAPKFileName(context, mainFile, fileVersion);
            int fileCount = files.length;
            
            LogInfo("deleteExpansionFiles    " + expansionAPKFileName);

            for (int i = 0; i < fileCount; i++)
            {
                File file = files[i];
                if (file.isDirectory())
                {
                    continue;
                }

                if ((file.getName().indexOf(mainFile ? "main." : "patch.") != -1) 
                    && file.getName().indexOf(expansionAPKFileName) == -1)
                {
                    LogInfo("deleteExpansionFiles 0   " + file.getName());
                    // A failing delete is ignored so the loop goes on with the remaining files.
                    try {file.delete();} catch (Exception e) {}
                }
            }
        }
    }

    /**
     * Creates the stub that delivers service callbacks to this activity and connects it; onStart
     * and onStop later reconnect and disconnect it.
     */
    private void initDownloaderClientStub() 
    {
        mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, TetrisDownloaderService.class);
        mDownloaderClientStub.connect(this);
    }

    /**
     * Inflates the layout and binds every view field and listener. It runs from onCreate and again
     * from startDownloadOBB, each time replacing the content. Speed, remaining time and the pause
     * button start hidden.
     */
    private void initializeDownloadUI() 
    {
        setContentView(R.layout.main);
        
        mPB = (ProgressBar) findViewById(com.ea.nimble.R.id.progressBar);
        mStatusText = (TextView) findViewById(R.id.statusText);
        mProgressFraction = (TextView) findViewById(R.id.progressAsFraction);
        mProgressPercent = (TextView) findViewById(R.id.progressAsPercentage);
        mAverageSpeed = (TextView) findViewById(R.id.progressAverageSpeed);
        mTimeRemaining = (TextView) findViewById(R.id.progressTimeRemaining);
        mDashboard = findViewById(R.id.downloaderDashboard);
        mCellMessage = findViewById(R.id.approveCellular);
        mPauseButton = (Button) findViewById(R.id.pauseButton);
        mWiFiSettingsButton = (Button) findViewById(R.id.wifiSettingsButton);
        
        mAverageSpeed.setVisibility(View.GONE);
        mTimeRemaining.setVisibility(View.GONE);
        mPauseButton.setVisibility(View.GONE);

        mPauseButton.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View view) 
            {
                if (null != mRemoteService) 
                {
                    if (mStatePaused) 
                    {
                        mRemoteService.requestContinueDownload();
                    } 
                    else 
                    {
                        mRemoteService.requestPauseDownload();
                    }
                }
                // Flag and label toggle even when no service is connected; the next
                // onDownloadStateChanged sets them from the reported state.
                setButtonPausedState(!mStatePaused);
            }
        });

        mWiFiSettingsButton.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
            }
        });
        
        Button resumeOnCell = (Button) findViewById(R.id.resumeOverCellular);
        resumeOnCell.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
                // Does nothing until onServiceConnected has created the proxy; after that it
                // allows cellular downloads, resumes and hides the approval message.
                if (null != mRemoteService) 
                {
                    mRemoteService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
                    mRemoteService.requestContinueDownload();
                    mCellMessage.setVisibility(View.GONE);
                }
            }
        });
    }


    @Override
    public boolean onKeyDown(int iKeyCode, KeyEvent msg)
    {
        LogInfo("onKeyDown " + msg);

        // Back finishes the main TetrisBlitzAppActivity rather than only this screen, and
        // returning true consumes the key.
        if (iKeyCode == KeyEvent.KEYCODE_BACK)
        {
            TetrisBlitzAppActivity.staticMe.finish();
            return true;
        }
        
        return super.onKeyDown(iKeyCode, msg);
    }

    /**
     * mHandler is created here on the main thread, and displayDialog depends on it. The static
     * callback is assigned before doCheck starts the license check.
     */
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        TetrisDownloadActivity.staticMe = this;
        
        mHandler = new Handler();

        LogInfo("OnCreate");
        
        initializeDownloadUI();

        TetrisDownloadActivity.mLicenseCheckerCallback = new MyLicenseCheckerCallback();
                
        TetrisBlitzAppActivity.doCheck();
    }

    /**
     * Builds a PendingIntent that reopens the main activity with the action and categories of its
     * launching intent, using NEW_TASK plus CLEAR_TOP. It then asks the library to start
     * TetrisDownloaderService if files are missing. Only when a download is required does it
     * connect the stub and rebuild the progress UI; otherwise nothing further happens here.
     */
    private void startDownloadOBB()
    {
        try
        {
            final Intent intent = TetrisBlitzAppActivity.staticMe.getIntent();
            final Intent notifierIntent = new Intent(TetrisBlitzAppActivity.staticMe, TetrisBlitzAppActivity.staticMe.getClass());
            notifierIntent.setPackage(getPackageName());
            notifierIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            notifierIntent.setAction(intent.getAction());
    
            final Set<String> categories = intent.getCategories();
            if (categories != null)
            {
                Iterator<String> it = categories.iterator();
                while (it.hasNext())
                {
                    final String cat = it.next();
                    notifierIntent.addCategory(cat);
                }
            }
    
            final PendingIntent pi = PendingIntent.getActivity(this, 0, notifierIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            final int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(this, pi, TetrisDownloaderService.class);
            
            if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) 
            {
                // Display your progress UI here
                initDownloaderClientStub();
                initializeDownloadUI();
                return;
            }
        }
        catch(PackageManager.NameNotFoundException NamNotFExcep)
        {
            // The exception is only printed, and no download starts.
            NamNotFExcep.printStackTrace();
        }
    }
    

    private Handler mHandler = null;
    
    // Defines dialog types
    static final int DIALOG_UNLICENSED = 1;

    /**
     * Picks one of three dialogs by id. Above DIALOG_UNLICENSED it is an error dialog whose only
     * button quits the main activity; equal to it, a license dialog offering retry; anything else
     * (dontAllow passes 0), the same dialog offering to buy. None can be cancelled, so only the
     * buttons dismiss them.
     */
    @Override
    protected Dialog onCreateDialog(int id) 
    {
        if (id > DIALOG_UNLICENSED) 
        {
            String body = getString(R.string.not_enough_space_dialog_title);
            String ok = getString(R.string.quit_button);

            return new AlertDialog.Builder(this).setCancelable(false).setTitle(R.string.error_dialog_title).setMessage(body).setNegativeButton(ok, new AlertDialog.OnClickListener() 
            {
                public void onClick(DialogInterface dialog, int whichButton) 
                {
                    TetrisBlitzAppActivity.staticMe.finish();
                }
            }).create();
        }
        
        final boolean bRetry = id == DIALOG_UNLICENSED;
        String body = getString(bRetry ? R.string.unlicensed_dialog_retry_body : R.string.unlicensed_dialog_body);
        String ok = getString(bRetry ? R.string.retry_button : R.string.buy_button);
        String cancel = getString(R.string.quit_button);

        return new AlertDialog.Builder(this).setCancelable(false).setTitle(R.string.unlicensed_dialog_title).setMessage(body).setPositiveButton(ok, new AlertDialog.OnClickListener() 
        {
            // Holds the retry choice so the click decides between rechecking the license and
            // opening the store listing.
            boolean mRetry = bRetry;
            public void onClick(DialogInterface dialog, int whichButton) 
            {
                if (mRetry) 
                {
                    TetrisBlitzAppActivity.doCheck();
                } 
                else 
                {
                    // Opens the store listing for this package name in whatever app handles the
                    // view intent.
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/details?id=" + getPackageName()));
                    TetrisDownloadActivity.this.startActivity(marketIntent);
                }
            }
        }).setNegativeButton(cancel, new AlertDialog.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton) 
            {
                 TetrisBlitzAppActivity.staticMe.finish();
            }
        }).create();
    }

    /**
     * Receives license check results. Each method ignores the result once the activity is
     * finishing, and UI work is moved onto the UI thread through the main activity's task
     * launcher.
     */
    public class MyLicenseCheckerCallback implements LicenseCheckerCallback 
    {
        public void allow(int policyReason) 
        {
            LogInfo("MyLicenseCheckerCallback::allow " + policyReason);

            if (isFinishing()) {return;} // Don't update UI if Activity is finishing.

            // Should allow user access.
            final Runnable action = new Runnable() 
            {
                public void run() {startDownloadOBB();}
            };

            TetrisBlitzAppActivity.staticMe.mTaskLauncher.runInUIThread(action);
        }

        public void dontAllow(int policyReason) 
        {
            LogInfo("MyLicenseCheckerCallback::dontAllow " + policyReason);
            if (isFinishing()) {return;} // Don't update UI if Activity is finishing.

            // Carries the retry flag into the UI-thread task: Policy.RETRY maps to
            // DIALOG_UNLICENSED (the retry dialog), and any other reason maps to 0 (the buy
            // dialog).
            class R implements Runnable 
            {
                boolean bRetry = false;
                public R(boolean retry) {bRetry = retry;}
                public void run() 
                {
                    displayDialog(bRetry ? DIALOG_UNLICENSED : 0);
                }
            }

            final R runnablexx = new R(policyReason == Policy.RETRY);

            TetrisBlitzAppActivity.staticMe.mTaskLauncher.runInUIThread(runnablexx);
        }

        /**
         * Only logs; no dialog or download follows.
         */
        @Override
        public void applicationError(int errorCode) 
        {
            if (isFinishing()) {return;} // Don't update UI if Activity is finishing.
            LogInfo("MyLicenseCheckerCallback::applicationError " + errorCode);
        }
    }
    
    // Licensing
    
    public static MyLicenseCheckerCallback mLicenseCheckerCallback = null;
    
    /**
     * Posts showDialog through mHandler so it runs on the main thread; onCreate must have run
     * first.
     */
    private void displayDialog(final int showRetry) 
    {
        mHandler.post(new Runnable()
        {
            public void run() 
            {
                showDialog(showRetry);
            }
        });
    }

    /**
     * Last overall total from onDownloadProgress, reused on completion to fill the fraction text.
     */
    long TotalSize = 0l;
    /**
     * Set once progress reaches the total and never cleared here, so all later progress updates
     * are ignored.
     */
    boolean mLockProgressBar = false;

    /**
     * The stub exists only after startDownloadOBB found a download necessary, hence the null check
     * here and in onStop.
     */
    protected void onStart()
    {
        if (mDownloaderClientStub != null) 
        {
            mDownloaderClientStub.connect(this);
        }
        super.onStart();
    }

    protected void onPause() 
    {
        super.onPause();
    }

    protected void onResume() 
    {
        super.onResume();
    }

    protected void onStop()
    {
        if (mDownloaderClientStub != null) 
        {
            LogInfo("mDownloaderClientStub.disconnect");
            mDownloaderClientStub.disconnect(this);
        }
        super.onStop();
    }

    /**
     * Tells the main activity the OBB step is done on every destroy, not only after
     * STATE_COMPLETED, so TetrisBlitzAppActivity.staticMe must still be set.
     */
    protected void onDestroy()
    {
        LogInfo("onDestroy");
        super.onDestroy();
        TetrisBlitzAppActivity.staticMe.OBBDownloaded();
    }

    /**
     * Wraps the service messenger in a proxy and hands it this client's messenger, so the service
     * can send state and progress updates back.
     */
    public void onServiceConnected(Messenger m) 
    {
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
    }

    /**
     * Maps each library state to dashboard visibility, cell-message visibility, the pause flag and
     * whether the bar is indeterminate, then applies them. Failure and cellular-permission states
     * hide the dashboard, and the cellular states show the approval message. Unknown states count
     * as paused and indeterminate.
     */
    public void onDownloadStateChanged(final int newState) 
    {
        // Ignores updates after completion has cleared the static instance.
        if (TetrisDownloadActivity.staticMe == null)
        {
            return;
        }
        
        setState(newState);
        boolean showDashboard = true;
        boolean showCellMessage = false;
        boolean paused;
        boolean indeterminate;
        
        switch (newState)
        {
            case IDownloaderClient.STATE_IDLE: 
            {
                LogInfo("IDownloaderClient.STATE_IDLE");
                paused = false;
                indeterminate = true;
                break;
            }
                
            case IDownloaderClient.STATE_CONNECTING:
            case IDownloaderClient.STATE_FETCHING_URL: 
            {
                LogInfo("IDownloaderClient.STATE_CONNECTING _FETCHING_URL" + newState);

                paused = false;
                indeterminate = true;
                break;
            }
                
            case IDownloaderClient.STATE_DOWNLOADING: 
            {
                LogInfo("IDownloaderClient.STATE_DOWNLOADING");
                paused = false;
                indeterminate = false;
                break;
            }

            case IDownloaderClient.STATE_FAILED_UNLICENSED:
            case IDownloaderClient.STATE_FAILED_FETCHING_URL:
            case IDownloaderClient.STATE_FAILED_CANCELED:
            case IDownloaderClient.STATE_FAILED:
            {
                LogInfo("IDownloaderClient.STATE_FAILED _CANCELED _FETCHING_URL _UNLICENSED " + newState);

                showDashboard = false;
                paused = true;
                indeterminate = false;
                break;
            }

            case IDownloaderClient.STATE_PAUSED_BY_REQUEST: 
            {
                LogInfo("IDownloaderClient.STATE_PAUSED_BY_REQUEST");
                paused = true;
                indeterminate = false;
                break;
            }
            
            case IDownloaderClient.STATE_PAUSED_ROAMING:
            case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE: 
            {
                LogInfo("IDownloaderClient.STATE_PAUSED_ROAMING _SDCARD_UNAVAILABLE "  + newState);

                paused = true;
                indeterminate = false;
                break;
            }

            case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
            case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
            {
                LogInfo("IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION _NEED_CELLULAR_PERMISSION " + newState);

                showDashboard = false;
                paused = true;
                indeterminate = false;
                showCellMessage = true;
                break;
            }
            
            // Fills the bar and shows 100% and TotalSize of TotalSize. It then finishes this
            // activity and clears staticMe, returning before the visibility and button updates
            // below.
            case IDownloaderClient.STATE_COMPLETED: 
            {
                LogInfo("IDownloaderClient.STATE_COMPLETED");
                showDashboard = false;
                paused = false;
                indeterminate = false;
                
                mPB.setProgress(mPB.getMax());
                mProgressPercent.setText("100%");
                mProgressFraction.setText(Helpers.getDownloadProgressString(TotalSize, TotalSize));

                TetrisDownloadActivity.staticMe.finish();
                TetrisDownloadActivity.staticMe = null;

                return;
            }
            
            default:
            {
                LogInfo("IDownloaderClient. " + newState);
                paused = true;
                indeterminate = true;
                showDashboard = true;
            }
        }

        // Visibility is written only when it differs from the current value.
        int newDashboardVisibility = showDashboard ? View.VISIBLE : View.GONE;
        if (mDashboard.getVisibility() != newDashboardVisibility) 
        {
            mDashboard.setVisibility(newDashboardVisibility);
        }

        int cellMessageVisibility = showCellMessage ? View.VISIBLE : View.GONE;
        if (mCellMessage.getVisibility() != cellMessageVisibility) 
        {
            mCellMessage.setVisibility(cellMessageVisibility);
        }

        mPB.setIndeterminate(indeterminate);
        setButtonPausedState(paused);
    }
    
    /**
     * Sets the state of the various controls based on the progress update
     */
    public void onDownloadProgress(DownloadProgressInfo progress) 
    {
        // Updates are dropped after the bar was locked at completion.
        if (mLockProgressBar) {return;}
        
        TotalSize = progress.mOverallTotal;
        
        // ProgressBar takes int, so both byte counts are shifted right by 8 (divided by 256); a
        // total of 1,000,000 bytes gives a max of 3906. The percent uses the unshifted longs, so
        // 250,000 of 1,000,000 shows 25%.
        mPB.setMax((int) (progress.mOverallTotal >> 8));
        mPB.setProgress((int) (progress.mOverallProgress >> 8));
        mProgressPercent.setText(Long.toString(progress.mOverallProgress * 100 / progress.mOverallTotal) + "%");
        mProgressFraction.setText(Helpers.getDownloadProgressString(progress.mOverallProgress, progress.mOverallTotal));
        
        
        // Locks the bar once the reported progress equals the total.
        if (progress.mOverallTotal == progress.mOverallProgress)
        {
            mLockProgressBar = true;
        }
    }
}

/*
 * Shows a modal alert dialog for a caller that blocks until a button is chosen. JavaMessageBox
 * stores the texts in fields, posts createMessage to the UI thread, then checks mClickedIndex
 * every 25 ms. onClick, running on the UI thread, sets the index to 0, 1 or 2, which ends the
 * wait. The result is -1 when the wait ends because the activity is suspended, and -2 when the
 * caller is the UI thread itself.
 */
package com.ea.blast;

import android.app.AlertDialog;
import android.content.DialogInterface;

public class MessageBoxDelegate implements android.content.DialogInterface.OnClickListener
{
    private                            String  mTitle;
    private                               int  mType;
    private                            String  mText;
    private                               int  mButtonCount;
    private                            String  mButton1;
    private                            String  mButton2;
    private                            String  mButton3;
    /**
     * This is volatile because the UI thread writes it and the waiting caller thread reads it in
     * its loop.
     */
    private volatile                      int  mClickedIndex;
    /**
     * Holds the caller thread's toString. createMessage compares it with its own thread to detect
     * a call made from the UI thread.
     */
    private                            String  mCurrentThread;
    private                          Runnable  mRunnable;
    /**
     * These are filled from native code when the class is initialised.
     */
    private static final                  int  kMessageBoxTypeIconWarning      = NativeGetMessageBoxTypeIconWarning();
    private static final                  int  kMessageBoxTypeIconInformation  = NativeGetMessageBoxTypeIconInfo();
    private static final                  int  kMessageBoxTypeIconQuestion     = NativeGetMessageBoxTypeIconQuestion();
    private static final                  int  kMessageBoxTypeIconError        = NativeGetMessageBoxTypeIconError();

    public static native int NativeGetMessageBoxTypeIconWarning();
    public static native int NativeGetMessageBoxTypeIconInfo();
    public static native int NativeGetMessageBoxTypeIconQuestion();
    public static native int NativeGetMessageBoxTypeIconError();

    private void createMessage() {

        mClickedIndex    = -1;
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.instance);
        builder.setCancelable(false);
        builder.setTitle(mTitle);
        builder.setMessage(mText);
        // The mask clears the low four bits before comparing against the icon codes. For example,
        // a type of 0x23 becomes 0x20.
        long icon = mType & 0xFFFFFFF0L;
        // The checks are independent; if no code matches, the dialog has no icon.
        if (icon == kMessageBoxTypeIconWarning)
        {
            builder.setIcon(android.R.drawable.ic_dialog_alert);
        }
        if (icon == kMessageBoxTypeIconInformation)
        {
            builder.setIcon(android.R.drawable.ic_dialog_info);
        }
        if (icon == kMessageBoxTypeIconQuestion)
        {
            builder.setIcon(android.R.drawable.ic_menu_help);
        }
        if (icon == kMessageBoxTypeIconError)
        {
            builder.setIcon(android.R.drawable.ic_delete);
        }
        // Buttons map in order to positive, neutral and negative. A count above 3 still shows
        // three buttons, and a count of 0 or less adds none.
        if (mButtonCount > 0)
        {
            builder.setPositiveButton(mButton1, this);
        }
        if (mButtonCount > 1)
        {
            builder.setNeutralButton(mButton2, this);
        }
        if (mButtonCount > 2)
        {
            builder.setNegativeButton(mButton3, this);
        }
        builder.create().show();
        // Shown from the caller's own thread: it cannot wait for a click
        if (Thread.currentThread().toString().equals(mCurrentThread))
        {
            // When the caller is the UI thread, runOnUiThread runs createMessage directly, so this
            // -2 ends the loop as soon as it is checked.
            mClickedIndex = -2;
        }
    }

    public int JavaMessageBox(String text, String title, int type, int buttonCount, String button1, String button2, String button3) {
        mCurrentThread = Thread.currentThread().toString();
        mTitle       = title;
        mText        = text;
        mType        = type;
        mButton1     = button1;
        mButton2     = button2;
        mButton3     = button3;
        mButtonCount = buttonCount;
        // Resetting before posting keeps an index left from an earlier box from ending this wait
        // early.
        mClickedIndex = -1;
        mRunnable    = new Runnable(){
                    public void run() {createMessage();}
        };
        MainActivity.instance.runOnUiThread(mRunnable);
        // The loop ends on a click or on the -2 marker, or with -1 still set once the activity is
        // suspended.
        while (mClickedIndex == -1) {
            try {
                    if (!MainActivity.instance.IsActivitySuspended()) {
                        Thread.sleep(25);
                    } else {
                        break;
                    }
            } catch (Exception e) {
                // An interrupted sleep is printed and the wait simply goes on.
                e.printStackTrace();
            }
        }
        return mClickedIndex;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Android passes negative constants here, which are turned into the 0-based position of
        // button1, button2 or button3. Any other value leaves the index as it was.
        switch(which) {
            case DialogInterface.BUTTON_POSITIVE: // = -1
                mClickedIndex = 0;
                break;
            case DialogInterface.BUTTON_NEUTRAL:  // = -3
                mClickedIndex = 1;
                break;
            case DialogInterface.BUTTON_NEGATIVE: // = -2
                mClickedIndex = 2;
                break;
        }
        dialog.dismiss();
    }

}

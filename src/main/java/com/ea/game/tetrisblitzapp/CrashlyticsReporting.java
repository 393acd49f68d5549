/*
 * Wraps the Fabric crash-reporting and Answers analytics libraries in static calls. Initialize
 * must run before the other methods, because they use kits that it registers.
 */
package com.ea.game.tetrisblitzapp;

import android.app.Activity;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.ndk.CrashlyticsNdk;

import io.fabric.sdk.android.Fabric;

public class CrashlyticsReporting
{
    public static void Initialize(Activity activity)
    {
        // Registers the Java crash, native NDK crash and Answers kits in one Fabric instance built
        // from the activity.
        Fabric.with(new Fabric.Builder(activity).debuggable(true).kits(new Crashlytics(), new CrashlyticsNdk(), new Answers()).build());
    }

    public static void AddCrashlyticsCustomKey(String key, String value)
    {
        Crashlytics.setString(key, value);
    }

    public static void ReportAnswersCustomEventWithParam(String eventName, String key, String value)
    {
        Answers.getInstance().logCustom(new CustomEvent(eventName).putCustomAttribute(key, value));
    }

    /**
     * This overload keeps a numeric attribute as a Number instead of turning it into text.
     */
    public static void ReportAnswersCustomEventWithParam(String eventName, String key, Number value)
    {
        Answers.getInstance().logCustom(new CustomEvent(eventName).putCustomAttribute(key, value));
    }
}

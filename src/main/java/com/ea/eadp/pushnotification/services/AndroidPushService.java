/*
 * Registers an Android device for push notifications, first with Google Cloud Messaging and then
 * with a REST push server. It also reports notification tracking events and polls the server for
 * in-app notifications. startWithConfig gets a GCM registration id on a worker thread and records
 * success or failure in the config. It always passes the config to registerDevice, which posts it
 * with Basic credentials and saves the device id and server settings to shared preferences. Those
 * saved values let the two-argument constructor and sendTrackingEvent work later without the
 * original configuration, while tracking events can be queued in a separate preferences file and
 * replayed in one batch.
 */
package com.ea.eadp.pushnotification.services;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Base64;

import com.ea.eadp.deviceid.DeviceIdService;
import com.ea.eadp.http.models.HttpRequest;
import com.ea.eadp.http.models.HttpRequestListener;
import com.ea.eadp.http.models.HttpResponse;
import com.ea.eadp.http.services.HttpService;
import com.ea.eadp.pushnotification.lifecycles.PushLifecycleCallbacks;
import com.ea.eadp.pushnotification.listeners.IPushListener;
import com.ea.eadp.pushnotification.models.PushNotificationConfig;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import static com.ea.nimble.Log.Helper.LOGDS;
import static com.ea.nimble.Log.Helper.LOGE;
import static com.ea.nimble.Log.Helper.LOGES;
import static com.ea.nimble.Log.Helper.LOGIS;

public final class AndroidPushService implements IPushService {

    private static final String LOG_TAG = "PushManager";
    /**
     * Holds settings saved by registerDevice. It is kept apart from the tracking file because
     * sendPendingTrackingRequests clears that whole file.
     */
    private static final String SHARED_PREFS_FILENAME = "PushManagerConfigurationData";
    /**
     * Key under which the tracking file stores a JSON array of event maps.
     */
    private static final String EVENT_LIST_KEY = "eventListKey";
    private static final String DEVICE_ID_KEY = "deviceId";
    private static final String PUSH_SERVER_URL_KEY = "pushNotificationServerUrl";
    private static final String GAME_ID_KEY = "gameId";
    private static final String API_KEY_KEY = "apiKey";
    private static final String API_SECRET_KEY = "apiSecret";
    private static final String TRACKING_PREFS_FILENAME = "PushManagerTrackingData";

    /**
     * Key for the notification state field, used both when storing events and when replaying them.
     */
    private static final String TRACKING_STATE_KEY = "state";

    public static final String AUTHORIZATION = "Authorization";

    /**
     * Polling period in milliseconds. Zero, as left by the two-argument constructor, means in-app
     * polling is never scheduled.
     */
    private long inAppNotificationInterval;
    private IPushListener pushListener;
    private GoogleCloudMessaging googleCloudMessaging;
    private String senderId;
    private String pushNotificationServerUrl;
    private String gameId;
    private String appId;
    private String apiKey;
    private String apiSecret;
    /**
     * Null until startWithConfig schedules polling. onRestart treats a non-null value as the sign
     * that polling was set up.
     */
    private Timer inAppTimer;
    private HttpService httpService;
    private DeviceIdService deviceIdService;
    private Context context;
    private String startClientToken;
    private PushNotificationConfig startConfig;

    /**
     * Full setup to use before startWithConfig. The polling interval arrives in seconds.
     */
    public AndroidPushService(GoogleCloudMessaging googleCloudMessaging, HttpService httpService, DeviceIdService deviceIdService, Context context,
                              IPushListener pushListener, String senderId, String pushNotificationServerUrl, String gameId, String appId, String apiKey, String apiSecret,
                              int inAppNotificationInterval)
    {
        LOGIS(LOG_TAG, "Instantiating new push mgr");
        this.googleCloudMessaging = googleCloudMessaging;
        this.httpService = httpService;
        this.deviceIdService = deviceIdService;
        this.context = context;
        this.pushListener = pushListener;
        this.senderId = senderId;
        this.pushNotificationServerUrl = pushNotificationServerUrl;
        this.gameId = gameId;
        this.appId = appId;
        this.apiKey = apiKey;
        this.apiSecret = apiSecret;
        // Converts seconds to milliseconds, widening to long first so large values cannot overflow
        // int: 30 becomes 30000.
        this.inAppNotificationInterval = inAppNotificationInterval * 1000L;
    }

    /**
     * Rebuilds a service from values saved by an earlier registerDevice, which is enough for
     * tracking requests. GCM, the device id service, app id, listener and interval stay unset, and
     * any key never saved loads as null.
     */
    public AndroidPushService(Context context, HttpService httpService)
    {
        this.context = context;
        this.httpService = httpService;
        this.pushNotificationServerUrl = loadConfigData(PUSH_SERVER_URL_KEY);
        this.gameId = loadConfigData(GAME_ID_KEY);
        this.apiKey = loadConfigData(API_KEY_KEY);
        this.apiSecret = loadConfigData(API_SECRET_KEY);
    }

    @Override
    public IPushListener getPushListener() {
        return pushListener;
    }

    @Override
    public void setPushListener(IPushListener pushListener) {
        this.pushListener = pushListener;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void startWithConfig(final PushNotificationConfig config, final String clientToken) {

        // A null config is reported synchronously with status 0, and neither polling nor
        // registration is started.
        if (config == null) {
            LOGES(LOG_TAG, "Error: Config data is null.");
            if (pushListener != null) {
                pushListener.onConnectionError(0, "Config data is null");
            }
            return;
        }

        // Remembered so that onRestart can reschedule the in-app polling
        startConfig = config;
        startClientToken = clientToken;

        if (inAppNotificationInterval > 0)
        {
            // A second start replaces the polling of the first.
            if (inAppTimer != null) {
                inAppTimer.cancel();
            }
            inAppTimer = new Timer();
            // The first poll runs one interval after start and then repeats every interval on the
            // Timer's own thread. Each run starts a further thread for the request.
            inAppTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    getInAppNotifications(config.getUserAlias(), clientToken);
                }
            }, inAppNotificationInterval, inAppNotificationInterval);
        }

        // An already disabled config skips GCM and is registered at once on the caller's thread,
        // so the server still learns of the device.
        if (config.isDisabled()) {
            registerDevice(config);
            return;
        }

        // GCM registration is a blocking network call, so it runs off the calling thread, and
        // registerDevice then runs on this worker thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (checkPlayServices()) {
                    // Try to get registration id from GCM
                    LOGIS(LOG_TAG, "Attempt to register device with GCM");
                    try {

                        String registrationId = googleCloudMessaging.register(senderId);

                        // On success, any earlier disabled state and reason are cleared so the
                        // server receives an enabled device.
                        config.setRegistrationIdentifier(registrationId);
                        config.setDisabled(false);
                        config.setDisabledReason(null);

                        LOGIS(LOG_TAG, String.format("Device registered on GCM. Registration id: %s", registrationId));

                        try {
                            // Activity lifecycle callbacks need API 14, so this runtime check
                            // guards older devices. A failure here is only logged and does not
                            // undo the GCM registration.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                                ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new PushLifecycleCallbacks());
                            }
                        } catch (Exception ex) {
                            LOGES(LOG_TAG, "Failed to register activity lifecycle callbacks: %s", ex.getLocalizedMessage());
                        }
                    } catch (Exception ex) {
                        LOGES(LOG_TAG, "Failed to get registration ID from GCM: %s", ex.getLocalizedMessage());
                        // A GCM failure marks the config disabled with this reason instead of
                        // aborting, so registration with the server still follows.
                        config.setDisabled(true);
                        config.setDisabledReason("client_register_failure");
                    }

                } else {
                    LOGES(LOG_TAG, "Failed to find appropriate Google Play Service SDK on device. Registering as disabled");
                    config.setDisabled(true);
                    config.setDisabledReason("client_register_failure");
                }

                // Reached on every path of this thread, so server registration is attempted
                // whether or not GCM succeeded.
                registerDevice(config);
            }
        }, "startWithConfig thread").start();
    }

    @Override
    public void registerDevice(final PushNotificationConfig config) {

        if (config == null) {
            LOGES(LOG_TAG, "Error: Config data is null.");
            if (pushListener != null) {
                pushListener.onConnectionError(0, "Config data is null");
            }
            return;
        }

        // The device id is filled in only when the caller left it null. An existing id, even an
        // empty one, is sent as is.
        if (config.getDeviceIdentifier() == null) {
            config.setDeviceIdentifier(deviceIdService.getDeviceId());
        }

        LOGIS(LOG_TAG, "Attempt to register device with EADP push notification service");

        try {
            // For a server base S and game id g1 this gives S/games/g1/devices.
            String url = String.format("%s/games/%s/devices", pushNotificationServerUrl, gameId);
            HttpRequest httpRequest = httpService.getResource(url);
            httpRequest.setHeader(AUTHORIZATION, createAuthorizationHeader());
            // The constructor's app id is written into the config before serialization, replacing
            // any value the caller set.
            config.setAppId(appId);

            GsonBuilder gsonBuilder = new GsonBuilder();
            // Without this adapter Gson would serialize TimeZone by reflecting over its fields;
            // the adapter sends only the zone ID.
            gsonBuilder.registerTypeAdapter(TimeZone.class, new TimeZoneSerializer());

            httpRequest.setJsonBody(gsonBuilder.create().toJson(config));
            httpRequest.postAsync(new HttpRequestListener() {
                @Override
                public void onComplete(HttpResponse httpResponse) {
                    int statusCode = httpResponse.getCode();
                    String body = httpResponse.getBody();
                    // Success is any status from 200 through 299: 204 counts, while 300 and above
                    // go to the error branch.
                    if (statusCode >= HttpURLConnection.HTTP_OK
                            && statusCode < HttpURLConnection.HTTP_MULT_CHOICE) {
                        LOGIS(LOG_TAG,"Registration request successful!");
                        LOGDS(LOG_TAG, String.format("response: %s", body));
                        LOGIS(LOG_TAG, String.format("Device registration with server complete. Registered id: %s", config.getRegistrationIdentifier()));
                        if (pushListener != null) {
                            pushListener.onRegistrationSuccess(statusCode, body);
                        }
                    } else {
                        String errorMessage = String.format("Registration request failed! Status: %s, Message: %s", statusCode, httpResponse.getMessage());
                        LOGES(LOG_TAG, errorMessage);
                        LOGDS(LOG_TAG, String.format("response: %s", body));
                        if (pushListener != null) {
                            pushListener.onConnectionError(statusCode, errorMessage);
                        }
                    }
                }
            });
        } catch (Exception ex) {
            // Exceptions raised while building or queuing the request are reported with status 0.
            // Failures after queuing arrive only through onComplete.
            String errorMessage = String.format("Failed to register device with Exception: %s", ex.getLocalizedMessage());
            LOGES(LOG_TAG, errorMessage);
            if (pushListener != null) {
                pushListener.onConnectionError(0, errorMessage);
            }
        } finally {
            // Runs even when the request could not be sent, so the device id and server settings
            // are persisted for the two-argument constructor and for tracking.
            saveConfigData(config);
        }
    }

    @Override
    public void sendTrackingEvent(String pushId, String pnType, String state) {

        try {
            String url = String.format("%s/games/%s/events", pushNotificationServerUrl, gameId);
            HttpRequest httpRequest = httpService.getResource(url);
            // The device id is read from preferences saved by registerDevice, so it is null if no
            // registration has ever run.
            TrackingEvent event = new TrackingEvent(pushId, pnType, state, loadConfigData(DEVICE_ID_KEY));
            httpRequest.setHeader(AUTHORIZATION, createAuthorizationHeader());
            httpRequest.setJsonBody(new Gson().toJson(event));
            httpRequest.postAsync(new HttpRequestListener() {
                @Override
                public void onComplete(HttpResponse httpResponse) {
                    int statusCode = httpResponse.getCode();
                    if (statusCode >= HttpURLConnection.HTTP_OK
                            && statusCode < HttpURLConnection.HTTP_MULT_CHOICE) {
                        LOGIS(LOG_TAG, "Tracking request successful!");
                        LOGDS(LOG_TAG, String.format("response: %s", httpResponse.getBody()));
                        if (pushListener != null) {
                            pushListener.onTrackingSuccess(statusCode, httpResponse.getBody());
                        }
                    } else {
                        String errorMessage = String.format("Tracking request failed! Status: %s, Message: %s", httpResponse.getCode(), httpResponse.getMessage());
                        LOGES(LOG_TAG, errorMessage);
                        LOGDS(LOG_TAG, String.format("response: %s", httpResponse.getBody()));
                        if (pushListener != null) {
                            pushListener.onConnectionError(statusCode, errorMessage);
                        }
                    }
                }
            });
        } catch (Exception ex) {
            String errorMessage = String.format("Tracking request failed with Exception: %s", ex.getMessage());
            LOGES(LOG_TAG, errorMessage);
            if (pushListener != null) {
                pushListener.onConnectionError(0, errorMessage);
            }
        }
    }

    @Override
    public void persistTrackingEvent(String pushId, String pnType, String state) {

        // Gson parses the stored array into a list of maps. A stored literal null parses to null,
        // and the new event is then dropped.
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(TRACKING_PREFS_FILENAME, Context.MODE_PRIVATE);
        String json = sp.getString(EVENT_LIST_KEY, null);
        List<Map<String,String>> events;
        if (json != null) {
            events = new Gson().fromJson(json, List.class);
        } else {
            events = new ArrayList<>();
        }

        // These keys match the ones read back by sendPendingTrackingRequests.
        Map<String, String> attrs = new HashMap<>();
        attrs.put("pushId", pushId);
        attrs.put("pnType", pnType);
        attrs.put(TRACKING_STATE_KEY, state);
        if (events != null) {
            events.add(attrs);
        } else {
            LOGE(this,"Unexpected Event List.  Skipping Tracking event persistence.");
            return;
        }

        SharedPreferences.Editor spe = sp.edit();
        spe.putString(EVENT_LIST_KEY, new Gson().toJson(events));
        // commit writes synchronously, so the event is on disk when this method returns.
        spe.commit();
    }

    @Override
    public void sendPendingTrackingRequests()
    {
        Gson gson = new Gson();
        SharedPreferences sp = context.getSharedPreferences(TRACKING_PREFS_FILENAME, Context.MODE_PRIVATE);
        List<Map<String,String>> eventList;
        String eventListJson = sp.getString(EVENT_LIST_KEY, null);

        if (eventListJson != null) {
            // If the stored JSON is the literal null, the method returns before the clearing step
            // and leaves the file as it is.
            eventList = gson.fromJson(eventListJson, List.class);

            if (eventList == null){
                LOGE(this,"Event List from Json is null!");
                return;
            }

            // Each non-empty stored event is sent as its own asynchronous request, while null or
            // empty entries are skipped.
            for (Map<String, String> event : eventList) {
                if (event != null && !event.isEmpty()) {
                    sendTrackingEvent(event.get("pushId"), event.get("pnType"), event.get(TRACKING_STATE_KEY));
                }
            }
        }
        // The whole tracking file is cleared right after the requests are queued, whether or not
        // any events were stored and without waiting for their responses.
        SharedPreferences.Editor spe = sp.edit();
        spe.clear();
        spe.commit();
    }

    @Override
    public void getInAppNotifications(final String userAlias, final String clientToken)
    {
        // A null alias is reported synchronously with status 0 and no thread is started.
        if (userAlias == null) {
            if (pushListener != null) {
                pushListener.onConnectionError(0, "UserAlias is null");
            }
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays 0 if an exception occurs before a response arrives, so the error callback
                // then reports 0.
                int statusCode = 0;
                try {
                    String url = String.format("%s/games/%s/users/%s/inapp", pushNotificationServerUrl, gameId, userAlias);

                    HttpRequest httpRequest = httpService.getResource(url);
                    // This call authenticates with a Bearer client token rather than the Basic
                    // credentials used for registration and tracking. Without a token, no
                    // Authorization header is sent.
                    if (clientToken != null) {
                        httpRequest.setHeader(AUTHORIZATION, "Bearer " + clientToken);
                    }

                    // A blocking GET, which is acceptable here because this code already runs on
                    // its own thread.
                    HttpResponse httpResponse = httpRequest.get();

                    statusCode = httpResponse.getCode();

                    if (statusCode >= HttpURLConnection.HTTP_OK
                            && statusCode < HttpURLConnection.HTTP_MULT_CHOICE) {
                        LOGIS(LOG_TAG, "Get In-App Notification request successful!");
                        LOGDS(LOG_TAG, "response: " + httpResponse.getBody());
                        if (pushListener != null) {
                            pushListener.onGetInAppSuccess(statusCode, httpResponse.getBody());
                        }
                    } else {
                        String errorMessage = String.format("Get In-App Notification request failed! Status: %s, Message: %s", httpResponse.getCode(), httpResponse.getMessage());
                        LOGES(LOG_TAG, errorMessage);
                        LOGDS(LOG_TAG, String.format("response: %s", httpResponse.getBody()));
                        if (pushListener != null) {
                            pushListener.onConnectionError(statusCode, errorMessage);
                        }
                    }
                } catch (Exception ex) {
                    String errorMessage = String.format("In-App Notification request failed with Exception: %s", ex.getMessage());
                    LOGES(LOG_TAG, errorMessage);
                    if (pushListener != null) {
                        pushListener.onConnectionError(statusCode, errorMessage);
                    }
                }
            }
        }, "getInAppNotifications thread").start();
    }

    @Override
    public void onRestart()
    {
        // Reschedules only when startWithConfig had created a timer and polling is enabled. A
        // cancelled Timer cannot be reused, so a new instance is created.
        if (inAppTimer != null && inAppNotificationInterval > 0) {
            // Without an onStop before, the running timer is stopped first.
            inAppTimer.cancel();
            inAppTimer = new Timer();
            inAppTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Uses the config and token saved by the most recent startWithConfig.
                    getInAppNotifications(startConfig.getUserAlias(), startClientToken);
                }
            }, inAppNotificationInterval, inAppNotificationInterval);
        }
    }

    @Override
    public void onStop()
    {
        // The field stays set after cancelling, so a later onRestart can still tell that polling
        // had been set up.
        if (inAppTimer != null)
        {
            inAppTimer.cancel();
        }
    }

    private boolean checkPlayServices() {
        // Any result other than SUCCESS, such as Play services being missing or needing an update,
        // counts as unavailable.
        int resCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        return resCode == ConnectionResult.SUCCESS;
    }

    private void saveConfigData(PushNotificationConfig config) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(SHARED_PREFS_FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        // Only non-null, non-empty values are written, so an empty value never overwrites one
        // saved earlier. The app id is not stored here.
        if (config.getDeviceIdentifier() != null && !config.getDeviceIdentifier().equals("")) {
            spe.putString(DEVICE_ID_KEY, config.getDeviceIdentifier());
        }
        if (pushNotificationServerUrl != null && !pushNotificationServerUrl.equals("")) {
            spe.putString(PUSH_SERVER_URL_KEY, pushNotificationServerUrl);
        }
        if (gameId != null && !gameId.equals("")) {
            spe.putString(GAME_ID_KEY, gameId);
        }
        if (apiKey != null && !apiKey.equals("")) {
            spe.putString(API_KEY_KEY, apiKey);
        }
        if (apiSecret != null && !apiSecret.equals("")) {
            spe.putString(API_SECRET_KEY, apiSecret);
        }

        // commit writes synchronously, so the values are on disk before registerDevice returns.
        spe.commit();
    }

    private String loadConfigData(String key) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(SHARED_PREFS_FILENAME, Context.MODE_PRIVATE);
        // Returns null when the key has never been saved.
        return sp.getString(key, null);
    }

    private String createAuthorizationHeader() {
        // HTTP Basic credentials built from "apiKey:apiSecret" in UTF-8, using the standard Base64
        // alphabet with no line breaks. For example, key "k" and secret "s" give "k:s", which
        // encodes to "Basic azpz". A null key or secret is concatenated as the text "null".
        return String.format("Basic %s", Base64.encodeToString((apiKey + ":" + apiSecret).getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP));
    }

    /**
     * Writes a TimeZone as its ID string, for example "America/New_York". Only the Gson instance
     * in registerDevice registers this adapter.
     */
    private static class TimeZoneSerializer implements JsonSerializer<TimeZone> {
        @Override
        public JsonElement serialize(TimeZone src, Type typeOfSrc, JsonSerializationContext context) {
           return new JsonPrimitive(src.getID());
        }
    }

}

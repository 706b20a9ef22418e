// Stand-in for the push SDK's manager and the phone's push service: a token made once per install,
// taps (activities opened with "pushId" and "ext" extras) cached as events, the app's foreground.
package com.tencent.qcloud.tim.push;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.imsdk.offlinepush.OfflinePushEventItem;
import com.tencent.qcloud.tim.push.config.TIMPushConfig;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class TIMPushManager implements Application.ActivityLifecycleCallbacks {
    public static final int ERR_NO_REGISTER_CONFIG = -2;
    public static final int EVENT_TYPE_CLICK = 1;
    private static final TIMPushManager INSTANCE = new TIMPushManager();

    private Application watchedApp;
    private int startedActivities;
    private final List<OfflinePushEventItem> events = new ArrayList<>();
    private UniJSCallback clickListener;
    private UniJSCallback eventReportListener;
    private UniJSCallback appShowCallback;

    public static TIMPushManager getInstance() {
        return INSTANCE;
    }

    public void requestPushToken(Context context, TIMPushCallback callback) {
        if (TIMPushConfig.getInstance().getRegisterConfigBean() == null) {
            callback.onError(ERR_NO_REGISTER_CONFIG, "no register config was given", null);
            return;
        }
        Application app = (Application) context.getApplicationContext();
        if (app != watchedApp) {
            // The events and the started activities belong to the app being watched.
            watchedApp = app;
            events.clear();
            startedActivities = 0;
            app.registerActivityLifecycleCallbacks(this);
            if (context instanceof Activity) {
                startedActivities = 1;
                onActivityCreated((Activity) context, null);
            }
        }
        SharedPreferences preferences = app.getSharedPreferences("push_service", Context.MODE_PRIVATE);
        String token = preferences.getString("token", null);
        if (token == null) {
            // This stub makes the token itself as a random UUID and keeps it in shared
            // preferences, whereas on a real device the token comes from the maker's push service.
            token = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("token", token).apply();
        }
        callback.onSuccess(token);
    }

    public void createNotificationChannels(Context context, List<NotificationChannel> channels) {
        context.getSystemService(NotificationManager.class).createNotificationChannels(channels);
    }

    public void setNotificationClickListener(UniJSCallback callback) {
        clickListener = callback;
    }

    public void setPushEventReportListener(UniJSCallback callback) {
        eventReportListener = callback;
    }

    public void setAppLifeCycleCallback(UniJSCallback callback) {
        appShowCallback = callback;
    }

    public void queryOfflineEventData(UniJSCallback callback) {
        callback.invoke(new JSONObject().fluentPut("eventList", JSON.toJSON(events)));
    }

    public void updateOfflineEventData(List<OfflinePushEventItem> reported) {
        for (OfflinePushEventItem item : reported) {
            events.removeIf(event -> event.getEventType() == item.getEventType()
                && event.getPushId() != null && event.getPushId().equals(item.getPushId()));
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Intent intent = activity.getIntent();
        if (intent == null || !intent.hasExtra("pushId")) {
            return;
        }
        OfflinePushEventItem event = new OfflinePushEventItem();
        event.setPushId(intent.getStringExtra("pushId"));
        event.setEventType(EVENT_TYPE_CLICK);
        event.setEventTime(System.currentTimeMillis() / 1000);
        String ext = intent.getStringExtra("ext");
        // The push is taken from the intent so that each tap counts once.
        intent.removeExtra("pushId");
        intent.removeExtra("ext");
        events.add(event);
        if (eventReportListener != null) {
            eventReportListener.invokeAndKeepAlive(JSON.toJSON(event));
        }
        if (clickListener != null) {
            clickListener.invokeAndKeepAlive(ext);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (startedActivities++ == 0 && appShowCallback != null) {
            appShowCallback.invokeAndKeepAlive(true);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (--startedActivities == 0 && appShowCallback != null) {
            appShowCallback.invokeAndKeepAlive(false);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}

/*
 * Exposes push features to uni-app JavaScript as a UniModule, where each @UniJSMethod either
 * returns a JSON result directly or answers through a UniJSCallback, and hands the real work to
 * the TIMPushManager and TIMPushConfig singletons. Results share one shape: a code under
 * RESPONSE_CODE_KEY, a message under RESPONSE_MSG_KEY and, on success, a nested object under
 * RESPONSE_DATA_KEY. mContext is filled lazily from mUniSDKInstance by the methods that need it
 * and then reused. getDeviceToken stores the passed options as the registration config before it
 * asks the manager for a token.
 */
package com.tencent.qcloud.tim.push;

import static com.tencent.qcloud.tim.push.utils.TIMPushUniConstants.*;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.imsdk.offlinepush.OfflinePushEventItem;
import com.tencent.qcloud.tim.push.bean.ConfigBean;
import com.tencent.qcloud.tim.push.config.TIMPushConfig;
import com.tencent.qcloud.tim.push.utils.TIMPushLog;
import com.tencent.qcloud.tim.push.utils.TIMPushUniConstants;
import com.tencent.qcloud.tim.push.utils.TIMPushUtils;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.ArrayList;
import java.util.List;

public class TIMPushModule extends UniModule {

    public static final String TAG = TIMPushModule.class.getSimpleName();

    /**
     * Request code that tags the launch in gotoNativePage; onActivityResult only handles a result
     * that carries this code and a "respond" extra.
     */
    public static int REQUEST_CODE = 1000;

    /**
     * Cached context, null until getDeviceInfo, getDeviceToken or createNotificationChannels runs;
     * each of them fills it from mUniSDKInstance only while it is still null.
     */
    public Context mContext = null;

    /**
     * Returns true for null or empty options and leaves the stored config as it was, so
     * getDeviceToken goes on with any config set earlier. A non-empty object is converted to
     * ConfigBean by fastjson and stored in TIMPushConfig. A null bean or any thrown exception
     * gives false and, when a callback exists, sends an error response through it, so the caller
     * must not send a second result for that failure.
     */
    private boolean parseRegisterPushParams(JSONObject optionsJson,
                                            UniJSCallback callback) {
        boolean result = true;
        if(optionsJson != null && !optionsJson.isEmpty()) {
            try {
                ConfigBean configBean = JSON.toJavaObject(optionsJson, ConfigBean.class);
                if(configBean != null) {
                    TIMPushConfig.getInstance().setRegisterConfigBean(configBean);
                } else {
                    result = false;
                    TIMPushLog.b(TAG, "parse TIMPushConfigsBean is null");
                    if(callback != null) {
                        callback.invokeAndKeepAlive(new JSONObject()
                            .fluentPut(TIMPushUniConstants.RESPONSE_CODE_KEY,
                                TIMPushUniConstants.RESPONSE_CODE_ERROR)
                            .fluentPut(TIMPushUniConstants.RESPONSE_MSG_KEY,
                                "parse registerPush params failed"));
                    }
                }
            } catch(Exception e) {
                result = false;
                TIMPushLog.b(TAG, "e =" + e);
                if(callback != null) {
                    callback.invokeAndKeepAlive(new JSONObject()
                        .fluentPut(TIMPushUniConstants.RESPONSE_CODE_KEY,
                            TIMPushUniConstants.RESPONSE_CODE_ERROR)
                        .fluentPut(TIMPushUniConstants.RESPONSE_MSG_KEY, e.toString()));
                }
            }
        }
        return result;
    }

    @UniJSMethod(uiThread = false)
    public JSONObject getDeviceInfo() {
        TIMPushLog.a(TAG, "getDeviceInfo--");
        if(mContext == null) {
            mContext = mUniSDKInstance.getContext();
        }
        int pushStatus = TIMPushUtils.a(mContext);
        JSONObject jsonObject = new JSONObject();
        JSONObject dataJsonObject = new JSONObject();
        jsonObject.put(RESPONSE_CODE_KEY, RESPONSE_CODE_SUCCESS);
        jsonObject.put(RESPONSE_MSG_KEY, "");
        dataJsonObject.put(TIMPushUniConstants.RESPONSE_NOTIFICATION_STATUS_KEY, pushStatus);
        dataJsonObject.put(TIMPushUniConstants.RESPONSE_DEVICE_MODEL_KEY,
            TIMPushUtils.c());
        dataJsonObject.put(RESPONSE_SYSTEM_VERSION_KEY, TIMPushUtils.d());
        dataJsonObject.put(TIMPushUniConstants.RESPONSE_PUSH_VERSION_KEY, "7.8.5505");
        dataJsonObject.put(TIMPushUniConstants.RESPONSE_APP_PACKAGENAME, mContext.getPackageName());
        jsonObject.put(RESPONSE_DATA_KEY, dataJsonObject);
        TIMPushLog.a(TAG, "getDeviceInfo invokeAndKeepAlive--" + jsonObject);
        return jsonObject;
    }

    @UniJSMethod(uiThread = false)
    public JSONObject getDeviceType() {
        JSONObject dataJsonObject = new JSONObject();
        dataJsonObject.put(RESPONSE_DATA_DEVICE_TYPE_KEY,
            TIMPushConfig.getInstance().getPushChannelId());
        return dataJsonObject;
    }

    @UniJSMethod(uiThread = true)
    public void getDeviceToken(JSONObject optionsJson, UniJSCallback callback) {
        TIMPushLog.a(TAG, "getDeviceToken--" + optionsJson);
        // One response object, captured by the anonymous listener and filled by whichever branch
        // runs.
        final JSONObject jsonObject = new JSONObject();
        if(callback == null) {
            TIMPushLog.b(TAG, "getDeviceToken callback is null");
        }
        if(mContext == null) {
            mContext = mUniSDKInstance.getContext();
        }
        if(mContext == null) {
            TIMPushLog.b(TAG, "mUniSDKInstance.getContext() is null");
            if(callback != null) {
                jsonObject.put(TIMPushUniConstants.RESPONSE_CODE_KEY,
                    TIMPushUniConstants.RESPONSE_CODE_ERROR);
                jsonObject.put(RESPONSE_MSG_KEY, "mUniSDKInstance.getContext() is null");
                callback.invoke(jsonObject);
            }
            return;
        }
        // On failure parseRegisterPushParams has already sent the error response, so this branch
        // only logs.
        if(parseRegisterPushParams(optionsJson, callback)){
            TIMPushManager.getInstance().requestPushToken(mContext, new TIMPushCallback() {
                @Override
                public void onSuccess(Object response) {
                    int code = 0;
                    String msg = "";
                    JSONObject dataJsonObject = null;
                    if(callback == null) {
                        TIMPushLog.b(TAG, "onSuccess callback is null");
                        return;
                    }
                    // Only a String counts as a token. Any other type gets the error code and no
                    // data object, which also keeps the cast below from running on it. For
                    // example, a response "abc" yields success with data holding "abc" as the
                    // token, the channel id as the device type and the TIMPushUtils.f() value
                    // under the business id key.
                    if(response instanceof String) {
                        code = RESPONSE_CODE_SUCCESS;
                        dataJsonObject = new JSONObject();
                    } else {
                        TIMPushLog.b(TAG, "onSuccess is not String");
                        code = RESPONSE_CODE_ERROR;
                        msg = "callback is not String";
                    }
                    jsonObject.put(TIMPushUniConstants.RESPONSE_CODE_KEY, code);
                    jsonObject.put(RESPONSE_MSG_KEY, msg);
                    if(dataJsonObject != null) {
                        dataJsonObject.put(RESPONSE_DATA_DEVICE_TOKEN_KEY, (String) response);
                        dataJsonObject.put(TIMPushUniConstants.RESPONSE_DATA_DEVICE_TYPE_KEY,
                            TIMPushConfig.getInstance().getPushChannelId());
                        dataJsonObject.put(RESPONSE_DATA_BUSSINESSID_KEY,
                            TIMPushUtils.f());
                        jsonObject.put(TIMPushUniConstants.RESPONSE_DATA_KEY, dataJsonObject);
                    }
                    TIMPushLog.a(TAG, "onSuccess invokeAndKeepAlive--" + jsonObject);
                    callback.invokeAndKeepAlive(jsonObject);
                }

                @Override
                public void onError(int code, String msg, Object response) {
                    if(callback == null) {
                        TIMPushLog.b(TAG, "onSuccess callback is null");
                        return;
                    }
                    // The manager's code and message are passed through unchanged, and no data key
                    // is added.
                    jsonObject.put(TIMPushUniConstants.RESPONSE_CODE_KEY, code);
                    jsonObject.put(RESPONSE_MSG_KEY, msg);
                    TIMPushLog.b(TAG, "onError invokeAndKeepAlive--" + jsonObject);
                    callback.invokeAndKeepAlive(jsonObject);
                }
            });
        } else {
            TIMPushLog.b(TAG, "registerPush-- failed");
        }
    }

    @UniJSMethod(uiThread = false)
    public void createNotificationChannels(JSONObject optionsJson) {
        TIMPushLog.a(TAG, "createNotificationChannels--");
        if(optionsJson == null || optionsJson.isEmpty()) {
            TIMPushLog.b(TAG, "createNotificationChannels options is null");
            return;
        }
        if(mContext == null) {
            mContext = mUniSDKInstance.getContext();
        }
        TIMPushLog.a(TAG, "createNotificationChannels options = " + optionsJson.toJSONString());
        //Notification channels are supported starting from Android 8.0
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            JSONArray jsonArray = null;
            try {
                // A value that is not a JSONArray throws ClassCastException here; the catch
                // returns without creating any channel.
                jsonArray = (JSONArray) optionsJson.get(RESPONSE_CHANNEL_LIST_KEY);
            } catch(Exception e) {
                TIMPushLog.b(TAG, "createNotificationChannels e =" + e);
                return;
            }
            if(jsonArray == null || jsonArray.isEmpty()) {
                TIMPushLog.b(TAG, "RESPONSE_DATA_LIST_KEY is null");
                return;
            }
            List<NotificationChannel> notificationChannels = new ArrayList<>();
            JSONObject jsonObject;
            for(int i = 0; i < jsonArray.size(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
                String channelId = (String) jsonObject.get(RESPONSE_CHANNEL_ID_KEY);
                String channelName = (String) jsonObject.get(RESPONSE_CHANNEL_NAME_KEY);
                String description = (String) jsonObject.get(RESPONSE_CHANNEL_DESC_KEY);
                String soundPath = (String) jsonObject.get(RESPONSE_CHANNEL_SOUND_KEY);
                // Every entry without an id gets the same id "customChannelId", so several such
                // entries end up with one shared id.
                if(TextUtils.isEmpty(channelId)) {
                    channelId = "customChannelId";
                    TIMPushLog.a(TAG, "id is null");
                }
                if(TextUtils.isEmpty(channelName)) {
                    channelName = "customChannel";
                    TIMPushLog.a(TAG, "name is null");
                }
                // set the Importance as NotificationManager.IMPORTANCE_HIGH
                NotificationChannel channel = new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_HIGH);
                channel.setDescription(description);
                if(!TextUtils.isEmpty(soundPath)) {
                    // The sound string is parsed as a Uri and set with null audio attributes;
                    // without a sound path the channel keeps its default sound.
                    channel.setSound(Uri.parse(soundPath), null);
                } else {
                    TIMPushLog.a(TAG, "sound is null");
                }
                notificationChannels.add(channel);
            }

            // All channels are collected first and then passed to the manager in a single call.
            TIMPushManager.getInstance().createNotificationChannels(mContext, notificationChannels);
        } else {
            TIMPushLog.b(TAG, "android version < 8");
        }
    }

    @UniJSMethod(uiThread = true)
    public void gotoNativePage() {
        boolean isActivity = mUniSDKInstance != null
            && mUniSDKInstance.getContext() instanceof Activity;
        if(isActivity) {
            Activity activity = (Activity) mUniSDKInstance.getContext();
            activity.startActivityForResult(new Intent(activity, NativePageActivity.class), REQUEST_CODE);
        }
    }

    /**
     * Handles the result returned from a native page.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with this code but no "respond" extra falls through to the superclass, as does
        // any other request code.
        if(requestCode == REQUEST_CODE && data != null && data.hasExtra("respond")) {
            Log.e("TestModule", "原生页面返回----" + data.getStringExtra("respond"));
        } else {
            // Follow call to distribute onActivityResult event
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @UniJSMethod(uiThread = false)
    public void setOfflinePushListener(final UniJSCallback callback){
        TIMPushLog.a(TAG, "setOfflinePushListener--");
        if(callback != null) {
            TIMPushManager.getInstance().setNotificationClickListener(callback);
        } else {
            TIMPushLog.b(TAG, "setOfflinePushListener is null");
        }
    }

    @UniJSMethod(uiThread = false)
    public void getPushEventCacheList(final UniJSCallback callback){
        TIMPushLog.a(TAG, "getPushEventCacheList--");
        if(callback != null) {
            TIMPushManager.getInstance().queryOfflineEventData(callback);
        } else {
            TIMPushLog.b(TAG, "getPushEventCacheList callback is null");
        }
    }

    @UniJSMethod(uiThread = false)
    public void setPushEventReportListener(final UniJSCallback callback){
        TIMPushLog.a(TAG, "setPushEventReportListener--");
        if(callback != null) {
            TIMPushManager.getInstance().setPushEventReportListener(callback);
        } else {
            TIMPushLog.b(TAG, "setPushEventReportListener is null");
        }
    }

    @UniJSMethod(uiThread = false)
    public void notifyReportSuccess(JSONObject optionsJson) {
        TIMPushLog.a(TAG, "notifyReportSuccess--");
        if(optionsJson == null || optionsJson.isEmpty()) {
            TIMPushLog.b(TAG, "notifyReportSuccess options is null");
            return;
        }
        TIMPushLog.a(TAG, "notifyReportSuccess options = " + optionsJson.toJSONString());
        JSONArray jsonArray = null;
        try {
            jsonArray = (JSONArray) optionsJson.get(RESPONSE_EVENT_LIST_KEY);
        } catch(Exception e) {
            TIMPushLog.b(TAG, "notifyReportSuccess e =" + e);
            return;
        }
        if(jsonArray == null || jsonArray.isEmpty()) {
            TIMPushLog.b(TAG, "RESPONSE_EVENT_LIST_KEY is null");
            return;
        }
        List<OfflinePushEventItem> offlinePushEventItems = new ArrayList<>();
        JSONObject jsonObject;
        for(int i = 0; i < jsonArray.size(); i++) {
            jsonObject = jsonArray.getJSONObject(i);
            OfflinePushEventItem item = new OfflinePushEventItem();
            item.setPushId((String) jsonObject.get(RESPONSE_EVENT_PUSHID_KEY));
            // A missing event type is read as 0, so it fails that item rather than the whole batch.
            item.setEventType(jsonObject.getIntValue(RESPONSE_EVENT_TYPE_KEY));
            // Times arrive as Integer or Long from the JSON; a missing time is stored as 0 instead of
            // dropping the event.
            Long time = jsonObject.getLong(RESPONSE_EVENT_TIME_KEY);
            if(time == null) {
                item.setEventTime(0L);
                TIMPushLog.b(TAG, "notifyReportSuccess time null");
            } else {
                item.setEventTime(time);
            }
            offlinePushEventItems.add(item);
        }
        TIMPushManager.getInstance().updateOfflineEventData(offlinePushEventItems);
    }

    @UniJSMethod(uiThread = false)
    public void setAppShowListener(final UniJSCallback callback){
        TIMPushLog.a(TAG, "setAppShowListener--");
        if(callback != null) {
            TIMPushManager.getInstance().setAppLifeCycleCallback(callback);
        } else {
            TIMPushLog.b(TAG, "setAppShowListener is null");
        }
    }
}

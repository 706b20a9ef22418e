/*
 * Fixes the field names the module's JS methods use in both directions. Each reply is an envelope
 * of code, msg and data, and the remaining keys name fields inside data or inside the objects that
 * JS passes in, so a key renamed here must be renamed on the JS side too.
 */
package com.tencent.qcloud.tim.push.utils;

/**
 * The JSON keys and codes that the module's JS methods take and give.
 */
public class TIMPushUniConstants {
    public static final String RESPONSE_CODE_KEY = "code";
    public static final String RESPONSE_MSG_KEY = "msg";
    public static final String RESPONSE_DATA_KEY = "data";
    /**
     * These are the codes the module sets itself. The tests also see a push SDK error code passed
     * straight through in the code field, such as TIMPushManager.ERR_NO_REGISTER_CONFIG.
     */
    public static final int RESPONSE_CODE_SUCCESS = 0;
    public static final int RESPONSE_CODE_ERROR = -1;

    public static final String RESPONSE_NOTIFICATION_STATUS_KEY = "notificationStatus";
    public static final String RESPONSE_DEVICE_MODEL_KEY = "deviceModel";
    public static final String RESPONSE_SYSTEM_VERSION_KEY = "systemVersion";
    public static final String RESPONSE_PUSH_VERSION_KEY = "pushVersion";
    public static final String RESPONSE_APP_PACKAGENAME = "appPackageName";

    public static final String RESPONSE_DATA_DEVICE_TYPE_KEY = "deviceType";
    public static final String RESPONSE_DATA_DEVICE_TOKEN_KEY = "deviceToken";
    public static final String RESPONSE_DATA_BUSSINESSID_KEY = "businessID";

    /**
     * In the tests, a channel entry that has no channelId or channelName is created as
     * customChannelId and customChannel.
     */
    public static final String RESPONSE_CHANNEL_LIST_KEY = "channelList";
    public static final String RESPONSE_CHANNEL_ID_KEY = "channelId";
    public static final String RESPONSE_CHANNEL_NAME_KEY = "channelName";
    public static final String RESPONSE_CHANNEL_DESC_KEY = "channelDesc";
    public static final String RESPONSE_CHANNEL_SOUND_KEY = "channelSound";

    public static final String RESPONSE_EVENT_LIST_KEY = "eventList";
    public static final String RESPONSE_EVENT_PUSHID_KEY = "pushId";
    public static final String RESPONSE_EVENT_TYPE_KEY = "eventType";
    public static final String RESPONSE_EVENT_TIME_KEY = "eventTime";
}

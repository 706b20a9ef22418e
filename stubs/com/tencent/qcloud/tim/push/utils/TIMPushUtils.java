// Stand-in for the push SDK's device helpers.
package com.tencent.qcloud.tim.push.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.tencent.qcloud.tim.push.bean.ConfigBean;
import com.tencent.qcloud.tim.push.config.TIMPushConfig;

public class TIMPushUtils {
    public static int a(Context context) {
        return context.getSystemService(NotificationManager.class).areNotificationsEnabled() ? 1 : 0;
    }

    public static String c() {
        return Build.MODEL;
    }

    public static String d() {
        return Build.VERSION.RELEASE;
    }

    public static int f() {
        ConfigBean config = TIMPushConfig.getInstance().getRegisterConfigBean();
        Integer id = config == null || config.getBusinessIds() == null ? null
            : config.getBusinessIds().get(TIMPushConfig.getInstance().getPushChannelName());
        return id == null ? 0 : id;
    }
}

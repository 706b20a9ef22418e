// Stand-in for the push SDK's config: keeps the register config and tells this device's push
// channel by its maker.
package com.tencent.qcloud.tim.push.config;

import android.os.Build;

import com.tencent.qcloud.tim.push.bean.ConfigBean;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class TIMPushConfig {
    /** Makers with a push service of their own; every other device uses FCM, the last one. */
    private static final List<String> CHANNELS =
        Arrays.asList("xiaomi", "huawei", "honor", "oppo", "vivo", "meizu", "fcm");
    private static final TIMPushConfig INSTANCE = new TIMPushConfig();

    private ConfigBean registerConfigBean;

    public static TIMPushConfig getInstance() {
        return INSTANCE;
    }

    public ConfigBean getRegisterConfigBean() {
        return registerConfigBean;
    }

    public void setRegisterConfigBean(ConfigBean registerConfigBean) {
        this.registerConfigBean = registerConfigBean;
    }

    public String getPushChannelName() {
        String maker = Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        return CHANNELS.contains(maker) ? maker : "fcm";
    }

    public int getPushChannelId() {
        return CHANNELS.indexOf(getPushChannelName()) + 1;
    }
}

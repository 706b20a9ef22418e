// Stand-in for the IM SDK's push event: a push event and when it happened (in seconds).
package com.tencent.imsdk.offlinepush;

public class OfflinePushEventItem {
    private String pushId;
    private int eventType;
    private long eventTime;

    public String getPushId() {
        return pushId;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public long getEventTime() {
        return eventTime;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }
}

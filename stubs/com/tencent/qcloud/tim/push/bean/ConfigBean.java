// Stand-in for the push SDK's register config: {"businessIds": {"<channel name>": <id>}}.
package com.tencent.qcloud.tim.push.bean;

import java.util.Map;

public class ConfigBean {
    private Map<String, Integer> businessIds;

    public Map<String, Integer> getBusinessIds() {
        return businessIds;
    }

    public void setBusinessIds(Map<String, Integer> businessIds) {
        this.businessIds = businessIds;
    }
}

// Stand-in for the uni-app host API (the host is served by no registry): a JS callback that the
// host hands to a module method.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    /** Sends data to JS and ends the callback. */
    void invoke(Object data);

    /** Sends data to JS and keeps the callback for later calls. */
    void invokeAndKeepAlive(Object data);
}

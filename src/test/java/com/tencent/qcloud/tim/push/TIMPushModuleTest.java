/*
 * Tests TIMPushModule under Robolectric against the stubbed push SDK, checking each reply's code,
 * msg and data and what reaches the JS listeners. TIMPushConfig and TIMPushManager are
 * process-wide singletons, so setUp clears the register config. Tests that tap or watch the page
 * first call getDeviceToken with REGISTER. That call gives the manager a register config and makes
 * it watch the test's Application. The manager resets its cached events and started-activity count
 * whenever that Application differs from the one it last watched.
 */
package com.tencent.qcloud.tim.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.qcloud.tim.push.config.TIMPushConfig;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniSDKInstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TIMPushModuleTest {
    /**
     * Maps only the xiaomi channel to business ID 1234. On any other maker, the stub
     * TIMPushUtils.f finds no entry and gives 0.
     */
    private static final String REGISTER = "{\"businessIds\":{\"xiaomi\":1234}}";

    /**
     * The visible Activity; the module is bound to it, and lifecycle tests pause and restart it.
     */
    private ActivityController<Activity> page;
    private TIMPushModule module;
    private NotificationManager notifications;

    /**
     * Keeps every value sent, whether through invoke or invokeAndKeepAlive, in arrival order.
     */
    static class Recorder implements UniJSCallback {
        final List<Object> got = new ArrayList<>();

        @Override
        public void invoke(Object data) {
            got.add(data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            got.add(data);
        }

        /**
         * Casts to JSONObject, so use it only for callbacks that receive JSON; it throws if
         * nothing has arrived yet.
         */
        JSONObject last() {
            return (JSONObject) got.get(got.size() - 1);
        }
    }

    @Before
    public void setUp() {
        // Without this reset, a config stored by an earlier test would let getDeviceToken succeed
        // with no options.
        TIMPushConfig.getInstance().setRegisterConfigBean(null);
        page = Robolectric.buildActivity(Activity.class).setup();
        module = moduleOn(page.get());
        notifications = page.get().getSystemService(NotificationManager.class);
    }

    /**
     * A null context yields a module whose UniSDKInstance has no context, which the no-context
     * error case needs.
     */
    private static TIMPushModule moduleOn(Context context) {
        TIMPushModule module = new TIMPushModule();
        module.setUniSDKInstance(new UniSDKInstance(context));
        return module;
    }

    /**
     * Passing null sends no options, leaving whatever register config is already stored.
     */
    private Recorder deviceToken(String options) {
        Recorder callback = new Recorder();
        module.getDeviceToken(options == null ? null : JSON.parseObject(options), callback);
        return callback;
    }

    /**
     * Opens an Activity carrying pushId and ext extras. The stub manager turns this into a click
     * event only if it is already watching this Application.
     */
    private static void tap(String pushId, String ext) {
        Robolectric.buildActivity(Activity.class, new Intent().putExtra("pushId", pushId).putExtra("ext", ext)).setup();
    }

    /**
     * Reads the eventList from the last reply to getPushEventCacheList.
     */
    private JSONArray cachedEvents() {
        Recorder callback = new Recorder();
        module.getPushEventCacheList(callback);
        return callback.last().getJSONArray("eventList");
    }

    @Test
    public void getDeviceInfoDescribesTheDevice() {
        JSONObject info = module.getDeviceInfo();
        assertEquals(0, info.get("code"));
        assertEquals("", info.get("msg"));
        JSONObject data = info.getJSONObject("data");
        // The stub gives 1 when the NotificationManager reports notifications enabled and 0
        // otherwise.
        assertEquals(1, data.get("notificationStatus"));
        assertEquals(Build.MODEL, data.get("deviceModel"));
        assertEquals(Build.VERSION.RELEASE, data.get("systemVersion"));
        assertEquals("7.8.5505", data.get("pushVersion"));
        assertEquals(page.get().getPackageName(), data.get("appPackageName"));
    }

    @Test
    public void getDeviceTypeFollowsTheMaker() {
        // Device type is the maker's position in the stub's channel list plus one. Huawei is
        // second, giving 2. Google is not listed and falls back to fcm, which is seventh, giving
        // 7.
        ShadowBuild.setManufacturer("HUAWEI");
        assertEquals(2, module.getDeviceType().get("deviceType"));
        ShadowBuild.setManufacturer("Google");
        assertEquals(7, module.getDeviceType().get("deviceType"));
    }

    @Test
    public void getDeviceTokenGivesTheSameTokenWithTheChannelsBusinessId() {
        // Xiaomi is first in the stub's list, giving device type 1, and REGISTER maps it to 1234.
        ShadowBuild.setManufacturer("Xiaomi");
        JSONObject first = deviceToken(REGISTER).last();
        assertEquals(0, first.get("code"));
        assertEquals("", first.get("msg"));
        JSONObject data = first.getJSONObject("data");
        assertEquals(1, data.get("deviceType"));
        assertEquals(1234, data.get("businessID"));
        String token = data.getString("deviceToken");
        // No options: the stored register config stays in effect.
        assertEquals(token, deviceToken(null).last().getJSONObject("data").get("deviceToken"));
    }

    @Test
    public void getDeviceTokenReportsEachError() {
        // A string where a map is expected cannot be parsed. The test expects exactly one reply,
        // with code -1 and no data.
        Recorder unparsed = deviceToken("{\"businessIds\":\"xiaomi\"}");
        assertEquals(1, unparsed.got.size());
        assertEquals(-1, unparsed.last().get("code"));
        assertNull(unparsed.last().get("data"));

        // setUp cleared the config and the failed parse stored none, so the manager's -2 code and
        // message pass through unchanged.
        JSONObject noConfig = deviceToken(null).last();
        assertEquals(TIMPushManager.ERR_NO_REGISTER_CONFIG, noConfig.get("code"));
        assertEquals("no register config was given", noConfig.get("msg"));

        Recorder noContext = new Recorder();
        // With no context, the module fails before asking the manager, and its message names the
        // null context.
        moduleOn(null).getDeviceToken(JSON.parseObject(REGISTER), noContext);
        assertEquals(-1, noContext.last().get("code"));
        assertEquals("mUniSDKInstance.getContext() is null", noContext.last().get("msg"));
    }

    @Test
    public void createNotificationChannelsCreatesEachChannel() {
        // The JSON gives no importance, so IMPORTANCE_HIGH must come from the module itself.
        module.createNotificationChannels(JSON.parseObject("{\"channelList\":[{\"channelId\":\"news\","
            + "\"channelName\":\"News\",\"channelDesc\":\"Daily news\",\"channelSound\":\"file:///ring.mp3\"}]}"));
        NotificationChannel channel = notifications.getNotificationChannel("news");
        assertEquals("News", channel.getName());
        assertEquals("Daily news", channel.getDescription());
        assertEquals(Uri.parse("file:///ring.mp3"), channel.getSound());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
    }

    @Test
    public void createNotificationChannelsSkipsBadListsAndFillsDefaults() {
        // Both an empty array and a channelList that is not an array must leave the system with no
        // channels.
        module.createNotificationChannels(JSON.parseObject("{\"channelList\":[]}"));
        module.createNotificationChannels(JSON.parseObject("{\"channelList\":\"news\"}"));
        assertTrue(notifications.getNotificationChannels().isEmpty());

        // A channel with only a description falls back to a default id and name.
        module.createNotificationChannels(JSON.parseObject("{\"channelList\":[{\"channelDesc\":\"d\"}]}"));
        assertEquals("customChannel", notifications.getNotificationChannel("customChannelId").getName());
    }

    @Test
    public void tapsReachTheListenersAndStayCachedUntilReported() {
        Recorder clicks = new Recorder();
        Recorder reports = new Recorder();
        module.setOfflinePushListener(clicks);
        module.setPushEventReportListener(reports);
        // Registering first makes the stub watch this Application. The page itself carries no
        // pushId, so no event is cached yet.
        deviceToken(REGISTER);
        tap("p1", "ext1");
        tap("p2", "ext2");
        // The click listener receives only each tap's ext, while the report listener receives the
        // whole event as JSON.
        assertEquals(Arrays.asList("ext1", "ext2"), clicks.got);
        assertEquals(2, reports.got.size());
        assertEquals("p2", ((JSONObject) reports.last()).get("pushId"));
        assertEquals(2, cachedEvents().size());

        // JS hands back the first event as it received it.
        String received = JSON.toJSONString(reports.got.get(0));
        // The stub drops cached events whose pushId and eventType both match, so only p2 is left.
        module.notifyReportSuccess(JSON.parseObject("{\"eventList\":[" + received + "]}"));
        JSONArray left = cachedEvents();
        assertEquals(1, left.size());
        assertEquals("p2", left.getJSONObject(0).get("pushId"));
    }

    @Test
    public void appShowListenerFollowsTheAppsPage() {
        Recorder shows = new Recorder();
        module.setAppShowListener(shows);
        // The page is an Activity, so registering with it starts the stub's count at 1. Stopping
        // drops the count to 0 and sends false; restarting raises it from 0 and sends true.
        deviceToken(REGISTER);
        page.pause().stop();
        page.restart().resume();
        assertEquals(Arrays.asList(false, true), shows.got);
    }

    @Test
    public void moduleChecksKeepTheListenerAndTheCache() {
        Recorder clicks = new Recorder();
        module.setOfflinePushListener(clicks);
        // A null listener must not replace the earlier one, so ext1 still reaches clicks.
        module.setOfflinePushListener(null);
        deviceToken(REGISTER);
        tap("p1", "ext1");
        assertEquals(Arrays.asList("ext1"), clicks.got);

        // A missing eventList and an eventList that is not an array must both leave the cache
        // untouched, because the lines below need the p1 event.
        module.notifyReportSuccess(new JSONObject());
        module.notifyReportSuccess(JSON.parseObject("{\"eventList\":\"p1\"}"));
        JSONObject event = cachedEvents().getJSONObject(0);

        // The stub matches only on pushId and eventType, so removing eventTime still lets this
        // event clear p1. The item with only a time matches nothing and must not stop the rest of
        // the list.
        event.remove("eventTime");
        JSONObject untyped = new JSONObject().fluentPut("eventTime", System.currentTimeMillis());
        module.notifyReportSuccess(new JSONObject().fluentPut("eventList", new JSONArray().fluentAdd(untyped).fluentAdd(event)));
        assertTrue(cachedEvents().isEmpty());
    }

    @Test
    public void gotoNativePageStartsThePageOnlyFromAnActivity() {
        Application app = RuntimeEnvironment.getApplication();
        // An Application context cannot start an activity for result, so the module must start
        // nothing from it.
        moduleOn(app).gotoNativePage();
        assertNull(shadowOf(app).getNextStartedActivity());

        module.gotoNativePage();
        ShadowActivity.IntentForResult started = shadowOf(page.get()).getNextStartedActivityForResult();
        assertEquals(NativePageActivity.class.getName(), started.intent.getComponent().getClassName());
        // The page is started for result under the module's own REQUEST_CODE, which
        // onActivityResult filters on.
        assertEquals(TIMPushModule.REQUEST_CODE, started.requestCode);
    }

    @Test
    public void nativePageRespondsAndOnlyItsResultIsLogged() {
        NativePageActivity nativePage = Robolectric.buildActivity(NativePageActivity.class).setup().get();
        // The content view's first child is the page's LinearLayout: child 0 is the EditText and
        // child 1 is the OK button.
        ViewGroup layout = (ViewGroup) ((ViewGroup) nativePage.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) layout.getChildAt(0)).setText("hello");
        layout.getChildAt(1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(nativePage).getResultCode());
        Intent result = shadowOf(nativePage).getResultIntent();

        // A result with a different request code must log nothing under TestModule. The matching
        // one logs a line ending with the text from the respond extra.
        module.onActivityResult(TIMPushModule.REQUEST_CODE + 1, Activity.RESULT_OK, result);
        assertTrue(ShadowLog.getLogsForTag("TestModule").isEmpty());
        module.onActivityResult(TIMPushModule.REQUEST_CODE, Activity.RESULT_OK, result);
        assertTrue(ShadowLog.getLogsForTag("TestModule").get(0).msg.endsWith("hello"));
    }
}

/*
 * Loads the plugin module named in package.json into a Robolectric Activity and replays a script
 * of calls against it, printing what happens. The script path comes from the "calls" system
 * property, with one command per line: a name, optionally followed by a JSON object. The names
 * notification, background and foreground drive Activity lifecycles the way a tap or app switch
 * would. Every other name goes to call, which runs the matching @UniJSMethod by reflection; it
 * prints the return value, any callback data and any activity started for result.
 */
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.feature.uniapp.common.UniSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The start, not a test: the uni-app host's part, running the lines of -Dcalls (see README). */
@RunWith(RobolectricTestRunner.class)
public class UniHostExample {

    @Test
    public void run() throws Exception {
        ActivityController<Activity> page = Robolectric.buildActivity(Activity.class).setup();
        Activity host = page.get();
        // Only the first entry of _dp_nativeplugin.android.plugins is loaded, and package.json is
        // read from the working directory.
        JSONObject plugin = JSON.parseObject(new String(Files.readAllBytes(Paths.get("package.json")), UTF_8))
            .getJSONObject("_dp_nativeplugin").getJSONObject("android").getJSONArray("plugins").getJSONObject(0);
        // The class needs a public no-argument constructor and must extend UniModule, or this line
        // throws.
        UniModule module = (UniModule) Class.forName(plugin.getString("class")).newInstance();
        module.setUniSDKInstance(new UniSDKInstance(host));
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")), UTF_8)) {
            // The limit of 2 splits only at the first run of whitespace, so the JSON may contain
            // spaces. A blank line gives an empty name, which the last branch skips.
            String[] parts = line.trim().split("\\s+", 2);
            JSONObject json = parts.length > 1 ? JSON.parseObject(parts[1]) : null;
            System.out.println("> " + line);
            // A notification line opens a new Activity whose extras are the JSON's values as
            // strings, which is the shape of a push tap. The old page is stopped only after the
            // new one is set up, and the new one becomes the page that later background and
            // foreground lines act on.
            if (parts[0].equals("notification")) {
                Intent intent = new Intent(host, Activity.class);
                json.forEach((key, value) -> intent.putExtra(key, String.valueOf(value)));
                ActivityController<Activity> opened = Robolectric.buildActivity(Activity.class, intent).setup();
                page.pause().stop();
                page = opened;
            } else if (parts[0].equals("background")) {
                page.pause().stop();
            } else if (parts[0].equals("foreground")) {
                // Expects the page to have been stopped by an earlier background or notification
                // line.
                page.restart().resume();
            } else if (!parts[0].isEmpty()) {
                call(module, host, parts[0], json);
            }
        }
    }

    private static void call(UniModule module, Activity host, String name, JSONObject json) throws Exception {
        for (Method method : module.getClass().getMethods()) {
            // The first public method found with this name and the annotation is used, and any
            // later overloads are never tried.
            if (method.getName().equals(name) && method.isAnnotationPresent(UniJSMethod.class)) {
                Object[] args = new Object[method.getParameterCount()];
                for (int i = 0; i < args.length; i++) {
                    // Each UniJSCallback parameter gets its own printer, and every other parameter
                    // gets the same JSON object whatever its declared type.
                    args[i] = method.getParameterTypes()[i] == UniJSCallback.class ? printer(name) : json;
                }
                Object result = method.invoke(module, args);
                if (method.getReturnType() != void.class) {
                    System.out.println(name + " returned " + JSON.toJSONString(result));
                }
                // This takes one pending start from the host's queue, so each call reports at most
                // one activity started for result.
                ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
                if (started != null) {
                    System.out.println(name + " started " + started.intent.getComponent().getClassName()
                        + " for request " + started.requestCode);
                }
                return;
            }
        }
        System.out.println("no @UniJSMethod " + name);
    }

    /**
     * Both callback kinds print identically, so a listener kept alive prints again on each later
     * event.
     */
    private static UniJSCallback printer(String name) {
        return new UniJSCallback() {
            @Override
            public void invoke(Object data) {
                System.out.println(name + " callback got " + JSON.toJSONString(data));
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                invoke(data);
            }
        };
    }
}

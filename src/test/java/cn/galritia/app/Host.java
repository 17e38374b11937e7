package cn.galritia.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import cn.galritia.app.utils.UiUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.function.BooleanSupplier;

/** Plays the host's part for the tests: starts screens, hands results back, waits for answers. */
public final class Host {
    /** The port of the test's own version server; none set: no network. */
    public static final String PORT = "test.https.port";
    private static boolean sRouted;

    /** MainActivity opened directly after the privacy gate was passed, once its web view is built. */
    public static MainActivity startMain(Intent intent) {
        routeHttpsHere();
        UiUtils.Put(RuntimeEnvironment.getApplication(), "IsFirst", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitFor(() -> appView(main) != null);
        return main;
    }

    public static CordovaWebView appView(CordovaActivity activity) {
        try {
            Field field = CordovaActivity.class.getDeclaredField("appView");
            field.setAccessible(true);
            return (CordovaWebView) field.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Calls a plugin the way the web app's cordova.exec does, by its config.xml service name. */
    public static Answer call(MainActivity main, String service, String action, String args) throws Exception {
        CordovaPlugin plugin = appView(main).getPluginManager().getPlugin(service);
        Answer answer = new Answer(appView(main));
        if (!plugin.execute(action, new JSONArray(args), answer)) {
            throw new AssertionError(service + " has no action " + action);
        }
        idle();
        return answer;
    }

    /** The activity that was started last for a result, created, started and resumed. */
    public static <T extends Activity> T open(Activity from, Class<T> type) {
        return screen(from, type).get();
    }

    /** The same, as a controller that can take the screen through its lifecycle. */
    public static <T extends Activity> ActivityController<T> screen(Activity from, Class<T> type) {
        ShadowActivity.IntentForResult started = shadowOf(from).peekNextStartedActivityForResult();
        if (started == null || !type.getName().equals(started.intent.getComponent().getClassName())) {
            throw new AssertionError("not started: " + type.getSimpleName());
        }
        return Robolectric.buildActivity(type, started.intent).setup();
    }

    /** Hands the finished activity's result to the activity that started it. */
    public static void handBack(Activity from, Activity finished) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        shadowOf(from).receiveResult(started.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds: answers may come from worker threads. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A callback context that keeps the first answer. */
    public static class Answer extends CallbackContext {
        public PluginResult result;

        Answer(CordovaWebView webView) {
            super("test", webView);
        }

        @Override
        public void sendPluginResult(PluginResult pluginResult) {
            if (result == null) {
                result = pluginResult;
            }
        }

        public boolean ok() {
            return result != null && result.getStatus() == PluginResult.Status.OK.ordinal();
        }

        public String text() {
            return result == null ? null : result.getStrMessage();
        }

        public void await() {
            waitFor(() -> result != null);
        }
    }

    /** Plays the version server here: https goes to this machine's port (none set: no network). */
    public static synchronized void routeHttpsHere() {
        if (sRouted) {
            return;
        }
        sRouted = true;
        try {
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    String port = System.getProperty(PORT);
                    if (port == null) {
                        throw new IOException("no network");
                    }
                    return new URL("http://127.0.0.1:" + port + url.getFile()).openConnection();
                }
            });
        } catch (Error alreadySetInAnotherSandbox) {
            // The factory reads the port from the system properties, which all sandboxes share.
        }
    }
}

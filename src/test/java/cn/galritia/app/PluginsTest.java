/*
 * Exercises the Scheme, WebView, ClientData, GTCount and Keep plugins by calling them through the
 * host with JSON argument arrays, then reading each answer's ok flag and text. Most answers are
 * read right after the call. Those that finish in another screen or on another thread are awaited,
 * handed back, or followed by idling the main looper. reset clears the static MainApplication
 * fields the plugins read before each test, so values set in one test can't show up in another.
 */
package cn.galritia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import cn.galritia.app.activity.WebActivity;

import com.google.zxing.integration.android.IntentIntegrator;
import com.igexin.sdk.PushManager;

import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/** The Scheme, WebView, ClientData, GTCount and Keep services, called as the web app calls them. */
@RunWith(RobolectricTestRunner.class)
public class PluginsTest {

    @Before
    public void reset() {
        MainApplication.lunchData = "";
        MainApplication.lunchPay = false;
        MainApplication.isWeixin = 0;
        MainApplication.ClientID = "";
    }

    @Test
    public void schemeAnswersRouteAndWebViewAnswersPageAddress() throws Exception {
        // The route arrives as the type extra of the launch intent.
        MainActivity main = Host.startMain(new Intent().putExtra("type", "/order/7"));
        assertEquals("/order/7", Host.call(main, "Scheme", "openWithScheme", "[]").text());
        // A second ask answers empty, so the route is handed out only once.
        assertEquals("", Host.call(main, "Scheme", "openWithScheme", "[]").text());

        String page = "https://www.mobile-site.example/question?id=1";
        // loadQuestion opens the address in WebActivity and answers only after that screen is
        // closed and its result handed back to the main activity.
        Host.Answer answer = Host.call(main, "WebView", "loadQuestion", "[\"" + page + "\"]");
        WebActivity web = Host.open(main, WebActivity.class);
        assertEquals("供应门户", web.getSupportActionBar().getTitle());
        web.finish();
        Host.handBack(main, web);
        assertTrue(answer.ok());
        assertEquals(page, answer.text());

        // An empty address fails at once, with no screen to close.
        Host.Answer empty = Host.call(main, "WebView", "loadQuestion", "[\"\"]");
        assertFalse(empty.ok());
        assertEquals("地址为空", empty.text());
    }

    @Test
    public void clientDataActions() throws Exception {
        MainActivity main = Host.startMain(new Intent());
        // Before init there is no push client ID, so the plugin answers with a failure.
        Host.Answer none = Host.call(main, "ClientData", "getDataFromClient", "[]");
        assertFalse(none.ok());
        assertEquals("获取失败", none.text());
        ((MainApplication) main.getApplication()).init();
        // After init the push SDK reports a non-empty ID, and the plugin must answer that same ID.
        String clientId = PushManager.getInstance().getClientid(main);
        assertNotEquals("", clientId);
        assertEquals(clientId, Host.call(main, "ClientData", "getDataFromClient", "[]").text());

        assertEquals("成功", Host.call(main, "ClientData", "sendDataToClient", "[\"x\"]").text());
        assertEquals("成功", Host.call(main, "ClientData", "cleanWebViewCache", "[]").text());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // An empty file in the app's private Compressor directory must be gone after
        // cleanPhotoCache; external storage is reported as mounted first.
        File compressor = main.getDir("Compressor", Activity.MODE_PRIVATE);
        File photo = new File(compressor, "a.jpg");
        new FileOutputStream(photo).close();
        assertEquals("成功", Host.call(main, "ClientData", "cleanPhotoCache", "[]").text());
        assertFalse(photo.exists());

        // Screen size is answered as width then height in pixels, separated by a comma: for
        // example 480,800 on a 480 by 800 display.
        DisplayMetrics dm = main.getResources().getDisplayMetrics();
        assertEquals(dm.widthPixels + "," + dm.heightPixels,
                Host.call(main, "ClientData", "getScreenSizeFromClient", "[]").text());

        Host.Answer scan = Host.call(main, "ClientData", "getQrCode", "[]");
        ShadowActivity.IntentForResult scanner = shadowOf(main).getNextStartedActivityForResult();
        // The scan goes through the ZXing integration, so its request code is
        // IntentIntegrator.REQUEST_CODE and the code text comes back in the SCAN_RESULT extra.
        assertEquals(IntentIntegrator.REQUEST_CODE, scanner.requestCode);
        shadowOf(main).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "QR-42"));
        assertEquals("QR-42", scan.text());
        // a cancelled scan answers the scan, not as a payment
        scan = Host.call(main, "ClientData", "getQrCode", "[]");
        scanner = shadowOf(main).getNextStartedActivityForResult();
        // RESULT_CANCELED with no data fails the scan's own answer.
        shadowOf(main).receiveResult(scanner.intent, Activity.RESULT_CANCELED, null);
        assertFalse(scan.ok());
        assertEquals("取消", scan.text());
    }

    @Test
    public void gtCountTracksEventsAndRejectsMissingArguments() throws Exception {
        MainActivity main = Host.startMain(new Intent());
        Host.Answer plain = Host.call(main, "GTCount", "trackWithEvent", "[\"home\",\"eventCount\"]");
        plain.await();
        assertEquals("成功", plain.text());
        Host.Answer withParams = Host.call(main, "GTCount", "trackWithEvent", "[\"pay\",\"eventBegin\",{\"sum\":1}]");
        withParams.await();
        assertEquals("成功", withParams.text());

        // A missing event type, or a third argument that is not a JSON object, makes execute
        // throw. The exception escapes the call rather than coming back as a failed answer.
        assertThrows(JSONException.class, () -> Host.call(main, "GTCount", "trackWithEvent", "[\"home\"]"));
        assertThrows(JSONException.class, () -> Host.call(main, "GTCount", "trackWithEvent", "[\"home\",\"eventEnd\",\"bad\"]"));
    }

    @Test
    public void keepHoldsScreenOnAndSetsThenRestoresVolume() throws Exception {
        MainActivity main = Host.startMain(new Intent());
        int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        assertEquals("OK", Host.call(main, "Keep", "open", "[]").text());
        assertEquals(keepOn, main.getWindow().getAttributes().flags & keepOn);
        assertEquals("OK", Host.call(main, "Keep", "close", "[]").text());
        assertEquals(0, main.getWindow().getAttributes().flags & keepOn);
        // Cordova calls from its bridge thread: two calls queued for the UI thread get a reply each
        CordovaPlugin keep = Host.appView(main).getPluginManager().getPlugin("Keep");
        Host.Answer on = new Host.Answer(Host.appView(main));
        Host.Answer off = new Host.Answer(Host.appView(main));
        Thread bridge = new Thread(() -> {
            try {
                keep.execute("open", new JSONArray(), on);
                keep.execute("close", new JSONArray(), off);
            } catch (JSONException e) {
                throw new AssertionError(e);
            }
        });
        bridge.start();
        // join makes sure both calls are queued before idle runs the main looper, where the window
        // flag work and the replies are done.
        bridge.join();
        Host.idle();
        assertEquals("OK", on.text());
        assertEquals("OK", off.text());

        AudioManager audio = main.getSystemService(AudioManager.class);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The volume is set to 1 first, so the restored level can be told apart from the level
        // setDefaultVolume sets.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        assertEquals("OK", Host.call(main, "Keep", "setDefaultVolume", "[0.5]").text());
        // The fraction is applied to the stream maximum and truncated: with a maximum of 15, 0.5
        // gives 7.
        assertEquals((int) (0.5 * max), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("OK", Host.call(main, "Keep", "resumeDefaultVolume", "[]").text());
        // The restore is delayed. After 1900 ms the set level still holds, and by 2000 ms the
        // earlier level of 1 is back.
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
        assertEquals((int) (0.5 * max), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}

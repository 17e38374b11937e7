/*
 * Robolectric tests that drive the app's launch gate, web shell, screenshot float and environment
 * bar through real activities and check the results. PrivacyActivity and MainActivity are built
 * directly, and the tests assert on dialogs, started intents, the web view's last loaded URL and
 * the static fields that push routing writes in MainApplication. The FloatingView singleton and
 * those MainApplication statics live for the whole JVM, so reset clears them before each test.
 * sImages also spans all tests, which keeps every inserted image newer than the one before. The
 * loaded helper idles pending work before it reads the URL, so assertions see the page the
 * activity last asked for.
 */
package cn.galritia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import cn.galritia.app.activity.PrivacyActivity;
import cn.galritia.app.activity.WebActivity;
import cn.galritia.app.dialog.PrivacyDialog;
import cn.galritia.app.utils.UiUtils;
import cn.galritia.app.weight.FloatView.FloatingView;

import com.igexin.sdk.PushManager;
import com.sun.net.httpserver.HttpServer;
import com.zhengtaogyl.cn.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** Launch gate, web shell, screenshot float and environment bar. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {
    /**
     * The address the environment bar's input is expected to hold when MainActivity starts.
     */
    private static final String LAUNCH = "https://www.mobile-site.example/mobileandroid";
    /**
     * The shell is expected to load this prefix plus a version: "1.0.0" when the version request
     * fails and "2.3.1" when the local server answers.
     */
    private static final String VERSIONED = "https://www.supply-portal.example/webandroid/#/?v=";
    /**
     * Counts images inserted by every test in this JVM. Each count is added to DATE_ADDED so each
     * new row is strictly the newest: two inserts in second 1000 get 1001 and then 1002, not the
     * same value.
     */
    private static int sImages;

    @Before
    public void reset() throws Exception {
        // Reflection nulls the float's static instance, so a float left showing by one test cannot
        // satisfy or break the null checks of the next.
        Field instance = FloatingView.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Push routing writes these two statics, so both return to their defaults before each
        // test.
        MainApplication.lunchData = "";
        MainApplication.isWeixin = 0;
    }

    /**
     * First launch shows the privacy dialog, and its first link opens WebActivity titled with the
     * privacy string. Agreeing closes the dialog, stores IsFirst as false, gives the push SDK a
     * client id and starts MainActivity. A second launch goes straight to MainActivity.
     */
    @Test
    public void launchShowsPrivacyOnceThenMain() {
        Context app = RuntimeEnvironment.getApplication();
        PrivacyActivity first = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyDialog && dialog.isShowing());

        TextView text = dialog.findViewById(R.id.privacy_text);
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
        Intent link = shadowOf(first).getNextStartedActivity();
        WebActivity web = Robolectric.buildActivity(WebActivity.class, link).setup().get();
        assertEquals("1", link.getStringExtra("type"));
        assertEquals(app.getString(R.string.privacy), ((Toolbar) web.findViewById(R.id.toolbar)).getTitle().toString());

        // The client id is empty before consent and non-empty after, so the test requires push to
        // start only once the user agrees.
        assertEquals("", PushManager.getInstance().getClientid(app));
        dialog.findViewById(R.id.agree_yes).performClick();
        assertFalse(dialog.isShowing());
        assertFalse((Boolean) UiUtils.Get(app, "IsFirst", true));
        assertNotEquals("", PushManager.getInstance().getClientid(app));
        assertEquals(MainActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        PrivacyActivity again = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        // The latest dialog is still the first one, which shows that the second launch opened no
        // new dialog.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void webShellLoadsPageAfterAnyVersionAnswerAndKeepsPushRoute() throws Exception {
        // No network: the version request fails; opened directly on a first run, 同意 lets the page load.
        Host.routeHttpsHere();
        MainActivity direct = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof PrivacyDialog);
        // Until the user agrees there is no app view, so no page has been loaded.
        assertNull(Host.appView(direct));
        ShadowDialog.getLatestDialog().findViewById(R.id.agree_yes).performClick();
        assertEquals(VERSIONED + "1.0.0", loaded(direct));

        // The version server answers; a push notification's extras start the app.
        AtomicReference<String> asked = new AtomicReference<>();
        // Port 0 lets the system pick a free port. The test reads it back and publishes it through
        // the Host.PORT property.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            asked.set(exchange.getRequestURI().toString());
            // The only answer the server gives: a version nested under data, which the shell is
            // expected to append to VERSIONED.
            byte[] body = "{\"data\":{\"version\":\"2.3.1\"}}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty(Host.PORT, String.valueOf(server.getAddress().getPort()));
        MainActivity main;
        try {
            main = Host.startMain(new Intent().putExtra("type", "/order/7").putExtra("title", "订单")
                    .putExtra("gttask", "task1").putExtra("gtaction", "60001").putExtra("isWeixin", 1));
        } finally {
            // The finally block clears the property and stops the server even if startMain throws,
            // so later tests never point at a dead port.
            System.clearProperty(Host.PORT);
            server.stop(0);
        }
        // The request must carry appName=mobile and a numeric v. The URI actually asked is passed
        // as the failure message.
        assertTrue(asked.get(), asked.get().matches("/api/version/appversion\\?appName=mobile&v=\\d+"));
        assertEquals(VERSIONED + "2.3.1", loaded(main));
        // The type extra becomes lunchData and the isWeixin extra becomes 1.
        assertEquals("/order/7", MainApplication.lunchData);
        assertEquals(1, MainApplication.isWeixin);

        Host.startMain(new Intent().putExtra("type", "/chat").putExtra("title", "客服消息通知"));
        // A "/chat" type under the title 客服消息通知 is expected to route to "/empty" instead of the
        // given type.
        assertEquals("/empty", MainApplication.lunchData);
        main.onNewIntent(new Intent().putExtra("type", "/bill/3").putExtra("title", "客服消息通知"));
        // With the same title, an intent arriving through onNewIntent keeps its own "/bill/3"
        // type. That intent has no isWeixin extra, and the field is expected back at 0.
        assertEquals("/bill/3", MainApplication.lunchData);
        assertEquals(0, MainApplication.isWeixin);
    }

    /**
     * Only an image under a Screenshots path shows the float. The float attaches to the content
     * view and goes away on its next button, or by itself after 8000 ms.
     */
    @Test
    public void newScreenCaptureShowsFloatUntilNextOrEightSeconds() {
        MainActivity main = Host.startMain(new Intent());
        // No "screenshot" in this method name: Robolectric names its storage dir after it, and the observer reads the whole path.
        newImage(main, "DCIM/Camera", "IMG_1.jpg");
        // A camera photo is newest here too, but no float appears, so the path decides and not the
        // insertion alone.
        assertNull(FloatingView.get().getView());

        newImage(main, "Pictures/Screenshots", "Screenshot_1.png");
        View view = FloatingView.get().getView();
        assertNotNull(view);
        assertSame(main.findViewById(android.R.id.content), view.getParent());
        view.findViewById(R.id.next).performClick();
        assertNull(FloatingView.get().getView());
        assertNull(view.getParent());

        newImage(main, "Pictures/Screenshots", "Screenshot_2.png");
        // 7900 ms and then 100 more bracket the 8000 ms timeout: the float is still there just
        // before it and gone exactly at it.
        ShadowLooper.idleMainLooper(7900, TimeUnit.MILLISECONDS);
        assertNotNull(FloatingView.get().getView());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertNull(FloatingView.get().getView());
    }

    /**
     * The address bar sits in the web view's parent above the page. Its input starts at LAUNCH. A
     * typed URL is trimmed and loaded, and picking "uat" from the list both loads that URL and
     * writes it into the input.
     */
    @Test
    public void environmentBarLoadsTypedAndPickedUrl() {
        MainActivity main = Host.startMain(new Intent());
        View web = Host.appView(main).getView();
        ViewGroup parent = (ViewGroup) web.getParent();
        View bar = main.findViewById(R.id.address_layout);
        assertSame(parent, bar.getParent());
        // A higher child index means the bar is drawn over the web view.
        assertTrue(bar.isShown() && parent.indexOfChild(bar) > parent.indexOfChild(web));

        EditText input = main.findViewById(R.id.input);
        assertEquals(LAUNCH, input.getText().toString());
        // The padding spaces check that the button trims the text before loading it.
        input.setText(" https://dev2.mobile-site.example/mobileandroid ");
        main.findViewById(R.id.chang).performClick();
        assertEquals("https://dev2.mobile-site.example/mobileandroid", loaded(main));

        main.findViewById(R.id.pick).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = picker.getListView();
        // The loop searches the adapter for "uat" instead of assuming where it sits in the picker
        // list.
        int uat = 0;
        while (!"uat".equals(list.getAdapter().getItem(uat))) {
            uat++;
        }
        shadowOf(picker).clickOnItem(uat);
        assertEquals("https://uat.mobile-site.example/mobileandroid", loaded(main));
        assertEquals("https://uat.mobile-site.example/mobileandroid", input.getText().toString());
    }

    private static String loaded(MainActivity main) {
        Host.idle();
        return shadowOf((android.webkit.WebView) Host.appView(main).getView()).getLastLoadedUrl();
    }

    /** The media store gets a new image row (newest by date) and tells its observers. */
    private static void newImage(MainActivity main, String dir, String name) {
        ContentResolver resolver = main.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.RELATIVE_PATH, dir);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        Uri row = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        values.clear();
        // Seconds since the epoch plus the pre-incremented counter, for example 1700000000 + 3 for
        // the third image in the JVM.
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000 + ++sImages);
        resolver.update(row, values, null, null);
        resolver.notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        Host.idle();
    }
}

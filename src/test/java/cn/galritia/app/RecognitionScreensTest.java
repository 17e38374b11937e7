/*
 * Checks the screens that show an OCR result: SmartvisionMainActivity, which shows a scan result
 * in place of its menu, and ShowResultActivity, which shows one as its own page. Each test builds
 * the screen with Robolectric and feeds a result through the RecogResult, resultPic, uploadPicPath
 * and ocrType extras. It then reads the title, the editable text and the decoded VIN rows.
 * Feedback goes to a local HTTP server whose address is passed in the kernal.feedback.url system
 * property. feedbackServer sets that up, correct types a fix into the dialog and waits for the
 * upload, and stop tears both down after each test.
 */
package cn.galritia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.galritia.app.activity.ShowResultActivity;
import cn.galritia.app.activity.SmartvisionMainActivity;

import com.kernal.smartvision.activity.PictureRecogActivity;
import com.kernal.smartvision.activity.SmartvisionCameraActivity;
import com.kernal.smartvision.activity.SmartvisionSettingActivity;
import com.sun.net.httpserver.HttpServer;
import com.zhengtaogyl.cn.app.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Recognition screens carried from the OCR kit: SmartvisionMainActivity with ShowResultView, ShowResultActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecognitionScreensTest {
    private static final String VIN = "LSVAU218XN2183294"; // check digit X is right
    /**
     * The same VIN with 0 in the ninth place, the check digit, so the decoder must report it as
     * wrong and name X.
     */
    private static final String FIXED = "LSVAU2180N2183294";
    /**
     * Started per test by feedbackServer; it stays null when a test posts nothing.
     */
    private HttpServer server;

    @After
    public void stop() {
        // Cleared and stopped after every test, so the next test starts without this test's
        // address or port.
        System.clearProperty("kernal.feedback.url");
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void scanResultIsShownInPlaceWithTheDecodedVin() throws Exception {
        List<String> posts = feedbackServer();
        SmartvisionMainActivity main = Robolectric.buildActivity(SmartvisionMainActivity.class).setup().get();
        main.findViewById(R.id.smartvision_btn_scanRecog).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SmartvisionCameraActivity.class.getName(), scan.intent.getComponent().getClassName());
        // One small picture serves as both the shown image and the upload. ocrType 0 is the VIN
        // type, as the title below shows.
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("RecogResult", VIN)
                .putExtra("resultPic", picture("scan.jpg")).putExtra("uploadPicPath", picture("scan.jpg")).putExtra("ocrType", 0));
        Host.idle();

        assertEquals("VIN码识别结果", ((TextView) main.findViewById(R.id.result_title)).getText().toString());
        // The picture loads after the view is built, so the test polls until the image view has a
        // drawable.
        Host.waitFor(() -> ((ImageView) main.findViewById(R.id.result_image)).getDrawable() != null);
        EditText edit = resultText(main);
        assertEquals(VIN, edit.getText().toString());
        ListView list = main.findViewById(R.id.result_vin_list);
        // A valid VIN decodes to eight name/value rows, three of which are read by name.
        assertEquals(8, list.getAdapter().getCount());
        assertEquals("X 正确", row(list, "校验位"));
        assertEquals("2022年", row(list, "车型年款"));
        assertEquals("中国", row(list, "国家/地区"));

        // editing decodes again, upper-cased; a wrong check digit is named
        edit.setText("lsvau2180n2183294");
        // Typed text is upper-cased before decoding, so this is FIXED, and its check digit 0 is
        // reported wrong with X as the expected value.
        assertEquals("0 错误(应为X)", row(main.findViewById(R.id.result_vin_list), "校验位"));

        // the correction typed in the feedback dialog is what goes up
        correct(feedback(main), posts);

        // back restores the menu in place; the screen stays
        assertFalse(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // onKeyDown is expected to return false while the scan menu buttons come back, the result
        // list goes away and the activity does not finish.
        assertNotNull(main.findViewById(R.id.smartvision_btn_scanRecog));
        assertNull(main.findViewById(R.id.result_vin_list));
        assertFalse(main.isFinishing());
    }

    @Test
    public void importAndSettingsOpenTheirScreens() {
        SmartvisionMainActivity main = Robolectric.buildActivity(SmartvisionMainActivity.class).setup().get();
        main.findViewById(R.id.smartvision_btn_set).performClick();
        assertEquals(SmartvisionSettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.smartvision_btn_import).performClick();
        ShadowActivity.IntentForResult imported = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PictureRecogActivity.class.getName(), imported.intent.getComponent().getClassName());
    }

    @Test
    public void resultPageFeedbackUploadsAndLeavesForTheMenu() throws Exception {
        List<String> posts = feedbackServer();
        String pic = picture("result.jpg");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowResultActivity.class).putExtra("RecogResult", VIN)
                .putExtra("resultPic", pic).putExtra("uploadPicPath", pic).putExtra("ocrType", 0);
        // Built through a controller so the test can later take the activity through pause, stop
        // and restart.
        ActivityController<ShowResultActivity> controller = Robolectric.buildActivity(ShowResultActivity.class, intent).setup();
        ShowResultActivity page = controller.get();
        assertEquals("VIN码识别结果", ((TextView) page.findViewById(R.id.result_title)).getText().toString());
        assertEquals(VIN, resultText(page).getText().toString());
        assertEquals("X 正确", row(page.findViewById(R.id.result_vin_list), "校验位"));
        Host.waitFor(() -> ((ImageView) page.findViewById(R.id.result_image)).getDrawable() != null);

        // an edit outlives leaving the screen and coming back
        resultText(page).setText(FIXED);
        // A full stop and restart cycle; the edited text and its decoded rows must be the same
        // afterwards.
        controller.pause().stop().restart().start().resume();
        assertEquals(FIXED, resultText(page).getText().toString());
        assertEquals("0 错误(应为X)", row(page.findViewById(R.id.result_vin_list), "校验位"));

        Dialog dialog = feedback(page);
        // The dialog's prompt is found by searching the dialog's own view tree.
        assertNotNull(find(dialog.getWindow().getDecorView(), "报错提示"));
        correct(dialog, posts);
        // the picture goes up with the result
        assertTrue(posts.get(0).contains("filename=\"result.jpg\""));

        // no network: a toast, nothing posted
        ConnectivityManager cm = (ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the confirm click must show a toast and post nothing, so the
        // count stays at the one upload above.
        shadowOf(cm).setActiveNetworkInfo(null);
        find(feedback(page).getWindow().getDecorView(), "确定").performClick();
        assertEquals("请检查网络！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, posts.size());

        // back and OK both go to the menu screen and close the page
        for (int id : new int[]{R.id.result_back, R.id.result_ok}) {
            page.findViewById(id).performClick();
            // getNextStartedActivity consumes each start, so the second pass checks the start made
            // by the OK button.
            assertEquals(SmartvisionMainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
            assertTrue(page.isFinishing());
        }

        // another type than VIN: phone title, no decoded list
        ShowResultActivity phone = Robolectric.buildActivity(ShowResultActivity.class,
                new Intent(intent).putExtra("RecogResult", "13800138000").putExtra("ocrType", 1)).setup().get();
        assertEquals("手机号识别结果", ((TextView) phone.findViewById(R.id.result_title)).getText().toString());
        // For a result that is not a VIN, the decoded list stays in the layout but is hidden.
        assertEquals(View.GONE, phone.findViewById(R.id.result_vin_list).getVisibility());
    }

    /** The feedback server: each upload's body, in order. */
    private List<String> feedbackServer() throws Exception {
        List<String> posts = new ArrayList<>();
        // Port 0 lets the system choose a free port; the real port is read back below to build the
        // address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/feedback", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                String body = new String(in.readAllBytes(), "UTF-8");
                // The handler runs on the server's own thread while the test reads the list, so
                // both sides lock on the list.
                synchronized (posts) {
                    posts.add(body);
                }
            }
            // A length of -1 sends the 200 with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        // Set after start, once the chosen port is known.
        System.setProperty("kernal.feedback.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/feedback");
        return posts;
    }

    /** The user types FIXED over the shown result in the dialog and confirms; it is what goes up. */
    private static void correct(Dialog dialog, List<String> posts) {
        ((EditText) dialog.findViewById(R.id.dialog_editText_result)).setText(FIXED);
        find(dialog.getWindow().getDecorView(), "确定").performClick();
        assertFalse(dialog.isShowing());
        // The upload runs off the test thread, so the test polls until the first body arrives.
        Host.waitFor(() -> {
            synchronized (posts) {
                return !posts.isEmpty();
            }
        });
        // In a multipart body a field's value follows the blank line after its headers and ends
        // with CRLF. This matches FIXED as a whole field value, not as part of another one.
        assertTrue(posts.get(0).contains("\r\n\r\n" + FIXED + "\r\n"));
    }

    private static Dialog feedback(Activity page) {
        page.findViewById(R.id.result_tv_feedback).performClick();
        // The click must open a dialog; the latest one Robolectric saw is taken as the feedback
        // dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static EditText resultText(Activity activity) {
        // The editable result is the first child of result_vin_view.
        return (EditText) ((ViewGroup) activity.findViewById(R.id.result_vin_view)).getChildAt(0);
    }

    @SuppressWarnings("unchecked")
    private static String row(ListView list, String name) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each adapter item is a map: its name key holds the row label and its value key holds
            // the row text.
            Map<String, String> item = (Map<String, String>) adapter.getItem(i);
            if (name.equals(item.get("name"))) {
                return item.get("value");
            }
        }
        return null;
    }

    /**
     * Searches depth-first for the first TextView whose text equals the given one. Buttons are
     * TextViews, so button labels match too. Returns null when nothing matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String picture(String name) {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 40 by 20 JPEG is enough, since the tests only check that an image is shown
            // and that its file name is uploaded.
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return file.getAbsolutePath();
    }
}

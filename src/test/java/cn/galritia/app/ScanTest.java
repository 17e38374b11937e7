/*
 * Drives the OcrScan and Vincode plugins from the web app's call to the answer it gets. The path
 * runs through CameraActivity, the manual plate and VIN entry screens, and the Smartvision camera.
 * Tests share the main activity, the pending answer and CameraActivity's controller through fields
 * that scanner, entry and vincode fill in, so one of those helpers must run before a test reads
 * them. A screen's result reaches the plugin only after Host.handBack passes it to the screen that
 * started it, so each chain is handed back from the innermost screen outward. The remaining
 * helpers find and press views, paste into the entry screens and build a QR picture.
 */
package cn.galritia.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.SensorManager;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.galritia.app.activity.CameraActivity;
import cn.galritia.app.activity.PlateInputActivity;
import cn.galritia.app.activity.VinInputActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.kernal.plateid.fragment.CarFragment;
import com.kernal.smartvision.activity.SmartvisionCameraActivity;
import com.zhengtaogyl.cn.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

/** OcrScan and Vincode from the web app's call to the answer, the scanner screen and the manual entry screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanTest {
    /**
     * Everything OcrScan is expected to ask for; granting or denying all four decides whether the
     * camera screen opens.
     */
    private static final String[] PERMS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE};
    /**
     * A 17-character VIN of digits and capitals, the form the keyboard and paste checks accept.
     */
    private static final String VIN = "LSVAU2180N2183294";

    /**
     * Kept across helper calls so scanner can reuse a main activity that is already started.
     */
    private MainActivity main;
    private Host.Answer answer;
    /**
     * Controller for the current CameraActivity, used to drive its lifecycle by hand.
     */
    private ActivityController<CameraActivity> screen;

    @Test
    public void ocrScanPlateTypedByHand() throws Exception {
        // Type carId with flag 0 opens the scanner with the tab row shown.
        CameraActivity camera = scanner("[\"carId\",0]");
        camera.findViewById(R.id.input_content).performClick();
        PlateInputActivity plate = Host.open(camera, PlateInputActivity.class);
        plate.findViewById(R.id.input_view).performClick();
        // split("") gives one string per character, each the label of a key on the plate keyboard.
        for (String k : "京A12345".split("")) {
            key(plate, k).performClick();
        }
        assertEquals("京A12345", inputText(plate));
        plate.findViewById(R.id.next).performClick();
        // The plate screen's result goes to the camera screen, which finishes and passes it on.
        // The answer is complete only after the camera's result is handed to main.
        Host.handBack(camera, plate);
        assertTrue(camera.isFinishing());
        Host.handBack(main, camera);
        assertTrue(answer.ok());
        // The answer is the type, an underscore, then the entered value.
        assertEquals("carId_京A12345", answer.text());
    }

    @Test
    public void ocrScanVinTypedByHand() throws Exception {
        CameraActivity camera = scanner("[\"vin\",1]");
        // With flag 1 the tab row is hidden and the manual entry is for a VIN only.
        assertEquals(View.INVISIBLE, camera.findViewById(R.id.linear_layout).getVisibility());
        TextView input = camera.findViewById(R.id.input_content);
        assertEquals("手动输入VIN码", input.getText().toString());
        input.performClick();
        VinInputActivity vin = Host.open(camera, VinInputActivity.class);
        KeyboardView keyboard = vin.findViewById(R.id.keyboard);
        for (char c : VIN.toCharArray()) {
            touch(keyboard, c);
        }
        assertEquals(VIN, cells(vin));
        // Next is enabled once all 17 cells are filled.
        assertTrue(vin.findViewById(R.id.next).isEnabled());
        vin.findViewById(R.id.next).performClick();
        Host.handBack(camera, vin);
        Host.handBack(main, camera);
        assertTrue(answer.ok());
        assertEquals("vin_" + VIN, answer.text());
    }

    @Test
    public void ocrScanRefusedOrCancelled() throws Exception {
        // Denied before main starts, so the first OcrScan call has to ask and is refused.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMS);
        main = Host.startMain(new Intent());
        answer = Host.call(main, "OcrScan", "openOcrScan", "[\"carId\",0]");
        refuse();
        // The refusal leaves nothing else started, and in particular no camera screen.
        assertNull(shadowOf(main).peekNextStartedActivityForResult());
        assertFalse(answer.ok());
        assertEquals("Error code: 暂无权限!", answer.text());

        // scanner grants the permissions again and reuses the same main activity.
        CameraActivity camera = scanner("[\"carId\",0]");
        // Backing out of the camera screen cancels the scan, which is answered as a failure.
        camera.onBackPressed();
        Host.handBack(main, camera);
        assertFalse(answer.ok());
        assertEquals("取消", answer.text());
    }

    @Test
    public void cameraTabsAndGalleryRecognition() throws Exception {
        CameraActivity camera = scanner("[\"carId\",0]");
        assertEquals(View.VISIBLE, camera.findViewById(R.id.linear_layout).getVisibility());
        TextView input = camera.findViewById(R.id.input_content);
        TextView vinTab = camera.findViewById(R.id.vin_text);
        TextView carTab = camera.findViewById(R.id.car_text);
        // Orange marks the selected tab and white the other; both tab texts are checked after each
        // switch.
        int orange = ContextCompat.getColor(camera, R.color.color_FF5400);
        int white = ContextCompat.getColor(camera, R.color.color_fff);
        camera.findViewById(R.id.vin_layout).performClick();
        assertEquals("手动输入VIN码", input.getText().toString());
        assertEquals(orange, vinTab.getCurrentTextColor());
        assertEquals(white, carTab.getCurrentTextColor());
        camera.findViewById(R.id.car_layout).performClick();
        // The switch to the plate tab settles only after queued work runs, hence the idle before
        // the checks.
        Host.idle();
        assertEquals("手动输入车牌号", input.getText().toString());
        assertEquals(white, vinTab.getCurrentTextColor());
        assertEquals(orange, carTab.getCurrentTextColor());
        // The plate tab puts a CarFragment in fragment_view.
        assertTrue(camera.getSupportFragmentManager().findFragmentById(R.id.fragment_view) instanceof CarFragment);
        // leaving the screen and coming back twice: one set of camera layers, one rotation listener
        screen.pause().resume().pause().resume();
        // After two pause and resume cycles, frame_layout must still hold three layers and only
        // one sensor listener may be registered, so resume must not stack a second copy.
        assertEquals(3, ((ViewGroup) camera.findViewById(R.id.frame_layout)).getChildCount());
        assertEquals(1, shadowOf(camera.getSystemService(SensorManager.class)).getListeners().size());

        camera.findViewById(R.id.open_grally).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(camera).getNextStartedActivityForResult();
        // The gallery is offered through a chooser with request code 114.
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        assertEquals(114, pick.requestCode);
        File png = qrPicture("京A12345");
        // The picked picture is a QR code holding the plate text. Recognising it must finish the
        // camera screen with result code 110 and the plate.
        shadowOf(camera).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        Host.idle();
        assertTrue(camera.isFinishing());
        assertEquals(110, shadowOf(camera).getResultCode());
        Host.handBack(main, camera);
        assertTrue(answer.ok());
        assertEquals("carId_京A12345", answer.text());
    }

    @Test
    public void plateEntryNewEnergyAndPasteRules() throws Exception {
        PlateInputActivity plate = entry("carId", PlateInputActivity.class);
        View next = plate.findViewById(R.id.next);
        TextView chang = plate.findViewById(R.id.chang);
        // After one tap on chang, the checks below treat the entry as new-energy, so seven
        // characters no longer enable next.
        chang.performClick();
        assertEquals("普通车", chang.getText().toString());
        plate.findViewById(R.id.input_view).performClick();
        for (String k : "京AD1234".split("")) {
            key(plate, k).performClick();
        }
        assertFalse("7 characters are not a whole new-energy plate", next.isEnabled());
        // The eighth character completes 京AD12345 and enables next.
        key(plate, "5").performClick();
        assertTrue(next.isEnabled());

        // An empty clipboard gets its own toast, separate from the toast for a malformed plate.
        assertEquals("请复制车牌", paste(plate, ""));
        // The bad inputs are too short, without a province character, too long, with a hyphen, and
        // with a letter in place of the province. Each is refused and the typed 京AD12345 is kept.
        for (String bad : new String[]{"京A1234", "A123456", "京A1234567", "京A-1234", "AA12345"}) {
            assertEquals(bad, "请复制正确的车牌", paste(plate, bad));
            assertEquals(bad, "京AD12345", inputText(plate));
        }
        // A valid seven-character ordinary plate replaces the input and enables next even in
        // new-energy mode.
        paste(plate, "粤B12345");
        assertEquals("粤B12345", inputText(plate));
        assertTrue(next.isEnabled());
        next.performClick();
        // 103 is the plate screen's result code, and the plate goes back in the CAR extra.
        assertEquals(103, shadowOf(plate).getResultCode());
        assertEquals("粤B12345", shadowOf(plate).getResultIntent().getStringExtra("CAR"));
    }

    @Test
    public void vinEntryPasteRules() throws Exception {
        VinInputActivity vin = entry("vin", VinInputActivity.class);
        View next = vin.findViewById(R.id.next);
        // An empty clipboard gets its own toast.
        assertEquals("请复制VIN码", paste(vin, ""));
        // The bad inputs are 16 characters, 18 characters, one with a hyphen, and one ending in a
        // Chinese character. None fills a cell or enables next.
        for (String bad : new String[]{VIN.substring(1), VIN + "1", "LSVAU-180N2183294", "LSVAU2180N218329京"}) {
            assertEquals(bad, "请复制正确的VIN码", paste(vin, bad));
            assertEquals(bad, "", cells(vin));
            assertFalse(bad, next.isEnabled());
        }
        paste(vin, VIN);
        assertEquals(VIN, cells(vin));
        assertTrue(next.isEnabled());
        next.performClick();
        // 104 is the VIN screen's result code, and the VIN goes back in the VIN extra.
        assertEquals(104, shadowOf(vin).getResultCode());
        assertEquals(VIN, shadowOf(vin).getResultIntent().getStringExtra("VIN"));
    }

    @Test
    public void vincodeScanBackAnswersCancel() throws Exception {
        vincode();
        SmartvisionCameraActivity camera = Host.open(main, SmartvisionCameraActivity.class);
        camera.onBackPressed();
        Host.handBack(main, camera);
        // Backing out is not a failure for Vincode: the answer succeeds with CANCEL as both status
        // and vincode.
        assertTrue(answer.ok());
        assertEquals("{\"status\":\"CANCEL\",\"vincode\":\"CANCEL\"}", answer.text());
    }

    @Test
    public void vincodeAnswersVinErrorCodeOrRefusal() throws Exception {
        vincode();
        cameraAnswers(Activity.RESULT_OK, new Intent().putExtra("RecogResult", VIN));
        assertTrue(answer.ok());
        assertEquals("{\"status\":\"OK\",\"vincode\":\"" + VIN + "\"}", answer.text());

        answer = Host.call(main, "Vincode", "scan", "[]");
        // The camera start is polled for because it is not yet recorded when the call returns.
        Host.waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        cameraAnswers(Activity.RESULT_CANCELED, null);
        assertFalse(answer.ok());
        // RESULT_CANCELED is 0, the same code shown in the failure text.
        assertEquals("Error code: 0", answer.text());

        // Only CAMERA is denied now. The wait below holds until both the permission request and
        // its intent have been recorded.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        answer = Host.call(main, "Vincode", "scan", "[]");
        Host.waitFor(() -> shadowOf(main).getLastRequestedPermission() != null
                && shadowOf(main).peekNextStartedActivityForResult() != null);
        refuse();
        assertEquals("Error code: 暂无权限!", answer.text());
        assertNull(shadowOf(main).peekNextStartedActivityForResult());
    }

    // --- host's part and screen helpers ---

    private CameraActivity scanner(String args) throws Exception {
        // The permissions are granted each time so the scan opens straight to the camera screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        if (main == null) {
            main = Host.startMain(new Intent());
        }
        answer = Host.call(main, "OcrScan", "openOcrScan", args);
        // The controller is kept in screen so tests can pause and resume the camera screen.
        screen = Host.screen(main, CameraActivity.class);
        return screen.get();
    }

    private <T extends Activity> T entry(String type, Class<T> screen) throws Exception {
        // Flag 0 gives the scanner both tabs; which entry screen opens depends on type.
        CameraActivity camera = scanner("[\"" + type + "\",0]");
        camera.findViewById(R.id.input_content).performClick();
        return Host.open(camera, screen);
    }

    private void vincode() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        main = Host.startMain(new Intent());
        answer = Host.call(main, "Vincode", "scan", "[]");
        Host.waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
    }

    private void cameraAnswers(int code, Intent data) {
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SmartvisionCameraActivity.class.getName(), started.intent.getComponent().getClassName());
        shadowOf(main).receiveResult(started.intent, code, data);
        Host.idle();
    }

    /** The user refuses the permission request the plugin made through Cordova. */
    private void refuse() {
        // Robolectric records the runtime permission request as a started activity with this
        // action, so taking it first also checks that it was the only thing started.
        assertEquals("only a permission request", "android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(main).getNextStartedActivityForResult().intent.getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // One denial per requested permission, matching the length of the request.
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        Host.idle();
    }

    private static String paste(Activity screen, String text) {
        // Cleared first so a toast from an earlier paste is not read as this paste's toast.
        ShadowToast.reset();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        // The paste button reads the primary clip, so the text is placed there before the click.
        clipboard.setPrimaryClip(ClipData.newPlainText("", text));
        screen.findViewById(R.id.paste).performClick();
        Host.idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private static String inputText(Activity plate) {
        // The typed plate is the text of the first child of input_view.
        return ((TextView) ((ViewGroup) plate.findViewById(R.id.input_view)).getChildAt(0)).getText().toString();
    }

    private static String cells(Activity vin) {
        // There is one TextView per VIN cell, and empty cells add nothing, so an untouched entry
        // reads as an empty string.
        ViewGroup cells = vin.findViewById(R.id.incput_vin_code);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < cells.getChildCount(); i++) {
            sb.append(((TextView) cells.getChildAt(i)).getText());
        }
        return sb.toString();
    }

    /** A key of the plate keyboard panel. */
    private static View key(Activity activity, String text) {
        View found = find(activity.getWindow().getDecorView(), text);
        assertNotNull(text, found);
        return found;
    }

    private static View find(View view, String text) {
        // Only Buttons match here, so other text on the screen is not mistaken for a key.
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View v = find(((ViewGroup) view).getChildAt(i), text);
            if (v != null) return v;
        }
        return null;
    }

    /** A tap on the VIN keyboard's key for c. */
    private static void touch(KeyboardView keyboard, char c) {
        for (Keyboard.Key k : keyboard.getKeyboard().getKeys()) {
            // codes[0] is the key's primary character code, which is compared with c directly.
            if (k.codes[0] == c) {
                // The centre of the key in view coordinates is its position plus padding plus half
                // its size: a key at x 0 with width 80 and left padding 10 is touched at x 50.
                float x = keyboard.getPaddingLeft() + k.x + k.width / 2f, y = keyboard.getPaddingTop() + k.y + k.height / 2f;
                long t = SystemClock.uptimeMillis();
                keyboard.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                // Up comes 50 ms after down so it reads as a tap; the idle lets the key handler
                // fill the cell.
                keyboard.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
                Host.idle();
                return;
            }
        }
        // Fails when the keyboard has no such key, rather than typing a shorter VIN.
        fail("no key " + c);
    }

    private static File qrPicture(String text) throws Exception {
        // UTF-8 lets the Chinese province character be encoded into the code.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                // Set modules are drawn black and the rest white.
                bitmap.setPixel(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "plate.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG keeps the modules exact, with no lossy blur for the decoder to read through.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }
}

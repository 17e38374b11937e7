/*
 * Drives the PhotoPicker plugin through the host as the web app would, and checks its gallery path
 * from the call to the answer. The first test grants storage, asks for up to a given count of
 * album pictures, plays back a multi-pick result, and reads the comma-separated paths from the
 * answer. Large pictures must come back as smaller copies with the same pixel size, and small ones
 * as their own paths. The second test refuses the storage permission and expects a failed answer
 * with no gallery opened. jpeg builds the noisy inputs and assertCompressed checks one copy.
 */
package cn.galritia.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

/** PhotoPicker, called as the web app calls it: the camera screen and the gallery with compression. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTest {

    @Test
    public void galleryAnswersCompressedCopiesInPickedOrder() throws Exception {
        File wide = jpeg("wide", 1200, 900);
        File tall = jpeg("tall", 900, 1200);
        File small = jpeg("small", 120, 120);
        // This check guards the premise. Noise at quality 90 puts the two large pictures over 100
        // KiB (102400 bytes) and the 120 by 120 one at or under it, so both sides of the size
        // limit are covered.
        assertTrue(wide.length() > 100 * 1024 && tall.length() > 100 * 1024 && small.length() <= 100 * 1024);
        MainActivity main = Host.startMain(new Intent());
        // Granted before the call so the picker goes straight to the gallery instead of asking for
        // the permission, as the refusal test below does.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The argument array holds the source, album here, then the most pictures to return.
        Host.Answer photos = Host.call(main, "PhotoPicker", "openPhotoPick", "[\"album\",9]");
        ShadowActivity.IntentForResult gallery = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        // The picker is expected to start the gallery with request code 241 and to allow picking
        // more than one item.
        assertEquals(241, gallery.requestCode);
        assertTrue(gallery.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));

        // Ten picked, the small ones last: the join must wait for the big ones before it answers.
        ClipData picked = ClipData.newRawUri(null, Uri.fromFile(wide));
        picked.addItem(new ClipData.Item(Uri.fromFile(tall)));
        // One wide, one tall and eight small pictures make ten items, one more than the limit of
        // 9.
        for (int i = 0; i < 8; i++) {
            picked.addItem(new ClipData.Item(Uri.fromFile(small)));
        }
        Intent result = new Intent();
        result.setClipData(picked);
        shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, result);
        // The answer comes only once the kept pictures are handled, so the test blocks here until
        // it arrives.
        photos.await();

        String[] paths = photos.text().split(",");
        // Ten were picked but nine paths come back, in picked order: wide, tall, then seven of the
        // eight small ones.
        assertEquals(9, paths.length);
        assertCompressed(wide, paths[0], 1200, 900);
        assertCompressed(tall, paths[1], 900, 1200);
        // Pictures already at or under the size limit are answered by their own path, not copied.
        for (int i = 2; i < 9; i++) {
            assertEquals(small.getPath(), paths[i]);
        }

        // the count the web app passes is the most that can be picked
        photos = Host.call(main, "PhotoPicker", "openPhotoPick", "[\"album\",2]");
        gallery = shadowOf(main).getNextStartedActivityForResult();
        picked = ClipData.newRawUri(null, Uri.fromFile(small));
        picked.addItem(new ClipData.Item(Uri.fromFile(small)));
        picked.addItem(new ClipData.Item(Uri.fromFile(small)));
        result.setClipData(picked);
        shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, result);
        photos.await();
        // Three picked against a limit of 2: the third is dropped.
        assertEquals(small.getPath() + "," + small.getPath(), photos.text());
    }

    @Test
    public void galleryRefusedWithoutStoragePermission() throws Exception {
        MainActivity main = Host.startMain(new Intent());
        // Denied, so the picker has to request the permission through the activity.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Host.Answer photos = Host.call(main, "PhotoPicker", "openPhotoPick", "[\"album\",9]");
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        // The test answers the request itself with a refusal, then runs queued work so the toast
        // and the answer are posted.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        Host.idle();
        assertEquals("权限请求被拒绝", ShadowToast.getTextOfLatestToast());
        assertFalse(photos.ok());
        assertEquals("权限请求被拒绝", photos.text());
        // Drains every intent started for a result, the permission request included; none may be
        // the gallery.
        for (ShadowActivity.IntentForResult s; (s = shadowOf(main).getNextStartedActivityForResult()) != null; ) {
            assertNotEquals(Intent.ACTION_GET_CONTENT, s.intent.getAction());
        }
    }

    /**
     * A copy passes when it has another path, exists, has fewer bytes than the original, and keeps
     * the same width and height.
     */
    private static void assertCompressed(File original, String path, int width, int height) {
        File copy = new File(path);
        assertNotEquals(original.getPath(), path);
        assertTrue(copy.isFile() && copy.length() < original.length());
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read, so outWidth and outHeight are filled without decoding the
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        assertEquals(width, options.outWidth);
        assertEquals(height, options.outHeight);
    }

    /** A noisy picture, as a camera would leave it in storage. */
    private static File jpeg(String name, int width, int height) throws Exception {
        // Seeded by the name, so each run draws the same picture for the same name.
        Random random = new Random(name.hashCode());
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            // Full alpha ORed with a random 24-bit colour; this per-pixel noise is what keeps the
            // JPEG large.
            pixels[i] = 0xFF000000 | random.nextInt(0x1000000);
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}

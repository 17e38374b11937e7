/*
 * Drives CameraXActivity through PhotoPicker's openPhotoPick, and ViewPagerActivity through its
 * intent extras. Each camera test calls the plugin, opens the started camera screen with
 * openCamera and clicks its buttons. It then hands the result back with Host.handBack before
 * reading the plugin's answer. The viewer test builds the screen itself from picture files written
 * to the cache dir.
 */
package cn.galritia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.galritia.app.activity.CameraXActivity;
import cn.galritia.app.activity.ViewPagerActivity;

import com.zhengtaogyl.cn.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Photo screens: CameraXActivity as PhotoPicker's takePhoto opens it, ViewPagerActivity as CameraXActivity's
 * lookfor opens it. Robolectric has no camera, so no capture runs and no slot can be filled here.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoScreensTest {
    /**
     * The Robolectric application, used for intents, the cache dir and denying the permission.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void cameraScreenShowsTheSlotsAndFinishAnswersThePicker() throws Exception {
        MainActivity main = Host.startMain(new Intent(app, MainActivity.class));
        // The count, 3, sets the number of slots; slot labels are one-based, so position 0 reads
        // "照片1".
        Host.Answer answer = Host.call(main, "PhotoPicker", "openPhotoPick", "[\"takePhoto\",3]");
        CameraXActivity camera = openCamera(main);
        RecyclerView slots = camera.findViewById(R.id.recy);
        assertEquals(3, slots.getAdapter().getItemCount());
        assertEquals("照片1", slotText(slots, 0));
        assertTrue(slot(slots, 0).isSelected());

        // tapping a slot makes it the one the next capture fills
        slot(slots, 2).performClick();
        // Runs the work the click posted before the selection is checked.
        Host.idle();
        assertTrue(slot(slots, 2).isSelected());
        assertFalse(slot(slots, 0).isSelected());

        // no camera bound yet: a capture press does nothing; no photo yet: lookfor opens nothing, finish answers an empty list
        camera.findViewById(R.id.takephoto).performClick();
        camera.findViewById(R.id.lookfor).performClick();
        // Neither button started anything, since openCamera already drained the earlier starts.
        assertNull(shadowOf(camera).getNextStartedActivity());
        camera.findViewById(R.id.finish).performClick();
        assertTrue(camera.isFinishing());
        Host.handBack(main, camera);
        assertTrue(answer.ok());
        // No photo was taken, so the answer succeeds with an empty string.
        assertEquals("", answer.text());
    }

    @Test
    public void cancelAndRefusalAnswerCancel() throws Exception {
        MainActivity main = Host.startMain(new Intent(app, MainActivity.class));
        Host.Answer cancelled = Host.call(main, "PhotoPicker", "openPhotoPick", "[\"takePhoto\",2]");
        CameraXActivity camera = openCamera(main);
        // Cancel closes the screen, and the answer fails with the cancel text.
        camera.findViewById(R.id.cancel).performClick();
        Host.handBack(main, camera);
        assertFalse(cancelled.ok());
        assertEquals("取消", cancelled.text());

        // the camera permission refused
        Host.Answer refused = Host.call(main, "PhotoPicker", "openPhotoPick", "[\"takePhoto\",2]");
        camera = openCamera(main);
        // The camera prompt that openCamera found; its request code and permissions are fed back
        // below.
        ShadowActivity.PermissionsRequest request = shadowOf(camera).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // Marks the camera permission denied for the app as well as in the result passed to the
        // screen.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        // Passes the refusal straight to the screen, as the system would after the prompt.
        camera.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("无相机权限,无法使用", ShadowToast.getTextOfLatestToast());
        assertTrue(camera.isFinishing());
        Host.handBack(main, camera);
        // A refusal answers the same cancel text as a cancel press.
        assertEquals("取消", refused.text());
    }

    @Test
    public void viewerCountsPagesAndFollowsThePager() {
        ArrayList<String> images = new ArrayList<>();
        // Three small JPEG files whose paths form the viewer's images extra.
        for (int i = 0; i < 3; i++) {
            images.add(picture("p" + i + ".jpg"));
        }
        Intent intent = new Intent(app, ViewPagerActivity.class).putStringArrayListExtra("images", images);
        ViewPagerActivity viewer = Robolectric.buildActivity(ViewPagerActivity.class, intent).setup().get();
        TextView counter = viewer.findViewById(R.id.text);
        ViewPager pager = viewer.findViewById(R.id.pager);
        // The counter shows the one-based current page over the total.
        assertEquals("1/3", counter.getText().toString());
        assertEquals(3, pager.getAdapter().getCount());
        // The counter follows the page change without an idle.
        pager.setCurrentItem(2);
        assertEquals("3/3", counter.getText().toString());
        pager.setCurrentItem(0);
        assertEquals("1/3", counter.getText().toString());

        // a start position is shown one-based; a tap on the photo closes the viewer
        viewer = Robolectric.buildActivity(ViewPagerActivity.class, new Intent(intent).putExtra("position", 1)).setup().get();
        assertEquals("2/3", ((TextView) viewer.findViewById(R.id.text)).getText().toString());
        pager = viewer.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        // A click on a page view finishes the viewer.
        pager.getChildAt(0).performClick();
        assertTrue(viewer.isFinishing());
    }

    /** The camera screen opened; its camera permission prompt (the host's) taken off the started list. */
    private static CameraXActivity openCamera(MainActivity main) {
        CameraXActivity camera = Host.open(main, CameraXActivity.class);
        // The first start for a result from the camera screen must be the permission request,
        // which is recorded as an activity start.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(camera).getNextStartedActivityForResult().intent.getAction());
        // The loop body is empty because each condition call removes one started intent until none
        // is left, so later checks see only new starts.
        while (shadowOf(camera).getNextStartedActivity() != null) {
            // the started list is the host's, shared by all screens
        }
        return camera;
    }

    private static View slot(RecyclerView slots, int position) {
        // findViewHolderForAdapterPosition returns null for a position not laid out, which would
        // throw here.
        return slots.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item);
    }

    private static String slotText(RecyclerView slots, int position) {
        return ((TextView) slot(slots, position).findViewById(R.id.text)).getText().toString();
    }

    private String picture(String name) {
        // Writes a 40 by 20 JPEG at quality 90 in the cache dir and returns its absolute path; any
        // write failure becomes an AssertionError.
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return file.getAbsolutePath();
    }
}

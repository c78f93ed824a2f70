/*
 * Robolectric tests drive FinalActivity's save, share and wallpaper buttons against a 40 x 30
 * solid red bitmap placed in ImageUtils.previewBitmap before each activity is built. setUp resets
 * the shared state that would leak between tests, tap clicks a button and drains the main looper,
 * and assertIsPreview recognises the red image wherever it ends up: a file in the creations
 * folder, a stream read back through the share uri, or the bitmap handed to WallpaperManager. The
 * save test runs the permission flow in two steps: first a request and no file, then the granted
 * answer and exactly one file.
 */
package zennonex.me.studio.train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import zennonex.me.studio.train.activity.FinalActivity;
import zennonex.me.studio.train.utils.AppConfig;
import zennonex.me.studio.train.utils.ImageUtils;

/** Jobs 11-13: the final screen saves, shares and sets as wallpaper the finished image. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FinalActivityTest {

    /**
     * Same permissions in the same order as requestStoragePermission asks for them; granted to the
     * shadow application and echoed back as the answer.
     */
    private static final String[] STORAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private FinalActivity activity;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps its roots in a static cache; each test has a new storage dir.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so reflection has to open it before the map can be
        // cleared.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 40 x 30 red is what assertIsPreview checks, so changing size or colour here means
        // changing it there too.
        ImageUtils.previewBitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        ImageUtils.previewBitmap.eraseColor(Color.RED);
        activity = Robolectric.buildActivity(FinalActivity.class).setup().get();
    }

    /** Taps a button; when it opens a confirm dialog, presses its positive button. */
    private void tap(int id, boolean confirm) {
        activity.findViewById(id).performClick();
        // Idling runs the posted work, so a dialog or toast exists before the test looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        if (confirm) {
            ((AlertDialog) ShadowDialog.getLatestDialog())
                    .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * (20, 15) is the centre pixel of a 40 x 30 image; checking its colour proves the content
     * survived, not just the size.
     */
    private static void assertIsPreview(Bitmap b) {
        assertNotNull(b);
        assertEquals(40, b.getWidth());
        assertEquals(30, b.getHeight());
        assertEquals(Color.RED, b.getPixel(20, 15));
    }

    @Test
    public void saveAsksForStorageThenWritesPngIntoCreationsFolder() {
        File folder = new File(Environment.getExternalStorageDirectory(), AppConfig.folderName);
        tap(R.id.btn_save, true);
        // Not yet granted: the system is asked under 200 and nothing is written.
        assertEquals(200, shadowOf(activity).getLastRequestedPermission().requestCode);
        // list() is null while the folder does not exist yet, and empty when it exists with
        // nothing in it.
        assertTrue(folder.list() == null || folder.list().length == 0);

        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        // The answer the system dialog would give is delivered by hand; with both entries granted,
        // RuntimePermissionsActivity routes it to onPermissionGranted(200), which triggers the
        // write.
        activity.onRequestPermissionsResult(200, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        File[] saved = folder.listFiles();
        // Exactly one file proves a single write happened after the grant and none before it.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png"));
        assertIsPreview(BitmapFactory.decodeFile(saved[0].getPath()));
        assertEquals("Image saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOffersPngThroughFileProvider() throws Exception {
        tap(R.id.btn_share, false);
        // getNextStartedActivity removes the intent it returns, so each call sees the next one.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The stream must be a content uri under this provider authority, not a raw file path.
        assertEquals("zennonex.me.studio.train.provider", uri.getAuthority());
        // The receiving app reads the PNG through the provider.
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            assertIsPreview(BitmapFactory.decodeStream(in));
        }
    }

    @Test
    public void shareWithoutImageSaysNotFound() {
        ImageUtils.previewBitmap = null;
        // The activity is rebuilt so the new instance starts with no preview image.
        activity = Robolectric.buildActivity(FinalActivity.class).setup().get();
        tap(R.id.btn_share, false);
        assertEquals("Image Not Found", ShadowToast.getTextOfLatestToast());
        // Null means no chooser was started at all.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Host mend: Robolectric 4.18.1's own ShadowWallpaperManager names an SDK 36 class and fails
     * to load on sdk 35, so this shadow keeps the system wallpaper instead.
     */
    @Implements(WallpaperManager.class)
    public static class WallpaperShadow {
        static Bitmap system;

        @Implementation
        protected int setBitmap(Bitmap bitmap, Rect crop, boolean backup, int which) {
            // which is a bit mask; only a call that includes the system flag is recorded, so a
            // lock-screen-only call leaves system null.
            if ((which & WallpaperManager.FLAG_SYSTEM) != 0) {
                system = bitmap;
            }
            // setBitmap returns the new wallpaper id, and any positive value reports success to
            // the caller.
            return 1;
        }
    }

    @Test
    @Config(shadows = WallpaperShadow.class)
    public void setWallpaperHandsBitmapToWallpaperManager() {
        // The field is static and outlives a test, so it is cleared before this one runs.
        WallpaperShadow.system = null;
        tap(R.id.btn_setWall, true);
        assertIsPreview(WallpaperShadow.system);
        assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast());
    }
}

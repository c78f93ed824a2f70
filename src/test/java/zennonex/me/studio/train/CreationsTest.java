/*
 * Robolectric tests of the saved-creations grid and the viewer it opens. Before each test, three
 * PNGs are written into the app folder on emulated external storage. Their absolute paths, in the
 * order listFiles returns them, are the expected data. The helpers build on each other: tap builds
 * the grid and clicks a cell to capture the intent it starts, view opens the viewer with that
 * intent, and delete presses the delete button and then confirms the dialog. A stub provider is
 * registered under the MediaStore authority so the viewer's deletes reach a provider without
 * failing.
 */
package zennonex.me.studio.train;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import zennonex.me.studio.train.activity.CreationActivity;
import zennonex.me.studio.train.activity.CreationViewActivity;
import zennonex.me.studio.train.utils.AppConfig;

/** Jobs 14-16: the saved creations grid, and the viewer's share and delete. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreationsTest {

    /**
     * Absolute paths of the three files in listFiles order; the tests expect the grid to pass this
     * array on unchanged.
     */
    private String[] paths;

    /**
     * Host mend: Robolectric has no MediaStore provider; this one takes the viewer's row deletes
     * and finds no row, as for a creation that was never indexed.
     */
    public static class MediaRows extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        /**
         * Reports no rows deleted; the shadow resolver still records the delete statement, which
         * deleteRemovesPageAndClosesWhenNoneLeft reads.
         */
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        // Registered before any activity is built, so the viewer's MediaStore calls have a
        // provider to reach.
        Robolectric.setupContentProvider(MediaRows.class, MediaStore.AUTHORITY);
        // FileProvider keeps its roots in a static cache; each test has a new storage dir.
        ((Map<?, ?>) field(FileProvider.class, "sCache")).clear();
        // Marks storage as mounted, so code that checks the storage state treats the emulated
        // directory as usable.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File folder = new File(Environment.getExternalStorageDirectory(), AppConfig.folderName);
        folder.mkdirs();
        // i runs 1 to 3, giving IMG_1 to IMG_3 with widths 8, 16 and 24 pixels, all 8 pixels high.
        for (int i = 1; i <= 3; i++) {
            try (FileOutputStream out = new FileOutputStream(new File(folder, "IMG_" + i + ".png"))) {
                Bitmap.createBitmap(8 * i, 8, Bitmap.Config.ARGB_8888)
                        .compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // listFiles guarantees no order, so the expected paths are read back from the folder
        // rather than built from the loop index.
        File[] files = folder.listFiles();
        paths = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            paths[i] = files[i].getAbsolutePath();
        }
    }

    private static void idle() {
        // Runs every task queued on the main looper, so posted work such as grid loading and
        // dialog showing has finished before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps creation n in the grid and returns the intent the grid starts. */
    private Intent tap(int n) {
        CreationActivity grid = Robolectric.buildActivity(CreationActivity.class).setup().get();
        idle();
        GridView view = (GridView) grid.findViewById(R.id.grid_creation);
        // Clicks the nth child, which only works if n is below the number of laid-out cells; both
        // position and id are passed as n.
        view.performItemClick(view.getChildAt(n), n, n);
        // Null if the click started nothing, and the caller would then fail on the intent.
        return shadowOf(grid).getNextStartedActivity();
    }

    /** Opens the viewer on creation n the way the grid does. */
    private CreationViewActivity view(int n) {
        // Uses the intent the grid actually built, so the viewer receives exactly the grid's
        // extras.
        CreationViewActivity v = Robolectric.buildActivity(CreationViewActivity.class, tap(n)).setup().get();
        idle();
        return v;
    }

    private static String counter(CreationViewActivity v) {
        return ((TextView) v.findViewById(R.id.lbl_count)).getText().toString();
    }

    private static ViewPager pager(CreationViewActivity v) {
        return (ViewPager) v.findViewById(R.id.viewpager);
    }

    private static void delete(CreationViewActivity v) {
        v.findViewById(R.id.btn_deletefullgallery).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static Object field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        // get(null) reads only static fields, so this helper works only on static members.
        return f.get(null);
    }

    @Test
    public void tapOpensViewerOnThatCreation() {
        Intent intent = tap(1);
        assertEquals(CreationViewActivity.class.getName(), intent.getComponent().getClassName());
        // Clicking child 1 must pass position 1, the full path array and a size of 3.
        assertEquals(1, intent.getIntExtra("position", -1));
        assertArrayEquals(paths, intent.getStringArrayExtra("filepath"));
        assertEquals(3, intent.getIntExtra("size", 0));

        CreationViewActivity v = Robolectric.buildActivity(CreationViewActivity.class, intent).setup().get();
        idle();
        assertEquals(1, pager(v).getCurrentItem());
        assertEquals(3, pager(v).getAdapter().getCount());
        // The counter is the one-based position over the total: index 1 of 3 shows "2/3".
        assertEquals("2/3", counter(v));
    }

    @Test
    public void shareSendsCreationOnScreen() {
        // Opens on the last creation, so the shared file must be paths[2] and not the first one.
        CreationViewActivity v = view(2);
        v.findViewById(R.id.btn_sharefullgallery).performClick();
        Intent chooser = shadowOf(v).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The content uri must come from the app's FileProvider authority, and its last segment is
        // the file name.
        assertEquals("zennonex.me.studio.train.provider", uri.getAuthority());
        assertEquals(new File(paths[2]).getName(), uri.getLastPathSegment());
    }

    @Test
    public void deleteRemovesPageAndClosesWhenNoneLeft() {
        CreationViewActivity v = view(0);
        delete(v);
        // After the first of three is deleted, the next creation becomes the first page: "1/2".
        assertEquals("1/2", counter(v));
        assertEquals(2, pager(v).getAdapter().getCount());
        // The media row of the deleted file is removed.
        ShadowContentResolver.DeleteStatement row = shadowOf(v.getContentResolver()).getDeleteStatements().get(0);
        // The delete goes to the external files table with the file's path as the selection
        // argument; only the file name is compared.
        assertEquals(MediaStore.Files.getContentUri("external"), row.getUri());
        assertEquals(new File(paths[0]).getName(), new File(row.getSelectionArgs()[0]).getName());
        assertFalse(new File(paths[0]).exists());

        // The second delete leaves one page, so the viewer stays open; the third delete empties it
        // and the viewer finishes.
        delete(v);
        assertFalse(v.isFinishing());
        delete(v);
        assertTrue(v.isFinishing());
    }

    @Test
    public void removePageKeepsFilesAndPathsInStep() throws Exception {
        CreationViewActivity v = view(1);
        delete(v);
        // The viewer keeps these arrays as statics; they must shrink together and keep the same
        // order after a removal.
        File[] files = (File[]) field(CreationViewActivity.class, "imageFiles");
        String[] left = (String[]) field(CreationViewActivity.class, "imagePaths");
        // Removing the middle entry leaves the first and third paths in their original order.
        assertArrayEquals(new String[]{paths[0], paths[2]}, left);
        assertEquals(left.length, files.length);
        for (int i = 0; i < files.length; i++) {
            assertEquals(left[i], files[i].getAbsolutePath());
        }
        // The pager stays at index 1, which is now the last of two, so the counter shows "2/2".
        assertEquals("2/2", counter(v));
    }
}

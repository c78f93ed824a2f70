package zennonex.me.studio.train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import zennonex.me.studio.train.activity.CreationActivity;
import zennonex.me.studio.train.activity.EditActivity;
import zennonex.me.studio.train.activity.MainActivity;

/**
 * Job 1: the launcher starts the app. Also the README's way to see it: writes what the launcher
 * shows to target/screens/launcher.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    @Test
    public void launcherPicksPhotoOpensCreationsAndAsksBeforeExit() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // The decor view has its size only after setup() has laid it out; createBitmap throws when
        // a side is zero.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // The path is relative to the working directory of the test run; mkdirs does nothing when
        // the folder exists.
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/launcher.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        activity.findViewById(R.id.btn_start).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        // receiveResult hands the pick result to the activity's onActivityResult, as if a picker
        // had answered.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("file:///sdcard/photo.png")));
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        // The uri travels as a string extra, not as the intent's data.
        assertEquals("file:///sdcard/photo.png", edit.getStringExtra("FINAL_URI"));

        activity.findViewById(R.id.btn_creation).performClick();
        assertEquals(CreationActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.onBackPressed();
        // getLatestDialog returns the most recently shown dialog, here the one opened by back.
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.findViewById(R.id.btn_yes_backadsdialog).performClick();
        // isFinishing turns true once finish() has been called.
        assertTrue(activity.isFinishing());
    }
}

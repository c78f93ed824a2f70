/*
 * Robolectric tests of the photo editor, each started on a 120x120 solid red PNG whose file uri is
 * passed as a string in the FINAL_URI extra. setUp resets ImageUtils' static shape list and
 * preview, then polls the main looper until the edit layout holds both the frame image and the
 * first shape view. Tests read both of these by child index. The tests drive the editor with
 * clicks and hand-built touch events, idling the main looper after each one so posted work
 * finishes first. They then check the view tree and ImageUtils.shapeStyles.
 */
package zennonex.me.studio.train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.standlib.crop.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import zennonex.me.studio.train.ShapeUtils.ShapeItem;
import zennonex.me.studio.train.ShapeUtils.ShapeView;
import zennonex.me.studio.train.activity.EditActivity;
import zennonex.me.studio.train.activity.FinalActivity;
import zennonex.me.studio.train.utils.AppConfig;
import zennonex.me.studio.train.utils.ImageUtils;

/**
 * Jobs 2-7 and 10: the editor opened on a 120x120 red PNG, and the rules its menus rest on
 * (three-photo limit, refusals with nothing selected, the DST_IN mask cut).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h1200dp") // room for the 500x500 shape box
public class EditActivityTest {

    /**
     * Gives each test a fresh folder for its PNGs, which is removed after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private EditActivity activity;
    private RelativeLayout edit;
    private ShapeView shape;

    @Before
    public void setUp() throws Exception {
        // These statics outlive a single test, so they are reset before the editor is built;
        // otherwise counts such as shapeStyles.size() would carry over.
        ImageUtils.shapeStyles.clear();
        ImageUtils.previewBitmap = null;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class)
                .putExtra("FINAL_URI", Uri.fromFile(png("photo.png", 120, 120, Color.RED)).toString());
        activity = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        edit = activity.findViewById(R.id.relative_edit);
        // The photo loads asynchronously, so the loop idles and sleeps up to 200 times of 50 ms
        // (about 10 s) until a second child appears; if it never does, shape is null and the tests
        // fail on it.
        for (int i = 0; i < 200 && edit.getChildCount() < 2; i++) {
            idle();
            Thread.sleep(50);
        }
        // Child 0 is the frame image and child 1 is the first photo shape.
        shape = (ShapeView) edit.getChildAt(1);
        idle();
    }

    @Test
    public void opensPhotoAsMaskedShapeOnFrameWithLists() {
        assertEquals(R.id.imageFrame, edit.getChildAt(0).getId());
        assertNotNull(((ImageView) edit.getChildAt(0)).getDrawable());
        assertNotNull(shape);
        assertEquals(1, ImageUtils.shapeStyles.size());
        // The shape and frame lists are sized by the AppConfig arrays; the effect list has a fixed
        // 34 rows.
        assertEquals(AppConfig.shapeMasks.length, list(R.id.recyclerViewShape).getAdapter().getItemCount());
        assertEquals(AppConfig.frames.length, list(R.id.recyclerViewFrame).getAdapter().getItemCount());
        assertEquals(34, list(R.id.recyclerViewEffect).getAdapter().getItemCount());
    }

    @Test
    public void addPhotoGoesThroughGalleryAndSquareCropAndStopsAtThree() throws Exception {
        // Storage permissions are granted first so the add button goes straight to the gallery
        // pick, which the test expects as the next started activity.
        shadowOf(activity.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        click(R.id.btn_addNAVMENU);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        // The pick uses request code 1; the crop that follows uses 203.
        assertEquals(1, pick.requestCode);
        Uri second = Uri.fromFile(png("second.png", 80, 60, Color.BLUE));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(second));

        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(203, crop.requestCode);
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        // Runs the real crop screen on the editor's crop intent and presses button1 to finish it,
        // producing the result the editor then receives.
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        cropper.findViewById(android.R.id.button1).performClick();
        ShadowActivity cropped = shadowOf(cropper);
        assertEquals(Activity.RESULT_OK, cropped.getResultCode());
        shadowOf(activity).receiveResult(crop.intent, cropped.getResultCode(), cropped.getResultIntent());
        idle();
        assertEquals(3, edit.getChildCount());
        assertTrue(edit.getChildAt(2) instanceof ShapeView);
        assertEquals(2, ImageUtils.shapeStyles.size());
        Bitmap added = ImageUtils.shapeStyles.get(1).getOriginalBitmap();
        // The 80x60 blue image is cropped to a square of the shorter side, 60x60, and is still
        // blue at its centre.
        assertEquals(60, added.getWidth());
        assertEquals(60, added.getHeight());
        assertEquals(Color.BLUE, added.getPixel(30, 30));

        // A third photo from the same crop result, then the fourth add is refused.
        shadowOf(activity).receiveResult(crop.intent, cropped.getResultCode(), cropped.getResultIntent());
        assertEquals(3, ImageUtils.shapeStyles.size());
        // With three shapes in place, add only shows a toast: no activity is started, and the
        // child count stays at 4 (the frame plus three shapes).
        click(R.id.btn_addNAVMENU);
        assertEquals("Sorry, you can't add more than 3 photos", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(4, edit.getChildCount());
    }

    @Test
    public void shapeListChangesSelectedPhotosMask() throws Exception {
        // Selects the shape first, so the shape menu acts on it instead of refusing.
        shape.performClick();
        click(R.id.btn_shapeNAVMENU);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_shape).getVisibility());
        View first = row(R.id.recyclerViewShape, 0);
        ImageView thumb = first.findViewById(R.id.gallery_shape_imageview);
        for (int i = 0; i < 100 && thumb.getDrawable() == null; i++) { // Glide loads off the main thread
            Thread.sleep(50);
            idle();
        }
        // Draws the whole window into a bitmap. The thumbnail's centre must be more than 0.5
        // brighter in luminance than its top-left corner.
        View root = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        int[] at = new int[2];
        first.getLocationInWindow(at);
        // the white circle thumbnail stands out from the panel around it
        float centre = Color.luminance(screen.getPixel(at[0] + first.getWidth() / 2, at[1] + first.getHeight() / 2));
        assertTrue(centre - Color.luminance(screen.getPixel(at[0] + 1, at[1] + 1)) > 0.5f);
        Drawable before = shape.getImageView().getBackground();
        // Row 2 must set the selected item's mask index to 2 and install a new background bitmap
        // whose pixels differ from the old one.
        row(R.id.recyclerViewShape, 2).performClick();
        assertEquals(2, ImageUtils.shapeStyles.get(0).getMaskIndex());
        Drawable after = shape.getImageView().getBackground();
        assertNotSame(before, after);
        assertFalse(bitmapOf(before).sameAs(bitmapOf(after)));
    }

    @Test
    public void shapeAndEffectRefusedWithoutSelectionOrShape() {
        String tap = "Please Tap to Select Image";
        // With nothing selected, the shape menu and the effect menu refuse with the same toast.
        assertEquals(tap, toastAfter(activity.findViewById(R.id.btn_shapeNAVMENU)));
        assertEquals(tap, toastAfter(activity.findViewById(R.id.btn_effectNAVMENU)));
        // Select, open the effect list, then tap the canvas: the list stays but refuses.
        shape.performClick();
        click(R.id.btn_effectNAVMENU);
        click(R.id.relative_edit);
        Bitmap shown = bitmapOf(shape.getImageView().getBackground());
        assertEquals(tap, toastAfter(row(R.id.recyclerViewEffect, 0)));
        // sameAs compares pixels, so this holds only if the refused row applied no effect.
        assertTrue(shown.sameAs(bitmapOf(shape.getImageView().getBackground())));

        // Deleting the only shape changes every refusal to the add-more message, including a tap
        // on the effect row already on screen.
        shape.findViewById(R.id.del).performClick();
        String more = "Please Add More Shape";
        assertEquals(more, toastAfter(activity.findViewById(R.id.btn_shapeNAVMENU)));
        assertEquals(more, toastAfter(activity.findViewById(R.id.btn_effectNAVMENU)));
        assertEquals(more, toastAfter(row(R.id.recyclerViewEffect, 0)));
    }

    @Test
    public void frameListChangesFrame() {
        click(R.id.btn_frameNAVMENU);
        ImageView frame = activity.findViewById(R.id.imageFrame);
        // getCreatedFromResId names the drawable resource the frame shows; the first frame is the
        // default.
        assertEquals((int) AppConfig.frames[0], shadowOf(frame.getDrawable()).getCreatedFromResId());
        row(R.id.recyclerViewFrame, 2).performClick();
        assertEquals((int) AppConfig.frames[2], shadowOf(frame.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void effectListFiltersSelectedPhoto() {
        shape.performClick();
        click(R.id.btn_effectNAVMENU);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_effect).getVisibility());
        // Row 0 must give a grey pixel (equal red, green and blue) in the filtered bitmap while
        // the original stays red, and the shape must show the filtered pixel.
        row(R.id.recyclerViewEffect, 0).performClick();
        ShapeItem item = ImageUtils.shapeStyles.get(0);
        assertEquals(Color.RED, item.getOriginalBitmap().getPixel(60, 60));
        int gray = item.getFilteredBitmap().getPixel(60, 60);
        assertEquals(Color.red(gray), Color.green(gray));
        assertEquals(Color.red(gray), Color.blue(gray));
        assertEquals(gray, bitmapOf(shape.getImageView().getBackground()).getPixel(60, 60));
    }

    @Test
    public void handlesMoveScaleRotateFadeAndDelete() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) shape.getLayoutParams();
        // The drag from (150,150) to (190,170) is (40,20), and the asserted margins equal that
        // delta, so the shape starts at zero margins.
        touch(shape, MotionEvent.ACTION_DOWN, 150, 150);
        touch(shape, MotionEvent.ACTION_MOVE, 190, 170);
        touch(shape, MotionEvent.ACTION_UP, 190, 170);
        assertEquals(40, lp.leftMargin);
        assertEquals(20, lp.topMargin);
        // The up event leaves the shape selected, with its scale handle visible.
        assertEquals(View.VISIBLE, shape.findViewById(R.id.sacle).getVisibility());

        int width = shape.getWidth();
        View scale = shape.findViewById(R.id.sacle);
        // A 30 px drag to the right must widen the shape by 60, twice the drag.
        touch(scale, MotionEvent.ACTION_DOWN, 300, 300);
        touch(scale, MotionEvent.ACTION_MOVE, 330, 300);
        assertEquals(width + 60, shape.getLayoutParams().width);
        // Idling lets layout apply the new layout params, so getWidth catches up with the params.
        idle();
        assertEquals(width + 60, shape.getWidth());

        // Drag the rotate handle a quarter turn clockwise about the shape's centre.
        int[] at = new int[2];
        // Rotation is measured about the shape's centre in screen coordinates, so the edit
        // layout's screen position is added to the shape's position within it.
        edit.getLocationOnScreen(at);
        int cx = at[0] + shape.getLeft() + shape.getWidth() / 2;
        int cy = at[1] + shape.getTop() + shape.getHeight() / 2;
        View rotate = shape.findViewById(R.id.rotate);
        // The handle moves from 100 px right of the centre to 100 px below it. In y-down screen
        // coordinates that is a quarter turn clockwise, so the rotation is 90 degrees within 1.
        touch(rotate, MotionEvent.ACTION_DOWN, cx + 100, cy);
        touch(rotate, MotionEvent.ACTION_MOVE, cx, cy + 100);
        assertEquals(90f, shape.getRotation(), 1f);
        // A diagonal drag of (100, 50) on the quarter-turned shape is (50, -100) along its own axes.
        touch(scale, MotionEvent.ACTION_DOWN, 300, 300);
        touch(scale, MotionEvent.ACTION_MOVE, 400, 350);
        // Along the rotated axes the drag is (50,-100), so the width grows by 2 x 50 = 100 and the
        // height falls from 500 by 2 x 100 = 200, within 6 px.
        assertEquals(width + 60 + 100, shape.getLayoutParams().width, 6);
        assertEquals(500 - 200, shape.getLayoutParams().height, 6);

        shape.findViewById(R.id.opacity).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_opacity_shape).getVisibility());
        ((SeekBar) activity.findViewById(R.id.seekbar_opacity_shape)).setProgress(100);
        assertEquals(100, shape.getImageView().getBackground().getAlpha());

        shape.findViewById(R.id.del).performClick();
        // Only the frame remains, and the static list is empty.
        assertEquals(1, edit.getChildCount());
        assertEquals(0, ImageUtils.shapeStyles.size());
    }

    @Test
    public void confirmCapturesBothLayersAndOpensFinal() {
        // A down-up tap selects the shape and shows its delete handle; after confirming, the
        // handle must be invisible.
        touch(shape, MotionEvent.ACTION_DOWN, 150, 150);
        touch(shape, MotionEvent.ACTION_UP, 150, 150);
        View del = shape.findViewById(R.id.del);
        assertEquals(View.VISIBLE, del.getVisibility());
        click(R.id.btn_confirmNAVMENU);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(View.INVISIBLE, del.getVisibility());
        // The preview must match the edit layout's size, the photo layer that captureViewsBitmap
        // sizes its bitmap from.
        assertEquals(edit.getWidth(), ImageUtils.previewBitmap.getWidth());
        assertEquals(edit.getHeight(), ImageUtils.previewBitmap.getHeight());
        assertEquals(FinalActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void maskCutKeepsPhotoOnlyInsideCircle() {
        // The masked bitmap keeps the photo's 120x120 size; its corners are fully transparent and
        // its centre is red, so the default mask keeps the photo only inside a circle.
        Bitmap cut = bitmapOf(shape.getImageView().getBackground());
        assertEquals(120, cut.getWidth());
        assertEquals(0, Color.alpha(cut.getPixel(0, 0)));
        assertEquals(0, Color.alpha(cut.getPixel(119, 119)));
        assertEquals(Color.RED, cut.getPixel(60, 60));
    }

    /**
     * Writes a solid-colour PNG into the temporary folder; PNG is lossless, so decoded pixels
     * equal color exactly.
     */
    private File png(String name, int w, int h, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = tmp.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private String toastAfter(View view) {
        // Resetting first means a null result shows this click made no toast, rather than
        // returning an older toast.
        ShadowToast.reset();
        view.performClick();
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private RecyclerView list(int id) {
        return activity.findViewById(id);
    }

    // A laid-out row of the list (its panel is shown first by the caller).
    private View row(int id, int position) {
        // Idles first so the RecyclerView has laid out and bound the row; an unbound position
        // returns null and this line would throw.
        idle();
        return list(id).findViewHolderForAdapterPosition(position).itemView;
    }

    private static Bitmap bitmapOf(Drawable drawable) {
        // Works only for BitmapDrawable; any other drawable type throws ClassCastException.
        return ((BitmapDrawable) drawable).getBitmap();
    }

    private static void touch(View view, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Builds a single-pointer event with the same down time and event time; raw and local
        // coordinates are equal in it, so handlers reading either see x and y.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Returns the event to the pool after dispatch; it must not be used afterwards.
        event.recycle();
        idle();
    }
}

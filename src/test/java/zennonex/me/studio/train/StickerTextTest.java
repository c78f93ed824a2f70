package zennonex.me.studio.train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import zennonex.me.studio.train.StickUtils.ClipArt;
import zennonex.me.studio.train.StickUtils.StickerTextView;
import zennonex.me.studio.train.activity.AddtextActivity;
import zennonex.me.studio.train.activity.EditActivity;
import zennonex.me.studio.train.activity.SmileyActivity;
import zennonex.me.studio.train.utils.AppConfig;
import zennonex.me.studio.train.utils.ImageUtils;

/**
 * Jobs 8 and 9: a sticker from the picker and a styled text from the text screen land on the
 * editor's sticker layer; plus the gradient range and unknown sticker category rules.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerTextTest {

    EditActivity edit;
    ViewGroup stickers;

    @Before
    public void openEditorOnPhoto() throws Exception {
        ImageUtils.shapeStyles.clear();
        File png = File.createTempFile("photo", ".png");
        Bitmap photo = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(png)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        edit = Robolectric.buildActivity(EditActivity.class,
                new Intent().putExtra("FINAL_URI", "file://" + png.getAbsolutePath())).setup().get();
        for (int i = 0; i < 200 && ImageUtils.shapeStyles.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(1, ImageUtils.shapeStyles.size());
        stickers = (ViewGroup) edit.findViewById(R.id.relative_stickerview);
    }

    // The intent a nav button of the editor starts for a result.
    private Intent request(int button) {
        edit.findViewById(button).performClick();
        return shadowOf(edit).getNextStartedActivityForResult().intent;
    }

    @Test
    public void pickedStickerLandsOnLayerAndItsDeleteLeavesPhotos() {
        Intent pick = request(R.id.btn_stickerNAVMENU);
        SmileyActivity smiley = Robolectric.buildActivity(SmileyActivity.class, pick).setup().get();
        smiley.findViewById(R.id.txt_smiley_cat2).performClick();
        GridView grid = (GridView) smiley.findViewById(R.id.grid_smiley);
        grid.performItemClick(null, 1, 1);
        assertTrue(smiley.isFinishing());
        Intent data = shadowOf(smiley).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(smiley).getResultCode());
        assertEquals("2", data.getStringExtra("CATAGORY_NAME"));
        assertEquals(1, data.getIntExtra("SELECT_SMILEY_POSITION", -1));

        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, data);
        assertEquals(1, stickers.getChildCount());
        ClipArt clipArt = (ClipArt) stickers.getChildAt(0);
        Bitmap shown = ((BitmapDrawable) clipArt.getImageView().getBackground()).getBitmap();
        assertTrue(shown.sameAs(BitmapFactory.decodeResource(edit.getResources(), AppConfig.stickersCategory2[1])));

        clipArt.findViewById(R.id.del).performClick();
        assertEquals(0, stickers.getChildCount());
        assertEquals(1, ImageUtils.shapeStyles.size());
    }

    @Test
    public void typedGradientTextReturnsExtrasAndBecomesTextSticker() {
        Intent ask = request(R.id.btn_textNAVMENU);
        AddtextActivity addtext = Robolectric.buildActivity(AddtextActivity.class, ask).setup().get();
        TextView preview = (TextView) addtext.findViewById(R.id.txt_previewtext);
        String before = preview.getText().toString();

        addtext.findViewById(R.id.btn_addnewtext).performClick();
        Dialog empty = typeAndOk("");
        assertNotSame(empty, ShadowDialog.getLatestDialog());
        assertEquals(before, preview.getText().toString());
        typeAndOk("Hi there");
        assertEquals("Hi there", preview.getText().toString());

        addtext.findViewById(R.id.btn_redbluecolorADDTEXT).performClick();
        shadowOf(addtext).clickMenuItem(R.id.addtext_done);
        assertTrue(addtext.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(addtext).getResultCode());
        Intent data = shadowOf(addtext).getResultIntent();
        assertEquals("Hi there", data.getStringExtra("TEXT"));
        assertTrue(data.getBooleanExtra("TEXT_SHADER_ENABLED", false));
        assertEquals(2, data.getIntExtra("TEXT_SHADER_POS", -1));
        assertFalse(data.getBooleanExtra("TEXT_PATTERN_ENABLED", true));

        shadowOf(edit).receiveResult(ask, Activity.RESULT_OK, data);
        assertEquals(1, stickers.getChildCount());
        assertTrue(stickers.getChildAt(0) instanceof StickerTextView);
    }

    // Types into the latest text dialog and presses OK; returns that dialog.
    private Dialog typeAndOk(String text) {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_addtext)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void gradientOutsideRangeKeepsPreviousShader() {
        AddtextActivity addtext = Robolectric.buildActivity(AddtextActivity.class).setup().get();
        TextView preview = (TextView) addtext.findViewById(R.id.txt_previewtext);
        addtext.findViewById(R.id.btn_redbluecolorADDTEXT).performClick();
        Shader shader = preview.getPaint().getShader();
        assertNotNull(shader);
        addtext.applyGradient(14);
        assertSame(shader, preview.getPaint().getShader());
    }

    @Test
    public void unknownStickerCategoryAddsNothing() {
        Intent pick = request(R.id.btn_stickerNAVMENU);
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("CATAGORY_NAME", "9").putExtra("SELECT_SMILEY_POSITION", 0));
        assertEquals(0, stickers.getChildCount());
    }
}

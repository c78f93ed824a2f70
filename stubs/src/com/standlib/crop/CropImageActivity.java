// Stand-in for the crop library's screen (com.standlib.crop.CropImageActivity): shows the source
// image in a CropImageView with CROP and CANCEL buttons, UI built in code (no resources).
package com.standlib.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads the source uri through the ContentResolver. CROP writes the crop as a PNG into getCacheDir()
 * and answers RESULT_OK with its file uri, CANCEL answers RESULT_CANCELED, any failure 204.
 * View ids: CropImageView android.R.id.custom, CROP android.R.id.button1, CANCEL android.R.id.button2.
 */
public class CropImageActivity extends Activity {

    private static final String TAG = "CropImageActivity";
    private static final int MAX_SIDE = 2048;

    private CropImageView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bitmap bitmap;
        try {
            bitmap = load((Uri) intent.getParcelableExtra(CropImage.EXTRA_SOURCE));
        } catch (Exception | OutOfMemoryError e) {
            fail(e);
            return;
        }
        cropView = new CropImageView(this);
        cropView.setId(android.R.id.custom);
        String mode = intent.getStringExtra(CropImage.EXTRA_GUIDELINES);
        cropView.setImage(bitmap, mode == null ? CropImageView.Guidelines.ON_TOUCH : CropImageView.Guidelines.valueOf(mode),
                intent.getBooleanExtra(CropImage.EXTRA_OVAL, false),
                intent.getBooleanExtra(CropImage.EXTRA_FIXED_ASPECT, false),
                intent.getIntExtra(CropImage.EXTRA_ASPECT_X, 1), intent.getIntExtra(CropImage.EXTRA_ASPECT_Y, 1));
        View.OnClickListener clicks = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == android.R.id.button1) {
                    crop();
                } else {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }
        };
        LinearLayout bar = new LinearLayout(this);
        for (String label : new String[]{"CANCEL", "CROP"}) {
            Button button = new Button(this);
            button.setText(label);
            button.setId(label.equals("CROP") ? android.R.id.button1 : android.R.id.button2);
            button.setOnClickListener(clicks);
            bar.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.BLACK);
        root.addView(cropView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        root.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    private void crop() {
        File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream stream = new FileOutputStream(file)) {
            if (!cropView.getCroppedImage().compress(Bitmap.CompressFormat.PNG, 100, stream)) {
                throw new IOException("PNG encoding failed");
            }
        } catch (Exception | OutOfMemoryError e) {
            fail(e);
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_RESULT, Uri.fromFile(file)));
        finish();
    }

    private void fail(Throwable e) {
        Log.e(TAG, "Crop failed", e);
        setResult(CropImage.RESULT_ERROR);
        finish();
    }

    /** Decodes the image at uri, halving its size until neither side exceeds MAX_SIDE. */
    private Bitmap load(Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(uri, options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = decode(uri, options);
        if (bitmap == null) {
            throw new IOException("Cannot decode " + uri);
        }
        return bitmap;
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options options) throws IOException {
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }
}

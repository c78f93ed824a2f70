/*
 * Shows the finished image held in ImageUtils.previewBitmap and offers save, share and
 * set-as-wallpaper. Save asks for confirmation, then requests storage permissions with code 200,
 * and the save itself runs in onPermissionGranted through imageSaver with mode "1". Wallpaper asks
 * for confirmation and calls imageSaver with mode "3" directly, without a permission request.
 * Share writes the bitmap to a PNG through saveShareImage and sends its content URI through a
 * chooser. A banner ad loads when a network is available.
 */
package zennonex.me.studio.train.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.standlib.imagetasklib.saver.ImageSaver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import zennonex.me.studio.train.R;
import zennonex.me.studio.train.utils.AppConfig;
import zennonex.me.studio.train.utils.ImageUtils;

/**
 * Extends RuntimePermissionsActivity, whose onPermissionGranted and onPermissionDenied callbacks
 * carry the result of requestStoragePermissions.
 */
public class FinalActivity extends RuntimePermissionsActivity implements
        View.OnClickListener {

    RelativeLayout imageLayout;
    LinearLayout saveButton, shareButton, wallpaperButton;
    /**
     * Built in onCreate and used by both the save path and the wallpaper path.
     */
    ImageSaver imageSaver;
    Bitmap bitmap;
    Activity activity;
    ImageView previewImage;
    AdView adView;

    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature is requested before super.onCreate and setContentView, as the
        // window requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_final);

        bindViews();
        // Taken from the shared static at creation. If it is null, the preview stays empty, share
        // shows "Image Not Found" and save gets a null bitmap.
        bitmap = ImageUtils.previewBitmap;
        activity = this;

        if (isNetworkAvailable()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.e("TAG", "onAdLoaded: loaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("TAG", "onAdFailedToLoad: fail");
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
            }
        });

        // Takes the app folder name and share text from AppConfig. It must exist before any dialog
        // button can call process on it.
        imageSaver = new ImageSaver(FinalActivity.this, AppConfig.folderName, AppConfig.shareText);
        try {
            showPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        // Only request code 200, the one sent by requestStoragePermissions, triggers the save.
        if (requestCode == 200) {
            imageSaver.process(bitmap, "1");
        }
    }

    @Override
    public void onPermissionDenied(int requestCode) {
    }

    private void bindViews() {
        adView = (AdView)findViewById(R.id.adView);
        imageLayout = (RelativeLayout) findViewById(R.id.rel_img);
        saveButton = (LinearLayout) findViewById(R.id.btn_save);
        shareButton = (LinearLayout) findViewById(R.id.btn_share);
        wallpaperButton = (LinearLayout) findViewById(R.id.btn_setWall);
        previewImage = (ImageView) findViewById(R.id.img_next);
        saveButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        wallpaperButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                // The shared dialog layout has a checkbox that this dialog hides. Title and
                // message get left margin 35 and top and bottom margins of 2, in pixels.
                AlertDialog.Builder saveBuilder = new AlertDialog.Builder(this, R.style.AlertNativeStyle);
                View dialogView = LayoutInflater.from(this).inflate(R.layout.native_dialoglayout, null);
                CheckBox deleteCheckBox = (CheckBox) dialogView.findViewById(R.id.chk_deletecreation);
                TextView title = (TextView) dialogView.findViewById(R.id.txt_titleAlert);
                TextView message = (TextView) dialogView.findViewById(R.id.txt_titleMessage);
                title.setText(R.string.native_confirmationtitle);
                message.setText(R.string.native_savemessage);
                deleteCheckBox.setVisibility(View.GONE);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.leftMargin = 35;
                lp.topMargin = 2;
                lp.bottomMargin = 2;
                title.setLayoutParams(lp);
                message.setLayoutParams(lp);
                saveBuilder.setView(dialogView);
                saveBuilder.setCancelable(false);
                saveBuilder.setPositiveButton("SAVE", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // This only starts the permission request. The save happens later, in
                        // onPermissionGranted.
                        requestStoragePermissions();
                        dialog.dismiss();
                    }
                });
                saveBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                saveBuilder.show();
                break;
            case R.id.btn_share:
                // Each tap writes a new file, so repeated shares leave one PNG per tap in the
                // Pictures folder.
                Uri uri = saveShareImage(bitmap);
                if (uri != null) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, AppConfig.shareText);
                    sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    sendIntent.setType("image/*");
                    startActivity(Intent.createChooser(sendIntent, "Share Image"));
                } else {
                    Toast.makeText(this, "Image Not Found", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_setWall:
                AlertDialog.Builder wallpaperBuilder = new AlertDialog.Builder(this, R.style.AlertNativeStyle);
                View wallpaperView = LayoutInflater.from(this).inflate(R.layout.native_dialoglayout, null);
                CheckBox deleteCheckbox = (CheckBox) wallpaperView.findViewById(R.id.chk_deletecreation);
                TextView wallpaperTitle = (TextView) wallpaperView.findViewById(R.id.txt_titleAlert);
                TextView wallpaperMessage = (TextView) wallpaperView.findViewById(R.id.txt_titleMessage);
                wallpaperTitle.setText(R.string.native_confirmationtitle);
                wallpaperMessage.setText(R.string.native_wallpapermessage);
                deleteCheckbox.setVisibility(View.GONE);
                LinearLayout.LayoutParams wlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                wlp.leftMargin = 35;
                wlp.topMargin = 2;
                wlp.bottomMargin = 2;
                wallpaperTitle.setLayoutParams(wlp);
                wallpaperMessage.setLayoutParams(wlp);
                // The hidden checkbox also gets these layout params, so it takes up no space while
                // it stays GONE.
                deleteCheckbox.setLayoutParams(wlp);
                wallpaperBuilder.setView(wallpaperView);
                wallpaperBuilder.setCancelable(false);

                wallpaperBuilder.setPositiveButton("SET", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            // Runs without a storage permission request. Any exception is logged
                            // and the dialog still closes.
                            imageSaver.process(bitmap, "3");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }
                });
                wallpaperBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                wallpaperBuilder.show();
                break;
        }
    }

    /**
     * Writes the bitmap to the app's external Pictures folder and returns a FileProvider URI that
     * other apps can read. Returns null when there is no bitmap, or on IOException.
     */
    public Uri saveShareImage(Bitmap bitmap) {
        Uri bmpUri = null;
        if (bitmap == null) {
            return null;
        }
        try {
            // The app's own external Pictures folder. The millisecond timestamp in the name makes
            // each share file distinct.
            File file = new File(getExternalFilesDir(
                    Environment.DIRECTORY_PICTURES), "share_image_"
                    + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 90 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            // The authority must match the manifest's FileProvider, and it is the same string that
            // CreationViewActivity uses.
            bmpUri = FileProvider.getUriForFile(this,
                    "zennonex.me.studio.train.provider", file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }

    private void showPreview() {
        try {
            // A null bitmap leaves the image view as the layout defines it.
            if (ImageUtils.previewBitmap != null) {
                previewImage.setImageBitmap(ImageUtils.previewBitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void requestStoragePermissions() {
        // Code 200 is the value that onPermissionGranted checks before saving.
        requestPermissionsIfNeeded(new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        }, 200);
    }

    public void onBackPressed() {
        // The default back handling already finishes the activity, and the explicit finish repeats
        // that.
        super.onBackPressed();
        finish();
    }
}

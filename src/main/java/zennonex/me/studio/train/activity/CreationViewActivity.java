/*
 * Shows the images in the creations folder as swipeable full-screen pages, with share and delete
 * for the page on screen. onCreate reads a start position and a path array from the launching
 * intent, then lists the folder into imageFiles. PhotoPagerAdapter takes its page count from
 * imageFiles, but each page loads its picture from imagePaths by the same index, so the code
 * treats the two arrays as parallel lists. Share and delete act on imageFiles at the current pager
 * item. Delete drops that index from both arrays together. Back shows a loaded interstitial, and
 * closing that ad finishes the activity.
 */
package zennonex.me.studio.train.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import zennonex.me.studio.train.R;
import zennonex.me.studio.train.utils.AppConfig;

/**
 * Full-screen pager over the creations folder, with share and delete for the page on screen. The
 * file list, path list and start position are static, so they are shared by every instance and
 * outlive the activity.
 */
public class CreationViewActivity extends AppCompatActivity implements View.OnClickListener {

    Activity activity;
    ViewPager viewPager;
    TextView countLabel;
    ImageView backButton, shareButton, deleteButton;
    /**
     * Listing of the creations folder. Its length is the page count used by the adapter and the
     * counter, and removePage replaces it with a shorter copy after each delete.
     */
    static File[] imageFiles;
    String[] fileNames, fileLabels;
    /**
     * Bundle key under which the current page is saved and restored.
     */
    String pageKey = "pageno";
    /**
     * Start page taken from the intent. onCreate also uses it to pick an entry of imageFiles.
     */
    private static int position;
    private Toast toast;
    /**
     * Paths passed in by the caller. Page i loads imagePaths[i], and removePage keeps this array
     * index-aligned with imageFiles.
     */
    static String[] imagePaths;
    int restoredPage, imageCount;
    AdView adView;

    /**
     * Starts as the creations folder and is then pointed at the file at the start position.
     */
    File currentDir;
    PhotoPagerAdapter pagerAdapter;
    InterstitialAd interstitialAd;

    /**
     * Called once at setup and again after each close, so a later back press can find a loaded ad.
     */
    private void loadInterstitialAd() {
        interstitialAd.loadAd(
                new AdRequest.Builder()
                        .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                        .build()
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_creationview);

        bindViews();
        activity = this;

        // The banner is loaded only when a network is up. The listener below is attached either
        // way and only logs.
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

        // Always created, because onClick and onBackPressed call isLoaded on it. When isAdVisible
        // is false no ad unit is set and no load is made, so isLoaded stays false and back simply
        // finishes.
        interstitialAd = new InterstitialAd(this);
        if (getResources().getBoolean(R.bool.isAdVisible)) {
            interstitialAd.setAdUnitId(getString(R.string.INTERSTIAL_ID));
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdClosed() {
                    // Closing the ad ends the viewer, so a back press that shows the ad still
                    // leaves once the ad is dismissed.
                    finish();
                    loadInterstitialAd();
                }
            });
            loadInterstitialAd();
        }
        Intent intent = getIntent();
        if (intent != null) {
            // Bundle.getInt returns 0 when the "position" key is absent.
            position = intent.getExtras().getInt("position");
            imagePaths = intent.getStringArrayExtra("filepath");
            imageCount = intent.getIntExtra("size", 0);
        }

        // When storage is not mounted, currentDir stays null and the exists() call throws. The
        // catch below then skips the listing.
        try {
            String state = Environment.getExternalStorageState();
            if (!state.equals(Environment.MEDIA_MOUNTED)) {
                Toast.makeText(this, "No SDCARD Found!", Toast.LENGTH_LONG).show();
            } else {
                currentDir = new File(Environment.getExternalStorageDirectory() + File.separator + AppConfig.folderName);
            }
            boolean success = true;
            // A folder created here is empty. Its listing has length 0, so imageFiles[position]
            // throws and is caught.
            if (!currentDir.exists()) {
                success = currentDir.mkdirs();
            }
            if (success) {
                if (currentDir.isDirectory()) {
                    // File.listFiles gives no guaranteed order, so index i here is matched to
                    // imagePaths[i] only by position.
                    imageFiles = currentDir.listFiles();
                    fileNames = new String[imageFiles.length];
                    fileLabels = new String[imageFiles.length];
                    // An out-of-range start position throws here and lands in the catch below.
                    currentDir = imageFiles[position].getAbsoluteFile();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            // Worked example: with position 2 and five files, the counter reads "3/5".
            viewPager.setCurrentItem(position);
            updateCounter();
        } catch (Exception e) {
            e.printStackTrace();
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // The parameter shadows the static position field, so swiping never updates the stored
            // start page.
            public void onPageSelected(int position) {
                try {
                    if (imageFiles.length > 0) {
                        updateCounter();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void onPageScrollStateChanged(int state) {
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });
    }

    /**
     * True only when there is an active network that is connected or connecting. No active network
     * gives null and returns false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    private void bindViews() {
        adView = (AdView)findViewById(R.id.adView);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        countLabel = (TextView) findViewById(R.id.lbl_count);
        backButton = (ImageView) findViewById(R.id.img_backfullgallery);
        shareButton = (ImageView) findViewById(R.id.btn_sharefullgallery);
        deleteButton = (ImageView) findViewById(R.id.btn_deletefullgallery);
        // The activity is the click listener for all three buttons and dispatches on view id in
        // onClick.
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    protected void onSaveInstanceState(Bundle outState) {
        if (viewPager != null) {
            // Saves the page on screen so that onRestoreInstanceState can read it back under
            // pageKey.
            outState.putInt(pageKey, viewPager.getCurrentItem());
        }
        super.onSaveInstanceState(outState);
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Defaults to 0 when no page was saved.
            restoredPage = savedInstanceState.getInt(pageKey, 0);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_backfullgallery:
                // Same path as the system back key: show the ad if one is ready, otherwise close
                // at once.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    finish();
                }
                break;
            case R.id.btn_sharefullgallery:
                shareImage();
                break;
            case R.id.btn_deletefullgallery:
                // The stored flag defaults to false. When it is true the file is deleted straight
                // away, with no confirmation dialog.
                boolean deleteAlert = CreationActivity.getBoolean(getApplicationContext(), "delete_image_alert", false);
                if (deleteAlert) {
                    deleteImage();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertNativeStyle);
                    View dialogView = LayoutInflater.from(this).inflate(R.layout.native_dialoglayout, null);
                    TextView title = (TextView) dialogView.findViewById(R.id.txt_titleAlert);
                    TextView message = (TextView) dialogView.findViewById(R.id.txt_titleMessage);
                    title.setText(R.string.native_confirmationtitle);
                    message.setText(R.string.native_deletemessage);
                    builder.setView(dialogView);
                    // The dialog cannot be dismissed by tapping outside it, so only DELETE or
                    // CANCEL closes it.
                    builder.setCancelable(false);
                    builder.setPositiveButton("DELETE", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            deleteImage();
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
                break;
        }
    }

    private void shareImage() {
        try {
            // The file is chosen by pager index, so it must line up with the page on screen.
            File currentfile = imageFiles[viewPager.getCurrentItem()].getAbsoluteFile();
            if (currentfile.exists()) {
                // The authority string must match a FileProvider declared in the manifest for the
                // content URI to be built.
                Uri uri = FileProvider.getUriForFile(this,
                        "zennonex.me.studio.train.provider", currentfile);
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("image/*");
                sendIntent.putExtra(Intent.EXTRA_TEXT, AppConfig.shareText);
                sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                try {
                    startActivity(Intent.createChooser(sendIntent, "Share photo"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.error_img_not_found), Toast.LENGTH_SHORT).show();
                // A missing file closes the viewer rather than leaving a stale page on screen.
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the MediaStore row whose _data column equals the file's canonical path. If no row
     * matched and the absolute path differs from it, the delete is retried with the absolute path.
     * An IOException from getCanonicalPath is logged and no row is removed.
     */
    public void deleteMediaEntry(ContentResolver resolver, File file) {
        try {
            String canonicalPath = file.getCanonicalPath();
            Uri uri = MediaStore.Files.getContentUri("external");
            if (resolver.delete(uri, "_data=?", new String[]{canonicalPath}) == 0) {
                String absolutePath = file.getAbsolutePath();
                if (!absolutePath.equals(canonicalPath)) {
                    resolver.delete(uri, "_data=?", new String[]{absolutePath});
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the page on screen from the media index, the disk and the pager. Closes the viewer
     * once no pages remain.
     */
    private void deleteImage() {
        try {
            File currentfile = imageFiles[viewPager.getCurrentItem()].getAbsoluteFile();
            if (currentfile.exists()) {
                // The index row goes first and the file second. A failed file delete returns
                // before the pager is touched, so the page stays in sync with the disk.
                deleteMediaEntry(getContentResolver(), currentfile);
                // A creation with no media row yet is still on disk after the row delete.
                if (currentfile.exists() && !currentfile.delete()) {
                    Toast.makeText(getApplicationContext(), "Could not delete photo", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The current item is read again and passed to removePage, which rebuilds both
                // arrays and every page.
                int current = viewPager.getCurrentItem();
                pagerAdapter.removePage(current);
                // Cancels the previous toast so that fast repeated deletes do not stack messages.
                if (toast != null) {
                    toast.cancel();
                }
                toast = Toast.makeText(getApplicationContext(), "Delete photo successfully", Toast.LENGTH_SHORT);
                toast.show();
                // Zero pages left closes the viewer. Otherwise the counter is redrawn from the
                // shorter imageFiles.
                if (pagerAdapter.getCount() != 0) {
                    updateCounter();
                } else {
                    finish();
                }
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.error_img_not_found), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a 1-based page number over the file count. For example, item 0 with four files gives
     * "1/4".
     */
    private void updateCounter() {
        String count = viewPager.getCurrentItem() + 1 + "/" + imageFiles.length;
        countLabel.setText(count);
    }

    public void onBackPressed() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            finish();
        }
    }

    /**
     * Static nested class, so the framework can recreate it from its arguments alone. The page
     * index and the path array travel in the argument bundle.
     */
    public static class PhotoPageFragment extends Fragment {
        public static final String filePathKey = "FILE_PATH";
        public static final String argPageKey = "ARG_PAGE";
        String[] filePaths;
        private int page;
        ImageView previewView;

        /**
         * Each page carries the whole path array plus its own index, and picks its entry in
         * onCreateView.
         */
        public static PhotoPageFragment newInstance(int page, String[] filePaths) {
            Bundle bundle = new Bundle();
            bundle.putInt(argPageKey, page);
            bundle.putStringArray(filePathKey, filePaths);
            PhotoPageFragment fragment = new PhotoPageFragment();
            fragment.setArguments(bundle);
            return fragment;
        }

        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Arguments are read here, before onCreateView runs.
            this.page = getArguments().getInt(argPageKey);
            this.filePaths = getArguments().getStringArray(filePathKey);
        }

        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View itemView = inflater.inflate(R.layout.creationview_fragment, container, false);
            ImageView imageView = (ImageView) itemView.findViewById(R.id.imgRow);
            previewView = (ImageView) itemView.findViewById(R.id.imgPreview);
            try {
                if (filePaths != null) {
                    // Glide scales the image to fit the row view. When it is ready, the preview
                    // view is cleared. Both callbacks return false, so Glide still applies the
                    // result or error itself.
                    Glide.with(getActivity()).load(filePaths[page])
                            .fitCenter()
                            .listener(new RequestListener<String, GlideDrawable>() {
                                @Override
                                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                    previewView.setImageBitmap(null);
                                    return false;
                                }
                            })
                            .into(imageView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return itemView;
        }
    }

    /**
     * Inner class that reads and replaces the outer class's static arrays directly.
     */
    public class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        @Override
        public int getCount() {
            return imageFiles.length;
        }

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Builds a fresh page from the current imagePaths, so rebuilt pages see the array
            // after any removal.
            return PhotoPageFragment.newInstance(position, imagePaths);
        }

        /**
         * Copies every entry except currPosition into new arrays, filling both from the same index
         * i to keep them aligned. Example: removing 1 from [a,b,c] gives [a,c]. An index outside
         * the range removes nothing. notifyDataSetChanged then asks the pager to rebuild its
         * pages.
         */
        public void removePage(int currPosition) {
            try {
                List<File> fList = new ArrayList<File>();
                List<String> fnameList = new ArrayList<String>();
                for (int i = 0; i < imageFiles.length; i++) {
                    if (currPosition != i) {
                        fList.add(imageFiles[i]);
                        fnameList.add(imagePaths[i]);
                    }
                }
                imageFiles = fList.toArray(new File[fList.size()]);
                imagePaths = fnameList.toArray(new String[fnameList.size()]);
                notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Forces all pages to be rebuilt after the data set changes.
        @Override
        public int getItemPosition(Object object){
            return POSITION_NONE;
        }
    }
}

/*
 * Builds a photo collage from the image passed in the launching intent. ImageLoadTask decodes that
 * image off the main thread, and addShape masks it into a ShapeView inside editLayout. Each
 * further photo takes the path gallery pick, square crop, addShape. The user can change a selected
 * shape's mask or effect, overlay a frame, and add clip art or text stickers to stickerLayout.
 * Shape state lives in the static list ImageUtils.shapeStyles, whose ShapeItem entries are matched
 * to views by view id; selectedId and hasSelection name the shape the mask and effect panels act
 * on. Confirming hides control handles, captures both layouts into ImageUtils.previewBitmap and
 * starts FinalActivity, after an interstitial ad when one is loaded.
 */
package zennonex.me.studio.train.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.lyrebirdstudio.lyrebirdlibrary.EffectFragment;
import com.lyrebirdstudio.lyrebirdlibrary.EffectProcessor;
import com.lyrebirdstudio.lyrebirdlibrary.EffectResources;
import com.standlib.crop.CropImage;
import com.standlib.crop.CropImageView;
import com.standlib.imagetasklib.bitmaputils.ToastUtils;

import zennonex.me.studio.train.R;
import zennonex.me.studio.train.ShapeUtils.ShapeItem;
import zennonex.me.studio.train.ShapeUtils.ShapeView;
import zennonex.me.studio.train.StickUtils.ClipArt;
import zennonex.me.studio.train.StickUtils.StickerTextView;
import zennonex.me.studio.train.StickUtils.StickerView;
import zennonex.me.studio.train.utils.AppConfig;
import zennonex.me.studio.train.utils.BitmapUtils;
import zennonex.me.studio.train.utils.ImageUtils;
import zennonex.me.studio.train.utils.PathResolver;

/**
 * Storage permission goes through requestPermissionsIfNeeded, and the result comes back in
 * onPermissionGranted or onPermissionDenied with the request code passed in.
 */
public class EditActivity extends RuntimePermissionsActivity implements View.OnClickListener
{

    /**
     * Frame shown when the first image finishes loading; showBitmap passes it to showFrame as an
     * index into AppConfig.frames.
     */
    int frameIndex = 0;
    /**
     * Mask index given to every shape created by addShape. Nothing in this class assigns it, so
     * each new shape starts with mask 0.
     */
    int maskIndex = 0;
    /**
     * Incremented before use in addShape, so shape view ids start at 1, and the same value is
     * stored as the ShapeItem's view id.
     */
    int shapeCount = 0;
    /**
     * Post-incremented when assigned, so clip art ids start at 0.
     */
    int clipArtCount = 0;
    /**
     * Post-incremented when assigned, so text sticker ids start at 0.
     */
    int textCount = 0;

    /**
     * View id of the tapped ShapeView. The canvas tap sets it to -1, and the mask and effect
     * handlers skip their work while it is -1.
     */
    int selectedId = 0;
    /**
     * Last value reported by the effect processor's progress listener.
     */
    int effectProgress;
    /**
     * Mask index copied from the tapped shape's item, reset to 0 when adding a photo or on
     * destroy.
     */
    int selectedMaskIndex = 0;
    /**
     * Position of the last frame row tapped.
     */
    int selectedFrame = 0;

    /**
     * hasShape, hasClipArt and hasText become true on the first add of each kind, and
     * refreshControls only hides handles once one of them is set.
     */
    boolean hasShape = false;
    boolean hasClipArt = false;
    boolean hasText = false;
    /**
     * True only after a ShapeView is tapped. Adding a photo, tapping the canvas, or tapping a
     * sticker or text clears it, which locks the shape and effect panels again.
     */
    boolean hasSelection = false;


    RecyclerView shapeRecycler;
    RecyclerView frameRecycler;
    RecyclerView effectRecycler;

    GalleryShapeAdapter shapeAdapter;
    GalleryFrameAdapter frameAdapter;
    EffectProcessor effectHelper;

    RelativeLayout editLayout;
    RelativeLayout stickerLayout;

    LinearLayout navigationMenu;
    LinearLayout shapeLayout;
    LinearLayout frameLayout;
    LinearLayout effectLayout;
    LinearLayout addButton;
    LinearLayout shapeButton;
    LinearLayout frameButton;
    LinearLayout effectButton;
    LinearLayout stickerButton;
    LinearLayout textButton;
    LinearLayout opacityLayout;

    ImageView confirmButton;
    ImageView backButton;
    ImageView shapeBackButton;
    ImageView frameBackButton;
    ImageView effectBackButton;
    ImageView frameImage;

    SeekBar opacitySeekBar;

    ClipArt clipArt;

    ShapeView shapeView;

    StickerTextView textSticker;

    /**
     * maskBitmap and scaledMaskBitmap hold the output and the scaled mask of the latest createMask
     * call.
     */
    Bitmap maskBitmap;
    Bitmap scaledMaskBitmap;
    /**
     * Masked result of the latest effect, dropped right after it is set as the shape's background.
     */
    Bitmap effectBitmap;
    /**
     * Mutable ARGB_8888 copy of sourceBitmap that effects are drawn into. Each effect re-copies
     * it, so effects never stack.
     */
    Bitmap workingBitmap;
    /**
     * Original image of the most recently added or tapped shape; the effect path copies from it.
     */
    Bitmap sourceBitmap;

    Uri imageUri;

    Activity activity;

    /**
     * Created in every onCreate, but given an ad unit id and loaded only when the isAdVisible
     * resource is true.
     */
    InterstitialAd interstitialAd;

    /**
     * Loads the next interstitial. onAdClosed calls it again, so a later confirm can show a fresh
     * ad.
     */
    private void loadAd()
    {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();

        interstitialAd.loadAd(adRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window flags are set before setContentView so the layout is measured full screen from
        // the start.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_edit);

        // Must run before anything else here, because the ad listener and the recycler setup use
        // the view fields it fills.
        findViews();
        activity = this;
        interstitialAd = new InterstitialAd(this);
        // With the flag off, the ad is never loaded, so isLoaded() stays false and the confirm
        // dialog goes straight to FinalActivity.
        if (getResources().getBoolean(R.bool.isAdVisible))
        {
            interstitialAd.setAdUnitId(getString(R.string.INTERSTIAL_ID));

            interstitialAd.setAdListener(new AdListener()
            {

                @Override
                public void onAdClosed()
                {

                    // Handles are hidden first so they do not appear in the captured picture.
                    hideShapeControls();
                    hideStickerControls();
                    hideClipArtControls();


                    // Captures the shape layer and the sticker layer together as the image
                    // FinalActivity receives.
                    ImageUtils.previewBitmap = ImageUtils.captureViewsBitmap(editLayout, stickerLayout);
                    Intent i = new Intent(EditActivity.this, FinalActivity.class);
                    startActivity(i);
                    // Loads the next ad after the user returns from the ad, ready for another
                    // confirm.
                    loadAd();
                }

                @Override
                public void onAdLoaded()
                {
                }
            });
            loadAd();
        }


        try
        {
            Intent intent = getIntent();
            if (intent != null)
            {
                // A missing FINAL_URI extra makes Uri.parse throw, which the catch below only
                // prints, leaving the canvas empty.
                imageUri = Uri.parse(intent.getStringExtra("FINAL_URI"));
                // Decodes on a background thread. The frame, shape and effect adapters are
                // attached in its onPostExecute.
                new ImageLoadTask(imageUri).execute();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Only layout managers are set here. The adapters are set later in
        // ImageLoadTask.showBitmap, once an image exists.
        LinearLayoutManager maskLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        LinearLayoutManager frameLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);

        shapeRecycler.setLayoutManager(maskLayoutManager);
        frameRecycler.setLayoutManager(frameLayoutManager);

        LinearLayoutManager layoutManager=new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        effectRecycler.setLayoutManager(layoutManager);

    }

    /**
     * Caches every view the activity uses and routes clicks on buttons and panels to onClick. Each
     * view registered here shares one click handler.
     */
    private void findViews()
    {
        frameImage = (ImageView) findViewById(R.id.imageFrame);
        editLayout = (RelativeLayout) findViewById(R.id.relative_edit);
        stickerLayout = (RelativeLayout) findViewById(R.id.relative_stickerview);
        frameRecycler = (RecyclerView) findViewById(R.id.recyclerViewFrame);
        navigationMenu = (LinearLayout) findViewById(R.id.layout_navigation_menu);
        shapeRecycler = (RecyclerView) findViewById(R.id.recyclerViewShape);
        shapeLayout = (LinearLayout) findViewById(R.id.layout_shape);
        frameLayout = (LinearLayout) findViewById(R.id.layout_frame);
        effectLayout = (LinearLayout) findViewById(R.id.layout_effect);
        effectRecycler = (RecyclerView) findViewById(R.id.recyclerViewEffect);
        opacityLayout = (LinearLayout) findViewById(R.id.layout_opacity_shape);
        addButton = (LinearLayout) findViewById(R.id.btn_addNAVMENU);
        shapeButton = (LinearLayout) findViewById(R.id.btn_shapeNAVMENU);
        frameButton = (LinearLayout) findViewById(R.id.btn_frameNAVMENU);
        effectButton = (LinearLayout) findViewById(R.id.btn_effectNAVMENU);
        stickerButton = (LinearLayout) findViewById(R.id.btn_stickerNAVMENU);
        textButton = (LinearLayout) findViewById(R.id.btn_textNAVMENU);
        confirmButton = (ImageView) findViewById(R.id.btn_confirmNAVMENU);
        backButton = (ImageView) findViewById(R.id.btn_back);
        shapeBackButton = (ImageView) findViewById(R.id.btn_back_shape);
        frameBackButton = (ImageView) findViewById(R.id.btn_back_frame);
        effectBackButton = (ImageView) findViewById(R.id.btn_back_effect);
        opacitySeekBar = (SeekBar) findViewById(R.id.seekbar_opacity_shape);

        addButton.setOnClickListener(this);
        shapeButton.setOnClickListener(this);
        frameButton.setOnClickListener(this);
        effectButton.setOnClickListener(this);
        stickerButton.setOnClickListener(this);
        textButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        shapeBackButton.setOnClickListener(this);
        frameBackButton.setOnClickListener(this);
        effectBackButton.setOnClickListener(this);
        navigationMenu.setOnClickListener(this);
        shapeLayout.setOnClickListener(this);
        frameLayout.setOnClickListener(this);
        editLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    /**
     * Dispatches every registered click by view id. The shape and effect panels open only after a
     * shape has been tapped.
     */
    @Override
    public void onClick(View view)
    {

        switch (view.getId())
        {
            // Starts the add-photo chain: permission request, onPermissionGranted(200),
            // openGallery, gallery result, crop, then addShape on the crop result.
            case R.id.btn_addNAVMENU:
                hasSelection = false;
                selectedMaskIndex = 0;
                // shapeStyles includes the first loaded image, so this allows two extra photos. A
                // click is refused when exactly three items are held.
                if (ImageUtils.shapeStyles.size() == 3)
                    ToastUtils.showToast(getApplicationContext(), "Sorry, you can't add more than 3 photos");
                else
                    requestStoragePermission();
                break;
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_shapeNAVMENU:
                // Both checks also guard the mask row and effect handlers. They need more than one
                // child in editLayout and a tapped shape.
                if (editLayout.getChildCount() == 1)
                    Toast.makeText(getApplicationContext(), "Please Add More Shape", Toast.LENGTH_SHORT).show();
                else if (!hasSelection)
                    Toast.makeText(getApplicationContext(), "Please Tap to Select Image", Toast.LENGTH_SHORT).show();
                else
                {
                    navigationMenu.setVisibility(View.GONE);
                    shapeLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btn_back_shape:
                // Scrolling back to the first row means the panel opens at its start next time.
                shapeRecycler.scrollToPosition(0);
                shapeLayout.setVisibility(View.GONE);
                navigationMenu.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_stickerNAVMENU:
                // Request code 3 routes the picked sticker to addSticker in onActivityResult.
                startActivityForResult(new Intent(getApplicationContext(), SmileyActivity.class), 3);
                break;
            case R.id.btn_frameNAVMENU:
                navigationMenu.setVisibility(View.GONE);
                frameLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_back_frame:
                frameRecycler.scrollToPosition(0);
                frameLayout.setVisibility(View.GONE);
                navigationMenu.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_textNAVMENU:
                // Clears all handles before leaving for the text screen. Request code 2 routes the
                // result to addText.
                hideShapeControls();
                hideClipArtControls();
                hideStickerControls();
                startActivityForResult(new Intent(getApplicationContext(), AddtextActivity.class), 2);
                break;
            case R.id.btn_effectNAVMENU:
                if (editLayout.getChildCount() == 1)
                    Toast.makeText(getApplicationContext(), "Please Add More Shape", Toast.LENGTH_SHORT).show();
                else if (!hasSelection)
                    Toast.makeText(getApplicationContext(), "Please Tap to Select Image", Toast.LENGTH_SHORT).show();
                else
                {
                    navigationMenu.setVisibility(View.GONE);
                    effectLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btn_back_effect:
                effectRecycler.scrollToPosition(0);
                effectLayout.setVisibility(View.GONE);
                navigationMenu.setVisibility(View.VISIBLE);
                break;
            case R.id.relative_edit:

                opacityLayout.setVisibility(View.GONE);

                // The menu stays hidden while the shape, frame or effect panel is open, so tapping
                // the canvas does not put it over the panel.
                if (shapeLayout.getVisibility() == View.VISIBLE || frameLayout.getVisibility() == View.VISIBLE
                        || effectLayout.getVisibility() == View.VISIBLE)
                    navigationMenu.setVisibility(View.GONE);
                else
                    navigationMenu.setVisibility(View.VISIBLE);

                // Deselecting and then setting selectedId to -1 makes mask and effect taps do
                // nothing until a shape is tapped again.
                hasSelection = false;
                refreshControls();
                setSelectedId(-1);
                break;
            case R.id.relative_stickerview:
                hideClipArtControls();
                break;
            case R.id.btn_confirmNAVMENU:

                try
                {
                    // Builds the confirm dialog from a custom layout; its checkbox is hidden
                    // because this screen only asks yes or no.
                    AlertDialog.Builder adb = new AlertDialog.Builder(EditActivity.this, R.style.AlertNativeStyle);
                    LayoutInflater layoutInflater = LayoutInflater.from(EditActivity.this);
                    View v = layoutInflater.inflate(R.layout.native_dialoglayout, null);
                    CheckBox deletecreation = (CheckBox) v.findViewById(R.id.chk_deletecreation);
                    TextView txttitlealert = (TextView) v.findViewById(R.id.txt_titleAlert);
                    TextView alerttitlemessage = (TextView) v.findViewById(R.id.txt_titleMessage);

                    txttitlealert.setText(R.string.native_confirmationtitle);
                    alerttitlemessage.setText(R.string.native_confirmmessage);
                    deletecreation.setVisibility(View.GONE);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);

                    // Margins are raw pixels, so their on-screen size depends on screen density.
                    params.leftMargin = 35;
                    params.topMargin = 2;
                    params.bottomMargin = 2;

                    txttitlealert.setLayoutParams(params);
                    alerttitlemessage.setLayoutParams(params);
                    deletecreation.setLayoutParams(params);

                    adb.setView(v);

                    // Not cancelable, so only YES or CANCEL closes it.
                    adb.setCancelable(false);
                    adb.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // With an ad ready, the capture and the start of FinalActivity move to
                            // onAdClosed. Otherwise they run right here.
                            if (interstitialAd.isLoaded())
                            {
                                interstitialAd.show();
                            }
                            else
                            {

                                hideShapeControls();
                                hideStickerControls();
                                hideClipArtControls();

                                ImageUtils.previewBitmap = ImageUtils.captureViewsBitmap(editLayout, stickerLayout);
                                Intent i = new Intent(EditActivity.this, FinalActivity.class);
                                startActivity(i);
                            }
                            dialog.dismiss();
                        }
                    });
                    adb.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    adb.show();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * index must be valid for AppConfig.frames; the frame row click passes its position here.
     */
    private void showFrame(int index)
    {
        frameImage.setImageResource(AppConfig.frames[index]);
    }

    /**
     * Masks shapeBitmap with maskIndex, wraps it in a ShapeView appended to editLayout, and
     * records a ShapeItem for it in shapeStyles. The view and the item share the same id.
     */
    private void addShape(Bitmap shapeBitmap)
    {
        hideShapeControls();
        try
        {
            if (editLayout.getChildCount() != 0)
            {
                hideShapeControls();
            }
            // The new image becomes the effect source, so effect work targets it until another
            // shape is tapped.
            sourceBitmap = shapeBitmap;

            Bitmap shape = createMask(maskIndex, shapeBitmap);
            // ShapeView receives the shared opacity seek bar and panel layouts.
            shapeView = new ShapeView(getApplicationContext(), shape, opacitySeekBar, opacityLayout, navigationMenu, shapeLayout, frameLayout, effectLayout);
            editLayout.addView(shapeView);
            shapeCount++;
            shapeView.setId(shapeCount);

            // The item keeps the original image, its masked copy, its mask index and its filtered
            // image. The filtered image starts as the original, so a mask change before any effect
            // reshapes the plain image.
            ShapeItem shapeItem = new ShapeItem();
            shapeItem.setImageView(shapeView.getImageView());
            shapeItem.setViewId(shapeCount);
            shapeItem.setOriginalBitmap(shapeBitmap);
            shapeItem.setModifiedBitmap(shape);
            shapeItem.setMaskIndex(maskIndex);
            shapeItem.setFilteredBitmap(sourceBitmap);
            ImageUtils.shapeStyles.add(shapeItem);
            hasShape = true;
            refreshControls();
            // Tapping a shape selects it: its item is found by view id, and its original image and
            // mask become the current ones for the effect and mask handlers.
            shapeView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    hasSelection = true;
                    refreshControls();
                    // An open opacity panel is swapped back for the navigation menu.
                    if (opacityLayout.getVisibility() == View.VISIBLE)
                    {
                        opacityLayout.setVisibility(View.GONE);
                        navigationMenu.setVisibility(View.VISIBLE);
                    }
                    for (int i = 0; i < ImageUtils.shapeStyles.size(); i++)
                    {
                        if (ImageUtils.shapeStyles.get(i).getViewId() == view.getId())
                        {
                            setSelectedId(view.getId());
                            ShapeItem shapeItem = ImageUtils.shapeStyles.get(i);
                            sourceBitmap = shapeItem.getOriginalBitmap();
                            selectedMaskIndex = shapeItem.getMaskIndex();
                        }
                    }
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds the EffectProcessor adapter that showBitmap attaches to effectRecycler. It does
     * nothing while sourceBitmap is null, so it must run after addShape.
     */
    public void applyEffect()
    {
        try
        {
            if (sourceBitmap != null)
            {
                if (workingBitmap == null)
                {
                    // A mutable copy is needed because effects draw into the bitmap in place.
                    workingBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                }
                if (EffectFragment.effectCache == null)
                {
                    EffectFragment.initEffectCache();
                }
                // The listener resolves the selected shape through selectedId and runs the chosen
                // effect on a fresh copy of that shape's original image, then re-applies its mask.
                effectHelper = new EffectProcessor(EffectResources.effectItems, new EffectProcessor.OnEffectSelectedListener()
                {

                    @Override
                    public void onEffectSelected(int effect)
                    {

                        int selectedShapeId = getSelectedId();

                        if (editLayout.getChildCount() == 1)
                            Toast.makeText(getApplicationContext(), "Please Add More Shape", Toast.LENGTH_SHORT).show();
                        else if (!hasSelection)
                            Toast.makeText(getApplicationContext(), "Please Tap to Select Image", Toast.LENGTH_SHORT).show();
                        else if (selectedShapeId != -1)
                        {
                            for (int i = 0; i < ImageUtils.shapeStyles.size(); i++)
                            {
                                if (ImageUtils.shapeStyles.get(i).getViewId() == selectedShapeId)
                                {
                                    ShapeItem shapeItem = ImageUtils.shapeStyles.get(i);

                                    // Start every effect from a fresh copy of the source image
                                    if (workingBitmap != null)
                                    {
                                        // Re-copying resets earlier work. For example, choosing
                                        // effect 5 then effect 7 shows the original with only
                                        // effect 7, not 5 and 7 combined.
                                        workingBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                                    }

                                    // Indices above 33 skip applyEffect, so the shape gets back an
                                    // unmodified copy of its original.
                                    if (effect <= 33)
                                    {
                                        EffectFragment.applyEffect(effect, workingBitmap);
                                    }

                                    // The filtered image is stored on the item, so a later mask
                                    // change in the shape panel reshapes the filtered image and
                                    // keeps the effect.
                                    ImageUtils.shapeStyles.get(i).setFilteredBitmap(workingBitmap);
                                    effectBitmap = createMask(shapeItem.getMaskIndex(), shapeItem.getFilteredBitmap());

                                    Drawable drawable = new BitmapDrawable(getResources(), effectBitmap);
                                    ImageView shape = shapeItem.getImageView();

                                    shape.setBackground(null);
                                    shape.setBackground(drawable);
                                    // Alpha follows the opacity seek bar's current progress,
                                    // matching what the mask handler does.
                                    shape.getBackground().setAlpha(opacitySeekBar.getProgress());
                                    shape.invalidate();

                                    if (effectBitmap != null)
                                    {
                                        // Field references are dropped. The BitmapDrawable set as
                                        // background keeps its own reference to the bitmap.
                                        effectBitmap = null;
                                        maskBitmap = null;
                                        scaledMaskBitmap = null;
                                    }

                                }
                            }
                        }
                    }
                }, R.color.colorWhite, R.color.colorWhite, 100, false);


                effectHelper.setOnProgressChangedListener(new EffectProcessor.OnProgressChangedListener()
                {
                    @Override
                    public void onProgressChanged(int progress)
                    {
                        effectProgress = progress;
                    }
                });

            }
        }
        catch (OutOfMemoryError error)
        {
            error.printStackTrace();
        }
    }

    private void openGallery()
    {

        try
        {
            // ACTION_PICK over external images; request code 1 sends the picked URI to cropImage.
            Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            galleryIntent.setType("image/*");
            startActivityForResult(galleryIntent, 1);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            ToastUtils.showToast(getApplicationContext(), R.string.error_went_wrong);
        }
    }

    public int getSelectedId()
    {
        return selectedId;
    }

    /**
     * -1 means no shape is selected.
     */
    public void setSelectedId(int selectedId)
    {
        this.selectedId = selectedId;
    }

    /**
     * Hides the handles on each ShapeView child of editLayout. Other children are skipped.
     */
    public void hideShapeControls()
    {
        for (int i = 0; i < editLayout.getChildCount(); i++)
        {
            if (editLayout.getChildAt(i) instanceof ShapeView)
            {
                ((ShapeView) editLayout.getChildAt(i)).hideControls();
            }
        }
    }

    /**
     * Holds the thumbnail ImageView of one mask row.
     */
    class ShapeViewHolder extends RecyclerView.ViewHolder
    {
        ImageView imageView;

        ShapeViewHolder(View itemView)
        {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.gallery_shape_imageview);
        }
    }

    /**
     * Lists one row per entry in items, which is AppConfig.shapeMasks. Thumbnails come from
     * AppConfig.shapeThumbnails at the same position, so that array must be at least as long.
     */
    public class GalleryShapeAdapter extends RecyclerView.Adapter<ShapeViewHolder>
    {
        private Context context;
        private Integer[] items;

        public GalleryShapeAdapter(Context context, Integer[] items)
        {
            this.context = context;
            this.items = items;
        }

        @Override
        public ShapeViewHolder onCreateViewHolder(ViewGroup parent, int position)
        {
            return inflateShapeRow(parent, position);
        }

        public ShapeViewHolder inflateShapeRow(ViewGroup parent, int position)
        {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_shape_row, parent, false);
            return new ShapeViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final ShapeViewHolder holder, final int position)
        {
            bindShapeRow(holder, position);
        }

        /**
         * Loads the row thumbnail with Glide and binds a click that re-masks the selected shape
         * with this row's mask.
         */
        public void bindShapeRow(final ShapeViewHolder holder, final int position)
        {
            Glide.with(context)
                    .load(AppConfig.shapeThumbnails[position])
                    .fitCenter()
                    .into(holder.imageView);

            holder.itemView.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View view)
                {

                    try
                    {
                        // Uses the same guards as the effect handler: more than one child, a
                        // tapped shape, and selectedId not -1.
                        int selectedShapeId = getSelectedId();
                        if (editLayout.getChildCount() == 1)
                            Toast.makeText(getApplicationContext(), "Please Add More Shape", Toast.LENGTH_SHORT).show();
                        else if (!hasSelection)
                            Toast.makeText(getApplicationContext(), "Please Tap to Select Image", Toast.LENGTH_SHORT).show();
                        else if (selectedShapeId != -1)
                        {
                            for (int i = 0; i < ImageUtils.shapeStyles.size(); i++)
                            {
                                if (ImageUtils.shapeStyles.get(i).getViewId() == selectedShapeId)
                                {
                                    ShapeItem shapeItem = ImageUtils.shapeStyles.get(i);
                                    // The row's position selects the mask for the chosen shape
                                    ImageUtils.shapeStyles.get(i).setMaskIndex(holder.getAdapterPosition());


                                    // Masks the filtered image rather than the original, so an
                                    // applied effect survives a mask change.
                                    Bitmap shape = createMask(shapeItem.getMaskIndex(), shapeItem.getFilteredBitmap());
                                    ImageView imageView = shapeItem.getImageView();

                                    imageView.setBackground(null);

                                    Drawable d = new BitmapDrawable(getResources(), shape);
                                    imageView.setBackground(d);
                                    imageView.getBackground().setAlpha(opacitySeekBar.getProgress());

                                    // Only the field references are dropped. The new background
                                    // drawable still holds the masked bitmap.
                                    if (maskBitmap != null)
                                    {
                                        maskBitmap = null;
                                        scaledMaskBitmap = null;
                                    }
                                }
                            }

                        }
                    }
                    catch (OutOfMemoryError e)
                    {
                        e.printStackTrace();
                    }

                }
            });

        }

        @Override
        public int getItemCount()
        {
            return items.length;
        }
    }

    /**
     * Lists one row per entry in AppConfig.frames, showing AppConfig.frameThumbnails at the same
     * position. Tapping a row swaps the overlay in frameImage.
     */
    public class GalleryFrameAdapter extends RecyclerView.Adapter<GalleryFrameAdapter.FrameViewHolder>
    {
        Context context;
        Integer[] items;

        public GalleryFrameAdapter(Context context, Integer[] items)
        {
            this.context = context;
            this.items = items;
        }

        @Override
        public GalleryFrameAdapter.FrameViewHolder onCreateViewHolder(ViewGroup parent, int position)
        {
            return inflateFrameRow(parent, position);
        }

        public GalleryFrameAdapter.FrameViewHolder inflateFrameRow(ViewGroup parent, int position)
        {

            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_frame_row, parent, false);
            return new FrameViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final FrameViewHolder holder, final int position)
        {
            bindFrameRow(holder, position);
        }

        public void bindFrameRow(GalleryFrameAdapter.FrameViewHolder holder, final int position)
        {

            holder.imageView.setImageResource(AppConfig.frameThumbnails[position]);

            holder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // position is captured when the row is bound, so the row's frame index follows
                    // its place in the list.
                    selectedFrame = position;
                    showFrame(position);
                }
            });

        }

        @Override
        public int getItemCount()
        {
            return items.length;
        }

        public class FrameViewHolder extends RecyclerView.ViewHolder
        {

            ImageView imageView;

            public FrameViewHolder(View itemView)
            {

                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.gallery_frame_imageview);
            }
        }
    }

    /**
     * Returns a new ARGB_8888 bitmap the size of sourceBitmap, keeping source pixels only where
     * the mask is opaque. maskIndex must be a valid index into AppConfig.shapeMasks; only
     * OutOfMemoryError is caught here.
     */
    private Bitmap createMask(int maskIndex, Bitmap sourceBitmap)
    {
        maskBitmap = null;
        if (sourceBitmap != null)
        {
            try
            {
                int width = sourceBitmap.getWidth();
                int height = sourceBitmap.getHeight();

                maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                // The mask is stretched to the source size. A square crop keeps its proportions,
                // while an 800 by 600 image stretches the mask to 800 by 600.
                scaledMaskBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), AppConfig.shapeMasks[maskIndex]), width, height, true);

                // Keep only the parts of the source image covered by the mask
                Canvas canvas = new Canvas(maskBitmap);
                Paint paintoutline = new Paint(Paint.ANTI_ALIAS_FLAG);
                // DST_IN keeps the already drawn source and multiplies its alpha by the mask's
                // alpha. A mask alpha of 0 clears the pixel, 255 keeps it, and 128 halves its
                // opacity.
                paintoutline.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                // The source has to be drawn first, because DST_IN only keeps what is already on
                // the canvas.
                canvas.drawBitmap(sourceBitmap, 0, 0, null);
                canvas.drawBitmap(scaledMaskBitmap, 0, 0, paintoutline);
                paintoutline.setXfermode(null);
                paintoutline.setStyle(Paint.Style.STROKE);
            }
            catch (OutOfMemoryError error)
            {
                error.printStackTrace();
                maskBitmap = null;
            }
        }
        // When sourceBitmap is null or an allocation runs out of memory, this returns null.
        return maskBitmap;
    }

    /**
     * Routes results by request code: 1 gallery pick, 2 text screen, 3 sticker picker, and the
     * crop library's code for a finished crop.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        if (requestCode == 1)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                try
                {
                    // A picked image is always cropped square before it becomes a shape.
                    cropImage(data.getData());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        else if (requestCode == 2)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                // Missing extras fall back to 0 or false, so a bare result still adds text with
                // index 0 styles.
                String str = data.getStringExtra("TEXT");
                int textColor = data.getIntExtra("TEXT_COLOR", 0);
                int textTypePos = data.getIntExtra("TEXT_TYPEFACE_POS", 0);

                int textPatternPos = data.getIntExtra("TEXT_PATTERN_POS", 0);
                boolean textPatternEnabled = data.getBooleanExtra("TEXT_PATTERN_ENABLED", false);

                int textShaderPos = data.getIntExtra("TEXT_SHADER_POS", 0);
                boolean textShaderEnabled = data.getBooleanExtra("TEXT_SHADER_ENABLED", false);
                addText(str, textColor, textTypePos, textPatternPos, textPatternEnabled, textShaderPos, textShaderEnabled);
            }
        }

        else if (requestCode == 3)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                String categoryName = data.getStringExtra("CATAGORY_NAME");
                int stickerPosition = data.getIntExtra("SELECT_SMILEY_POSITION", 0);
                addSticker(categoryName, stickerPosition);
            }
        }

        // Result of the crop screen
        if (requestCode == CropImage.REQUEST_CODE)
        {
            // This is a separate if rather than an else branch, so it is checked even after the
            // codes above.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);

            if (resultCode == RESULT_OK)
            {
                try
                {
                    Uri resultUri = result.getUri();
                    // The cropped file's path is resolved and decoded, then added as a new shape;
                    // a decode failure is only printed.
                    addShape(BitmapUtils.loadBitmapFromUriPath(Uri.parse(PathResolver.resolvePath(getApplicationContext(), resultUri.getPath()))));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            else if (resultCode == CropImage.RESULT_ERROR)
            {
                Toast.makeText(this, R.string.error_went_wrong, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * categoryName "1" to "8" picks the sticker array and position picks the item in it. Any other
     * name leaves id null; unboxing it for getDrawable then throws inside the try, so nothing is
     * added. An out-of-range position ends the same way.
     */
    private void addSticker(String categoryName, int position)
    {
        try
        {
            Integer id = null;

            if (categoryName.equalsIgnoreCase("1"))
                id = AppConfig.stickersCategory1[position];
            else if (categoryName.equalsIgnoreCase("2"))
                id = AppConfig.stickersCategory2[position];
            else if (categoryName.equalsIgnoreCase("3"))
                id = AppConfig.stickersCategory3[position];
            else if (categoryName.equalsIgnoreCase("4"))
                id = AppConfig.stickersCategory4[position];
            else if (categoryName.equalsIgnoreCase("5"))
                id = AppConfig.stickersCategory5[position];
            else if (categoryName.equalsIgnoreCase("6"))
                id = AppConfig.stickersCategory6[position];
            else if (categoryName.equalsIgnoreCase("7"))
                id = AppConfig.stickersCategory7[position];
            else if (categoryName.equalsIgnoreCase("8"))
                id = AppConfig.stickersCategory8[position];

            Drawable smiley = ContextCompat.getDrawable(getApplicationContext(), id);
            // Hands the drawable to addClipArt, which places it on top in stickerLayout.
            addClipArt(smiley);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Hides the control items of each StickerView child of stickerLayout; any exception is only
     * printed.
     */
    public void hideStickerControls()
    {
        try
        {
            for (int i = 0; i < stickerLayout.getChildCount(); i++)
            {
                if (stickerLayout.getChildAt(i) instanceof StickerView)
                {
                    ((StickerView) stickerLayout.getChildAt(i)).setControlItemsHidden();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * typefaceIndex indexes ImageUtils.FONT_FILES. The pattern and shader arguments come in the
     * order onActivityResult reads them.
     */
    private void addText(String text, int textColor, int typefaceIndex, int patternIndex, boolean patternEnabled,
                         int shaderIndex, boolean shaderEnabled)
    {
        try
        {
            // The text sticker receives the same seek bar and panel layouts as shapes and clip
            // art.
            textSticker = new StickerTextView(this, opacitySeekBar, opacityLayout, navigationMenu, shapeLayout, frameLayout, effectLayout);
            textSticker.settext(text);
            textSticker.settextcolor(textColor);
            // Fonts load from the assets style folder. An out-of-range index throws here, before
            // addView, so nothing is added.
            Typeface t = Typeface.createFromAsset(getAssets(), "style/" + ImageUtils.FONT_FILES[typefaceIndex]);
            textSticker.settypeface(t);
            textSticker.setshader(patternIndex, patternEnabled);
            textSticker.setColorCombinationShaderAddText(shaderIndex, shaderEnabled);
            // Fixed 400 by 250 pixel box centred in stickerLayout.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(400, 250);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            stickerLayout.addView(textSticker, layoutParams);
            // Post-increment, so the first text sticker gets id 0.
            textSticker.setId(textCount++);
            hasText = true;
            // Adding text clears the shape selection, so the mask and effect panels stay locked
            // until a shape is tapped again.
            hasSelection = false;
            refreshControls();

            textSticker.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {

                    // Tapping text also clears the shape selection and swaps an open opacity panel
                    // back for the menu.
                    hasSelection = false;
                    if (opacityLayout.getVisibility() == View.VISIBLE)
                    {
                        opacityLayout.setVisibility(View.GONE);
                        navigationMenu.setVisibility(View.VISIBLE);
                    }

                    refreshControls();

                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Fixed 1:1 ratio, so every added photo is square and its mask scales without distortion. The
     * result returns under CropImage.REQUEST_CODE.
     */
    public void cropImage(Uri userImageUri)
    {
        CropImage.activity(userImageUri)
                .setGuidelines(CropImageView.Guidelines.ON)
                .setOvalShape(false)
                .setFixAspectRatio(true)
                .setAspectRatio(1, 1)
                .start(this);
    }

    @Override
    public void requestStoragePermission()
    {
        // Code 200 must match the case in onPermissionGranted, which opens the gallery.
        requestPermissionsIfNeeded(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, 200);
    }

    @Override
    public void onPermissionGranted(int requestCode)
    {
        switch (requestCode)
        {
            case 200:
                openGallery();
                break;
        }
    }

    /**
     * A refusal does nothing, so the add button has no visible effect.
     */
    @Override
    public void onPermissionDenied(int requestCode)
    {

    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        try
        {
            frameAdapter = new GalleryFrameAdapter(EditActivity.this, AppConfig.frames);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Creates a ClipArt with the shared seek bar and panels and adds it as the top child of
     * stickerLayout. Tapping it clears the shape selection.
     */
    private void addClipArt(Drawable imageDrawable)
    {
        try
        {
            clipArt = new ClipArt(EditActivity.this, imageDrawable, opacitySeekBar, navigationMenu, opacityLayout, shapeLayout, frameLayout, effectLayout);
            stickerLayout.addView(clipArt);
            hasSelection = false;
            hasClipArt = true;
            // Post-increment, so the first clip art gets id 0.
            clipArt.setId(clipArtCount++);
            refreshControls();

            clipArt.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {

                    hasSelection = false;
                    if (opacityLayout.getVisibility() == View.VISIBLE)
                    {
                        opacityLayout.setVisibility(View.GONE);
                        navigationMenu.setVisibility(View.VISIBLE);
                    }

                    refreshControls();
                }
            });

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Called after every add and every tap. Once anything has been added, it hides the handles of
     * all shapes, clip art and stickers.
     */
    private void refreshControls()
    {
        if (hasText || hasShape || hasClipArt)
        {
            hideShapeControls();
            hideClipArtControls();
            hideStickerControls();
        }
    }

    /**
     * Hides the handles on each ClipArt child of stickerLayout.
     */
    public void hideClipArtControls()
    {
        for (int i = 0; i < stickerLayout.getChildCount(); i++)
        {
            if (stickerLayout.getChildAt(i) instanceof ClipArt)
            {
                ((ClipArt) stickerLayout.getChildAt(i)).hideControls();
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // shapeStyles is static, so without this clear it would outlive the activity and the next
        // editor would start at or near the three-photo limit.
        if(ImageUtils.shapeStyles.size() != 0)
        {
            ImageUtils.shapeStyles.clear();
            sourceBitmap = null;
            workingBitmap = null;

            hasSelection = false;
            selectedMaskIndex = 0;
        }

    }

    /**
     * Decodes the intent image on a background thread, then attaches everything that depends on it
     * on the main thread. The order is frame, shape, frame and mask adapters, then effects.
     */
    private class ImageLoadTask extends AsyncTask<Object, Object, Object>
    {
        private Uri imageUri;
        ProgressDialog progressDialog;

        public ImageLoadTask(Uri imageUri)
        {
            this.imageUri = imageUri;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            progressDialog = new ProgressDialog(EditActivity.this);
            progressDialog.setMessage("Please wait while loading image...");
            // show() comes before the cancel settings, but both apply before the user can touch
            // anything, so the dialog stays up until loading ends.
            progressDialog.show();
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected Object doInBackground(Object... params)
        {
            // Only decoding happens here; views are touched only in onPostExecute.
            return loadBitmap(params);
        }

        @Override
        protected void onPostExecute(Object result)
        {
            showBitmap((Bitmap) result);
        }

        protected Bitmap loadBitmap(Object... params)
        {
            Bitmap bitmap = null;
            try
            {
                // The URI path is resolved to a file path before decoding. Any failure yields
                // null.
                bitmap = BitmapUtils.loadBitmapFromUriPath(Uri.parse(PathResolver.resolvePath(getApplicationContext(), imageUri.getPath())));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return bitmap;
        }

        protected void showBitmap(Bitmap bitmap)
        {
            if (bitmap != null)
            {
                // addShape must come before applyEffect, because applyEffect needs sourceBitmap
                // set to build effectHelper.
                showFrame(frameIndex);
                addShape(bitmap);
                frameAdapter = new GalleryFrameAdapter(EditActivity.this, AppConfig.frames);
                frameRecycler.setAdapter(frameAdapter);

                // The mask panel gets an adapter only when masks exist.
                if (AppConfig.shapeMasks.length > 0)
                {
                    shapeAdapter = new GalleryShapeAdapter(getApplicationContext(), AppConfig.shapeMasks);
                    shapeRecycler.setAdapter(shapeAdapter);
                }
                applyEffect();
                // effectHelper is the RecyclerView adapter built by applyEffect.
                effectRecycler.setAdapter(effectHelper);

            }
            else
            {
                ToastUtils.showToast(getApplicationContext(), R.string.error_went_wrong);
            }
            // The dialog is dismissed whether or not the image loaded.
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }
}

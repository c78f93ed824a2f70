/*
 * Lets the user type a short text and style its preview with a font, a plain color, one of
 * fourteen gradient presets or a tiled bitmap pattern, then hands those choices back to the
 * calling activity as result extras. onCreate binds the views, loads a banner ad only when a
 * network is up, and builds the font, color and pattern strips into their horizontal scroll views.
 * A single click handler switches which of the four panels is visible and turns gradient buttons
 * into preset indexes. The fields for typeface, color, pattern and gradient are shared state that
 * each picker updates and that the toolbar's done action packs into the result intent. Pattern
 * indexes refer to a static list in ImageUtils that this activity fills once.
 */
package zennonex.me.studio.train.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import zennonex.me.studio.train.R;
import zennonex.me.studio.train.ShapeUtils.ShapeHandle;
import zennonex.me.studio.train.utils.ColorPalettes;
import zennonex.me.studio.train.utils.ImageUtils;

/**
 * Implements View.OnClickListener so that one onClick handles every button registered in
 * initViews, telling them apart by view id.
 */
public class AddtextActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * Index into ImageUtils.FONT_FILES. The default 0 matches the font that onCreate puts on the
     * preview, so the returned position is right even if no style is tapped.
     */
    int typefaceIndex;
    /**
     * Index into ImageUtils.patternItems, set by a pattern tap. It is returned on done whether or
     * not a pattern is active, so the receiver must read it together with patternEnabled.
     */
    int patternIndex;
    /**
     * Black, as the preview shows its text, until a plain color is picked.
     */
    int textColor = Color.BLACK;
    TextView previewText;
    /**
     * Last text confirmed in the add-text dialog. Tapping a pattern resets the preview to this
     * value, so until the user enters text a pattern shows on "hello".
     */
    String previewString = "hello";
    /**
     * Hosts for the font, color and pattern strips. Each receives one LinearLayout child built in
     * onCreate.
     */
    HorizontalScrollView styleScroll, colorScroll, patternScroll;
    LinearLayout colorPalette, multiColorPalette;
    private AdView adView;
    ImageView multiColorSelectButton, backColorPlatterButton, backMultiColorPlatterButton,
                addTextButton, setStyleButton, setColorButton, setPatternButton,
                rainbowColorButton, yellowOrangeColorButton, redBlueColorButton, tealPinkColorButton,
                tealGreyColorButton, cyanBlueColorButton, yellowGreenColorButton, ltBlueGreenColorButton,
                dpOrangeBlueGreyColorButton, dpOrangePurpleColorButton, orangePinkColorButton, purpleOrangeColorButton,
                tealLightBlueColorButton, cyanLightGreenButton;
    /**
     * True once a gradient button is tapped. Cleared by a plain color or a pattern tap, and
     * applyGradient draws nothing while it is false.
     */
    boolean shaderEnabled = false;
    /**
     * Set by a pattern tap and cleared only by a plain color. A gradient tap leaves it as it is.
     */
    boolean patternEnabled = false;
    /**
     * Gradient preset 0 to 13, matching the if-chain in applyGradient. It keeps its last value
     * after the gradient is turned off, so TEXT_SHADER_ENABLED decides whether it applies.
     */
    int shaderIndex = 0;
    EditText inputEditText;
    Toolbar toolbar;
    Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag is set before setContentView so the layout is first measured without
        // the status bar.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_addtext);
        // Must run before anything below, because the ad, toolbar and loaders all use the fields
        // it assigns.
        initViews();
        // The ad request is only made when isNetworkAvailable reports a connection. The listener
        // below is attached either way and only logs load success or failure.
        if(isNetworkAvailable()){
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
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
        activity = this;
        // Each loader adds one child to a scroll view found by initViews, so these calls depend on
        // initViews having run.
        loadFontStyles();
        loadColors();
        // Must come before loadPatterns, which builds one thumbnail per entry in patternItems and
        // shows none if the list is empty.
        initPatternList();
        loadPatterns();
        // The toolbar has to become the support action bar before getSupportActionBar is non-null
        // and before the menu from onCreateOptionsMenu shows in it.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("ADD TEXT");
            toolbar.setTitleTextColor(Color.parseColor("#b61a72"));
            toolbar.setNavigationIcon(ContextCompat.getDrawable(this.getApplicationContext(), R.drawable.ic_back_black_addtext));
            // Finishing here without setResult gives the caller RESULT_CANCELED, so leaving
            // through the toolbar's back icon discards every choice.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        // Applies FONT_FILES[0] so the first preview agrees with typefaceIndex's default of 0.
        previewText.setTypeface(Typeface.createFromAsset(getAssets(), "style/" + ImageUtils.FONT_FILES[0]));
    }

    /**
     * Returns false when there is no active network. isConnectedOrConnecting also counts a
     * connection still being set up, so an ad request can go out before the link is fully ready.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Must run after setContentView, because findViewById searches the inflated layout. Every
     * button gets this activity as its listener, and the fourteen gradient buttons are later
     * mapped to indexes in onClick.
     */
    private void initViews() {
        adView = findViewById(R.id.adView);
        toolbar = findViewById(R.id.addtext_toolbar);
        colorPalette = findViewById(R.id.layout_colorplatteADDTEXT);
        multiColorPalette = findViewById(R.id.layout_multicolorplatteADDTEXT);
        backColorPlatterButton = findViewById(R.id.btn_backcolorplatterADDTEXT);
        backMultiColorPlatterButton = findViewById(R.id.btn_backmulticolorplatterADDTEXT);
        multiColorSelectButton = findViewById(R.id.btn_multicolorcolorselectADDTEXT);
        rainbowColorButton = findViewById(R.id.btn_rainbowcolorADDTEXT);
        yellowOrangeColorButton = findViewById(R.id.btn_yelloworangecolorADDTEXT);
        redBlueColorButton = findViewById(R.id.btn_redbluecolorADDTEXT);
        orangePinkColorButton = findViewById(R.id.btn_orangepinkcolorADDTEXT);
        tealGreyColorButton = findViewById(R.id.btn_tealgreycolorADDTEXT);
        cyanBlueColorButton = findViewById(R.id.btn_cyanbluecolorADDTEXT);
        yellowGreenColorButton = findViewById(R.id.btn_yellowgreencolorADDTEXT);
        ltBlueGreenColorButton = findViewById(R.id.btn_ltbluegreencolorADDTEXT);
        dpOrangeBlueGreyColorButton = findViewById(R.id.btn_dporangebluegreycolorADDTEXT);
        dpOrangePurpleColorButton = findViewById(R.id.btn_dporangepurplecolorADDTEXT);
        tealPinkColorButton = findViewById(R.id.btn_tealpinkcolorADDTEXT);
        purpleOrangeColorButton = findViewById(R.id.btn_purpleorangecolorADDTEXT);
        tealLightBlueColorButton = findViewById(R.id.btn_teallightbluecolorADDTEXT);
        cyanLightGreenButton = findViewById(R.id.btn_cyanlightgreencolorADDTEXT);
        rainbowColorButton.setOnClickListener(this);
        yellowOrangeColorButton.setOnClickListener(this);
        redBlueColorButton.setOnClickListener(this);
        orangePinkColorButton.setOnClickListener(this);
        tealGreyColorButton.setOnClickListener(this);
        cyanBlueColorButton.setOnClickListener(this);
        yellowGreenColorButton.setOnClickListener(this);
        ltBlueGreenColorButton.setOnClickListener(this);
        dpOrangeBlueGreyColorButton.setOnClickListener(this);
        dpOrangePurpleColorButton.setOnClickListener(this);
        tealPinkColorButton.setOnClickListener(this);
        purpleOrangeColorButton.setOnClickListener(this);
        tealLightBlueColorButton.setOnClickListener(this);
        cyanLightGreenButton.setOnClickListener(this);
        addTextButton = findViewById(R.id.btn_addnewtext);
        setStyleButton = findViewById(R.id.btn_setstyletext);
        setColorButton = findViewById(R.id.btn_setcolortext);
        setPatternButton = findViewById(R.id.btn_setpatterntext);
        previewText = findViewById(R.id.txt_previewtext);
        patternScroll = findViewById(R.id.hscrollview_pattern);
        colorScroll = findViewById(R.id.hscrollview_color);
        styleScroll = findViewById(R.id.hscrollview_style);
        addTextButton.setOnClickListener(this);
        setStyleButton.setOnClickListener(this);
        setColorButton.setOnClickListener(this);
        setPatternButton.setOnClickListener(this);
        backColorPlatterButton.setOnClickListener(this);
        backMultiColorPlatterButton.setOnClickListener(this);
        multiColorSelectButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The view id picks the action. Panel buttons change visibility only, while gradient
        // buttons change shader state.
        switch (view.getId()){
            case R.id.btn_addnewtext:
                showAddTextDialog();
                break;
            // Opening the color palette hides the other three panels, and tapping again closes all
            // four. For example, with patterns showing, a tap on color hides patterns and shows
            // colors.
            case R.id.btn_setcolortext:
                if (colorPalette.getVisibility() == View.GONE) {
                    colorPalette.setVisibility(View.VISIBLE);
                    multiColorPalette.setVisibility(View.GONE);
                    patternScroll.setVisibility(View.GONE);
                    styleScroll.setVisibility(View.GONE);
                } else {
                    colorPalette.setVisibility(View.GONE);
                    multiColorPalette.setVisibility(View.GONE);
                    patternScroll.setVisibility(View.GONE);
                    styleScroll.setVisibility(View.GONE);
                }
                break;

            // Works like the color toggle, but for the pattern strip: opening it closes the other
            // panels, and a second tap closes all of them.
            case R.id.btn_setpatterntext:
                if (patternScroll.getVisibility() == View.GONE) {
                    patternScroll.setVisibility(View.VISIBLE);
                    colorPalette.setVisibility(View.GONE);
                    multiColorPalette.setVisibility(View.GONE);
                    styleScroll.setVisibility(View.GONE);
                } else {
                    patternScroll.setVisibility(View.GONE);
                    colorPalette.setVisibility(View.GONE);
                    multiColorPalette.setVisibility(View.GONE);
                    styleScroll.setVisibility(View.GONE);
                }
                break;
            // Works like the color toggle, but for the font strip.
            case R.id.btn_setstyletext:
                if (styleScroll.getVisibility() == View.GONE) {
                    patternScroll.setVisibility(View.GONE);
                    colorPalette.setVisibility(View.GONE);
                    multiColorPalette.setVisibility(View.GONE);
                    styleScroll.setVisibility(View.VISIBLE);
                } else {
                    styleScroll.setVisibility(View.GONE);
                    colorPalette.setVisibility(View.GONE);
                    multiColorPalette.setVisibility(View.GONE);
                    patternScroll.setVisibility(View.GONE);
                }
                break;
            // Switches to the gradient palette only while the plain palette is showing, so a stray
            // tap with both hidden does nothing.
            case R.id.btn_multicolorcolorselectADDTEXT:
                if (colorPalette.getVisibility() == View.VISIBLE) {
                    colorPalette.setVisibility(View.GONE);
                    multiColorPalette.setVisibility(View.VISIBLE);
                }
                break;
            // Hides only the plain palette and leaves the toolbar buttons to reopen a panel.
            case R.id.btn_backcolorplatterADDTEXT:
                colorPalette.setVisibility(View.GONE);
                break;
            // Steps back from the gradient palette to the plain-color palette, but only if the
            // gradient palette is the one showing.
            case R.id.btn_backmulticolorplatterADDTEXT:
                if (multiColorPalette.getVisibility() == View.VISIBLE) {
                    multiColorPalette.setVisibility(View.GONE);
                    colorPalette.setVisibility(View.VISIBLE);
                }
                break;
            // Each gradient button sets shaderEnabled before calling applyGradient, which returns
            // without drawing while the flag is false. The index must match applyGradient's chain,
            // for example teal-pink gives 10, which selects tealPinkColors.
            case R.id.btn_rainbowcolorADDTEXT:
                shaderEnabled = true;
                shaderIndex = 0;
                applyGradient(shaderIndex);
                break;
            case R.id.btn_yelloworangecolorADDTEXT:
                shaderEnabled = true;
                shaderIndex = 1;
                applyGradient(shaderIndex);
                break;
            case R.id.btn_redbluecolorADDTEXT:
                shaderEnabled = true;
                shaderIndex = 2;
                applyGradient(shaderIndex);
                break;
            case R.id.btn_orangepinkcolorADDTEXT:
                shaderEnabled = true;
                shaderIndex = 3;
                applyGradient(shaderIndex);
                break;
            case R.id.btn_tealgreycolorADDTEXT:
                shaderEnabled = true;
                shaderIndex = 4;
                applyGradient(shaderIndex);
                break;
            case R.id.btn_cyanbluecolorADDTEXT:
                shaderEnabled = true;
                shaderIndex = 5;
                applyGradient(shaderIndex);
                break;
            case R.id.btn_yellowgreencolorADDTEXT:
                shaderEnabled = true;
                shaderIndex = 6;
                applyGradient(shaderIndex);
                break;
            case R.id.btn_ltbluegreencolorADDTEXT:
                shaderEnabled = true;
                shaderIndex = 7;
                applyGradient(shaderIndex);
                break;
            case R.id.btn_dporangebluegreycolorADDTEXT:
                shaderEnabled = true;
                shaderIndex = 8;
                applyGradient(shaderIndex);
                break;
            case R.id.btn_dporangepurplecolorADDTEXT:
                shaderEnabled = true;
                shaderIndex = 9;
                applyGradient(shaderIndex);
                break;
            case R.id.btn_tealpinkcolorADDTEXT:
                shaderEnabled = true;
                shaderIndex = 10;
                applyGradient(shaderIndex);
                break;
            case R.id.btn_purpleorangecolorADDTEXT:
                shaderEnabled = true;
                shaderIndex = 11;
                applyGradient(shaderIndex);
                break;
            case R.id.btn_teallightbluecolorADDTEXT:
                shaderEnabled = true;
                shaderIndex = 12;
                applyGradient(shaderIndex);
                break;
            case R.id.btn_cyanlightgreencolorADDTEXT:
                shaderEnabled = true;
                shaderIndex = 13;
                applyGradient(shaderIndex);
                break;
        }
    }

    // Builds one "Style" sample per font file; tapping one applies that font to the preview.
    private void loadFontStyles() {
        try {
            // All samples go into one horizontal layout, because a HorizontalScrollView holds a
            // single direct child.
            LinearLayout styleButtonLayout = new LinearLayout(this);
            styleButtonLayout.setOrientation(LinearLayout.HORIZONTAL);
            styleButtonLayout.setGravity(Gravity.CENTER);
            for (int i = 0; i < ImageUtils.FONT_FILES.length; i++) {
                TextView textView = new TextView(this);
                styleButtonLayout.addView(textView);
                textView.setText("Style");
                textView.setTextColor(Color.BLACK);
                textView.setTextSize(24);
                // Loads the font from the assets folder "style/" by file name. If it throws, the
                // shared catch ends the loop before styleScroll.addView, so the strip shows no
                // samples at all.
                textView.setTypeface(Typeface.createFromAsset(getAssets(), "style/" + ImageUtils.FONT_FILES[i]));
                textView.setPadding(20, 8, 20, 8);
                styleButtonLayout.setBackgroundColor(Color.parseColor("#bcbcbc"));
                textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                // Copied to a final local so that each anonymous listener captures its own index
                // rather than the loop variable.
                final int position = i;
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        typefaceIndex = position;
                        previewText.setTypeface(Typeface.createFromAsset(getAssets(), "style/" + ImageUtils.FONT_FILES[position]));
                    }
                });
            }
            styleScroll.addView(styleButtonLayout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadColors() {
        try {
            // With an empty palette list no strip is added, and the color panel stays empty.
            if (!ColorPalettes.getColors().isEmpty()) {
                LinearLayout colorsLayout = new LinearLayout(this);
                colorsLayout.setOrientation(LinearLayout.HORIZONTAL);
                for (int i = 0; i < ColorPalettes.getColors().size(); i++) {
                    ImageView imageView = new ImageView(this);
                    // Swatch ids run from 0 to size-1. They are not among the ids that onClick
                    // switches on, because swatches use their own listener.
                    imageView.setId(i);
                    // The color int is stored as the tag and read back in the listener, so the
                    // click handler needs no loop index.
                    imageView.setTag(ColorPalettes.getColors().get(i));
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setImageResource(R.drawable.img_color);
                    // MULTIPLY tints the shared img_color drawable with this swatch's color, so a
                    // single drawable serves every swatch.
                    imageView.setColorFilter(new PorterDuffColorFilter(ColorPalettes.getColors().get(i), PorterDuff.Mode.MULTIPLY));
                    colorsLayout.addView(imageView);
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int color = (int) view.getTag();
                            applyTextColor(color);
                        }
                    });
                }
                colorScroll.addView(colorsLayout);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // A plain color clears any gradient or pattern shader.
    private void applyTextColor(int color) {
        try {
            // Whenever a gradient or a pattern is active, its shader is removed and both flags are
            // cleared, so the plain color shows and the result reports no shader. With neither
            // active, only the color changes.
            if (shaderEnabled) {
                previewText.getPaint().setShader(null);
                previewText.setTextColor(color);
                // The color is recorded in every branch, and done returns it as TEXT_COLOR even
                // when a gradient or pattern has been applied since.
                textColor = color;
                shaderEnabled = false;
                patternEnabled = false;
            } else if (patternEnabled) {
                previewText.getPaint().setShader(null);
                previewText.setTextColor(color);
                textColor = color;
                shaderEnabled = false;
                patternEnabled = false;
            } else {
                previewText.setTextColor(color);
                textColor = color;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadPatterns() {
        try {
            LinearLayout patterns = new LinearLayout(this);
            patterns.setOrientation(LinearLayout.HORIZONTAL);
            // Thumbnails follow the order of patternItems, so a thumbnail's position is the same
            // index as patternIndex and TEXT_PATTERN_POS.
            for (int i = 0; i < ImageUtils.patternItems.size(); i++) {
                ImageView imageView = new ImageView(this);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Decoded through ImageUtils.decodeSampledResource with a 90 by 90 request to keep
                // thumbnail memory small, then shown in a 100 by 100 pixel slot.
                imageView.setImageBitmap(ImageUtils.decodeSampledResource(this.getResources(), ImageUtils.patternItems.get(i).getValue(), 90,
                        90));
                patterns.addView(imageView);
                imageView.setLayoutParams(new LinearLayout.LayoutParams(100, 100));
                final int position = i;
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // These two calls leave the preview showing previewString, the last text
                        // confirmed in the dialog.
                        setPreviewText(previewText.getText().toString());
                        previewText.setText(previewString);
                        // The full resource is decoded for the shader, and REPEAT tiles it across
                        // the text in both directions.
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), ImageUtils.patternItems.get(position).getValue());
                        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                        previewText.getPaint().setShader(shader);
                        patternIndex = position;
                        patternEnabled = true;
                        // Clearing shaderEnabled makes the result report the pattern and not an
                        // earlier gradient.
                        shaderEnabled = false;
                    }
                });
            }
            patternScroll.addView(patterns);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu holding the done item that onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.addtext_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The extra keys form the contract with the caller. Index extras are always sent, and the
        // two enabled flags say which of them applies. The flags hold whatever the clicks above
        // last set.
        if (id == R.id.addtext_done) {
            Intent returnIntent = new Intent();
            // The text is read from the preview, so it is the last dialog entry, or "hello" if
            // none was entered.
            returnIntent.putExtra("TEXT", previewText.getText().toString());
            returnIntent.putExtra("TEXT_COLOR", textColor);
            returnIntent.putExtra("TEXT_TYPEFACE_POS", typefaceIndex);
            returnIntent.putExtra("TEXT_PATTERN_POS", patternIndex);
            returnIntent.putExtra("TEXT_PATTERN_ENABLED", patternEnabled);
            returnIntent.putExtra("TEXT_SHADER_POS", shaderIndex);
            returnIntent.putExtra("TEXT_SHADER_ENABLED", shaderEnabled);
            // Sets RESULT_OK with the extras before finish, so the caller receives this intent in
            // its activity result.
            setResult(RESULT_OK, returnIntent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    // Fills the shared pattern list once.
    private void initPatternList() {
        try {
            // patternItems is static and outlives this activity, so without this check every launch
            // would append another 52 entries. The order of the adds defines the pattern indexes,
            // so reordering changes what a returned TEXT_PATTERN_POS means.
            if (ImageUtils.patternItems.isEmpty()) {
                // Each entry's getValue is later passed to decodeResource as a drawable id, so
                // only drawable resource ids belong in this list.
                ImageUtils.patternItems.add(new ShapeHandle(R.drawable.pattern1));
                ImageUtils.patternItems.add(new ShapeHandle(R.drawable.pattern2));
                ImageUtils.patternItems.add(new ShapeHandle(R.drawable.pattern3));
                ImageUtils.patternItems.add(new ShapeHandle(R.drawable.pattern4));
                ImageUtils.patternItems.add(new ShapeHandle(R.drawable.pattern5));
                ImageUtils.patternItems.add(new ShapeHandle(R.drawable.pattern6));
                ImageUtils.patternItems.add(new ShapeHandle(R.drawable.pattern7));
                ImageUtils.patternItems.add(new ShapeHandle(R.drawable.pattern8));
                ImageUtils.patternItems.add(new ShapeHandle(R.drawable.pattern9));
                ImageUtils.patternItems.add(new ShapeHandle(R.drawable.pattern10));
                ImageUtils.patternItems.add(new ShapeHandle(R.drawable.pattern11));
                ImageUtils.patternItems.add(new ShapeHandle(R.drawable.pattern12));
                ImageUtils.patternItems.add(new ShapeHandle(R.drawable.pattern13));
                ImageUtils.patternItems.add(new ShapeHandle(R.drawable.pattern14));
                ImageUtils.patternItems.add(new ShapeHandle(R.drawable.pattern15));
                ImageUtils.patternItems.add(new ShapeHandle(R.drawable.pattern16));
                ImageUtils.patternItems.add(new ShapeHandle(R.drawable.pattern17));
                ImageUtils.patternItems.add(new ShapeHandle(R.drawable.pattern18));
                ImageUtils.patternItems.add(new ShapeHandle(R.drawable.pattern19));
                ImageUtils.patternItems.add(new ShapeHandle(R.drawable.pattern20));
                ImageUtils.patternItems.add(new ShapeHandle(R.drawable.pattern21));
                ImageUtils.patternItems.add(new ShapeHandle(R.drawable.pattern22));
                ImageUtils.patternItems.add(new ShapeHandle(R.drawable.pattern23));
                ImageUtils.patternItems.add(new ShapeHandle(R.drawable.pattern24));
                ImageUtils.patternItems.add(new ShapeHandle(R.drawable.pattern25));
                ImageUtils.patternItems.add(new ShapeHandle(R.drawable.pattern26));
                ImageUtils.patternItems.add(new ShapeHandle(R.drawable.pattern27));
                ImageUtils.patternItems.add(new ShapeHandle(R.drawable.pattern28));
                ImageUtils.patternItems.add(new ShapeHandle(R.drawable.pattern29));
                ImageUtils.patternItems.add(new ShapeHandle(R.drawable.pattern30));
                ImageUtils.patternItems.add(new ShapeHandle(R.drawable.pattern31));
                ImageUtils.patternItems.add(new ShapeHandle(R.drawable.pattern32));
                ImageUtils.patternItems.add(new ShapeHandle(R.drawable.pattern33));
                ImageUtils.patternItems.add(new ShapeHandle(R.drawable.pattern34));
                ImageUtils.patternItems.add(new ShapeHandle(R.drawable.pattern35));
                ImageUtils.patternItems.add(new ShapeHandle(R.drawable.pattern36));
                ImageUtils.patternItems.add(new ShapeHandle(R.drawable.pattern37));
                ImageUtils.patternItems.add(new ShapeHandle(R.drawable.pattern38));
                ImageUtils.patternItems.add(new ShapeHandle(R.drawable.pattern39));
                ImageUtils.patternItems.add(new ShapeHandle(R.drawable.pattern40));
                ImageUtils.patternItems.add(new ShapeHandle(R.drawable.pattern41));
                ImageUtils.patternItems.add(new ShapeHandle(R.drawable.pattern42));
                ImageUtils.patternItems.add(new ShapeHandle(R.drawable.pattern43));
                ImageUtils.patternItems.add(new ShapeHandle(R.drawable.pattern44));
                ImageUtils.patternItems.add(new ShapeHandle(R.drawable.pattern45));
                ImageUtils.patternItems.add(new ShapeHandle(R.drawable.pattern46));
                ImageUtils.patternItems.add(new ShapeHandle(R.drawable.pattern47));
                ImageUtils.patternItems.add(new ShapeHandle(R.drawable.pattern48));
                ImageUtils.patternItems.add(new ShapeHandle(R.drawable.pattern49));
                ImageUtils.patternItems.add(new ShapeHandle(R.drawable.pattern50));
                ImageUtils.patternItems.add(new ShapeHandle(R.drawable.pattern51));
                ImageUtils.patternItems.add(new ShapeHandle(R.drawable.pattern52));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showAddTextDialog() {
        try {
            // Inflated with no parent, because the dialog provides the container through setView.
            View addTextPromptsView = LayoutInflater.from(this).inflate(R.layout.addtext_edittext, null);
            AlertDialog.Builder addTextAlert = new AlertDialog.Builder(this, R.style.AlertNativeStyle);
            addTextAlert.setTitle("Add New Text");
            addTextAlert.setView(addTextPromptsView);
            // The field always points at the EditText of the newest dialog, and the OK listener
            // reads it from there.
            inputEditText = addTextPromptsView.findViewById(R.id.edt_addtext);
            inputEditText.requestFocus();
            inputEditText.setHint("Enter Text");
            inputEditText.setTextColor(Color.parseColor("#4d6571"));
            addTextAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String text = inputEditText.getText().toString();
                    // The dialog closes on OK, so empty input opens a fresh prompt. The user is
                    // asked again until the text is non-empty or they cancel. Whitespace-only text
                    // counts as non-empty.
                    if (text.equals("")) {
                        inputEditText.setError("* Text Required");
                        showAddTextDialog();
                    } else {
                        // previewString is kept in step so that later pattern taps show this text.
                        previewText.setText(text);
                        previewString = text;
                    }
                }
            });
            // Cancel leaves both the preview and previewString unchanged.
            addTextAlert.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            AlertDialog addTextAlertDialog = addTextAlert.create();
            addTextAlertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Applies the gradient preset at the given index as the text shader.
    public void applyGradient(int shaderIndex) {
        // Starts as an empty array. An index outside 0 to 13 leaves it empty, LinearGradient then
        // throws because it needs at least two colors, and the catch leaves the preview as it was.
        int[] colors = new int[0];
        try {
            // Callers must set shaderEnabled first, or the method does nothing.
            if (shaderEnabled) {
                if (shaderIndex == 0) {
                    colors = ColorPalettes.rainbowColors();
                } else if (shaderIndex == 1) {
                    colors = ColorPalettes.yellowOrangeColors();
                } else if (shaderIndex == 2) {
                    colors = ColorPalettes.redBlueColors();
                } else if (shaderIndex == 3) {
                    colors = ColorPalettes.orangePinkColors();
                } else if (shaderIndex == 4) {
                    colors = ColorPalettes.tealGreyColors();
                } else if (shaderIndex == 5) {
                    colors = ColorPalettes.cyanBlueColors();
                } else if (shaderIndex == 6) {
                    colors = ColorPalettes.yellowGreenColors();
                } else if (shaderIndex == 7) {
                    colors = ColorPalettes.ltBlueGreenColors();
                } else if (shaderIndex == 8) {
                    colors = ColorPalettes.dpOrangeBlueGreyColors();
                } else if (shaderIndex == 9) {
                    colors = ColorPalettes.dpOrangePurpleColors();
                } else if (shaderIndex == 10) {
                    colors = ColorPalettes.tealPinkColors();
                } else if (shaderIndex == 11) {
                    colors = ColorPalettes.purpleOrangeColors();
                } else if (shaderIndex == 12) {
                    colors = ColorPalettes.tealLightBlueColors();
                } else if (shaderIndex == 13) {
                    colors = ColorPalettes.cyanLightGreenColors();
                }
                // A vertical gradient from y=0 to y=150 pixels. MIRROR reflects it beyond that
                // range, so at y=225 the color equals the one at y=75, because the mirror period
                // is 300 and 300-225=75.
                Shader shader = new LinearGradient(0, 0, 0, 150, colors, null, Shader.TileMode.MIRROR);
                Matrix matrix = new Matrix();
                matrix.setRotate(180);
                shader.setLocalMatrix(matrix);
                // Renders the preview in a software layer with the text paint, before the shader
                // is set on that same paint.
                previewText.setLayerType(View.LAYER_TYPE_SOFTWARE, previewText.getPaint());
                // Setting the same text again requests a redraw. The shader is set before the next
                // draw, so that draw uses the new gradient.
                setPreviewText(previewText.getText().toString());
                previewText.getPaint().setShader(shader);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty string never blanks the preview. In that case the current text is simply set again.
     */
    private void setPreviewText(String text) {
        try {
            if (!text.equals("")) {
                previewText.setText(text);
            } else {
                previewText.setText(previewText.getText().toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

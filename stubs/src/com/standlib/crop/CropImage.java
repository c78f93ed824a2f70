// Stand-in for the crop library's entry point (com.standlib.crop.CropImage): starts this package's
// own crop screen, CropImageActivity, and reads its result. Member names are those the callers use.
package com.standlib.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * CropImage.a(uri) gives a Builder; its a(Activity) starts CropImageActivity for request 203.
 * The screen answers RESULT_OK with the cropped PNG's file uri, RESULT_CANCELED on cancel, or 204
 * on failure. CropImage.a(resultData) reads that answer.
 */
public final class CropImage {

    static final int REQUEST_CODE = 203;
    static final int RESULT_ERROR = 204;
    static final String EXTRA_SOURCE = "com.standlib.crop.SOURCE";
    static final String EXTRA_GUIDELINES = "com.standlib.crop.GUIDELINES";
    static final String EXTRA_OVAL = "com.standlib.crop.OVAL";
    static final String EXTRA_FIXED_ASPECT = "com.standlib.crop.FIXED_ASPECT";
    static final String EXTRA_ASPECT_X = "com.standlib.crop.ASPECT_X";
    static final String EXTRA_ASPECT_Y = "com.standlib.crop.ASPECT_Y";
    static final String EXTRA_RESULT = "com.standlib.crop.RESULT";

    private CropImage() {
    }

    /** Starts building a crop request for the image at source (a content or file uri). */
    public static Builder a(Uri source) {
        return new Builder(source);
    }

    /** Reads the crop screen's result; data may be null (cancel), then c() is null. */
    public static ActivityResult a(Intent data) {
        Uri uri = data == null ? null : (Uri) data.getParcelableExtra(EXTRA_RESULT);
        return new ActivityResult(uri);
    }

    /** Options of one crop request. Defaults: guidelines ON_TOUCH, rectangle, free resize, 1:1. */
    public static final class Builder {
        private final Uri source;
        private CropImageView.c guidelines = CropImageView.c.ON_TOUCH;
        private boolean oval;
        private boolean fixedAspectRatio;
        private int aspectX = 1;
        private int aspectY = 1;

        Builder(Uri source) {
            this.source = source;
        }

        /** When the rule-of-thirds guidelines are drawn on the crop rectangle. */
        public Builder a(CropImageView.c mode) {
            guidelines = mode;
            return this;
        }

        /** true: oval crop shape (outline drawn as an oval, result transparent outside it). */
        public Builder c(boolean ovalShape) {
            oval = ovalShape;
            return this;
        }

        /** true: resizing keeps the X:Y ratio; false: corners resize freely. */
        public Builder d(boolean fixed) {
            fixedAspectRatio = fixed;
            return this;
        }

        /** Aspect ratio X:Y of the starting rectangle (and of every resize when fixed). */
        public Builder a(int x, int y) {
            if (x <= 0 || y <= 0) {
                throw new IllegalArgumentException("Aspect ratio values must be positive");
            }
            aspectX = x;
            aspectY = y;
            return this;
        }

        /** Starts CropImageActivity from activity for result 203. */
        public void a(Activity activity) {
            Intent intent = new Intent(activity, CropImageActivity.class);
            intent.putExtra(EXTRA_SOURCE, source);
            intent.putExtra(EXTRA_GUIDELINES, guidelines.name());
            intent.putExtra(EXTRA_OVAL, oval);
            intent.putExtra(EXTRA_FIXED_ASPECT, fixedAspectRatio);
            intent.putExtra(EXTRA_ASPECT_X, aspectX);
            intent.putExtra(EXTRA_ASPECT_Y, aspectY);
            activity.startActivityForResult(intent, REQUEST_CODE);
        }
    }

    /** The crop screen's answer. */
    public static final class ActivityResult {
        private final Uri uri;

        ActivityResult(Uri uri) {
            this.uri = uri;
        }

        /** The cropped PNG's file uri, or null when nothing was cropped. */
        public Uri c() {
            return uri;
        }
    }
}

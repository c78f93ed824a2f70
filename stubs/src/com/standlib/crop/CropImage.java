// Stand-in for the crop library's entry point (com.standlib.crop.CropImage): starts this package's
// own crop screen, CropImageActivity, and reads its result. Member names are those the callers use.
package com.standlib.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * activity(uri) gives a Builder that starts CropImageActivity for 203; getActivityResult(resultData)
 * reads its answer.
 */
public final class CropImage {

    public static final int REQUEST_CODE = 203;
    public static final int RESULT_ERROR = 204;
    static final String EXTRA_SOURCE = "com.standlib.crop.SOURCE";
    static final String EXTRA_GUIDELINES = "com.standlib.crop.GUIDELINES";
    static final String EXTRA_OVAL = "com.standlib.crop.OVAL";
    static final String EXTRA_FIXED_ASPECT = "com.standlib.crop.FIXED_ASPECT";
    static final String EXTRA_ASPECT_X = "com.standlib.crop.ASPECT_X";
    static final String EXTRA_ASPECT_Y = "com.standlib.crop.ASPECT_Y";
    static final String EXTRA_RESULT = "com.standlib.crop.RESULT";

    /** Starts building a crop request for the image at source (a content or file uri). */
    public static Builder activity(Uri source) {
        return new Builder(source);
    }

    /** Reads the crop screen's result; data may be null (cancel), then getUri() is null. */
    public static ActivityResult getActivityResult(Intent data) {
        Uri uri = data == null ? null : (Uri) data.getParcelableExtra(EXTRA_RESULT);
        return new ActivityResult(uri);
    }

    /**
     * Options of one crop request (defaults: guidelines ON_TOUCH, rectangle, free resize, 1:1):
     * setGuidelines(CropImageView.Guidelines) when guidelines are drawn; setOvalShape(true) oval
     * shape (result transparent outside the oval); setFixAspectRatio(true) corner drags keep X:Y,
     * setFixAspectRatio(false) they resize freely; setAspectRatio(x, y) the ratio X:Y of the
     * starting rectangle (the largest centred one); start(Activity) starts the screen for 203.
     */
    public static final class Builder {
        private final Intent intent = new Intent();

        Builder(Uri source) {
            intent.putExtra(EXTRA_SOURCE, source);
        }

        public Builder setGuidelines(CropImageView.Guidelines mode) {
            intent.putExtra(EXTRA_GUIDELINES, mode.name());
            return this;
        }

        public Builder setOvalShape(boolean oval) {
            intent.putExtra(EXTRA_OVAL, oval);
            return this;
        }

        public Builder setFixAspectRatio(boolean fixedAspectRatio) {
            intent.putExtra(EXTRA_FIXED_ASPECT, fixedAspectRatio);
            return this;
        }

        public Builder setAspectRatio(int x, int y) {
            if (x <= 0 || y <= 0) {
                throw new IllegalArgumentException("Aspect ratio must be positive");
            }
            intent.putExtra(EXTRA_ASPECT_X, x).putExtra(EXTRA_ASPECT_Y, y);
            return this;
        }

        public void start(Activity activity) {
            activity.startActivityForResult(intent.setClass(activity, CropImageActivity.class), REQUEST_CODE);
        }
    }

    public static final class ActivityResult {
        private final Uri uri;

        ActivityResult(Uri uri) {
            this.uri = uri;
        }

        /** The cropped PNG's file uri, or null when nothing was cropped. */
        public Uri getUri() {
            return uri;
        }
    }
}

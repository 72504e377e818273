/*
 * Stand-in for the image cropper (com.canhub.cropper's old CropImage.activity() API, in no served
 * version): a small working replacement that picks an image and scales it down, without a crop
 * frame.
 */
package com.canhub.cropper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

public final class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    static final String EXTRA_QUALITY = "quality";
    static final String EXTRA_WIDTH = "width";
    static final String EXTRA_HEIGHT = "height";
    static final String EXTRA_TITLE = "title";
    static final String EXTRA_URI = "uri";
    static final String EXTRA_ORIGINAL_URI = "originalUri";

    private CropImage() {
    }

    public static ActivityBuilder activity() {
        return new ActivityBuilder();
    }

    public static ActivityResult getActivityResult(Intent data) {
        if (data == null) return null;
        return new ActivityResult(data.getParcelableExtra(EXTRA_ORIGINAL_URI), data.getParcelableExtra(EXTRA_URI));
    }

    public static final class ActivityBuilder {
        private int quality = 90;
        private int width;
        private int height;
        private CharSequence title;

        private ActivityBuilder() {
        }

        public ActivityBuilder setOutputCompressQuality(int quality) {
            this.quality = quality;
            return this;
        }

        public ActivityBuilder setRequestedSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public ActivityBuilder setActivityTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        /** Accepted: the stand-in has no crop menu. */
        public ActivityBuilder setCropMenuCropButtonIcon(int drawableRes) {
            return this;
        }

        /** Accepted: the stand-in has no crop menu. */
        public ActivityBuilder setCropMenuCropButtonTitle(CharSequence title) {
            return this;
        }

        /** Accepted: the stand-in draws no crop frame. */
        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            return this;
        }

        private Intent intent(Context context) {
            return new Intent(context, CropImageActivity.class)
                    .putExtra(EXTRA_QUALITY, quality)
                    .putExtra(EXTRA_WIDTH, width)
                    .putExtra(EXTRA_HEIGHT, height)
                    .putExtra(EXTRA_TITLE, title);
        }

        public void start(Activity activity) {
            activity.startActivityForResult(intent(activity), CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }

        public void start(Context context, Fragment fragment) {
            fragment.startActivityForResult(intent(context), CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    /**
     * Unlike the library's result, this one carries only the two URIs, with no error, crop
     * rectangle or rotation; a cancelled or failed pick returns no data, so getActivityResult
     * gives null.
     */
    public static final class ActivityResult {
        private final Uri originalUri;
        private final Uri uri;

        ActivityResult(Uri originalUri, Uri uri) {
            this.originalUri = originalUri;
            this.uri = uri;
        }

        /** The picked image. */
        public Uri getOriginalUri() {
            return originalUri;
        }

        /** The scaled, compressed output. */
        public Uri getUri() {
            return uri;
        }
    }
}

/*
 * Stand-in for the image cropper (com.canhub.cropper's old CropImage.activity() API, in no served
 * version): a small working replacement that picks an image and scales it down, without a crop
 * frame.
 */
package com.canhub.cropper;

public final class CropImageView {
    private CropImageView() {
    }

    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }
}

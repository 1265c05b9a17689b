// Stand-in for Android-Image-Cropper's CropImageView (not served here): only its Guidelines setting, which the
// callers pass to CropImage.activity(...).setGuidelines.
package com.theartofdev.edmodo.cropper

class CropImageView {

    enum class Guidelines {
        ON
    }
}

// Stand-in for a fork of TelegramGallery (com.library.tangxiaolv:telegramgallery 1.0.x, JCenter only, not on
// Maven Central): the library's own album screen. The app shows its own picker screens and only names these types.
package com.tangxiaolv.telegramgallery;

public class PhotoAlbumPickerActivity {

    /** Receiver of the library screen's choice (the app never sets one). */
    public interface PhotoAlbumPickerActivityDelegate {
    }
}

// Stand-in for a fork of TelegramGallery (com.library.tangxiaolv:telegramgallery 1.0.x, JCenter only, not on
// Maven Central): the library's own photo grid screen. The app shows its own picker screens and only names this type.
package com.tangxiaolv.telegramgallery;

public class PhotoPickerActivity {
}

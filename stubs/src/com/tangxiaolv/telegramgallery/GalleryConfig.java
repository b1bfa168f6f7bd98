// Stand-in for a fork of TelegramGallery (com.library.tangxiaolv:telegramgallery 1.0.x, JCenter only, not on
// Maven Central): what the picker is asked for — how many items, single or multiple choice, a hint, the MIME types to
// show (none = all), the media kind ("MEDIAS" by default: photos and videos, "PHOTOS" after photo()) and
// the items already chosen. Parcelable so it travels in an Intent.
package com.tangxiaolv.telegramgallery;

import android.os.Parcel;
import android.os.Parcelable;

import com.tangxiaolv.telegramgallery.Utils.MediaController;

import java.util.ArrayList;
import java.util.List;

public class GalleryConfig implements Parcelable {

    private int limitPickPhoto = 1;
    private boolean singlePhoto;
    private String hintOfPick;
    private String[] filterMimeTypes;
    private String mediaType = "MEDIAS";
    private ArrayList<MediaController.PhotoEntry> selectedItems;

    private GalleryConfig() {
    }

    protected GalleryConfig(Parcel in) {
        limitPickPhoto = in.readInt();
        singlePhoto = in.readByte() != 0;
        hintOfPick = in.readString();
        filterMimeTypes = in.createStringArray();
        mediaType = in.readString();
        selectedItems = in.createTypedArrayList(MediaController.PhotoEntry.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(limitPickPhoto);
        dest.writeByte((byte) (singlePhoto ? 1 : 0));
        dest.writeString(hintOfPick);
        dest.writeStringArray(filterMimeTypes);
        dest.writeString(mediaType);
        dest.writeTypedList(selectedItems);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GalleryConfig> CREATOR = new Creator<GalleryConfig>() {
        @Override
        public GalleryConfig createFromParcel(Parcel in) {
            return new GalleryConfig(in);
        }

        @Override
        public GalleryConfig[] newArray(int size) {
            return new GalleryConfig[size];
        }
    };

    public int getLimitPickPhoto() {
        return limitPickPhoto;
    }

    public boolean isSinglePhoto() {
        return singlePhoto;
    }

    public String getHintOfPick() {
        return hintOfPick;
    }

    public String[] getFilterMimeTypes() {
        return filterMimeTypes;
    }

    public String getMediaType() {
        return mediaType;
    }

    public ArrayList<MediaController.PhotoEntry> getSelectedItems() {
        return selectedItems;
    }

    public static class Build {

        private final GalleryConfig config = new GalleryConfig();

        public Build limitPickPhoto(int limit) {
            config.limitPickPhoto = limit;
            return this;
        }

        public Build singlePhoto(boolean singlePhoto) {
            config.singlePhoto = singlePhoto;
            return this;
        }

        /** Photos only. */
        public Build photo() {
            config.mediaType = "PHOTOS";
            return this;
        }

        public Build setSelectedItems(List<MediaController.PhotoEntry> items) {
            config.selectedItems = items == null ? null : new ArrayList<>(items);
            return this;
        }

        public Build filterMimeTypes(String[] mimeTypes) {
            config.filterMimeTypes = mimeTypes;
            return this;
        }

        public GalleryConfig build() {
            return config;
        }
    }
}

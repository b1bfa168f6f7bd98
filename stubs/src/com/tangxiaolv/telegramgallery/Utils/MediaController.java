// Stand-in for a fork of TelegramGallery (com.library.tangxiaolv:telegramgallery 1.0.x, JCenter only, not on
// Maven Central): the album loader. loadGalleryPhotosAlbums reads the device's images and videos
// (MediaStore; where no media provider answers or it lists nothing, a scan of the external storage directory) on a worker
// thread, groups them into albums (an "All" album with bucketId 0 first, then the camera album, then the
// other folders, newest items first) and posts NotificationCenter.albumsDidLoaded on the main thread with
// args (classGuid, photo albums, camera album id, video albums, camera video album id).
package com.tangxiaolv.telegramgallery.Utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

import com.tangxiaolv.telegramgallery.Gallery;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MediaController {

    private static final int MAX_SCAN_DEPTH = 6;
    private static final Map<String, String> EXTENSION_MIME = new HashMap<>();

    static {
        EXTENSION_MIME.put("jpg", "image/jpeg");
        EXTENSION_MIME.put("jpeg", "image/jpeg");
        EXTENSION_MIME.put("png", "image/png");
        EXTENSION_MIME.put("gif", "image/gif");
        EXTENSION_MIME.put("webp", "image/webp");
        EXTENSION_MIME.put("bmp", "image/bmp");
        EXTENSION_MIME.put("heic", "image/heic");
        EXTENSION_MIME.put("mp4", "video/mp4");
        EXTENSION_MIME.put("3gp", "video/3gpp");
        EXTENSION_MIME.put("mkv", "video/x-matroska");
        EXTENSION_MIME.put("webm", "video/webm");
        EXTENSION_MIME.put("mov", "video/quicktime");
    }

    public static class AlbumEntry {
        public int bucketId;
        public String bucketName;
        public PhotoEntry coverPhoto;
        public ArrayList<PhotoEntry> photos = new ArrayList<>();

        public AlbumEntry(int bucketId, String bucketName, PhotoEntry coverPhoto) {
            this.bucketId = bucketId;
            this.bucketName = bucketName;
            this.coverPhoto = coverPhoto;
        }

        void addPhoto(PhotoEntry photoEntry) {
            photos.add(photoEntry);
        }
    }

    public static class PhotoEntry implements Parcelable {
        public int bucketId;
        public int imageId;
        public long dateTaken;
        public String path;
        public int orientation;
        public boolean isVideo;

        public PhotoEntry(int bucketId, int imageId, long dateTaken, String path, int orientation, boolean isVideo) {
            this.bucketId = bucketId;
            this.imageId = imageId;
            this.dateTaken = dateTaken;
            this.path = path;
            this.orientation = orientation;
            this.isVideo = isVideo;
        }

        protected PhotoEntry(Parcel in) {
            bucketId = in.readInt();
            imageId = in.readInt();
            dateTaken = in.readLong();
            path = in.readString();
            orientation = in.readInt();
            isVideo = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(bucketId);
            dest.writeInt(imageId);
            dest.writeLong(dateTaken);
            dest.writeString(path);
            dest.writeInt(orientation);
            dest.writeByte((byte) (isVideo ? 1 : 0));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<PhotoEntry> CREATOR = new Creator<PhotoEntry>() {
            @Override
            public PhotoEntry createFromParcel(Parcel in) {
                return new PhotoEntry(in);
            }

            @Override
            public PhotoEntry[] newArray(int size) {
                return new PhotoEntry[size];
            }
        };
    }

    /** One media file found on the device. */
    private static final class Found {
        final int bucketId;
        final String bucketName;
        final PhotoEntry entry;

        Found(int bucketId, String bucketName, PhotoEntry entry) {
            this.bucketId = bucketId;
            this.bucketName = bucketName;
            this.entry = entry;
        }
    }

    public static void loadGalleryPhotosAlbums(final int guid, final String[] mimeTypes) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Context context = Gallery.getContext();
                List<String> mimes = mimeTypes == null ? Collections.<String>emptyList() : Arrays.asList(mimeTypes);
                List<Found> images = null;
                List<Found> videos = null;
                if (context != null) {
                    images = queryMediaStore(context.getContentResolver(), false, mimes);
                    videos = queryMediaStore(context.getContentResolver(), true, mimes);
                }
                // No media provider, or one that knows no media at all: look at the files themselves.
                if (images == null || videos == null || images.isEmpty() && videos.isEmpty()) {
                    // Walking the external storage directory is something only this stub does; the
                    // library builds its albums from the MediaStore queries alone.
                    List<Found> scannedImages = new ArrayList<>();
                    List<Found> scannedVideos = new ArrayList<>();
                    scan(Environment.getExternalStorageDirectory(), 0, mimes, scannedImages, scannedVideos);
                    if (images == null || images.isEmpty()) {
                        images = sortNewestFirst(scannedImages);
                    }
                    if (videos == null || videos.isEmpty()) {
                        videos = sortNewestFirst(scannedVideos);
                    }
                }
                Integer[] cameraId = new Integer[1];
                ArrayList<AlbumEntry> photoAlbums = group(images, "All Photos", cameraId);
                Integer[] cameraVideoId = new Integer[1];
                ArrayList<AlbumEntry> videoAlbums = group(videos, "All Videos", cameraVideoId);
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.albumsDidLoaded,
                        guid, photoAlbums, cameraId[0], videoAlbums, cameraVideoId[0]);
            }
        });
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    /** Newest first; null when no media provider answers. */
    private static List<Found> queryMediaStore(ContentResolver resolver, boolean video, List<String> mimes) {
        Uri uri = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = video
                ? new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.BUCKET_ID,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DATE_TAKEN}
                : new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.ORIENTATION};
        String selection = null;
        String[] selectionArgs = null;
        if (!mimes.isEmpty()) {
            StringBuilder sb = new StringBuilder(MediaStore.MediaColumns.MIME_TYPE).append(" IN (");
            for (int i = 0; i < mimes.size(); i++) {
                sb.append(i == 0 ? "?" : ",?");
            }
            selection = sb.append(")").toString();
            selectionArgs = mimes.toArray(new String[0]);
        }
        Cursor cursor;
        try {
            cursor = resolver.query(uri, projection, selection, selectionArgs,
                    MediaStore.MediaColumns.DATE_TAKEN + " DESC");
        } catch (RuntimeException e) {
            return null;
        }
        if (cursor == null) {
            return null;
        }
        List<Found> result = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(3);
                if (path == null || path.length() == 0) {
                    continue;
                }
                int orientation = video ? 0 : cursor.getInt(5);
                PhotoEntry entry = new PhotoEntry(cursor.getInt(1), cursor.getInt(0), cursor.getLong(4), path,
                        orientation, video);
                result.add(new Found(entry.bucketId, cursor.getString(2), entry));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    private static void scan(File dir, int depth, List<String> mimes, List<Found> images, List<Found> videos) {
        if (dir == null || depth > MAX_SCAN_DEPTH) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.getName().startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                scan(file, depth + 1, mimes, images, videos);
                continue;
            }
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            String mime = dot < 0 ? null : EXTENSION_MIME.get(name.substring(dot + 1).toLowerCase(Locale.US));
            if (mime == null || !mimes.isEmpty() && !mimes.contains(mime)) {
                continue;
            }
            boolean video = mime.startsWith("video/");
            String path = file.getAbsolutePath();
            File parent = file.getParentFile();
            int bucketId = parent.getAbsolutePath().hashCode();
            PhotoEntry entry = new PhotoEntry(bucketId, path.hashCode() & 0x7fffffff, file.lastModified(), path,
                    video ? 0 : exifOrientation(path), video);
            (video ? videos : images).add(new Found(bucketId, parent.getName(), entry));
        }
    }

    private static int exifOrientation(String path) {
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    private static List<Found> sortNewestFirst(List<Found> found) {
        Collections.sort(found, new Comparator<Found>() {
            @Override
            public int compare(Found a, Found b) {
                return Long.compare(b.entry.dateTaken, a.entry.dateTaken);
            }
        });
        return found;
    }

    private static ArrayList<AlbumEntry> group(List<Found> found, String allName, Integer[] cameraAlbumId) {
        ArrayList<AlbumEntry> albums = new ArrayList<>();
        if (found.isEmpty()) {
            return albums;
        }
        AlbumEntry all = new AlbumEntry(0, allName, found.get(0).entry);
        Map<Integer, AlbumEntry> byBucket = new LinkedHashMap<>();
        AlbumEntry camera = null;
        for (Found f : found) {
            all.addPhoto(f.entry);
            AlbumEntry album = byBucket.get(f.bucketId);
            if (album == null) {
                album = new AlbumEntry(f.bucketId, f.bucketName, f.entry);
                byBucket.put(f.bucketId, album);
                if (camera == null && f.entry.path.toLowerCase(Locale.US).contains("/dcim/camera/")) {
                    camera = album;
                    cameraAlbumId[0] = f.bucketId;
                }
            }
            album.addPhoto(f.entry);
        }
        albums.add(all);
        if (camera != null) {
            albums.add(camera);
        }
        for (AlbumEntry album : byBucket.values()) {
            if (album != camera) {
                albums.add(album);
            }
        }
        return albums;
    }
}

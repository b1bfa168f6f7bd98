package com.norvevex.haloha.utils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Tells media file types apart by the file name's extension.
 */
public class MediaFile {

    private static final Set<String> VIDEO_EXTENSIONS = new HashSet<>(Arrays.asList(
            "mp4", "m4v", "3gp", "3gpp", "3g2", "3gpp2", "mkv", "webm", "ts", "avi", "wmv", "asf",
            "mov", "flv", "mpg", "mpeg"));

    private MediaFile() {
    }

    /**
     * True when the path ends in a video extension, e.g. "/sdcard/a.MP4"; false without one.
     */
    public static boolean isVideoFileType(String path) {
        int dot = path.lastIndexOf('.');
        return dot >= 0 && VIDEO_EXTENSIONS.contains(path.substring(dot + 1).toLowerCase(Locale.ROOT));
    }
}

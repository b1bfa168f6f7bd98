/*
 * Keeps keyed values in an in-memory map and, separately, stores Serializable values as files in a
 * private application directory. Each key names one file there. Saving null deletes that file, and
 * loading a missing file gives null. Both the map and the directory are set up in onCreate, so
 * every other call needs the manager to have been created first. NLContents offers the same
 * operations as static calls on the shared instance.
 */
package com.velrinix.engine.application.manager;

import android.app.Application;
import android.content.Context;

import com.velrinix.engine.application.BaseManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ContentManager extends BaseManager {

    private static final String SERIALIZABLE_DIR = "_fly_content_serializable_dir";

    /**
     * A synchronized map so that set and get calls from several threads do not corrupt it.
     */
    private Map<String, Object> mContents;

    private File mSerializableDir;

    public static ContentManager getDefault() {
        return (ContentManager) BaseManager.NLManagers.getManager("lib.manager.content");
    }

    @Override
    protected void onCreate(final Application application) {
        super.onCreate(application);

        mSerializableDir = application.getDir(SERIALIZABLE_DIR, Context.MODE_PRIVATE);
        // Values held here live only in memory and are separate from the persistent files.
        mContents = Collections.synchronizedMap(new HashMap<String, Object>());
    }

    public void setContent(final String key, final Object content) {
        mContents.put(key, content);
    }

    /**
     * The cast is unchecked, so a wrong T fails only later, where the caller uses the value.
     */
    public <T> T getContent(final String key) {
        //noinspection unchecked
        return (T) mContents.get(key);
    }

    /**
     * Write failures are printed and swallowed; the caller cannot tell whether the save succeeded.
     */
    public void savePersistentContentQuietly(final String key, final Serializable content) {
        try {
            savePersistentContent(key, content);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void savePersistentContent(final String key, final Serializable content) throws IOException {
        // Saving null removes any stored file, so a later load returns null.
        if (content == null) {
            deletePersistentContent(key);

        } else {
            ObjectOutputStream oos = null;

            try {
                // The key is used directly as the file name, and an existing file for the same key
                // is overwritten.
                oos = new ObjectOutputStream(new FileOutputStream(new File(mSerializableDir, key)));
                oos.writeObject(content);
                oos.flush();

            } finally {
                if (oos != null) {
                    try {
                        oos.close();

                    } catch (IOException ignored) {}
                }
            }
        }
    }

    /**
     * Returns null when nothing could be loaded or when the stored object is not an instance of
     * type.
     */
    public <T> T loadPersistentContentQuietly(final String key, final Class<? extends T> type) {
        final Object content = loadPersistentContentQuietly(key);
        return content != null && type.isAssignableFrom(content.getClass()) ? type.cast(content) : null;
    }

    public Object loadPersistentContentQuietly(final String key) {
        Object object = null;

        try {
            object = loadPersistentContent(key);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return object;
    }

    public Object loadPersistentContent(final String key) throws IOException {
        Object object = null;
        final File cacheFile = new File(mSerializableDir, key);

        // A missing path or a directory gives null without raising an error.
        if (cacheFile.exists() && cacheFile.isFile()) {
            ObjectInputStream ois = null;
            FileInputStream fis = null;

            try {
                fis = new FileInputStream(new File(mSerializableDir, key));
                ois = new ObjectInputStream(fis);
                object = ois.readObject();

            } catch (FileNotFoundException | ClassNotFoundException | StreamCorruptedException e) {
                e.printStackTrace();

            } finally {
                // Closing the object stream also closes the file stream. The file stream is closed
                // directly only when the object stream could not be built over it.
                if (ois != null) {
                    try {
                        ois.close();

                    } catch (IOException ignored) {}
                } else if (fis != null) {
                    try {
                        fis.close();

                    } catch (IOException ignored) {}
                }
            }
        }

        return object;
    }

    public boolean deletePersistentContent(final String key) {
        final File cacheFile = new File(mSerializableDir, key);
        // Returns true when the file was already absent or was deleted, and false only when
        // deletion failed.
        return !cacheFile.exists() || cacheFile.delete();
    }

    /**
     * A static facade in which every method forwards to the shared instance from getDefault().
     */
    public static final class NLContents {

        private NLContents() {}

        public static void setContent(final String key, final Object content) {
            getDefault().setContent(key, content);
        }

        public static <T> T getContent(final String key) {
            return getDefault().getContent(key);
        }

        public static void savePersistentContentQuietly(final String key, final Serializable content) {
            getDefault().savePersistentContentQuietly(key, content);
        }

        public static void savePersistentContent(final String key, final Serializable content) throws IOException {
            getDefault().savePersistentContent(key, content);
        }

        public static <T> T loadPersistentContentQuietly(final String key, final Class<? extends T> type) {
            return getDefault().loadPersistentContentQuietly(key, type);
        }

        public static Object loadPersistentContentQuietly(final String key) {
            return getDefault().loadPersistentContentQuietly(key);
        }

        public static Object loadPersistentContent(final String key) throws IOException {
            return getDefault().loadPersistentContent(key);
        }

        public static boolean deletePersistentContent(final String key) {
            return getDefault().deletePersistentContent(key);
        }
    }
}

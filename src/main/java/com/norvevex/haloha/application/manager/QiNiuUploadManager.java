/*
 * Wraps one Qiniu UploadManager, created in onCreate with a fixed zone and reached by other
 * managers through getDefault. Both submitWork overloads skip the upload when the uploader is
 * missing. In that case the handler is never called.
 */
package com.norvevex.haloha.application.manager;

import android.app.Application;
import android.text.TextUtils;

import com.velrinix.engine.application.BaseManager;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

public class QiNiuUploadManager extends BaseManager {

    private UploadManager uploadManager;

    @Override
    protected void onCreate(Application application) {
        super.onCreate(application);
        initLoaderConfig();
    }

    private void initLoaderConfig() {
        Configuration configuration = new Configuration.Builder()
                .zone(FixedZone.zone1)
                .build();
        uploadManager = new UploadManager(configuration);
    }

    public static QiNiuUploadManager getDefault() {
        return (QiNiuUploadManager) NLManagers.getManager("lib.manager.upload");
    }

    /**
     * An empty or null path also skips the upload without calling the handler, so a caller waiting
     * on it gets no result.
     */
    public void submitWork(String filePath, String key, String sig, UpCompletionHandler handler, UploadOptions options) {
        if (uploadManager != null && !TextUtils.isEmpty(filePath)) {
            uploadManager.put(filePath, key, sig, handler, options);
        }
    }

    /**
     * Passes null options and, unlike the five-argument form, does not check the path.
     */
    public void submitWork(String filePath, String key, String sig, UpCompletionHandler handler) {
        if (uploadManager != null) {
            uploadManager.put(filePath, key, sig, handler, null);
        }
    }
}

/*
 * Runs the application's startup sequence as a background job task, and lets other components
 * follow its progress and its end. The task follows dynamic-configuration redirects until they
 * complete, then fetches an optional localization provider and applies both through a foreground
 * setter job. It then announces progress to listeners, fetches and stores categories, and may
 * check the login token. Launch modes are bit flags OR'd into mLaunchMode under mLaunchModeLock;
 * stopping clears bits and destroys the task once none remain. Public start, stop and registration
 * methods throw unless called on the main thread, and completion listeners receive the task's
 * result code.
 */
package com.norvevex.haloha.application.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.norvevex.haloha.bean.RxBusPassenger;
import com.norvevex.haloha.bean.UserInfo;
import com.norvevex.haloha.request.AppconfigRequest;
import com.norvevex.haloha.request.CategoryRequest;
import com.norvevex.haloha.request.CommonRequest;
import com.norvevex.haloha.request.LocalizationRequest;
import com.norvevex.haloha.request.base.HLObjectRequest;
import com.norvevex.haloha.request.base.HLRequestListener;
import com.norvevex.haloha.response.CategoryResponse;
import com.norvevex.haloha.response.NLSResponse;
import com.velrinix.common.volley.NLVolley;
import com.velrinix.engine.application.BaseManager;
import com.velrinix.engine.application.compat.ApplicationCompat;
import com.velrinix.engine.application.data.DynamicConfiguration;
import com.velrinix.engine.application.manager.ApplicationManager;
import com.velrinix.engine.application.manager.ConfigurationManager;
import com.velrinix.toolkit.assist.job.Job;
import com.velrinix.toolkit.assist.job.JobExecutor;
import com.velrinix.toolkit.assist.job.JobInterruptedException;
import com.velrinix.toolkit.assist.task.TaskError;
import com.google.gson.internal.LinkedTreeMap;

import gorden.rxbus2.RxBus;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LaunchManager extends BaseManager {

    public static final String TAG = "LaunchManager";

    /**
     * Distinct powers of two, so modes combine with | (SPLASH|SOFT = 3) and are removed one by one
     * with & ~mode in stopLaunchApplication.
     */
    public static final int LAUNCH_MODE_SPLASH = 0x1;
    public static final int LAUNCH_MODE_SOFT = 0x2;
    public static final int LAUNCH_MODE_WIDGET = 0x4;

    /**
     * Result codes handed to OnLaunchCompletedListener; doInBackground returns one of these, and
     * onError maps any failure to LAUNCH_RESULT_FAILED.
     */
    public static final int LAUNCH_RESULT_SUCCESS = 0;
    public static final int LAUNCH_RESULT_FAILED = 1;
    public static final int LAUNCH_RESULT_CANCELED = 2;
    public static final int LAUNCH_RESULT_FAILED_GEO = 3;

    /**
     * Static initializers run in textual order, so this counter yields IDLE = -1,
     * CONFIGURATION_LOADED = 0 and COUNT_LAUNCH_PROGRESSES = 1.
     */
    private static int sLaunchProgressCounter = -1;

    public static final int LAUNCH_PROGRESS_IDLE = sLaunchProgressCounter;
    public static final int LAUNCH_PROGRESS_CONFIGURATION_LOADED = nextLaunchProgressCounter();
    public static final int COUNT_LAUNCH_PROGRESSES = nextLaunchProgressCounter();

    /**
     * Pre-increment returns the new value, so each call hands out the next progress number.
     */
    private static int nextLaunchProgressCounter() {
        return ++sLaunchProgressCounter;
    }

    private static final long SOFT_BOOT_MINIMUM_INTERVAL = Long.parseLong("60000");
    private static final long SOFT_BOOT_REFRESH_INTERVAL = Long.parseLong("3600000");

    /**
     * Guards only mLaunchMode, so getCurrentLaunchMode returns a consistent value from any thread.
     */
    private final Object mLaunchModeLock = new Object();
    /**
     * Uptime at which the splash was last shown; 0 means not shown since process start, which
     * isSplashRequested relies on.
     */
    private long mSplashShownTime;
    private int mLaunchMode;
    /**
     * The running launch task, or null when none is running; a non-null task makes
     * startLaunchApplication report progress instead of starting another.
     */
    private LaunchTask mLaunchTask;
    private long mLaunchCompletedTime;
    private boolean mSoftBootRequested;
    private boolean mApplicationUIStarted;
    private Logger mLogger = LoggerFactory.getLogger(TAG);

    /**
     * Looks the manager up by its registry key; the cast throws ClassCastException if another
     * manager type is registered under that key.
     */
    public static LaunchManager getDefault() {
        return (LaunchManager) NLManagers.getManager("lib.manager.launch");
    }

    @Override
    protected void onCreate(Application application) {
        super.onCreate(application);
        // Registers the UI callbacks so that destroying the application UI stops splash and soft
        // launches.
        ApplicationCompat.registerActivityLifecycleCallbacks(application,
                mApplicationUILifecycleCallbacks);
    }

    /**
     * A splash is always wanted before the application is initialized; afterwards it is wanted
     * only if notifySplashShown was never called.
     */
    public boolean isSplashRequested() {
        if (!ApplicationManager.getDefault().isApplicationInitialized()) {
            return true;
        }
        return mSplashShownTime == 0;
    }

    public void notifySplashShown() {
        mSplashShownTime = SystemClock.uptimeMillis();
    }

    /**
     * Returns the running task's progress when one exists, otherwise starts a task and returns
     * LAUNCH_PROGRESS_IDLE (-1).
     */
    public int startLaunchApplication(int mode) throws IllegalStateException {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new IllegalStateException("startLaunchApplication can only be called in main thread.");
        }

        mLogger.debug("LaunchManager::startLaunchApplication({})", mode);

        mSoftBootRequested = false;

        // stopLaunchApplication(0) clears every mode bit and destroys any running task, so a
        // splash launch always starts a fresh task.
        if ((mode & LAUNCH_MODE_SPLASH) != 0) {
            stopLaunchApplication(0);
        }

        synchronized (mLaunchModeLock) {
            mLaunchMode |= mode;
        }

        // Progress is read under the listener set's lock, the same lock
        // notifyLaunchProgressChanged holds while writing it, so the caller sees a value matching
        // the last broadcast.
        if (mLaunchTask != null) {
            synchronized (mOnLaunchProgressChangedListeners) {
                return mLaunchTask.getCurrentLaunchProgress();
            }
        }

        mLaunchTask = new LaunchTask();
        mLaunchTask.execute();

        return LaunchManager.LAUNCH_PROGRESS_IDLE;
    }

    public void stopLaunchApplication(int mode) throws IllegalStateException {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new IllegalStateException("stopLaunchApplication can only be called in main thread.");
        }

        mLogger.debug("LaunchManager::stopLaunchApplication({})", mode);

        synchronized (mLaunchModeLock) {
            // Mode 0 means stop everything, because ~0 would clear nothing. Example: mLaunchMode =
            // 7 and mode = SPLASH|SOFT (3) gives 7 & ~3 = 4, so the widget mode and its task
            // survive.
            mLaunchMode &= (mode != 0 ? ~mode : 0);
        }

        // Any soft launch still queued on the handler is dropped on every stop, whatever the mode.
        getHandler().removeCallbacks(mSoftBootCallback);

        // The task is destroyed only when no mode bit remains, so one caller stopping its mode
        // does not cancel a launch another mode still needs.
        if (getCurrentLaunchMode() == 0 && mLaunchTask != null) {
            mLaunchTask.destroy();
            mLaunchTask = null;
        }

    }

    public int getCurrentLaunchMode() {
        synchronized (mLaunchModeLock) {
            return mLaunchMode;
        }
    }

    /**
     * The callback runs later on the manager's handler; startLaunchApplication throws unless that
     * handler's thread is the main thread.
     */
    public void startSoftLaunch() {
        if (mSoftBootCallback != null){
            getHandler().post(mSoftBootCallback);
        }
    }

    private final ApplicationCompat.ApplicationUILifecycleCallbacks mApplicationUILifecycleCallbacks =
            new ApplicationCompat.ApplicationUILifecycleCallbacks() {

        @Override
        public void onApplicationUIStarted(Activity activity) {
            mApplicationUIStarted = true;
            ApplicationManager.getDefault().isApplicationInitialized();
        }

        @Override
        public void onApplicationUIDestroyed(Activity activity) {
            // Clears splash and soft modes only, so a widget launch keeps running after the UI is
            // destroyed.
            mApplicationUIStarted = false;
            stopLaunchApplication(LAUNCH_MODE_SPLASH | LAUNCH_MODE_SOFT);
        }

        @Override
        public void onApplicationUIStopped(Activity activity) {
        }
    };

    /**
     * Public so other code can post or remove it; stopLaunchApplication removes pending posts of
     * it.
     */
    public final Runnable mSoftBootCallback = new Runnable() {
        @Override
        public void run() {
            mSoftBootRequested = false;
            startLaunchApplication(LAUNCH_MODE_SOFT);
        }
    };

    /**
     * Keeps registration order and ignores duplicates; its monitor also guards the task's current
     * progress value.
     */
    private final Set<OnLaunchProgressChangedListener> mOnLaunchProgressChangedListeners =
            new LinkedHashSet<>();

    /**
     * The returned status becomes the status of the foreground job that delivered the progress.
     */
    public interface OnLaunchProgressChangedListener {
        Job.Status onLaunchProgressChanged(
                Job.ForegroundJob job, int launchProgress);
    }

    public void registerOnLaunchProgressChangedListener(
            OnLaunchProgressChangedListener listener)
                    throws IllegalStateException {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new IllegalStateException(
                    "registerOnLaunchProgressChangedListener can only be called in main thread.");
        }
        // Null listeners are never stored, which BaseListenerJob relies on when it checks
        // membership.
        synchronized (mOnLaunchProgressChangedListeners) {
            if (listener != null) {
                mOnLaunchProgressChangedListeners.add(listener);
            }
        }
    }

    public void unregisterOnLaunchProgressChangedListener(
            OnLaunchProgressChangedListener listener)
                    throws IllegalStateException {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new IllegalStateException(
                    "unregisterOnLaunchProgressChangedListener can only be called in main thread.");
        }
        if (listener != null) {
            synchronized (mOnLaunchProgressChangedListeners) {
                mOnLaunchProgressChangedListeners.remove(listener);
            }
        }
    }

    /**
     * Returns true when there were no listeners or at least one listener was still registered when
     * its job ran; the caller turns false into LAUNCH_RESULT_CANCELED.
     */
    private boolean notifyLaunchProgressChanged(LaunchTask launchTask,
                                                JobExecutor jobExecutor, int positionProgress)
                                                        throws JobInterruptedException {
        mLogger.debug("LaunchManger::notifyLaunchProgressChanged({})", positionProgress);
        boolean applied = false;
        NotifyLaunchProgressChangedJob broadcastJob;
        Object[] copiedListeners = null;
        boolean changed = false;
        // The snapshot and the progress update share one critical section, so
        // startLaunchApplication cannot see the new progress with an older listener set.
        synchronized (mOnLaunchProgressChangedListeners) {

            if (mOnLaunchProgressChangedListeners.size() > 0) {
                copiedListeners = mOnLaunchProgressChangedListeners.toArray();
            }
            launchTask.setCurrentLaunchProgress(positionProgress);
        }
        if (copiedListeners != null) {
            // One job per listener; its result is read right after execute, so the loop relies on
            // execute having run the job by then.
            for (Object listener : copiedListeners) {
                // The live set is passed, not the copy, so the job can skip a listener
                // unregistered between the snapshot and its run.
                broadcastJob = new NotifyLaunchProgressChangedJob(
                        mOnLaunchProgressChangedListeners, positionProgress);

                broadcastJob.apply((OnLaunchProgressChangedListener) listener);
                jobExecutor.execute(broadcastJob);
                applied = true;
                changed |= (broadcastJob.getJobResult() == -1);
            }
        }
        // Fails only when listeners were notified and none of them handled the progress.
        return !applied || changed;

    }

    private static class NotifyLaunchProgressChangedJob
            extends BaseListenerJob<OnLaunchProgressChangedListener> {

        private final int mLaunchProgress;

        public NotifyLaunchProgressChangedJob(Set<OnLaunchProgressChangedListener>
                                                                                            listener, int positionProgress)
        {
            super(listener);
            mLaunchProgress = positionProgress;
        }

        @Override
        protected Job.Status call(OnLaunchProgressChangedListener listener) {
            return listener.onLaunchProgressChanged(this, mLaunchProgress);
        }
    }

    /**
     * Maps set() to the job-result convention used throughout: -1 for success, -2 for failure;
     * callers treat anything other than -1 as failure.
     */
    static abstract class BaseSetterJob extends Job.ForegroundJob {

        @Override
        protected Status onStart() throws InterruptedException {
            setJobResult(set() ? -1 : -2);
            return Status.FINISHED;
        }

        protected abstract boolean set();
    }

    static abstract class BaseListenerJob<Listener> extends Job.ForegroundJob {

        private final Set<Listener> mListenersSet;
        private Listener mListener;

        public BaseListenerJob(Set<Listener> listener) {
            mListenersSet = listener;
        }

        @Override
        protected Status onStart() throws InterruptedException {
            // An unregistered listener ends the job without touching its result, so
            // notifyLaunchProgressChanged does not count it as delivered.
            synchronized (mListenersSet) {
                if (!mListenersSet.contains(mListener))
                    return Status.FINISHED;
            }
            // Marks delivery before calling, so the result is -1 whatever status the listener
            // returns.
            setJobResult(-1);
            return call(mListener);
        }

        protected abstract Status call(Listener listener);

        /**
         * Must be called before the job runs; otherwise mListener is null, contains(null) is false
         * because nulls are never added, and the job finishes silently.
         */
        void apply(Listener listener) {

            mListener = listener;
        }
    }

    /**
     * Runs one Volley request on a background job and blocks until the RequestFuture receives its
     * response or error.
     */
    static class RequestJob<Result> extends Job.BackgroundJob {

        private final RequestFuture<Result> mFuture;
        private Request<?> mRequest;
        private Result mResult;

        static <E> RequestJob<E> newJob() {
            return new RequestJob<>();
        }

        private RequestJob() {
            mFuture = RequestFuture.newFuture();
        }

        /**
         * Call before execution; the future is tied to the request, so cancelling the future also
         * cancels the request in Volley.
         */
        RequestJob<Result> setRequest(Request<?> request) {
            mRequest = request;
            mFuture.setRequest(mRequest);
            return this;
        }

        Result getResult() {
            return mResult;
        }

        RequestFuture<Result> getFuture() {
            return mFuture;
        }

        @Override
        protected Status onStart() throws InterruptedException {
            // Only works if the request was built with getFuture() as its listener, as every
            // caller here does; otherwise get() would wait without a result.
            NLVolley.getRequestQueue().add(mRequest);
            Result result = null;
            try {
                // Interruption or a delivered error leaves result null, and a null response also
                // counts as failure (-2).
                result = mFuture.get();
            } catch (InterruptedException | ExecutionException ex) {
                trackException(this, ex);
            }
            mResult = result;
            setJobResult(result != null ? -1 : -2);
            return Status.FINISHED;
        }

        @Override
        protected void onCancel() {
            mFuture.cancel(true);
            setJobResult(-2);
            finishJob();
        }

        /**
         * Logs only the simple class names of the job and exception, then prints the full stack
         * trace.
         */
        private static void trackException(Object target, Exception ex) {
            String targetName = target.getClass().getSimpleName();
            String exceptionName = ex.getClass().getSimpleName();
            Logger logger = LoggerFactory.getLogger("LaunchManager");
            logger.error("Failed to execute job. " +
                    "Target: " + targetName + ", " +
                    "Exception: " + exceptionName);
            ex.printStackTrace();
        }
    }



    /**
     * Inner class filled in by LaunchTask before it runs; set() always returns true, so the job
     * result is always -1 unless set() throws.
     */
    class SetConfigurationJob extends BaseSetterJob {

        DynamicConfiguration configuration;
        ConfigurationManager.LocalizationProvider localizationProvider;
        DynamicConfiguration.Testings configurationTestings;

        @Override
        protected boolean set() {
            // The localization provider is installed only when one was fetched; a null provider
            // leaves the current one in place.
            if (localizationProvider != null)
                ConfigurationManager.getDefault()
                        .setLocalizationProvider(2, localizationProvider);
            ConfigsVersionManager.HLDatas.notifyConfigurationLoaded(configuration, configurationTestings);
            return true;
        }
    }


    /**
     * setChannels must be called first, otherwise set() saves a null category response.
     */
    static class SetContentsJob extends BaseSetterJob {

        private CategoryResponse categorys;

        public void setChannels(CategoryResponse channels) {
            categorys = channels;
        }

        @Override
        protected boolean set() {
            ConfigsVersionManager.HLDatas.saveCategorys(categorys);
            return true;
        }
    }

    /**
     * Each step that fails returns at once, so later steps run only after earlier ones succeeded.
     */
    private class LaunchTask extends BaseJobTask<Integer> {

        /**
         * Written by notifyLaunchProgressChanged and read by startLaunchApplication, both under
         * the listener set's lock.
         */
        private int mCurrentLaunchProgress;

        @Override
        protected Integer doInBackground(JobExecutor executor) throws JobInterruptedException {

            // The redirect starts from the configured feed and carries the device id and version
            // name, which it can use when computing redirects.
            ConfigurationManager.ConfigurationRedirect configurationRedirect =
                    new ConfigurationManager.ConfigurationRedirect(
                            ConfigurationManager.NLConfigurations.getParam("dynamic_configuration_feed"));
            configurationRedirect.setDeviceId(DeviceManager.getDefault().getDeviceId());
            configurationRedirect.setApplicationVersionName(DeviceManager.getDefault().getApplicationVersionName());

            // Each pass fetches the current feed, stores the result and lets computeRedirect
            // decide whether another feed must be followed; any failed fetch ends the launch as
            // failed.
            while (!configurationRedirect.isCompleted()) {
                RequestJob<DynamicConfiguration> requestJob = RequestJob.newJob();
                executor.execute(requestJob.setRequest(new AppconfigRequest(
                        configurationRedirect.getConfigurationFeed(), requestJob.getFuture())));
                if (requestJob.getJobResult() != -1) {
                    return LAUNCH_RESULT_FAILED;
                }
                DynamicConfiguration sourceConfiguration = requestJob.getResult();
                configurationRedirect.setConfiguration(sourceConfiguration);
                configurationRedirect.computeRedirect();
                if (configurationRedirect.hasTestings()) {
                    RequestJob<DynamicConfiguration.Testings> requestTestingsJob = RequestJob.newJob();
                }
            }

            ConfigurationManager.LocalizationProvider localizationProvider = null;
            // A null feed skips the localization request, leaving the provider null, which
            // SetConfigurationJob then skips.
            String localizationFeed = configurationRedirect.getLocalizationFeed();

            if (localizationFeed != null) {
                RequestJob<ConfigurationManager.LocalizationProvider> localizationRequestJob
                        = RequestJob.newJob();
                executor.execute(localizationRequestJob.setRequest(
                        new LocalizationRequest(localizationFeed,
                                localizationRequestJob.getFuture())));
                if (localizationRequestJob.getJobResult() != -1) {
                    return LAUNCH_RESULT_FAILED;
                }
                localizationProvider = localizationRequestJob.getResult();
            }

            SetConfigurationJob setConfigJob = new SetConfigurationJob();
            // The last configuration and testings of the redirect chain are applied, not the
            // first.
            DynamicConfiguration configuration = configurationRedirect.getLastConfiguration();
            setConfigJob.configuration = configuration;
            setConfigJob.configurationTestings = configurationRedirect.getLastTestings();
            setConfigJob.localizationProvider = localizationProvider;
            executor.execute(setConfigJob);
            if (setConfigJob.getJobResult() != -1) {
                return LAUNCH_RESULT_FAILED;
            }
            // Broadcasts progress 0 after the configuration is applied and before categories are
            // fetched.
            if (!notifyLaunchProgressChanged(this, executor, LaunchManager.LAUNCH_PROGRESS_CONFIGURATION_LOADED)) {
                return LAUNCH_RESULT_CANCELED;
            }

            RequestJob<CategoryResponse> categoryRequestJob = RequestJob.newJob();
            String categorySupport = ConfigurationManager.NLConfigurations.getParam("hl.app.settings", "categorySupport");
            // A missing or empty setting falls back to "1", so the URL ends in ?support=1.
            if (TextUtils.isEmpty(categorySupport)) categorySupport = "1";
            // Submitted and then awaited, so the task blocks here until the category request
            // finishes.
            executor.submit(categoryRequestJob.setRequest(new CategoryRequest(
                            ConfigurationManager.NLConfigurations.getUrl("hl.feed.workscategories")+"?support="+categorySupport,
                            categoryRequestJob.getFuture())));
            if (executor.await(categoryRequestJob).getJobResult() != -1) {
                return LAUNCH_RESULT_FAILED;
            }

            SetContentsJob setChannelJob = new SetContentsJob();
            setChannelJob.setChannels(categoryRequestJob.getResult());
            executor.execute(setChannelJob);
            if (setChannelJob.getJobResult() != -1) {
                return LAUNCH_RESULT_FAILED;
            }

            // The interval is in seconds; a missing or unparsable value throws
            // NumberFormatException and leaves 0, so the check runs whenever any time has passed.
            // Example: "600" checks only after more than 600000 ms.
            String strInterval = ConfigurationManager.NLConfigurations.getParam("hl.service.interval","checkToken");
            long interval = 0;
            try {
                interval = Long.parseLong(strInterval);
            }catch (NumberFormatException e) {
                e.printStackTrace();
            }
            long lastCheckTime = ShareDataManager.getDefault().getLastCheckTime();
            final long currentTimeMillis = System.currentTimeMillis();

            // Math.abs counts a backward clock change as elapsed time, so moving the clock back
            // also triggers a check.
            if (AuthenticationManager.HLAccess.hasLogined() && Math.abs(currentTimeMillis - lastCheckTime) > interval*1000) {
                RequestJob<NLSResponse<LinkedTreeMap<String, String>>> checkTokenJob = RequestJob.newJob();

                CommonRequest<NLSResponse<LinkedTreeMap<String, String>>> checkTokenRequest =
                        new CommonRequest<>(ConfigurationManager.NLConfigurations.getUrl("hl.service.checkToken"), new HLRequestListener<NLSResponse<LinkedTreeMap<String, String>>>() {
                            @Override
                            public void onResponse(NLSResponse<LinkedTreeMap<String, String>> response) {

                                if (TextUtils.equals(response.getCode(), "sig_expired")) {
                                    //sig值过期，应当更新
                                    UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();

                                    // The new sig is stored only when the response carries a data
                                    // map; otherwise the saved user info is left unchanged.
                                    LinkedTreeMap<String, String> dataMap = response.getData();
                                    if (dataMap != null) {
                                        userInfo.setSig(dataMap.get("sig"));
                                        ShareDataManager.getDefault().saveUserInfo(userInfo);
                                    }
                                } else if (TextUtils.equals(response.getCode(), "expired")) {
                                    //token过期，应当重新登录
                                    RxBus.get().send(new RxBusPassenger(RxBusPassenger.RxBusType.TOKEN_EXPIRED,null));
                                    AuthenticationManager.HLAccess.logOut();
                                    HLObjectRequest.cleanRequestHeader();
                                }

                                // Saved for every delivered response but not on errors, so a
                                // failed check is retried on the next launch.
                                ShareDataManager.getDefault().saveLastCheckTime(currentTimeMillis);
                                // Forwarding to the future completes mFuture.get() in
                                // RequestJob.onStart, ending the job.
                                checkTokenJob.getFuture().onResponse(response);
                            }

                            @Override
                            public void onError(VolleyError error, String errorMsg) {
                                // Delivering the error makes get() throw ExecutionException, so
                                // the job's result becomes -2.
                                checkTokenJob.getFuture().onErrorResponse(error);
                            }
                        });
                checkTokenRequest.setGenericType(NLSResponse.class);
                executor.execute(checkTokenJob.setRequest(checkTokenRequest));

                // The result is read but not checked, so a failed token check does not change the
                // launch result.
                executor.await(checkTokenJob).getJobResult();


            }

            return LAUNCH_RESULT_SUCCESS;
        }

        @Override
        protected void onPostExecute(Integer result, boolean cancelled) {
            // Cancelled or not, the computed result goes through onLaunchCompleted.
            onLaunchCompleted(result);
        }

        @Override
        protected void onError(TaskError error, boolean cancelled) {
            // Any error raised by doInBackground is reported to listeners as LAUNCH_RESULT_FAILED.
            onLaunchCompleted(LAUNCH_RESULT_FAILED);
        }

        int getCurrentLaunchProgress() {
            return mCurrentLaunchProgress;
        }

        void setCurrentLaunchProgress(int launchProgress) {
            mCurrentLaunchProgress = launchProgress;

        }

        /**
         * Clears every mode and destroys the task first, so the next start creates a new task;
         * only success records the completion time and marks the application initialized, after
         * which isSplashRequested depends on mSplashShownTime alone.
         */
        private void onLaunchCompleted(int launchResult) {
            mLogger.debug("LaunchManger::onLaunchCompleted({})",  launchResult);
            stopLaunchApplication(0);
            if (launchResult == LAUNCH_RESULT_SUCCESS) {
                mLaunchCompletedTime = SystemClock.uptimeMillis();
                ApplicationManager.getDefault().notifyApplicationInitialized();
            }
            // Iterates over an array copy, so a listener can unregister itself inside its callback
            // without a ConcurrentModificationException.
            for (OnLaunchCompletedListener listener
                    : mOnLaunchCompletedListeners.toArray(new OnLaunchCompletedListener[0]))
                listener.onLaunchCompleted(launchResult);
        }
    }

    public interface OnLaunchCompletedListener {
        void onLaunchCompleted(int result);
    }

    /**
     * Ordered and free of duplicates; it has no lock, while register and unregister throw unless
     * called on the main thread.
     */
    private final Set<OnLaunchCompletedListener> mOnLaunchCompletedListeners =
            new LinkedHashSet<>();

    public void registerOnLaunchCompletedListener(OnLaunchCompletedListener listener)
            throws IllegalStateException {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new IllegalStateException(
                    "registerOnLaunchCompletedListener can only be called in main thread.");
        }
        if (listener != null) {
            mOnLaunchCompletedListeners.add(listener);
        }
    }

    public void unregisterOnLaunchCompletedListener(OnLaunchCompletedListener listener)
            throws IllegalStateException {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new IllegalStateException(
                    "unregisterOnLaunchCompletedListener can only be called in main thread.");
        }
        if (listener != null) {
            mOnLaunchCompletedListeners.remove(listener);
        }
    }

}

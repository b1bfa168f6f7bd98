/*
 * Base class for application-wide managers held in a static registry that keeps binding order.
 * BaseApplication binds managers by id, then NLManagers.dispatchCreate gives each bound manager
 * its id, the application, one main-thread Handler, one cached thread pool and one TaskContext,
 * all shared, before calling its onCreate. Post-create and configuration changes are dispatched
 * the same way, in binding order. The getters return null until dispatchCreate has run, and the
 * nested task classes take the shared executor and context from their enclosing manager.
 */
package com.velrinix.engine.application;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.velrinix.toolkit.assist.task.Task;
import com.velrinix.toolkit.assist.task.TaskContext;
import com.velrinix.toolkit.assist.task.impl.JobTask;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class BaseManager {

    /**
     * These fields are package-private so NLManagers can assign them; they stay null until
     * dispatchCreate runs.
     */
    String mId;
    Application mApplication;
    Handler mHandler;
    Executor mExecutor;
    TaskContext mTaskContext;

    public final String getId() {
        return mId;
    }

    public final Application getApplication() {
        return mApplication;
    }

    /**
     * Throws NullPointerException if called before dispatchCreate has set mApplication.
     */
    public final Resources getResources() {
        return mApplication.getResources();
    }

    public final Handler getHandler() {
        return mHandler;
    }

    public final Executor getExecutor() {
        return mExecutor;
    }

    public final TaskContext getTaskContext() {
        return mTaskContext;
    }

    protected void onCreate(Application application) {
        // default implementation ignored
    }

    protected void onPostCreate(Application application) {
        // default implementation ignored
    }

    protected void onConfigurationChanged(Application application, Configuration configuration) {
        // default implementation ignored
    }

    /**
     * This is an inner class, not a static one, so the no-arg constructor reads the enclosing
     * manager's context and executor. A task created before dispatchCreate therefore receives
     * nulls.
     */
    protected abstract class BaseTask<Result> extends Task<Result> {

        public BaseTask() {
            this(BaseManager.this.mTaskContext, BaseManager.this.mExecutor);
        }

        public BaseTask(TaskContext context, Executor executor) {
            super(context);
            setExecutor(executor);
        }

        @Override
        protected boolean onPreExecute(boolean initialRun) {
            return true;
        }
    }

    public abstract class BaseJobTask<Result> extends JobTask<Result> {

        public BaseJobTask() {
            this(BaseManager.this.mTaskContext, BaseManager.this.mExecutor);
        }

        public BaseJobTask(TaskContext context, Executor executor) {
            super(context);
            setExecutor(executor);
        }

        @Override
        protected boolean onPreExecute(boolean initialRun) {
            return true;
        }
    }

    public static final class NLManagers {

        /**
         * LinkedHashMap keeps insertion order, so each dispatch loop visits managers in the order
         * they were bound. Rebinding an existing id replaces the value but keeps that id's
         * original position.
         */
        private static final Map<String, BaseManager> MANAGERS = new LinkedHashMap<>();

        private NLManagers() {
            // private constructor
        }

        /**
         * Returns null for an id that was never bound.
         */
        public static BaseManager getManager(String id) {
            return MANAGERS.get(id);
        }

        /**
         * Returns the live map, not a copy, so changes made by callers alter the registry itself.
         */
        public static Map<String, BaseManager> getManagers() {
            return MANAGERS;
        }

        public static void bindManager(String id, BaseManager manager) {
            MANAGERS.put(id, manager);
        }

        /**
         * Each call builds a new handler, thread pool and task context. A manager bound after this
         * call never has its fields set or its onCreate invoked.
         */
        public static void dispatchCreate(Application application) {
            final Handler handler = new Handler(Looper.getMainLooper());
            final ExecutorService executor = Executors.newCachedThreadPool(new ApplicationBackgroundTasksThreadFactory());
            final TaskContext taskContext = new TaskContext();

            for (Map.Entry<String, BaseManager> entry : MANAGERS.entrySet()) {
                final String id = entry.getKey();
                final BaseManager baseManager = entry.getValue();
                baseManager.mId = id;
                baseManager.mApplication = application;
                baseManager.mHandler = handler;
                baseManager.mExecutor = executor;
                baseManager.mTaskContext = taskContext;
                baseManager.onCreate(application);
            }
        }

        public static void dispatchPostCreate(Application application) {
            for (BaseManager baseManager : MANAGERS.values()) {
                baseManager.onPostCreate(application);
            }
        }

        public static void dispatchConfigurationChanged(Application application, Configuration configuration) {
            for (BaseManager baseManager : MANAGERS.values()) {
                baseManager.onConfigurationChanged(application, configuration);
            }
        }
    }

    private static class ApplicationBackgroundTasksThreadFactory implements ThreadFactory {

        /**
         * The counter starts at 1, so threads are named Application Background Task #1, #2 and so
         * on. getAndIncrement keeps the numbers unique when the pool creates threads concurrently.
         */
        private final AtomicInteger mCounter = new AtomicInteger(1);

        @Override
        public Thread newThread(@NonNull Runnable runnable) {
            return new Thread(runnable, "Application Background Task #" + mCounter.getAndIncrement());
        }
    }
}

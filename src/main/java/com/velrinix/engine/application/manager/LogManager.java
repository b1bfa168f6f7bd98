/*
 * Turns logging through NLslfLog on or off from the debugLog parameter of the dynamic
 * configuration. onCreate installs a log control that reads mDebug on every check. onPostCreate
 * reads the parameter once and then again on each configuration change. NLLog gives short static
 * methods that send text to the SLF4J logger for a tag.
 */
package com.velrinix.engine.application.manager;

import android.app.Application;

import com.velrinix.engine.application.BaseManager;
import com.velrinix.engine.application.data.DynamicConfiguration;
import com.velrinix.toolkit.util.ParseUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.impl.NLslfLog;
import org.slf4j.impl.NLslfLogControl;

/**
 * 日志管理器，根据动态配置控制是否输出日志。
 *
 */
public class LogManager extends BaseManager {

    public static LogManager getDefault() {
        return (LogManager) NLManagers.getManager("lib.manager.log");
    }

    private boolean mDebug;

    @Override
    protected void onCreate(Application application) {
        super.onCreate(application);

        // The control ignores tag and level, so every level is allowed or suppressed together.
        NLslfLog.setLogControl(new NLslfLogControl() {

            @Override
            public boolean isLoggable(String tag, int level) {
                return LogManager.this.mDebug;
            }

        });
    }

    @Override
    protected void onPostCreate(Application application) {
        super.onPostCreate(application);

        // Until this first read runs, mDebug is false and the control reports nothing as loggable.
        onDynamicConfigurationChanged(ConfigurationManager.getDefault());// 初始化一次.

        // 并监听动态配置的改变。
        ConfigurationManager.getDefault().registerOnDynamicConfigurationChangedListener(
                new ConfigurationManager.OnDynamicConfigurationChangedListener() {

                    @Override
                    public void onDynamicConfigurationChanged(ConfigurationManager configuraionManager,
                            DynamicConfiguration dc, boolean force) {
                        LogManager.this.onDynamicConfigurationChanged(configuraionManager);
                    }

                });
    }

    public boolean isDebugLog() {
        return mDebug;
    }

    protected void onDynamicConfigurationChanged(ConfigurationManager configuraionManager) {
        // The parsed value replaces the flag, and the control installed in onCreate sees it on its
        // next check.
        this.mDebug = ParseUtil.parseBoolean(configuraionManager.getParam("debugLog"), true); // 默认需要调试
    }

    /**
     * 日志快捷使用类。
     *
     *
     */
    public static final class NLLog {

        private NLLog() {
        }

        public static Logger getLogger(String tag) {
            return LoggerFactory.getLogger(tag);
        }

        /**
         * v maps to trace, the lowest SLF4J level.
         */
        public static void v(String tag, String text) {
            getLogger(tag).trace(text);
        }

        public static void d(String tag, String text) {
            getLogger(tag).debug(text);
        }

        public static void i(String tag, String text) {
            getLogger(tag).info(text);
        }

        public static void w(String tag, String text) {
            getLogger(tag).warn(text);
        }

        public static void e(String tag, String text) {
            getLogger(tag).error(text);
        }
    }

}

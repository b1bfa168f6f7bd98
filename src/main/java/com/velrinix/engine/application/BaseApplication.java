/*
 * Android application entry point that builds the manager registry at startup and forwards
 * configuration changes to it. On create it binds its managers, lets each one initialise, sets up
 * Volley networking with a user agent and a certificate flag, then runs each manager's post-create
 * step. Subclasses extend onBindManagers to register more managers before the dispatch loops run.
 */
package com.velrinix.engine.application;

import static com.velrinix.engine.BaseConstants.MANAGER_APPLICATION;
import static com.velrinix.engine.BaseConstants.MANAGER_CONFIGURATION;
import static com.velrinix.engine.BaseConstants.MANAGER_CONTENT;
import static com.velrinix.engine.BaseConstants.MANAGER_DATE;
import static com.velrinix.engine.BaseConstants.MANAGER_LOG;

import android.app.Application;
import android.content.res.Configuration;

import com.velrinix.common.volley.NLVolley;
import com.velrinix.engine.application.manager.ApplicationManager;
import com.velrinix.engine.application.manager.ConfigurationManager;
import com.velrinix.engine.application.manager.ContentManager;
import com.velrinix.engine.application.manager.DateManager;
import com.velrinix.engine.application.manager.LogManager;
import com.velrinix.toolkit.util.DeviceUtil;
import com.velrinix.toolkit.util.ParseUtil;

public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        deploy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        BaseManager.NLManagers.dispatchConfigurationChanged(this, newConfig);
    }

    /**
     * Binding must come first, because dispatchCreate only fills in managers already in the map.
     * initVolley sits between the two dispatches, so every onPostCreate hook runs after Volley is
     * initialised.
     */
    private void deploy() {
        onBindManagers();
        BaseManager.NLManagers.dispatchCreate(this);
        initVolley();
        BaseManager.NLManagers.dispatchPostCreate(this);
    }

    protected void initVolley() {
        final String userAgent = DeviceUtil.getNLUserAgent(this);
        // The param is read as text and parsed with false as the fallback passed to parseBoolean.
        final String trustAllCertificates = ConfigurationManager.NLConfigurations.getParam("trustAllCertificates");
        NLVolley.init(this, userAgent, ParseUtil.parseBoolean(trustAllCertificates, false));
    }

    /**
     * An override that does not call super leaves these five managers unbound. Binding order here
     * is the order the dispatch loops visit them.
     */
    protected void onBindManagers() {
        bindManager(MANAGER_APPLICATION, new ApplicationManager());
        bindManager(MANAGER_CONFIGURATION, new ConfigurationManager());
        bindManager(MANAGER_CONTENT, new ContentManager());
        bindManager(MANAGER_DATE, new DateManager());
        bindManager(MANAGER_LOG, new LogManager());
    }

    protected final void bindManager(String id, BaseManager manager) {
        BaseManager.NLManagers.bindManager(id, manager);
    }
}

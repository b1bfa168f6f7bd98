/*
 * Collects page, tab and param elements from an XML resource into a DefaultBuiltInConfiguration.
 * Callers set it up with the setters first and then call parse; each call builds a new
 * configuration from scratch. Params are always read. Pages and tabs are read only when their
 * factory is set, and that factory also decides their concrete classes.
 */
package com.velrinix.engine.application.data.impl;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import com.velrinix.engine.application.collection.NLDataFactory;
import com.velrinix.engine.application.data.BuiltInConfiguration;
import com.velrinix.engine.application.data.impl.DefaultBuiltInConfiguration.AbstractPage;
import com.velrinix.engine.application.data.impl.DefaultBuiltInConfiguration.AbstractPagesFactory;
import com.velrinix.engine.application.data.impl.DefaultBuiltInConfiguration.AbstractTab;
import com.velrinix.engine.application.data.impl.DefaultBuiltInConfiguration.AbstractTabsFactory;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the built-in configuration from an XML resource:
 * <pre>
 * &lt;configuration&gt;
 *     &lt;param name="deviceType" value="8"/&gt;
 *     &lt;page id="settings" class="com.example.SettingsFragment"/&gt;
 *     &lt;tab tag="main"/&gt;
 * &lt;/configuration&gt;
 * </pre>
 * Elements are found at any depth and others are skipped. A param's value is a plain string, or
 * "$string/name" for a string resource and "$nlkey/key" for a localization key (the data factory
 * reads these). Tabs are listed by tag in document order. Without an XML resource (0) the
 * configuration is empty.
 */
public class DefaultBuiltInConfigurationParser {

    private int mXml;
    /**
     * Needed by parse whenever the XML id is nonzero.
     */
    private Resources mResources;
    /**
     * Used only for params; pages and tabs come from their own factories.
     */
    private NLDataFactory mDataFactory = NLDataFactory.DEFAULT;
    private AbstractTabsFactory mTabsFactory;
    private AbstractPagesFactory mPagesFactory;

    public void setXml(int xmlRes) {
        mXml = xmlRes;
    }

    public void setResources(Resources resources) {
        mResources = resources;
    }

    public void setDataFactory(NLDataFactory dataFactory) {
        mDataFactory = dataFactory;
    }

    public void setTabsFactory(AbstractTabsFactory tabsFactory) {
        mTabsFactory = tabsFactory;
    }

    public void setPagesFactory(AbstractPagesFactory pagesFactory) {
        mPagesFactory = pagesFactory;
    }

    /**
     * @throws IllegalStateException if the resource is not well-formed XML
     */
    public BuiltInConfiguration parse() {
        final DefaultBuiltInConfiguration configuration = new DefaultBuiltInConfiguration();
        // Returns before touching mResources, so no resources are needed for an empty
        // configuration.
        if (mXml == 0) {
            return configuration;
        }

        final XmlResourceParser parser = mResources.getXml(mXml);
        try {
            // Walks every event from the start of the document but inspects only start tags.
            // Nesting is therefore ignored, and an element inside any other element is still read.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                final String element = parser.getName();
                if ("param".equals(element)) {
                    final String name = parser.getAttributeValue(null, "name");
                    if (name != null) {
                        // A param without a value attribute still gets a primitive, holding null.
                        // A repeated name replaces the earlier value.
                        configuration.params.put(name, mDataFactory.newPrimitive(parser.getAttributeValue(null, "value")));
                    }
                } else if ("page".equals(element) && mPagesFactory != null) {
                    final String id = parser.getAttributeValue(null, "id");
                    if (id != null) {
                        final AbstractPage page = mPagesFactory.newInstance();
                        // Only the class attribute is copied onto the page. A later page with the
                        // same id replaces the earlier one.
                        page.className = parser.getAttributeValue(null, "class");
                        configuration.pages.put(id, page);
                    }
                } else if ("tab".equals(element) && mTabsFactory != null) {
                    final String tag = parser.getAttributeValue(null, "tag");
                    if (tag != null) {
                        final AbstractTab tab = mTabsFactory.newInstance();
                        // Tabs of one tag collect in a list created on first use, so each tag
                        // keeps its tabs in document order.
                        List<BuiltInConfiguration.Tab> tabs = configuration.tabs.get(tag);
                        if (tabs == null) {
                            tabs = new ArrayList<>();
                            configuration.tabs.put(tag, tabs);
                        }
                        tabs.add(tab);
                    }
                }
            }
        } catch (XmlPullParserException | IOException e) {
            // Both checked failures become an unchecked exception, so callers of parse need no
            // throws clause.
            throw new IllegalStateException("Malformed built-in configuration.", e);
        } finally {
            // Closes the resource parser on success and on failure alike.
            parser.close();
        }
        return configuration;
    }
}

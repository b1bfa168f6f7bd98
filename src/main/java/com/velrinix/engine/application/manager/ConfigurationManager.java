package com.velrinix.engine.application.manager;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import com.velrinix.engine.application.BaseManager;
import com.velrinix.engine.application.collection.NLData;
import com.velrinix.engine.application.collection.NLDataFactory;
import com.velrinix.engine.application.collection.NLDataFactoryImpl;
import com.velrinix.engine.application.collection.NLDataResolver;
import com.velrinix.engine.application.collection.NLMutablePrimitive;
import com.velrinix.engine.application.collection.NLMutablePrimitiveImpl;
import com.velrinix.engine.application.data.BuiltInConfiguration;
import com.velrinix.engine.application.data.BuiltInConfiguration.Page;
import com.velrinix.engine.application.data.BuiltInConfiguration.ParamsResolver;
import com.velrinix.engine.application.data.BuiltInConfiguration.Tab;
import com.velrinix.engine.application.data.DynamicConfiguration;
import com.velrinix.engine.application.data.DynamicConfiguration.DeviceRedirect;
import com.velrinix.engine.application.data.DynamicConfiguration.Group;
import com.velrinix.engine.application.data.DynamicConfiguration.Option;
import com.velrinix.engine.application.data.DynamicConfiguration.Redirect;
import com.velrinix.engine.application.data.DynamicConfiguration.Testings;
import com.velrinix.engine.application.data.DynamicConfiguration.VersionRedirect;
import com.velrinix.engine.application.data.impl.DefaultBuiltInConfiguration;
import com.velrinix.engine.application.data.impl.DefaultBuiltInConfiguration.AbstractPagesFactory;
import com.velrinix.engine.application.data.impl.DefaultBuiltInConfiguration.AbstractTabsFactory;
import com.velrinix.engine.application.data.impl.DefaultBuiltInConfigurationParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectStreamException;
import java.io.StringReader;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * The {@link ConfigurationManager} is the library's configuration. This controls country, language and platform settings,
 * provides all the application's urls, and allows access to pages, tabs, parameters and translations within the library.
 *
 */
public class ConfigurationManager extends BaseManager {

	static class ConfigurablePrimitive extends NLMutablePrimitiveImpl {

		private static final long serialVersionUID = -6729293130213590742L;

		ConfigurablePrimitive(Object value) {
			super(value);
		}

		/**
		 * Resolution always goes through the default manager's own params, looked up at the time
		 * of the call.
		 */
		@Override
		protected NLDataResolver getResolver() {
			return ConfigurationManager.getDefault().getConfigurationParams();
		}

		static final class ResourcePrimitive extends ConfigurablePrimitive {

			private static final long serialVersionUID = 4487319225806414337L;

			final int resourceId;

			public ResourcePrimitive(int resourceId) {
				super(null);
				this.resourceId = resourceId;
			}

			@Override
			public String stringValue(NLDataResolver resolver, String defaultValue) {
				// The resource, localization and variants lookups only work with a
				// ConfigurationParams resolver. Any other resolver gets the plain primitive
				// behaviour.
				if (resolver instanceof ConfigurationParams) {
					return ((ConfigurationParams) resolver).resolveResourceData(this, defaultValue);
				}
				return super.stringValue(resolver, defaultValue);
			}

		}

		static final class LocalizationPrimitive extends ConfigurablePrimitive {

			private static final long serialVersionUID = -3331758641978202558L;

			final String name;

			public LocalizationPrimitive(String name) {
				super(name);
				this.name = name;
			}

			@Override
			public String stringValue(NLDataResolver resolver, String defaultValue) {
				if (resolver instanceof ConfigurationParams) {
					return ((ConfigurationParams) resolver).resolveLocalizationData(this, defaultValue);
				}
				return super.stringValue(resolver, defaultValue);
			}

		}

		static final class VariantsPrimitive extends ConfigurablePrimitive {

			private static final long serialVersionUID = -8905792545305150359L;
			final Properties variants;

			public VariantsPrimitive(Properties value) {
				super(null);
				this.variants = value;
			}

			@Override
			public String stringValue(NLDataResolver resolver, String defaultValue) {
				if (resolver instanceof ConfigurationParams) {
					return ((ConfigurationParams) resolver).resolveVariantsData(this, defaultValue);
				}
				return super.stringValue(resolver, defaultValue);
			}

		}

		static final class NullPrimitive extends ConfigurablePrimitive {

			private static final long serialVersionUID = -545064194942690477L;

			static NullPrimitive getInstance() {
				return INSTANCE;
			}

			private NullPrimitive() {
				super(null);
			}

			private static final NullPrimitive INSTANCE = new NullPrimitive();

			/**
			 * This keeps a single NullPrimitive instance after deserialization, so identity checks
			 * against it stay valid.
			 */
			public Object readResolve() throws ObjectStreamException {
				return INSTANCE;
			}

			public void readObject(ObjectInputStream is) throws IOException, ClassNotFoundException {
			}
		}

	}

	static final class ConfigurableDataFactory extends NLDataFactoryImpl {

		private final Resources mResources;
		private final String mPackageName;

		ConfigurableDataFactory(Resources resources, String packageName) {
			mResources = resources;
			mPackageName = packageName;
		}

		/**
		 * Strings are trimmed only to detect a prefix. A plain string keeps its original,
		 * untrimmed value. A null value always maps to the shared NullPrimitive.
		 */
		@Override
		public ConfigurablePrimitive newPrimitive(Object value) {
			ConfigurablePrimitive c;

			if (value == null) {
				c = ConfigurablePrimitive.NullPrimitive.getInstance();
			} else if (value instanceof String) {
				String s = ((String) value).trim();
				if (s.startsWith("@string/") || s.startsWith("$string/")) {
					// "@string/" and "$string/" are both 8 characters long, so "@string/app_name"
					// looks up "app_name". getIdentifier returns 0 for an unknown name, and
					// getString(0) then yields null, so the default value is used.
					c = new ConfigurablePrimitive.ResourcePrimitive(mResources.getIdentifier(s.substring(8), "string", mPackageName));
				} else if (s.startsWith("@nlkey/") || s.startsWith("$nlkey/")) {
					// "@nlkey/" and "$nlkey/" are both 7 characters long, so "@nlkey/title"
					// becomes the localization key "title".
					c = new ConfigurablePrimitive.LocalizationPrimitive(s.substring(7));
				} else {
					c = new ConfigurablePrimitive(value);
				}
			} else if (value instanceof Properties) {
				c = new ConfigurablePrimitive.VariantsPrimitive((Properties) value);
			} else {
				c = new ConfigurablePrimitive(value);
			}

			return c;
		}
	}

	static final class ConfigurableTab extends DefaultBuiltInConfiguration.AbstractTab {

		private static final long serialVersionUID = -6823588479584590646L;

		/**
		 * Resolved through the default manager when params are read, not when the tab is built.
		 */
		@Override
		protected ParamsResolver getParamsResolver() {
			return ConfigurationManager.getDefault().getConfigurationParams();
		}

	}

	static final class ConfigurablePage extends DefaultBuiltInConfiguration.AbstractPage {

		private static final long serialVersionUID = 1485470835346032678L;

		@Override
		protected ParamsResolver getParamsResolver() {
			return ConfigurationManager.getDefault().getConfigurationParams();
		}
	}

	static final class ConfigurableTabsFactory implements AbstractTabsFactory {

		@Override
		public ConfigurableTab newInstance() {
			return new ConfigurableTab();
		}

	}

	static final class ConfigurablePagesFactory implements AbstractPagesFactory {

		@Override
		public ConfigurablePage newInstance() {
			return new ConfigurablePage();
		}
	}

	public static final class NLConfigurations {

		private NLConfigurations() {
		}

		/**
		 * The default configurations factory.
		 *
		 * @return A {@link NLDataFactory} whose primitives are resolved with the {@link ConfigurationParams} of the default
		 *         {@link ConfigurationManager}.
		 */
		public static NLDataFactory getDataFactory() {
			return ConfigurationManager.getDefault().getDataFactory();
		}

		/**
		 * Equivalent to {@code isEnabled(id, }{@code null)}.
		 *
		 * @param id The configuration's name.
		 * @return A boolean indicating whether the feature is present in
		 * {@code config.json}: the feature appears as such only if the field {@code enabled} is true.
		 * @see ConfigurationManager#isEnabled(String, ConfigurationParams)
		 */
		public static boolean isEnabled(String id) {
			return ConfigurationManager.getDefault().isEnabled(id);
		}

		/**
		 * Get the url available under the name specified using the given parameters.
		 * <p>
		 * Urls are available as configuration options as well as in the system.
		 * </p>
		 * <p>
		 * If a parameter is in the placeholder form ${} then its value will be extracted as a param.
		 * </p>
		 *
		 * @param id The configuration's name
		 * @param params The optional parameters
		 * @return The configured url or an empty string.
		 */
		public static String getUrl(String id, ConfigurationParams params) {
			return ConfigurationManager.getDefault().getUrl(id, params);
		}

		/**
		 * Equivalent to {@code getUrl(id, null)}.
		 *
		 * @param id The configuration's name
		 * @return The configured url or an empty string.
		 * @see #getUrl(String, ConfigurationParams)
		 */
		public static String getUrl(String id) {
			return ConfigurationManager.getDefault().getUrl(id);
		}

		/**
		 * Equivalent to {@link #getUrl(String, ConfigurationParams)}, with base path different.
		 */
		public static String getShareUrl(final String id, final ConfigurationParams params) {
			return ConfigurationManager.getDefault().getShareUrl(id, params);
		}

		/**
		 * Get all parameters gathered under the specified configuration option's name.
		 * <p>
		 * Configuration parameters apply within the configuration system.
		 * </p>
		 * <p>
		 * If a parameter is in the placeholder form ${} then its value will be extracted as a param.
		 * </p>
		 * <p>
		 * Params are available as configuration options as well as in the system.
		 * </p>
		 *
		 * @param id The configuration's name.
		 * @param params The optional parameters
		 * @return The parameters' data or {@link NLData#UNDEFINED}.
		 */
		public static NLData getParamsData(String id, ConfigurationParams params) {
			return ConfigurationManager.getDefault().getParamsData(id, params);
		}

		/**
		 * Equivalent to {@code getParamsData(id, null)}.
		 *
		 * @param id The configuration's name
		 * @return The parameters' data or {@link NLData#UNDEFINED}.
		 * @see #getParamsData(String, ConfigurationParams)
		 */
		public static NLData getParamsData(String id) {
			return ConfigurationManager.getDefault().getParamsData(id);
		}

		/**
		 * Get a parameter's value under the given configuration name using the given parameters.
		 * <p>
		 * Configuration parameters apply within the configuration system.
		 * </p>
		 * <p>
		 * If a parameter is in the placeholder form ${} then its value will be extracted as a param.
		 * </p>
		 * <p>
		 * Params are available as configuration options as well as in the system.
		 * </p>
		 *
		 * @param id The configuration's name
		 * @param key tThe parameter's name
		 * @param params The optional parameters
		 * @return The parameter's value or null.
		 */
		public static String getParam(String id, String key, ConfigurationParams params) {
			return ConfigurationManager.getDefault().getParam(id, key, params);
		}

		/**
		 * Equivalent to {@code getParam(id, key, null)}.
		 *
		 * @param id The configuration's name
		 * @param key tThe parameter's name
		 * @return The parameter's value or null.
		 * @see #getParam(String, String, ConfigurationParams)
		 */
		public static String getParam(String id, String key) {
			return ConfigurationManager.getDefault().getParam(id, key);
		}

		/**
		 * Get a parameter's value by its key using the given parameters.
		 * <p>
		 * If a parameter is in the placeholder form ${} then its value will be extracted as a param.
		 * </p>
		 *
		 * @param tag The parameter's key
		 * @param params The optional parameters
		 * @return The parameter's value or null.
		 */
		public static String getParam(String tag, ConfigurationParams params) {
			return ConfigurationManager.getDefault().getParam(tag, params);
		}

		/**
		 * Equivalent to {@code getParam(tag, null)}.
		 *
		 * @param tag The parameter's key
		 * @return The parameter's value or null.
		 * @see #getParam(String, ConfigurationParams)
		 */
		public static String getParam(String tag) {
			return ConfigurationManager.getDefault().getParam(tag);
		}

		/**
		 * Get a parameter's data under the given configuration name using the given parameters.
		 *
		 * @param id The configuration's name
		 * @param key tThe parameter's name
		 * @param params The optional parameters
		 * @return The parameter's data or {@link NLData#UNDEFINED}.
		 */
		public static NLData getData(String id, String key, ConfigurationParams params) {
			return ConfigurationManager.getDefault().getData(id, key, params);
		}

		/**
		 * Equivalent to {@code getData(id, key, null)}.
		 *
		 * @param id The configuration's name
		 * @param key tThe parameter's name
		 * @return The parameter's data or {@link NLData#UNDEFINED}.
		 * @see #getData(String, String, ConfigurationParams)
		 */
		public static NLData getData(String id, String key) {
			return ConfigurationManager.getDefault().getData(id, key);
		}

		public static Page getPage(String pageId) {
			return ConfigurationManager.getDefault().getPage(pageId);
		}

		public static List<Tab> getTabs(String tag) {
			return ConfigurationManager.getDefault().getTabs(tag);
		}

		/**
		 * Add or remove a custom parameter.
		 * <p>
		 * Custom parameters override built-in parameters and application's dynamic configuration parameters.
		 * </p>
		 *
		 * @param key
		 * @param value
		 */
		public static void putCustomParam(String key, String value) {
			ConfigurationManager.getDefault().putCustomParam(key, value);
		}

		/**
		 * Add or remove multiple custom parameters.
		 * <p>
		 * Custom parameters override built-in parameters and application's dynamic configuration parameters.
		 * </p>
		 *
		 * @param params
		 */
		public static void putCustomParams(Map<String, String> params) {
			ConfigurationManager.getDefault().putCustomParams(params);
		}

		/**
		 * <p>
		 * Format the given string. The placeholders are resolved as a parameter.
		 * </p>
		 * <p>
		 * A placeholders is in the form <code>${}</code>. Something like use ${hl.app.param1}.
		 * </p>
		 * <p>
		 * Equivalent to {@code format(string, null)}.
		 * </p>
		 *
		 * @param string The string to format
		 * @return The formatted string
		 * @see ConfigurationManager#format(String, ConfigurationParams)
		 */
		public static String format(String string) {
			return ConfigurationManager.getDefault().format(string);
		}

		/**
		 * <p>
		 * Format the given string using the given custom parameters. The placeholders are resolved, in order, from {@code params}, the
		 * global parameters (including the custom ones) and finally the built-in parameters.
		 * </p>
		 * <p>
		 * A placeholders is in the form <code>${}</code>. Something like use ${hl.app.param1}.
		 * </p>
		 *
		 * @param string The string to format
		 * @param params Parameters
		 * @return The formatted string
		 * @see ConfigurationManager#format(String, String)
		 */
		public static String format(final String string, ConfigurationParams params) {
			return ConfigurationManager.getDefault().format(string, params);
		}

		/**
		 * <p>
		 * Format the given string, resolving placeholders from the parameters of the {@code context} configuration option before the
		 * global ones.
		 * </p>
		 * <p>
		 * Equivalent to {@code format(string, context, null)}.
		 * </p>
		 *
		 * @param string The string to format
		 * @param context The configuration's name whose parameters are used
		 * @return The formatted string.
		 */
		public static String format(String string, String context) {
			return ConfigurationManager.getDefault().format(string, context);
		}

		/**
		 * <p>
		 * Format the given string using the given params, then the {@code context} configuration option's parameters, then the global
		 * ones.
		 * </p>
		 *
		 * @param string The string to format
		 * @param context The configuration's name whose parameters are used
		 * @param params
		 * @return The formatted string.
		 * @see ConfigurationManager#format(String, String)
		 */
		public static String format(String string, String context, ConfigurationParams params) {
			return ConfigurationManager.getDefault().format(string, context, params);
		}

		/**
		 * Builder to construct instances of {@link ConfigurationParams}.
		 */
		public static final class NLParams {

			private NLParams() {
			}

			public static ConfigurationParams setCountry(final String country) {
				return new ConfigurationParams().setCountry(country);
			}

			public static ConfigurationParams put(final String key, final boolean value) {
				return new ConfigurationParams().put(key, value);
			}

			public static ConfigurationParams put(final String key, final char value) {
				return new ConfigurationParams().put(key, value);
			}

			public static ConfigurationParams put(final String key, final int value) {
				return new ConfigurationParams().put(key, value);
			}

			public static ConfigurationParams put(final String key, final long value) {
				return new ConfigurationParams().put(key, value);
			}

			public static ConfigurationParams put(final String key, final float value) {
				return new ConfigurationParams().put(key, value);
			}

			public static ConfigurationParams put(final String key, final double value) {
				return new ConfigurationParams().put(key, value);
			}

			public static ConfigurationParams put(final String key, final Object value) {
				return new ConfigurationParams().put(key, value);
			}

			public static ConfigurationParams put(final String key, final String value) {
				return new ConfigurationParams().put(key, value);
			}

			public static ConfigurationParams put(final Map<String, String> params) {
				return new ConfigurationParams().put(params);
			}

			public static ConfigurationParams put(final ConfigurationParams params) {
				return new ConfigurationParams().put(params);
			}

		}

		/**
		 * The localization system is used to lookup entires in order to translate strings. The keys are distributed across multiple assets
		 * files located under the assets/localization folder. These can be overriden by setting providers via
		 * {@link ConfigurationManager#setLocalizationProvider(int, LocalizationProvider)}.
		 */
		public static final class NLLocalization {

			private NLLocalization() {
			}

			/**
			 * Get a translated key by resource id.
			 *
			 * @param resId The resource id
			 * @return The localized string.
			 */
			public static String getString(int resId) {
				return ConfigurationManager.getDefault().getString(resId);
			}

			/**
			 * Retrieve a translated string by its key.
			 *
			 * @param key The translation key
			 * @return The localized key
			 */
			public static String getString(String key) {
				return ConfigurationManager.getDefault().getString(key);
			}

			/**
			 * Retrieve the appropriate translation out of a localization entry.
			 * <p>
			 * The entry's keys are language tags. The most specific tag matching the current language is used (for example
			 * {@code "fr_ca"} then {@code "fr"}), falling back to the {@code "default"} key.
			 * </p>
			 *
			 * @param entry The localization entry
			 * @return The most fitting translation
			 */
			public static String getString(Properties entry) {
				return ConfigurationManager.getDefault().getString(entry);
			}

		}
	}

	/**
	 * Interface definition for a callback to be invoked when the application's dynamic {@link DynamicConfiguration} configuration or
	 * its testings change.
	 */
	public interface OnDynamicConfigurationChangedListener {

		/**
		 * The callback method raised when the dynamic application configuration changes.
		 *
		 * @param configurationManager The configuration manager.
		 * @param dynamicConfiguration The new configuration.
		 * @param first True if no configuration was loaded before.
		 */
		void onDynamicConfigurationChanged(ConfigurationManager configurationManager, DynamicConfiguration dynamicConfiguration, boolean first);

	}

	/**
	 * Interface definition for a callback to be invoked when the application language changes.
	 * <p>
	 * The language can be changed by setting {@link ConfigurationManager#setLanguage(String)}. If there is no language set, then the
	 * default language is used. If the default language changes at run-time then the event is raised.
	 * </p>
	 */
	public interface OnLanguageChangedListener {

		/**
		 * The callback method raised when the language gets changed.
		 *
		 * @param configurationManager The configuration manager.
		 * @param language The language that was set, or {@code null} when following the system default
		 * @param force True if raised by a change of the system locale, false if raised by
		 *        {@link ConfigurationManager#setLanguage(String)}.
		 * @param localizationChanged True if a localization provider was removed as a result of this language change.
		 */
		void onLanguageChanged(ConfigurationManager configurationManager, String language, boolean force, boolean localizationChanged);
	}

	/**
	 * Slot of a localization provider. Providers are merged in slot order, later slots overriding earlier ones:
	 * {@link #LOCALIZATION_PROVIDER_MODE_LOCAL}, {@link #LOCALIZATION_PROVIDER_MODE_SECONDARY},
	 * {@link #LOCALIZATION_PROVIDER_MODE_PRIMARY}.
	 *
	 * @see LocalizationProviderMode
	 */
	public static final int LOCALIZATION_PROVIDER_MODE_LOCAL = 0x0;

	/**
	 * Slot of a localization provider.
	 *
	 * @see #LOCALIZATION_PROVIDER_MODE_LOCAL
	 */
	public static final int LOCALIZATION_PROVIDER_MODE_SECONDARY = 0x1;

	/**
	 * Slot of a localization provider.
	 *
	 * @see #LOCALIZATION_PROVIDER_MODE_LOCAL
	 */
	public static final int LOCALIZATION_PROVIDER_MODE_PRIMARY = 0x2;

	/**
	 * A provider strategy for the translation system.
	 * <p>
	 * The configuration manager has a localization provider available by default. This default provider looks up the bundled
	 * translation files, restrained under the {@code "localization"} directory.
	 * </p>
	 * <p>
	 * When {@link ConfigurationManager#setLocalizationProvider(int, LocalizationProvider)} is called, the previously set provider at the
	 * same location is replaced. Only one provider is kept per location.
	 * </p>
	 */
	public interface LocalizationProvider {

		/**
		 * An internal asset-based provider that extracts and cache all properties out of the localization directory.
		 */
		class AssetsLocalizationProvider implements LocalizationProvider {

			private final AssetManager mAssetManager;
			private final String mDirectory;

			private final Map<String, List<String>> mLocalizationFiles = new HashMap<>(4);

			private boolean mValid;
			private Properties mProperties;

			private String mLanguage;

			public AssetsLocalizationProvider(final AssetManager assetManager, final String directory) {
				mDirectory = directory;
				mAssetManager = assetManager;

				initLocalizationFiles();
			}

			@Override
			public void setLanguage(final String language) {
				mLanguage = language;
			}

			/**
			 * Returning true keeps this provider installed across language changes. Its files are
			 * reread for the new language.
			 */
			@Override
			public boolean invalidate() {
				mValid = false;
				mProperties = null;
				return true;
			}

			/**
			 * Only the files of the most specific language found are loaded. They are not merged
			 * with less specific ones. For "fr_ca" the order is "fr_ca", then "fr", then
			 * "default". An empty result is cached as null and is not reloaded until invalidate is
			 * called.
			 */
			@Override
			public Properties getProperties() {
				if (!mValid) {
					final Properties properties = new Properties();

					List<String> files = null;

					final ArrayList<String> components = extractLanguage(mLanguage);
					for (final String key : components) {
						if (mLocalizationFiles.containsKey(key)) {
							files = mLocalizationFiles.get(key);
							break;
						}
					}

					if (files == null) {
						files = mLocalizationFiles.get("default");
					}

					if (files != null) {
						// Several files can share one language. They are loaded in listing order,
						// and a later file overrides keys from an earlier one.
						for (final String file : files) {
							loadProperties(properties, file);
						}
					}

					mValid = true;
					mProperties = properties.isEmpty() ? null : properties;
				}

				return mProperties;
			}

			/**
			 * Files are grouped by the text after the first '_' of the name without its extension.
			 * For example, "strings_fr_CA.properties" is grouped under "fr_ca" and
			 * "strings_default.properties" under "default". A name without '_' is grouped under
			 * the null key, which getProperties never looks up. If the directory cannot be listed,
			 * there are no files and getProperties returns null.
			 */
			private void initLocalizationFiles() {
				String[] files = null;
				try {
					files = mAssetManager.list(mDirectory);
				} catch (final IOException e) {
					e.printStackTrace();
				}

				if (files != null) {
					for (final String file : files) {
						int slashIndex = file.lastIndexOf('.');
						final String withoutExtension = slashIndex != -1 ? file.substring(0, slashIndex) : file;

						slashIndex = withoutExtension.indexOf('_');

						String language = null;
						if (slashIndex != -1) {
							language = toLowerCase(withoutExtension.substring(slashIndex + 1));
						}

						List<String> fileEntries = mLocalizationFiles.get(language);
						if (fileEntries == null) {
							fileEntries = new ArrayList<>(1);
							mLocalizationFiles.put(language, fileEntries);
						}

						fileEntries.add(mDirectory + "/" + file);
					}
				}
			}

			private void loadProperties(final Properties properties, final String path) {
				InputStream is = null;
				try {
					is = mAssetManager.open(path);
					// The stream is decoded as UTF-8 explicitly, because
					// Properties.load(InputStream) reads ISO-8859-1. A file that fails to load is
					// logged and skipped. Entries read before the failure stay in the set.
					properties.load(new BufferedReader(new InputStreamReader(is, "UTF-8")));
				} catch (final IOException e) {
					e.printStackTrace();
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (final IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		/**
		 * A simple implementations that has a single static collection of properties.
		 */
		class SimpleLocalizationProvider implements LocalizationProvider {

			private Properties mProperties;

			public SimpleLocalizationProvider(final String entry) {
				this(parseProperties(entry));
			}

			public SimpleLocalizationProvider(final Properties properties) {
				// An empty set is stored as null, matching the contract that getProperties returns
				// null when there is nothing to offer.
				mProperties = properties == null || properties.isEmpty() ? null : properties;
			}

			@Override
			public void setLanguage(final String language) {
			}

			/**
			 * Returning false removes this provider on the next language change. Its properties
			 * are dropped as well.
			 */
			@Override
			public boolean invalidate() {
				mProperties = null;
				return false;
			}

			@Override
			public Properties getProperties() {
				return mProperties;
			}

			private static Properties parseProperties(final String string) {
				final StringReader stringReader = new StringReader(string);
				final Properties properties = new Properties();
				try {
					properties.load(stringReader);
				} catch (final IOException e) {
					e.printStackTrace();
				} finally {
					stringReader.close();
				}
				return properties;
			}

		}

		/**
		 * Setup the current language as specified.
		 *
		 * @param language The current language
		 */
		void setLanguage(final String language);

		/**
		 * Called by the configuration manager when the computed language changes.
		 * <p>
		 * Returns whether the provider is still considered active. An inactive provider is removed.
		 * </p>
		 *
		 * @return Whether the provider is considered active.
		 */
		boolean invalidate();

		/**
		 * Return the properties the localization provider encompasses based on the last language that was provided via
		 * {@link #setLanguage(String)}. This method may be called multiple times and should account for its own caching behavior. Sucessive
		 * calls must yield the same instance unless {@link #invalidate()} is called.
		 *
		 * @return The properties set for the current language.
		 */
		Properties getProperties();
	}

	/**
	 * Selects which part of a configuration option is read.
	 *
	 */
	interface OptionField {

		NLData get(Option option, String key);

		final class ParamField implements OptionField {

			static final ParamField INSTANCE = new ParamField();

			@Override
			public NLData get(Option option, String key) {
				NLData data;
				NLData params = option.getParams();
				if (params != null) {
					data = params.get(key);
				} else {
					data = NLData.UNDEFINED;
				}
				return data;
			}

		}

		final class DataField implements OptionField {

			static final DataField INSTANCE = new DataField();

			@Override
			public NLData get(Option option, String key) {
				NLData data;
				// key is ignored. The option's whole params object is returned.
				NLData params = option.getParams();
				if (params != null) {
					data = params;
				} else {
					data = NLData.UNDEFINED;
				}
				return data;
			}

		}

		final class UrlField implements OptionField {

			static final UrlField INSTANCE = new UrlField();

			@Override
			public NLData get(Option option, String key) {
				NLData data;
				NLData url = option.getUrl();
				if (url != null) {
					data = url;
				} else {
					data = NLData.UNDEFINED;
				}
				return data;
			}

		}

		final class EnabledField implements OptionField {

			static final EnabledField INSTANCE = new EnabledField();

			private final NLData mTrue = new NLMutablePrimitiveImpl(Boolean.TRUE);

			/**
			 * Shared for all options, because callers reach this field only after
			 * option.isEnabled() has passed.
			 */
			@Override
			public NLData get(Option option, String key) {
				// Enabled is always true if it exists
				return mTrue;
			}

		}
	}

	/**
	 * The {@link ConfigurationParams} represents a collection of {@code [key, value]} entries that are appropriate for resolving
	 * placeholders within a string or a data's value.
	 * <p>
	 * The properties of this collection are contextual and take precedence over any other values in the systems.
	 * </p>
	 * <p>
	 * The default constructor creates an instance that is bound to the default {@link ConfigurationManager}.
	 * </p>
	 */
	public static class ConfigurationParams implements NLDataResolver, ParamsResolver {

		static final int FLAG_OVERRIDE_CONFIGURATION = 0x1;
		static final int FLAG_OVERRIDE_CONFIGURATION_TESTINGS = 0x2;
		static final int FLAG_OVERRIDE_CONFIGURATION_COUNTRY = 0x4;

		private final ConfigurationManager mConfigurationManager;

		private Map<String, String> mDictionary;

		private DynamicConfiguration mConfiguration;
		private DynamicConfiguration.Testings mConfigurationTestings;
		private String mCountry;

		private int mOverrideFlags;

		/**
		 * Default constructor.
		 * <p>
		 * Note that {@link #initialize()} will always be called.
		 * </p>
		 */
		public ConfigurationParams() {
			// Binds to the default manager and runs the initialize hook for subclasses. The
			// package-private constructor skips both.
			this(ConfigurationManager.getDefault());
			initialize();
		}

		/**
		 * Constructor used for inner bindings.
		 * <p>
		 * Note that {@link #initialize()} is not called.
		 * </p>
		 */
		ConfigurationParams(final ConfigurationManager configurationManager) {
			mConfigurationManager = configurationManager;
		}

		/**
		 * Indicates of the override flag is set on this object.
		 *
		 * @return True if the flag is set
		 */
		boolean shouldOverride(final int flag) {
			// Every bit of flag must be set, not just any one of them.
			return (mOverrideFlags & flag) == flag;
		}

		/**
		 * Gets the Configuration set for the current configuration params.
		 *
		 * @return The current configuration
		 */
		DynamicConfiguration getConfiguration() {
			return mConfiguration;
		}

		/**
		 * Gets the Configuration Testings set for the current configuration params.
		 *
		 * @return The current testings
		 */
		DynamicConfiguration.Testings getTestings() {
			return mConfigurationTestings;
		}

		/**
		 * Gets the configuration country
		 *
		 * @return The current country
		 */
		String getCountry() {
			return mCountry;
		}

		/**
		 * Overrides the dynamic configuration with the specified configuration.
		 * <p>
		 * Note that the dynamic configuration is used directly after that. No copy is made. The given configuration should be static
		 * enough.
		 * </p>
		 *
		 * @param configuration The new dynamic configuration to use or null if only the builtin configuration is allowed
		 * @return Itself for chaining
		 */
		ConfigurationParams setConfiguration(DynamicConfiguration configuration) {
			// Once this flag is set, a null configuration means no dynamic configuration at all.
			// The lookup does not fall back to the loaded one.
			mOverrideFlags |= FLAG_OVERRIDE_CONFIGURATION;
			mConfiguration = configuration;
			return this;
		}

		/**
		 * Same as {@link #setConfiguration(DynamicConfiguration)}, but for the testing overrides.
		 * <p>
		 * Note that the testings are used directly after that. No copy is made. The given configuration should be static enough.
		 * </p>
		 *
		 * @param testings The new testings configuration or null if they should be disabled.
		 * @return Itself for chaining.
		 * @see #setConfiguration(DynamicConfiguration)
		 */
		ConfigurationParams setTestings(DynamicConfiguration.Testings testings) {
			mOverrideFlags |= FLAG_OVERRIDE_CONFIGURATION_TESTINGS;
			mConfigurationTestings = testings;
			return this;
		}

		/**
		 * Overrides the selected country with the specified one. The dynamic configuration's selected country is ignored and this
		 * one will be used.
		 *
		 * @param country The country selected
		 * @return Itself for chaining
		 */
		public ConfigurationParams setCountry(String country) {
			mOverrideFlags |= FLAG_OVERRIDE_CONFIGURATION_COUNTRY;
			mCountry = toLowerCase(country);
			return this;
		}

		/**
		 * Protected method that is called by constructors of type <code>ConfigurationParams()</code>. Do nothing in here.
		 */
		protected void initialize() {
		}

		/**
		 * Retrieve a parameter's value without performing any substitution.
		 *
		 * @param key The parameter to resolve
		 * @return The parameter's value
		 */
		String get(final String key) {
			final Map<String, String> dictionary = mDictionary;
			return dictionary != null ? dictionary.get(key) : null;
		}

		/**
		 * Same as {@link #put(String, String)} but converts the boolean first.
		 *
		 * @param key The key to set
		 * @param value The associated value
		 * @return Itself for chaining
		 */
		public ConfigurationParams put(final String key, final boolean value) {
			return put(key, String.valueOf(value));
		}

		/**
		 * Same as {@link #put(String, String)} but converts the char first.
		 *
		 * @param key The key to set
		 * @param value The associated value
		 * @return Itself for chaining
		 */
		public ConfigurationParams put(final String key, final char value) {
			return put(key, String.valueOf(value));
		}

		/**
		 * Same as {@link #put(String, String)} but converts the int first.
		 *
		 * @param key The key to set
		 * @param value The associated value
		 * @return Itself for chaining
		 */
		public ConfigurationParams put(final String key, final int value) {
			return put(key, String.valueOf(value));
		}

		/**
		 * Same as {@link #put(String, String)} but converts the long first.
		 *
		 * @param key The key to set
		 * @param value The associated value
		 * @return Itself for chaining
		 */
		public ConfigurationParams put(final String key, final long value) {
			return put(key, String.valueOf(value));
		}

		/**
		 * Same as {@link #put(String, String)} but converts the float first.
		 *
		 * @param key The key to set
		 * @param value The associated value
		 * @return Itself for chaining
		 */
		public ConfigurationParams put(final String key, final float value) {
			return put(key, String.valueOf(value));
		}

		/**
		 * Same as {@link #put(String, String)} but converts the double first.
		 *
		 * @param key The key to set
		 * @param value The associated value
		 * @return Itself for chaining
		 */
		public ConfigurationParams put(final String key, final double value) {
			return put(key, String.valueOf(value));
		}

		/**
		 * Same as {@link #put(String, String)} but converts the object first.
		 *
		 * @param key The key to set
		 * @param value The associated value
		 * @return Itself for chaining
		 */
		public ConfigurationParams put(final String key, final Object value) {
			// A null value is stored as null, which getParamSync treats as absent.
			return put(key, value != null ? value.toString() : null);
		}

		/**
		 * Set a parameter to be resolved.
		 *
		 * @param key The key to set
		 * @param value The associated value
		 * @return Itself for chaining
		 */
		public ConfigurationParams put(final String key, final String value) {
			getDictionary(true).put(key, value);
			return this;
		}

		/**
		 * Insert a collection of entries inside the configuration parameter.
		 *
		 * @param parameters The collection of entries to insert
		 * @return Itself for chaining
		 */
		public ConfigurationParams put(final Map<String, String> parameters) {
			// A null or empty map leaves the dictionary uncreated, so get keeps returning null
			// cheaply.
			if (parameters != null && !parameters.isEmpty()) {
				getDictionary(true).putAll(parameters);
			}
			return this;
		}

		/**
		 * Insert the collection of another instance of configuration parameters. This is a safe copy. If an entry is added to configuration's
		 * parameters, it will not be present in the current object.
		 *
		 * @param parameters The instance to copy into this object
		 * @return Itself for chaining
		 */
		public ConfigurationParams put(final ConfigurationParams parameters) {
			if (parameters != null) {
				// The entries are copied into this instance's map, so later changes to the source
				// instance are not seen here.
				put(parameters.mDictionary);
			}
			return this;
		}

		private Map<String, String> getDictionary(boolean create) {
			Map<String, String> dictionary = mDictionary;
			if (create && dictionary == null) {
				dictionary = new HashMap<>();
				mDictionary = dictionary;
			}
			return dictionary;
		}

		/**
		 * Resolve a data's value by formatting it with this instance, using the data's id as the context.
		 *
		 * @param data The data to resolve
		 * @param def The default value in last resort
		 * @return The resolved value or the default value if the data has no value
		 */
		@Override
		public String resolveData(final NLData data, final String def) {
			// data.getId() is passed as the context, so placeholders in the value resolve first
			// against that option's own params. A null value returns def. A non-null value is
			// always formatted and never returns def.
			final Object value = data.get();

			String resolvedValue = def;

			if (value != null) {
				resolvedValue = mConfigurationManager.formatSync(value.toString(), data.getId(), null, this);
			}

			return resolvedValue;
		}

		String resolveResourceData(ConfigurablePrimitive.ResourcePrimitive primitive, String def) {
			final String resolvedValue = mConfigurationManager.getString(primitive.resourceId);
			return resolvedValue != null ? resolvedValue : def;
		}

		String resolveLocalizationData(ConfigurablePrimitive.LocalizationPrimitive primitive, String def) {
			final String resolvedValue = mConfigurationManager.getString(primitive.name);
			return resolvedValue != null ? resolvedValue : def;
		}

		String resolveVariantsData(ConfigurablePrimitive.VariantsPrimitive primitive, String def) {
			final String resolvedValue = mConfigurationManager.getString(primitive.variants);
			return resolvedValue != null ? resolvedValue : def;
		}

		/**
		 * Resolves a parameter using this instance and the given extra parameters.
		 *
		 * @see ParamsResolver#resolveParam(java.lang.String, java.util.Map)
		 */
		@Override
		public String resolveParam(String key, Map<String, NLMutablePrimitive> eParams) {
			// The extra params are consulted after this instance's own dictionary, the first
			// source in getParamSync.
			return mConfigurationManager.getParamSync(key, null, eParams, this);
		}

	}

	/**
	 * A redirect utility that computes the configuration and testings feeds from a device, a version and the dynamic configuration's
	 * redirects.
	 * <p>
	 * {@link #computeRedirect()} should be called after each configuration is loaded, following {@link #getConfigurationFeed()}, until
	 * {@link #isCompleted()} returns true. The testings feed is then available via {@link #getTestingsFeed()}.
	 * </p>
	 *
	 */
	public static class ConfigurationRedirect {

		private String mConfigurationFeed;
		private DynamicConfiguration mConfiguration;
		private DynamicConfiguration.Testings mConfigurationTestings;
		private boolean mTestingsRedirected;
		private String mConfigurationTestingsFeed;

		private boolean mCompleted = false;
		private String mDeviceId;
		private String mApplicationVersionName;

		/**
		 * Default constructor.
		 *
		 * @param url The initial url where the configuration is pulled from
		 */
		public ConfigurationRedirect(final String url) {
			mConfigurationFeed = url;
		}

		public ConfigurationRedirect setDeviceId(final String deviceId) {
			mDeviceId = trim(deviceId);
			return this;
		}

		public ConfigurationRedirect setApplicationVersionName(final String versionName) {
			mApplicationVersionName = trim(versionName);
			return this;
		}

		/**
		 * The testings are cleared so testings loaded for a previous configuration are never
		 * paired with a new one.
		 */
		public ConfigurationRedirect setConfiguration(final DynamicConfiguration configuration) {
			mConfiguration = configuration;
			mConfigurationTestings = null;
			return this;
		}

		public ConfigurationRedirect setTestings(final Testings configurationTestings) {
			mConfigurationTestings = configurationTestings;
			return this;
		}

		public boolean isCompleted() {
			return mCompleted;
		}

		/**
		 * Compute the next step of the redirect using the current state of this redirect.
		 * <ul>
		 * <li>While not completed, the configuration feed becomes the redirect matching the last configuration. When none matches, the
		 * redirect is completed and the testings feed is computed.</li>
		 * <li>Once completed, a single further step takes the configuration feed from the last configuration and testings.</li>
		 * </ul>
		 */
		public void computeRedirect() {
			// This is a small state machine. While not completed, each call moves the feed to the
			// redirect matching the last configuration, and completes when none matches. On
			// completion the testings feed is computed. The first call after completion reopens
			// the redirect once with the "hl.app.config" url resolved against the loaded
			// configuration and testings. mTestingsRedirected limits this to one reopening.
			if (mCompleted) {
				// Completed
				final ConfigurationParams params = new ConfigurationParams();
				params.setConfiguration(mConfiguration);
				params.setTestings(mConfigurationTestings);

				// Check if there should be a redirect only for the Configuration with testings
				final String feed;
				if (!mTestingsRedirected
						&& !TextUtils.isEmpty(feed = ConfigurationManager.getDefault().getUrl("hl.app.config", params))) {
					mConfigurationFeed = feed;
					mCompleted = false;
					mTestingsRedirected = true;
				}
			} else if ((mConfigurationFeed = computeRedirectFeed()) == null) {
				mCompleted = true;
				final ConfigurationParams params = new ConfigurationParams();
				params.setConfiguration(mConfiguration);
				params.setTestings(mConfigurationTestings);
				mConfigurationTestingsFeed = ConfigurationManager.getDefault().getUrl("hl.feed.testings", params);
			}
		}

		/**
		 * Indicates if the redirect is completed and a testings feed is available.
		 *
		 * @return True if completed with a testings feed.
		 */
		public boolean hasTestings() {
			return mCompleted && !TextUtils.isEmpty(mConfigurationTestingsFeed);
		}

		public String getConfigurationFeed() {
			return mConfigurationFeed;
		}

		public String getTestingsFeed() {
			return mConfigurationTestingsFeed;
		}

		public String getLocalizationFeed() {
			final ConfigurationParams params = new ConfigurationParams();
			params.setConfiguration(mConfiguration);
			params.setTestings(mConfigurationTestings);
			return ConfigurationManager.getDefault().getUrl("hl.feed.localization", params);
		}

		public DynamicConfiguration getLastConfiguration() {
			return mConfiguration;
		}

		public DynamicConfiguration.Testings getLastTestings() {
			return mConfigurationTestings;
		}

		private String computeRedirectFeed() {
			final Redirect redirect = computeRedirect(mConfiguration);
			return redirect != null ? redirect.getUrl() : null;
		}

		/**
		 * Search for a redirect in the specified configuration with a priority for device id. If no redirect is found for the specified
		 * device then the version is used.
		 *
		 * @param configuration The configuration to redirect
		 * @return A redirect that matches the criteria of this redirect or null.
		 */
		private Redirect computeRedirect(final DynamicConfiguration configuration) {

			// Device redirects take priority over version redirects. Within each list the first
			// match wins. A null device id or version name skips that list.
			if (configuration != null) {
				String deviceId = mDeviceId;
				if (deviceId != null) {
					final List<DeviceRedirect> redirects = configuration.getDeviceRedirects();
					if (redirects != null) {
						for (final DeviceRedirect redirect : redirects) {
							if (deviceId.equals(redirect.getDevice())) {
								return redirect;
							}
						}
					}
				}

				String versionName = mApplicationVersionName;
				if (versionName != null) {
					List<VersionRedirect> redirects = configuration.getVersionRedirects();
					if (redirects != null) {
						for (final VersionRedirect redirect : redirects) {
							if (matchVersion(redirect.getVersionExpression(), versionName)) {
								return redirect;
							}
						}
					}
				}

			}

			return null;
		}

		/**
		 * The expression is a regular expression that must match the whole version string. For
		 * example, "1\\.2\\..*" matches "1.2.7" but not "11.2.7". An empty expression never
		 * matches.
		 */
		private static boolean matchVersion(final String expression, final String version) {
			return expression.length() != 0 && Pattern.matches(expression, version);
		}

		/**
		 * A blank value becomes null, which disables matching by that criterion.
		 */
		private static String trim(final String string) {
			String trimmed = null;
			if (string != null) {
				trimmed = string.trim();
				if (trimmed.length() == 0) {
					trimmed = null;
				}
			}
			return trimmed;
		}

	}

	/**
	 * The library's supported slots for localization providers.
	 *
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface LocalizationProviderMode {
	}

	/**
	 * Static, so it is shared by every instance and guards both the configuration state and the
	 * localization state.
	 */
	private static final Object LOCK = new Object();

	private static final String PREFERENCES_KEY_COUNTY = "lib.preferences.key.manager.configuration.county";
	private static final String PREFERENCES_KEY_LANGUAGE = "lib.preferences.key.manager.configuration.language";
	private static final String LANGUAGE_SPLIT_CHAR_UNDERLINE = "_";
	private static final String DEFAULT_ANDROID_DEVICETYPE = "8";

	private DynamicConfiguration.Group<Option> mCountriesGroup;
	private DynamicConfiguration.Group<Option> mLanguagesGroup;
	private DynamicConfiguration.Group<Option> mPlatformsGroup;
	private final Map<String, Group<Option>> mSelectedTestingsGroup = new LinkedHashMap<>();

	private final ConfigurationParams mConfigurationParams = new ConfigurationParams(this);

	public static ConfigurationManager getDefault() {
		return (ConfigurationManager) NLManagers.getManager("lib.manager.configuration");
	}

	private BuiltInConfiguration mBuiltInConfiguration;
	private SharedPreferences mPreferences;
	private SharedPreferences mTestingsPreferences;
	private DynamicConfiguration mDynamicConfiguration;

	/*
	 * Country
	 */

	private String mCountry;

	/*
	 * Language
	 */

	private String mLanguage;

	/**
	 * The computed language out of the provided language. This is a shortcut variable for internal uses.
	 */
	private String mComputedLanguage;
	private Set<OnLanguageChangedListener> mOnLanguageChangedListeners;

	/**
	 * One slot for each of LOCAL (0), SECONDARY (1) and PRIMARY (2).
	 */
	private final LocalizationProvider[] mLocalizationProviders = new LocalizationProvider[3];
	private Properties mMergedLocalization = null;

	/*
	 * Platform
	 */

	private String mPlatform;

	/*
	 * Configurations
	 */

	private DynamicConfiguration.Testings mDynamicConfigurationTestings;
	private Set<OnDynamicConfigurationChangedListener> mOnDynamicConfigurationChangedListeners;

	/*
	 * Selected Testings
	 */

	private final Map<String, String> mSelectedTestings = new HashMap<>();

	private final Map<String, String> mCustomParams = new HashMap<>();
	private final Map<String, String> mMergedParams = new HashMap<>();

	/**
	 * The preferences are read before the built-in configuration is parsed. Parsing must come last
	 * because initBuiltInPlatform resolves params through mBuiltInConfiguration, which is only
	 * assigned by the parse.
	 */
	@Override
	protected void onCreate(final Application app) {
		super.onCreate(app);
		initPreferences(app);
		initTestingsPreferences(app);
		initBuiltInConfiguration(app);
	}

	private void initPreferences(final Application app) {
		mPreferences = app.getSharedPreferences("lib.preferences.manager.configuration", Context.MODE_PRIVATE);

		// Country, Language
		mCountry = toLowerCase(mPreferences.getString(PREFERENCES_KEY_COUNTY, null));
		mLanguage = toLowerCase(mPreferences.getString(PREFERENCES_KEY_LANGUAGE, null));
		mComputedLanguage = getComputedLanguageInternal(mLanguage);
	}

	private void initTestingsPreferences(final Application app) {
		mTestingsPreferences = app.getSharedPreferences("lib.preferences.manager.configuration.testings", Context.MODE_PRIVATE);
		// Selected testings are restored as strings. Their groups stay empty until a configuration
		// is loaded, because only the configuration-change path and the setters rebuild
		// mSelectedTestingsGroup.
		final Map<String, ?> all = mTestingsPreferences.getAll();
		String value;
		if (all != null) {
			final Map<String, String> selectedTestings = mSelectedTestings;
			for (final Map.Entry<String, ?> entry : all.entrySet()) {
				final String key = entry.getKey();
				final Object instance = entry.getValue();
				if (instance != null) {
					value = instance.toString();
					selectedTestings.put(key, value);
				}
			}
		}
	}

	private void initBuiltInConfiguration(final Application app) {
		final Resources resources = app.getResources();
		final DefaultBuiltInConfigurationParser parser = new DefaultBuiltInConfigurationParser();
		// getIdentifier returns 0 when no "builtin_configuration" xml resource exists.
		parser.setXml(resources.getIdentifier("builtin_configuration", "xml", app.getPackageName()));
		parser.setResources(resources);
		parser.setDataFactory(new ConfigurableDataFactory(resources, app.getPackageName()));
		parser.setTabsFactory(new ConfigurableTabsFactory());
		parser.setPagesFactory(new ConfigurablePagesFactory());
		mBuiltInConfiguration = parser.parse();
		initBuiltInPlatform(mBuiltInConfiguration);
	}

	@Override
	protected void onConfigurationChanged(Application app, Configuration configuration) {
		super.onConfigurationChanged(app, configuration);
		synchronized (LOCK) {
			// Only a system locale change with no explicit language can alter the computed
			// language. With an explicit language, a locale change is ignored.
			if (mLanguage == null) {
				setComputedLanguageInternal(null, true, false);
			}
		}
	}

	/**
	 * Register a listener that triggers whenever the dynamic configuration changes.
	 */
	public void registerOnDynamicConfigurationChangedListener(final OnDynamicConfigurationChangedListener l) {
		// LinkedHashSet ignores duplicates and notifies in registration order.
		if (l != null) {
			synchronized (this) {
				Set<OnDynamicConfigurationChangedListener> onDynamicConfigurationChangedListeners = mOnDynamicConfigurationChangedListeners;
				if (onDynamicConfigurationChangedListeners == null) {
					onDynamicConfigurationChangedListeners = new LinkedHashSet<>();
					mOnDynamicConfigurationChangedListeners = onDynamicConfigurationChangedListeners;
				}
				onDynamicConfigurationChangedListeners.add(l);
			}
		}
	}

	/**
	 * Unregister a listener that triggers whenever the dynamic configuration changes.
	 */
	public void unregisterOnDynamicConfigurationChangedListener(final OnDynamicConfigurationChangedListener l) {
		if (l != null) {
			synchronized (this) {
				final Set<OnDynamicConfigurationChangedListener> onDynamicConfigurationChangedListeners = mOnDynamicConfigurationChangedListeners;
				if (onDynamicConfigurationChangedListeners != null) {
					onDynamicConfigurationChangedListeners.remove(l);
				}
			}
		}
	}

	public void notifyConfigurationLoaded(final DynamicConfiguration configuration, final DynamicConfiguration.Testings testings) {
		synchronized (LOCK) {
			final DynamicConfiguration oldConfiguration = mDynamicConfiguration;
			final DynamicConfiguration.Testings oldTestings = mDynamicConfigurationTestings;

			// Changes are detected by reference, so reloading the same instances does not notify.
			// first is true whenever the previous configuration was null.
			if (configuration != oldConfiguration || testings != oldTestings) {
				mDynamicConfiguration = configuration;
				mDynamicConfigurationTestings = testings;
				onDynamicConfigurationChanged(configuration, testings, oldConfiguration == null);
			}
		}
	}

	public boolean isConfigurationLoaded() {
		synchronized (LOCK) {
			return mDynamicConfiguration != null;
		}
	}

	/**
	 * Merged params and all cached groups are rebuilt before the listeners run, so listeners see
	 * consistent state. This runs with LOCK held.
	 */
	private void onDynamicConfigurationChanged(final DynamicConfiguration configuration, final DynamicConfiguration.Testings testings,
			boolean first) {
		invalidateMergedParams(configuration);
		invalidateCountry(configuration);
		invalidateLanguage(configuration);
		invalidatePlatform(configuration);
		invalidateSelectedTestingsGroup(testings);
		notifyOnDynamicConfigurationChangedListeners(configuration, first);
	}

	/**
	 * The listener set is copied under its own monitor, which is separate from LOCK. A listener
	 * can therefore register or unregister during the callback without concurrent modification.
	 */
	private void notifyOnDynamicConfigurationChangedListeners(final DynamicConfiguration configuration, final boolean first) {

		Object[] os = null;

		synchronized (this) {
			final Set<OnDynamicConfigurationChangedListener> onDynamicConfigurationChangedListeners = mOnDynamicConfigurationChangedListeners;
			if (onDynamicConfigurationChangedListeners != null && onDynamicConfigurationChangedListeners.size() > 0) {
				os = onDynamicConfigurationChangedListeners.toArray();
			}
		}

		if (os != null) {
			for (final Object o : os) {
				final OnDynamicConfigurationChangedListener l = (OnDynamicConfigurationChangedListener) o;
				l.onDynamicConfigurationChanged(this, configuration, first);
			}
		}
	}

	/**
	 * Equivalent to {@code isEnabled(id, }{@code null)}.
	 *
	 * @param id The configuration's name.
	 * @return A boolean indicating whether the feature is present in
	 *         {@code config.json}: the feature appears as such only if the field {@code enabled} is true.
	 * @see #isEnabled(String, ConfigurationParams)
	 */
	public boolean isEnabled(final String id) {
		return isEnabled(id, null);
	}

	/**
	 * Gives feedback upon the existence and activation of a feature as described within the Global
	 * Configuration.
	 *
	 * @param id The configuration's name.
	 * @param configurationParams The optional parameters
	 * @return A boolean indicating whether the feature is present in
	 *         {@code config.json}: the feature appears as such only if the field {@code enabled} is true.
	 */
	public boolean isEnabled(final String id, final ConfigurationParams configurationParams) {
		// Only enabled options are ever reached, and EnabledField then returns a constant, so a
		// defined result already means enabled.
		return !getDataInternalSync(id, null, configurationParams, OptionField.EnabledField.INSTANCE).isUndefined();
	}

	/**
	 * Equivalent to {@code getUrl(id, null)}.
	 *
	 * @param id The configuration's name
	 * @return The configured url or an empty string.
	 * @see #getUrl(String, ConfigurationParams)
	 */
	public String getUrl(final String id) {
		return getUrl(id, null);
	}

	/**
	 * <p>
	 * Get the url available under the name specified using the given parameters.
	 * <p>
	 * Urls are available as configuration options as well as in the system.
	 * </p>
	 * <p>
	 * If a parameter is in the placeholder form ${} then its value will be extracted as a param.
	 * </p>
	 * 
	 * @param id The configuration's name
	 * @param params The optional parameters
	 * @return The configured url or an empty string.
	 */
	public String getUrl(String id, ConfigurationParams params) {
		// A value not starting with "http", which also covers "https", is treated as relative and
		// prefixed with the "hl.service.app" url. That base is resolved with the default params,
		// not the caller's. An undefined or empty url gives "".
		String value = getStringInternalSync(id, null, params, OptionField.UrlField.INSTANCE);
		if (!TextUtils.isEmpty(value)) {
			if (!value.startsWith("http")) {
				final String serviceApp = getStringInternalSync("hl.service.app", null, null, OptionField.UrlField.INSTANCE);
				value = serviceApp + value;
			}
		} else {
			value = "";
		}
		return value;
	}

	/**
	 * Equivalent to {@link #getUrl(String, ConfigurationParams)}, with base path different.
	 */
	public String getShareUrl(String id, ConfigurationParams params) {
		// Same as getUrl except that the base comes from "hl.service.app.share".
		String value = getStringInternalSync(id, null, params, OptionField.UrlField.INSTANCE);
		if (!TextUtils.isEmpty(value)) {
			if (!value.startsWith("http")) {
				final String serviceApp = getStringInternalSync("hl.service.app.share", null, null, OptionField.UrlField.INSTANCE);
				value = serviceApp + value;
			}
		} else {
			value = "";
		}
		return value;
	}

	/**
	 * Equivalent to {@code getParam(id, null)}.
	 *
	 * @param id The parameter's key.
	 * @return The parameter's value or {@code null}.
	 * @see #getParam(String, ConfigurationParams)
	 */
	public String getParam(final String id) {
		final ConfigurationParams params = mConfigurationParams;
		return getParamSync(id, null, null, params);
	}

	/**
	 * <p>
	 * Get a parameter's value by its key using the given parameters.
	 * <p>
	 * If a parameter is in the placeholder form ${} then its value will be extracted as a param.
	 * </p>
	 * 
	 * @param id The parameter's key.
	 * @param params The optional parameters
	 * @return The parameter's value or {@code null}.
	 */
	public String getParam(String id, ConfigurationParams params) {
		if (params == null) {
			params = mConfigurationParams;
		}
		return getParamSync(id, null, null, params);
	}

	/**
	 * Equivalent to {@code getParam(id, key, null)}.
	 *
	 * @param id The configuration's name.
	 * @param key The parameter's name.
	 * @return The parameter's value or {@code null}.
	 * @see #getParam(String, String, ConfigurationParams)
	 */
	public String getParam(final String id, final String key) {
		return getParam(id, key, null);
	}

	/**
	 * <p>
	 * Get a parameter's value under the given configuration name using the given parameters.
	 * <p>
	 * Configuration parameters apply within the configuration system.
	 * </p>
	 * <p>
	 * If a parameter is in the placeholder form ${} then its value will be extracted as a param.
	 * </p>
	 * <p>
	 * Params are available as configuration options as well as in the system.
	 * </p>
	 * 
	 * @param id The configuration's name.
	 * @param key The parameter's name.
	 * @param params The optional parameters
	 * @return The parameter's value or {@code null}.
	 */
	public String getParam(String id, String key, ConfigurationParams params) {
		return getStringInternalSync(id, key, params, OptionField.ParamField.INSTANCE);
	}

	/**
	 * Equivalent to {@code getData(id, key, null)}.
	 *
	 * @param id The configuration's name.
	 * @param key The parameter's name.
	 * @return The parameter's data or {@link NLData#UNDEFINED}.
	 * @see #getData(String, String, ConfigurationParams)
	 */
	public NLData getData(final String id, final String key) {
		return getData(id, key, null);
	}

	/**
	 * Fetches the data of a parameter of the given configuration option, from the config.json dynamic configuration or a custom
	 * configuration.
	 * <p>
	 * For example, with the key {@code base} and the id {@code location}:
	 *
	 * <pre>
	 * {@code
	 * "config": {
	 *    "location": {
	 *      "base": "${api_host}/partnerpreferences/get"
	 *    }
	 * }
	 * }
	 * </pre>
	 * </p>
	 *
	 * @param id The key that exists within the applications configuration under "config".
	 * @param key The parameter's name.
	 * @param params (optional) to pass to the configuration.
	 * @return The object of that key if one exists, otherwise {@link NLData#UNDEFINED}.
	 */
	public NLData getData(String id, String key, ConfigurationParams params) {
		return getDataInternalSync(id, key, params, OptionField.ParamField.INSTANCE);
	}

	/**
	 * Fetches the appropriate NLDatas by the config.json dynamic configuration or a custom configuration.
	 * <p>
	 * For example, if the key is {@code location} for the following definition:
	 *
	 * <pre>
	 * {@code
	 *     "config": {
	 *         "location": {
	 *             "base": "${api_host}/location/alpha2/pcode"
	 *         }
	 *     }
	 * }
	 * </pre>
	 * </p>
	 * <p>
	 * Returns all parameters defined within this key.
	 * </p>
	 *
	 */
	public NLData getParamsData(final String id) {
		return getParamsData(id, null);
	}

	public NLData getParamsData(String id, ConfigurationParams params) {
		return getDataInternalSync(id, null, params, OptionField.DataField.INSTANCE);
	}

	/**
	 * Only valid after onCreate, which assigns mBuiltInConfiguration. Returns null for an unknown
	 * id.
	 */
	public Page getPage(String pageId) {
		final Map<String, Page> configurations = mBuiltInConfiguration.getPages();
		return configurations != null ? configurations.get(pageId) : null;
	}

	public List<Tab> getTabs(String tag) {
		final Map<String, List<Tab>> configurations = mBuiltInConfiguration.getTabs();
		return configurations != null ? configurations.get(tag) : null;
	}

	/**
	 * Get a translated key by resource id.
	 *
	 * @param resId The resource id
	 * @return The localized string.
	 */
	public String getString(final int resId) {
		// 0 is what getIdentifier returns for a missing resource, so it maps to null rather than
		// throwing.
		return resId != 0 ? getResources().getString(resId) : null;
	}

	/**
	 * Retrieve a translated string by its key.
	 *
	 * @param key The translation key
	 * @return The localized key
	 */
	public String getString(final String key) {
		// Returns null when no provider defines the key.
		synchronized (LOCK) {
			return loadLocalizationInternal().getProperty(key);
		}
	}

	/**
	 * Retrieve the appropriate translation out of a localization entry.
	 * <p>
	 * The entry's keys are language tags. The most specific tag matching the current language is used (for example {@code "fr_ca"} then
	 * {@code "fr"}), falling back to the {@code "default"} key.
	 * </p>
	 *
	 * @param entry The localization entry
	 * @return The most fitting translation
	 */
	public String getString(Properties entry) {
		// Reads mComputedLanguage under LOCK so the language cannot change between the specific
		// and the "default" lookups.
		String translated = null;

		if (entry != null) {
			synchronized (LOCK) {
				final ArrayList<String> languages = extractLanguage(mComputedLanguage);

				for (String language : languages) {
					translated = entry.getProperty(language);
					if (translated != null) {
						break;
					}
				}

				if (translated == null) {
					translated = entry.getProperty("default");
				}
			}
		}

		return translated;
	}

	/**
	 * Set an external provider at the specified location. The configuration manager has localization available that looks up all
	 * files under "localization/*".
	 *
	 * @param location The location where to set the provider
	 * @param provider The provider to set
	 */
	public void setLocalizationProvider(@LocalizationProviderMode int location, LocalizationProvider provider) {
		// location must be 0, 1 or 2. Any other value throws ArrayIndexOutOfBoundsException.
		// Replacing a provider drops the merged cache so the next lookup rebuilds it.
		synchronized (LOCK) {
			if (provider != null) {
				provider.setLanguage(mComputedLanguage);
			}
			mLocalizationProviders[location] = provider;
			mMergedLocalization = null;
		}
	}

	private boolean invalidateLocalization() {
		final LocalizationProvider[] providers = mLocalizationProviders;

		boolean changed = false;

		for (int i = 0; i < providers.length; i++) {
			final LocalizationProvider provider = providers[i];

			if (provider != null && !provider.invalidate()) {
				providers[i] = null;
				changed = true;
			}
		}

		return changed;
	}

	/**
	 * Must be called with LOCK held. The merged set is cached until the language or a provider
	 * changes. Providers are merged in slot order, so PRIMARY (2) overrides SECONDARY (1), which
	 * overrides LOCAL (0). A LOCAL slot that is empty, including after being set to null, is
	 * refilled with the bundled assets provider.
	 */
	private Properties loadLocalizationInternal() {
		Properties localization = mMergedLocalization;

		if (localization != null) {
			return localization;
		}

		localization = new Properties();
		// The cache is published before it is filled. Callers only reach it under LOCK, so no
		// other thread sees the partial set.
		mMergedLocalization = localization;

		final String computedLanguage = mComputedLanguage;

		final LocalizationProvider[] providers = mLocalizationProviders;
		LocalizationProvider provider = providers[LOCALIZATION_PROVIDER_MODE_LOCAL];

		if (provider == null) {
			// Initialize the bundled assets provider lazily
			provider = new LocalizationProvider.AssetsLocalizationProvider(getResources().getAssets(), "localization");
			providers[LOCALIZATION_PROVIDER_MODE_LOCAL] = provider;
		}

		for (final LocalizationProvider p : providers) {
			if (p != null) {
				// The language is pushed to every provider on each rebuild, so a provider set
				// before a language change still answers for the current language.
				p.setLanguage(computedLanguage);

				final Properties k = p.getProperties();

				if (k != null) {
					localization.putAll(k);
				}
			}
		}

		return localization;
	}

	/**
	 * The merged map is updated along with the custom map so no rebuild is needed. A null value
	 * stays stored, and lookups treat it as absent and fall through to the built-in params.
	 */
	public void putCustomParam(String key, String value) {
		synchronized (LOCK) {
			mCustomParams.put(key, value);
			mMergedParams.put(key, value);
		}
	}

	public void putCustomParams(Map<String, String> params) {
		synchronized (LOCK) {
			mCustomParams.putAll(params);
			mMergedParams.putAll(params);
		}
	}

	/**
	 * Rebuild the merged params out of the base "hl.app.settings" option's params, then apply the custom params over them.
	 */
	private void invalidateMergedParams(final DynamicConfiguration configuration) {
		// Rebuilt from scratch on every configuration change. Custom params are applied last, so
		// they override the "hl.app.settings" params. With no configuration, only the custom
		// params remain.
		final DynamicConfiguration.Group<Option> base = configuration == null ? null : configuration.getBase();
		final Option option = base == null ? null : base.get("hl.app.settings");
		final NLData data = option != null ? option.getParams() : null;

		Map<String, String> p = mMergedParams;
		p.clear();

		if (data != null) {
			for (final Entry<String, NLData> entry : data.entries()) {
				final String key = entry.getKey();
				final NLData e = entry.getValue();
				// Only entries for which is(1) holds are copied. Others are left out of the global
				// params.
				if (e.is(1)) {
					p.put(key, e.stringValue());
				}
			}
		}

		p.putAll(mCustomParams);
	}

	public String format(final String string) {
		return string != null ? formatSync(string, null, null, null) : null;
	}

	public String format(String string, ConfigurationParams params) {
		return string != null ? formatSync(string, null, null, params) : null;
	}

	public String format(final String string, final String context) {
		return string != null ? formatSync(string, context, null, null) : null;
	}

	public String format(String string, String context, ConfigurationParams params) {
		return string != null ? formatSync(string, context, null, params) : null;
	}

	public Set<String> getSupportedCountries() {
		synchronized (LOCK) {
			final DynamicConfiguration configuration = mDynamicConfiguration;
			if (configuration != null) {
				DynamicConfiguration.Group<DynamicConfiguration.Group<Option>> countries = configuration.getCountries();
				if (countries != null) {
					return countries.keySet();
				}
			}
		}
		return Collections.emptySet();
	}

	public String getCountry() {
		synchronized (LOCK) {
			return mCountry;
		}
	}

	public void setCountry(String country) {
		country = toLowerCase(country);
		synchronized (LOCK) {
			if (!isSame(mCountry, country)) {
				// Editor.putString with a null value removes the key, so clearing the country also
				// clears the stored preference.
				mPreferences.edit().putString(PREFERENCES_KEY_COUNTY, country).apply();
				mCountry = country;
				invalidateCountry(mDynamicConfiguration);
			}
		}
	}

	private void invalidateCountry(final DynamicConfiguration configuration) {
		mCountriesGroup = loadCountriesGroupInternal(mCountry, configuration);
	}

	private DynamicConfiguration.Group<Option> loadCountriesGroupInternal(final String country, final DynamicConfiguration configuration) {
		DynamicConfiguration.Group<Option> group;

		if (country != null && configuration != null) {
			final DynamicConfiguration.Group<DynamicConfiguration.Group<Option>> countries = configuration.getCountries();
			group = countries != null ? countries.get(country) : null;
		} else {
			group = null;
		}

		return group;
	}

	public void registerOnLanguageChangedListener(final OnLanguageChangedListener l) {
		if (l != null) {
			synchronized (this) {
				Set<OnLanguageChangedListener> listeners = mOnLanguageChangedListeners;
				if (listeners == null) {
					listeners = new LinkedHashSet<>();
					mOnLanguageChangedListeners = listeners;
				}
				listeners.add(l);
			}
		}
	}

	public void unregisterOnLanguageChangedListener(final OnLanguageChangedListener l) {
		if (l != null) {
			synchronized (this) {
				final Set<OnLanguageChangedListener> listeners = mOnLanguageChangedListeners;
				if (listeners != null) {
					listeners.remove(l);
				}
			}
		}
	}

	public Set<String> getSupportedLanguages() {

		synchronized (LOCK) {
			final DynamicConfiguration configuration = mDynamicConfiguration;

			if (configuration != null) {
				final DynamicConfiguration.Group<DynamicConfiguration.Group<Option>> languages = configuration.getLanguages();
				if (languages != null) {
					return languages.keySet();
				}
			}
		}

		return Collections.emptySet();
	}

	/**
	 * Gets all supported languages as described by the Global Configuration.
	 *
	 * @return A group containing all supported languages
	 */
	public DynamicConfiguration.Group<DynamicConfiguration.Group<Option>> getSupportedLanguagesGroup() {

		synchronized (LOCK) {
			final DynamicConfiguration configuration = mDynamicConfiguration;
			return configuration != null ? configuration.getLanguages() : null;
		}

	}

	/**
	 * Gets the current languages group as described by the Global Configuration.
	 *
	 * @return The current languages' group
	 */
	public DynamicConfiguration.Group<Option> getCurrentLanguageGroup() {
		return mLanguagesGroup;
	}

	public String getLanguage() {
		synchronized (LOCK) {
			return mLanguage;
		}
	}

	/**
	 * Normalised before comparison, so " FR " and "fr" count as the same. null returns to the
	 * system locale. The write uses apply, so it reaches disk asynchronously.
	 */
	public void setLanguage(String language) {
		language = toLowerCase(language);
		synchronized (LOCK) {
			if (!isSame(mLanguage, language)) {
				mPreferences.edit().putString(PREFERENCES_KEY_LANGUAGE, language).apply();
				mLanguage = language;
				setComputedLanguageInternal(language, false, true);
			}
		}
	}

	private void invalidateLanguage(final DynamicConfiguration configuration) {
		mLanguagesGroup = loadLanguagesGroupInternal(mComputedLanguage, configuration);
	}

	private DynamicConfiguration.Group<Option> loadLanguagesGroupInternal(final String language, final DynamicConfiguration configuration) {
		DynamicConfiguration.Group<Option> group = null;

		if (language != null && configuration != null) {
			final DynamicConfiguration.Group<DynamicConfiguration.Group<Option>> languages = configuration.getLanguages();

			if (languages != null) {
				final ArrayList<String> splitLanguage = extractLanguage(language);

				for (final String lang : splitLanguage) {
					if (languages.containsKey(lang)) {
						group = languages.get(lang);

						break;
					}
				}
			}
		}

		return group;
	}

	/**
	 * Must be called with LOCK held. include is forced to true when the computed language changes.
	 * A system locale change therefore notifies only when it alters the computed language.
	 * setLanguage passes true so it always notifies, even when the computed language stays the
	 * same, for example setting "fr" while the system locale is already French.
	 */
	private void setComputedLanguageInternal(String language, boolean internal, boolean include) {
		final String computedLanguage = mComputedLanguage;
		final String newComputedLanguage = getComputedLanguageInternal(language);
		final boolean localizationChanged;
		if (!isSame(computedLanguage, newComputedLanguage)) {
			include = true;
			// mComputedLanguage must be updated before invalidateLanguage, which reads it to pick
			// the languages group.
			mComputedLanguage = newComputedLanguage;
			// Providers whose invalidate returns false are dropped. The listeners learn of this
			// through localizationChanged.
			localizationChanged = invalidateLocalization();
			// Reload the merged translations for the new language
			mMergedLocalization = null;
			invalidateLanguage(mDynamicConfiguration);
		} else {
			localizationChanged = false;
		}

		if (include) {
			// Listeners run while the caller still holds LOCK.
			notifyOnLanguageChangedListeners(language, internal, localizationChanged);
		}
	}

	private void notifyOnLanguageChangedListeners(String language, boolean internal, boolean localizationChanged) {

		Object[] os = null;

		synchronized (this) {
			final Set<OnLanguageChangedListener> listeners = mOnLanguageChangedListeners;
			if (listeners != null && listeners.size() > 0) {
				os = listeners.toArray();
			}
		}

		if (os != null) {
			for (final Object o : os) {
				final OnLanguageChangedListener l = (OnLanguageChangedListener) o;
				l.onLanguageChanged(this, language, internal, localizationChanged);
			}
		}

	}

	private static String getComputedLanguageInternal(String language) {
		if (language == null) {
			language = getLanguageTag(Locale.getDefault());
		}
		return language;
	}

	/**
	 * Gets the currently supported Platforms as described in the {@link DynamicConfiguration}
	 *
	 * @return A set containing the supported platforms
	 */
	public Set<String> getSupportedPlatforms() {
		synchronized (LOCK) {
			final DynamicConfiguration configuration = mDynamicConfiguration;

			if (configuration != null) {
				final DynamicConfiguration.Group<DynamicConfiguration.Group<Option>> platforms = configuration.getPlatforms();
				if (platforms != null) {
					return platforms.keySet();
				}
			}
		}

		return Collections.emptySet();
	}

	/**
	 * Gets the currently set platform
	 *
	 * @return The current platform
	 */
	public String getPlatform() {
		synchronized (LOCK) {
			return mPlatform;
		}
	}

	private void initBuiltInPlatform(final BuiltInConfiguration configuration) {
		final Map<String, NLMutablePrimitive> params = configuration.getParams();
		NLMutablePrimitive primitive;
		if (params != null) {
			primitive = params.get("deviceType");
			if (primitive != null) {
				// mPlatform stays null when there is no "deviceType" built-in param.
				// DEFAULT_ANDROID_DEVICETYPE is only the fallback passed to the primitive.
				mPlatform = primitive.stringValue(mConfigurationParams, DEFAULT_ANDROID_DEVICETYPE);
			}
		}
	}

	private void setPlatform(String platform) {
		synchronized (LOCK) {
			if (!isSame(mPlatform, platform)) {
				mPlatform = platform;
				invalidatePlatform(mDynamicConfiguration);
			}
		}
	}

	private void invalidatePlatform(final DynamicConfiguration configuration) {
		mPlatformsGroup = loadPlatformsGroupnternal(mPlatform, configuration);
	}

	private DynamicConfiguration.Group<Option> loadPlatformsGroupnternal(final String platform, final DynamicConfiguration configuration) {
		DynamicConfiguration.Group<Option> group;

		if (platform != null && configuration != null) {
			final DynamicConfiguration.Group<DynamicConfiguration.Group<Option>> platforms = configuration.getPlatforms();
			group = platforms != null ? platforms.get(platform) : null;
		} else {
			group = null;
		}
		return group;
	}

	public DynamicConfiguration.Testings getTestings() {
		synchronized (LOCK) {
			return mDynamicConfigurationTestings;
		}
	}

	/**
	 * Returns the internal map itself. Changes should go through setSelectedTestings or
	 * setSelectedTesting so the preferences and the group cache stay in step.
	 */
	public Map<String, String> getSelectedTestings() {
		synchronized (LOCK) {
			return mSelectedTestings;
		}
	}

	public boolean isTestingSelected(String groupKey, String key) {
		synchronized (LOCK) {
			return isSame(key, mSelectedTestings.get(groupKey));
		}
	}

	/**
	 * Replaces the whole selection: the preferences and memory are both cleared first, and entries
	 * with null values are skipped.
	 */
	public void setSelectedTestings(final Map<String, String> map) {
		synchronized (LOCK) {
			final Editor editor = mTestingsPreferences.edit();
			final Map<String, String> selectedTestings = mSelectedTestings;
			editor.clear();
			selectedTestings.clear();

			if (map != null) {
				for (final Entry<String, String> entry : map.entrySet()) {
					final String key = entry.getKey();
					final String value = entry.getValue();
					if (value != null) {
						editor.putString(key, value);
						selectedTestings.put(key, value);
					}
				}
			}

			editor.apply();
			invalidateSelectedTestingsGroup(mDynamicConfigurationTestings);
		}
	}

	/**
	 * A null key removes the selection for groupKey. A new group key is appended to the cached
	 * groups and so is consulted after the existing ones.
	 */
	public void setSelectedTesting(String groupKey, String key) {
		synchronized (LOCK) {

			if (key != null) {
				mTestingsPreferences.edit().putString(groupKey, key).apply();
				mSelectedTestings.put(groupKey, key);
			} else {
				mTestingsPreferences.edit().remove(groupKey).apply();
				mSelectedTestings.remove(groupKey);
			}

			invalidateSelectedTestingsGroup(groupKey, key, mDynamicConfigurationTestings);
		}
	}

	/**
	 * Rebuilt in the selection map's iteration order, which sets the priority of testings groups
	 * in getDataInternal.
	 */
	private void invalidateSelectedTestingsGroup(final DynamicConfiguration.Testings testings) {
		final Map<String, Group<Option>> selectedTestingsGroup = mSelectedTestingsGroup;
		selectedTestingsGroup.clear();

		for (final Entry<String, String> s : mSelectedTestings.entrySet()) {
			invalidateSelectedTestingsGroup(s.getKey(), s.getValue(), testings);
		}
	}

	private void invalidateSelectedTestingsGroup(final String groupKey, final String key, final DynamicConfiguration.Testings testings) {
		Group<Option> group;
		if (key != null) {
			group = getTestingInternal(groupKey, key, testings);
		} else {
			group = null;
		}

		if (group != null) {
			mSelectedTestingsGroup.put(groupKey, group);
		} else {
			mSelectedTestingsGroup.remove(groupKey);
		}
	}

	@SuppressWarnings("unchecked")
	private Group<Option> getTestingInternal(final String groupKey, final String key, final DynamicConfiguration.Testings testings) {
		Group<Option> group;

		if (testings != null) {
			// The testings entry for groupKey is assumed to be a group of option groups keyed by
			// selection.
			final Group<Group<Option>> testingsGroup = (Group) testings.get(groupKey);
			group = testingsGroup != null ? testingsGroup.get(key) : null;
		} else {
			group = null;
		}

		return group;
	}

	/**
	 * <p>
	 * Format the given string. The placeholders are resolved, in order, from {@code configurationParams}, {@code eParams}, the
	 * parameters of the {@code reason} configuration option, the global parameters (including the custom ones) and finally the built-in
	 * parameters. Unresolved placeholders are replaced with an empty string.
	 * </p>
	 * <p>
	 * A placeholders is in the form <code>${}</code>. Something like use ${hl.app.param1}.
	 * </p>
	 *
	 * @param string The string to format
	 * @param reason The optional configuration's name whose parameters are used
	 * @param eParams The optional extra parameters
	 * @param configurationParams Parameters; null stands for the manager's own
	 * @return The formatted string
	 */
	String formatSync(String string, final String reason, final Map<String, NLMutablePrimitive> eParams,
			ConfigurationParams configurationParams) {
		if (configurationParams == null) {
			configurationParams = new ConfigurationParams(this);
		}
		// Each pass takes the first "${" and the first "}" after it, so the key is everything
		// between them. Every occurrence of that exact placeholder is replaced at once, and the
		// scan restarts from the start of the string. A value that itself holds a placeholder is
		// therefore resolved on a later pass. An unresolved key becomes an empty string. For
		// example, with a = "host" and b unresolved, "${a}/x/${b}" gives "host/x/".
		while (true) {
			int n1 = string.indexOf("${");
			if (n1 == -1) {
				break;
			}

			n1 += 2;
			final int n2 = string.indexOf('}', n1);
			// A "${" with no "}" after it ends formatting. That text and everything after it are
			// left as they are.
			if (n2 == -1) {
				break;
			}

			final String value = getParamSync(string.substring(n1, n2), reason, eParams, configurationParams);

			string = string.replace(string.substring(n1 - 2, n2 + 1), value != null ? value : "");
		}
		return string;
	}

	/**
	 * Sources are tried in a fixed order and the first non-null value wins: the caller's
	 * dictionary, the extra params, the context option's params, the merged global params (custom
	 * over "hl.app.settings"), then the built-in params. Values from steps 1, 3 and 4 are
	 * formatted again so nested placeholders resolve. Values from steps 2 and 5 are handed to the
	 * primitive's own resolution. configurationParams is dereferenced unconditionally; a format
	 * without params passes an empty set.
	 */
	String getParamSync(String key, final String reason, final Map<String, NLMutablePrimitive> eParams,
			final ConfigurationParams configurationParams) {
		String value;

		// 1 : Params
		value = configurationParams.get(key);
		if (value != null) {
			value = formatSync(value, reason, eParams, configurationParams);
			return value;
		}

		// 2 : App Extra Params
		if (eParams != null) {
			NLMutablePrimitive primitive = eParams.get(key);
			if (primitive != null) {
				value = primitive.stringValue(configurationParams);
				return value;
			}
		}

		// 3 : Context Params
		if (reason != null) {
			value = getStringInternalSync(reason, key, configurationParams, OptionField.ParamField.INSTANCE);
			if (value != null) {
				value = formatSync(value, reason, eParams, configurationParams);
				return value;
			}
		}

		// 4 : Global Config Params
		synchronized (LOCK) {
			value = mMergedParams.get(key);
			if (value != null) {
				value = formatSync(value, reason, eParams, configurationParams);
				return value;
			}
		}

		// 5 : Built-in Params
		final Map<String, NLMutablePrimitive> builtInParams = mBuiltInConfiguration.getParams();
		NLMutablePrimitive primitive;
		if (builtInParams != null) {
			primitive = builtInParams.get(key);
			if (primitive != null) {
				value = primitive.stringValue(configurationParams);
				return value;
			}
		}

		return null;
	}

	/**
	 * stringValue runs under LOCK because it may resolve placeholders through getParamSync, which
	 * reads the cached groups. A null params falls back to the manager's own instance.
	 */
	private String getStringInternalSync(final String id, final String key, ConfigurationParams params,
			final OptionField optionField) {
		String string = null;

		if (params == null) {
			params = mConfigurationParams;
		}

		synchronized (LOCK) {

			final NLData data = getDataInternal(id, key, params, optionField);

			if (!data.isUndefined()) {
				string = data.stringValue(params);
			}
		}

		return string;
	}

	private NLData getDataInternalSync(final String id, final String key, ConfigurationParams params, final OptionField optionField) {

		NLData data;

		if (params == null) {
			params = mConfigurationParams;
		}

		synchronized (LOCK) {
			data = getDataInternal(id, key, params, optionField);
		}

		return data;
	}

	@SuppressWarnings("unchecked")
	private NLData getDataInternal(final String id, final String key, ConfigurationParams params, final OptionField optionField) {
		NLData data;

		final boolean resolveConfiguration = params.shouldOverride(ConfigurationParams.FLAG_OVERRIDE_CONFIGURATION);
		DynamicConfiguration configuration;
		if (resolveConfiguration) {
			configuration = params.getConfiguration();
		} else {
			configuration = mDynamicConfiguration;
		}

		// With overridden testings, the groups are looked up afresh from the given testings for
		// each persisted selection, in the selection map's iteration order. Otherwise the cached
		// groups are used in their insertion order.
		final boolean resolveTestings = params.shouldOverride(ConfigurationParams.FLAG_OVERRIDE_CONFIGURATION_TESTINGS);
		if (resolveTestings) {
			final DynamicConfiguration.Testings configurationTestings = params.getTestings();
			DynamicConfiguration.Group<DynamicConfiguration.Group<Option>> testingsGroup;
			Group<Option> selectedTestings;
			if (configurationTestings != null) {
				for (final Entry<String, String> entry : mSelectedTestings.entrySet()) {
					testingsGroup = (Group) configurationTestings.get(entry.getKey());
					if (testingsGroup != null) {
						selectedTestings = testingsGroup.get(entry.getValue());
						// selectedTestings may be null when the selected key is missing from its
						// group. The group-level overload returns UNDEFINED in that case.
						data = getDataInternal(selectedTestings, id, key, optionField);
						if (!data.isUndefined()) {
							return data;
						}
					}
				}
			}
		} else {
			for (final Group<Option> group : mSelectedTestingsGroup.values()) {
				data = getDataInternal(group, id, key, optionField);
				if (!data.isUndefined()) {
					return data;
				}
			}
		}

		Group<Option> countryGroup;

		// An explicit country override beats the stored country. The stored country is re-resolved
		// only when the configuration itself is overridden, because the cached group belongs to
		// the loaded configuration.
		final boolean resolveCountry = params.shouldOverride(ConfigurationParams.FLAG_OVERRIDE_CONFIGURATION_COUNTRY);
		if (resolveCountry) {
			countryGroup = loadCountriesGroupInternal(params.getCountry(), configuration);
		} else if (resolveConfiguration) {
			countryGroup = loadCountriesGroupInternal(mCountry, configuration);
		} else {
			countryGroup = mCountriesGroup;
		}
		data = getDataInternal(countryGroup, id, key, optionField);

		if (!data.isUndefined()) {
			return data;
		}

		Group<Option> languageGroup;
		if (resolveConfiguration) {
			languageGroup = loadLanguagesGroupInternal(mComputedLanguage, configuration);
		} else {
			languageGroup = mLanguagesGroup;
		}
		data = getDataInternal(languageGroup, id, key, optionField);

		if (!data.isUndefined()) {
			return data;
		}

		data = getDataInternal(resolveConfiguration ? loadPlatformsGroupnternal(mPlatform, configuration) : mPlatformsGroup, id, key,
				optionField);

		if (!data.isUndefined()) {
			return data;
		}

		// Without a configuration there is no base group, so only testings and the platform group
		// can still supply data.
		Group<Option> base;
		if (configuration != null) {
			base = configuration.getBase();
			data = getDataInternal(base, id, key, optionField);
			if (!data.isUndefined()) {
				return data;
			}
		}

		return NLData.UNDEFINED;
	}

	/**
	 * A disabled option is treated as absent, so the lookup falls through to the next group
	 * instead of stopping there.
	 */
	private NLData getDataInternal(final Group<Option> group, final String id, final String key, final OptionField optionField) {
		NLData data = NLData.UNDEFINED;

		if (group != null) {
			final Option option = group.get(id);
			if (option != null && option.isEnabled()) {
				data = optionField.get(option, key);
			}
		}

		return data;
	}

	ConfigurationParams getConfigurationParams() {
		return mConfigurationParams;
	}

	/**
	 * A new factory is created on each call. Its primitives still resolve through the default
	 * manager.
	 */
	public NLDataFactory getDataFactory() {
		final Application application = getApplication();
		return new ConfigurableDataFactory(application.getResources(), application.getPackageName());
	}

	/**
	 * Trims, turns blank into null, and lowercases with Locale.US so the result does not depend on
	 * the device locale. Under a Turkish locale, "I" would otherwise lowercase to a dotless i.
	 */
	static String toLowerCase(final String string) {
		String lower = null;
		if (string != null) {
			lower = string.trim();
			if (lower.length() == 0) {
				lower = null;
			} else {
				lower = lower.toLowerCase(Locale.US);
			}
		}
		return lower;
	}

	/**
	 * Null-safe equality. Two nulls are the same.
	 */
	static boolean isSame(final String string1, final String string2) {
		return string1 != null ? string1.equals(string2) : string2 == null;
	}

	/**
	 * Returns the tag and each shorter prefix cut at '_', most specific first, with dashes
	 * normalised and lowercased. For example, "fr-CA" gives ["fr_ca", "fr"] and "zh_hant_tw" gives
	 * ["zh_hant_tw", "zh_hant", "zh"]. A null or empty input gives an empty list.
	 */
	static ArrayList<String> extractLanguage(final String language) {

		final ArrayList<String> splitLanguages = new ArrayList<>(4);
		if (!TextUtils.isEmpty(language)) {
			String languageClone = replaceDashWithUnderline(language);

			int lastUnderscorePosition = languageClone.length();

			do {
				languageClone = languageClone.substring(0, lastUnderscorePosition);
				splitLanguages.add(languageClone);

			} while ((lastUnderscorePosition = languageClone.lastIndexOf(LANGUAGE_SPLIT_CHAR_UNDERLINE)) != -1);
		}

		return splitLanguages;
	}

	static String replaceDashWithUnderline(final String language) {
		return language.replace("-", "_").toLowerCase(Locale.US);
	}

	/**
	 * Builds language, country and variant joined by '_' and lowercased. For example, Locale("fr",
	 * "CA") gives "fr_ca". A locale with an empty language gives null.
	 */
	static String getLanguageTag(Locale locale) {
		if (locale == null) {
			locale = Locale.getDefault();
		}
		final StringBuilder sb = new StringBuilder();
		String tag = null;

		if (!TextUtils.isEmpty(locale.getLanguage())) {
			sb.append(locale.getLanguage());

			if (!TextUtils.isEmpty(locale.getCountry())) {
				sb.append("_").append(locale.getCountry());
			}

			if (!TextUtils.isEmpty(locale.getVariant())) {
				sb.append("_").append(locale.getVariant());
			}

			tag = sb.toString().toLowerCase(Locale.US);
		}

		return tag;
	}

}

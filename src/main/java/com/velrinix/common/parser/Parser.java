/*
 * Turns JSON or XML text into Java objects by picking a TypeAdapter for the requested type and
 * handing it a root Reader over the text. A Parser is built from a ParserConfig, either directly
 * or through ParserBuilder. The constructor copies the configured factories, exclusion strategies
 * and instance creators, then setDefault appends the built-in ones after them, so configured
 * entries are tried first. getTypeAdapter walks the factory list in order, and parse chooses JSON
 * or XML from the marker interface the target class implements.
 */
package com.velrinix.common.parser;

import com.velrinix.common.parser.adapter.instance.InstanceAdapter;
import com.velrinix.common.parser.adapter.instance.impl.ListInstanceAdapter;
import com.velrinix.common.parser.adapter.instance.impl.MapInstanceAdapter;
import com.velrinix.common.parser.adapter.instance.impl.ReflectiveInstanceAdapter;
import com.velrinix.common.parser.adapter.instance.impl.SetInstanceAdapter;
import com.velrinix.common.parser.adapter.parser.TypeAdapter;
import com.velrinix.common.parser.exception.ParserException;
import com.velrinix.common.parser.factory.AdapterFactoryHelper;
import com.velrinix.common.parser.factory.ReflectiveAdapterFactory;
import com.velrinix.common.parser.factory.TypeAdapterFactory;
import com.velrinix.common.parser.reader.Reader;
import com.velrinix.common.parser.reader.impl.JsonReader;
import com.velrinix.common.parser.reader.impl.XmlReader;
import com.velrinix.common.parser.strategy.DefaultExclusionStrategy;
import com.velrinix.common.parser.strategy.ExclusionStrategy;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * the object parser.
 *
 */
public class Parser implements IParse {

    /**
     * 解释器Logger标识
     */
    public static final String PARSER_LOGGER_TAG = "NLCommonParser";

    /**
     * Must stay declared above sDefault: static fields initialize in textual order, and the
     * sDefault constructor runs setDefault, which adds this strategy; declared later it would
     * still be null at that moment.
     */
    private static final ExclusionStrategy S_EXCLUSION_STRATEGY_DEFAULT = new DefaultExclusionStrategy();

    /**
     * 默认时间格式.
     */
    public static final String S_DATE_FORMAT_DEFAULT_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    /**
     * 默认时区.
     */
    public static final String S_DATE_FORMAT_DEFAULT_TIMEZONE_ID = "US/Eastern";

    /**
     * Filled lazily by getLogger; the sDefault constructor calls getLogger during class
     * initialization, so it is set once the class has loaded.
     */
    public static Logger sParserLogger;
    /**
     * Built from an empty ParserConfig, so it holds only the built-in factories, the default
     * exclusion strategy and the four built-in instance creators.
     */
    private static Parser sDefault = new Parser(new ParserConfig());

    public static Logger getLogger() {
        if(sParserLogger == null) {
            sParserLogger = LoggerFactory.getLogger(PARSER_LOGGER_TAG);
        }
        return sParserLogger;
    }

    public static Parser getDefault() {
        return sDefault;
    }


    /**
     * Ordered lookup list for getTypeAdapter: configured factories first, then the built-ins added
     * by setDefault, ending with the reflective factory.
     */
    private final List<TypeAdapterFactory> typeAdapterFactories;
    private final List<ExclusionStrategy> exclusionStrategies;
    private final List<InstanceAdapter> instanceCreators;
    private final String dateFormatPattern;
    private final String dateFormatTimeZone;

    private final ReflectiveAdapterFactory mReflectiveAdapterFactory;

    public Parser(ParserConfig config) {
        getLogger().info("[V1.0]create parser instance -> config:{}", config);
        // Each list is copied, so later additions to the ParserConfig or its builder do not reach
        // this parser, and the appends in setDefault do not leak back into the config.
        this.typeAdapterFactories = new ArrayList<>(config.getTypeAdapterFactories());
        this.exclusionStrategies = new ArrayList<>(config.getExclusionStrategies());
        this.instanceCreators = new ArrayList<>(config.getInstanceCreators());
        this.dateFormatPattern = config.dateFormatPattern;
        this.dateFormatTimeZone = config.dateFormatTimeZone;

        // Created before setDefault runs but given these same list objects, which setDefault then
        // appends to.
        this.mReflectiveAdapterFactory = new ReflectiveAdapterFactory(
                this.instanceCreators, this.typeAdapterFactories, this.exclusionStrategies);

        // Runs last so the built-ins land after every configured entry; a subclass override of
        // setDefault runs here, before that subclass's own field initializers.
        setDefault();
    }

    protected void setDefault() {
        AdapterFactoryHelper factoryHelper = new AdapterFactoryHelper(this.instanceCreators, this.typeAdapterFactories,
                this.dateFormatPattern, this.dateFormatTimeZone);
        // Order matters because getTypeAdapter returns the first factory that answers: the scalar,
        // date, enum, collection and array factories all come before the reflective factory, which
        // is added last.
        this.typeAdapterFactories.add(factoryHelper.factoryByte());
        this.typeAdapterFactories.add(factoryHelper.factoryShort());
        this.typeAdapterFactories.add(factoryHelper.factoryInteger());
        this.typeAdapterFactories.add(factoryHelper.factoryLong());
        this.typeAdapterFactories.add(factoryHelper.factoryFloat());
        this.typeAdapterFactories.add(factoryHelper.factoryDouble());
        this.typeAdapterFactories.add(factoryHelper.factoryBoolean());
        this.typeAdapterFactories.add(factoryHelper.factoryCharacter());
        this.typeAdapterFactories.add(factoryHelper.factoryString());
        this.typeAdapterFactories.add(factoryHelper.factoryDate());
        this.typeAdapterFactories.add(factoryHelper.factoryEnum());
        this.typeAdapterFactories.add(factoryHelper.factoryList());
        this.typeAdapterFactories.add(factoryHelper.factorySet());
        this.typeAdapterFactories.add(factoryHelper.factoryMap());
        this.typeAdapterFactories.add(factoryHelper.factoryArray());
        this.typeAdapterFactories.add(mReflectiveAdapterFactory);

        this.exclusionStrategies.add(S_EXCLUSION_STRATEGY_DEFAULT);

        // The List, Set and Map creators match only parameterized types and
        // ReflectiveInstanceAdapter only plain classes, so the built-ins never overlap; configured
        // creators sit earlier in the list and come before all four.
        this.instanceCreators.add(new ListInstanceAdapter());
        this.instanceCreators.add(new SetInstanceAdapter());
        this.instanceCreators.add(new MapInstanceAdapter());
        this.instanceCreators.add(new ReflectiveInstanceAdapter());
    }

    /**
     * Fluent wrapper that fills one ParserConfig; create may be called more than once, and each
     * Parser copies the config's lists at that moment.
     */
    public static class ParserBuilder {
        private final ParserConfig mParserConfig = new ParserConfig();

        /**
         * Static, so it ignores any builder state and is the same as new Parser(new
         * ParserConfig()).
         */
        @Deprecated
        public static Parser createDefault() {
            return new Parser(new ParserConfig());
        }

        public ParserBuilder addTypeAdapterFactory(TypeAdapterFactory typeAdapterFactory) {
            mParserConfig.addTypeAdapterFactory(typeAdapterFactory);
            return this;
        }

        /**
         * Registers adapter for exactly the listed types by wrapping it in an anonymous factory; a
         * null adapter or a null varargs array registers nothing.
         */
        public ParserBuilder addTypeAdapter(final TypeAdapter adapter, final Type ... types) {
            if(adapter == null || types == null) { // 非法参数
                return this;
            }

            mParserConfig.addTypeAdapterFactory(new TypeAdapterFactory() {
                @Override
                public TypeAdapter create(Type type) throws ParserException {
                    if(type == null) {
                        return null;
                    }

                    // Types are compared by identity, not equals: after addTypeAdapter(a,
                    // Foo.class), create(Foo.class) returns a because a Class object is unique per
                    // loader, but a ParameterizedType matches only when the very same instance is
                    // passed. Any other type gives null, so getTypeAdapter moves on to the next
                    // factory.
                    for(Type t : types) {
                        if (type == t) {
                            return adapter;
                        }
                    }

                    return null;
                }
            });
            return this;
        }

        public ParserBuilder addExclusionStrategy(ExclusionStrategy exclusionStrategy) {
            mParserConfig.addExclusionStrategy(exclusionStrategy);
            return this;
        }

        public ParserBuilder setDateFormatPattern(String dateFormatPattern) {
            mParserConfig.setDateFormatPattern(dateFormatPattern);
            return this;
        }

        public ParserBuilder setDateFormatTimeZone(String val) {
            mParserConfig.setDateFormatTimeZone(val);
            return this;
        }

        public ParserBuilder addInstanceCreator(InstanceAdapter instanceAdapter) {
            mParserConfig.addInstanceCreator(instanceAdapter);
            return this;
        }

        /**
         * Returns the live config, so changes made through it affect later create calls.
         */
        public ParserConfig getParserConfig() {
            return mParserConfig;
        }

        public Parser create() {
            return new Parser(mParserConfig);
        }
    }

    @Override
    public <T extends CommonParser.IParsableObject> T parse(String data, Class<T> type) throws ParserException {
        // IJSONObject is tested first, so a class implementing both marker interfaces is read as
        // JSON; a class implementing neither is rejected before any adapter lookup.
        if (CommonParser.IJSONObject.class.isAssignableFrom(type)) {
            getLogger().info("parse json-> clazz:{}, data:{}", type, data);
            return parseJson(data, type);
        } else if (CommonParser.IXMLObject.class.isAssignableFrom(type)){
            getLogger().info("parse xml-> clazz:{}, data:{}", type, data);
            return parseXML(data, type);
        } else {
            throw new ParserException(
                    "An error occurs during parsing the type \"" + type + "\",  "
                            + "this type MUST an implementer of interface \""
                            + "IXMLObject or IJSONObject" + "\"."
            );
        }
    }


    @Override
    public <T> T parseJson(String data, Class<T> type) throws ParserException {

        // A null result from getTypeAdapter is turned into an exception here.
        TypeAdapter adapter = getTypeAdapter(type);
        if (adapter == null) {
            throw new ParserException(
                    "An error occurs during parsing the type \"" + type + "\",  "
                            + "can not find out the TypeAdapter for this type"
            );
        }

        // The cast to T is unchecked; the adapter builds the result from the JSON root reader and
        // a Node wrapping the requested type.
        return (T) adapter.parse(getJsonRootReader(data), new Node(type));
    }


    /**
     * Same flow as parseJson, but reading from the XML root reader.
     */
    @Override
    public <T> T parseXML(String data, Class<T> type) throws ParserException {
        TypeAdapter adapter = getTypeAdapter(type);
        if (adapter == null) {
            throw new ParserException(
                    "An error occurs during parsing the type \"" + type + "\",  "
                            + "can not find out the TypeAdapter for this type"
            );
        }

        return (T) adapter.parse(getXmlRootReader(data), new Node(type));
    }

    /**
     * Takes a Type rather than a Class, so a ParameterizedType such as one for List<Foo> can be
     * passed; T is unchecked and comes from the call site.
     */
    public <T> T parseXMLWithType(String data, Type type) throws ParserException {
        TypeAdapter adapter = getTypeAdapter(type);
        if (adapter == null) {
            throw new ParserException(
                    "An error occurs during parsing the type \"" + type + "\",  "
                            + "can not find out the TypeAdapter for this type"
            );
        }

        return (T) adapter.parse(getXmlRootReader(data), new Node(type));
    }

    public <T> T parseJsonWithType(String data, Type type) throws ParserException {
        TypeAdapter adapter = getTypeAdapter(type);
        if (adapter == null) {
            throw new ParserException(
                    "An error occurs during parsing the type \"" + type + "\",  "
                            + "can not find out the TypeAdapter for this type"
            );
        }

        return (T) adapter.parse(getJsonRootReader(data), new Node(type));
    }

    /**
     * 根据指定的类型，查找对应的类型适配器
     *
     * @param type to find out the TypeAdapter who can parse this type.
     * @return the TypeAdapter who can parse this type or null.
     * @throws ParserException exception throw when some errors are occurred.
     */
    public TypeAdapter getTypeAdapter(Type type) throws ParserException {
        TypeAdapter adapter;

        // Factories are asked in list order and the first non-null adapter wins; an exception from
        // any factory stops the search and propagates. Null comes back only when every factory,
        // the reflective one included, declines.
        for (TypeAdapterFactory factory : typeAdapterFactories) {

            adapter = factory.create(type);
            if (adapter != null) {
                return adapter;
            }
        }

        return null;
    }


    /**
     * 获取JSON类型的基本数据信息读取器。
     *
     * @param data the data which is for parser to parsing
     * @return the root reader instance of JSON type.
     */
    public Reader getJsonRootReader(String data) throws ParserException {
        return JsonReader.getRootReader(data);
    }

    /**
     * 获取XML类型的基本数据信息读取器。
     *
     * @param data the data which is for parser to parsing
     * @return the root reader instance of XML type.
     */
    public Reader getXmlRootReader(String data) throws ParserException {
        return XmlReader.getRootReader(data);
    }

    /**
     * Mutable settings holder that the Parser constructor reads once; its list getters return the
     * live lists, not copies.
     */
    public static class ParserConfig implements Serializable {

        private List<TypeAdapterFactory> typeAdapterFactories = new ArrayList<>();
        private List<ExclusionStrategy> exclusionStrategies = new ArrayList<>();
        private List<InstanceAdapter> instanceCreators = new ArrayList<>();

        /**
         * These defaults hold unless a setter replaces them.
         */
        private String dateFormatPattern = S_DATE_FORMAT_DEFAULT_PATTERN;
        private String dateFormatTimeZone = S_DATE_FORMAT_DEFAULT_TIMEZONE_ID;

        public ParserConfig() {}

        public List<TypeAdapterFactory> getTypeAdapterFactories() {
            return typeAdapterFactories;
        }

        public List<ExclusionStrategy> getExclusionStrategies() {
            return exclusionStrategies;
        }

        public String getDateFormatPattern() {
            return dateFormatPattern;
        }

        public String getDateFormatTimeZone() {
            return dateFormatTimeZone;
        }

        public List<InstanceAdapter> getInstanceCreators() {
            return instanceCreators;
        }

        /**
         * Not validated; the value is handed as-is to the Parser and from there to
         * AdapterFactoryHelper.
         */
        public void setDateFormatPattern(String dateFormatPattern) {
            this.dateFormatPattern = dateFormatPattern;
        }

        public void setDateFormatTimeZone(String dateFormatTimeZone) {
            this.dateFormatTimeZone = dateFormatTimeZone;
        }

        public void addTypeAdapterFactory(TypeAdapterFactory typeAdapterFactory) {
            typeAdapterFactories.add(typeAdapterFactory);
        }

        public void addExclusionStrategy(ExclusionStrategy exclusionStrategy) {
            exclusionStrategies.add(exclusionStrategy);
        }

        public void addInstanceCreator(InstanceAdapter instanceCreator) {
            instanceCreators.add(instanceCreator);
        }

        @Override
        public String toString() {
            return "ParserConfig{" +
                    "typeAdapterFactories=" + typeAdapterFactories +
                    ", exclusionStrategies=" + exclusionStrategies +
                    ", instanceCreators=" + instanceCreators +
                    ", dateFormatPattern='" + dateFormatPattern + '\'' +
                    ", dateFormatTimeZone='" + dateFormatTimeZone + '\'' +
                    '}';
        }
    }
}

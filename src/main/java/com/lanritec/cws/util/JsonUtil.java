/*
 * Converts objects to and from JSON with two Jackson mappers built alike, one of which adds a
 * "$type" property naming each object's type. toJson stores the object per thread, readable
 * through getValue, before writing with the typed mapper. The fromJson overload without a class
 * parses once to find "$type", resolves the class, then parses again; the class-taking readers use
 * the plain mapper. All readers and toJson log failures and return null.
 */
package com.lanritec.cws.util;

import com.lanritec.cws.json.CwsBeanDeserializerModifier;
import com.lanritec.cws.json.CwsBeanSerializerFactory;
import com.lanritec.cws.json.CwsIdResolver;
import com.lanritec.cws.json.CwsTypeResolverBuilder;
import com.lanritec.cws.json.OrderedJsonFactory;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.BeanDescription;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.jsontype.TypeResolverBuilder;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.DefaultSerializerProvider;
import com.fasterxml.jackson.module.jaxb.JaxbAnnotationModule;

import java.beans.PropertyDescriptor;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

import net.sf.cglib.core.ReflectUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class JsonUtil {

	private static final Logger LOG = LogManager.getLogger(JsonUtil.class);

	/**
	 * Adds the "$type" property; used only by toJson and the fromJson overload without a class.
	 */
	private static final ObjectMapper TYPED_MAPPER = newObjectMapper(true);
	private static final ObjectMapper MAPPER = newObjectMapper(false);

	/**
	 * Holds the object last passed to toJson on the calling thread until the next call replaces
	 * it.
	 */
	private static ThreadLocal<Object> VALUE = new ThreadLocal<Object>();

	private JsonUtil() {
		super();
	}

	public static String toJson(Object obj) {
		String result = null;
		try {
			VALUE.set(obj);
			result = TYPED_MAPPER.writeValueAsString(obj);
		} catch (JsonProcessingException e) {
			LOG.error("An error has occurred during object conversion to JSON.", e);
		}
		return result;
	}

	public static Object fromJson(String json) {
		try {
			Map<String, ?> values = (Map<String, ?>) TYPED_MAPPER.readValue(json, Object.class);
			// Without a top-level "$type" key the result is null and nothing is logged.
			if (!values.containsKey("$type")) {
				return null;
			}
			// Second parse: the "$type" value is resolved by CwsIdResolver to a class and the
			// whole text is read again as that class.
			return TYPED_MAPPER.readValue(json, CwsIdResolver.getClassById(((String) values.get("$type"))));
		} catch (Exception e) {
			LOG.error("An error has occurred during object parsing from JSON.", e);
			return null;
		}
	}

	public static <T> T fromJson(String json, Class<T> type) {
		try {
			// The plain mapper has no type property, so any "$type" key is skipped like other
			// unknown properties.
			return MAPPER.readValue(json, type);
		} catch (Exception e) {
			LOG.error("An error has occurred during object parsing from JSON.", e);
			return null;
		}
	}

	public static <T> List<T> listFromJson(String json, Class<T> type) {
		try {
			// A List type built from the element class, so elements come back as T rather than as
			// maps.
			JavaType listType = MAPPER.getTypeFactory().constructCollectionType(List.class, type);
			return MAPPER.readValue(json, listType);
		} catch (Exception e) {
			LOG.error("An error has occurred during object parsing from JSON.", e);
			return null;
		}
	}
	
	public static boolean isValueProperty(BeanDescription beanDesc) {
		PropertyDescriptor[] descriptors = ReflectUtils.getBeanGetters(beanDesc.getBeanClass());
		// True only for a bean with exactly one getter, named value; a second getter makes it
		// false.
		return descriptors != null && descriptors.length == 1 && "value".equals(descriptors[0].getName()); 
	}

	public static Object getValue() {
		return VALUE.get();
	}

	private static ObjectMapper newObjectMapper(boolean useTypeResolver) {
        DefaultSerializerProvider serializerProvider = new DefaultSerializerProvider.Impl();
        
        ObjectMapper mapper = new ObjectMapper(new OrderedJsonFactory(), serializerProvider, null);
        
        if (useTypeResolver) {
                TypeResolverBuilder<?> typeResolver = new CwsTypeResolverBuilder();
                // Type ids are derived from classes and written as a property named "$type" inside
                // each object.
                typeResolver.init(JsonTypeInfo.Id.CLASS, null);
                typeResolver.inclusion(JsonTypeInfo.As.PROPERTY);
                typeResolver.typeProperty("$type");
                mapper.setDefaultTyping(typeResolver);
        }

        // Unknown fields are skipped, but a type id naming an unusable subtype still fails the
        // read.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.configure(DeserializationFeature.FAIL_ON_INVALID_SUBTYPE, true);
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        mapper.setDateFormat(sdf);
        mapper.registerModule(new JaxbAnnotationModule());
        mapper.registerModule(setupCws());
        mapper.setSerializerFactory(new CwsBeanSerializerFactory());
        
        return mapper;
	}
	
	private static SimpleModule setupCws() {
		SimpleModule cwsModule = new SimpleModule("CwsModule");
		cwsModule.setDeserializerModifier(new CwsBeanDeserializerModifier());
		return cwsModule;
	}

}

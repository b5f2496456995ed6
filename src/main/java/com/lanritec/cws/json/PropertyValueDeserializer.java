package com.lanritec.cws.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonMappingException;

import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import net.sf.cglib.core.ReflectUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Deserializes the value portion of an object into the first bean property
 * of the type this deserializer is responsible for.
 * 
 */
public class PropertyValueDeserializer extends JsonDeserializer<Object> {

	// logger instance
	private final static Logger LOG = LogManager.getLogger(PropertyValueDeserializer.class);

	// message strings
	private final static String DESERIALIZATION_ERROR = "An error has occurred during property value deserialization.";

	/**
	 * contains the class type for this deserializer instance.
	 */
	private Class<?> type;

	/**
	 * Instantiates the deserializer for the type specified.
	 * 
	 * @param type
	 *            - class type that this deserializer instance will be responsible for.
	 */
	public PropertyValueDeserializer(Class<?> type) {
		this.type = type;
	}

	/* (non-Javadoc)
	 * @see com.fasterxml.jackson.databind.JsonDeserializer#deserialize(com.fasterxml.jackson.core.JsonParser, com.fasterxml.jackson.databind.DeserializationContext)
	 */
	@Override
	public Object deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
		Object result = null;

		try {
			// type needs an accessible no-arg constructor.
			result = type.newInstance();

			// retrieve bean properties defined for this class
			PropertyDescriptor[] descriptors = ReflectUtils.getBeanGetters(type);
			// Only the first non-null descriptor is filled, and getBeanGetters' order decides
			// which property that is. Beans handled here are expected to expose a single property.
			for (int i = 0; ( ( descriptors != null ) && ( i < descriptors.length ) ); ++i) {
				PropertyDescriptor descriptor = descriptors[i];
				// The current JSON value is read as the property's declared type and passed to its
				// setter, so the property needs one.
				if ( descriptor != null ) {
					// get the value and set it on the instance
					descriptor.getWriteMethod().invoke(result, ctxt.readValue(jp, descriptor.getPropertyType() ) );
					// Forces the loop to end after the first property.
					i = descriptors.length;
				}
			}
		} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException | InstantiationException e) {
			LOG.error(DESERIALIZATION_ERROR, e);
			throw JsonMappingException.from(jp, DESERIALIZATION_ERROR, e);
		}

		// With no properties, nothing is read from the parser and a freshly created instance is
		// returned.
		return result;
	}

}

package com.lanritec.cws.json;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;

import net.sf.cglib.core.ReflectUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Serializes the value portion of an array object, skipping the property name.
 * 
 */
public class ArrayOfSerializer extends JsonSerializer<Object> {

	// logger
	private static Logger LOG = LogManager.getLogger(ArrayOfSerializer.class);

	// message strings
	private final static String SERIALIZE_ERROR = "An error has occurred during array serialization.";

	/* (non-Javadoc)
	 * @see com.fasterxml.jackson.databind.JsonSerializer#serialize(java.lang.Object, com.fasterxml.jackson.core.JsonGenerator, com.fasterxml.jackson.databind.SerializerProvider)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void serialize(Object value, JsonGenerator jgen, SerializerProvider provider) throws IOException, JsonProcessingException {
		// A null wrapper becomes JSON null.
		if ( value == null ) {
			// serialize the null value
			jgen.writeNull();
			return;
		}
		// get bean properties for the array
		PropertyDescriptor[] descriptors = ReflectUtils.getBeanGetters(value.getClass());
		Object valueWrk = null;
		Class<?> collectionType = null;

		try {
			// search for the property with a get method returning a Collection and get the Collection
			for (int i = 0; ( ( descriptors != null ) && ( i < descriptors.length ) ); ++i) {
				PropertyDescriptor descriptor = descriptors[i];
				// Only the first Collection-typed getter is written, and the wrapper object and
				// its property name are left out, so the output is a bare JSON array.
				if ( ( descriptor != null ) && Collection.class.isAssignableFrom(descriptor.getPropertyType()) ) {
					// The declared getter type, not the runtime class of the value, selects the
					// serializer below.
					collectionType = descriptor.getPropertyType();
					valueWrk = descriptor.getReadMethod().invoke(value);
					i = descriptors.length;
				}
			}
		} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
			LOG.error(SERIALIZE_ERROR, e);
			throw JsonMappingException.from(jgen, SERIALIZE_ERROR, e);
		}

		// Both the no-Collection-getter case and a getter returning null produce JSON null.
		if ( valueWrk == null ) {
			// if there is no Collection, then just serialize a null
			jgen.writeNull();
			return;
		}

		// get the serializer for the Collection dynamically
		// a little difficult because neither type or property name is known at compile time
		JsonSerializer<Object> ser = (JsonSerializer<Object>) provider.findValueSerializer(collectionType, null);
		// When no serializer is returned, nothing is written for this value.
		if ( ser != null ) {
			// serialize the Collection
			ser.serialize(valueWrk, jgen, provider);
		}
	}

}

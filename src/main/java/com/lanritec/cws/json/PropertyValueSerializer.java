package com.lanritec.cws.json;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import net.sf.cglib.core.ReflectUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Serializes the value portion of an object, skipping the property name.
 * 
 */
public class PropertyValueSerializer extends JsonSerializer<Object> {

	// logger
	private static Logger LOG = LogManager.getLogger(PropertyValueSerializer.class);

	// message strings
	private final static String SERIALIZE_ERROR = "An error has occurred during array serialization.";

	/* (non-Javadoc)
	 * @see com.fasterxml.jackson.databind.JsonSerializer#serialize(java.lang.Object, com.fasterxml.jackson.core.JsonGenerator, com.fasterxml.jackson.databind.SerializerProvider)
	 */
	@Override
	public void serialize(Object value, JsonGenerator jgen, SerializerProvider provider) throws IOException, JsonProcessingException {
		// A null bean becomes JSON null.
		if ( value == null ) {
			// serialize the null value
			jgen.writeNull();
			return;
		}
		// get methods of the bean
		PropertyDescriptor[] descriptors = ReflectUtils.getBeanGetters(value.getClass());

		// Writes only the first property's value, with no enclosing object or field name. A bean
		// whose property holds 5 is written as 5, not {"value":5}. This is the counterpart of
		// PropertyValueDeserializer.
		try {
			// serialize the first property of the bean
			for (int i = 0; ( ( descriptors != null ) && ( i < descriptors.length ) ); ++i) {
				// get the get method instance
				PropertyDescriptor descriptor = descriptors[i];
				if ( descriptor != null ) {
					// get the property serializer
					@SuppressWarnings("unchecked")
					JsonSerializer<Object> ser = (JsonSerializer<Object>) provider.findValueSerializer(descriptor.getPropertyType(), null);
					// When no serializer is returned, nothing is written for this bean.
					if ( ser != null ) {
						// serialize the property
						ser.serialize(descriptor.getReadMethod().invoke(value), jgen, provider);
					}
					// Stops after the first property even when nothing was written for it.
					i = descriptors.length;
				}
			}
		} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
			LOG.error(SERIALIZE_ERROR, e);
			throw JsonMappingException.from(jgen, SERIALIZE_ERROR, e);
		}
	}

}

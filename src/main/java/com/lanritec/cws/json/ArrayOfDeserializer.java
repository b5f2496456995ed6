package com.lanritec.cws.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonMappingException;

import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.util.Collection;
import java.util.List;

import net.sf.cglib.core.ReflectUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Deserializes an array object from a json payload.
 * 
 */
public class ArrayOfDeserializer extends JsonDeserializer<Object> {
	
	// logger
	private static final Logger LOG = LogManager.getLogger(ArrayOfDeserializer.class);
	
	// message strings
	private static final String DESERIALIZATION_ERROR = "An error has occurred during array deserialization.";

	/**
	 * Type being deserialized
	 */
	private Class<?> type;

	/**
	 * Generates an instance of this class.  Saves the desired type to be used 
	 * in the <code>deserialize</code> method.
	 * @param type - class being deserialized.
	 */
	public ArrayOfDeserializer(Class<?> type) {
		// type is the wrapper bean that holds the collection, not the element class; one
		// deserializer instance serves one wrapper type.
		this.type = type;
	}

	/* (non-Javadoc)
	 * @see com.fasterxml.jackson.databind.JsonDeserializer#deserialize(com.fasterxml.jackson.core.JsonParser, com.fasterxml.jackson.databind.DeserializationContext)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Object deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
		// result to be returned
		Object	result = null;

		// type needs an accessible no-arg constructor; reflection failures are logged and rethrown
		// as JsonMappingException tied to the parser position.
		try {
			// instantiate the correct object type
			result = type.newInstance();

			// values read from the payload
			Collection<?> tmpValues = null;

			// get the properties of the object
			PropertyDescriptor[] descriptors = ReflectUtils.getBeanGetters(type);
			Collection<Object> valueWrk = null;
			Class<?> collectionType = null;
			// The collection getter must declare a parameterized type such as List<Foo>, because
			// its first type argument becomes the element type read from the payload; a raw return
			// type fails the ParameterizedType cast.
			try {
				// find the property with a get returning a collection, and get the collection
				for (int i = 0; ( ( descriptors != null ) && ( i < descriptors.length ) ); ++i) {
					PropertyDescriptor descriptor = descriptors[i];
					// Only the first getter whose type is a Collection is used; any later ones are
					// ignored.
					if ( ( descriptor != null ) && Collection.class.isAssignableFrom(descriptor.getPropertyType()) ) {
						// get property type
						collectionType = (Class<?>) ( (ParameterizedType) descriptor.getReadMethod().getGenericReturnType() ).getActualTypeArguments()[0];

						// get the list to enhance with the values
						valueWrk = (Collection<Object>) descriptor.getReadMethod().invoke(result);

						// deserialize the values
						tmpValues = ctxt.readValue(jp, ctxt.getTypeFactory().constructCollectionType(List.class, collectionType));
						// Forces the loop to end after the first match.
						i = descriptors.length;
					}
				}
			} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
				LOG.error(DESERIALIZATION_ERROR, e);
				throw JsonMappingException.from(jp, DESERIALIZATION_ERROR, e);
			}

			// add the values if the data is valid
			if ( ( valueWrk != null ) && ( tmpValues != null ) ) {
				// Values go into the collection the getter returned, since no setter is called, so
				// the bean must hand out its live collection.
				valueWrk.addAll(tmpValues);
			}
		} catch (InstantiationException | IllegalAccessException | IllegalArgumentException e) {
			LOG.error(DESERIALIZATION_ERROR, e);
			throw JsonMappingException.from(jp, DESERIALIZATION_ERROR, e);
		}

		return result;
	}

}

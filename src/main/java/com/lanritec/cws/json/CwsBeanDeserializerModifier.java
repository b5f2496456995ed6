package com.lanritec.cws.json;

import com.lanritec.cws.util.JsonUtil;
import com.fasterxml.jackson.databind.BeanDescription;
import com.fasterxml.jackson.databind.DeserializationConfig;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.deser.BeanDeserializerBase;
import com.fasterxml.jackson.databind.deser.BeanDeserializerModifier;

/**
 * Extends the {@link BeanDeserializerModifier} to provide deserialization for
 * the business objects used to communicate with CWS; the twin of
 * {@link CwsBeanSerializerFactory}.
 * 
 */
public class CwsBeanDeserializerModifier extends BeanDeserializerModifier {

	/* (non-Javadoc)
	 * @see com.fasterxml.jackson.databind.deser.BeanDeserializerModifier#modifyDeserializer(com.fasterxml.jackson.databind.DeserializationConfig, com.fasterxml.jackson.databind.BeanDescription, com.fasterxml.jackson.databind.JsonDeserializer)
	 */
	@Override
	public JsonDeserializer<?> modifyDeserializer(DeserializationConfig config, BeanDescription beanDesc, JsonDeserializer<?> deserializer) {
		if ( !( deserializer instanceof BeanDeserializerBase ) ) {
			// standard deserializer, not a bean one: keep it
			return deserializer;
		}
		Class<?> type = beanDesc.getBeanClass();
		if ( type.getName().contains("ArrayOf") ) {
			// ArrayOf class, return the custom array deserializer.
			return new ArrayOfDeserializer(type);
		} else if ( JsonUtil.isValueProperty(beanDesc) ) {
			// value property, deserialize only the value without the property name
			return new PropertyValueDeserializer(type);
		}
		return deserializer;
	}
}

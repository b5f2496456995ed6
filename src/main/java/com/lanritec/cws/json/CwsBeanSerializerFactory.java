package com.lanritec.cws.json;

import com.lanritec.cws.util.JsonUtil;
import com.fasterxml.jackson.databind.BeanDescription;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.cfg.SerializerFactoryConfig;
import com.fasterxml.jackson.databind.ser.BeanSerializerFactory;

/**
 * Extends the (@link BeanSerializerFactory) to provide serialization for the
 * business objects used to communicate with CWS.
 * 
 */
public class CwsBeanSerializerFactory extends BeanSerializerFactory {
	private static final long serialVersionUID = 1L;

	// array of serializer instance
	private final static ArrayOfSerializer ARRAY_OF_SERIALIZER = new ArrayOfSerializer();

	/**
	 * Instantiates this instance.
	 */
	public CwsBeanSerializerFactory() {
		// With a null config, BeanSerializerFactory falls back to a default
		// SerializerFactoryConfig.
		this(null);
	}

	/**
	 * Instantiates this instance.
	 * @param config
	 *            - configuration to instantiate this with.
	 */
	protected CwsBeanSerializerFactory(SerializerFactoryConfig config) {
		super(config);
	}

	/* (non-Javadoc)
	 * @see com.fasterxml.jackson.databind.ser.BeanSerializerFactory#findBeanSerializer(com.fasterxml.jackson.databind.SerializerProvider, com.fasterxml.jackson.databind.JavaType, com.fasterxml.jackson.databind.BeanDescription)
	 */
	@Override
	public JsonSerializer<Object> findBeanSerializer(SerializerProvider prov, JavaType type, BeanDescription beanDesc) throws JsonMappingException {
		// Matches on a substring of the fully qualified name, package included, and is checked
		// before the value-property rule. The single ArrayOfSerializer instance holds no state, so
		// it is shared.
		if ( type.getRawClass().getName().contains("ArrayOf") ) {
			// ArrayOf class, return the custom array serializer.
			return ARRAY_OF_SERIALIZER;
		} else if ( JsonUtil.isValueProperty(beanDesc) ) {
			// value property, serialize only the value without the property name
			return new PropertyValueSerializer();
		}
		return super.findBeanSerializer(prov, type, beanDesc);
	}
}

package com.lanritec.cws.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.BeanProperty;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.jsontype.TypeDeserializer;
import com.fasterxml.jackson.databind.jsontype.TypeIdResolver;
import com.fasterxml.jackson.databind.jsontype.impl.AsPropertyTypeDeserializer;
import com.fasterxml.jackson.databind.util.TokenBuffer;

import java.io.IOException;

/**
 * Type deserializer for CWS objects: resolves the type property through
 * {@link CwsIdResolver}, and reads an object without it as its declared type.
 * 
 */
public class CwsAsPropertyTypeDeserializer extends AsPropertyTypeDeserializer {
	private static final long serialVersionUID = 1L;

	public CwsAsPropertyTypeDeserializer(JavaType bt, TypeIdResolver idRes, String typePropertyName, boolean typeIdVisible, Class<?> defaultImpl) {
		super(bt, idRes, typePropertyName, typeIdVisible, defaultImpl);
	}

	protected CwsAsPropertyTypeDeserializer(CwsAsPropertyTypeDeserializer src, BeanProperty property) {
		super(src, property);
	}

	/* (non-Javadoc)
	 * @see com.fasterxml.jackson.databind.jsontype.impl.AsPropertyTypeDeserializer#forProperty(com.fasterxml.jackson.databind.BeanProperty)
	 */
	@Override
	public TypeDeserializer forProperty(BeanProperty prop) {
		return ( prop == _property ) ? this : new CwsAsPropertyTypeDeserializer(this, prop);
	}

	/* (non-Javadoc)
	 * @see com.fasterxml.jackson.databind.jsontype.impl.AsPropertyTypeDeserializer#_deserializeTypedUsingDefaultImpl(com.fasterxml.jackson.core.JsonParser, com.fasterxml.jackson.databind.DeserializationContext, com.fasterxml.jackson.databind.util.TokenBuffer)
	 */
	@SuppressWarnings("resource")
	@Override
	protected Object _deserializeTypedUsingDefaultImpl(JsonParser p, DeserializationContext ctxt, TokenBuffer tb) throws IOException {
		// no type property: the object is of the declared type
		JsonDeserializer<Object> deser = ctxt.findContextualValueDeserializer(_baseType, _property);
		if ( tb != null ) {
			// put back the properties read while looking for the type property
			tb.writeEndObject();
			p = tb.asParser(p);
			p.nextToken();
		}
		return deser.deserialize(p, ctxt);
	}
}

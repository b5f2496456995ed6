package com.lanritec.cws.json;

import com.fasterxml.jackson.databind.BeanProperty;
import com.fasterxml.jackson.databind.jsontype.TypeIdResolver;
import com.fasterxml.jackson.databind.jsontype.impl.AsPropertyTypeSerializer;

/**
 * Type serializer for CWS objects: writes the id that {@link CwsIdResolver}
 * gives as the type property, and no type property where it gives none.
 * 
 */
public class CwsAsPropertyTypeSerializer extends AsPropertyTypeSerializer {

	public CwsAsPropertyTypeSerializer(TypeIdResolver idRes, BeanProperty property, String propName) {
		super(idRes, property, propName);
	}

	/* (non-Javadoc)
	 * @see com.fasterxml.jackson.databind.jsontype.impl.AsPropertyTypeSerializer#forProperty(com.fasterxml.jackson.databind.BeanProperty)
	 */
	@Override
	public CwsAsPropertyTypeSerializer forProperty(BeanProperty prop) {
		return ( _property == prop ) ? this : new CwsAsPropertyTypeSerializer(_idResolver, prop, _typePropertyName);
	}
}

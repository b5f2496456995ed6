/*
 * Picks which types carry a type id in JSON and builds the matching type deserializer and
 * serializer, both resolving ids through a CwsIdResolver made for that base type. useForType gates
 * both builders, and when it rejects a type they return null, so that type gets no type-id
 * handling.
 */
package com.lanritec.cws.json;

import com.fasterxml.jackson.databind.DeserializationConfig;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationConfig;
import com.fasterxml.jackson.databind.jsontype.NamedType;
import com.fasterxml.jackson.databind.jsontype.TypeDeserializer;
import com.fasterxml.jackson.databind.jsontype.TypeSerializer;

import java.util.Collection;

import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * Type resolver builder for CWS transactions. Types annotated with
 * {@code @XmlType} are resolved through {@link CwsIdResolver}.
 * 
 */
public class CwsTypeResolverBuilder extends ObjectMapper.DefaultTypeResolverBuilder {
    private static final long serialVersionUID = 1L;

    public CwsTypeResolverBuilder() {
        super(ObjectMapper.DefaultTyping.JAVA_LANG_OBJECT);
    }

    @Override
    public TypeDeserializer buildTypeDeserializer(DeserializationConfig config, JavaType baseType, Collection<NamedType> subtypes) {
        // The property name, id visibility and default implementation come from the settings
        // inherited from the parent builder.
        return useForType(baseType) ? new CwsAsPropertyTypeDeserializer(baseType, new CwsIdResolver(baseType, config.getTypeFactory()), _typeProperty, _typeIdVisible, _defaultImpl) : null;
    }

    @Override
    public TypeSerializer buildTypeSerializer(SerializationConfig config, JavaType baseType, Collection<NamedType> subtypes) {
        return useForType(baseType) ? new CwsAsPropertyTypeSerializer(new CwsIdResolver(baseType, config.getTypeFactory()), null, _typeProperty) : null;
    }

    @Override
    public boolean useForType(JavaType t) {
        Class<?> type = t.getRawClass();

        // @XmlType is always required; a type whose direct superclass is Object or Enum also needs
        // @XmlSeeAlso, while a type extending any other class qualifies on @XmlType alone.
        return type.getAnnotation(XmlType.class) != null && (
            type.getSuperclass().equals(Object.class) || type.getSuperclass().equals(Enum.class)
            ? type.getAnnotation(XmlSeeAlso.class) != null
            : true
        );
    }
}

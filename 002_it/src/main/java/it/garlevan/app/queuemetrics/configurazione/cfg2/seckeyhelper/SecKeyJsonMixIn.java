/*
 * Jackson mix-in that carries only the polymorphic type mapping for the security-key classes. In
 * each object's JSON, a blockId property names the Java class to use.
 */
package it.garlevan.app.queuemetrics.configurazione.cfg2.seckeyhelper;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        property = SecKeyBase.blockIdName)

@JsonSubTypes({
        // The names config and classes reuse the constants that the SecKeyConfig and SecKeyClasses
        // constructors put into blockId, so changing a constant changes both sides together.
        @JsonSubTypes.Type(value = SecKeyConfig.class, name = SecKeyConfig.rootName),
        @JsonSubTypes.Type(value = SecKeyCategory.class, name = "category"),
        @JsonSubTypes.Type(value = SecKey.class, name = "key"),
        @JsonSubTypes.Type(value = SecKeyClass.class, name = "secKeyClass"),
        @JsonSubTypes.Type(value = SecKeyClasses.class, name = SecKeyClasses.secKeyClasses)
})
public abstract class SecKeyJsonMixIn {
}

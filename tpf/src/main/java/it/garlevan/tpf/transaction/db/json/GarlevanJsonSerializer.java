package it.garlevan.tpf.transaction.db.json;

import it.garlevan.tpf.common.exceptions.JsonRenderException;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Turns objects into JSON and back with one shared Jackson mapper, as Jackson does by default:
 * public fields and getters/setters are the properties, and a property the class doesn't know
 * is an error (callers that want otherwise make a reader from {@link #getMapper()}).
 */
public class GarlevanJsonSerializer {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private GarlevanJsonSerializer() {
    }

    public static ObjectMapper getMapper() {
        return MAPPER;
    }

    public static String toJson(Object o) throws JsonRenderException {
        try {
            return MAPPER.writeValueAsString(o);
        } catch (JsonProcessingException e) {
            throw new JsonRenderException(500, "Cannot write JSON: " + e.getOriginalMessage());
        }
    }

    public static <T> T fromJson(String json, Class<T> type) throws JsonRenderException {
        try {
            return MAPPER.readValue(json, type);
        } catch (JsonProcessingException | IllegalArgumentException e) {
            throw new JsonRenderException(500, "Cannot read JSON as " + type.getSimpleName() + ": " + e.getMessage());
        }
    }

    public static <T> T fromJson(String json, TypeReference<T> type) throws JsonRenderException {
        try {
            return MAPPER.readValue(json, type);
        } catch (JsonProcessingException | IllegalArgumentException e) {
            throw new JsonRenderException(500, "Cannot read JSON as " + type.getType() + ": " + e.getMessage());
        }
    }
}

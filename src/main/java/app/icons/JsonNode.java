package app.icons;

/**
 * A parsed JSON value: a JsonObject, a JsonArray or a plain JsonValue. Paths are walked by JsonParser.
 */
public interface JsonNode {
}

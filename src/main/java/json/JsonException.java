package json;

/**
 * Text that is not JSON, or a value that JSON cannot hold.
 */
public class JsonException extends Exception {
    public JsonException(String message) {
        super(message);
    }
}

package it.garlevan.tpf.common.exceptions;

/**
 * A JSON service failed; carries the HTTP status code to answer with.
 */
public class JsonRenderException extends TechException {

    private final int httpCode;

    public JsonRenderException(int httpCode, String message) {
        super(message);
        this.httpCode = httpCode;
    }

    public int getHttpCode() {
        return httpCode;
    }
}

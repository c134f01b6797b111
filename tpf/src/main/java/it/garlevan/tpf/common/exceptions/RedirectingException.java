package it.garlevan.tpf.common.exceptions;

/**
 * Thrown by a processor to send the browser to another URL (e.g. the login page).
 */
public class RedirectingException extends UserException {

    private final String url;

    public RedirectingException(String url) {
        super(url);
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}

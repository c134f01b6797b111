/*
 * STAND-IN for JID3 (org.blinkenlights.jid3.*), which Maven Central does not serve.
 * Written from the project's callers only; the tag is really written, by mp3agic (com.mpatric.mp3agic).
 */
package org.blinkenlights.jid3;

/** Raised when an MP3 file cannot be read, tagged or written back. */
public class ID3Exception extends Exception {
    private static final long serialVersionUID = 1L;

    public ID3Exception(String message, Throwable cause) {
        super(message, cause);
    }
}

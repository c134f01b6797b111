/*
 * STAND-IN for JID3 (org.blinkenlights.jid3.*), which Maven Central does not serve.
 * Written from the project's callers only; the tag is really written, by mp3agic (com.mpatric.mp3agic).
 */
package org.blinkenlights.jid3.v2;

/** USLT frame: unsynchronised lyrics/text in a language (3-letter code), with a content descriptor. */
public class USLTID3V2Frame extends ID3V2Frame {
    public USLTID3V2Frame(String language, String contentDescriptor, String lyrics) {
        super("USLT", langDescText(language, contentDescriptor, lyrics));
    }
}

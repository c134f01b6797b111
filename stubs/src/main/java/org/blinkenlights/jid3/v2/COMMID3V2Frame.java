/*
 * STAND-IN for JID3 (org.blinkenlights.jid3.*), which Maven Central does not serve.
 * Written from the project's callers only; the tag is really written, by mp3agic (com.mpatric.mp3agic).
 */
package org.blinkenlights.jid3.v2;

/** COMM frame: a comment in a language (3-letter code), with a short description. */
public class COMMID3V2Frame extends ID3V2Frame {
    public COMMID3V2Frame(String language, String shortDescription, String comment) {
        super("COMM", langDescText(language, shortDescription, comment));
    }
}

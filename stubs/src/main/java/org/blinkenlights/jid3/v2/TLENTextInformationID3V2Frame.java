/*
 * STAND-IN for JID3 (org.blinkenlights.jid3.*), which Maven Central does not serve.
 * Written from the project's callers only; the tag is really written, by mp3agic (com.mpatric.mp3agic).
 */
package org.blinkenlights.jid3.v2;

/** TLEN frame: the audio length in milliseconds. */
public class TLENTextInformationID3V2Frame extends ID3V2Frame {
    public TLENTextInformationID3V2Frame(long lengthMillis) {
        super("TLEN", text(Long.toString(lengthMillis)));
    }
}

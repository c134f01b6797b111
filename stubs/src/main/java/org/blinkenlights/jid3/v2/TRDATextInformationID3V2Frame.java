/*
 * STAND-IN for JID3 (org.blinkenlights.jid3.*), which Maven Central does not serve.
 * Written from the project's callers only; the tag is really written, by mp3agic (com.mpatric.mp3agic).
 */
package org.blinkenlights.jid3.v2;

/** TRDA frame: recording date(s), as free text (the caller passes a date formatted for display). */
public class TRDATextInformationID3V2Frame extends ID3V2Frame {
    public TRDATextInformationID3V2Frame(String recordingDates) {
        super("TRDA", text(recordingDates));
    }
}

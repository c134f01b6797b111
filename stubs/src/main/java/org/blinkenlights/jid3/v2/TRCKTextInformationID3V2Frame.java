/*
 * STAND-IN for JID3 (org.blinkenlights.jid3.*), which Maven Central does not serve.
 * Written from the project's callers only; the tag is really written, by mp3agic (com.mpatric.mp3agic).
 */
package org.blinkenlights.jid3.v2;

/** TRCK frame: track number and total tracks, written "track/total". */
public class TRCKTextInformationID3V2Frame extends ID3V2Frame {
    public TRCKTextInformationID3V2Frame(int trackNumber, int totalTracks) {
        super("TRCK", text(trackNumber + "/" + totalTracks));
    }
}

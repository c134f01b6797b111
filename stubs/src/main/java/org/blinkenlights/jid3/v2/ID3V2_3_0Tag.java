/*
 * STAND-IN for JID3 (org.blinkenlights.jid3.*), which Maven Central does not serve.
 * Written from the project's callers only; the tag is really written, by mp3agic (com.mpatric.mp3agic).
 */
package org.blinkenlights.jid3.v2;

import com.mpatric.mp3agic.ID3v23Tag;

/**
 * An ID3v2.3.0 tag. It is mp3agic's ID3v23Tag (setAlbum, setArtist, setTitle come from there, and
 * MP3File hands it to mp3agic as it is); the frames mp3agic has no setter for are added here.
 */
public class ID3V2_3_0Tag extends ID3v23Tag {

    public ID3V2_3_0Tag() {
        super();
    }

    /** TCON as free text (mp3agic's setGenreDescription takes only ID3v1 genre names). */
    public void setGenre(String genre) {
        put(new ID3V2Frame("TCON", ID3V2Frame.text(genre)) { }, true);
    }

    /** Adds a COMM frame next to those already set. */
    public void addCOMMFrame(COMMID3V2Frame frame) {
        put(frame, false);
    }

    /** Adds a USLT frame next to those already set. */
    public void addUSLTFrame(USLTID3V2Frame frame) {
        put(frame, false);
    }

    public void setTRCKTextInformationFrame(TRCKTextInformationID3V2Frame frame) {
        put(frame, true);
    }

    public void setTLENTextInformationFrame(TLENTextInformationID3V2Frame frame) {
        put(frame, true);
    }

    public void setTRDATextInformationFrame(TRDATextInformationID3V2Frame frame) {
        put(frame, true);
    }

    /** Adds frame to mp3agic's frame set of its id; replace drops the frames of that id first. */
    private void put(ID3V2Frame frame, boolean replace) {
        invalidateDataLength();
        addFrame(createFrame(frame.id, frame.data), replace);
    }
}

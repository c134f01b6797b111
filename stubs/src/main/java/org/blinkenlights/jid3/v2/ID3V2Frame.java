/*
 * STAND-IN for JID3 (org.blinkenlights.jid3.*), which Maven Central does not serve.
 * Written from the project's callers only; the tag is really written, by mp3agic (com.mpatric.mp3agic).
 */
package org.blinkenlights.jid3.v2;

import com.mpatric.mp3agic.EncodedText;
import com.mpatric.mp3agic.ID3v2CommentFrameData;
import com.mpatric.mp3agic.ID3v2TextFrameData;

/**
 * An ID3v2 frame: its id and its data bytes, packed by mp3agic's frame data classes. Text is
 * stored as ISO-8859-1 when it fits, else as UTF-16 (mp3agic's EncodedText chooses).
 */
abstract class ID3V2Frame {
    final String id;
    final byte[] data;

    ID3V2Frame(String id, byte[] data) {
        this.id = id;
        this.data = data;
    }

    /** Data of a text information frame (T...). */
    static byte[] text(String s) {
        return new ID3v2TextFrameData(false, new EncodedText(s)) {
            byte[] bytes() {
                return toBytes();
            }
        }.bytes();
    }

    /** Data of a frame laid out as language, description, text: COMM, and USLT as mp3agic writes it. */
    static byte[] langDescText(String language, String description, String text) {
        return new ID3v2CommentFrameData(false, language, new EncodedText(description), new EncodedText(text)) {
            byte[] bytes() {
                return toBytes();
            }
        }.bytes();
    }
}

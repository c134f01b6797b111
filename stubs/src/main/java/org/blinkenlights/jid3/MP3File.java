/*
 * STAND-IN for JID3 (org.blinkenlights.jid3.*), which Maven Central does not serve.
 * Written from the project's callers only; the tag is really written, by mp3agic (com.mpatric.mp3agic).
 */
package org.blinkenlights.jid3;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.blinkenlights.jid3.v2.ID3V2_3_0Tag;

import com.mpatric.mp3agic.Mp3File;

/**
 * An MP3 file whose tags are changed in memory and written by {@link #sync()}: mp3agic reads the
 * file, saves it with the new tags to a temporary file beside it, which then replaces the original.
 */
public class MP3File {
    private final File file;
    private boolean removeTags = false;
    private ID3V2_3_0Tag id3v2Tag = null;

    public MP3File(File file) {
        this.file = file;
    }

    /** Drops the file's ID3v1 and ID3v2 tags (and any other trailing tag) at the next sync. */
    public void removeTags() {
        removeTags = true;
    }

    /** Sets the ID3v2 tag written at the next sync, in place of the file's own. */
    public void setID3Tag(ID3V2_3_0Tag tag) {
        id3v2Tag = tag;
    }

    /** Writes the changes into the file. */
    public void sync() throws ID3Exception {
        File tmp = new File(file.getAbsoluteFile().getParentFile(), file.getName() + ".tagging.tmp");
        try {
            Mp3File mp3 = new Mp3File(file);
            if (removeTags) {
                mp3.removeId3v1Tag();
                mp3.removeId3v2Tag();
                mp3.removeCustomTag();
            }
            if (id3v2Tag != null) {
                mp3.setId3v2Tag(id3v2Tag);
            }
            mp3.save(tmp.getPath());
            Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            tmp.delete();
            throw new ID3Exception("Cannot tag " + file + ": " + e, e);
        }
    }
}

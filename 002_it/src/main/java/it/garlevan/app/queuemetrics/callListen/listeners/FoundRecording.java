package it.garlevan.app.queuemetrics.callListen.listeners;

import java.io.Serializable;

/**
 * One of the records you found
 *
 *
 */
public class FoundRecording implements Serializable {

    public static enum RecordingType {
        UNDEF,          // unspecified
        AUDIO,          // audio only
        AUDIO_VIDEO,    // audio + video
        CHAT            // a chat
    }

    /**
     * Identify the type of recording as "only audio"
     */
    public static FoundRecording plainAudio(String dataPath, String description) {
        // Only URL, description and type are set; videoUrl stays empty and length_sec stays -1.
        FoundRecording RT = new FoundRecording();
        RT.dataUrl = dataPath;
        RT.description = description;
        RT.type = RecordingType.AUDIO;
        return RT;
    }


    public String description = "";
    public String dataUrl = "";
    public String videoUrl = "";
    /**
     * -1 until a length is assigned.
     */
    public int length_sec = -1;
    public boolean encrypted = false;
    public RecordingType type = RecordingType.UNDEF;

}

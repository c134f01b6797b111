package it.garlevan.app.queuemetrics.liveData.actions;

import it.garlevan.tpf.Str;

/**
 * A parameter of a PBX action that is a plain text: a server, an agent code, an extension, a
 * pause code... Each subclass names its kind (getContainerName), which its toString shows, e.g.
 * "SRV:main".
 */
public abstract class StringContainer {

    private final String id;

    public StringContainer(String pId) {
        id = Str.s(pId);
    }

    /**
     * The short name of the kind of value, e.g. "AG" for an agent code.
     */
    public abstract String getContainerName();

    public String getId() {
        return id;
    }

    /**
     * The value as it can be written in a field of the queue log.
     */
    public String getQlogSafeValue() {
        return makeQlogSafeValue(id);
    }

    /**
     * The text as one field of a queue log line, where "|" separates the fields and a line break
     * ends the line: each of them becomes a blank, and the result is trimmed. null gives "".
     */
    public static String makeQlogSafeValue(String s) {
        return Str.s(s).replace('|', ' ').replace('\r', ' ').replace('\n', ' ').trim();
    }

    @Override
    public String toString() {
        return getContainerName() + ":" + id;
    }
}

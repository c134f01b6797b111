package it.garlevan.app.queuemetrics.callListen.listeners;

import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LUser;

import java.sql.Connection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The recordings handed to users through the media proxy (setting mediaproxy.enabled): each URL a
 * listener found gets an id of its own, which the playback verb (PlaybackStreamer, ?id=) turns
 * back into the URL for the same user at the same address only, for a day at most. The real
 * address, with any key it carries, never reaches the browser.
 */
public class RecordingsTracker {

    static final long TTL_MS = 24 * 3600 * 1000L;

    private static final Map<String, Tracked> tracked = new ConcurrentHashMap<>();

    static class Tracked {
        final String url;
        final String login;
        final String ip;
        final long expires;

        Tracked(String url, String login, String ip) {
            this.url = url;
            this.login = login;
            this.ip = ip;
            this.expires = System.currentTimeMillis() + TTL_MS;
        }
    }

    /**
     * Registers a recording's URL for the user at the address; its id.
     */
    public static String track(String url, LUser user, String ip) {
        long now = System.currentTimeMillis();
        tracked.values().removeIf(t -> t.expires < now);
        String id = U.getRandomString(24);
        tracked.put(id, new Tracked(url, user.getLogin(), ip));
        return id;
    }

    /**
     * The URL of a recording id that was handed to this user at this address.
     *
     * @throws IllegalArgumentException if the id is unknown or expired, or was handed to another
     *                                  user or address
     */
    public static String findListeningURL(Connection conn, String recordingId, LUser user, String ip) {
        Tracked t = tracked.get(recordingId);
        if (t == null || t.expires < System.currentTimeMillis()) {
            throw new IllegalArgumentException("Unknown recording id: " + recordingId);
        }
        if (!t.login.equals(user.getLogin()) || !t.ip.equals(ip)) {
            throw new IllegalArgumentException("Recording " + recordingId + " not handed to " + user.getLogin() + " at " + ip);
        }
        return t.url;
    }
}

package ch.garlevan.app.queuemetrics;

/**
 * Settings given to the JVM as system properties (-Dname=value).
 */
public class JvmProps {

    /**
     * "qm.teams.mode": the app runs for MS Teams queues, where the realtime page is not offered
     * (false unless "true").
     */
    public static boolean isTeamsMode() {
        return Boolean.parseBoolean(System.getProperty("qm.teams.mode", "false").trim());
    }
}

/*
 * Two enum constants; the trailing comma after REALTIME_PAGE is legal Java.
 */
package ch.garlevan.app.queuemetrics.gwt.shared;

public enum GwtPage {
    AGENT_PANEL, REALTIME_PAGE,
}

/*
 * Declares a settings class that has no fields or methods yet.
 */
package ch.garlevan.app.queuemetrics.datablocks;

public class Settings {
 
}

package it.garlevan.app.queuemetrics.configurazione.configurationwizard;

import java.io.Serializable;

/**
 * What the synchronizer wizard tells its pages of the source it read (context key
 * SYNC_ConfigurationInfo). Its callers read no member of it.
 */
public class SourceInfo implements Serializable {
}

/*
 * Maps a source kind to a new reader that is not yet set up; the caller must still call that
 * reader's own setup, whose arguments differ by kind.
 */
package ch.garlevan.app.queuemetrics.synchronizer.cfgReaders;

import ch.garlevan.app.queuemetrics.synchronizer.handler.SynchronizerHandler;

/**
 * The reader of each kind of source.
 */
public class CfgReaderFactory {

    /**
     * @throws IllegalArgumentException when no kind of source is given
     */
    public CfgReader getCfgReader(SynchronizerHandler.Reader type) {
        if (type == null) {
            throw new IllegalArgumentException("Unknown source type: none given");
        }
        switch (type) {
            case SOURCETYPE_FILE:
                return new LocalFileReader();
            case SOURCETYPE_AMI_SINGLE:
            // Single and cluster share one reader; the "amis:" or "amic:" prefix of the source
            // picks the mode in setup.
            case SOURCETYPE_AMI_CLUSTER:
                return new AmiReader();
            case SOURCETYPE_QUEUELOG:
                return new QlogReader();
            case SOURCETYPE_QUEUELOGDB:
                return new QlogDbReader();
            case SOURCETYPE_URL:
                return new UrlJsonReader();
            // Any other kind gets the reader of the database's current configuration.
            default:
                return new TestReader();
        }
    }
}

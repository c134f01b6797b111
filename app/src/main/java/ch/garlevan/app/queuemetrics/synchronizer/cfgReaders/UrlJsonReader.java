/*
 * Fetches a JSON document from a URL, maps it with Jackson to an SConfiguration and never throws.
 * setup must run first to fix the URL, and any failure ends in an empty configuration.
 */
package ch.garlevan.app.queuemetrics.synchronizer.cfgReaders;

import ch.garlevan.app.queuemetrics.synchronizer.configuration.SConfiguration;

import com.fasterxml.jackson.databind.ObjectMapper;

import it.garlevan.tpf.common.containers.LProperties;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the configuration as JSON (an SConfiguration, as the read services answer it) from a URL:
 * the one given, else the setting synchronizer.default_url. http(s) and file URLs.
 */
public class UrlJsonReader implements CfgReader {

    private static final Logger logger = LoggerFactory.getLogger(UrlJsonReader.class);
    /**
     * Used for both the connect timeout and the read timeout, 20 seconds each.
     */
    private static final int TIMEOUT_MS = 20000;

    private String url = "";

    public void setup(String source, LProperties props) {
        String s = source == null ? "" : source.trim();
        // A null or blank source, after trimming, falls back to the setting, and an absent setting
        // leaves an empty URL that read() cannot open.
        url = s.isEmpty() ? props.getS("synchronizer.default_url", "") : s;
    }

    @Override
    public SConfiguration read() {
        try {
            URLConnection c = new URL(url).openConnection();
            c.setConnectTimeout(TIMEOUT_MS);
            c.setReadTimeout(TIMEOUT_MS);
            try (InputStream in = c.getInputStream()) {
                SConfiguration cfg = new ObjectMapper().readValue(in, SConfiguration.class);
                // A body of JSON null makes Jackson return null, which is replaced by an empty
                // configuration as well.
                return cfg == null ? SConfiguration.builder() : cfg;
            }
        } catch (Exception e) {
            // A bad URL, a network error or a parse error is only logged, and the caller gets an
            // empty configuration instead of an exception.
            logger.warn("Configuration not read from '{}': {}", url, e.toString());
            return SConfiguration.builder();
        }
    }
}

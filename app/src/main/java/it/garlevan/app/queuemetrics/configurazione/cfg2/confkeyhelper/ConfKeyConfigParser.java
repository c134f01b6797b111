package it.garlevan.app.queuemetrics.configurazione.cfg2.confkeyhelper;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import it.garlevan.app.queuemetrics.configurazione.cfg2.seckeyhelper.SecKeyBase;
import it.garlevan.app.queuemetrics.configurazione.cfg2.seckeyhelper.SecKeyJsonMixIn;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.exceptions.TechException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.servlet.ServletContext;

/**
 * Reads the catalogues of keys kept as JSON in WEB-INF/LDec: the properties of the properties
 * wizard (confkeyconfig.json, here) and the security keys (seckeyconfig.json, see
 * SecKeyConfigParser). Their descriptions go through the language files (one without an entry
 * there is shown as it is written).
 */
public class ConfKeyConfigParser {

    public static final String CONF_KEY_FILE = "/WEB-INF/LDec/confkeyconfig.json";

    /**
     * A mapper for the catalogues: the blocks of the security keys are told apart by their
     * "blockId" (SecKeyJsonMixIn); fields it does not know are skipped.
     */
    public static ObjectMapper getMapperWithMixins() {
        ObjectMapper om = new ObjectMapper();
        om.addMixIn(SecKeyBase.class, SecKeyJsonMixIn.class);
        om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        return om;
    }

    /**
     * The properties of the wizard with their descriptions translated and each one's current
     * value: the one in props, else its default. The context is not read.
     */
    public static ConfKeyConfig getConfKeyConfigurationFile(ServletContext ctx, LDecoder dec, LProperties props, LContext cx)
            throws TechException {
        ConfKeyConfig cfg;
        try (InputStream in = ctx.getResourceAsStream(CONF_KEY_FILE)) {
            if (in == null) {
                throw new TechException("Missing " + CONF_KEY_FILE);
            }
            cfg = getMapperWithMixins().readValue(new InputStreamReader(in, U.UTF8), ConfKeyConfig.class);
        } catch (IOException e) {
            throw new TechException("Cannot read " + CONF_KEY_FILE + ": " + e.getMessage(), e);
        }
        for (ConfKeyCategory category : cfg.getCategories()) {
            category.setDescription(dec.k(category.getDescription()));
            for (ConfKeyFeature feature : category.getFeatures()) {
                feature.setDescription(dec.k(feature.getDescription()));
                for (ConfKey key : feature.getKeys()) {
                    key.setDescription(dec.k(key.getDescription()));
                    key.setCurrentVal(props.getS(key.getName(), key.getDefaultVal()));
                }
            }
        }
        return cfg;
    }
}

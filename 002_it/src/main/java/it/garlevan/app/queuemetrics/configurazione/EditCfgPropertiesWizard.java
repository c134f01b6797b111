/*
 * Serves the configuration.properties editor. It reads the context, decoder and user from the
 * session and refuses users without the EDIT_CFG key. Each request loads the configuration key
 * tree. When TPF_XPAR1 is "S", it first validates every submitted value, then commits only the
 * changed ones, resets PropsCache and reloads the tree; otherwise it logs that the configuration
 * was opened. In both cases it publishes the tree, an error text and a comment text to the context
 * for the page.
 */
package it.garlevan.app.queuemetrics.configurazione;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.PropsCache;
import it.garlevan.app.queuemetrics.configurazione.cfg2.confkeyhelper.ConfKey;
import it.garlevan.app.queuemetrics.configurazione.cfg2.confkeyhelper.ConfKeyCategory;
import it.garlevan.app.queuemetrics.configurazione.cfg2.confkeyhelper.ConfKeyConfig;
import it.garlevan.app.queuemetrics.configurazione.cfg2.confkeyhelper.ConfKeyConfigParser;
import it.garlevan.app.queuemetrics.configurazione.cfg2.confkeyhelper.ConfKeyFeature;
import it.garlevan.app.queuemetrics.configurazione.cfg2.ptConfigurationProperties;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.Date;
import java.util.Iterator;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Manages configuration.properties
 *
 */
public class EditCfgPropertiesWizard implements TpfProcessorInterface {

    /**
     * A single instance serves this processor; its pt_oU and pt_conn are reassigned at the start
     * of each doRun before logConfigPropsRead uses them.
     */
    private ptConfigurationProperties cfg = new ptConfigurationProperties();

    @Override
    public void doRun(HttpServletRequest request,
            ServletContext application,
            Connection pt_conn)
            throws UserException, OptiLockException, TechException {

        HttpSession sessione = request.getSession();
        LContext cx = (LContext) sessione.getAttribute("TPF_CONTESTO");
        LDecoder dec = (LDecoder) sessione.getAttribute("TPF_DECODER");
        LUser oU = (LUser) sessione.getAttribute("TPF_USER");

        // This check runs before any configuration is read or saved, so a user without the key
        // gets a TechException and no changes.
        if (!oU.hasKey("EDIT_CFG")) {
            throw new TechException("The key EDIT_CFG is required for editing configuration.properties");
        }

        // Main routine
        String txt_error = "";
        String txt_comment = "";

        LProperties props = FA.props(application);

        // Populate infrastructure objects
        cfg.pt_oU = oU;
        cfg.pt_conn = pt_conn;

        // Read configuration tree
        ConfKeyConfig config = ConfKeyConfigParser.getConfKeyConfigurationFile(application, dec, props, cx);

        // If we have to process a save
        if (cx.getS("TPF_XPAR1").compareToIgnoreCase("S") == 0) {
            // Validation covers every key before any write, so one invalid value throws a
            // TechException and no key is saved.
            checkSubmittedValues(config, cx);

            saveSubmittedValues(config, cx, pt_conn, oU);

            // The cache is reset after all commits so that later reads see the new values.
            PropsCache.getInstance().reset();

            txt_comment = dec.k("cfgprops_file_saved") + " " + new Date();

            // The tree is rebuilt after the save instead of reusing the one loaded before the
            // commit.
            config = ConfKeyConfigParser.getConfKeyConfigurationFile(application, dec, FA.props(application), cx);
        } else {
            // Log configuration OPENING
            cfg.logConfigPropsRead();
        }

        // Prepare for refresh
        cx.putS("CONFIG_CONFIGOPTILOCK", "1234");
        cx.put("CONFIG_CONFTREEINFO", config);
        // txt_error is never assigned in this method because invalid input throws instead, so the
        // page always receives an empty error here.
        cx.putS("CONFIG_error", txt_error);
        cx.putS("CONFIG_comment", txt_comment);
    }

    /**
     * Validate input against configuration
     *
     * @param config
     * @param context
     * @throws TechException
     */
    private void checkSubmittedValues(ConfKeyConfig config, LContext context) throws TechException {
        // Walks from category to feature to key; features come from a raw Iterator and are cast to
        // ConfKeyFeature.
        for (ConfKeyCategory category : config.getCategories()) {
            Iterator features = category.getFeatures().iterator();
            while (features.hasNext()) {
                ConfKeyFeature feature = (ConfKeyFeature) features.next();
                for (ConfKey key : feature.getKeys()) {
                    if (!checkValue(key, getContextKeyValue(key, context))) {
                        throw new TechException("Invalid value for key " + key.getName());
                    }
                }
            }
        }
    }

    /**
     * Update records in the database
     *
     * @param config
     * @param context
     * @param connection
     * @param currentUser
     * @return the optimistic lock value read from the context
     * @throws TechException
     * @throws OptiLockException
     */
    private int saveSubmittedValues(ConfKeyConfig config, LContext context, Connection connection, LUser currentUser) throws TechException, OptiLockException {
        // The lock value is read from the context and returned unchanged; the loop below does not
        // consult it.
        int OptiLock = 0;
        OptiLock = context.getI("CONFIG_CONFIGOPTILOCK");

        for (ConfKeyCategory category : config.getCategories()) {
            Iterator features = category.getFeatures().iterator();
            while (features.hasNext()) {
                ConfKeyFeature feature = (ConfKeyFeature) features.next();
                for (ConfKey key : feature.getKeys()) {
                    String name = key.getName();
                    // The current value comes from the tree loaded before the save and is compared
                    // with the submitted form field.
                    String previousValue = key.getCurrentVal();
                    String submittedValue = getContextKeyValue(key, context);

                    // Save to cache/DB only if value has changed
                    if (!previousValue.equals(submittedValue)) {
                        // Commits one changed property with an empty fourth argument, attributed
                        // to the current user.
                        PropsCache.commitProperty(connection, name, submittedValue, "", currentUser);
                    }
                }
            }
        }

        return OptiLock;
    }

    /**
     * Validate value according to key configuration
     *
     * @param key
     * @param value
     * @return whether the value is acceptable
     */
    private boolean checkValue(ConfKey key, String value) {
        // If possible values are specified, restrict to those
        if (!key.getOptionValues().isEmpty()) {
            // When options are listed, only they are checked and min/max are ignored. The match
            // ignores case, so options "true" and "false" accept "TRUE".
            boolean validOption = false;
            for (String option : key.getOptionValues()) {
                if (value.compareToIgnoreCase(option) == 0) {
                    validOption = true;
                    break;
                }
            }
            return validOption;
        }

        // If only minimum/maximum values are specified, restrict to those values
        if ((key.getMinVal() != null) && (key.getMaxVal() != null)
                && !key.getMinVal().isEmpty() && !key.getMaxVal().isEmpty()) {
            // Both bounds must be present and non-empty, and they are inclusive. With min 1 and
            // max 10, "10" passes while "11" and "abc" fail. Bounds that are not integers also
            // fail through the same catch. With no options and no pair of bounds, any value is
            // accepted.
            try {
                int minValue = Integer.parseInt(key.getMinVal());
                int maxValue = Integer.parseInt(key.getMaxVal());
                int intValue = Integer.parseInt(value);
                if ((minValue <= intValue) && (intValue <= maxValue)) {
                    return true;
                } else {
                    return false;
                }
            } catch (NumberFormatException e) {
                // Submitted value is not an integer
                return false;
            }
        }

        // All checks passed
        return true;
    }

    /**
     * Get value assigned to a key in the context.
     *
     * @param key
     * @param context
     * @return the submitted value
     */
    private String getContextKeyValue(ConfKey key, LContext context) {
        String contextKey = key.getName();
        // Maps the key name to its form field: every dot becomes an underscore and "item_" is
        // prefixed, so "a.b.c" is read from "item_a_b_c".
        contextKey = "item_" + contextKey.replace(".", "_");
        return context.getS(contextKey);
    }

}

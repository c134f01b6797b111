/*
 * Checks that the properties wizard and the properties editor both change what the app then uses,
 * read back as the sender prefilled on the SMTP test page of a fresh session. The wizard form is
 * scraped from the page into a flat list of alternating names and values. It is then edited
 * through set() and posted back whole, so every field keeps its current value except the ones
 * changed. A range error in any field rejects the whole post.
 */
package it.garlevan.app.queuemetrics.configurazione;

import it.garlevan.app.queuemetrics.TestApp;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The properties wizard (qm_props_editor_wizard) and the properties editor
 * (qm_props_editor): a property changed in either is what the app then uses (the sender of the
 * SMTP test page); a value out of its range saves nothing.
 */
class PropsWizardTest {

    /**
     * Captures each item_ field's name together with either its value attribute or, for a select,
     * the option marked selected. The (?!</select>) guard stops a select without a selected option
     * from borrowing one from a later select. DOTALL lets the match cross line breaks, and group 2
     * is null for a select, so the loop below falls back to group 3.
     */
    private static final Pattern FIELD = Pattern.compile(
            "name=\"(item_[\\w]+)\"(?: value=\"([^\"]*)\"|>(?:(?!</select>).)*?<option value=\"([^\"]*)\" selected)", Pattern.DOTALL);

    @Test
    void aPropertyChangedInTheWizardOrTheEditorIsWhatTheAppUses() throws Exception {
        TestApp.Browser b = admin();
        String page = b.get("qm_props_editor_wizard.do").body();
        List<String> form = new ArrayList<>();
        Matcher m = FIELD.matcher(page);
        while (m.find()) {
            form.add(m.group(1));
            form.add(m.group(2) != null ? m.group(2) : m.group(3));
        }
        assertTrue(form.contains("item_default_smtpfrom") && form.contains("item_password_default_level"), page);
        try {
            set(form, "item_default_smtpfrom", "wizard@localhost");
            assertTrue(b.post("qm_props_editor_wizard.do?S", form.toArray(new String[0])).body().contains("The properties were saved"));
            assertTrue(smtpPage().contains("name=\"DBTEST_smtp_from\" value=\"wizard@localhost\""));
            set(form, "item_default_smtpfrom", "Wizard@localhost");   // a change of case only is a change too
            b.post("qm_props_editor_wizard.do?S", form.toArray(new String[0]));
            assertTrue(smtpPage().contains("name=\"DBTEST_smtp_from\" value=\"Wizard@localhost\""));

            set(form, "item_default_smtpfrom", "other@localhost");
            set(form, "item_default_smtpport", "0");
            // Port 0 is out of range, so the post fails with 500 and the sender changed in the
            // same post is not saved either.
            assertEquals(500, b.post("qm_props_editor_wizard.do?S", form.toArray(new String[0])).statusCode());
            assertTrue(smtpPage().contains("value=\"Wizard@localhost\""));

            b.post("qm_props_editor.do", "TPF_XPAR1", "SAVE", "ED_text", "default.smtpfrom=editor@localhost");
            assertTrue(smtpPage().contains("name=\"DBTEST_smtp_from\" value=\"editor@localhost\""));
        } finally {
            // Drops default.smtpfrom with a '#' line so the sender set by this test does not stay
            // behind for later tests.
            b.post("qm_props_editor.do", "TPF_XPAR1", "SAVE", "ED_text", "#default.smtpfrom=");
        }
    }

    /**
     * Replaces the value that follows the name in the flat list; the name must be present, since
     * indexOf gives -1 for a missing name and the first entry would be overwritten.
     */
    private static void set(List<String> form, String name, String value) {
        form.set(form.indexOf(name) + 1, value);
    }

    /** The SMTP test page of a new session, which starts from the properties. */
    private static String smtpPage() throws Exception {
        return admin().get("dbtest_smtp.do?N").body();
    }

    private static TestApp.Browser admin() throws Exception {
        TestApp.Browser b = new TestApp.Browser();
        b.post("qm_start2.do", "AUTH_logon", "admin", "AUTH_password", "admin");
        return b;
    }
}

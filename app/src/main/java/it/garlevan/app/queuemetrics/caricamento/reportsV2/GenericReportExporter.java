package it.garlevan.app.queuemetrics.caricamento.reportsV2;

import it.garlevan.tpf.common.containers.LProperties;

import java.util.Locale;

/**
 * What the exporters share: the settings of {@link #init} and the cleaning of the values, which
 * come from the report tables as HTML.
 */
public abstract class GenericReportExporter implements ReportExporter {

    protected String fileName = "";
    protected String footerText = "";
    protected Locale locale = Locale.getDefault();
    protected LProperties userProps = null;

    @Override
    public void init(String fileName, String footerText, Locale locale, LProperties userProps) {
        this.fileName = fileName == null ? "" : fileName;
        this.footerText = footerText == null ? "" : footerText;
        this.locale = locale == null ? Locale.getDefault() : locale;
        this.userProps = userProps;
    }

    /**
     * The text of an HTML value: tags left out (a number in angle brackets, as in a known caller's
     * "Name &lt;5551234&gt;", is no tag and stays), entities and runs of blanks turned back into
     * plain characters; null gives "".
     */
    protected String replaceUnwantedChars(String s) {
        if (s == null) {
            return "";
        }
        return s.replaceAll("</?[a-zA-Z][a-zA-Z0-9]*(\\s[^<>]*)?/?>", " ").replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&")
                .replaceAll("[\\s\\u00a0]+", " ").trim();
    }
}

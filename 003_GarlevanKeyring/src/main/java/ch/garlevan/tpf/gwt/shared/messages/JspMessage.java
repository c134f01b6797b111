package ch.garlevan.tpf.gwt.shared.messages;

import java.util.HashMap;

/**
 * A message that can also come from a plain HTTP request (a JSP page, e.g. from cron): its
 * parameters are the request's, and its processor writes an HTML answer in htmlOut.
 */
public class JspMessage extends TpfMsg {

    private HashMap<String, String> parms = new HashMap<String, String>();
    public String htmlOut = null;

    public JspMessage addParm(String name, String value) {
        parms.put(name, value);
        return this;
    }

    /** null when the parameter was not given. */
    public String getParm(String name) {
        return parms.get(name);
    }
}

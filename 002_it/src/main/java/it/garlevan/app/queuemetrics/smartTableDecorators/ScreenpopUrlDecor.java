/*
 * Builds a table cell holding a link icon that opens a screen-pop URL for the call in the row, or
 * a non-breaking space when the URL comes out empty. The constructor picks one of three column
 * layouts: OK calls, KO calls or live-agent calls. decorate chooses the URL template.
 * expandDynamicTokens reads the row through the layout's column indexes, turns the row's event
 * list into an InfoRecord, and hands everything to UrlExpando to fill the template.
 * DynamicUrlExpando is a separate builder that replaces square-bracket tokens from its own
 * name/value map.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import ch.garlevan.app.queuemetrics.misc.UrlExpando;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.InfoRecord;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ScreenpopUrlDecor extends InternationalizedDecor {

    /**
     * Base transformer; getVal applies one to each value it reads, and this one returns its input
     * unchanged.
     */
    private class FlatValueTransformer
    {
        /**
         * Null transformer
         */
        public String transform(String v)
        {
            return v;
        }
    }

    /**
     * Keeps only the text after the first slash: "Agent/101" becomes "101", "a/b/c" becomes "b/c",
     * and a value without a slash is returned as is.
     */
    private class AgentCodeTransformer extends FlatValueTransformer
    {
        /**
         * Transforms the agent string into an agent code
         */
        @Override
        public String transform(String v)
        {
            String s = v;

            if (s.indexOf("/")>-1)
            {
                s = s.substring(s.indexOf("/")+1);
            }

            return s;
        }
    }

    /**
     * Ignores its input and returns the result of U.getRandomString(8).
     */
    private class RandomNumberTransformer extends FlatValueTransformer
    {
        /**
         * Returns a random string, ignoring the input
         */
        @Override
        public String transform(String v)
        {
            return U.getRandomString(8);
        }
    }



    /**
     * Mode values for the standard constructor; any value other than FOR_OK_CALLS or FOR_KO_CALLS
     * gets the live-agent layout.
     */
    public static final int FOR_OK_CALLS = 0;
    public static final int FOR_KO_CALLS = 1;
    public static final int FOR_LIVEAGENT_CALLS = 2;

    /**
     * Column indexes into the row table, set by the constructor for the chosen mode; -1 means the
     * value is not read from the table.
     */
    private int agentColumn = -1;
    private int uniqueIDColumn = -1;
    private int serverIdColumn = -1;
    private int queueNameColumn = -1;
    private int tstCallColumn = -1;
    private int calledIdColumn = -1;
    private int dnisColumn = -1;
    private int outcomeColumn = -1;
    private int ivrColumn = -1;
    private int posInQueColumn = -1;
    private int attemptsColumn = -1;
    private int tagColumn = -1;
    private int eventsObjColumn = -1; // this one resolves to a list of call events
    private int actualUrlColumn = -1;

    private String defaultCRMPopUpURL;
    private String queueURL;     // I accept a per-queue URL
    
    /**
     * Used in place of the agent and server columns only in the live-agent layout, where those
     * columns are -1; they stay "" in the other layouts.
     */
    private String agentLogin = "";
    private String server = "";

    /**
     * Constructor, given agent and server for liveagent calls
     * @param agentLogin
     * @param server
     */
    public ScreenpopUrlDecor (String agentLogin, String server) {
        // Passes empty queue and default URLs, so in this mode the link comes from the row's
        // actual URL column (5) whenever that column is non-empty.
        this("", "", FOR_LIVEAGENT_CALLS);
        this.agentLogin = agentLogin;
        this.server = server;
    }

    /**
     * Standard constructor
     *
     * @param _queueURL
     * @param _defaultURL
     * @param forMode
     */
    public ScreenpopUrlDecor(String _queueURL, String _defaultURL, int forMode) {

        this.queueURL = _queueURL;
        this.defaultCRMPopUpURL = _defaultURL;

        // Each layout must match the column order of the table it decorates. For example, the
        // agent is column 6 in OK tables and 17 in KO tables, and the event list is column 33 and
        // 29.
        if (forMode==FOR_OK_CALLS) {
            agentColumn         = 6;
            uniqueIDColumn      = 0;
            serverIdColumn      = 13;
            queueNameColumn     = 8;
            tstCallColumn       = 9;
            calledIdColumn      = 1;
            actualUrlColumn     = 11;
            dnisColumn          = 16;
            outcomeColumn       = 12;
            ivrColumn           = 17;
            posInQueColumn      = 15;
            attemptsColumn      = 10;
            tagColumn           = 28;
            eventsObjColumn     = 33;
        } else if (forMode==FOR_KO_CALLS) {
            agentColumn         = 17;
            uniqueIDColumn      = 0;
            serverIdColumn      = 12;
            queueNameColumn     = 6;
            tstCallColumn       = 7;
            calledIdColumn      = 1;
            actualUrlColumn     = 9;
            dnisColumn          = 15;
            outcomeColumn       = 10;
            ivrColumn           = 16;
            posInQueColumn      = 14;
            attemptsColumn      = 8;
            tagColumn           = 25;
            eventsObjColumn     = 29;
        } else {
            // SPECIAL CASE: live agent calls; agent and server are passed
            // to the constructor instead of being read from the table
            agentColumn = -1;
            uniqueIDColumn = 9;
            serverIdColumn = -1;
            queueNameColumn = 4;
            tstCallColumn = 0;
            calledIdColumn = 3;
            actualUrlColumn = 5;
            dnisColumn = 11;
            outcomeColumn = 8;
            ivrColumn = 12;
            posInQueColumn = 13;
            attemptsColumn = 14;
            tagColumn = 16;
            eventsObjColumn = 17;            
        }

    }

    /**
     * Decorates a cell
     */
    @Override
    public String decorate(LTable tData, int iRow, int iCol, String width) throws TechException {

        // Decide which url to use
        String defaultURL = this.defaultCRMPopUpURL;
        // A non-empty per-queue URL wins, then a non-empty actual URL from the row, then the
        // default, so the row's URL is ignored whenever a queue URL is set. queueURL must not be
        // null, as isEmpty is called on it.
        if (!queueURL.isEmpty()) {
            defaultURL = queueURL;
        } else {
            // Check if we have an actual url available in the data
            String actuallyTakenUrl = tData.getS(iRow, actualUrlColumn);
            if (!actuallyTakenUrl.isEmpty()) {
                defaultURL = actuallyTakenUrl;
            }
        }

        String url = "";

        // Expands the token
        url = expandDynamicTokens(defaultURL, tData, iRow);

        String returnStr = "&nbsp;";

        // An empty expanded URL leaves only the non-breaking space. Otherwise the icon opens the
        // URL with target _blank, and its label is the string oLDec.k gives for "pgag_open".
        if (url.length()>0) {
            returnStr =
                "<A HREF=\""+url+"\" target=\"_blank\">"
                    + IconLib.imgIcon("/img/icons_silk/link_go.png", this.oLDec.k("pgag_open"))
                + "</a> ";
        }

        return  "  <td class='stData' style='width: " + width + ";'>"+returnStr+"</td>\n";
    }

    /**
     * Expands the dynamic tokens inside the string
     * @param urlAsExpanded
     */
    public String expandDynamicTokens(String urlAsExpanded, LTable tData, int iRow) {
        String A = ""; // Agent agent
        
        
        // Agent and server come from the table when their column is set, and otherwise from the
        // constructor arguments.
        if (agentColumn != -1) {
           A = getVal(tData, iRow, agentColumn);
        } else {
           A = this.agentLogin;
        }
        
        String A2 = ""; // Server
        if (serverIdColumn != -1) {
           A2 = getVal(tData, iRow, serverIdColumn);
        } else {
           A2 = this.server;
        }
        
        String I = getVal(tData, iRow, uniqueIDColumn);
        String Q = getVal(tData, iRow, queueNameColumn);
        String T = getVal(tData, iRow, tstCallColumn);
        String C = getVal(tData, iRow, calledIdColumn);
        String D = getVal(tData, iRow, dnisColumn);
        String O = getVal(tData, iRow, outcomeColumn);
        String V = getVal(tData, iRow, ivrColumn);
        String K = getVal(tData, iRow, posInQueColumn);
        String R = getVal(tData, iRow, attemptsColumn);
        String TAG = getVal(tData, iRow, tagColumn);
        
        // The events column must hold a List; its variables and features reach the template
        // through the InfoRecord built from it, while queue position and attempts go through
        // U.cint first.
        List lceEvents = (List) tData.getObject(iRow, eventsObjColumn);
        InfoRecord ir = InfoRecord.buildDummyForEvents(lceEvents);
        
        UrlExpando ue = new UrlExpando();
        ue.setUrlToExpand(urlAsExpanded)
            .setStAgent(A)
            .setStServerID(A2)
            .setStUniqueID(I)
            .setStQueue(Q)
            .setStCallTime(T)
            .setStCallerId(C)
            .setStDnis(D)
            .setStOutcome(O)
            .setStIvr(V)
            .setStQueuePosition(U.cint(K))
            .setStAttempts(U.cint(R))
            .setStTag(TAG)
            .setStVariables(ir.getVariables())
            .setStFeatures(ir.getFeatures());

        return ue.expandUrl(false);
    }

    private String getVal(LTable t, int r, int c)
    {
        return getVal(t, r, c, new FlatValueTransformer());
    }

    /**
     * Safely read a value from the incoming table
     * @param t
     * @param r
     * @param c
     * @return
     */
    private String getVal(LTable t, int r, int c, FlatValueTransformer ft) {
        // A negative column yields the marker "*MISSING*" without touching the table; the
        // transformer then applies to either result.
        String s = "*MISSING*";

        if (c>-1) {
            s = t.getS(r, c);
        }

        return ft.transform(s);
    }

    
    


    /**
     * ************************************************************************
     *
     * Provides a single url pattern
     *
     ************************************************************************
     */
    public static class DynamicUrlExpando {

        /**
         * These prefixes keep call variables and features apart from plain tokens in the one map:
         * addCallVar("Lang","en") stores the key "_cv_lang".
         */
        String varPrefix = "_cv_";
        String ftrPrefix = "_ftr_";
        Map<String, String> plainVars = new HashMap<String, String>();

        // Patterns
        Pattern pattSqBrk = Pattern.compile("\\[(.+?)\\]");
        /**
         * Splits a token at its first colon, so "v:a:b" gives the prefix "v" and the name "a:b".
         */
        Pattern pattVar = Pattern.compile("^(.+?):(.+)$");

        /**
         * Add a given data entry
         *
         * @param varName
         * @param varValue
         */
        public DynamicUrlExpando addVar(String varName, String varValue) {
            // Keys are lower-cased here, and names are lower-cased in replaceToken, which makes
            // token lookup case-insensitive; a repeated name replaces the earlier value.
            plainVars.put(varName.toLowerCase(), varValue);
            return this;
        }

        /**
         * Add a given call variable
         *
         * @param varName
         * @param varValue
         */
        public DynamicUrlExpando addCallVar(String varName, String varValue) {
            return addVar(varPrefix + varName, varValue);
        }

        /**
         * Add a given call feature
         *
         * @param varName
         * @param varValue
         */
        public DynamicUrlExpando addCallFtr(String varName, String varValue) {
            return addVar(ftrPrefix + varName, varValue);
        }

        /**
         * Looks up the string, expanding the square brackets
         *
         * @param urlPattern
         * @return
         */
        public String expandUrl(String urlPattern) {

            // STEP 1: Convert simple replacements
            Matcher m2 = pattSqBrk.matcher(urlPattern);
            StringBuffer sbb = new StringBuffer(urlPattern.length() + 30);

            // pattSqBrk takes each shortest bracketed run of at least one character, so "[a][b]"
            // gives two tokens and "[]" none. Each token becomes replaceToken's result passed
            // through Str.urlencode, except the name x in any case, which stays unencoded, so
            // "[X]" comes out as "[x]". With addVar("Queue","sales") and no feature "transfer",
            // "?q=[QUEUE]&f=[FX:transfer]" becomes "?q=sales&f=0".
            while (m2.find()) {
                String variableName = m2.group(1);
                m2.appendReplacement(sbb, variableName.equalsIgnoreCase("x") ? replaceToken(variableName) : Str.urlencode(replaceToken(variableName)));
            }

            m2.appendTail(sbb);
            urlPattern = sbb.toString();

            return urlPattern;
        }

        /**
         * Replaces a single token; unknown plain tokens become "UnknownToken",
         * missing values become an empty string
         *
         * @param varName
         * @return
         */
        public String replaceToken(String varName) {

            varName = varName.toLowerCase();
            String vrs = "-";

            Matcher m = pattVar.matcher(varName);

            // With a prefix, F gives the feature's value, FX gives "1" or "0" for whether the
            // feature exists, and V gives the call variable after Str.s and Str.urldecode; any
            // other prefix leaves "-".
            if (m.matches()) {
                String cutKey = m.group(1);
                String cutSt = m.group(2);

                // I'm looking for a special token!
                if (cutKey.equalsIgnoreCase("F")) {
                    vrs = plainVars.get(ftrPrefix + cutSt);
                } else if (cutKey.equalsIgnoreCase("FX")) {
                    vrs = (plainVars.containsKey(ftrPrefix + cutSt) ? "1" : "0");
                } else if (cutKey.equalsIgnoreCase("V")) {
                    vrs = plainVars.get(varPrefix + cutSt);
                    vrs = Str.urldecode(Str.s(vrs));
                }

            } else {
                // Plain old value
                vrs = plainVars.get(varName);
                
                // "x" is checked after the lookup, so it stays "[x]" even if a value named x was
                // added; other missing plain names show "UnknownToken" instead of vanishing.
                if (varName.equals("x")) {
                    // special case: keep the token as it is
                    vrs = "[x]";
                } else if (vrs==null) {
                    // Missing token - visible marker
                    vrs = "UnknownToken";
                }
            }

            // A missing F feature arrives here as null and becomes an empty string.
            return vrs == null ? "" : vrs;
        }
    }
}

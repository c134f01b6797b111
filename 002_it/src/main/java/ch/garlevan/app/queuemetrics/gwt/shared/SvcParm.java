/*
 * Collects the string keys for parameters shared across the program in one class, so every side
 * refers to a constant instead of repeating a literal.
 */
package ch.garlevan.app.queuemetrics.gwt.shared;

/**
 * Shared parameter names.
 */
public class SvcParm {
    
    /**
     * Most values are one to four lowercase letters. All twenty-three are distinct, so no two
     * constants can be confused by value, and a new key must not reuse any of them.
     */
    public static final String QUEUE                = "q";
    public static final String NUMBER               = "n";
    public static final String SERVER               = "s";
    public static final String AGENTCODE            = "a";
    public static final String CURRENT_EXT          = "x";
    public static final String QJOIN                = "qj";
    public static final String QLEAVE               = "ql";
    public static final String UNIQUEID             = "u";
    public static final String PAUSECODE            = "p";
    public static final String DOPAUSE              = "pc";
    public static final String OUTCOME_CODE         = "o";
    public static final String FEATURE_CODE         = "fc";
    public static final String FEATURE_ACTION       = "fa";
    public static final String FEATURE_FREETEXT     = "ftxt";
    public static final String EXT_TO_DIAL          = "etd";
    public static final String COMMENTS             = "c";
    public static final String CAMPAIGNID           = "camp";
    public static final String RECALL_TIMESTAMP     = "rects";
    public static final String ACTIVEPOLLING_JSON   = "ap";
    public static final String USER_PREFERENCE_KEY  = "upk";
    public static final String USER_PREFERENCE_VAL  = "upv";
    /**
     * These two keys are spelled as full camel-case words, unlike the short codes above; they are
     * still compared as plain strings.
     */
    public static final String REPORT_ID  			= "reportId";
    public static final String WALLBOARD_ID  		= "wallboardId";
    
    
}

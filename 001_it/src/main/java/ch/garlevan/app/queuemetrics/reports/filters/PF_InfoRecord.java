/*
 * Builds filters on per-call information (time of day, day of week, identifiers, features, skills
 * and variables) by capturing the argument in an anonymous subclass whose flt inspects the
 * InfoRecord. Every f overload forwards to flt, so the same test applies to taken calls, lost
 * calls, basic calls and info records. Text criteria are compiled once into a StringMatcher at
 * factory time and reused on every record. toSkill and parseSkills turn a skill parameter string
 * into a TokenizedFilter of per-skill subfilters.
 */
package ch.garlevan.app.queuemetrics.reports.filters;

import ch.garlevan.app.queuemetrics.reports.ComposableFilter;
import ch.garlevan.app.queuemetrics.reports.filters.parser.TokenizedFilter;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.BasicCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.InfoRecord;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.LostCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.vars.VarCase;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.vars.VarClient;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.vars.VariableDecoder;
import it.garlevan.app.queuemetrics.xmlrpc.json.lookup.NumberNormalizer;
import it.garlevan.tpf.Str;

import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Physical filters applied to info records information
 */
public abstract class PF_InfoRecord extends PhysicalFilter {

    @Override public boolean f(LostCall lc) { return flt(lc); }
    @Override public boolean f(BasicCall bc) { return flt(bc); }
    @Override public boolean f(InfoRecord ir) { return flt(ir); }
    @Override public boolean f(TakenCall tc) { return flt(tc); }

    public abstract boolean flt(InfoRecord ir);

    /**
     * dow must be non-null because equalsIgnoreCase is called on it. Only the exact string 1234567
     * returns Fixed.passAll instead of a filter that checks each start timestamp; another ordering
     * of the same seven digits skips this shortcut.
     */
    public static ComposableFilter dow(String dow, Calendar timezone) {
        final CachingDateConverter cdc = CachingDateConverter.create(timezone).setAllowedDOW(dow);
        if (dow.equalsIgnoreCase("1234567")) {
            return Fixed.passAll("DowAllDays");
        }

        return new PF_InfoRecord() {
            @Override public boolean flt(InfoRecord ir) {
                return cdc.isAllowedDOW(ir.getTstStart());
            }
        }.validIfExists(dow);
    }

    /**
     * The bound is converted once, and each record's start timestamp is converted with the same
     * converter. A record is kept when its value is at or after the bound. beforeHr excludes an
     * equal value, so the two filters with the same bound split records with no overlap or gap.
     */
    public static ComposableFilter afterHr(String hhmmss, Calendar timezone) {
        final CachingDateConverter cdc = CachingDateConverter.create(timezone);
        final int decimal_hhmmss = CachingDateConverter.HHMMSS_to_int(hhmmss);

        return new PF_InfoRecord() {
            @Override public boolean flt(InfoRecord ir) {                
                int dpart = cdc.timestampToHHMMSS(ir.getTstStart());

                return dpart >= decimal_hhmmss;                
            }
        }.validIfExists(hhmmss);
    }

    public static ComposableFilter beforeHr(String hhmmss, Calendar timezone) {
        final CachingDateConverter cdc = CachingDateConverter.create(timezone);
        final int decimal_hhmmss = CachingDateConverter.HHMMSS_to_int(hhmmss);

        return new PF_InfoRecord() {
            @Override public boolean flt(InfoRecord ir) {
                int dpart = cdc.timestampToHHMMSS(ir.getTstStart());

                return dpart < decimal_hhmmss;
            }
        }.validIfExists(hhmmss);
    }

    public static ComposableFilter server(String srv) {
        final StringMatcher sm = StringMatcher.build(srv);
        return new PF_InfoRecord() {
            @Override public boolean flt(InfoRecord ir) {
                return sm.match(ir.getServerId());
            }
        }.validIfExists(srv);
    }

    public static ComposableFilter asteriskId(String id) {
        final StringMatcher sm = StringMatcher.build(id);
        return new PF_InfoRecord() {
            @Override public boolean flt(InfoRecord ir) {
                return sm.match(ir.getAstCallId());
            }
        }.validIfExists(id);
    }

    public static ComposableFilter tag(String id) {
        final StringMatcher sm = StringMatcher.build(id);
        return new PF_InfoRecord() {
            @Override public boolean flt(InfoRecord ir) {
                return sm.match(ir.getCallTag());
            }
        }.validIfExists(id);
    }

    /**
     * Only the lowercased feature name is tested against the keys of getFeatures(), so a key
     * stored with capitals would not match.
     */
    public static ComposableFilter feature(String feat) {
        final String v = feat.toLowerCase();
        return new PF_InfoRecord() {
            @Override public boolean flt(InfoRecord ir) {
                return ir.getFeatures().keySet().contains(v);
            }
        }.validIfExists(feat);                
    }

    /**
     * A skill missing from getSkills() counts as level 0, so a level of 0 or less passes every
     * record. Example: skill("French", 3) keeps records whose map has french at 3 or more. No
     * validIfExists check is applied; name and level go to setParm instead.
     */
    public static ComposableFilter skill(String feat, int level) {
        final String v = feat.toLowerCase();
        final int l = level;

        return new PF_InfoRecord() {
            @Override public boolean flt(InfoRecord ir) {
                int current_level =  ir.getSkills().getOrDefault(v, 0);
                return current_level >= l;
            }
        }.setParm(feat + ": " + level);
    }

    public static ComposableFilter queue(String q) {
        final StringMatcher sm = StringMatcher.build(q);
        return new PF_InfoRecord() {
            @Override public boolean flt(InfoRecord ir) {
                return sm.match(ir.getQueue());
            }
        }.validIfExists(q);
    }

    public static ComposableFilter caller(String q) {
        final StringMatcher sm = StringMatcher.build(q);
        return new PF_InfoRecord() {
            @Override public boolean flt(InfoRecord ir) {
                return sm.match(ir.getCaller());
            }
        }.validIfExists(q);
    }

    public static ComposableFilter dnis(String q) {
        final StringMatcher sm = StringMatcher.build(q);
        return new PF_InfoRecord() {
            @Override public boolean flt(InfoRecord ir) {
                return sm.match(ir.getDnis());
            }
        }.validIfExists(q);
    }

    public static ComposableFilter ivr(String q) {
        final StringMatcher sm = StringMatcher.build(q);
        return new PF_InfoRecord() {
            @Override public boolean flt(InfoRecord ir) {
                return sm.match(ir.ivrChoice());
            }
        }.validIfExists(q);
    }

    /**
     * Only the caller side goes through NumberNormalizer. q is compared as given, ignoring case,
     * so it must already be in normalized form.
     */
    public static ComposableFilter byNormalizedCaller(String q) {
        final String normalizedCaller = q;
        return new PF_InfoRecord() {
            @Override public boolean flt(InfoRecord ir) {
                String c = ir.getCaller();
                c = NumberNormalizer.normalize(c);
                return normalizedCaller.equalsIgnoreCase(c);
            }
        }.validIfExists(normalizedCaller);
    }

    /**
     * Name and value are trimmed and lowercased. A blank value becomes the regular expression ^.*,
     * which finds a match in any string, so the filter then only requires the variable to be
     * present. Example: variable(" Lang ", "") looks up key lang and gives setParm the text lang
     * ^.*.
     */
    public static ComposableFilter variable(String name, String value) {
        name = Str.s(name).trim().toLowerCase();        
        value = Str.s(value).trim().isEmpty() ? "^.*" : Str.s(value).trim().toLowerCase();
        
        final String var = name;
        final String valPatt = value;
        final StringMatcher valMatcher = StringMatcher.build(value);

        PhysicalFilter p = (PhysicalFilter) new PF_InfoRecord() {
            @Override public boolean flt(InfoRecord ir) {
                Map<String,String> items = ir.getVariables();
                // The lookup key is the lowercased name, so a variable stored under a key with
                // capitals is not found and the record is rejected.
                if (items.containsKey(var)) {
                    return valMatcher.match(items.get(var));
                }
                return false;
            }
        }.validIfExists(var);
        
        p.setParm(var + " " + valPatt);
        return p;
    }

    /**
     * Records without a decoded client are rejected. The xref comparison is exact and
     * case-sensitive, unlike the StringMatcher-based filters.
     */
    public static ComposableFilter matchClientPrivate(String clientXref, final VariableDecoder vd) {
        final String cx = clientXref;

        return new PF_InfoRecord() {
            @Override public boolean flt(InfoRecord ir) {
                VarClient vc = vd.getClient(ir);
                if (vc == null)
                    return false;

                return vc.getXref().equals(cx);
            }
        }.validIfExists(clientXref);
    }

    /**
     * Same rule as matchClientPrivate, applied to the decoded case.
     */
    public static ComposableFilter matchCasePrivate(String caseXref, final VariableDecoder vd) {
        final String cx = caseXref;

        return new PF_InfoRecord() {
            @Override public boolean flt(InfoRecord ir) {
                VarCase vc = vd.getCase(ir);
                if (vc == null)
                    return false;

                return vc.getXref().equals(cx);                
            }
        }.validIfExists(caseXref);
    }


    //
    // Code to rewrite "skill(" into a TokenizedFilter
    //
    public static TokenizedFilter toSkill(String params) {
        // parseSkills returns a TreeMap, so subfilters are emitted sorted by skill name.
        Map<String, Integer> skills = parseSkills(params);

        TokenizedFilter ret = new TokenizedFilter();
        // The leading and token joins all skill subfilters. With an empty parameter string the
        // result holds only that token.
        ret.add("and");

        for (Map.Entry<String,Integer> e : skills.entrySet()) {
            TokenizedFilter skt = new TokenizedFilter();
            // Each subfilter is the token triple CODA_F_callskills, skill name, level; for
            // example: CODA_F_callskills english 50.
            skt.add("CODA_F_callskills");
            skt.add(e.getKey());
            skt.add(e.getValue());
            ret.add(skt);
        }

        return ret;
    }

    /**
     * The name group is greedy, so (a,b,3) yields name a,b and level 3. No space is allowed before
     * the digits or after the closing parenthesis.
     */
    static final Pattern regP_skills = Pattern.compile("\\((.+),(\\d+)\\)", Pattern.CASE_INSENSITIVE);
    /**
     * Parses |-separated items of the form (name,level) into a trimmed, lowercased name mapped to
     * its level. Example: (English,50)|( french ,20) gives {english=50, french=20}. A repeated
     * name keeps the last level.
     */
    public static Map<String,Integer> parseSkills(String params) {
        Map<String,Integer> ret = new TreeMap<>();

        if (params == null || params.isEmpty())
            return ret;
        
        String items [] = params.split("\\|");
        // split never returns null, but a string made only of separators, such as |, gives an
        // empty array and is rejected.
        if (items == null || items.length == 0) {
            throw new IllegalArgumentException("Invalid skill parameter for skill filter: " + params);
        }
        
        // Any item that does not match makes the whole parameter invalid. This includes the empty
        // item produced by a leading or doubled |.
        for (String item: items) {
            Matcher m = regP_skills.matcher(item);
            boolean b1 = m.matches();
            int gc = m.groupCount();
            
            if (b1 && gc == 2) {
                String skillName = m.group(1).trim().toLowerCase();
                String sl = m.group(2);
                                
                try {
                    // Digits that overflow an int, such as 99999999999, throw here and are
                    // reported as an invalid parameter.
                    int skillLevel = Integer.parseInt(sl);
                    ret.put(skillName, skillLevel);
                }  catch (NumberFormatException ex) {
                    throw new IllegalArgumentException("Invalid skill parameter for skill filter: " + params);
                }
            }  else {
                throw new IllegalArgumentException("Invalid skill parameter for skill filter: " + params);                
            }
                        
        }
        
        return ret;
    }
}

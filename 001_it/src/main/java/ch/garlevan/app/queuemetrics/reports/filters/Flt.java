/*
 * Turns a parsed filter token into a ComposableFilter. build reads the token's name and picks a
 * combinator (LF_And, LF_Or, LF_Nor), a fixed pass-all or pass-none filter, or a leaf filter from
 * the PF_ factories, whose arguments are read from the same token. It then hands that token and
 * the calendar to the new filter's own build. fromString parses the text with FilterParser first,
 * and the overloads without a calendar get one from cal.
 */
package ch.garlevan.app.queuemetrics.reports.filters;

import ch.garlevan.app.queuemetrics.reports.ComposableFilter;
import ch.garlevan.app.queuemetrics.reports.filters.parser.FilterParser;
import ch.garlevan.app.queuemetrics.reports.filters.parser.TokenizedFilter;

import it.garlevan.tpf.common.containers.LDecoder;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Instantiates composable filters out of the filter string
 *
 */
public class Flt {

    /**
     * Names the combinator cases of the switch below; LF_And, LF_Or and LF_Nor return these same
     * constants from getId, so a combinator's id always equals the name Flt builds it from.
     */
    public static final String AND = "and";
    public static final String OR = "or";
    public static final String NOR = "nor";
    /**
     * build maps TRUE to a pass-all filter and FALSE to a pass-none filter; INVALID has no case,
     * so a token with that name falls to the default branch and throws.
     */
    public static final String TRUE = "=t=";
    public static final String FALSE = "=f=";
    public static final String INVALID = "=invalid=";

    /**
     * Uses cal(null), a GregorianCalendar in the default time zone and locale, for any time-based
     * leaf filters in the tree.
     */
    public static ComposableFilter build(TokenizedFilter tf) {
        return build(tf, cal(null));
    }

    public static ComposableFilter build(TokenizedFilter tf, LDecoder ctx) {
        return build(tf, cal(ctx));
    }

    /**
     * The calendar is passed to the day and hour leaf filters and to every new filter's build; no
     * other leaf factory receives it.
     */
    @SuppressWarnings("ConstantConditions")
    public static ComposableFilter build(TokenizedFilter tf, Calendar timeZone) {

        // Switching on a String throws NullPointerException when the name is null, before the
        // default branch is reached.
        final String cmd = tf.getName();
        ComposableFilter newFilt;

        switch (cmd) {
            case AND:
                newFilt = new LF_And();
                break;

            case OR:
                newFilt = new LF_Or();
                break;

            case FALSE:
                newFilt = ComposableFilter.Fixed.passNone("");
                break;

            case TRUE:
                newFilt = ComposableFilter.Fixed.passAll("");
                break;

            case NOR:
                newFilt = new LF_Nor();
                break;

            // And now, the basics

            case "CODA_F_outcome":
                // Single-value leaves read their argument with getS_1of1 for text or getI_1of1 for
                // an integer, so the token must carry exactly the type the chosen factory expects.
                newFilt = PF_BasicCall.outcome(tf.getS_1of1());
                break;

            case "CODA_F_calltags":
                newFilt = PF_InfoRecord.tag(tf.getS_1of1());
                break;

            case "CODA_F_features":
                newFilt = PF_InfoRecord.feature(tf.getS_1of1());
                break;

            case "CODA_F_callskills":
                // Two-value leaves such as skills read a string first and an integer second;
                // variables below read two strings.
                newFilt = PF_InfoRecord.skill(tf.getS_1of2(), tf.getI_2of2());
                break;

            case "CODA_F_atomicQueueFilter":
                newFilt = PF_InfoRecord.queue(tf.getS_1of1());
                break;

            case "CODA_F_nrm_caller":
                newFilt = PF_InfoRecord.byNormalizedCaller(tf.getS_1of1());
                break;

            case "CODA_F_server":
                newFilt = PF_InfoRecord.server(tf.getS_1of1());
                break;

            case "CODA_F_disconnection":
                newFilt = PF_TakenLost.disconnection(tf.getS_1of1());
                break;

            case "CODA_F_lostAttemptFor":
                newFilt = PF_TakenLost.havingLostAttemptTo(tf.getS_1of1());
                break;

            case "CODA_F_asteriskid":
                newFilt = PF_InfoRecord.asteriskId(tf.getS_1of1());
                break;

            case "CODA_F_caller":
                newFilt = PF_InfoRecord.caller(tf.getS_1of1());
                break;

            case "CODA_F_dnis":
                newFilt = PF_InfoRecord.dnis(tf.getS_1of1());
                break;

            case "CODA_F_ivr":
                newFilt = PF_InfoRecord.ivr(tf.getS_1of1());
                break;

            case "CODA_F_wait_max":
                newFilt = PF_BasicCall.wait_max(tf.getI_1of1());
                break;

            case "CODA_F_wait_min":
                newFilt = PF_BasicCall.wait_min(tf.getI_1of1());
                break;

            case "CODA_F_calldur_max":
                newFilt = PF_BasicCall.duration_max(tf.getI_1of1());
                break;

            case "CODA_F_calldur_min":
                newFilt = PF_BasicCall.duration_min(tf.getI_1of1());
                break;

            case "CODA_F_enterpos_max":
                newFilt = PF_BasicCall.enter_max(tf.getI_1of1());
                break;

            case "CODA_F_enterpos_min":
                newFilt = PF_BasicCall.enter_min(tf.getI_1of1());
                break;

            case "CODA_F_attempts_max":
                newFilt = PF_BasicCall.attempts_max(tf.getI_1of1());
                break;

            case "CODA_F_attempts_min":
                newFilt = PF_BasicCall.attempts_min(tf.getI_1of1());
                break;

            case "CODA_F_noncont_days":
                // The three noncont cases are the only leaves given the calendar, which they need
                // to judge a record's day of week and hour.
                newFilt = PF_InfoRecord.dow(tf.getS_1of1(), timeZone);
                break;

            case "CODA_F_noncont_r1_from":
                newFilt = PF_InfoRecord.afterHr(tf.getS_1of1(), timeZone);
                break;

            case "CODA_F_noncont_r1_to":
                newFilt = PF_InfoRecord.beforeHr(tf.getS_1of1(), timeZone);
                break;

            case "CODA_F_shortcall_wait":
                newFilt = PF_TakenLost.shortWait(tf.getI_1of1());
                break;

            case "CODA_F_shortcall_talk":
                newFilt = PF_TakenLost.shortTalk(tf.getI_1of1());
                break;

            case "CODA_F_agenteFiltro":
                newFilt = PF_BasicCall.agent(tf.getS_1of1());
                break;

            case "CODA_F_variables":
                newFilt = PF_InfoRecord.variable(tf.getS_1of2(), tf.getS_2of2());
                break;

            case "CODA_F_idAgentGroup":
                newFilt = PF_Expandable.groupId(tf.getS_1of1());
                break;

            case "CODA_F_idLocation":
                newFilt = PF_Expandable.locationId(tf.getS_1of1());
                break;

            case "CODA_F_supervision":
                newFilt = PF_Expandable.supervisionId(tf.getS_1of1());
                break;

            case "CODA_F_client":
                newFilt = PF_Expandable.clientXref(tf.getS_1of1());
                break;

            case "CODA_F_case":
                newFilt = PF_Expandable.caseXref(tf.getS_1of1());
                break;

            default:
                // Any name not listed above, including a misspelled one, stops the whole build
                // with this exception naming the token.
                throw new IllegalArgumentException("Unknown filter: '" + cmd + "'");
        }

        // Runs after construction for combinators and leaves alike, so every filter's build sees
        // the same calendar chosen by the caller.
        newFilt.build(tf, timeZone);
        return newFilt;
    }

    /**
     * Parses and builds anew on each call; nothing is cached between calls.
     */
    public static ComposableFilter fromString(String f, Calendar c) {
        TokenizedFilter tf = new FilterParser().fromString(f);
        return build(tf, c);
    }

    public static ComposableFilter fromString(String f) {
        return fromString(f, cal(null));
    }

    /**
     * A null context and a context whose locale is null both give a default GregorianCalendar;
     * only a non-null locale changes the calendar, e.g. a context with an Italian locale yields
     * new GregorianCalendar(Locale.ITALIAN).
     */
    public static Calendar cal(LDecoder ctx) {
        if (ctx == null) {
            return new GregorianCalendar();
        } else {
            Locale l = ctx.getLocale();
            if (l != null) {
                return new GregorianCalendar(l);
            } else {
                return new GregorianCalendar();
            }
        }

    }


}

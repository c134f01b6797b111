package it.garlevan.app.queuemetrics.liveData;

import it.garlevan.tpf.common.exceptions.TechException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A threshold written as a comparison with a number, tested against values: the alarm levels of
 * the realtime tables (the sl_* thresholds of a queue) and the rules of dependent QA items.
 * <p>
 * The expression is an operator and a number: "&gt;5", "&gt;= 10", "&lt;2", "&lt;=0", "=3" (or
 * "=="), "!=4" (or "&lt;&gt;"); the number may be negative or have decimals. A number alone, as
 * the queue thresholds hold it, means "&gt;=": "30" holds from 30 up; a number alone that is 0 or
 * less sets no threshold (0 is the "not set" of the queue parameters). An empty expression holds
 * for no value.
 */
public class EspressioneAlgebrica {

    static final Pattern EXPR = Pattern.compile("^\\s*(<=|>=|==|!=|<>|<|>|=)?\\s*(-?\\s*\\d+(?:\\.\\d+)?|-?\\s*\\.\\d+)\\s*$");

    private String operatore = "";
    private double valore = 0;
    private boolean attiva = false;

    /**
     * Sets the expression, replacing the one before.
     *
     * @param sExpr     the expression (see the class); null or blank sets none
     * @param dMaxvalue the largest number the expression may hold; 0 or less for no limit
     * @throws TechException when the expression can't be read or its number is past the limit; the
     *                       expression is then unset
     */
    public void impostaEspr(String sExpr, double dMaxvalue) throws TechException {
        attiva = false;
        operatore = "";
        valore = 0;
        String s = sExpr == null ? "" : sExpr.trim();
        if (s.isEmpty()) {
            return;
        }
        Matcher m = EXPR.matcher(s);
        if (!m.matches()) {
            throw new TechException("Invalid expression: '" + sExpr + "'");
        }
        double v = Double.parseDouble(m.group(2).replace(" ", ""));
        if (dMaxvalue > 0 && v > dMaxvalue) {
            throw new TechException("Value of expression '" + sExpr + "' is over " + dMaxvalue);
        }
        String op = m.group(1) == null ? "" : m.group(1);
        if (op.isEmpty()) {
            if (v <= 0) {
                return;
            }
            op = ">=";
        }
        operatore = op;
        valore = v;
        attiva = true;
    }

    /**
     * Whether the expression holds for the value; false when none is set.
     */
    public boolean withVal(double v) {
        if (!attiva) {
            return false;
        }
        switch (operatore) {
            case "<":
                return v < valore;
            case "<=":
                return v <= valore;
            case ">":
                return v > valore;
            case ">=":
                return v >= valore;
            case "!=":
            case "<>":
                return v != valore;
            default:
                return v == valore;
        }
    }
}

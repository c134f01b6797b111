package it.garlevan.app.queuemetrics.caricamento.QA;

import it.garlevan.app.queuemetrics.liveData.EspressioneAlgebrica;
import it.garlevan.tpf.common.exceptions.TechException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Like EspressioneAlgebrica but just to check and validate $-formatted expression
*/
public class QADepRuleAlgExpression extends EspressioneAlgebrica
{

    private String sItemCodeToken = ""; // will have the first part of the expression, eg. "ITEM1"
    
    /** initialize the rule with a given expression. 
     * Apposite token is used to jump the ITEMXXX option at the beginning of the expression
     * @param sExpr the expression
     * @param dMaxvalue the max value of the allowed expression
     * @throws TechException 
     */
    @Override
    public void impostaEspr( String sExpr, double dMaxvalue ) throws TechException
    {
        Matcher mProcessInput = Pattern.compile( "^\\s*(\\w+)\\s*([<>=]+\\s*-*[\\d\\.]+)\\s*$", Pattern.CASE_INSENSITIVE ).matcher( sExpr );
        if ( mProcessInput.matches() ) 
        {
            sItemCodeToken = mProcessInput.group(1); // the first part is the ITEMXXX code
            sExpr = mProcessInput.group(2); // for the rest, just use the parent method
            super.impostaEspr(sExpr, dMaxvalue);
        }
    }
    
    /** Return the ITEMXXX code for this rule set
     * @return the ITEMXXX code
     */
    public String getItemCodeToken()
    {
        return this.sItemCodeToken;
    }

}

/*
 * Builds a CSV punch export. Its init first loads a map from lowercased agent code to payroll
 * code. getPunches then writes one login line and one logoff line for each session row whose agent
 * is in that map. While writing, it widens the earliest login and latest logoff times it has seen.
 * getFileName turns that range into an MMddyyyy-MMddyyyy name, so it must be called after
 * getPunches.
 */
package it.garlevan.app.queuemetrics.payroll.writers;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.util.Date;
import java.util.HashMap;

public class formatADR extends baseWriter
  {
  private HashMap hmPayrollCodes = new HashMap();
  /**
   * Starting at the extreme values lets the first matched session set both bounds. The bounds only
   * ever widen, even across repeated getPunches calls on the same instance.
   */
  private long minimoAdr = Long.MAX_VALUE;
  private long massimoAdr = 0l;

  public void init(LTable ltSessions, Connection connection) throws TechException
    {
    super.init(ltSessions, connection);
    retrievePayrollCodes();
    }

  public String getExtension()
    {
    return "CSV";
    }

  public String getFileName()
    {
    return U.gtData("MMddyyyy", new Date(minimoAdr))+"-"+
            U.gtData("MMddyyyy", new Date(massimoAdr));
    }

  public String getMimeType()
    {
    return "text/csv";
    }

  public String getPunches()
    {
    StringBuffer sb = new StringBuffer();
    LTable ltSessionsList = getSessionsList();


    for(int i=0; i<ltSessionsList.numRows(); i++)
      {
      String payrollCode = "";

      String agentCode = ltSessionsList.getS(i, 0);
      // The lookup ignores case because both the map keys and the probe are lowercased. An agent
      // missing from the map produces no lines at all and does not affect the file-name range.
      if(hmPayrollCodes.containsKey(agentCode.toLowerCase()))
        {
        //  Punch Type Number,Wave Number,SEID,Punch Date,Punch Time,Punch Source,Pay Class,Pay Code,Job,Sub Job,Change Status Flag
        //  001,11557211,1851,070710,0940,1,,PP1,503956,,"

        long agentLoginTime = U.clng(ltSessionsList.getS(i, 3)) * 1000l;
        long agentLogoffTime = U.clng(ltSessionsList.getS(i, 4)) * 1000l;

        payrollCode = (String)hmPayrollCodes.get(agentCode.toLowerCase());

        if(agentLogoffTime > massimoAdr) massimoAdr= agentLogoffTime;
        if(minimoAdr > agentLoginTime) minimoAdr= agentLoginTime;

        String agentTimeLoggon = U.gtData("MMddyy", new Date(agentLoginTime));
        String agentDetailLoggon = U.gtData("HHmm", new Date(agentLoginTime));

        String agentTimeLoggoff = U.gtData("MMddyy", new Date(agentLogoffTime));
        String agentDetailLoggoff = U.gtData("HHmm", new Date(agentLogoffTime));

        //   login:        017 , 0 , 12345 , 062905 , 1110 , 1  , , , ,     , 0
        String agStartLine = "017,0,"+payrollCode+","+agentTimeLoggon+","+agentDetailLoggon+",1,,,,,"+"0"+"\n";

        //   logoff:       017 , 0 , 12345 , 062905 , 1110 , 1  , , , ,     , 0
        String agStopLine  = "017,0,"+payrollCode+","+agentTimeLoggoff+","+agentDetailLoggoff+",1,,,,,"+"0"+"\n";

        sb.append(agStartLine);
        sb.append(agStopLine);
        }
      }

    return sb.toString();
    }

  /**
   * Loads the payroll code of each known agent, keyed by lowercase agent code.
   * When no payroll code is set, the part of the agent code after the slash is used.
   */
  private void retrievePayrollCodes() throws TechException
    {
    LTable ltPayros = SQL.selectLt(getConnection(), "SELECT `nome_agente`, `payroll_code` " +
                                                    "FROM `agenti_noti` " +
                                                    "WHERE 1");

    // The map is rebuilt on each call, so entries from an earlier load never remain.
    hmPayrollCodes = new HashMap();
    for(int i=0; i<ltPayros.numRows(); i++)
      {
      String agcode = ltPayros.getS(i, 0);
      String payscode = ltPayros.getS(i, 1);

      // Fallback example: agent 'agent/101' with an empty payroll code maps to '101'. A slash at
      // position 0, or as the last character, leaves the payroll code empty.
      if(payscode.length() == 0)
        {
        int posSlash = agcode.indexOf("/");
        if(posSlash > 0 && posSlash+1 < agcode.length())
          payscode = agcode.substring(posSlash+1);
        }

      hmPayrollCodes.put(agcode.toLowerCase(), payscode);
      }
    }

  }

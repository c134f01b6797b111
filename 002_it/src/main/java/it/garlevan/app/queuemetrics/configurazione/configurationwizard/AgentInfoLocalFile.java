/*
 * Builds the agent list from two Asterisk configuration files named in a comma-separated
 * parameter. The first file supplies the agent values of its agents section; the second supplies
 * entries built from its sections flagged with hasagent. Both readers return ConfFieldValues whose
 * values take the form code,password,full name. StoreAgentsFound splits each value into one
 * AgentInfo. An unreadable file or a missing section adds nothing instead of failing.
 */
package it.garlevan.app.queuemetrics.configurazione.configurationwizard;

import it.garlevan.app.queuemetrics.asterisk.parser.ConfFieldValues;
import it.garlevan.app.queuemetrics.asterisk.parser.ConfFileParser;
import it.garlevan.app.queuemetrics.asterisk.parser.ConfSection;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;

/**
 * Extracts all the users and/or agents specifications from a couple of Asterisk
 * configuration files, /etc/asterisk/agents.conf and /etc/asterisk/users.conf
 *
 */
public class AgentInfoLocalFile extends AgentsInfoBase {

    @Override
    public int ReadInfo(String params) {

        String s = params;
        // Only the first two paths are used, and each is trimmed, e.g. ' /a/agents.conf ,
        // /a/users.conf ' gives two clean paths. An input of only commas, such as ',,', splits to
        // an empty array and returns 0.
        String[] files = s.split(",");
        if (files.length == 0) {
            return 0;
        }

        for (int t = 0; t < files.length; t++) {
            files[t] = files[t].trim();
        }

        // Both files are decoded with default.charsetEncoding, or '8859_1' when it is unset. props
        // is null until setConfiguration runs, so that call has to come first.
        String charEnc = props.getS("default.charsetEncoding", "8859_1");
        ConfFieldValues cfvi = null;
        ConfFieldValues cfvu = null;
        // Without a second path, only the agents file is read and cfvu stays null, which
        // StoreAgentsFound treats as empty.
        cfvi = ReadAgentsConfFile(files[0], charEnc);
        if (files.length > 1) {
            cfvu = ReadUsersConfFile(files[1], charEnc);
        }

        StoreAgentsFound(cfvi, cfvu);

        return agents != null ? agents.length : 0;
    }

    private ConfFieldValues ReadAgentsConfFile(String path, String charEnc) {
        ConfSection cs;
        ConfFileParser cfp = new ConfFileParser(charEnc);
        // A ReadSource result of 0 counts as a failed read and yields null.
        int result = cfp.ReadSource(path);
        if (result == 0) {
            return null;
        }

        cs = cfp.getSection("agents");
        // A missing or empty agents section gives null; otherwise the values of its agent field
        // are returned unchanged.
        if (cs == null || cs.getFieldNum()==0) {
            return null;
        }

        return cs.getField("agent");
    }

    private ConfFieldValues ReadUsersConfFile(String path, String charEnc) {
        ConfFileParser cfp = new ConfFileParser(charEnc);
        int result = cfp.ReadSource(path);
        if (result == 0) {
            return null;
        }

        ConfFieldValues cfr = new ConfFieldValues();
        String s;

        ConfSection general = cfp.getSection("general");
        // Values in the general section act as defaults for every other section. hasagent=yes
        // there includes all sections, and its fullname fills in for sections that have none.
        boolean defaultHasAgent = false;
        String defaultFullName = "";
        if (general != null) {
            ConfFieldValues cfv = general.getField("hasagent");
            if (cfv != null && cfv.getFieldsNum()!=0) {
                s = cfv.getFieldValue(0).getFieldValue();
                defaultHasAgent = s.equalsIgnoreCase("yes");
            }

            cfv = general.getField("fullname");
            if (cfv != null && cfv.getFieldsNum()!=0) {
                defaultFullName = cfv.getFieldValue(0).getFieldValue();
            }
        }

        String sn;
        Set ss = cfp.getSectionsNames();
        Iterator itr = ss.iterator();
        while (itr.hasNext()) {
            sn = (String) itr.next();
            ConfSection sec = cfp.getSection(sn);

            boolean hasAgent = false;
            ConfFieldValues cfv = sec.getField("hasagent");
            if (cfv != null && cfv.getFieldsNum()!=0) {
                s = cfv.getFieldValue(0).getFieldValue();
                hasAgent = s.equalsIgnoreCase("yes");
            }

            String fullname = "";
            cfv = sec.getField("fullname");
            if (cfv != null && cfv.getFieldsNum()!=0) {
                fullname = cfv.getFieldValue(0).getFieldValue();
            }

            // A section is kept when its own hasagent or the general one is yes, compared without
            // regard to case; the general section itself is never kept.
            if ((hasAgent || defaultHasAgent) && !sn.equalsIgnoreCase("general")) {
                String secret = "";
                cfv = sec.getField("secret");
                if (cfv != null && cfv.getFieldsNum()!=0) {
                    secret = cfv.getFieldValue(0).getFieldValue();
                }

                // Builds the code,password,full name layout, e.g. section [101] with secret=abc
                // and no fullname, under a general fullname of Desk, gives '101,abc,Desk'.
                cfr.addFieldValue(sn + "," + secret + "," + (fullname.length() != 0 ? fullname : defaultFullName));
            }
        }

        return cfr;
    }

    private void StoreAgentsFound(ConfFieldValues cfvi, ConfFieldValues cfvu) {
        // Inizializzo l'array interno
        ConfFieldValues[] lcf = new ConfFieldValues[2];
        // Null inputs become empty value sets so the loop needs no null checks, and the array is
        // sized for the largest possible count.
        lcf[0] = cfvi == null ? new ConfFieldValues() : cfvi;
        lcf[1] = cfvu == null ? new ConfFieldValues() : cfvu;
        agents = new AgentInfo[lcf[0].getFieldsNum() + lcf[1].getFieldsNum()];

        // Estraggo tutti gli elementi
        int afIdx = 0;
        // Agents-file entries come first, followed by users-file entries, each in the order its
        // source holds them.
        for (int t = 0; t < 2; t++) {
            ConfFieldValues cfv = lcf[t];
            for (int k = 0; k < cfv.getFieldsNum(); k++) {
                // Estrae gli elementi, separati da virgole, all'interno del campo specificato
                AgentInfo ai = new AgentInfo();
                // The slot is filled before the token check. When a value yields no tokens, afIdx
                // does not advance, so the next entry overwrites that slot.
                agents[afIdx] = ai;

                String s = cfv.getFieldValue(k).getFieldValue();
                String[] tk = ConfFileParser.splitFields(s);
                if (tk.length == 0) {
                    continue;
                }

                ai.setCode(tk[0]);
                if (tk.length > 1) {
                    ai.setPassword(tk[1]);
                }
                if (tk.length > 2) {
                    ai.setFullName(tk[2]);
                }

                afIdx++;
            }
        }
        // Drops the trailing slots left by skipped values, e.g. 3 values with one empty give afIdx
        // 2 and an array of length 2.
        if (afIdx < agents.length) {
            agents = Arrays.copyOf(agents, afIdx);
        }
    }
    ;
}

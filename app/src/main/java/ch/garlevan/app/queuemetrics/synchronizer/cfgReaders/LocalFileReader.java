package ch.garlevan.app.queuemetrics.synchronizer.cfgReaders;

import ch.garlevan.app.queuemetrics.synchronizer.configuration.SAgent;
import ch.garlevan.app.queuemetrics.synchronizer.configuration.SConfiguration;
import ch.garlevan.app.queuemetrics.synchronizer.configuration.SQueue;
import ch.garlevan.app.queuemetrics.synchronizer.configuration.STenant;

import it.garlevan.app.queuemetrics.asterisk.parser.ConfFieldValues;
import it.garlevan.app.queuemetrics.asterisk.parser.ConfFileParser;
import it.garlevan.app.queuemetrics.asterisk.parser.ConfSection;
import it.garlevan.app.queuemetrics.configurazione.configurationwizard.AgentInfo;
import it.garlevan.app.queuemetrics.configurazione.configurationwizard.AgentInfoLocalFile;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LProperties;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the Asterisk files "file:agents.conf,queues.conf,users.conf" (a file not given is
 * "empty"; a file given that can't be read is an error, not an empty list): the agents of agents.conf ("agent => code,password,name") and the users of users.conf
 * that have an agent, as Agent/&lt;code&gt;; the queues of queues.conf (each section but
 * [general]) with their members ("member => interface,penalty,...").
 */
public class LocalFileReader implements CfgReader {

    private String agentsFile = "";
    private String queuesFile = "";
    private String usersFile = "";
    private LProperties props = new LProperties();

    public void setup(String source, LProperties props) {
        this.props = props;
        String s = source == null ? "" : source.trim();
        if (s.startsWith("file:")) {
            s = s.substring(5);
        }
        List<String> f = U.split(s, ",");
        agentsFile = file(f, 0);
        queuesFile = file(f, 1);
        usersFile = file(f, 2);
    }

    private static String file(List<String> f, int i) {
        String s = i < f.size() ? f.get(i).trim() : "";
        return s.equals("empty") ? "" : s;
    }

    /**
     * @throws IllegalArgumentException when the file named (not "" or "empty") can't be read
     */
    @Override
    public SConfiguration read() {
        assertReadable(agentsFile);
        assertReadable(usersFile);
        SConfiguration cfg = CfgReader.fromPbx();
        STenant t = STenant.builder("");
        AgentInfoLocalFile ai = new AgentInfoLocalFile();
        ai.setConfiguration(props);
        ai.ReadInfo(agentsFile + "," + usersFile);
        List<SAgent> agents = new ArrayList<>();
        for (AgentInfo a : ai.getAgents() == null ? new AgentInfo[0] : ai.getAgents()) {
            if (!a.getCode().isEmpty()) {
                SAgent s = CfgReader.agent("Agent/" + a.getCode(), a.getFullName());
                if (a.isPasswordSet()) {
                    s.setUser_password(a.getPassword());
                }
                if (!agents.contains(s)) {
                    agents.add(s);
                    t.addAgent(s);
                }
            }
        }
        for (SQueue q : readQueues(queuesFile, props.getS("default.charsetEncoding", "8859_1"))) {
            t.addQueue(q);
        }
        if (!t.getAgents().isEmpty() || !t.getQueues().isEmpty()) {
            cfg.addTenant(t);
        }
        return cfg;
    }

    /**
     * Throws when a file is named (not "" or "empty") that can't be read.
     *
     * @throws IllegalArgumentException naming the file
     */
    public static void assertReadable(String path) {
        if (!path.isEmpty() && !path.equals("empty") && !(Files.isRegularFile(Paths.get(path)) && Files.isReadable(Paths.get(path)))) {
            throw new IllegalArgumentException("Cannot read the file " + path);
        }
    }

    /**
     * The queues of a queues.conf, with their members; none when no file is named.
     *
     * @throws IllegalArgumentException when the file named can't be read
     */
    public static List<SQueue> readQueues(String path, String charEnc) {
        assertReadable(path);
        List<SQueue> l = new ArrayList<>();
        ConfFileParser p = new ConfFileParser(charEnc);
        if (path.isEmpty() || p.ReadSource(path) == 0) {
            return l;
        }
        for (String name : p.getSectionsNames()) {
            if (name.equalsIgnoreCase("general")) {
                continue;
            }
            SQueue q = CfgReader.queue(name);
            ConfSection sec = p.getSection(name);
            ConfFieldValues members = sec.getField("member");
            for (int i = 0; members != null && i < members.getFieldsNum(); i++) {
                String[] m = ConfFileParser.splitFields(members.getFieldValue(i).getFieldValue());
                if (m.length > 0 && !m[0].isEmpty()) {
                    q.addAgentOnQueue(CfgReader.member(m[0], m.length > 1 ? U.cint(m[1]) : 0, false));
                }
            }
            l.add(q);
        }
        return l;
    }
}

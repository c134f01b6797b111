package it.garlevan.app.queuemetrics.asterisk.logs;

import it.garlevan.tpf.common.exceptions.TechException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Finds the agents and queues that a queue_log names, for the configuration wizard and the
 * synchronizer: each row "time|callid|queue|agent|verb|data..." that names a queue (not "NONE")
 * adds the queue, one that names an agent adds the agent, and one that names both makes the agent
 * a member of the queue.
 */
public class QueueLogAutoConf {

    private final TreeSet<String> agents = new TreeSet<>();
    private final TreeSet<String> queues = new TreeSet<>();
    private final Map<String, TreeSet<String>> members = new TreeMap<>();

    /**
     * Reads a queue_log file.
     *
     * @param params the path of the file
     * @throws TechException when it can't be read
     */
    public void loadData(String params) throws TechException {
        try {
            for (String line : Files.readAllLines(Paths.get(params.trim()), StandardCharsets.ISO_8859_1)) {
                String[] f = line.split("\\|", -1);
                if (f.length >= 5) {
                    addRow(f[2], f[3]);
                }
            }
        } catch (IOException | RuntimeException e) {
            throw new TechException("Cannot read the queue_log " + params + ": " + e, e);
        }
    }

    /** Takes in the queue and agent of one row. */
    protected void addRow(String queue, String agent) {
        queue = queue == null ? "" : queue.trim();
        agent = agent == null ? "" : agent.trim();
        boolean hasQueue = !queue.isEmpty() && !queue.equalsIgnoreCase("NONE");
        boolean hasAgent = !agent.isEmpty() && !agent.equalsIgnoreCase("NONE");
        if (hasQueue) {
            queues.add(queue);
        }
        if (hasAgent) {
            agents.add(agent);
        }
        if (hasQueue && hasAgent) {
            members.computeIfAbsent(queue, q -> new TreeSet<>()).add(agent);
        }
    }

    public TreeSet<String> getAgents() {
        return agents;
    }

    public TreeSet<String> getQueues() {
        return queues;
    }

    /** The agents seen working on the queue, none if the queue is unknown. */
    public TreeSet<String> getMembers(String queue) {
        return members.getOrDefault(queue, new TreeSet<>());
    }
}

package it.garlevan.app.queuemetrics.autenticazione;

import it.garlevan.tpf.common.containers.LProperties;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * What installing a new activation key takes: the restart command, writing the key into
 * WEB-INF/tpf.properties and running the command. No key can be verified here, so the key check
 * refuses every key and nothing is written.
 */
public class UpdaterOfLicense {

    private static final Logger logger = LoggerFactory.getLogger(UpdaterOfLicense.class);

    /** The property naming the command that restarts the app. */
    public static final String REBOOT_SCRIPT_PROPERTY = "licman.rebootScript";

    /** How long the restart command may run. */
    private static final long COMMAND_TIMEOUT_S = 120;

    /**
     * The command that restarts the app (property licman.rebootScript); "" when none is set.
     */
    protected String getQmRebootScript(LProperties props) {
        return props.getS(REBOOT_SCRIPT_PROPERTY, "").trim();
    }

    /**
     * True if the file exists and may be written.
     */
    protected boolean isFileWritable(String path) {
        File f = new File(path);
        return f.isFile() && f.canWrite();
    }

    /**
     * True if the activation key can be verified as one. No key can be verified here, so every
     * key is refused.
     */
    protected boolean controllaStringaAttivazione(String key) {
        return false;
    }

    /**
     * Sets the property in rootPath/tpf.properties to the key, keeping the other lines as they
     * are: the first line of the property is replaced (any further ones are dropped), or the
     * property is added at the end. The file is replaced in one move.
     *
     * @return false if the file cannot be read or written
     */
    protected boolean updateTpfProperties(String rootPath, String key, String propName) {
        Path file = new File(rootPath, "tpf.properties").toPath();
        Pattern line = Pattern.compile("^\\s*" + Pattern.quote(propName) + "\\s*[=:\\s].*$");
        try {
            List<String> out = new ArrayList<>();
            boolean done = false;
            for (String l : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                if (line.matcher(l).matches() || l.trim().equals(propName)) {
                    if (!done) {
                        out.add(propName + "=" + key);
                        done = true;
                    }
                } else {
                    out.add(l);
                }
            }
            if (!done) {
                out.add(propName + "=" + key);
            }
            Path tmp = Files.createTempFile(file.getParent(), "tpf", ".tmp");
            Files.write(tmp, out, StandardCharsets.UTF_8);
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            return true;
        } catch (IOException e) {
            logger.error("Cannot update {}: {}", file, e.toString());
            return false;
        }
    }

    /**
     * Runs the command (split on blanks, no shell) and waits for it.
     *
     * @return true if it ended in time with exit code 0
     */
    protected boolean runCommand(String cmd) {
        List<String> args = new ArrayList<>(Arrays.asList(cmd.trim().split("\\s+")));
        try {
            Process p = new ProcessBuilder(args).redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            p.getOutputStream().close();
            if (!p.waitFor(COMMAND_TIMEOUT_S, TimeUnit.SECONDS)) {
                p.destroy();
                logger.error("Command {} did not end in {} s", args.get(0), COMMAND_TIMEOUT_S);
                return false;
            }
            logger.warn("Command {} ended with {}", args.get(0), p.exitValue());
            return p.exitValue() == 0;
        } catch (IOException e) {
            logger.error("Cannot run {}: {}", args.get(0), e.toString());
            return false;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }
}

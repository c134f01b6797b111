package it.garlevan.app.queuemetrics.asterisk.manager.DataSources;

import it.garlevan.app.queuemetrics.asterisk.manager.GenericPbxCommand;
import it.garlevan.tpf.common.exceptions.TechException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * A recorded manager answer in a text file: every command, the login too, gets the whole file as
 * its answer. It lets the parsing run on a known answer with no PBX.
 */
public class AstManagerThroughTextFile extends AstManagerDataSource {

    private String fileName = "";
    private String content = null;

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Reads the file; a file written with plain line ends gets the manager's CRLF ones.
     */
    @Override
    public void openDataSource() throws TechException {
        try {
            String s = new String(Files.readAllBytes(Paths.get(fileName)), StandardCharsets.UTF_8);
            content = s.replace("\r\n", "\n").replace("\n", "\r\n");
        } catch (IOException e) {
            throw new TechException("Cannot read manager answers from " + getDSInfo() + ": " + e, e);
        }
    }

    @Override
    public String sendCommand(GenericPbxCommand op) throws TechException {
        if (content == null) {
            throw new TechException("Data source not open: " + getDSInfo());
        }
        return content;
    }

    @Override
    public String getDSInfo() {
        return "file:" + fileName;
    }

    @Override
    public void close() {
        content = null;
    }
}

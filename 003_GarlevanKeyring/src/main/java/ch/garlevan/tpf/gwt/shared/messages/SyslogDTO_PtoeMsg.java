/*
 * Names the processor the message servlet loads for the syslog table's requests.
 */
package ch.garlevan.tpf.gwt.shared.messages;

/**
 * The syslog, newest first.
 */
public class SyslogDTO_PtoeMsg extends PtObjectEditorMsg {

    @Override
    public String getProcessor() {
        return "ch.garlevan.tpf.gwt.srvHib.processors.SyslogDTO_PtoeProcessor";
    }
}

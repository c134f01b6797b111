/*
 * Points the user editor's class request at the server's class processor.
 */
package ch.garlevan.tpf.gwt.shared.messages;

/**
 * The user classes.
 */
public class ClassDTO_PtoeMsg extends PtObjectEditorMsg {

    @Override
    public String getProcessor() {
        return "ch.garlevan.tpf.gwt.srvHib.processors.ClassDTO_PtoeProcessor";
    }
}

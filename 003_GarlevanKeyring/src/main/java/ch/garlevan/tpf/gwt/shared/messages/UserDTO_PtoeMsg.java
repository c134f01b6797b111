/*
 * Names the processor the message servlet loads for the user editor's requests.
 */
package ch.garlevan.tpf.gwt.shared.messages;

/**
 * The users.
 */
public class UserDTO_PtoeMsg extends PtObjectEditorMsg {

    @Override
    public String getProcessor() {
        return "ch.garlevan.tpf.gwt.srvHib.processors.UserDTO_PtoeProcessor";
    }
}

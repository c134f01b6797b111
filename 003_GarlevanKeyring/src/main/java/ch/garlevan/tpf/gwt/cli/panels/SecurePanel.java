package ch.garlevan.tpf.gwt.cli.panels;

import ch.garlevan.tpf.gwt.shared.containers.SecurePanelConfig;
import ch.garlevan.tpf.gwt.shared.messages.TpfMsg;

/**
 * A part of the client that the console hands messages to: those whose toPanel is its local
 * address.
 */
public interface SecurePanel {

    SecurePanelConfig getSecurePanelConfig();

    void dispatch(TpfMsg msg);
}

package ch.garlevan.tpf.gwt.cli;

import ch.garlevan.tpf.gwt.shared.messages.TpfMsg;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import java.util.ArrayList;

/**
 * The message servlet (GWT-RPC, ch.garlevan.tpf.gwt.srv.TpfMessageServlet): runs the processor
 * of a message and gives back the messages it answers with (or the message itself, with status
 * ERROR or LOGIN_*, when it failed).
 */
@RemoteServiceRelativePath("tpf")
public interface TpfService extends RemoteService {

    ArrayList<TpfMsg> sendMessage(TpfMsg msg);
}

/*
 * The callback form of TpfService that the console calls; the answers arrive as one list in
 * onSuccess.
 */
package ch.garlevan.tpf.gwt.cli;

import ch.garlevan.tpf.gwt.shared.messages.TpfMsg;

import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.ArrayList;

public interface TpfServiceAsync {

    void sendMessage(TpfMsg msg, AsyncCallback<ArrayList<TpfMsg>> callback);
}

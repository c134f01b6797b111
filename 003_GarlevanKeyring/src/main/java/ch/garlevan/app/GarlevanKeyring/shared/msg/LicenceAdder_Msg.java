package ch.garlevan.app.GarlevanKeyring.shared.msg;

import ch.garlevan.tpf.gwt.shared.messages.TpfMsg;

import com.google.gwt.user.client.rpc.IsSerializable;

public class LicenceAdder_Msg extends TpfMsg implements IsSerializable {

	/**
	 * The pasted keys, one a line; the answer says how many were added and how many were
	 * already known.
	 */
	private String keySpecifications = "";
	private int added = 0;
	private int skipped = 0;

	/**
	 * Processor class named as a plain string; renaming that class won't update it.
	 */
	public String getProcessor() {
		return "ch.garlevan.app.GarlevanKeyring.svr.LicenceAdder_Processor";
	}

	public String getKeySpecifications() {
		return keySpecifications;
	}

	public void setKeySpecifications(String keySpecifications) {
		this.keySpecifications = keySpecifications;
	}

	public int getAdded() {
		return added;
	}

	public void setAdded(int added) {
		this.added = added;
	}

	public int getSkipped() {
		return skipped;
	}

	public void setSkipped(int skipped) {
		this.skipped = skipped;
	}
}

/*
 * Carries a list of CustomerDto objects together with the name of the processor class that handles
 * the message.
 */
package ch.garlevan.app.GarlevanKeyring.shared.msg;

import ch.garlevan.app.GarlevanKeyring.shared.dto.CustomerDto;
import ch.garlevan.tpf.gwt.shared.messages.TpfMsg;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.List;

public class CustomerListDto_GetMsg extends TpfMsg implements IsSerializable {

	private List<CustomerDto> list;
	
	
	public String getProcessor() {
		return "ch.garlevan.app.GarlevanKeyring.svr.CustomerListDto_GetProcessor";
	}
	
	/**
	 * Returns this so calls can be chained. The list is stored as given and stays null until set.
	 */
	public CustomerListDto_GetMsg setList(List<CustomerDto> list) {
		this.list = list;
		return this;
	}
	
	public List<CustomerDto> getList() {
		return list;
	}
	
	
}

/*
 * Models one call as a candidate for QA selection. The call fields are filled from a row of the
 * calls table, with agent group and outcome type looked up in maps. The nTargets weight is built
 * up by the QA targets, and rowStatus marks a row as picked or dropped. GraderRows reads the
 * weight and the status to draw rows at random, favouring heavier ones, and to discard rows that
 * are spent.
 */
package it.garlevan.app.queuemetrics.caricamento.QA.grader.BO;

import it.garlevan.app.queuemetrics.QMUId;
import it.garlevan.tpf.common.containers.LTable;

import java.util.HashMap;

/****
 * Una riga candidata alla selezione; nTargets e' il peso della riga, cioe' quanti target
 * la riga aiuta ancora a raggiungere.
 */
public class GraderRow
{
	/**
	 * Status codes stored in rowStatus. Its initial value, 0, is STATUS_OK.
	 */
	final static public int STATUS_OK=0;
	final static public int STATUS_DELETED=1;
	final static public int STATUS_USED=2;

	private String callId="";
	private int tstEnter=0;
	private String stAgent="";
	private String stQueue="";
	private boolean boOutgoing=false;
	private String stCallOutcomeType="";
	private String stAgentGroup="";

	private int idRigaTabellaCallsOK=0;

	/**
	 * Sum of the hits added by each target through addNTargets. A row with weight 0 is never drawn
	 * and is removed on reindex.
	 */
	private int nTargets=0;
	/**
	 * Start of this row's slot in the cumulative weight range, set by GraderRows.reindex.
	 */
	private int minValue=0;
	private int rowStatus=0;
	private boolean boFormCompleted=false;

	public GraderRow()
	{
	}

	public String getCallID()
	{
		return callId;
	}

	public void setCallId(String callId)
	{
		this.callId=callId;
	}

	public int getMinValue()
	{
		return minValue;
	}

	public void setMinValue(int minValue)
	{
		this.minValue=minValue;
	}

	public boolean getFormCompleted()
	{
		return boFormCompleted;
	}

	public void setFormCompleted(boolean boFormCompleted)
	{
		this.boFormCompleted=boFormCompleted;
	}

	public void setNTargets(int nTargets)
	{
		this.nTargets=nTargets;
	}

	public void addNTargets(int nTargets)
	{
		this.nTargets+=nTargets;
	}

	public String getAgent()
	{
		return stAgent;
	}

	public void setAgent(String stAgent)
	{
		this.stAgent=stAgent;
	}

	public String getCallOutcomeType()
	{
		return stCallOutcomeType;
	}

	public void setCallOutcomeType(String stCallOutcomeType)
	{
		// The value "-" is what findInHash returns for an unmapped outcome, so unmapped and empty
		// outcomes both become "KN". A null argument throws NullPointerException.
		if (stCallOutcomeType.equalsIgnoreCase("-") || (stCallOutcomeType.length()==0)) stCallOutcomeType="KN";
		this.stCallOutcomeType=stCallOutcomeType;
	}

	public String getAgentGroup()
	{
		return stAgentGroup;
	}

	public void setAgentGroup(String stAgentGroup)
	{
		this.stAgentGroup=stAgentGroup;
	}

	public int getIdRigaTabellaCallsOk()
	{
		return idRigaTabellaCallsOK;
	}

	public void setIdRigaTabellaCallsOk(int idRigaTabellaCallsOK)
	{
		this.idRigaTabellaCallsOK=idRigaTabellaCallsOK;
	}

	public int getNTargets()
	{
		return nTargets;
	}

	public String getQueue()
	{
		return stQueue;
	}

	public void setQueue(String stQueue)
	{
		this.stQueue=stQueue;
	}

	public boolean isOutgoing()
	{
		return boOutgoing;
	}

	public void setOutgoing(boolean boOutgoing)
	{
		this.boOutgoing=boOutgoing;
	}

	public int getTstEnter()
	{
		return tstEnter;
	}

	public void setTstEnter(int tstEnter)
	{
		this.tstEnter=tstEnter;
	}

	/**
	 * Reads row i of the calls table from these columns: 0 call id, 6 agent, 8 queue, 9 enter
	 * time, 12 outcome, 13 server, 27 outgoing flag. The stored call id is a QMUId built from the
	 * server and the call id.
	 */
	public void loadFromCallsOk(LTable t, int i, HashMap hAgentGroups, HashMap hOutcomes)
	{
		String stAgent=t.getS(i, 6);
		String stOutcome=t.getS(i, 12);
		String stCallid=t.getS(i, 0);
		String stServer=t.getS(i, 13);
		String stQueue=t.getS(i, 8);
		int iIsOutgoing=t.getI(i, 27);
		int tstEnter=t.getI(i, 9);
		String stRefID=new QMUId(stServer,stCallid).getQMUId();

		// Situo i valori nella mia row.
		this.setAgent(stAgent);
		// An agent missing from hAgentGroups gets the group "-", which is kept as it is, unlike
		// the outcome.
		this.setAgentGroup(findInHash(stAgent, hAgentGroups));
		this.setCallOutcomeType(findInHash(stOutcome, hOutcomes));
		this.setIdRigaTabellaCallsOk(i);
		this.setCallId(stRefID);
		this.setQueue(stQueue);
		// Only the value 1 marks the call as outgoing; any other number means not outgoing.
		this.setOutgoing(iIsOutgoing==1);
		this.setTstEnter(tstEnter);
	}

	private String findInHash(String stKey, HashMap h)
	{
		if (h.containsKey(stKey))
		{
			return (String)h.get(stKey);
		} else
		{
			return "-";
		}
	}

	@Override
	public String toString()
	{
		final StringBuilder sb=new StringBuilder();
		sb.append("GraderRow{");
		sb.append("callId='").append(callId).append('\'');
		sb.append(", tstEnter=").append(tstEnter);
		sb.append(", stAgent='").append(stAgent).append('\'');
		sb.append(", stQueue='").append(stQueue).append('\'');
		sb.append(", boOutgoing=").append(boOutgoing);
		sb.append(", stCallOutcomeType='").append(stCallOutcomeType).append('\'');
		sb.append(", stAgentGroup='").append(stAgentGroup).append('\'');
		sb.append(", idRigaTabellaCallsOK=").append(idRigaTabellaCallsOK);
		sb.append(", nTargets=").append(nTargets);
		sb.append(", minValue=").append(minValue);
		sb.append(", rowStatus=").append(rowStatus);
		sb.append(", boFormCompleted=").append(boFormCompleted);
		sb.append('}');
		return sb.toString();
	}

	/**
	 * Copies the call data and the current weight into a new result row. The copy always starts
	 * with minValue 0 and status OK, and its audio calls stay null.
	 */
	public GraderResultRow cloneToResultRow()
	{
		GraderResultRow returnRow=new GraderResultRow();

		returnRow.setCallId(getCallID());
		returnRow.setAgent(getAgent());
		returnRow.setQueue(getQueue());
		returnRow.setOutgoing(isOutgoing());
		returnRow.setAgentGroup(getAgentGroup());
		// The outcome is already normalised, so passing it through the setter again leaves it
		// unchanged.
		returnRow.setCallOutcomeType(getCallOutcomeType());
		returnRow.setFormCompleted(getFormCompleted());
		returnRow.setIdRigaTabellaCallsOk(getIdRigaTabellaCallsOk());

		returnRow.setMinValue(0);
		returnRow.setNTargets(getNTargets());

		returnRow.setTstEnter(getTstEnter());
		returnRow.setStatusNormal();

		return returnRow;
	}

	/**
	 * Returns true only when the weight is above 0 and the status is OK. For example, nTargets=2
	 * with STATUS_USED gives false. GraderRows.reindex keeps only rows where this is true, and a
	 * random draw accepts a row only when it is true.
	 */
	public boolean isNotDeletable()
	{
		// Se sono presenti dei target, vuol dire che e' ancora lavorabile.
		if (nTargets==0) return false;

		return rowStatus==STATUS_OK;
	}

	/**
	 * Set once a row is drawn, so the next reindex drops it.
	 */
	public void setStatusUsed()
	{
		rowStatus=STATUS_USED;
	}

	public void setStatusDeleted()
	{
		rowStatus=STATUS_DELETED;
	}

	public void setStatusNormal()
	{
		rowStatus=STATUS_OK;
	}

}

/*
 * Extends the grader row with a table of audio calls, which is null until set and is stored as
 * given; toString prefixes the parent text with "(Result)".
 */
package it.garlevan.app.queuemetrics.caricamento.QA.grader.BO;

import it.garlevan.tpf.common.containers.LTable;

public class GraderResultRow extends GraderRow
{
	private LTable audioCalls=null;

	public GraderResultRow()
	{
	}

	public LTable getAudioCalls()
	{
		return audioCalls;
	}

	public void setAudioCalls(LTable audioCalls)
	{
		this.audioCalls = audioCalls;
	}

	@Override
	public String toString()
	{
		return "(Result)"+super.toString();
	}
}

/*
 * Holds no members; the private constructor blocks instantiation from outside.
 */
package it.garlevan.app.queuemetrics._tpf_staging;

public class StreamU_staging {
	private StreamU_staging() {}
}

/*
 * Possible licence states, plus placeholders for unknown and error.
 */
package ch.garlevan.app.GarlevanKeyring.shared.enums;

public enum LicenceStatus {
	LT_UNKNOWN,
	NOT_GENERATED,
	GENERATED,
	ACTIVATED,
	ERROR;

}

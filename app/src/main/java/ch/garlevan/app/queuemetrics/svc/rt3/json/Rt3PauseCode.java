/*
 * Pairs a pause code with its description; the constructor stores both as given, replacing the
 * empty defaults.
 */
package ch.garlevan.app.queuemetrics.svc.rt3.json;

import java.io.Serializable;

/**
 * A pause code and its description.
 */
public class Rt3PauseCode implements Serializable {

    public String code = "";
    public String description = "";

    public Rt3PauseCode(String code, String description) {
        this.code = code;
        this.description = description;
    }
}

/*
 * Serializable input holding two integers: a, defaulting to 0, and b, defaulting to 100.
 */
package ch.garlevan.app.queuemetrics.svc.examplesV2;

import java.io.Serializable;

public class ExInput implements Serializable {

    public int a = 0;
    public int b = 100;
}

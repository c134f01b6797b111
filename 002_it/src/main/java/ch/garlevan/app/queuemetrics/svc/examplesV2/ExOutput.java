/*
 * Serializable output holding a result text and a Date captured when the object is constructed.
 */
package ch.garlevan.app.queuemetrics.svc.examplesV2;

import java.io.Serializable;
import java.util.Date;

public class ExOutput implements Serializable {

    public String result = "";
    public Date when = new Date();
}

package ch.garlevan.app.queuemetrics.svc.general;

import java.io.Serializable;

/**
 * A class to carry a key/value pair with us
 */
class KeyValuePair implements Serializable {
    public String key;
    public String value;
}

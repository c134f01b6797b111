/*
 * Holds a DataObject name and a method name, parsed from or joined into one "DataObject.method"
 * string. A tuple counts as valid only when both parts are non-empty.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects;

import it.garlevan.tpf.U;

import java.util.ArrayList;

public class DoMethodTuple {
    private String dataObject = "";
    private String method = "";

    public String getDataObject() {
        return dataObject;
    }

    public void setDataObject(String dataObject) {
        this.dataObject = dataObject;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    /**
     * The fields change only when the input splits into exactly two pieces; otherwise they keep
     * their earlier values. "OkDO.x" sets both fields, while "OkDO" leaves both unchanged.
     */
    public void setDoAndMethod(String doAndMethod) {
        ArrayList<String> item = U.split(doAndMethod, ".");
        if (item.size() == 2) {
            setDataObject(item.get(0));
            setMethod(item.get(1));
        }
    }

    /**
     * An invalid tuple gives an empty string, never a lone "." or half a spec.
     */
    public String getDoAndMethod() {
        String result = "";
        if (isValid()) {
            result = getDataObject() + "." + getMethod();
        }
        return result;
    }

    public boolean isValid() {
        return getDataObject().length() > 0 && getMethod().length() > 0;
    }

    public static DoMethodTuple factory(String doAndMethod) {
        DoMethodTuple ret = new DoMethodTuple();
        ret.setDoAndMethod(doAndMethod);
        return ret;
    }
    
    /**
     * Stores both values as given, with no splitting or checks; use isValid to test the result.
     */
    public static DoMethodTuple factory(String sDO, String sMethod) {
        DoMethodTuple ret = new DoMethodTuple();
        ret.setDataObject(sDO);
        ret.setMethod(sMethod);
        return ret;
    }
}

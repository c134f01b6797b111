package it.garlevan.app.queuemetrics.configurazione.cfg2.confkeyhelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A property of the properties wizard: its name (e.g. default.smtpport), description, the value
 * the app takes when it is not set (defaultVal), and what it may hold: one of optionValues when
 * there are some, else an integer from minVal to maxVal when both are given, else anything.
 * currentVal is the value the app has now, filled by {@link ConfKeyConfigParser}.
 */
public class ConfKey {

    private String name = "";
    private String description = "";
    private String defaultVal = "";
    private List<String> optionValues = new ArrayList<>();
    private String minVal = "";
    private String maxVal = "";
    private String currentVal = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDefaultVal() {
        return defaultVal;
    }

    public void setDefaultVal(String defaultVal) {
        this.defaultVal = defaultVal;
    }

    public List<String> getOptionValues() {
        return optionValues;
    }

    public void setOptionValues(List<String> optionValues) {
        this.optionValues = optionValues;
    }

    public String getMinVal() {
        return minVal;
    }

    public void setMinVal(String minVal) {
        this.minVal = minVal;
    }

    public String getMaxVal() {
        return maxVal;
    }

    public void setMaxVal(String maxVal) {
        this.maxVal = maxVal;
    }

    public String getCurrentVal() {
        return currentVal;
    }

    public void setCurrentVal(String currentVal) {
        this.currentVal = currentVal;
    }
}

/*
 * Serializable holder for one QA item. It carries catalogue attributes (description, value type,
 * ranges, weight, shortcut and mandatory flags), form-specific flags (extra score, non-scoring,
 * dependency rule) and the per-call value and N/A state. Fields are public and also reachable
 * through accessors. QAHelper fills a catalogue entry first, then uses the copy constructor to
 * give each form its own item before setting the value and form attributes.
 */
package ch.garlevan.app.queuemetrics.svc.qa;

import java.io.Serializable;

public class QAItem implements Serializable {

    public String code;
    public String description = "";
    /**
     * Stays -1 until setStatus is called; after that it can only be 0 to 4.
     */
    public int status = -1;
    public String statusLabel = "?";
    /**
     * Kept unless the catalogue row supplies a value type.
     */
    public String valueType = "freevalue";
    public String ddRanges;
    /**
     * Defaults to 1 when the item is built without catalogue data.
     */
    public int weight = 1;
    public boolean isShortcut = false;
    public boolean isSectionShortcut = false;
    public boolean isMandatory = false;
    public boolean isExtraScore = false;
    public boolean isNonScoring = false;
    public boolean na = false;
    /**
     * Starts as null for the one-argument constructors. The no-argument constructor sets it to an
     * empty string.
     */
    public String value = null;
    public boolean hasDependencyRule = false;
    /**
     * Defaults to true and changes only through its setter or a copy.
     */
    public boolean dependencyRuleStatus = true;

    public QAItem() {
        code = "";
        value = "";
    }

    public QAItem(String code) {
        this.code = code;
    }

    public QAItem(String code, String value) {
        this.code = code;
        this.value = value;
    }

    /**
     * Builds an item that carries only a code and an N/A flag, with mandatory explicitly false.
     */
    public QAItem(String code, boolean na) {
        this.code = code;
        this.na = na;
        setMandatory(false);
    }

    /**
     * Copies all sixteen fields one by one. Changing the copy's primitive fields, or reassigning
     * its String fields, leaves the source unchanged.
     */
    public QAItem(QAItem qaItem) {
        this.code = qaItem.code;
        this.value = qaItem.value;
        this.na = qaItem.na;
        this.hasDependencyRule = qaItem.hasDependencyRule;
        this.weight = qaItem.weight;
        this.statusLabel = qaItem.statusLabel;
        this.status = qaItem.status;
        this.isExtraScore = qaItem.isExtraScore;
        this.isNonScoring = qaItem.isNonScoring;
        this.ddRanges = qaItem.ddRanges;
        this.valueType = qaItem.valueType;
        this.description = qaItem.description;
        this.dependencyRuleStatus = qaItem.dependencyRuleStatus;
        this.isSectionShortcut = qaItem.isSectionShortcut;
        this.isShortcut = qaItem.isShortcut;
        this.isMandatory = qaItem.isMandatory;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getValueType() {
        return valueType;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    public String getDdRanges() {
        return ddRanges;
    }

    public void setDdRanges(String ddRanges) {
        this.ddRanges = ddRanges;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public boolean isShortcut() {
        return isShortcut;
    }

    public void setShortcut(boolean shortcut) {
        isShortcut = shortcut;
    }

    public boolean isSectionShortcut() {
        return isSectionShortcut;
    }

    public void setSectionShortcut(boolean sectionShortcut) {
        isSectionShortcut = sectionShortcut;
    }

    public boolean isMandatory() {
        return isMandatory;
    }

    public void setMandatory(boolean mandatory) {
        isMandatory = mandatory;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        // Values from 1 to 4 are stored as given. Anything else, such as 5 or -2, becomes 0.
        if (status > 0 && status <= 4)
            this.status = status;
        else
            this.status = 0;
    }

    public String getStatusLabel() {
        return statusLabel;
    }

    public void setStatusLabel(String statusLabel) {
        this.statusLabel = statusLabel;
    }

    public boolean isNa() {
        return na;
    }

    public void setNa(boolean na) {
        this.na = na;
    }

    public boolean isExtraScore() {
        return isExtraScore;
    }

    public void setExtraScore(boolean extraScore) {
        isExtraScore = extraScore;
    }

    public boolean isNonScoring() {
        return isNonScoring;
    }

    public void setNonScoring(boolean nonScoring) {
        isNonScoring = nonScoring;
    }

    public boolean isHasDependencyRule() {
        return hasDependencyRule;
    }

    public void setHasDependencyRule(boolean hasDependencyRule) {
        this.hasDependencyRule = hasDependencyRule;
    }

    public boolean isDependencyRuleStatus() {
        return dependencyRuleStatus;
    }

    public void setDependencyRuleStatus(boolean dependencyRuleStatus) {
        this.dependencyRuleStatus = dependencyRuleStatus;
    }

    @Override
    public String toString() {
        // Prints one field per line, for logs.
        return "QAItem{" +
                "\n    code='" + code + '\'' +
                ",\n    description='" + description + '\'' +
                ",\n    status=" + status +
                ",\n    statusLabel='" + statusLabel + '\'' +
                ",\n    valueType='" + valueType + '\'' +
                ",\n    ddRanges='" + ddRanges + '\'' +
                ",\n    weight=" + weight +
                ",\n    isShortcut=" + isShortcut +
                ",\n    isSectionShortcut=" + isSectionShortcut +
                ",\n    isMandatory=" + isMandatory +
                ",\n    isExtraScore=" + isExtraScore +
                ",\n    isNonScoring=" + isNonScoring +
                ",\n    na=" + na +
                ",\n    value='" + value + '\'' +
                ",\n    hasDependendyRule='" + hasDependencyRule + '\'' +
                ",\n    dependencyRuleStatus='" + dependencyRuleStatus + '\'' +
                '}' + "\n\n ";
    }
}

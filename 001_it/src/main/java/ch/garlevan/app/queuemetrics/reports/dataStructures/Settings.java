package ch.garlevan.app.queuemetrics.reports.dataStructures;

import ch.garlevan.app.queuemetrics.Props;

import it.garlevan.tpf.common.containers.LProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Report settings where every field may be null, meaning "not set". Only the agent list uses an
 * empty list instead of null. This lets a partial Settings be stored as a diff against defaults
 * and rebuilt with mergeWithDefault.
 */
public class Settings implements Serializable {

    public Integer hourlySlot = null;
    public Integer slaInterval = null;
    public Integer slaInitialInterval = null;
    public Integer slaMaxInitialDelay = null;
    public Integer slaMaxMonitoredDelay = null;
    public Integer shortcallWaitLimit = null;
    public Integer shortcallTalkLimit = null;
    public Integer shortcallAttemptWaitLimit = null;
    public String dataSource = null;
    /**
     * The setter never stores null here, and diffWithDefault and mergeWithDefault call methods on
     * this list without a null check. Assigning null directly to this public field makes both
     * throw NullPointerException.
     */
    public List<SSARAgent> ssarAgents = Collections.emptyList();
    public Integer multiStint = null;
    public Integer areaCodeDigitNumber = null;
    public Integer areaCodeStartingPosition = null;
    public Integer supervised = null;
    public Boolean autoSaveEnabled = null;

    /**
     * Returns a Settings holding only the values of this object that differ from defaultSettings.
     * Every other field stays null. A null field in this object is never copied, even if the
     * default is non-null. For example, slaInterval 30 against a default of 20 gives 30, while 20
     * against 20 gives null. defaultSettings must not be null.
     */
    public Settings diffWithDefault(Settings defaultSettings) {
        Settings result = new Settings();

        if (this.hourlySlot != null && !this.hourlySlot.equals(defaultSettings.hourlySlot)
            )
            result.hourlySlot = this.hourlySlot;

        if (this.slaInterval != null && !this.slaInterval.equals(defaultSettings.slaInterval))
            result.slaInterval = this.slaInterval;

        if (this.slaInitialInterval != null && !this.slaInitialInterval.equals(defaultSettings.slaInitialInterval))
            result.slaInitialInterval = this.slaInitialInterval;

        if (this.slaMaxInitialDelay != null && !this.slaMaxInitialDelay.equals(defaultSettings.slaMaxInitialDelay))
            result.slaMaxInitialDelay = this.slaMaxInitialDelay;

        if (this.slaMaxMonitoredDelay != null && !this.slaMaxMonitoredDelay.equals(defaultSettings.slaMaxMonitoredDelay))
            result.slaMaxMonitoredDelay = this.slaMaxMonitoredDelay;

        if (this.shortcallWaitLimit != null && !this.shortcallWaitLimit.equals(defaultSettings.shortcallWaitLimit))
            result.shortcallWaitLimit = this.shortcallWaitLimit;

        if (this.shortcallTalkLimit != null && !this.shortcallTalkLimit.equals(defaultSettings.shortcallTalkLimit))
            result.shortcallTalkLimit = this.shortcallTalkLimit;

        if (this.shortcallAttemptWaitLimit != null && !this.shortcallAttemptWaitLimit.equals(defaultSettings.shortcallAttemptWaitLimit))
            result.shortcallAttemptWaitLimit = this.shortcallAttemptWaitLimit;

        if (this.dataSource != null && !this.dataSource.equals(defaultSettings.dataSource))
            result.dataSource = this.dataSource;

        // There is no null guard here, unlike the other fields. Any list not equal to the default
        // is copied, including an empty list when the default has agents.
        if (!this.ssarAgents.equals(defaultSettings.ssarAgents))
            result.ssarAgents = this.ssarAgents;

        if (this.multiStint != null && !this.multiStint.equals(defaultSettings.multiStint))
            result.multiStint = this.multiStint;

        if (this.areaCodeDigitNumber != null && !this.areaCodeDigitNumber.equals(defaultSettings.areaCodeDigitNumber))
            result.areaCodeDigitNumber = this.areaCodeDigitNumber;

        if (this.areaCodeStartingPosition != null && !this.areaCodeStartingPosition.equals(defaultSettings.areaCodeStartingPosition))
            result.areaCodeStartingPosition = this.areaCodeStartingPosition;

        if (this.supervised != null && !this.supervised.equals(defaultSettings.supervised))
            result.supervised = this.supervised;

        if (this.autoSaveEnabled != null && !this.autoSaveEnabled.equals(defaultSettings.autoSaveEnabled))
            result.autoSaveEnabled = this.autoSaveEnabled;

        return result;
    }

    /**
     * Fills every null field of this object from defaultSettings and keeps each non-null value.
     * For example, slaInterval null with a default of 20 gives 20. References are shared, not
     * copied, so the agent list of the result is the same list object as in one of the inputs.
     */
    public Settings mergeWithDefault(Settings defaultSettings) {
        Settings result = new Settings();

        result.hourlySlot = this.hourlySlot != null ? this.hourlySlot : defaultSettings.hourlySlot;

        result.slaInterval = this.slaInterval != null ? this.slaInterval : defaultSettings.slaInterval;

        result.slaInitialInterval = this.slaInitialInterval != null ? this.slaInitialInterval : defaultSettings.slaInitialInterval;

        result.slaMaxInitialDelay = this.slaMaxInitialDelay != null ? this.slaMaxInitialDelay : defaultSettings.slaMaxInitialDelay;

        result.slaMaxMonitoredDelay = this.slaMaxMonitoredDelay != null ? this.slaMaxMonitoredDelay : defaultSettings.slaMaxMonitoredDelay;

        result.shortcallWaitLimit = this.shortcallWaitLimit != null ? this.shortcallWaitLimit : defaultSettings.shortcallWaitLimit;

        result.shortcallTalkLimit = this.shortcallTalkLimit != null ? this.shortcallTalkLimit : defaultSettings.shortcallTalkLimit;

        result.shortcallAttemptWaitLimit = this.shortcallAttemptWaitLimit != null ? this.shortcallAttemptWaitLimit : defaultSettings.shortcallAttemptWaitLimit;

        result.dataSource = this.dataSource != null ? this.dataSource : defaultSettings.dataSource;

        // An empty list counts as unset here, so an empty list never overrides a non-empty default
        // list of agents.
        result.ssarAgents = !this.ssarAgents.isEmpty() ? this.ssarAgents : defaultSettings.ssarAgents;

        result.multiStint = this.multiStint != null ? this.multiStint : defaultSettings.multiStint;

        result.areaCodeDigitNumber = this.areaCodeDigitNumber != null ? this.areaCodeDigitNumber : defaultSettings.areaCodeDigitNumber;

        result.areaCodeStartingPosition = this.areaCodeStartingPosition != null ? this.areaCodeStartingPosition : defaultSettings.areaCodeStartingPosition;

        result.supervised = this.supervised != null ? this.supervised : defaultSettings.supervised;

        result.autoSaveEnabled = this.autoSaveEnabled != null ? this.autoSaveEnabled : defaultSettings.autoSaveEnabled;

        return result;
    }

    /**
     * @return Hourly slot for macro stats.
     */
    public Integer getHourlySlot() {
        return hourlySlot;
    }

    /**
     * @return The SLA interval for tradional Service Level calculation,
     * in seconds.
     */
    public Integer getSlaInterval() {
        return slaInterval;
    }

    /**
     * @return The SLA interval for the smaller grain of detail SLA statistics,
     * in seconds.
     */
    public Integer getSlaInitialInterval() {
        return slaInitialInterval;
    }

    /**
     * @return Maximum initial SLA delay.
     */
    public Integer getSlaMaxInitialDelay() {
        return slaMaxInitialDelay;
    }

    /**
     * @return Maximum time span to development the SLA curve in other slices of time
     * after the initial interval
     */
    public Integer getSlaMaxMonitoredDelay() {
        return slaMaxMonitoredDelay;
    }

    /**
     * @return Maximum number of seconds a call can wait to be defined "short", e.g. 20 seconds
     */
    public Integer getShortcallWaitLimit() {
        return shortcallWaitLimit;
    }

    /**
     * Sets a time limit in seconds for the duration of the calls that are defined
     * "short", e.g. 10 seconds.
     *
     * @return Maximum talk duration in seconds to define a call as "short"
     */
    public Integer getShortcallTalkLimit() {
        return shortcallTalkLimit;
    }

    /**
     * @return Maximum number of failed attempts before we consider a lost call like a
     * short-abandoned call, e.g. 2
     */
    public Integer getShortcallAttemptWaitLimit() {
        return shortcallAttemptWaitLimit;
    }

    /**
     * @return Multistint calls detection.
     * If set, different talking segments in which a call is broken (e.g. because a
     * queue hangs up while we're talking to an agent) are detected
     * and summed up in the overall talking time.
     */
    public Integer getMultiStint() {
        return multiStint;
    }

    /**
     * Returns the number of Digits of the AreaCode
     * <p/>
     * E.g. for American and Canadian Telephonic Area Codes three digits should be configured.
     *
     * @return length in digits for the telephonic Area Code.
     */
    public Integer getAreaCodeDigitNumber() {
        return areaCodeDigitNumber;
    }

    /**
     * Returns the position of first digit of the AreaCode.
     * <p/>
     * For example 1,3,6
     * and see getAreaCodeDigitNumber method
     *
     * @return Position of the first Area Code digit
     */
    public Integer getAreaCodeStartingPosition() {
        return areaCodeStartingPosition;
    }

    /**
     * @return Supervised variant for statistics
     */
    public Integer getSupervised() {
        return supervised;
    }

    /**
     * @return The auto-save feature of the top-level reports is independent
     * from the report one. This value tells if the autosave top-level
     * option is on
     */
    public Boolean isAutoSaveEnabled() {
        return autoSaveEnabled;
    }

    /**
     * @return The data source for the reports
     */
    public String getDataSource() {
        return dataSource;
    }

    /**
     * Returns the stored list itself. It may be the immutable empty list, so adding to it can
     * throw UnsupportedOperationException.
     */
    public List<SSARAgent> getSsarAgents() {
        return ssarAgents;
    }

    public void setHourlySlot(Integer hourlySlot) {
        this.hourlySlot = hourlySlot;
    }

    public void setSlaInterval(Integer slaInterval) {
        this.slaInterval = slaInterval;
    }

    public void setSlaInitialInterval(Integer slaInitialInterval) {
        this.slaInitialInterval = slaInitialInterval;
    }

    public void setSlaMaxInitialDelay(Integer slaMaxInitialDelay) {
        this.slaMaxInitialDelay = slaMaxInitialDelay;
    }

    public void setSlaMaxMonitoredDelay(Integer slaMaxMonitoredDelay) {
        this.slaMaxMonitoredDelay = slaMaxMonitoredDelay;
    }

    public void setShortcallWaitLimit(Integer shortcallWaitLimit) {
        this.shortcallWaitLimit = shortcallWaitLimit;
    }

    public void setShortcallTalkLimit(Integer shortcallTalkLimit) {
        this.shortcallTalkLimit = shortcallTalkLimit;
    }

    public void setShortcallAttemptWaitLimit(Integer shortcallAttemptWaitLimit) {
        this.shortcallAttemptWaitLimit = shortcallAttemptWaitLimit;
    }

    public void setMultiStint(Integer multiStint) {
        this.multiStint = multiStint;
    }

    public void setAreaCodeDigitNumber(Integer areaCodeDigitNumber) {
        this.areaCodeDigitNumber = areaCodeDigitNumber;
    }

    public void setAreaCodeStartingPosition(Integer areaCodeStartingPosition) {
        this.areaCodeStartingPosition = areaCodeStartingPosition;
    }

    public void setSupervised(Integer supervised) {
        this.supervised = supervised;
    }

    public void setAutoSaveEnabled(Boolean autoSaveEnabled) {
        this.autoSaveEnabled = autoSaveEnabled;
    }

    public void setDataSource(String dataSource) {
        // Null is stored as is and means "not set", so mergeWithDefault falls back to the default.
        this.dataSource = dataSource;
    }

    public void setSsarAgents(List<SSARAgent> ssarAgents) {
        // Copies the list, so later changes to the caller's list do not reach these settings. Null
        // becomes an immutable empty list.
        this.ssarAgents = ssarAgents != null ? new ArrayList<>(ssarAgents) : Collections.emptyList();
    }

    /**
     * Build Settings with all default values
     *
     * @param ctx properties the defaults are read from
     * @return Settings with all default values
     */
    public static Settings buildWithDefaults(LProperties ctx) {
        // Produces settings where every Integer and Boolean field is non-null. supervised,
        // autoSaveEnabled and areaCodeStartingPosition are fixed here and are not read from the
        // properties.
        final Settings result = new Settings();
        // Call Statistics options
        result.setHourlySlot(Props.defaultHourlySlot(ctx));

        // Default SLA settings
        result.setSlaInitialInterval(Props.slaInitialInterval(ctx));
        result.setSlaInterval(Props.slaInterval(ctx));
        result.setSlaMaxInitialDelay(Props.slaMaxInitialDelay(ctx));
        result.setSlaMaxMonitoredDelay(Props.slaMaxMonitoredDelay(ctx));

        // Default Short Call Definition
        result.setShortcallWaitLimit(Props.defaultShortcallsWait(ctx));
        result.setShortcallTalkLimit(Props.defaultShortcallsTalk(ctx));
        result.setShortcallAttemptWaitLimit(Props.defaultShortcallsAttempts(ctx));

        result.setDataSource(Props.defaultQueueLogFile(ctx));
        result.setSupervised(0);
        result.setAutoSaveEnabled(false);
        // The boolean property is stored as the integer 1 when true and 0 when false.
        result.setMultiStint(Props.defaultJoinMultiStintCalls(ctx) ? 1 : 0);
        result.setAreaCodeDigitNumber(Props.defaultAreacodeDigits(ctx));
        result.setAreaCodeStartingPosition(1);

        return result;
    }

    @Override
    public String toString() {
        return "Settings{" +
            "hourlySlot=" + hourlySlot +
            ", slaInterval=" + slaInterval +
            ", slaInitialInterval=" + slaInitialInterval +
            ", slaMaxInitialDelay=" + slaMaxInitialDelay +
            ", slaMaxMonitoredDelay=" + slaMaxMonitoredDelay +
            ", shortcallWaitLimit=" + shortcallWaitLimit +
            ", shortcallTalkLimit=" + shortcallTalkLimit +
            ", shortcallAttemptWaitLimit=" + shortcallAttemptWaitLimit +
            ", dataSource='" + dataSource + '\'' +
            ", ssarAgents=" + ssarAgents +
            ", multiStint=" + multiStint +
            ", areaCodeDigitNumber=" + areaCodeDigitNumber +
            ", areaCodeStartingPosition=" + areaCodeStartingPosition +
            ", supervised=" + supervised +
            ", autoSaveEnabled=" + autoSaveEnabled +
            '}';
    }
}

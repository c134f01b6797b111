package ch.garlevan.app.queuemetrics.platform.pbxs;

import ch.garlevan.app.queuemetrics.platform.Platform;

/**
 * The console when no PBX is set up (platform NONE): it offers no action and refuses them all.
 */
public class NoPbxConsole extends BasicPbxConsole {

    @Override
    public String defaultPropertiesTree() {
        return "platform.none";
    }

    @Override
    public boolean isEnabledForThisDriver(Platform.PbxFeature feature) {
        return false;
    }
}

package ch.garlevan.app.queuemetrics.synchronizer.actions;

import ch.garlevan.app.queuemetrics.synchronizer.configuration.SPbx;

/**
 * Create, update or delete a PBX of the cluster (cluster.servers and cluster.&lt;id&gt;.manager).
 */
public class SPbxAction extends SAction {

    public SPbx pbx;

    SPbxAction() {
    }

    public SPbxAction(Type type, SPbx pbx) {
        super(type);
        this.pbx = pbx;
    }

    @Override
    public String getDescription() {
        return verb() + " PBX " + pbx.getPbx_id() + " (" + pbx.getAmi_host() + ":" + pbx.getAmi_port() + ")";
    }
}

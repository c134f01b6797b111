package ch.garlevan.app.queuemetrics.reports.dataStructures;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import it.garlevan.app.queuemetrics.caricamento.DataObjects.DoMethodTuple;
import it.garlevan.app.queuemetrics.caricamento.dynPage.AvailableQmReports;
import it.garlevan.app.queuemetrics.caricamento.dynPage.PageCharts;
import it.garlevan.app.queuemetrics.caricamento.dynPage.QmReport;
import it.garlevan.tpf.common.containers.LUser;

import java.io.Serializable;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

/**
 * The charts the reports page draws for a data block; none when the list is empty.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ReactGraphRecipe implements Serializable {

    public List<ReactGraphType> chartTypes = new ArrayList<>();

    /**
     * The charts of the view's block as the catalogue gives them: those of a REACT chart (its
     * parameters name the types), none for a block without one or one the user may not see.
     */
    public static ReactGraphRecipe buildFromDataBlockView(DataBlockView dbv, Connection conn, LUser user) {
        ReactGraphRecipe res = new ReactGraphRecipe();
        AvailableQmReports available = new AvailableQmReports();
        available.initWithCustomDataBlocks(conn, user);
        QmReport rep = available.getReport(DoMethodTuple.factory(dbv.getDoName(), dbv.getDispatchName()));
        if (rep.exists() && rep.getGraphProvider().equalsIgnoreCase(PageCharts.PROVIDER_REACT)) {
            res.chartTypes = PageCharts.chartTypes(rep.getGraphParms());
        }
        return res;
    }

    @Override
    public String toString() {
        return "ReactGraphRecipe{chartTypes=" + chartTypes + "}";
    }
}

package it.garlevan.app.queuemetrics.caricamento.dynPage;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.DOFactory;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.DoMethodTuple;
import it.garlevan.app.queuemetrics.xmlrpc.services.AnyService;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;
import it.garlevan.tpf.transaction.servlets.svc.BaseTpfSvcProcessor;

import java.sql.Connection;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Type: transaction
 * <p/>
 * The export link under a block of a stored report page (BasicDO.exportButtons): runs the block
 * CODA_exportBlock ("DO.method", a block of the user's keys; or "DRI.itemId", a report item with its
 * parameters) again on the session's current search, as DOFactory.autodispatch reads it, and sends
 * its rows as shown as a CSV file named after the block: the column titles, then a line per row.
 * CODA_exportFormat csv is the one format.
 */
public class dynamicBlockExport implements TpfProcessorInterface {

    @Override
    public void doRun(HttpServletRequest request, ServletContext sc, Connection conn)
            throws UserException, OptiLockException, TechException {
        HttpSession sess = request.getSession();
        LContext ctx = (LContext) sess.getAttribute("TPF_CONTESTO");
        LDecoder dec = (LDecoder) sess.getAttribute("TPF_DECODER");
        LUser user = (LUser) sess.getAttribute("TPF_USER");
        String block = ctx.getS("CODA_exportBlock");
        if (!ctx.getS("CODA_exportFormat").equalsIgnoreCase("csv")) {
            throw new UserException("Unknown export format: " + ctx.getS("CODA_exportFormat"));
        }
        AvailableQmReports mine = new AvailableQmReports();
        mine.initWithCustomDataBlocks(conn, user);
        if (!block.startsWith(DOFactory.DO_AS_REPORT_ITEM + ".") && !mine.getReport(DoMethodTuple.factory(block)).exists()) {
            throw new UserException("Unknown block: " + block);
        }

        StringBuilder sb = new StringBuilder();
        for (List<String> row : AnyService.block(DOFactory.autodispatch(conn, ctx, dec, user, FA.props(sc), "", block))) {
            for (int i = 0; i < row.size(); i++) {
                String v = row.get(i);
                sb.append(i == 0 ? "" : ",").append(v.matches("(?s).*[\",\r\n].*") ? "\"" + v.replace("\"", "\"\"") + "\"" : v);
            }
            sb.append("\r\n");
        }
        HttpServletResponse resp = (HttpServletResponse) request.getAttribute(BaseTpfSvcProcessor.RESPONSE_ATTRIBUTE);
        resp.setHeader("Content-Disposition", "attachment; filename=\"" + block.replaceAll("[^A-Za-z0-9_-]", "_") + ".csv\"");
        ctx.putS("SYS_DIRECT_PRINT", sb.toString());
        ctx.putS("SYS_MIME_TYPE", "text/csv;charset=UTF-8");
    }
}

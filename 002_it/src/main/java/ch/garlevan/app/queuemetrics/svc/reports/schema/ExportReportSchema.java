/*
 * Exports one stored report as a ReportSchema wrapped in a JSON reply. perform reads the reportId
 * parameter and passes the service's connection, context, user and decoder to exportReportSchema.
 * That method loads the report and converts it. It then walks every page's views and, for each
 * custom block view, attaches that block's definition from the custom_blocks table, one per
 * blockId. Only TechException becomes an ERROR reply; other exceptions leave the method.
 */
package ch.garlevan.app.queuemetrics.svc.reports.schema;

import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;
import ch.garlevan.app.queuemetrics.gwt.server.BaseJsonDoService;
import ch.garlevan.app.queuemetrics.reports.ReportsStorage;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LRow;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;

import java.io.Serializable;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExportReportSchema extends BaseJsonDoService {

    static final Logger logger  = LoggerFactory.getLogger(ExportReportSchema.class);

	public ExportReportSchema() {
	}

	@Override
	public Logger getLogger() {
		return(logger);
	}

	@Override
	public Object perform() throws TechException {
		return exportReportSchema(getS("reportId"), conn, oC, oU, FA.props(context), oDec );
	}

	public static ExportReportSchemaResponse exportReportSchema(String reportId, Connection conn, LContext context, LUser user, LProperties   props, LDecoder decoder  ) {
		ReportsStorage Srt=ReportsStorage.build(conn,user,props,context,decoder);

		ExportReportSchemaResponse ori = new ExportReportSchemaResponse();

		try {
			ReportsStorage.ManyReports many = Srt.fetchCompleteReportById(U.cint(reportId));
			// Throws unless exactly one report came back, which ends in the ERROR reply with
			// schema left null.
			ReportSchema reportSchema = ReportSchema.buildFromManyReports(many, props);
			List<CustomDataBlockSchema> adb = new ArrayList<>();

			for (PageSchema ps : reportSchema.getPages()) {
				for (DataBlockViewSchema dbs : ps.dataBlockViews) {
					if (dbs.doName.equals("CustomBlkDO")) {
						CustomDataBlockSchema add = addCustomDataBlockInfo(conn, dbs);
						// Views that dispatch to the same block share one entry, e.g. two pages
						// both using block "X" give a single entry. A view with no single matching
						// row yields a null blockId, and Objects.equals treats two nulls as equal,
						// so only the first such entry is kept.
						if (!existsWithBlockId(adb, add)) {
							adb.add(add);
						}
					}
				}
			}

			// Replaces the immutable empty list set by the ReportSchema constructor.
			reportSchema.customDataBlocks = adb;

			ori.schema = reportSchema;
			ori.setup(OutputReply.Status.OK, 0);
		} catch (TechException ex) {
			QmErrorTracker.notifyError(ex,context);
			ori.setup(OutputReply.Status.ERROR, 0);
		}

		return ori;
	}

	/**
	 * Looks up the row whose block_id equals the view's dispatchName. With zero or several rows,
	 * the result has every field null. A query failure is logged and thrown.
	 */
	private static CustomDataBlockSchema addCustomDataBlockInfo(Connection conn, DataBlockViewSchema dbs) throws TechException {
		CustomDataBlockSchema ret = new CustomDataBlockSchema();
		String dispatch = dbs.dispatchName;

		String sql = "SELECT * FROM custom_blocks WHERE block_id = " + SQL.qq(dispatch);
		try {
			LTitledTable ltt = SQL.selectLtt(conn, sql);
			if (ltt.numRows() == 1 ) {
				LRow row = ltt.row(0);
				ret.blockId = row.getS("block_id");
				ret.title = row.getS("title");
				ret.description = row.getS("description");
				ret.provider = row.getS("block_provider");
				ret.sourceBody = row.getS("source_body");
				ret.sourceRecap = row.getS("source_recap");
				ret.attributes = row.getS("attributes");
				ret.chartProvider = row.getS("graph_provider");
				ret.chartParameters = row.getS("graph_params");
			}
		}
		catch (TechException t) {
			logger.error(U.stringifyException(t));
			// Rethrown so that exportReportSchema's catch reports it and the whole export ends
			// with ERROR.
			throw t;
		}

		return ret;
	}

	/**
	 * A linear search comparing blockId with equals. The item's blockId and each listed entry's
	 * may be null.
	 */
	public static boolean existsWithBlockId(List<CustomDataBlockSchema> adb, CustomDataBlockSchema item) {
		return adb.stream().anyMatch(i -> Objects.equals(i.getBlockId(), item.getBlockId()));
	}

	/**
	 * schema stays null when the reply carries ERROR.
	 */
	static class ExportReportSchemaResponse extends OutputReply implements Serializable {
		public ReportSchema schema;
	}

}

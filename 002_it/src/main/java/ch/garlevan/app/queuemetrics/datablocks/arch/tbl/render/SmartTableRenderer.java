/*
 * Builds an HTML SmartTable view of a DataTable's data rows, with one cell decorator per column
 * chosen from the column type. render registers every column with its data index, in reverse order
 * when leftToRight is false. It can then transpose the rendered cells, so that each original
 * column becomes a row and the first column's values become the headers. The decoder stored by
 * setup is handed to the date and datetime decorators, so setup comes before render. Column types
 * that have no decorator here stop rendering with UnsupportedOperationException.
 */
package ch.garlevan.app.queuemetrics.datablocks.arch.tbl.render;

import ch.garlevan.app.queuemetrics.datablocks.arch.tbl.Col;
import ch.garlevan.app.queuemetrics.datablocks.arch.tbl.ColumnDescr;
import ch.garlevan.app.queuemetrics.datablocks.arch.tbl.DataTable;
import ch.garlevan.app.queuemetrics.datablocks.arch.tbl.DataTableRenderer;
import ch.garlevan.app.queuemetrics.newSmartTableDecorators.AgentsDecor;
import ch.garlevan.app.queuemetrics.newSmartTableDecorators.HMSDecor;
import ch.garlevan.app.queuemetrics.newSmartTableDecorators.IntegerDecor;
import ch.garlevan.app.queuemetrics.newSmartTableDecorators.PercentageDecor;
import ch.garlevan.app.queuemetrics.newSmartTableDecorators.QueueDirDecor;
import ch.garlevan.app.queuemetrics.newSmartTableDecorators.StringDecor;

import com.google.gwt.thirdparty.guava.common.collect.Lists;

import it.garlevan.app.queuemetrics.smartTableDecorators.FloatDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.timestampUnixDecor;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;
import it.garlevan.tpf.presentation.html.SmartTable;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SmartTableRenderer implements DataTableRenderer{
    
    LDecoder oDec;
    boolean leftToRight = true;
    boolean transposed = false;
    
    /**
     * Public prefix placed in front of "/img/icon_#DIR#.png" in the queue-direction image tag;
     * callers set it before render, because the tag is built when the decorator is created.
     */
    public String stWebHere = "/UNDEFINED_WEB_APP/.../";
    
    public SmartTableRenderer () {
        
    }
    
    public void setLeftToRight(boolean val ) {
        this.leftToRight = val;
    }
    
    public void setTransposed(boolean val) {
        this.transposed = val;
    }
    
    @Override
    public void setup(LDecoder _oDec) {
        oDec = _oDec;
    }

    
    public SmartTable render(DataTable dataTable) {
        // Get the necessary columns
        List<ColumnDescr> cds = dataTable.getColumns();
        LTable countData = dataTable.data();
        dataTable.recap();
        
        SmartTable st = new SmartTable("Rendered Table ", countData);
        
        
        if (!leftToRight) {
            List<ColumnDescr> ll = Lists.reverse(cds);
            
            // Columns are added in reverse order, but each keeps its own data index: with three
            // columns, the last is added first with index 2 and the first is added last with index
            // 0.
            int x = ll.size() - 1;
            for (ColumnDescr cd: ll) {
                st.addColumn(cd.name, x, "200", getDecorator(cd.type, false) );
                x--;
            }
        } else {
            int x = 0;
            for (ColumnDescr cd: cds) {
                // Every column gets width "200" and a decorator built with align_left false.
                st.addColumn(cd.name, x, "200", getDecorator(cd.type, false) );
                x++;
            }
        }
        
        // The decorated grid is read back as an LTable. Its first column is left out of the cells
        // and used as the headers instead.
        if (transposed) {            
            LTable all = st.renderLT();

            // Now, let's transpose the table
            LTable transposed = new LTable();

            for(int r = 0; r < all.numRows(); r++) {
                for(int c = 1; c < all.nCols(); c++) {
                    // Cell (r, c) moves to (c-1, r), so a grid of 5 rows and 4 columns becomes 3
                    // rows by 5 columns.
                    transposed.putS(c-1, r, all.getS(r, c));
                }
            }

            SmartTable tt = new SmartTable("Rendered Table ", transposed);
            
            for(int cc = 0; cc < transposed.nCols(); cc++) {
                // The header of transposed column cc is the first-column value of original row cc,
                // and every transposed cell is shown through StringDecor.
                tt.addColumn( all.getS(cc, 0), cc, "200", new StringDecor());
            }
            
            return tt;
        } else {
            return st;
        }        
    }
    
    
    /**
     * Returns a new decorator instance on each call; align_left reaches only the integer,
     * percentage, text and HMS decorators.
     */
    public TpfCellDecoratorInterface getDecorator(Col dt, boolean align_left) {
        if (dt == Col.AGENT) {
            return new AgentsDecor();
        } 
            
        // This type, like the other throwing branches and any type not listed, has no decorator
        // here, so render aborts with UnsupportedOperationException.
        if (dt == Col.COLOR_TEXT) {
            throw new UnsupportedOperationException("Decorator for " + dt.name() + " Not supported yet."); 
        }
        if (dt == Col.COMPLETION_BAR) {
            throw new UnsupportedOperationException("Decorator for " + dt.name() + " Not supported yet."); 
        }
        if (dt == Col.DETTAGLIO_CHIAM) {
            throw new UnsupportedOperationException("Decorator for " + dt.name() + " Not supported yet."); 
        }
        
        if (dt == Col.FLOAT) {
            return new FloatDecor(1);
        }
        if (dt == Col.ICON) {
            throw new UnsupportedOperationException("Decorator for " + dt.name() + " Not supported yet."); 
        }
        if (dt == Col.INT) {
            return new IntegerDecor(align_left);
        }   
        if (dt == Col.LISTA_CHIAMATE) {
            throw new UnsupportedOperationException("Decorator for " + dt.name() + " Not supported yet."); 
        }
        if (dt == Col.PERC) {
            return new PercentageDecor(align_left);
        }
            
        if (dt == Col.QUEUE_DIR) {
            // The image template carries a #DIR# token and the stWebHere prefix, which is read at
            // this moment.
            return new QueueDirDecor(
                            "<img src='" + stWebHere + "/img/icon_#DIR#.png'"
                                     + " width='16' height='12' "
                                     + ">"
            );
        }
        if (dt == Col.TEXT) {
            return new StringDecor(align_left);
        }
            
        if (dt == Col.T_DATE) {
            // onlyDate selects the date-only form; T_DATETIME below uses the default form.
            timestampUnixDecor tst = new timestampUnixDecor().onlyDate();
            // A failure to set the decoder is logged at SEVERE and the decorator is still
            // returned, so rendering goes on.
            try {
                tst.setDecoder(oDec);
            } catch (TechException ex) {
                Logger.getLogger(SmartTableRenderer.class.getName()).log(Level.SEVERE, null, ex);
            }
            return tst;
        }
        if (dt == Col.T_DATETIME) {
            timestampUnixDecor tst = new timestampUnixDecor();
            try {
                tst.setDecoder(oDec);
            } catch (TechException ex) {
                Logger.getLogger(SmartTableRenderer.class.getName()).log(Level.SEVERE, null, ex);
            }
            return tst;
        }
        if (dt == Col.T_HMS) {
            return new HMSDecor(align_left);
        }
            
        throw new UnsupportedOperationException("Decorator for " + dt.name() + " Not supported yet.");
    }
    
}

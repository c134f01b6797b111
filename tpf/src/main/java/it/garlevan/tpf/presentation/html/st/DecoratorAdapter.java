/*
 * Turns a cell decorator into a column processor: init stores the table's decoder and marks it as
 * not yet handed over. On the first decorate after that, the decoder goes once to an
 * InternationalizedDecor, and the decorator's HTML for the row becomes a left-aligned HTML_TD
 * cell. The sort code is returned exactly as given to wrap.
 */
package it.garlevan.tpf.presentation.html.st;

import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

/**
 * Lets a cell decorator (which writes a whole {@code <td>}) serve as a {@link ColumnProcessor}:
 * its HTML becomes an {@link Cell.Contents#HTML_TD} cell.
 */
public class DecoratorAdapter implements ColumnProcessor {

    private final TpfCellDecoratorInterface decor;
    private final String sortAs;
    private LDecoder oDec = null;
    /**
     * True once the current decoder has reached the decorator; init clears it so a new decoder is
     * handed over again.
     */
    private boolean decoderGiven = false;

    private DecoratorAdapter(TpfCellDecoratorInterface decor, String sortAs) {
        this.decor = decor;
        this.sortAs = sortAs;
    }

    /**
     * @param sortAs how the column sorts ("T", "N"...; "" not sortable)
     */
    public static ColumnProcessor wrap(TpfCellDecoratorInterface decor, String sortAs) {
        return new DecoratorAdapter(decor, sortAs);
    }

    @Override
    public void init(LDecoder oDec) {
        this.oDec = oDec;
        this.decoderGiven = false;
    }

    @Override
    public LDecoder getLDecoder() {
        return oDec;
    }

    @Override
    public Cell decorate(LTable lt, int row, ColumnInfo info) throws TechException {
        // Other decorators get no decoder, and a null oDec leaves the decorator with whatever
        // decoder it already held.
        if (!decoderGiven && oDec != null && decor instanceof InternationalizedDecor) {
            ((InternationalizedDecor) decor).setDecoder(oDec);
            decoderGiven = true;
        }
        String html = decor.decorate(lt, row, info.columnNumber, info.width);
        return new Cell(html, Cell.Contents.HTML_TD, Cell.Alignment.LEFT, Cell.Typography.NORMAL,
                Cell.Alarm.NONE, info.width);
    }

    @Override
    public String sortAs() {
        return sortAs;
    }
}

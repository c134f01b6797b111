package it.garlevan.tpf.common.interfaces;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * Renders one cell of a table as HTML: returns the whole {@code <td>...</td>}.
 * The last parameter is the width (or other parameter) that the table's column setup gives.
 */
public interface TpfCellDecoratorInterface {

    String decorate(LTable lt, int row, int col, String width) throws TechException;
}

/*
 * Cell decorator whose decorate ignores its table, row, column and width arguments and returns the
 * same literal string on every call.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.areaAnalysis;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

public class avgWaitDecor implements TpfCellDecoratorInterface
{
    public avgWaitDecor()
    {
    }

    public String decorate(LTable table, int row,int column, String width) throws TechException
    {
        return "<tr>OBSOLETO!!!</td>";
    }
}

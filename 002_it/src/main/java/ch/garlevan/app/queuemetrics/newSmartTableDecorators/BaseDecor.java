/*
 * Base for the HTML cell decorators here, holding one alignment flag that subclasses read through
 * right() and left(); subclass constructors pass their boolean straight into it.
 */
package ch.garlevan.app.queuemetrics.newSmartTableDecorators;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

public class BaseDecor implements TpfCellDecoratorInterface {
    
    boolean leftToRight;
    
    public void setLeftToRight( boolean b ) {
        leftToRight = b;
    }

    public BaseDecor() {
        leftToRight = true;
    }
    
    public BaseDecor( boolean ltr ) {
        leftToRight = ltr;
    }
    
        @Override
    public String decorate(LTable tabella, int riga, int colonna, String width) throws TechException {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    /**
     * With the flag true this returns "right"; with false it mirrors to "left", and left() does
     * the opposite.
     */
    public String right() {
        return leftToRight ? "right" : "left";
    }
    
    public String left() {
        return leftToRight ? "left" : "right";
    }
}

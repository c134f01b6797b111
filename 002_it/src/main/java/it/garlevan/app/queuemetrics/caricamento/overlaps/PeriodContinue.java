/*
 * Marker placed inside a long Period at a later time, pointing back to the Period it belongs to.
 */
package it.garlevan.app.queuemetrics.caricamento.overlaps;

public class PeriodContinue extends TimePoint
{
  private Period parent = null;

  public Period getParent()
  {
    return parent;
  }

  public void setParent(Period parent)
  {
    this.parent = parent;
  }
  
  public String toString()
  {
      return "CNT:"+this.getStartsAt()+" -> "+parent.toString();
  }
}

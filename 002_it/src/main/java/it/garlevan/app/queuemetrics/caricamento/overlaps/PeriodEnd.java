/*
 * Marker at a Period's end time (start plus duration), pointing back to its Period so lookups
 * recover it.
 */
package it.garlevan.app.queuemetrics.caricamento.overlaps;

public class PeriodEnd extends TimePoint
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
      return "END:"+this.getStartsAt()+" -> "+parent.toString();
  }
}

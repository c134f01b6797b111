/*
 * Point on a timeline, ordered only by its start time in seconds, so Period, PeriodEnd and
 * PeriodContinue sort together and a bare point built at some time can be binary-searched among
 * them.
 */
package it.garlevan.app.queuemetrics.caricamento.overlaps;

public class TimePoint implements Comparable<TimePoint>
{

  private int startsAt = 0;
  
  public static TimePoint build(int pStart)
  {
      TimePoint x = new TimePoint();
      x.setStartsAt(pStart);
      return x;
  }

  /**
   * Equal start times compare as 0 whatever the subclass, and a null argument sorts after this
   * one.
   */
  public int compareTo(TimePoint pO)
  {
    if (pO == null)
    {
      return -1;
    }
    if (pO instanceof TimePoint)
    {
      return (this.getStartsAt() - ((TimePoint) pO).getStartsAt());
    }

    return -1;
  }

  // ///////////////////////////////////////////////
  // Getters and Setters
  // ///////////////////////////////////////////////

  public int getStartsAt()
  {
    return startsAt;
  }

  public void setStartsAt(int startsAt)
  {
    this.startsAt = startsAt;
  }

}

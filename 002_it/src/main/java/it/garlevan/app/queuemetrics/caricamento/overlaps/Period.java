package it.garlevan.app.queuemetrics.caricamento.overlaps;

public class Period extends TimePoint
{
  public static final int UNDEFINED = 0;
  public static final int CALL = 10;
  public static final int PAUSE = 20;
  public static final int SESSION = 30;

  private int duration = 0;

  private int periodType = UNDEFINED;

  private Object object = null;

  /**
   * The end is startTime + duration. pObj is stored as given.
   */
  public static Period build(int pType, int pStartTime, int pDuration, Object pObj)
  {
    Period x = new Period();
    x.setStartsAt(pStartTime);
    x.setDuration(pDuration);
    x.setPeriodType(pType);
    x.setObject(pObj);

    return x;
  }

  public PeriodEnd getEndPeriod()
  {
    PeriodEnd x = new PeriodEnd();
    // Start 100 and duration 30 give an end point at 130.
    x.setStartsAt(this.getStartsAt() + this.getDuration());
    x.setParent(this);

    return x;
  }
  
  public PeriodContinue getContinuePeriod(int pStart)
  {
    PeriodContinue x = new PeriodContinue();
    // pStart is an offset from this period's start, not an absolute time.
    x.setStartsAt(this.getStartsAt() + pStart);
    x.setParent(this);
    
    return x;
  }

  public String toString()
  {
    return "STA:" + this.getStartsAt() + " d:" + this.getDuration() + " t:" + this.getPeriodType();
  }

  /**
   * Both ends are inclusive: [10,20] is within [10,20] but not within [11,20].
   */
  public boolean isFullyWithin(Period pV)
  {
    if (this.getStartsAt() < pV.getStartsAt())
    {
      return false;
    }

    if ((this.getStartsAt() + this.getDuration()) > (pV.getStartsAt() + pV.getDuration()))
    {
      return false;
    }

    return true;
  }

  /**
   * Returns how much the two periods share, in startsAt units. The result is symmetric and always
   * worked out from the earlier-starting period: [0,10) with [5,20) gives 5, [0,10) with [2,4)
   * gives 2, and [0,10) with [10,15) gives 0.
   */
  public int overlaps(Period pV)
  {
    int startLocalPeriod = this.getStartsAt();
    int startOtherPeriod = pV.getStartsAt();
    int endLocalPeriod = startLocalPeriod + this.getDuration();
    int endOtherPeriod = startOtherPeriod + pV.getDuration();

    if (startLocalPeriod > startOtherPeriod)
    {
      return pV.overlaps(this);
    } else
    {
      //
      // "This" period starts first
      //
      if (endLocalPeriod <= startOtherPeriod)
      {
        //
        // This call and that one don't overlap (this one ends before the "that" one starts)
        // We're sure that pV here is not before "this" call
        //
        return 0;
      } else
      {
        //
        // OK there's at least one second of overlapping.
        //
        if (endOtherPeriod >= endLocalPeriod)
        {
          //
          // The other call is beyond this one (that started after or immediately after this one)
          // So each second of the other one overlaps with this one
          //
          return endLocalPeriod - startOtherPeriod;
        } else
        {
          //
          // The other call is smaller than this one so it's contained within this one
          //
          return endOtherPeriod - startOtherPeriod;
        }
      }
    }
  }

  public int getDuration()
  {
    return duration;
  }

  public void setDuration(int duration)
  {
    this.duration = duration;
  }

  public int getPeriodType()
  {
    return periodType;
  }

  public void setPeriodType(int periodType)
  {
    this.periodType = periodType;
  }

  public Object getObject()
  {
    return object;
  }

  public void setObject(Object object)
  {
    this.object = object;
  }
}

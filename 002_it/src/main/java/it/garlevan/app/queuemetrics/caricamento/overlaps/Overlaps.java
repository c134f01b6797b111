/*
 * Indexes time periods so that those overlapping a given span are found by binary search instead
 * of a full scan. Each period is stored as several time points in one list: its start, its end
 * and, for long periods, a continue marker every TIME_SPACER seconds. The list is sorted lazily
 * before any lookup, and matching scans the sorted range around the query and maps each point back
 * to its Period.
 */
package it.garlevan.app.queuemetrics.caricamento.overlaps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Overlaps {
	
	 int TIME_SPACER=3600;
	
	  /**
	   * Mixes Period, PeriodEnd and PeriodContinue entries, ordered by time once sorted.
	   */
	  List lD = new ArrayList();
	  
	  boolean isSorted=false;
	  
	  public void addPeriod(Period pPeriod)
	  {
	      lD.add(pPeriod);
	      
	      lD.add(pPeriod.getEndPeriod());
	      
	      //
	      // Add continue nodes for periods longer than the SPACER
	      //
	      if (pPeriod.getDuration()>TIME_SPACER)
	      {
		      // A period of 8000 seconds gets markers at start plus 3600 and plus 7200, so any
		      // window of at least 3600 seconds inside it holds one of its entries.
		      for (int n=TIME_SPACER; n<pPeriod.getDuration(); n+=TIME_SPACER)
		      {
			      lD.add(pPeriod.getContinuePeriod(n));
		      }
	      }
	      // Any add invalidates the order, and the next lookup re-sorts the whole list.
	      isSorted=false;
	  }
	  
	  private void sortList()
	  {
	      if (!isSorted)
	      {
		      Collections.sort(lD);
		      isSorted=true;
	      }
	  }
	  
	  public List matching(Period pPeriod)
	  {
	      List result = new ArrayList();
	      
	      // Checked here because findListIndex throws on an empty list.
	      if (lD.isEmpty())
	      {
	          return result;
	      }
	      
	      int leftIndex = findLeftIndex(pPeriod.getStartsAt());
	      // The window is widened to at least TIME_SPACER seconds, so a period that began earlier
	      // and is still running is caught through one of its continue or end markers.
	      int rightIndex = findRightIndex(
	              pPeriod.getStartsAt() + 
	              (pPeriod.getDuration()>TIME_SPACER?pPeriod.getDuration():TIME_SPACER));
	      Map hmSeen = new HashMap();
	      for (int n=leftIndex; n<=rightIndex; n++)
	      {
	          Object ouch = lD.get(n);        
	          Period testPeriod = getTimePeriod(ouch);
	           
	          // A period can show up several times in the window, as its start, end or markers;
	          // the map keeps each once, by object identity, since Period does not override
	          // equals.
	          if (!hmSeen.containsKey(testPeriod))
	          {
	              hmSeen.put(testPeriod, "x");
	              
	              if (testPeriod.overlaps(pPeriod)>0)
	              {
	                  result.add(testPeriod);
	              }
	          }
	      }
	      
	      // Results are ordered by start time.
	      Collections.sort(result);
	      return result;
	  }
	  
	  private Period getTimePeriod(Object pObj)
	  {
	      if (pObj instanceof Period)
	      {
	          return (Period)pObj;
	      }
	      if (pObj instanceof PeriodEnd)
	      {
	          return ((PeriodEnd)pObj).getParent();
	      }
	      if (pObj instanceof PeriodContinue)
	      {
	          return ((PeriodContinue)pObj).getParent();
	      }
	      
	      throw new IllegalArgumentException("Unknown object "+pObj);
	  }

	  private int findListIndex(int pTime, int pSlide)
	  {
	      sortList();
	    
	      if (lD.isEmpty())
	      {
	          throw new IndexOutOfBoundsException("lD is empty - cannot match anything");
	      }
	    
	      TimePoint fakePeriod = TimePoint.build(pTime);
	    
	      int rc = Collections.binarySearch(lD, fakePeriod);
	    
	      if (rc<0)
	      {
	    	  // When no entry matches, the insertion point is the first entry later than pTime,
	    	  // clamped to the last entry; with times 10, 20, 30, pTime 25 gives 2 and pTime 40
	    	  // also gives 2.
	    	  rc = -rc-1;
	          if (rc>=lD.size())
	          {
	              rc = lD.size()-1;
	          }
	      } else {
	          //
	          // Slide in the pSlide direction to the outermost entry
	          // having the same time as the one found
	          //
	          while (true)
	          {
	              if (rc+pSlide<0 || rc+pSlide>=lD.size())
	              {
	                  break;
	              }
	              if (((TimePoint)lD.get(rc+pSlide)).compareTo(fakePeriod)==0)
	              {
	                  rc+=pSlide;
	              } else {
	                  break;
	              }
	          }	          
	      }
	      
	      return rc;
	  }
	  
	  protected int findLeftIndex(int pTime)
	  {
	      return findListIndex(pTime, -1);
	  }

	  protected int findRightIndex(int pTime)
	  {
	      return findListIndex(pTime, 1);
	  }
	  
		public String toString()
		{
		    sortList();
		    
			StringBuffer sb = new StringBuffer();
			
			for (int n=0; n<lD.size(); n++)
			{
		        Object ouch = lD.get(n);
		        sb.append("#").append(n).append(": ");
		        if (ouch instanceof Period)
		        {
				    sb.append((Period)ouch);
		        } else if (ouch instanceof PeriodEnd)
		        {
				    sb.append((PeriodEnd)ouch);
		        } else if (ouch instanceof PeriodContinue)
		        {
				    sb.append((PeriodContinue)ouch);
		        } else {
		        	sb.append(ouch);
		        }
		        sb.append( "\n");
			}
			
			return sb.toString();
		}
		
		public List getSortedCollection()
		{
			sortList();
			// Returns a copy, so callers cannot change the internal order.
			return new ArrayList(lD);
		}	  
}

package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A utility class to perform binary searches
 * into a list
 *
 * @param <T>
 */
public abstract class BinarySearchList<T> {
    
    /**
     * Must stay sorted ascending by getValueFor(), because every search is binary. concatAll()
     * appends without sorting, so appended values must not be lower than the current last one.
     */
    List<T> elementList = new ArrayList<T>();

    /**
     * Builds a fake instance of a class for comparing
     * with value 
     * 
     * @param value
     * @return 
     */
    abstract public T getObjectFor( int value );
    
    /**
     * The ordering key used by all searches and ranges.
     */
    abstract public int getValueFor( T t );
    
    public void setList( List<T> elements ) {
        // The list is used as given, not copied, and must already be sorted.
        elementList = elements;
    }
    
    public List<T> getList() {
        return elementList;
    }
    
    public List<T> getElementsBetween( int start, int end ) {
        if ( start>end ) return new ArrayList<T>();
        int idxStart = findLeftIndex( start );
        int idxEnd = findRightIndex( end );
        if ( idxStart==-1 ) idxStart = 0;
        // Returns a subList view backed by elementList, not a copy. The view becomes unusable once
        // concatAll() structurally changes that list.
        return elementList.subList( idxStart, idxEnd );
    }
    
    public List<T> getAllElements( ) {
        return getElementsBetween( Integer.MIN_VALUE, Integer.MAX_VALUE );
    }
    
    public List<T> dropElementsBetween( int start, int end ) {
        if ( start>end ) return new ArrayList<T>();
        
        int idxStart = findLeftIndex( start );
        int idxEnd = findRightIndex( end );
        
        List<T> minApp = null;
        List<T> maxApp = null;
        List<T> out = null;
        
        // The dropped range is [idxStart, idxEnd). Example: values 1,2,2,3 with start=end=2 keep
        // [1,3] and return [2,2].
        minApp = elementList.subList( 0, idxStart );
        maxApp = elementList.subList( idxEnd, elementList.size() );
        out = elementList.subList( idxStart, idxEnd );
        
        List<T> nList = new ArrayList<T>();
        nList.addAll( minApp );
        nList.addAll( maxApp );
        
        // elementList is replaced, not edited in place. The returned view stays on the old list,
        // which nothing modifies any more.
        elementList = nList;        
        return out;
        
    }
    
    /***
     * Aggiunge al volo altri elementi in coda
     * @param newElements
     */
    public void concatAll( List<T> newElements ) {
        elementList.addAll(newElements);
    }
    
    /**
     * Finds the index of the element closest to the one requested (incl.)
     * At worst, it is the index of the element requested
     * At best, it is the left-most (direction <0)
     *          or the right-most (direction >0) of all identical elements
     *
     * @param value
     * @return the index of the element matching the request, or where the requested
     *         element should have been inserted
     *
     */
    private int findListIndex( final int value, int direction ) {
        if ( elementList.isEmpty() ) return 0;
        T needle = getObjectFor( value );
        int idx = Collections.binarySearch(elementList, needle, new Comparator<T>() {
            @Override
            public int compare(T o1, T o2) {
                // Elements are compared only by their int value, so equal values count as ties.
                return getValueFor(o1) - getValueFor(o2);
            }
        });
        
        if ( idx<0 ) {
            // Decodes the binarySearch miss value -(insertion point)-1 back into the insertion
            // point.
            idx = -idx-1;
        } else {
            // binarySearch can land on any of several equal elements. This walks to the left-most
            // or right-most one, at a cost linear in the number of duplicates.
            while ( (idx+direction>=0) &&
                    (idx+direction<elementList.size()) &&
                    (getValueFor( elementList.get(idx+direction) ) == value) ) {
                idx+=direction;
            }
        }
        return idx;
    }
    
    /**
     * Finds the left-most element which represents the extremity of the selected range
     *         (inclusive)
     * 
     * @param value
     * @return 
     */
    private int findLeftIndex( final int value ) {
        // MIN_VALUE means "from the first element", so the search is skipped.
        if ( value == Integer.MIN_VALUE ) return 0;
        return findListIndex( value, -1 );
    }
    
    /**
     * Finds the right-most element which represents the exclusive upper 
     *          end of the selected range
     *          (exclusive)
     * 
     * @param value
     * @return 
     */
    protected int findRightIndex( final int value ) {
        if ( value == Integer.MAX_VALUE ) return elementList.size();
        int idx = findListIndex( value, +1 );
        // For a match, idx is the right-most equal element, and the increment makes the bound
        // exclusive. For a miss, idx is already the first greater element. Example: values 1,2,2,3
        // with end=2 give 2, then 3.
        if ( isFound( idx, value ) ) idx++;
        return idx;
    }
    
    /**
     * Checks if the index is valid and found to match the List
     * @param idx
     * @param value
     * @return 
     */
    private boolean isFound( int idx, int value ) {
        if ( idx>= 0 && idx<elementList.size() ) {
            return getValueFor(elementList.get(idx)) == value;
        } else {
            return false;
        }
    }
    
    public int size() {
        return elementList.size();
    } 

}

package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.test;

import it.garlevan.tpf.U;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Really dumb tester for amount of RAM used
 * 
 * It is meant for finding out how much an object consumes.
 *
 * To use it, create an object containing the elements you are actually
 * interested in TESTING, NOT TESTER (they will be hard to reach anyway)
 */
public class RamTester {
	
	private static final Logger logger = LoggerFactory.getLogger( RamTester.class );
	private int nWarmup = 1;

	
	/** Utility tester. You should sub-class this thing and override the 
 	* 'run' method to provide whatever logic you want to test.
 	* 
	 * @param title  The title of the test
	 * @param c      How many iterations
	 */
	public void runTest(String title, int c, RamTester tester) {
		// Runs 1%, 10% and 100% of c. For example, c=1000 gives 10, 100 and 1000 loops. For c
		// below 100 the first run has zero iterations, and its float divisions give NaN or
		// Infinity.
		System.out.println("========== "+title+" ===========");
		runTest(tester, c/100);
		runTest(tester, c/10);
		runTest(tester, c);
		System.out.println();
	}
	
	public void runTest(RamTester tester, int iterations) {
		
		try {
			float heap = 0f;
			float tt = 0f;
			long t1 = 0;
			long t2 = 0;
			long t3 = 0;
			long t4 = 0;

			// 0) Prepare holding objects
			arD = new ArrayList();

            // 0.a) Warmup
			for (int i=0; i < nWarmup; i++) {
				// Warm-up calls happen before the baseline so that first-call allocations are not
				// charged to the measured loop.
				arD.add(tester.run());
			}
			
			// 1) Free everything we can, as a base reference
			runGC();
            usedMemory();
            runGC();
            // Memory is read twice with GC in between. Only the second reading is the baseline.
            long ref = usedMemory();

            arD = new ArrayList();

            // 2) Run the real test
			t1 = System.currentTimeMillis();
			for (int i=0; i < iterations; i++) {
				Object target = tester.run();
				
				// Objects cannot be garbage collected while they are stored in the ArrayList
				arD.add(target);
			}

			t2 = System.currentTimeMillis();
			
			// 3) Garbage collect again
			arD.trimToSize();
			arD.toArray();
			
			runGC();   // Run 2x before usage test
			runGC();
			
			long result = usedMemory();
			// Released only once measured: the list holds the only references to the objects.
			arD = null;
			// Bytes per iteration is (after − baseline) / iterations. Time is ms × 1000 /
			// iterations in microseconds: 50 ms over 1000 loops is 50 us.
			heap = ((float)(result -ref)) / ((float)iterations);
			tt   = ((float)  ( (t2-t1)*1000)) / ((float)iterations);
			
			System.out.print("Loops: "+rightAlign(Integer.toString(iterations), 8));
            System.out.print(" - Heap: "+formFloat(heap)+"b ");
            System.out.print(" - Tempo: "+formFloat(tt)+"us");
			
            System.out.println();
			
			
		} catch (Exception e) {
			logger.error("",e);
		}

	}
	
	

    /**
     * Pads on the left with spaces up to width. Strings already that long are returned unchanged.
     */
    private String rightAlign(String str, int width) {
        if (str.length() < width) {
                String ax = "";
                for (int i=0; i < width-str.length(); i++) {
                        ax += " ";
                }
                str = ax + str;
        }
        return str;
    }	

	private String formFloat(float v) {
    	return rightAlign(U.formattaNumero(v, 1), 6);
	}

	private static void runGC() throws Exception {
		for (int i=0; i < 4; i++) {
			_runGC();
		}
	}
	
	private static void _runGC() throws Exception {
		// Runs finalization and GC until used memory stops decreasing (at most 500 rounds)
		long usedMem1 = usedMemory();
		long usedMem2 = Long.MAX_VALUE;
		int i=0;
		// usedMem2 starts at Long.MAX_VALUE, so at least one round always runs. The loop stops
		// once used memory no longer drops, or after 500 rounds.
		while( (usedMem1 < usedMem2) && (i < 500) ) {
			s_runtime.runFinalization();
			s_runtime.gc();
			Thread.currentThread().yield();

			usedMem2 = usedMem1;
			usedMem1 = usedMemory();
			i++;
		}
	}

	private static long usedMemory() {
		// Heap in use, in bytes.
		return s_runtime.totalMemory() - s_runtime.freeMemory();
	}

	private static final Runtime s_runtime = Runtime.getRuntime();

	public String runGarbageCollection() {
		try {
            long usedMem1 = usedMemory();
            runGC();
            long usedMem2 = usedMemory();
            return "Memory: "+usedMem1+" -> "+usedMem2+" ("+(usedMem1 - usedMem2)+" bytes freed)";
		} catch (Throwable e) {
			return U.stringifyException(e);
		}
	}
	
	public static String runStaticGarbageCollection() {
		return (new RamTester()).runGarbageCollection();
	}



	/**
	 * Default workload. Subclasses override this to return the object whose size is measured.
	 */
	public Object run() {
		return "";
	}
	
	
	
	ArrayList arD = new ArrayList();
}

/*
 * Builds a per-skill summary of every taken, lost and IVR call record that compute reads from the
 * console. compute merges the three lists into arInfo, groups the records by each skill key they
 * carry, and folds each group through skillsCollector into a SkillsCalcResult. It then writes one
 * row per skill into ltResult, which render turns into a DataTable, so compute must run before
 * size or render. A record carrying several skills is counted once under each of them.
 */
package ch.garlevan.app.queuemetrics.datablocks.d.OkDo;

import ch.garlevan.app.queuemetrics.datablocks.arch.BlockConsole;
import ch.garlevan.app.queuemetrics.datablocks.arch.RenderableBlock;
import ch.garlevan.app.queuemetrics.datablocks.arch.containers.BlockDescription;
import ch.garlevan.app.queuemetrics.datablocks.arch.tbl.Col;
import ch.garlevan.app.queuemetrics.datablocks.arch.tbl.DataTable;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.InfoRecord;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.LostCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BinaryOperator;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collector;
import java.util.stream.Collectors;

/**
 * A block that collects and presents information on the skills for calls
 * 
 * Parameters:
 * - none
 * 
 */
public class SkillsOkKo implements RenderableBlock {
    
    /**
     * Empty until compute replaces them with the console's lists, so the block can exist before
     * any data is read.
     */
    List<TakenCall> takenCalls = Collections.emptyList();
    List<LostCall> lostCalls = Collections.emptyList();
    List<InfoRecord> callsIvr = Collections.emptyList();
    
    /**
     * Each compute call appends all three lists here, and its size is the denominator for every
     * skill's percentage.
     */
    List<InfoRecord> arInfo = new ArrayList<>();
    
    /**
     * After compute this holds one row per skill: column 0 is the skill key, 1 the description, 2
     * the record count, 3 the minimum, 4 the maximum, 5 the average skill value, 6 the total
     * records across all skills, 7 the average wait and 8 the average talk.
     */
    LTable ltResult = new LTable();
    LTable knownSkills = new LTable();
    Map<String, String> skillsMap = Collections.emptyMap();
    

    public void init(String s) {       
    }

    public BlockDescription describe() {
        return new BlockDescription();
    }

    /* 
     * Groups all records by skill and computes, for each skill,
     * the number of records, min/avg/max skill value and average wait and talk time.
     */
    public void compute(BlockConsole console) throws TechException {
       this.takenCalls  = console.reportResults.callsTaken;
       this.lostCalls = console.reportResults.callsLost;
       this.knownSkills = console.reportContext.knownSkills;
       this.callsIvr =  console.reportResults.callsIvr;
       
       // Costruiamo un array che includa tutti
       arInfo.addAll(takenCalls);
       arInfo.addAll(lostCalls);
       arInfo.addAll(callsIvr);
       
       // Calc
       this.skillsMap = FA.ltAsMap(this.knownSkills, 0, 1);
       // Each record is expanded into one (skill key, record) pair per key in its skills map, and
       // the pairs are grouped by key into lists of records. Each list is then reduced by a
       // skillsCollector bound to that key. For example, records A{x,y} and B{x} give x→[A,B] and
       // y→[A].
       List<SkillsCalcResult> lResults = arInfo.stream()
                .flatMap(ii -> ii.getSkills().keySet().stream().map(
                        k -> { return new AbstractMap.SimpleEntry<>(k, ii); }
                       ))
                .collect(Collectors.groupingBy(AbstractMap.SimpleEntry::getKey, Collectors.mapping(AbstractMap.SimpleEntry::getValue, Collectors.toList())))
                .entrySet().stream()
                .map(k -> {
                    // The supplier has already set skillName from the same key, so this assignment
                    // repeats it.
                    SkillsCalcResult r = k.getValue().stream().collect(new skillsCollector(k.getKey() ));
                    r.skillName = k.getKey();
                    return r;
                })
                .collect(Collectors.toList());
                
       this.ltResult = new LTable();
       lResults.stream().forEach(
               l -> {
                   // numRows taken before the puts is the index of the next free row, so each
                   // result is appended below the previous one.
                   int nr = ltResult.numRows();
                   String agentDescription = "";
                   String agentCode = l.skillName;
                   // The skill key is looked up in the map built from knownSkills to get the
                   // description stored in column 1.
                   String skillDescription = skillsMap.get(agentCode);
                   
                   ltResult.putS(nr, 0, agentCode);
                   ltResult.putS(nr, 1, skillDescription);
                   ltResult.putI(nr, 2, l.nItems);
                   ltResult.putI(nr, 3, l.min);
                   ltResult.putI(nr, 4, l.max);
                   ltResult.putI(nr, 5, l.avg);
                   // Every row gets the same total, the count of all merged records. With 10
                   // records and a skill on 4 of them, render shows 4 / 10 = 0.4.
                   ltResult.putI(nr, 6, arInfo.size() );
                   ltResult.putI(nr, 7, l.avgWait);
                   ltResult.putI(nr, 8, l.avgTalk);
               }
       );
       // groupingBy yields a HashMap whose order is not fixed, so the rows are sorted on column 1,
       // the skill description, to get a stable order.
       ltResult.sort(1, true);
    }

    
    public int size() {
        return ltResult.numRows();
    }

    public DataTable render(BlockConsole console, int offset, int limit) throws TechException {
        DataTable dt = new DataTable();
        
        int
           cAgentCode = dt.addColumn("clok_skill_name", Col.TEXT),
           cNCalls = dt.addColumn("clok_n_calls", Col.INT),
           cPercent = dt.addColumn("clok_percent", Col.PERC),
           cAvgWait = dt.addColumn("clok_skill_avgwait", Col.INT),
           cAvgTalk = dt.addColumn("clok_skill_avgtalk", Col.INT),
           cMinLevel = dt.addColumn("clok_skill_minlevel", Col.INT),
           cAvgLevel = dt.addColumn("clok_skill_avglevel", Col.INT),
           cMaxLevel = dt.addColumn("clok_skill_maxlevel", Col.INT);
        
        for (int i=0; i<ltResult.numRows(); i++) {
            // The description, not the skill key, goes under clok_skill_name.
            dt.data().putS(i, cAgentCode, ltResult.getS(i, 1));
            dt.data().putI(i, cNCalls, ltResult.getI(i, 2));
            // The percentage is a fraction of all records. Because multi-skill records count under
            // each of their skills, the fractions across rows can add up to more than 1.
            dt.data().putD(i, cPercent, (double)ltResult.getI(i, 2) / ltResult.getI(i, 6));
            dt.data().putI(i, cAvgWait, ltResult.getI(i, 7));
            dt.data().putI(i, cAvgTalk, ltResult.getI(i, 8));
            dt.data().putI(i, cMinLevel, ltResult.getI(i, 3));
            dt.data().putI(i, cAvgLevel, ltResult.getI(i, 5));
            dt.data().putI(i, cMaxLevel, ltResult.getI(i, 4));
        }
        
        dt.recap().putS(0, cAgentCode, "Total");
        // The total is read from column 6 of the first row, which holds the same value in every
        // row.
        dt.recap().putI(0, cNCalls, ltResult.getI(0, 6));                

        return dt;
    }

    
    
    /**
     * Running aggregate for one skill: the count, the sum of skill values, and the wait and talk
     * totals. Min, max and the integer averages are refreshed after each update.
     */
    private static class SkillsCalcResult {
        
        public String skillName = "";
        public int nItems = 0;
        public int min = 0;
        public int max = 0;
        public int avg = 0;
        public int avgWait = 0;
        public int totalWait = 0;
        public int avgTalk = 0;
        public int totalTalk = 0;
        public int sum = 0;
        
        public SkillsCalcResult(String skillName) { 
            this.skillName = skillName; 
        }
        
        public void accumulate(InfoRecord record) {
            // The value is unboxed from the record's skills map. The key is present because
            // records reach here only through grouping on their own skill keys.
            int thisSkill = record.getSkills().get(skillName);            
            this.nItems++;
            this.sum += thisSkill;
            
            // Only TakenCall and LostCall records add wait and talk time; other records add none.
            if(record instanceof TakenCall) {
                TakenCall tc = (TakenCall) record;
                this.totalWait += tc.getWaitLen();
                this.totalTalk += tc.getCallLen();
            } else if (record instanceof LostCall) {
                LostCall lc = (LostCall) record;
                this.totalWait += lc.getWaitLen();
                this.totalTalk += lc.getCallLen();
            }
            
            // max starts at 0 and min is seeded by the first record. For values 3, 5 and 1 the
            // result is min 1, max 5, sum 9 and avg 9 / 3 = 3.
            this.max = thisSkill > this.max ? thisSkill : this.max;
            if(this.nItems == 1) {
                this.min = thisSkill;
            } else {
                this.min = thisSkill < this.min ? thisSkill : this.min;
            }
            
            // Integer division truncates, so a sum of 10 over 4 records gives avg 2. The averages
            // are recomputed on every call so they are current after the last record.
            this.avg = this.sum / this.nItems;
            this.avgWait = this.totalWait / this.nItems;
            this.avgTalk = this.totalTalk / this.nItems;
        }
        
        /**
         * Merges another partial result by adding the counts and totals and recomputing the
         * averages from the merged totals rather than averaging the two averages. It keeps the
         * lower min and the higher max.
         */
        public SkillsCalcResult combine(SkillsCalcResult other) {
            this.nItems += other.nItems;
            this.sum += other.sum;  
            this.totalWait += other.totalWait;
            this.totalTalk += other.totalTalk;
            
            this.avg = this.sum / this.nItems;
            this.avgWait = this.totalWait / this.nItems;
            this.avgTalk = this.totalTalk / this.nItems;
            
            this.max = this.max > other.max ? this.max : other.max;
            this.min = this.min < other.min ? this.min : other.min;
            
            return this;
        }
        
        public SkillsCalcResult dup() {
            SkillsCalcResult other = new SkillsCalcResult(this.skillName);
            other.skillName = this.skillName;
            other.nItems = this.nItems;              
            other.avg = this.avg;
            other.avgTalk = this.avgTalk;
            other.avgWait = this.avgWait;
            other.totalTalk = this.totalTalk;
            other.sum = this.sum;
            other.totalWait = this.totalWait;
            return other;
        }
        
        @Override
        public String toString() { return "";  }
    }
    
    /**
     * Collector whose container is a SkillsCalcResult for one fixed skill. The supplier seeds each
     * container with the skill key so accumulate knows which value to read from each record.
     */
    private static class skillsCollector implements Collector<InfoRecord,SkillsCalcResult,SkillsCalcResult>  {
        String skill = "";
        
        public skillsCollector(String thisSkill) {
            this.skill = thisSkill;
        }
        
        @Override
        public Supplier<SkillsCalcResult> supplier() {
            return () -> { return new SkillsCalcResult(this.skill); };
        }

        @Override
        public BiConsumer<SkillsCalcResult, InfoRecord> accumulator() {
            return (result, callInfo) -> { result.accumulate(callInfo); };
        }        
        
        @Override
        public BinaryOperator<SkillsCalcResult> combiner() {
            // java.util.stream calls the combiner only to merge partial results of a parallel
            // stream; the stream in compute is sequential.
            return (SkillsCalcResult a, SkillsCalcResult b) -> { return a.combine(b); };
        }

        @Override
        public Function<SkillsCalcResult, SkillsCalcResult> finisher() {
            return (r) -> { return r; };
        }

        @Override
        public Set<Characteristics> characteristics() {
            // With no IDENTITY_FINISH characteristic the stream applies the finisher, which
            // returns the container unchanged.
            return Collections.emptySet();
        }
    }
}

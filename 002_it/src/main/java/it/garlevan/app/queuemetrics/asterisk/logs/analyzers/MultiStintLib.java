package it.garlevan.app.queuemetrics.asterisk.logs.analyzers;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.BasicCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.LostCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.Stints;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.CallEvent;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results.LtCallsKO;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results.LtCallsOK;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Riunisce le chiamate con lo stesso call id, divise su piu' stint,
 * in una sola chiamata OK o KO.
 */
public class MultiStintLib {
    
    // ### Contatori per sapere se sono andato in giro o no
    /** Quanto e' durata l' elaborazione in ms */
    public long lastRunMs = 0;
    /** Chiamate OK passate senza ricostruzione */
    public int nCallsPassThruOK = 0;
    
    /** Chiamate KO passate senza ricostruzione */
    public int nCallsPassThruKO = 0;
    
    /** Parto da tutte le KO e OK, ma un numero di chiamate
     * vengono create per gestire lo striping
     */
    public int nCallsCreatedOK = 0;
    
    /** Parto da tutte le KO e OK, ma un numero di chiamate
     * vengono create per gestire lo striping
     */
    public int nCallsCreatedKO = 0;
    
    // ### Puntatori ai dati in entrata
    List<TakenCall> iOK = null;
    /**
     * The input lists are kept by reference, not copied.
     */
    List<LostCall> iKO = null;
    
    // ### Puntatori ai dati in uscita, che possono essere estratti in qualunque momento
    List<TakenCall> oOK = null;
    /**
     * The output lists are rebuilt by each process() call.
     */
    List<LostCall> oKO = null;

    private final static Logger logger = LoggerFactory.getLogger(MultiStintLib.class);
    
 public MultiStintLib() {
        super();
    }

    /** Imposta la lista delle chiamate OK da processare
     */
    public void setCallsOK(LTable callsOK) throws ClassCastException {
        // Only an LtCallsOK is accepted; any other table throws and leaves the input unchanged.
        if(callsOK instanceof LtCallsOK) {
            this.iOK = (List<TakenCall>) ((LtCallsOK) callsOK).getArrayList();
        } else {
            throw new ClassCastException("La classe passata non e' in realta' una LTCallsOK");           
        }
    }

    public void setCallsOK(List<TakenCall> lt) {
        this.iOK = lt;
    }
    
    /** Imposta la lista delle chiamate KO da processare
     */
    public void setCallsKO(LTable callsKO) throws ClassCastException {
        // Only an LtCallsKO is accepted; any other table throws and leaves the input unchanged.
        if(callsKO instanceof LtCallsKO) {
            this.iKO = (List<LostCall>) ((LtCallsKO) callsKO).getArrayList();
        } else {
            throw new ClassCastException("La classe passata non e' in realta' una LTCallsKO");           
        }
    }

    public void setCallsKO(List<LostCall> lst) {
        this.iKO = lst;
    }
    
    /* ########## Metodi di restituzione oggetti ################################ */
    
    /** Torna la lista con tutte le chiamate ok
     * @return 
     */
    public List<TakenCall> getNewCallsOKasList() { 
        // This sorts the output list in place and returns that same list, so process() must have
        // run first.
        Collections.sort(oOK, new TstInizioSorter());
        return oOK; 
    }

    /** Torna la lista con tutte le chiamate ko
     * @return 
     */
    public List<LostCall> getNewCallsKOasList() { 
        Collections.sort(oKO, new TstInizioSorter());
        return oKO; 
    }
  
      /** Torna la lista con tutte le chiamate ok
     * @return 
     */
    public LTable getNewCallsOK() { 
        // The wrapper gets the list sorted by tstEnter.
        LtCallsOK it = new LtCallsOK();
        it.setList(this.getNewCallsOKasList());
        return it; 
    }

    /** Torna la lista con tutte le chiamate ko
     * @return 
     */
    public LTable getNewCallsKO() { 
        LtCallsKO it = new LtCallsKO();
        it.setList(getNewCallsKOasList());
        return it; 
    }  
    
    /* ###################### Processamento ####################################### */
    
/** Processa le 4 liste e distribuisce le chiamate in OK e KO.
 * Contiene una serie di controlli marginali utilizzati per
 * valutare piccole performance
 */
    public void process() { 
        // Both input lists must be set. The counters are never reset, so they add up across runs.
        long tsStart = System.currentTimeMillis();
        
        SparseArrayHash calls = new SparseArrayHash();
        Object o = null, oPass = null, oRebuilt = null;
        
        this.oOK = new ArrayList<TakenCall>();
        this.oKO = new ArrayList<LostCall>();
        
        // Lost calls are added before taken ones. Collections.sort is stable, so when stints share
        // a tstEnter the lost one stays first.
        for (int i = 0; i < iKO.size(); i++) {
            LostCall c1 = (LostCall) iKO.get(i);
            calls.addObject(c1.getAstCallId(), c1);
        }
        
        for (int i = 0; i < iOK.size(); i++) {
            TakenCall c1 = (TakenCall) iOK.get(i);
            calls.addObject(c1.getAstCallId(), c1);
        }

        for (String astCallId: (Set<String>)calls.keySet()) {
          // A call id seen once passes through unchanged; two or more are merged into one call.
          if (calls.nElements(astCallId)==1) {
              o = calls.getObject(astCallId, 0);
              // La chiamata non ha subito alcuno striping
              if (o instanceof TakenCall) {
                   oPass = (TakenCall) o;
                   oOK.add((TakenCall)oPass);
                   nCallsPassThruOK++;
              } else if (o instanceof LostCall) {
                  oPass = (LostCall) o;
                  oKO.add((LostCall)oPass);
                  nCallsPassThruKO++;
              } else {
                  throw new UnsupportedOperationException("Oggetto sconosciuto: chiave '" + astCallId + "'");
              }
          } else {
              List<BasicCall> calls2Rebuild = (List<BasicCall>) calls.get(astCallId);
              oRebuilt = rebuildCall((ArrayList<BasicCall>) calls2Rebuild);
              if (oRebuilt==null) {
                  // OK, questo e' un caso strano che mi aspetto non succeda
                  logger.info("Nessun oggetto ritornato dopo rebuild: chiave '" + astCallId + "'");
              } else {
                  // Creo la chiamata e la setto nella lista opportuna
                  if (oRebuilt instanceof TakenCall) {
                      TakenCall oRebuilt1 = (TakenCall) oRebuilt;
                      oOK.add(oRebuilt1);
                      nCallsCreatedOK++;
                  } else if (oRebuilt instanceof LostCall) {
                      LostCall oRebuilt1 = (LostCall) oRebuilt;
                      oKO.add(oRebuilt1);
                      nCallsCreatedKO++;
                  } else {
                      throw new UnsupportedOperationException("Oggetto sconosciuto dopo rebuild: chiave '" + astCallId + "'");
                  }
              }
              
          } // if (calls.nElements(astCallId).....
        } // for
        
        this.lastRunMs = System.currentTimeMillis() - tsStart;
    }
    
/** Ricostruisce, a partire da una lista di chiamate BasicCall 
 * con lo stesso call id, una sola chiamata.
 */
private BasicCall rebuildCall(List<BasicCall> inBasicCall) {
    // QUI dovrei controllare che i dati nell' array siano corretti. Tipo
    // l' ultima chiamata sia TakenCall o LostCall e cosi' via.
    
    Collections.sort(inBasicCall, new TstInizioSorter());
    // The list is non-empty here, since only ids with several entries are rebuilt.
    BasicCall first = inBasicCall.get(0);
    // The last stint in time decides whether the merged call counts as taken or lost.
    BasicCall last = inBasicCall.get(inBasicCall.size()-1); 
    // Wait and call lengths are summed over all stints. For example, waits of 10 and 25 give 35.
    StintTracker st = new StintTracker();
    // i tempi totali di coda e call
    st.processAll(inBasicCall);

    // Creo la chiamata in base al tipo dell' ultima stint.
    // Se non e' ne' OK ne' KO, viene sollevata una eccezione.
    if (last instanceof TakenCall) {
        TakenCall ok = (TakenCall) last;
        
        BasicCall out = new TakenCall();
        out.setAstCallId (first.getAstCallId());
        out.setCaller ( first.getCaller());
        out.setQueue( first.getQueue());
        out.setUrl ( first.getUrl());
        // Caller, queue and entry time come from the first stint, while the end time and agent
        // come from the last.
        out.setAgent ( last.getAgent()); // Nota: l' agente puo' cambiare tra una stint e l' altra, poco importa qua
        out.setTstEnter ( first.getTstEnter());
        out.setTstEnd ( last.getTstEnd()); // Tempo end dell' ultima chiamata
        out.setWaitLen ( st.waitLen);
        out.setCallLen ( st.callLen);

        out.setCallEvents(queueEvents(inBasicCall));
        ((TakenCall) out).setStints ( st.stints); // soprattutto questa e' la parte importante
        
        out.setServerId ( first.getServerId());
        ((TakenCall)out).setTransfer ( ((TakenCall) ok).getTransfer()); // Nota: non ha importanza che un trasferimento rientri nelle stints, sarebbe un doppio conteggio!
        ((TakenCall)out).setReasonOk ( ((TakenCall) ok).getReasonOk());
        ((TakenCall)out).setComplCode ( last.getComplCode());
        out.setDnis(first.getDnis());
        out.setTstStart(first.getTstStart());

        return out;

    } else if (last instanceof LostCall) {
        LostCall ko = (LostCall) last;
        
        LostCall out = new LostCall();
        out.setAstCallId ( first.getAstCallId());
        out.setCaller ( first.getCaller());
        out.setQueue ( first.getQueue());
        out.setUrl ( first.getUrl());
        // A lost call keeps the first stint's agent, unlike the taken branch.
        out.setAgent ( first.getAgent());
        out.setTstEnter ( first.getTstEnter());
        out.setTstEnd ( ko.getTstEnd());
        out.setWaitLen ( st.waitLen);
        out.setCallLen ( st.callLen);

        out.setCallEvents(queueEvents(inBasicCall));
        ((LostCall) out).setStints ( st.stints); // soprattutto questa e' la parte importante
        
        out.setServerId ( first.getServerId());
        ((LostCall) out).setQueuePos ( getQueuePos(first));
        ((LostCall) out).setReasonKo ( ko.getReasonKo());
        ((LostCall) out).setKeyPressed ( ko.getKeyPressed());
        out.setDnis(first.getDnis());
        out.setTstStart(first.getTstStart());

        return out;
    } // if last is TakenCall
    
    // This is reached when the last stint is neither a taken nor a lost call.
    throw new UnsupportedOperationException("Oggetto sconosciuto: per BC ultima ");
}

/** Torna la posizione in coda se la chiamata e' persa, altrimenti 0
 */
private int getQueuePos(BasicCall call) {
    // A queue position exists only on lost calls; anything else gives 0.
    if (call instanceof LostCall ) {
        return ((LostCall) call).getQueuePos();
    } else {
        return 0;
    }
}

     public static class TstInizioSorter implements Comparator<BasicCall>, Serializable {
           public int compare (BasicCall o1, BasicCall o2) {
               // This orders ascending by entry time. For example, 100 and 130 give -30, so 100
               // sorts first.
               return o1.getTstEnter() - o2.getTstEnter();
           }
       }

   /** Torna i queue events.
    * Quindi: i queue events, in teoria, dovrebbero essere nella
    * prima chiamata solamente. Quindi o leggo solo quella, o li estraggo
    * dalle successive ed accodo a quelli sulla prima.
    */
   private List<CallEvent> queueEvents(List<BasicCall> calls) {
       // Events are joined in stint order, skipping stints with no event list.
       List<CallEvent> out = new ArrayList<CallEvent>();
       
       for (BasicCall call: calls) {
           List<CallEvent> tmp = call.getCallEvents();
           if (tmp!=null) out.addAll(tmp);
       }
       
       return out;
   }
    /** Oggetto dedicato alla creazione delle stints, il calcolo dei waits,
  calls */
    public static class StintTracker {
        public int waitLen =0,
                callLen=0,
                attempts=0,
                lastAtt =0;
                public String agentAtt =null;
                public Stints stints = new Stints();
                
       /**
        * Each stint records its wait, an outcome code (1 taken, 2 lost, 0 other) and its
        * disconnect reason.
        */
       public void process (BasicCall basic) {
            // keep counting agent times and ring no answer.
            this.waitLen+= basic.getWaitLen();
            this.callLen+= basic.getCallLen();
            
            // 0 = nessuno, 1 = chiamata OK, 2 = chiamata KO
            int out = 0;
             
            if (basic instanceof TakenCall) {
                out = 1;
            } else if (basic instanceof LostCall) {
                out = 2;
            }
            
            stints.addStint(basic.getTstEnter(),
                            basic.getQueue(),
                            basic.getWaitLen(),
                            out,
                            getDisconn(basic));
        }
       
       public void processAll(List<BasicCall> calls) {
           for (int i=0;i<calls.size();i++) {
               process(calls.get(i));
           }
       }
       
    private String getDisconn (BasicCall basic) {
        if( basic==null ) return "";

        if( basic instanceof TakenCall) {
            return Str.s(((TakenCall)basic).getReasonOk());
        } else if( basic instanceof LostCall ) {
            return Str.s(((LostCall)basic).getReasonKo());
        } else return "";
    }
    } // Classe StintTracker
    
}

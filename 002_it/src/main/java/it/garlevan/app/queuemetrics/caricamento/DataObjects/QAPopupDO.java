/*
 * Turns a QA evaluation form's item definitions, four rating thresholds and per-item answers into
 * scored, classified item rows with per-section and total scores, then renders them as array
 * literals or as a QAForm. Each of the three init overloads fills ltItemsData and ltLimits in a
 * fixed order: item rows, extra-score and non-scoring flags, section lengths, rating limits, input
 * values, rating bands, then dependency visibility. commoninit then derives section sums, band
 * counts, totals, the maximum score and completion from that shared state. Items are grouped into
 * sections by position: section n owns the next sectionLength rows after those of sections 0..n-1.
 * The render and getter methods only read these fields, so they are meaningful only after an init.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects;

import ch.garlevan.app.queuemetrics.svc.qa.QAForm;
import ch.garlevan.app.queuemetrics.svc.qa.QAItem;
import ch.garlevan.app.queuemetrics.svc.qa.QARating;
import ch.garlevan.app.queuemetrics.svc.qa.QASection;

import it.garlevan.app.queuemetrics.caricamento.QA.QADepRuleAlgExpression;
import it.garlevan.app.queuemetrics.configurazione.QAFormData;
import it.garlevan.app.queuemetrics.configurazione.QAFormInfo;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LRow;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Holds one evaluation's state in two LTables and ten section accumulators; an instance is filled
 * once by an init call and then read by the render, get and asQAForm methods.
 */
public class QAPopupDO {
    
    /**
     * Decimal precision passed to U.formattaNumero for the section averages and the total average.
     */
    private static final int NUMBER_PRECISION =   1;

    

    /**
     * Columns of ltLimits: the band's upper value, its "low - high" range text, full label,
     * per-band item count, visibility flag and short label.
     */
    private static final int LIMITS_VALUE_COL               = 0;
    private static final int LIMITS_VALUE_RANGE_COL         = 1;
    private static final int LIMITS_STRING_COL              = 2;
    private static final int LIMITS_ITEMS_COL               = 3;
    private static final int LIMITS_VISIBILITY_COL          = 4;
    private static final int LIMITS_SHORTSTRING_COL         = 5;

    /**
     * Rows of ltLimits, one per rating band from lowest to highest; row index n matches status
     * code n+1 below.
     */
    private static final int LIMITS_ISSUE_ROW               = 0;
    private static final int LIMITS_REQIM_ROW               = 1;
    private static final int LIMITS_MEETEX_ROW              = 2;
    private static final int LIMITS_EXCEED_ROW              = 3;

    // QAItem col indexes
    private static final int ITEM_CODE_COL                  = 0;
    /**
     * Despite its name, ITEM_MANDATORY_COL holds the per-item not-available flag (read as isNA
     * everywhere), while ITEM_IS_MANDATORY_COL marks items that may not be set not-available.
     */
    private static final int ITEM_WEIGHT_COL                = 1;
    private static final int ITEM_SHORTCUT_COL              = 2;
    private static final int ITEM_STATUS_COL                = 3;
    private static final int ITEM_STATUS_CODE_COL           = 4;
    private static final int ITEM_STATUS_COLOR_COL          = 5;
    private static final int ITEM_VALUE_COL                 = 6;
    private static final int ITEM_MANDATORY_COL             = 7;
    private static final int ITEM_IS_MANDATORY_COL          = 8;
    private static final int ITEM_DEPENDENT_RULE_SET_COL    = 9;
    private static final int ITEM_DEPENDENT_STATUS_COL      =10;
    private static final int ITEM_BACKGROUND_COLOR_COL      =11;
    private static final int ITEM_POS_COL                   =12;
    private static final int ITEM_IS_EXTRASCORE_COL         =13;
    private static final int ITEM_IS_NONSCORING_COL         =14;
    private static final int ITEM_SESSION_SHORTCUT_COL      =15;
    private static final int ITEM_TYPE                      =16;
    private static final int ITEM_RANGES                    =17;
    

    /**
     * Status codes written to ITEM_STATUS_CODE_COL; 0 means the item was never classified, and 1
     * to 4 are the bands chosen in updateItemsValueAndStatus and counted by countIssues.
     */
    private static final int ITEM_STATUS_UNKNOWN            =0;
    private static final int ITEM_STATUS_ISSUE              =1;
    private static final int ITEM_STATUS_REQIM              =2;
    private static final int ITEM_STATUS_MEETEX             =3;
    private static final int ITEM_STATUS_EXCEED             =4;


    /**
     * One answered item passed to the map-based init: its raw value text and whether the evaluator
     * marked it not available.
     */
    public static class ItemValue {
        private String value;
        private boolean mandatory;

        public ItemValue (String value, boolean mandatory ) {
            this.value = value;
            this.mandatory = mandatory;
        }

        public String getValue() { return value; }
        public boolean getMandatory() { return mandatory; }
    }
    
    
    /**
     * Accumulates a section's weighted score sum (numerator) and weight sum (denominator) and
     * tracks whether every item in it is not available.
     */
    private static class SectionInfoRow {
        private int          numerator         = 0;
        private int          denominator       = 0;
        private int          sectionLength     = 0;
        private boolean      sectionIsNA       = true;

        /**
         * Clears the sums and re-arms the all-NA flag but keeps sectionLength, so the item ranges
         * used by updateSectionsScores stay valid.
         */
        public void init() {
            numerator=0;
            denominator=0;
            sectionIsNA=true;
        }
        /**
         * Extra-score items add to the numerator but not the denominator, so they can lift the
         * average above an item's normal maximum. sectionIsNA stays true only while every
         * cumulated item is NA; a section with no items keeps it true and shows "N/A".
         */
        public void cumulate (int numeratorAdd,int denominatorAdd,boolean itemIsNA,boolean itemIsExtraScore) {
            numerator+=numeratorAdd;
            if (!itemIsExtraScore) {
                denominator+=denominatorAdd;
            }
            sectionIsNA&=itemIsNA;
        }
        /**
         * Zeroes only the score sum; the weight sum is kept, so a section hit by a section
         * shortcut averages 0 but still counts its weights in the total average.
         */
        public void reset() {
            numerator=0;
        }

        public void setNumeratorVal(int val)   {numerator=val;}
        public int getNumeratorVal()              {return numerator;}

        public void setDenominatorVal(int val) {denominator=val;}
        public int getDenominatorVal()            {return denominator;}

        /**
         * Returns "N/A" for an all-NA or empty section, otherwise the numeric average formatted
         * through U.formattaNumero, using the decoder when one was given.
         */
        public String getSectionAverage(LDecoder dec)   {
            String ret="N/A";
            if(!sectionIsNA){
                if (dec!=null) {
                    ret = U.formattaNumero(getSectionAverage(),NUMBER_PRECISION, dec);
                } else {
                    ret = U.formattaNumero(getSectionAverage(),NUMBER_PRECISION);
                }
            }
            return ret;
        }

        public void setSectionLength(int val)  {sectionLength=val;}
        public int getSectionLength()             {return sectionLength;}

        // Return the section's numeric average
        private float                      getSectionAverage()
        {
            // Example: items 80 with weight 2 and 60 with weight 1 give numerator 220 and
            // denominator 3, so the average is about 73.3. A zero numerator or zero denominator
            // yields 0 instead of dividing.
            return ((numerator!=0 && denominator!=0)?(float)((float)numerator/(float)denominator):0.0f);
        }
    }

    //================================[DATA]==========================================
    private       LDecoder oDec           =null;
    /**
     * Only read by checkForFormCompleted; the map-based init never sets it, so the QA_TRACK key
     * check is skipped there.
     */
    private       LUser      oU            =null;
    private final LTable     ltLimits             = new LTable();
    /**
     * Always ten slots. Sections beyond those given by the section-lengths table keep length 0 and
     * contribute nothing.
     */
    private final SectionInfoRow          sectionsInfo[]       = new SectionInfoRow[10];
    private final LTable     ltItemsData  = new LTable();

    /**
     * Maps item code to its Long row position in ltItemsData; built in updateItemsData and used by
     * the dependency-rule lookups, which are case-sensitive.
     */
    private       HashMap    itemCodeToPosition  = new HashMap();

    /**
     * Once true, calculateTotalScoreAndAvg leaves the total score and average at 0.
     * updateSectionsScores can only set it true, never clear it.
     */
    private boolean boShortcutPresent=false;
    /**
     * When false (display mode), section sums are taken as loaded and are not recomputed from the
     * items.
     */
    private boolean boInputMode=false;
    private boolean boFormCompleted=false;
    private boolean boFormDeleted=false;
    
    private int              totalScore          = 0;
    private int              maxTotalScore       = 0;
    private float            totalAvg            = 0f;
    // ===========================[INIT / ASINPUT]=====================================
    
    // Memorize data in a QAObject from a map of input values
    public void init(QAFormData data,HashMap<String, ItemValue> inputDataHM, LDecoder dec) {
        // The steps below must keep this order: limits must exist before values are banded, and
        // status codes must exist before dependency rules and commoninit read them.
        oDec=dec;
        initByFormData(data);
        parseInputDataValues(inputDataHM);
        updateItemsValueAndStatus();
        updateDependentItemsStatuses( data.getDependentRuleInfo() );
        commoninit();
    }

    /**
     * Same pipeline as the map-based init, but values and NA flags come from QAE_item_ context
     * keys, and the user is kept for the completion check.
     */
    public void init(QAFormData data, LContext inputCtx, LDecoder dec,LUser oU) {
        oDec = dec;
        this.oU = oU;
        initByFormData(data);
        parseInputDataValuesFromContext(inputCtx);
        updateItemsValueAndStatus();
        updateDependentItemsStatuses( data.getDependentRuleInfo() );
        commoninit();
    }

    /**
     * Builds everything from request context keys alone. The items must be loaded first because
     * the extra-score, non-scoring and section steps scan ltItemsData.
     */
    public void init(LContext context,LDecoder dec,LUser oU) {
        
        this.oDec           = dec;
        this.oU             = oU;
        
        String mode=context.getS("QAE_mode");
        // Modes I, U and T, in any case, count as input mode; any other value is display mode.
        boInputMode= mode.equalsIgnoreCase("I") || mode.equalsIgnoreCase("U") || mode.equalsIgnoreCase("T");
        boFormDeleted=context.getS("QAE_FormDeleted").equalsIgnoreCase("true");
        boShortcutPresent = context.getS("QAE_shortcutPresent").compareToIgnoreCase("1")==0;
        updateItemsData(        context.getLt("QAE_ltDat"));
        loadExtraScoreInfo(     context.getLt("QAE_ExtraScoreInfo"));
        loadNonScoringInfo(     context.getLt("QAE_NonScoringInfo"));
        // In input mode the stored section sums are replaced by an empty table, since
        // updateSectionsScores recomputes them from the items anyway.
        initSectionsInfo(       context.getLt("QAE_ltSectLengths"),
                                 (boInputMode?new LTable():context.getLt("QAE_ltSectionSumsAndWeights")));
        populateLimitsInfo(     generateLimitsTableFromContext(context));
        initLimitsVisibility(   generateLimitsVisibilityTableFromContext(context));
        parseInputDataValuesFromContext(context);
        updateItemsValueAndStatus();
        updateDependentItemsStatuses(context.getLt("QAE_DepRuleInfo"));
        commoninit();
    }
    
    /**
     * Loads only the rating limits and their visibility. No items are loaded and sectionsInfo
     * keeps null slots, so only the limits-based render methods are usable after this call.
     */
    public void initForRatingsDisplay(LContext context,LDecoder dec,LUser oU) {
        this.oDec = dec;
        this.oU=oU;
        boInputMode=true;

        populateLimitsInfo(generateLimitsTableFromContext(context));
        initLimitsVisibility(generateLimitsVisibilityTableFromContext(context));
    }
    
    /**
     * Fills items, flags, sections and limits from form data. It is the shared first half of both
     * QAFormData-based init overloads, and input values are parsed afterwards.
     */
    private void initByFormData(QAFormData data) {
        boInputMode = !data.getInputModeReadOnly();
        boShortcutPresent =data.shortcutPresent();
        
        this.updateItemsData(data.getFormItemsData());
        this.loadExtraScoreInfo(data.getExtraScoreItemsInfo());
        this.loadNonScoringInfo(data.getNonScoringItemsInfo());
        this.initSectionsInfo(data.getSectionLengths(),data.getSectionSumsAndWeights());

        this.populateLimitsInfo(data.getRatings());
    }
    
    /**
     * Order matters: section sums feed the totals, and band counts and completion read the status
     * and dependency columns set before this call.
     */
    private void commoninit() {
        updateSectionsScores();
        countIssues();
        calculateTotalScoreAndAvg();
        calculateMaxTotalScore();
        checkForFormCompleted();
    }

    // Init area scores, based on the popup initial visualization mode
    private void initSectionsInfo(LTable ltSectionLengths,LTable ltSectionsValues){
    	// iItemsIndex runs across all sections, so each section's items start where the previous
    	// section's ended.
    	int iItemsIndex=0;
        for (int nSection = 0; nSection<sectionsInfo.length; nSection++)
        {
        	sectionsInfo[nSection] = new SectionInfoRow();
        }
        // One column per section is expected, at most ten, because sectionsInfo has ten slots.
        for (int nSection = 0; nSection<ltSectionLengths.nCols(); nSection++)
        {
        	SectionInfoRow inforow=new  SectionInfoRow();
        	sectionsInfo[nSection] = inforow;
        	// Section n's stored sum and weight sit side by side in row 0, at columns 2n and 2n+1.
        	inforow.setNumeratorVal     (ltSectionsValues.getI(0,2*nSection));
        	inforow.setDenominatorVal   (ltSectionsValues.getI(0,2*nSection+1));
        	inforow.setSectionLength    (ltSectionLengths.getI(0,nSection));
        	//populate section data
            int sectionEnd = inforow.getSectionLength()+iItemsIndex;
            for (; iItemsIndex < sectionEnd; iItemsIndex++)
            {
            	// Adds nothing to the sums; this pass only folds each item's NA flag into
            	// sectionIsNA so display-mode averages can show "N/A".
            	inforow.cumulate(0,0,
                        (ltItemsData.getI(iItemsIndex,ITEM_MANDATORY_COL)!=0),
                        (ltItemsData.getI(iItemsIndex,ITEM_IS_EXTRASCORE_COL)!=0)
                         );
            }
        }
    }

    /**
     * Builds a four-row ratings table in the same layout as form data ratings: column 0 the
     * threshold, 1 the label, 2 the short label, read from QAE_r1 through QAE_r4.
     */
    private LTable generateLimitsTableFromContext(LContext context) {
        LTable ret = new LTable();
        for (int nRating=0; nRating<4; nRating++) {
            ret.putS(nRating, 0, context.getS("QAE_r"+(nRating+1)));
            ret.putS(nRating, 1, context.getS("QAE_r"+(nRating+1)+"_label"));
            ret.putS(nRating, 2, context.getS("QAE_r"+(nRating+1)+"_labelshort"));
            }
        return ret;
    }

    /**
     * Builds the four ltLimits rows. The top band's value column is always "100" whatever r4
     * holds, and each lower bound is the previous threshold plus one.
     */
    private void populateLimitsInfo(LTable ratings) {
        String r1=ratings.getS(0, 0);
        String r2=ratings.getS(1, 0);
        String r3=ratings.getS(2, 0);
        String r4=ratings.getS(3, 0);
        ltLimits.putS(LIMITS_ISSUE_ROW,     LIMITS_VALUE_COL,   r1);
        // Example: r1=40, r2=60, r3=80, r4=100 give ranges "0 - 40", "41 - 60", "61 - 80" and "81
        // - 100".
        ltLimits.putS(LIMITS_ISSUE_ROW,     LIMITS_VALUE_RANGE_COL,  "0 - " +r1 );
        ltLimits.putS(LIMITS_REQIM_ROW,     LIMITS_VALUE_COL,   r2);
        ltLimits.putS(LIMITS_REQIM_ROW,     LIMITS_VALUE_RANGE_COL,  (U.cint(r1) + 1) + " - " +r2 );
        ltLimits.putS(LIMITS_MEETEX_ROW,    LIMITS_VALUE_COL,   r3);
        ltLimits.putS(LIMITS_MEETEX_ROW,    LIMITS_VALUE_RANGE_COL,  (U.cint(r2) + 1) + " - " +r3 );
        // Fixed at 100, which calculateMaxTotalScore uses as the per-weight maximum.
        ltLimits.putS(LIMITS_EXCEED_ROW,    LIMITS_VALUE_COL,   "100");
        ltLimits.putS(LIMITS_EXCEED_ROW,    LIMITS_VALUE_RANGE_COL,  (U.cint(r3) + 1) + " - " +r4 ); 
        
        ltLimits.putS(LIMITS_ISSUE_ROW,     LIMITS_STRING_COL,          ratings.getS(0, 1));
        ltLimits.putS(LIMITS_REQIM_ROW,     LIMITS_STRING_COL,          ratings.getS(1, 1));
        ltLimits.putS(LIMITS_MEETEX_ROW,    LIMITS_STRING_COL,          ratings.getS(2, 1));
        ltLimits.putS(LIMITS_EXCEED_ROW,    LIMITS_STRING_COL,          ratings.getS(3, 1));
        
        ltLimits.putS(LIMITS_ISSUE_ROW,     LIMITS_SHORTSTRING_COL,     ratings.getS(0, 2));
        ltLimits.putS(LIMITS_REQIM_ROW,     LIMITS_SHORTSTRING_COL,     ratings.getS(1, 2));
        ltLimits.putS(LIMITS_MEETEX_ROW,    LIMITS_SHORTSTRING_COL,     ratings.getS(2, 2));
        ltLimits.putS(LIMITS_EXCEED_ROW,    LIMITS_SHORTSTRING_COL,     ratings.getS(3, 2));
        
        // Every band starts visible; initLimitsVisibility may override this afterwards.
        ltLimits.putS(LIMITS_ISSUE_ROW,     LIMITS_VISIBILITY_COL,  "true");
        ltLimits.putS(LIMITS_REQIM_ROW,     LIMITS_VISIBILITY_COL,  "true");
        ltLimits.putS(LIMITS_MEETEX_ROW,    LIMITS_VISIBILITY_COL,  "true");
        ltLimits.putS(LIMITS_EXCEED_ROW,    LIMITS_VISIBILITY_COL,  "true");
    }

    /**
     * Turns the four-character QAE_VisibleGroups flag string into one row of four "true"/"false"
     * cells.
     */
    private LTable generateLimitsVisibilityTableFromContext(LContext context) {
        LTable ret = new LTable();
        String rawValue=context.getS("QAE_VisibleGroups");
        // Any length other than four falls back to all bands visible.
        if (rawValue.length()!=4) {rawValue="YYYY";} //handle unset values safely
        rawValue = rawValue.toUpperCase();
            // Upper-casing first makes the match case-insensitive: "yNyy" gives true, false, true,
            // true. Any character other than Y means hidden.
            ret.putS(0, 0, (rawValue.charAt(0)=='Y'?"true":"false"));
            ret.putS(0, 1, (rawValue.charAt(1)=='Y'?"true":"false"));
            ret.putS(0, 2, (rawValue.charAt(2)=='Y'?"true":"false"));
            ret.putS(0, 3, (rawValue.charAt(3)=='Y'?"true":"false"));
        return ret;
    }

    /**
     * Copies the single row's four cells into the visibility column of ltLimits rows 0 to 3.
     */
    private void initLimitsVisibility(LTable limitrangeVisibility) {
        if(limitrangeVisibility==null) {return;}
        ltLimits.putS(0,    LIMITS_VISIBILITY_COL,    limitrangeVisibility.getS(0, 0));
        ltLimits.putS(1,    LIMITS_VISIBILITY_COL,    limitrangeVisibility.getS(0, 1));
        ltLimits.putS(2,    LIMITS_VISIBILITY_COL,    limitrangeVisibility.getS(0, 2));
        ltLimits.putS(3,    LIMITS_VISIBILITY_COL,    limitrangeVisibility.getS(0, 3));
    }


    /**
     * Recomputes every section's weighted sum and weight sum from the current item rows, and
     * raises the form-wide and per-section shortcut flags.
     */
    private void updateSectionsScores(){
        
        // Display-mode sections keep the sums loaded by initSectionsInfo.
        if (!boInputMode) { return; } //when in display mode, score is not tallied from single items
        
    	int i_itemValue,iItemsIndex=0,i_itemStatus,m_currentWeight,itemShortcut,itemShortcutSection;
    	boolean isNA, alldependenciesarinplace, isExtraScore,isNonScoring, sectionShortcutHit;
        for (int nSection=0; nSection<sectionsInfo.length; nSection++){
            
            // Computed before init(), which keeps sectionLength, so the item range of this section
            // is unaffected by the reset.
            int sectionEnd = sectionsInfo[nSection].getSectionLength()+iItemsIndex;

            sectionsInfo[nSection].init(); //clear all, then recalculate
            
            sectionShortcutHit=false;

            for (; iItemsIndex < sectionEnd; iItemsIndex++)
            {
                i_itemValue     =  ltItemsData.getI(iItemsIndex,ITEM_VALUE_COL);
                i_itemStatus    =  ltItemsData.getI(iItemsIndex,ITEM_STATUS_CODE_COL);
                m_currentWeight =  ltItemsData.getI(iItemsIndex,ITEM_WEIGHT_COL);

                itemShortcut    =  ltItemsData.getI(iItemsIndex,ITEM_SHORTCUT_COL);
                itemShortcutSection= ltItemsData.getI(iItemsIndex,ITEM_SESSION_SHORTCUT_COL);
                
                isNA            = (ltItemsData.getI(iItemsIndex,ITEM_MANDATORY_COL)!=0);
                
                // True when the item has no dependency rule or its rule is satisfied; the next
                // line also requires the item to be available.
                alldependenciesarinplace = (ltItemsData.getI(iItemsIndex,ITEM_DEPENDENT_RULE_SET_COL)!=0 && ltItemsData.getI(iItemsIndex,ITEM_DEPENDENT_STATUS_COL)!=0) || ltItemsData.getI(iItemsIndex,ITEM_DEPENDENT_RULE_SET_COL)==0;
                alldependenciesarinplace  = !isNA && alldependenciesarinplace;
                isExtraScore        = (ltItemsData.getI(iItemsIndex,ITEM_IS_EXTRASCORE_COL)!=0);
                isNonScoring        = (ltItemsData.getI(iItemsIndex,ITEM_IS_NONSCORING_COL)!=0);
                // A shortcut fires only for a classified, available, scoring item whose value is
                // at or below the lowest threshold (row 0, column 0). Example with r1=40: a
                // shortcut item scored 35 sets boShortcutPresent, and the total is later forced to
                // 0.
                if (itemShortcut!=0 && i_itemStatus !=0 && !isNA && !isNonScoring && i_itemValue<=ltLimits.getI(0, 0)) { boShortcutPresent=true; }
                // Same test for section shortcuts, but it only zeroes this section's sum after the
                // loop.
                if (itemShortcutSection!=0 && i_itemStatus !=0 && !isNA && !isNonScoring && i_itemValue<=ltLimits.getI(0, 0)) { sectionShortcutHit=true; }
                
                // Zero weight removes the item from both sums, so NA, hidden and non-scoring items
                // affect neither the score nor the average.
                if (isNA || !alldependenciesarinplace) { m_currentWeight = 0; } //if weight is null this item is not counted
                if (isNonScoring) {m_currentWeight   = 0;}
                // Example: value 70 with weight 3 adds 210 to the numerator and 3 to the
                // denominator; with weight 0 it adds nothing.
                sectionsInfo[nSection].cumulate((i_itemValue    *   m_currentWeight),
                        m_currentWeight,
                        isNA,
                        isExtraScore
                        ); 
            }
            // Applied after all items so the hit zeroes the whole section sum while its weight sum
            // remains.
            if (sectionShortcutHit) {sectionsInfo[nSection].reset();}
        }
    }

    /**
     * Produces a quoted string array such as ["a","b","c"] from one column, in row order; an empty
     * table gives [].
     */
    private String renderArrayFromTable(LTable in,int col) {
        StringBuffer sb = new StringBuffer();
        sb.append("[");
        for (int curRow=0; curRow<in.numRows(); curRow++) {
            sb.append("\"");
            sb.append(in.getS(curRow, col));
            sb.append("\"");
            if (curRow<(in.numRows()-1)) {
                sb.append(",");
            }
        }
        sb.append("]");
        return sb.toString();
    }
    
    /**
     * Produces an unquoted numeric array such as [1,2,3] from one column, reading each cell with
     * getI.
     */
    private String renderIntArrayFromTable(LTable in,int col) {
        StringBuffer sb = new StringBuffer();
        sb.append("[");
        for (int curRow=0; curRow<in.numRows(); curRow++) {
            sb.append(in.getI(curRow, col));
            if (curRow<(in.numRows()-1)) {
                sb.append(",");
            }
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * Pairs each row's value with one more than the previous row's value, the first pair starting
     * at 0. Example: 40, 60, 80, 100 render as "[ [0,40], [41,60], [61,80], [81,100] ]".
     */
    private String renderRatingsBoundariesAsPairArray(LTable in,int col){
        StringBuffer sb = new StringBuffer();
        sb.append("[ ");
        for (int curRow=0; curRow<in.numRows(); curRow++) {
            int begin=0;
            if (curRow!=0) {begin=in.getI(curRow-1, col)+1;}
            int end=in.getI(curRow, col);
            sb.append("[").append(begin).append(",").append(end).append("]");
            if (curRow!=(in.numRows()-1)) {
                sb.append(",");
            }
            sb.append(" ");
        }
        sb.append("]");
        return sb.toString();
    }
    
    /**
     * Produces unquoted booleans such as "[ true, false, true, true ]".
     */
    private String renderRatingsGroupVisibilityAsArray(LTable in,int col) {
        StringBuffer sb = new StringBuffer();
        sb.append("[ ");
        for (int curRow=0; curRow<in.numRows(); curRow++) {
            String cell=in.getS(curRow, col);
            // Cells that are empty or not "true"/"false" (case-insensitive) are shown as true;
            // valid cells keep their original case.
            if (cell.isEmpty() || (cell.compareToIgnoreCase("false")!=0 && cell.compareToIgnoreCase("true")!=0)) { cell="true";}
            sb.append(cell);
            if (curRow!=(in.numRows()-1)) {
                sb.append(",");
            }
            sb.append(" ");
        }
        sb.append("]");
        return sb.toString();
    }
    
    /**
     * Copies the source rows into ltItemsData, skipping rows whose code (source column 1) is
     * empty. Kept rows are packed, so a row's position can be lower than its source row index.
     */
    private void updateItemsData(LTable items) {
        String sCode;
        int pos=0;
        for (int curRow=0; curRow<items.numRows(); curRow++) {
            // Source columns used: 1 code, 3 value, 4 NA flag, 5 type, 6 ranges, 7 weight, 8
            // shortcut, 9 mandatory, 10 section shortcut.
            sCode=items.getS(curRow, 1);
            if (sCode.length()>0) {
            	ltItemsData.putS    (pos,ITEM_CODE_COL,      sCode);
            	ltItemsData.putI    (pos,ITEM_POS_COL,       pos);
            	ltItemsData.putS    (pos,ITEM_WEIGHT_COL,    items.getS(curRow,  7));
            	ltItemsData.putS    (pos,ITEM_SHORTCUT_COL,  (items.getI(curRow,  8))!=0?"1":"0");
            	ltItemsData.putS    (pos,ITEM_VALUE_COL,     items.getS(curRow,  3));
            	ltItemsData.putS    (pos,ITEM_MANDATORY_COL,items.getS(curRow,  4));
            	ltItemsData.putS    (pos,ITEM_IS_MANDATORY_COL,items.getS(curRow,  9));
            	ltItemsData.putS    (pos,ITEM_SESSION_SHORTCUT_COL, (items.getI(curRow,  10))!=0?"1":"0");
                ltItemsData.putS    (pos,ITEM_TYPE,          items.getS(curRow, 5));
                ltItemsData.putS    (pos,ITEM_RANGES,        items.getS(curRow, 6));
                pos++;
            }
        }
        // Rebuilt from the packed rows. With duplicate codes, the later row wins the map entry.
        this.itemCodeToPosition=new HashMap(ltItemsData.numRows());
        for (int i=0;i<ltItemsData.numRows();i++) {
            String key=ltItemsData.getS(i, ITEM_CODE_COL);
            int value=ltItemsData.getI(i, ITEM_POS_COL);
            // Stored as Long, which is why the dependency lookups cast the map value to Long.
            itemCodeToPosition.put(key,(long)value);
        }
    }

  

    // parse data values from input map, and validating them
    private void parseInputDataValues(HashMap<String,ItemValue> inputDataHM) {
        // Only in input mode; items absent from the map keep the value and NA flag loaded from
        // form data.
        if (boInputMode && inputDataHM!=null) {
            for (String itemCode:inputDataHM.keySet()) {
                ItemValue item=inputDataHM.get(itemCode);
                if (item!=null) {
                    for (int i=0;i<ltItemsData.numRows();i++) {
                        // Codes match case-insensitively here and only the first matching row is
                        // updated. The NA request is ignored for items flagged mandatory.
                        if (ltItemsData.getS(i, ITEM_CODE_COL).compareToIgnoreCase(itemCode)==0) {
                            insertScoreValue(i, item.getValue(),(item.getMandatory() && ltItemsData.getI(i, ITEM_IS_MANDATORY_COL )==0),
                                    (ltItemsData.getI(i,ITEM_IS_EXTRASCORE_COL)!=0)
                                    );
                            break;
                        }
                    }
                }
            }
        }
    }

    // parse data values from input context, and validating them
    private void parseInputDataValuesFromContext(LContext inputCtx) {
        // Unlike the map variant this runs in either mode and rewrites every item, so an item
        // whose QAE_item_ key yields an empty string ends up with an empty value.
        if (inputCtx==null) {return;}
        String str;
        for (int i = 0; i<ltItemsData.numRows(); i++) {
            str="QAE_item_"+ltItemsData.getS(i, ITEM_CODE_COL);
            String strMandatory="QAE_item_mdty_"+ltItemsData.getS(i, ITEM_CODE_COL);
            // The NA checkbox counts as set when its value is "true" or "on", and only for items
            // not flagged mandatory.
            insertScoreValue(i,inputCtx.getS(str),((inputCtx.getS(strMandatory).compareToIgnoreCase("true")==0 ||
                                                    inputCtx.getS(strMandatory).compareToIgnoreCase("on")==0) &&
                                                   ltItemsData.getI(i, ITEM_IS_MANDATORY_COL )==0),
                                                  (ltItemsData.getI(i,ITEM_IS_EXTRASCORE_COL)!=0)
                                                  );
        }
    }

    // Actual parsing and validation of items value
    private void insertScoreValue(int position,String sVal,boolean mandatory,boolean isExtraScore) {
        String parsedValue="";
        // Only an unsigned digit string passes; "-5", "7.5" and "" are all stored as an empty
        // value.
        if ((sVal.length()!=0) && Pattern.matches("^\\d*$", sVal)) {
            int itemVal = U.cint(sVal);
            // The accepted range is 0 to 100, or 0 to 120 for extra-score items. Example: "110" is
            // kept for an extra-score item and cleared for any other.
            if(itemVal>=0 && itemVal<=(isExtraScore?120:100)) {
                parsedValue=(""+itemVal);
            }
        }
        // The NA flag is written even when the value is rejected, so an item can be NA with no
        // value.
        ltItemsData.putS(position, ITEM_VALUE_COL, parsedValue);
        ltItemsData.putI(position, ITEM_MANDATORY_COL,(mandatory?1:0));
    }

    // Update items value and score state
    private void updateItemsValueAndStatus() {
        // Assigns each item its band label, status code and color from its value and the ltLimits
        // thresholds, plus a background color marking unanswered items.
        for (int i=0; i<ltItemsData.numRows(); i++) {
        	boolean isNonScoring = (ltItemsData.getI(i,ITEM_IS_NONSCORING_COL)!=0);
            String itemValue=ltItemsData.getS(i, ITEM_VALUE_COL);
            // Unanswered or NA items get "?" (or a blank for non-scoring items) and no status code
            // is written, so they keep their earlier code.
            if (itemValue.length()==0 || ltItemsData.getI(i,ITEM_MANDATORY_COL)==1){ // not defined or inserted score with Not Available mandatory flag
                ltItemsData.putS (i,ITEM_STATUS_COL,        (isNonScoring?"&nbsp;":"?"));
                ltItemsData.putS(i,ITEM_STATUS_COLOR_COL,   "black");
            } else{
            	int itemVal=ltItemsData.getI(i, ITEM_VALUE_COL);
                String sLabel="",sColor="black";
                int nIndex=0;
                // Bands are tested in ascending order with inclusive upper limits. Example with
                // 40/60/80: 55 fails the first test and passes the second, giving code 2, the
                // second band's label and darkorange.
                if(itemVal<=ltLimits.getI(0, LIMITS_VALUE_COL))         {nIndex=1;sLabel=ltLimits.getS(0, LIMITS_STRING_COL);sColor="red";}
                    else if (itemVal<=ltLimits.getI(1, LIMITS_VALUE_COL))   {nIndex=2;sLabel=ltLimits.getS(1, LIMITS_STRING_COL);sColor="darkorange";}
                    else if (itemVal<=ltLimits.getI(2, LIMITS_VALUE_COL))   {nIndex=3;sLabel=ltLimits.getS(2, LIMITS_STRING_COL);sColor="blue";}
                    else                                   {nIndex=4;sLabel=ltLimits.getS(3, LIMITS_STRING_COL);sColor="green";}
                // Non-scoring items keep their code and color but show no label.
                if (isNonScoring) {sLabel = "&nbsp;";}
                ltItemsData.putS (i,ITEM_STATUS_COL,        sLabel);
                ltItemsData.putI(i,ITEM_STATUS_CODE_COL,    nIndex);
                ltItemsData.putS (i,ITEM_STATUS_COLOR_COL,  sColor);
            }

            // Update background color
            String backgroundColor = "yellow";
            // Yellow marks items that still need an answer; any value or an NA flag makes the
            // background transparent.
            if (itemValue.length()!=0 || ltItemsData.getI(i,ITEM_MANDATORY_COL)==1) {
            	backgroundColor = "transparent";
            }
            ltItemsData.putS(i, ITEM_BACKGROUND_COLOR_COL, backgroundColor);
        }
    }

    // Update number of issues
    private void countIssues() {
        // Adds one to the band counter in ltLimits for each scoring item whose rule is absent or
        // satisfied. Items with status code 0 match no case and are not counted.
        for (int i=0; i<ltItemsData.numRows(); i++) {
            boolean isNonScoring = (ltItemsData.getI(i,ITEM_IS_NONSCORING_COL)!=0);
            if (!isNonScoring) {
                boolean thisRuleSet =       (ltItemsData.getI(i,ITEM_DEPENDENT_RULE_SET_COL)!=0);
                boolean thisRuleStatus =    (ltItemsData.getI(i,ITEM_DEPENDENT_STATUS_COL)!=0);
                // Items hidden by an unmet dependency rule are excluded from the counts.
                boolean thisRuleApplied = (thisRuleSet && thisRuleStatus) || (!thisRuleSet);
                if (thisRuleApplied) {
                    switch (ltItemsData.getI(i, ITEM_STATUS_CODE_COL)) {
                        case ITEM_STATUS_ISSUE:
                            // The counter is incremented in place, so it relies on ltLimits
                            // starting from an empty count column for this instance.
                            ltLimits.putI(LIMITS_ISSUE_ROW, LIMITS_ITEMS_COL, ltLimits.getI(0, LIMITS_ITEMS_COL)+1);
                            break;
                        case ITEM_STATUS_REQIM:
                            ltLimits.putI(LIMITS_REQIM_ROW, LIMITS_ITEMS_COL, ltLimits.getI(1, LIMITS_ITEMS_COL)+1);
                            break;
                        case ITEM_STATUS_MEETEX:
                            ltLimits.putI(LIMITS_MEETEX_ROW,LIMITS_ITEMS_COL, ltLimits.getI(2, LIMITS_ITEMS_COL)+1);
                            break;
                        case ITEM_STATUS_EXCEED:
                            ltLimits.putI(LIMITS_EXCEED_ROW,LIMITS_ITEMS_COL, ltLimits.getI(3, LIMITS_ITEMS_COL)+1);
                            break;
                    }
                }
            }
        }
    }

    // Load the items that are to be evaluated as extrascores,
    // and set the isExtraScore flag in ltItemsData
    private void loadExtraScoreInfo(LTable p_ltExtraScoreInfo) {
        // A temporary QAFormInfo indexes the attribute table by item code so each item can be
        // looked up by its code.
        QAFormInfo tmpFormInfo = new QAFormInfo();
        tmpFormInfo.loadItemsAttributes(p_ltExtraScoreInfo, "extrascore");
        String pref;
        for (int i = 0; i<ltItemsData.numRows(); i++) {
            pref = ltItemsData.getS(i, ITEM_CODE_COL);
            pref = tmpFormInfo.fetchItemAttribute(pref, "extrascore");
            // "1" must match exactly, while "true" matches in any case. Flags are only ever set
            // here, never cleared.
            if (pref.compareTo("1")==0 || pref.compareToIgnoreCase("true")==0) { ltItemsData.putS(i,ITEM_IS_EXTRASCORE_COL,"1");} 
        }
    }

    // Load the items that are to be evaluated as non-scoring,
    // set the isNonScoring flag in ltItemsData and clear their shortcut flags
    private void loadNonScoringInfo(LTable p_ltNonScoringInfo) {
        // Same lookup as loadExtraScoreInfo, for the nonscoring attribute.
        QAFormInfo tmpFormInfo = new QAFormInfo();
        tmpFormInfo.loadItemsAttributes(p_ltNonScoringInfo, "nonscoring");
        String pref;
        for (int i = 0; i<ltItemsData.numRows(); i++) {
            pref = ltItemsData.getS(i, ITEM_CODE_COL);
            pref = tmpFormInfo.fetchItemAttribute(pref, "nonscoring");
            if (pref.compareTo("1")==0 || pref.compareToIgnoreCase("true")==0) { 
                ltItemsData.putS(i,ITEM_IS_NONSCORING_COL,"1");
                // Both shortcut flags are cleared so a non-scoring item can never trigger a form
                // or section shortcut.
                ltItemsData.putS(i,ITEM_SHORTCUT_COL,"0");
                ltItemsData.putS(i,ITEM_SESSION_SHORTCUT_COL,"0");                
            } 
        }
    }
    
    // Get the current value of the item at 'position'
    public String getItemValue(int position) {
        // Returns the literal text "NULL" for a position past the last row, an NA item, or an item
        // hidden by its dependency rule; otherwise it returns the stored value, which may be
        // empty.
        String itemVal="NULL";
        if(position>=ltItemsData.numRows()) {return itemVal;}
        
        boolean isNA= (ltItemsData.getI(position,ITEM_MANDATORY_COL)!=0);
        if (isNA) { return itemVal;}
        boolean thisruleset=(ltItemsData.getI(position, ITEM_DEPENDENT_RULE_SET_COL)!=0);
        boolean thisruleonstatus = (ltItemsData.getI(position, ITEM_DEPENDENT_STATUS_COL)!=0);
        if (thisruleset && !thisruleonstatus) { return itemVal; }
        
        // return the raw stored value
        itemVal=ltItemsData.getS(position, ITEM_VALUE_COL);
        
        return itemVal;
    }
    
    // if rule set re-evaluates all item status based on the dependencies
    private void updateDependentItemsStatuses(LTable ruleset) {
        // Sets each item's rule-present and visibility flags from its dependency rule. It reads
        // the status codes set by updateItemsValueAndStatus, so it must run after it and before
        // commoninit.
        QAFormInfo tmpFormInfo = new QAFormInfo();
        tmpFormInfo.loadItemsAttributes(ruleset, "rule");
        for (int currentPos = 0; currentPos<ltItemsData.numRows(); currentPos++) {
            // Every item starts visible with no rule; only a parsable rule that names a known item
            // changes this.
            ltItemsData.putI(currentPos,ITEM_DEPENDENT_STATUS_COL,1);
            ltItemsData.putI(currentPos,ITEM_DEPENDENT_RULE_SET_COL,0);
            
            String itemCode = ltItemsData.getS(currentPos,ITEM_CODE_COL);
            
            String unparsedExpr = tmpFormInfo.fetchItemAttribute(itemCode, "rule");
            
            boolean ruleIsParsable=true;
            QADepRuleAlgExpression currentDependentRuleExpr=new QADepRuleAlgExpression();
            
            // Parse the dependentRuleExpr
            try { currentDependentRuleExpr.impostaEspr(unparsedExpr,0); }
                catch (TechException ex) { ruleIsParsable=false;}
            
            // do we have an active rule for this item?
            String itemDepTo = currentDependentRuleExpr.getItemCodeToken();
            // An unparsable rule, or one naming a code not in itemCodeToPosition, leaves the item
            // visible and rule-free.
            if (ruleIsParsable && this.itemCodeToPosition.containsKey(itemDepTo)) { 
                ltItemsData.putI(currentPos,ITEM_DEPENDENT_RULE_SET_COL,1);
                int depItem = ((Long)itemCodeToPosition.get(itemDepTo)).intValue();
                int depItemValue = ltItemsData.getI(depItem,ITEM_VALUE_COL);
                // The referenced item must have been classified (status code not 0), and its value
                // must satisfy the rule expression's withVal check.
                boolean visible=(ltItemsData.getI(depItem,ITEM_STATUS_CODE_COL)!=0 && currentDependentRuleExpr.withVal(depItemValue));
                // The referenced item's own rule chain must also hold, so an item is hidden
                // whenever any ancestor in its chain is hidden.
                if (visible) { visible &= checkDependentItemsTreeStatus(itemDepTo,tmpFormInfo,0); }
                
                ltItemsData.putI(currentPos,ITEM_DEPENDENT_STATUS_COL,(visible?1:0));
            }
        }
    }
    
    // in a matryoshka doll, evaluate if this status has a rule and if it is valid
    private boolean checkDependentItemsTreeStatus(String code, QAFormInfo tmpFormInfo, int indent) {
        
        // Caps the chain at 100 levels, so circular rules such as A on B and B on A end as not
        // visible instead of recursing forever.
        if (indent>=100) {return false;}
        
        String  unparsedExpr = tmpFormInfo.fetchItemAttribute(code, "rule");
        
        boolean ruleIsParsable=true;

        QADepRuleAlgExpression currentDependentExpr=new QADepRuleAlgExpression();
            
        // Parse the dependentRuleExpr
        try { currentDependentExpr.impostaEspr(unparsedExpr,0); }
            catch (TechException ex) { ruleIsParsable=false;}
            
        // do we have an active rule for this item?
        String depProp = currentDependentExpr.getItemCodeToken();
        if (ruleIsParsable && this.itemCodeToPosition.containsKey(depProp)) { 
            int depItem = ((Long)itemCodeToPosition.get(depProp)).intValue();
            int depItemValue = ltItemsData.getI(depItem,ITEM_VALUE_COL);
            // Example chain: C depends on B, and B depends on A. This level checks that A is
            // classified and satisfies B's expression, then recurses on A.
            if (ltItemsData.getI(depItem,ITEM_STATUS_CODE_COL)==0)          { return false; }
            if (!(currentDependentExpr.withVal(depItemValue)))   { return false; }
            
            // we have a valid expression to sustain the chain
            return checkDependentItemsTreeStatus(depProp,tmpFormInfo,(indent+1));

        }
        
        // No active rule for this code ends the chain as satisfied.
        return true;
    }
    
    // Update the total score and total average
    private void calculateTotalScoreAndAvg() {
        totalScore   = 0;
        totalAvg     = 0;

        // With a triggered shortcut the total score and average both stay 0.
        if (boShortcutPresent)   { return; } // don't consider values of item below threshold in calculation IF enabled
        int total      = 0;
        int totalLenght  = 0;
        int nSectionNumerator=0;
        int nSectionDenominator=0;
        for (int nSection=0; nSection<sectionsInfo.length; nSection++) {
            
            nSectionNumerator   = sectionsInfo[nSection].getNumeratorVal();
            nSectionDenominator = sectionsInfo[nSection].getDenominatorVal();
            
            total       += nSectionNumerator;
            totalLenght += nSectionDenominator;
        }
        totalScore      = total;
        // Example: sections (220, 3) and (150, 2) give total 370 and weight 5, so the average is
        // 74.0. A zero weight sum yields 0.
        totalAvg        = (totalLenght!=0?((float)total/(float)totalLenght):0);
    }

    // Update maximum obtainable score
    private void calculateMaxTotalScore() {
        maxTotalScore = 0;
        // Always 100, because populateLimitsInfo fixes the top band's value column.
        int highLimit = ltLimits.getI(LIMITS_EXCEED_ROW, LIMITS_VALUE_COL);
        for (int i=0; i<ltItemsData.numRows(); i++) {
            boolean isNA = ltItemsData.getI(i, ITEM_MANDATORY_COL)!=0;
            boolean thisRuleSet =       ltItemsData.getI(i,ITEM_DEPENDENT_RULE_SET_COL)!=0;
            boolean thisRuleStatus =    ltItemsData.getI(i,ITEM_DEPENDENT_STATUS_COL)!=0;
            boolean thisRuleApplied = ((thisRuleSet && thisRuleStatus) || (!thisRuleSet));
            boolean isExtraScore = (ltItemsData.getI(i, ITEM_IS_EXTRASCORE_COL)!=0);
            boolean isNonScoring = (ltItemsData.getI(i, ITEM_IS_NONSCORING_COL)!=0);
            // Only available, visible, regular items count, and their value is ignored. Example:
            // weights 2 and 3 give 2*100 + 3*100 = 500.
            if (!isNA && thisRuleApplied && !isExtraScore  && !isNonScoring) {
                int weight = ltItemsData.getI(i, ITEM_WEIGHT_COL);
                maxTotalScore += 1*(weight*highLimit);
            }
        }
    }
    
    private void checkForFormCompleted() {
        // Starts true and is ANDed per item, so a form with no items counts as complete unless the
        // QA_TRACK check below fails.
        boFormCompleted=true;
        for (int i=0;i<ltItemsData.numRows();i++) {
            int     itemStatusCode =    ltItemsData.getI(i, ITEM_STATUS_CODE_COL);
            int     itemIsNA =          ltItemsData.getI(i, ITEM_MANDATORY_COL);
            boolean isNonScoring =      (ltItemsData.getI(i, ITEM_IS_NONSCORING_COL)!=0);
            boolean thisRuleSet =       (ltItemsData.getI(i, ITEM_DEPENDENT_RULE_SET_COL)!=0);
            boolean thisRuleStatus =    (ltItemsData.getI(i, ITEM_DEPENDENT_STATUS_COL)!=0);
            
            // Without a rule, an item is complete when classified or NA. With a rule, it is also
            // complete whenever the rule hides it.
            boolean a=(!thisRuleSet && ((itemStatusCode!=0)||(itemIsNA!=0)));
            boolean b=(thisRuleSet && ((thisRuleStatus && ((itemStatusCode!=0)||(itemIsNA!=0)))||(!thisRuleStatus)));
            boFormCompleted=boFormCompleted&&(a||b);
        }
        // When a user is known, completion also requires the QA_TRACK key.
        if (oU!=null) {
            boFormCompleted=boFormCompleted&&oU.hasKey("QA_TRACK");
        }
    }
    
    // =========================================[OUTPUT HTML AREA]======================
    
    public String renderSectionsLengths()     { LTable tmp=new LTable();
                                                // All render methods of sections emit exactly ten
                                                // entries, one per sectionsInfo slot, including
                                                // unused sections of length 0.
                                                for(int i=0; i<10; i++)
                                                tmp.putI(i, 0, this.sectionsInfo[i].getSectionLength());
                                                return renderIntArrayFromTable(tmp,0);
                                            }
        
    public String renderSectionsNumerators()     { LTable tmp=new LTable();
                                                for(int i=0; i<10; i++)
                                                tmp.putI(i, 0, this.sectionsInfo[i].getNumeratorVal());
                                                return renderIntArrayFromTable(tmp,0);
                                            }
    
    public String renderSectionsAverages()    { LTable tmp=new LTable();
                                                for(int i=0; i<10; i++)
                                                tmp.putS(i, 0, this.sectionsInfo[i].getSectionAverage(oDec));
                                                return renderArrayFromTable(tmp,0);
                                            }
    
    public String renderShortcuts()         { return renderArrayFromTable(      ltItemsData, ITEM_SHORTCUT_COL); }
    
    public String renderItemsStatus()       { return renderArrayFromTable(      ltItemsData, ITEM_STATUS_COL); }
    
    public String renderItemsStatusColor()  { return renderArrayFromTable(      ltItemsData, ITEM_STATUS_COLOR_COL); }
    
    public String renderLimitsValues()      { return renderArrayFromTable(      ltLimits,    LIMITS_VALUE_COL);}
    
    public String renderItemsWeight()       { return renderArrayFromTable(      ltItemsData, ITEM_WEIGHT_COL);}
    
    // in this case, do not use de shortLabels / show the regular ones
    public String renderLimitsNames()       { return renderArrayFromTable(      ltLimits,    LIMITS_STRING_COL);}
    
    /**
     * Same color order as the bands chosen in updateItemsValueAndStatus, so index n matches status
     * code n+1.
     */
    public String renderLimitsColors()      { LTable tmp=new LTable();
                                                tmp.putS(0, 0, "red");
                                                tmp.putS(1, 0, "darkorange");
                                                tmp.putS(2, 0, "blue");
                                                tmp.putS(3, 0, "green");
                                                return renderArrayFromTable(tmp, 0);
                                            }
    
    public String renderLimitsRanges()      { return renderArrayFromTable(      ltLimits,    LIMITS_VALUE_RANGE_COL);}   
    
    /**
     * Uses the value column, whose top row is always 100, so the last pair always ends at 100.
     */
    public String renderRatingsBoundaries() { return renderRatingsBoundariesAsPairArray(ltLimits, LIMITS_VALUE_COL);}
    
    /**
     * Reads the visibility flags set by populateLimitsInfo and initLimitsVisibility.
     */
    public String renderRatingsGroupsVisibilityStatus()      { return renderRatingsGroupVisibilityAsArray(  ltLimits, LIMITS_VISIBILITY_COL);}
    
    public String renderLimitsCounts()      { return renderIntArrayFromTable(   ltLimits,    LIMITS_ITEMS_COL); }
    
    public String renderItemsCode()         { return renderArrayFromTable(ltItemsData, ITEM_CODE_COL); }
    
    public String renderItemsPositions()    { return renderIntArrayFromTable(   ltItemsData, ITEM_POS_COL); }
    
    public String renderItemsBackgroundColor(){ return renderArrayFromTable(    ltItemsData, ITEM_BACKGROUND_COLOR_COL); }
    
    public String renderItemsMandatoryBoxVal(){ return renderIntArrayFromTable( ltItemsData, ITEM_MANDATORY_COL); }
    
    public String renderItemsVisibilityStatus()          { return renderIntArrayFromTable(    ltItemsData, ITEM_DEPENDENT_STATUS_COL); }
    
    public String renderItemNonScoringStatus()          { return renderIntArrayFromTable(    ltItemsData, ITEM_IS_NONSCORING_COL); }
    
    /**
     * Reads values with getI, so items stored as empty text are rendered by LTable's numeric
     * conversion, not as empty strings.
     */
    public String  renderItemsVals()         {
        return renderIntArrayFromTable(ltItemsData, ITEM_VALUE_COL);
    }
    
    public String renderTotalScore()        { return (""+totalScore);   }
    
    public String renderMaxTotalScore()     { return (""+maxTotalScore);}
    
    public String renderTotalAvg()          {
        // Uses the decoder when one was supplied, matching how the section averages are formatted.
        return (oDec!=null?U.formattaNumero(totalAvg,NUMBER_PRECISION, oDec):U.formattaNumero(totalAvg,NUMBER_PRECISION));
                                            }
    
    public String renderFormCompleted()  {return (boFormCompleted?"1":"0");}
    
    public String renderFormDeleted()  {return (boFormDeleted?"1":"0");}
    
    // ================================[OTHERS]====================================
    public int    getSectionScore(int iSection)     {     return sectionsInfo[iSection].getNumeratorVal();        }
    
    /**
     * iSection must be 0 to 9; the result is "N/A" for all-NA or empty sections.
     */
    public String getSectionAverage(int iSection)   {     return sectionsInfo[iSection].getSectionAverage(oDec);  }
    
    public int    getSectionWeight(int iSection)    {     return sectionsInfo[iSection].getDenominatorVal();}
    
    public boolean isShortcutPresent()              {     return boShortcutPresent; }
    
    /**
     * Copies the computed state into a QAForm transfer object: one QAItem per item row in position
     * order, one QARating per ltLimits row, ten QASections, and the totals as text.
     */
    public QAForm asQAForm() {
        QAForm form = new QAForm();

        // Items
        ArrayList items=new ArrayList();
        // The raw rows() list is cast to LRow rows to iterate it.
        for (LRow row:(List<LRow>)(List)ltItemsData.rows()) {
            QAItem qa=new QAItem(row.getS(ITEM_CODE_COL),row.getS(ITEM_VALUE_COL));
            qa.setWeight(row.getI(ITEM_WEIGHT_COL));
            qa.setSectionShortcut(row.getI(ITEM_SESSION_SHORTCUT_COL)==1);
            qa.setShortcut(row.getI(ITEM_SHORTCUT_COL)==1);
            qa.setStatus(row.getI(ITEM_STATUS_CODE_COL));
            qa.setStatusLabel(row.getS(ITEM_STATUS_COL));
            qa.setMandatory(row.getI(ITEM_IS_MANDATORY_COL)==1);
            // setNa takes the ITEM_MANDATORY_COL flag, while setMandatory takes
            // ITEM_IS_MANDATORY_COL.
            qa.setNa(row.getI(ITEM_MANDATORY_COL)==1);
            qa.setExtraScore(row.getI(ITEM_IS_EXTRASCORE_COL)==1);
            qa.setNonScoring(row.getI(ITEM_IS_NONSCORING_COL)==1);
            qa.setValueType(row.getS(ITEM_TYPE));
            qa.setDdRanges(row.getS(ITEM_RANGES));
            qa.setHasDependencyRule(row.getI(ITEM_DEPENDENT_RULE_SET_COL)==1);
            qa.setDependencyRuleStatus(row.getI(ITEM_DEPENDENT_STATUS_COL)==1);
            items.add(qa);
        }
        form.setItems(items);

        // Rating
        ArrayList ratings = new ArrayList();
        // Four rows in band order; a rating's visibility is true only when its cell reads "true"
        // in any case.
        for (int i=0; i<ltLimits.numRows(); i++) {
            ratings.add(new QARating(ltLimits.getS(i, LIMITS_VALUE_COL),
                                     ltLimits.getS(i, LIMITS_VALUE_RANGE_COL),
                                     ltLimits.getS(i, LIMITS_STRING_COL),
                                     ltLimits.getS(i, LIMITS_SHORTSTRING_COL),
                                     ltLimits.getI(i, LIMITS_ITEMS_COL),
                                     ltLimits.getS(i, LIMITS_VISIBILITY_COL).equalsIgnoreCase("true")
                                     ));
        }
        form.setRatings(ratings);

        // Sections
        ArrayList sections = new ArrayList();
        // Sums and weights are passed as text, and the average uses the same decoder formatting as
        // the render methods.
        for (int i=0; i<10; i++) {
            QASection qs=new QASection();
            qs.setAverage(sectionsInfo[i].getSectionAverage(oDec));
            qs.setSum(""+sectionsInfo[i].getNumeratorVal());
            qs.setWeight(""+sectionsInfo[i].getDenominatorVal());
            qs.setLength(""+sectionsInfo[i].getSectionLength());
            sections.add(qs);
        }
        form.setSections(sections);

        // Total
        form.setTotSum(renderTotalScore());
        // Totals reuse the render methods, so they match the strings sent to the page.
        form.setTotMaxSum(renderMaxTotalScore());
        form.setAverage(renderTotalAvg());


        return form;
    }

}

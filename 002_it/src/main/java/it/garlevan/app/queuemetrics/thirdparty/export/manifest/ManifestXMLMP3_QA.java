/*
 * Adds ID3v2.3 tags to every exported mp3 file on top of the XML manifest built by the parent
 * class. renderManifest reads the comments language and lets the superclass render the XML. It
 * then builds a per-call cache of QA grading text from the database, and finally tags each listed
 * mp3 using that cache. The cache is shared between the two steps, so retrieval must run before
 * tagging. Any tagging error messages are appended after the XML in the returned string.
 */
package it.garlevan.app.queuemetrics.thirdparty.export.manifest;

import it.garlevan.app.queuemetrics.caricamento.DataObjects.QAPopupDO;
import it.garlevan.app.queuemetrics.configurazione.QAFormData;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;

import org.blinkenlights.jid3.ID3Exception;
import org.blinkenlights.jid3.MP3File;
import org.blinkenlights.jid3.v2.COMMID3V2Frame;
import org.blinkenlights.jid3.v2.ID3V2_3_0Tag;
import org.blinkenlights.jid3.v2.TLENTextInformationID3V2Frame;
import org.blinkenlights.jid3.v2.TRCKTextInformationID3V2Frame;
import org.blinkenlights.jid3.v2.TRDATextInformationID3V2Frame;
import org.blinkenlights.jid3.v2.USLTID3V2Frame;

/**
 * Generate an XML manifest, tagging mp3 files
 */
public class ManifestXMLMP3_QA extends ManifestXML {

  /**
   * Per-call QA text shared from retrieval to tagging; both fields start empty so calls without QA
   * rows still concatenate cleanly.
   */
  private static class QACallInfo {
    public String qaInfoString = "";
    public String formComments = "";
  }
  
  /**
   * Keyed by call unique id and rebuilt from scratch by each retrieval pass.
   */
  private HashMap qaInfoHash = new HashMap();
  private String commentsLanguage = "";
  
  public ManifestXMLMP3_QA() {
    super();
  }
  
  /** Prepare the manifest */
  public String renderManifest() throws IOException, TechException {
    // Defaults to "eng"; any other value makes tagging add a second, localized copy of the comment
    // and QA frames.
    commentsLanguage = oProps.getS("default.jobmanifest_language", "eng");
    
    String xml = super.renderManifest();
    // Must precede tagging, which only reads the cache and never queries QA data itself.
    retrieveQAInfoForAllFiles();
    String msg = tagAllMp3Files();
    return xml + msg;
  }
  
  /** Escapes a value for use inside a single-quoted SQL literal */
  private static String sqlEscape(String s) {
    // Doubles backslashes, then single quotes; for example a\b's becomes a\\b''s, and null passes
    // through unchanged.
    return s == null ? null : s.replace("\\", "\\\\").replace("'", "''");
  }
  
  private void retrieveQAInfoForAllFiles() throws TechException {
    qaInfoHash = new HashMap();
    // Build the QA info hashmap
    for (int i = 0; i < arListOfFiles.size(); i++) {
      CallItemInfo cii = (CallItemInfo) arListOfFiles.get(i);

      // Is QA info present for this call?
      if (cii.callInfo.qaInfoPresent) {
        String key = cii.callInfo.uniqueId;
        // A call listed under several file entries is queried only once.
        if (!qaInfoHash.containsKey(key)) {
          // Retrieve the QA information from the database
          String sql = "SELECT D.qadata_id, D.form_id, F.nome_form  FROM `qa_data` AS D, "+
            "qa_forms as F WHERE `call_id` = '"+sqlEscape(key)
            +"' AND D.form_id = F.form_id";

          LTable lt = SQL.selectLt(conn, sql);
          QACallInfo qaci = new QACallInfo();
          for (int j = 0; j < lt.numRows(); j++) {

            int destData = lt.getI(j, 0);
            int qaformid = lt.getI(j, 1);
            String qaformname = lt.getS(j, 2);
            QAFormData qafd = new QAFormData();
            qafd.init(conn, qaformid, destData, j == 0);

            QAPopupDO qapdo = new QAPopupDO();
            qapdo.init(qafd, null, oDec);

            String strDate = U.gtData(oDec.k("dateformat_date"), U.stringToDate(qafd.getTrackDate(), "yyyy-MM-dd HH:mm:ss"));
            String strTime = U.gtData(oDec.k("dateformat_time"), U.stringToDate(qafd.getTrackDate(), "yyyy-MM-dd HH:mm:ss"));
            String strAgent = qafd.getTrackAgent();
            // The average is wrapped in double quotes, for example "85.0".
            String strPercent = "\""+qapdo.renderTotalAvg()+"\"";

            qaci.qaInfoString += qaformname + " - Track Date: " + strDate + ", " + strTime + " by " + strAgent + "; Score Avg: " + strPercent;
            // Forms are joined with " -#- " and no separator follows the last, so two forms give
            // "A ... -#- B ...".
            if (j != (lt.numRows() - 1)) {
              qaci.qaInfoString += " -#- ";
            }
            // Comments from several forms are concatenated with no separator.
            qaci.formComments += qafd.getCommentsString();
          }
          qaInfoHash.put(key, qaci);
        }
      }
    }
  }

  private String tagAllMp3Files() throws TechException {
    
    String errmsg = "";
    int tot = arListOfFiles.size();

    for (int i = 0; i < tot; i++) {
      CallItemInfo cii = (CallItemInfo) arListOfFiles.get(i);
      // Common info to all files
      
      String calldate = U.gtData(oDec.k("dateformat_date"), new Date(cii.callInfo.timeStart * 1000L));
      String calltime = U.gtData(oDec.k("dateformat_time"), new Date(cii.callInfo.timeStart * 1000L));
      
      String agent = cii.callInfo.agent;
      String duration = cii.callInfo.talkTime;
      String status = cii.callInfo.callStatus;
      String uniqueId = cii.callInfo.uniqueId;
      String queue = cii.callInfo.queue;
      boolean qaInfoPresent = cii.callInfo.qaInfoPresent;
      int numChunks = cii.chunksNumber;

      String agentTag = "";
      String qaInfoString = "";
      String formComments = "";
      String sql;

      // Retrieve the human name for the agent
      sql = "SELECT `descr_agente` FROM `agenti_noti` WHERE `nome_agente` = '" + sqlEscape(agent) + "'";
      agentTag = SQL.selectLt(conn, sql).getS(0, 0);
      // A known description gives "Name(agent)"; an empty one falls back to the raw agent code.
      if (agentTag.length() != 0) {
        agentTag += "("+agent+")";
      } else {
        agentTag = agent;
      }
      
      // Retrieve the QA info, if any
      if (qaInfoPresent) {
        // Calls flagged with QA but missing from the cache keep empty QA text and comments.
        if (qaInfoHash.containsKey(uniqueId)) {
          qaInfoString = ((QACallInfo) qaInfoHash.get(uniqueId)).qaInfoString;
          formComments = ((QACallInfo) qaInfoHash.get(uniqueId)).formComments;
        }
      }

      // Entries are comma-separated; only names ending in .mp3 (any case) are tagged, and j+1 of
      // numChunks becomes the track number.
      String[] splitFiles = cii.localFileNames.split(",");
      for (int j = 0; j < splitFiles.length; j++) {

        String fileName = outDir + "/" + splitFiles[j];
        if (fileName.toLowerCase().endsWith(".mp3")) {

          String fileInfo = "Date: " + calldate + ", " + calltime + "; Agent: " + agentTag + "; Length: " + duration + "; CallStatus: " + status + "; UniqueID: " + uniqueId + (qaInfoString.length() != 0? "; QA: " + qaInfoString : "");
          
          try {
            MP3File mp3file = new MP3File(new File(fileName));
            // Existing tags are removed so the file ends up with only the tag built below.
            mp3file.removeTags();

            ID3V2_3_0Tag tag = new ID3V2_3_0Tag(); // ID3v2.3.0 Tags
            tag.setAlbum("UniqueID: " + uniqueId);
            // Slashes in the agent label are turned into dashes for the artist field.
            tag.setArtist("Agent: " + agentTag.replace("/", "-"));
            tag.setGenre("Queue: " + queue);
            tag.setTitle(fileInfo);
            // The English comment frame is added even when formComments is empty.
            tag.addCOMMFrame(new COMMID3V2Frame("eng", "Graders Comments", formComments));
            if (commentsLanguage.compareTo("eng") != 0) { // Add a localized frame if language is set
              tag.addCOMMFrame(new COMMID3V2Frame(commentsLanguage, "Graders Comments", formComments));
            }
            
            tag.setTRCKTextInformationFrame(new TRCKTextInformationID3V2Frame(j + 1, numChunks)); // track #/# of #
            // talkTime is taken as seconds; for example "45" becomes 45000 ms.
            tag.setTLENTextInformationFrame(new TLENTextInformationID3V2Frame(U.cint(duration) * 1000)); // time in ms
            tag.setTRDATextInformationFrame(new TRDATextInformationID3V2Frame(calldate));

            // Add QA information, if present
            if (qaInfoPresent) { 
              // The " -#- " separators become line breaks with the surrounding spaces kept, so
              // each form is on its own line.
              tag.addUSLTFrame(new USLTID3V2Frame("eng", "QA Info", qaInfoString.replace("-#-", "\n")));
              if (commentsLanguage.compareTo("eng") != 0) { // Add a localized frame if language is set
                tag.addUSLTFrame(new USLTID3V2Frame(commentsLanguage, "QA Info", qaInfoString.replace("-#-", "\n")));
              }
            }

            mp3file.setID3Tag(tag);
            // Writes the new tag into the file on disk.
            mp3file.sync();

          } catch (ID3Exception ide) {
            // A failure on one file is recorded and the loop moves on to the remaining files.
            errmsg += "Error tagging " + fileName + "file: " + ide.toString();
          }
        }

      }
      
    }
    return errmsg;
  }
  
}

/*
 * Builds the per-agent action links of the realtime view on top of baseActionsDecor. init stores
 * the user, the table and the column indices, then fills two action lists from the user's keys and
 * the features the PBX console reports as enabled. Each entry renders a javascript: href whose
 * arguments are read from the current row, so the indices set in init must be valid before
 * anything is rendered. List 0 receives the VNC and IM entries and list 1 the queue-control
 * entries.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.realtime;

import ch.garlevan.app.queuemetrics.platform.PBXConsole;
import ch.garlevan.app.queuemetrics.platform.Platform;
import ch.garlevan.app.queuemetrics.platform.PlatformFactory;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class agentActionsDecor extends baseActionsDecor {

  static final Logger logger = LoggerFactory.getLogger(agentActionsDecor.class);
  
  /**
   * Column indices read by the inner action classes through the enclosing instance; all stay 0
   * until init sets them.
   */
  private int agentExtensionCol;
  private int agentServerIdCol;
  private int queueLoggedInCol;
  
  private class AgentActionInfo extends baseActionsDecor.ActionInfo {
    public AgentActionInfo(String aJsFunction, String aIconName,
        String aLabelKey, String aTooltipKey) {
      super(aJsFunction, aIconName, aLabelKey, aTooltipKey);
    }

    /**
     * Builds href="javascript:fn('agent','ext','server')" from the clicked cell, the extension
     * column and the server id column; the first two pass through purgeSlash, and all three are
     * URL-encoded before going inside the quoted arguments.
     */
    public String renderAnchorTarget(LTable lt, int iRow, int iCol) {
      StringBuffer sb = new StringBuffer();
      String s = lt.getS(iRow, iCol);
      s = purgeSlash(s);

      String ext = lt.getS(iRow, agentActionsDecor.this.agentExtensionCol);
      ext = purgeSlash(ext);
      
      String serverId=lt.getS(iRow, agentActionsDecor.this.agentServerIdCol);
      
      sb.append("href=\"javascript:"); sb.append(jsFunction); sb.append("('");
      sb.append(Str.urlencode(s)); sb.append("','");
      sb.append(Str.urlencode(ext)); sb.append("','");
      sb.append(Str.urlencode(serverId)); sb.append("')"); sb.append("\"");
      
      return sb.toString();
    }
  }
  
  private class AgentActionRemoveMemberInfo extends AgentActionInfo {
    public AgentActionRemoveMemberInfo(String aJsFunction, String aIconName,
        String aLabelKey, String aTooltipKey) {
      super(aJsFunction, aIconName, aLabelKey, aTooltipKey);
    }
    /**
     * Same link shape with the queue from queueLoggedInCol inserted as the third argument, ahead
     * of the server id.
     */
    public String renderAnchorTarget(LTable lt, int iRow, int iCol) {
      StringBuffer sb = new StringBuffer();
      String s = lt.getS(iRow, iCol);
      s = purgeSlash(s);

      String ext = lt.getS(iRow, agentActionsDecor.this.agentExtensionCol);
      ext = purgeSlash(ext);
      
      String serverId=lt.getS(iRow, agentActionsDecor.this.agentServerIdCol);
      String queue=lt.getS(iRow,agentActionsDecor.this.queueLoggedInCol);
      
      sb.append("href=\"javascript:"); sb.append(jsFunction); sb.append("('");
      sb.append(Str.urlencode(s)); sb.append("','");
      sb.append(Str.urlencode(ext)); sb.append("','");
      sb.append(Str.urlencode(queue)); sb.append("','");
      sb.append(Str.urlencode(serverId)); sb.append("')"); sb.append("\"");
      return sb.toString();
    }
  }
  
  /**
   * Runs the two-argument init first because initActionsInfo reads oU and actions, and stores the
   * column indices before any action is built; returns this so the call can be chained.
   */
  public agentActionsDecor init(LProperties lp, LUser ou, LTable lt, int agentExtensionCol, int queueCol, int agentServerIdCol) {
    init(ou, lt);
    this.agentExtensionCol = agentExtensionCol;
    this.agentServerIdCol=agentServerIdCol;
    this.queueLoggedInCol=queueCol;
    initActionsInfo(lp);
    return this;
  }
  
  private void initActionsInfo(LProperties lp) {
    try {
      // Nothing is added without a user or when either action list is missing.
      if (oU == null || actions == null || actions.get(0) == null || actions.get(1) == null) return;
      
      // Each queue-control action below needs both the user key and the matching feature enabled
      // on this console.
      PBXConsole lpc=PlatformFactory.getPbxConsole(oU,lp,null,PlatformFactory.Page.REALTIME);
      
      // VNC and IM entries depend only on user keys, not on the console.
      if (oU.hasKey("MON_VNC")) {
        this.actions.get(0).add(new VNCActionInfo());
      }
      if (oU.hasKey("MON_IM")) {
        this.actions.get(0).add(new IMActionInfo());
      }
      
      // If we have RT_REMOVEMEMBER and if we can remove from the selected queue
      if (oU.hasKey("RT_REMOVEMEMBER") && lpc.isEnabled(Platform.PbxFeature.REMOVEMEMBER)) { 
        this.actions.get(1).add(new AgentActionRemoveMemberInfo
            ("removeMember", "user", 
            "rt_removemember", "rt_removemember_tt"));
      }
      if (oU.hasKey("RT_PAUSEAGENT") && lpc.isEnabled(Platform.PbxFeature.PAUSE)) {
        this.actions.get(1).add(new AgentActionInfo
            ("pauseAgent", "break", 
            "rt_pauseagent", "rt_pauseagent_tt"));
      }
      if (oU.hasKey("RT_UNPAUSEAGENT") && lpc.isEnabled(Platform.PbxFeature.UNPAUSE)) {
        this.actions.get(1).add(new AgentActionInfo
            ("unPauseAgent", "end-break", 
            "rt_unpauseagent", "rt_unpauseagent_tt"));
      } ;
      if (oU.hasKey("RT_SENDTEXTAGENT") && lpc.isEnabled(Platform.PbxFeature.SENDTEXT)) {
        this.actions.get(1).add(new AgentActionInfo
            ("sendText", "comment", 
            "rt_sendText", "rt_sendText_tt"));
      }
    } catch (TechException e) {
      // A failure is logged, and any actions added before it stay in place.
      logger.error("", e);
    }
  }
}

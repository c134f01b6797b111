<%@ include file="inc_head.jsp" %>
<%@ page import="it.garlevan.app.queuemetrics.html.AssetManager" %>
<%-- QAP agent page (TpfLoadPageQAP): the start-up data the page runs on, as JSON: QAP_cfg (the
     agent, the settings, users and groups) and QAP_LanguageLabels. The page's script (bundle-qap.js)
     reads them, then calls the QAP services (input in "parameters"): settings and preferences
     (QAPAgentSettings, QAPGetUserPreferences, SvcDoSavePreference), the state (QAPInitialAgentState, then
     QAPAgentState polled every realtime.ajaxPollingDelay seconds), the PBX actions (PlatformAction,
     QAPAgentDialout, QAPApplyOutcome, QAPApplyFeature), notifications and memos (QAPFetchNotifications,
     QAPFetchMemos, QAPProcessNote), CRM clients and cases (QAPLoadClients, QAPLoadCase), assisted manual
     outbound (ReserveAMOCall, AmoUploadNumbers); agent_background_url in a frame. --%>
<%= AssetManager.qapBundle(session, application, request) %>
<pre id="qap-cfg" hidden><%= Str.safeHtml(ctx.getS("QAP_cfg")) %></pre>
<pre id="qap-labels" hidden><%= Str.safeHtml(ctx.getS("QAP_LanguageLabels")) %></pre>
<%@ include file="inc_agent.jsp" %>
<fieldset><legend><%= Str.safeHtml(dec.k("qap_amo")) %></legend>
<button type="button" id="qap-reserve"><%= Str.safeHtml(dec.k("qap_amo_reserve")) %></button>
<button type="button" id="qap-amodial"><%= Str.safeHtml(dec.k("qap_amo_dial")) %></button>
<p id="qap-amonumber"></p>
<ul id="qap-amoattempts"></ul>
<p><label><%= Str.safeHtml(dec.k("qap_amo_listid")) %> <input id="qap-listid" size="6"></label>
<label><%= Str.safeHtml(dec.k("qap_amo_numbers")) %> <textarea id="qap-numbers" rows="3" cols="30"></textarea></label>
<button type="button" id="qap-upload"><%= Str.safeHtml(dec.k("qap_amo_upload")) %></button></p></fieldset>
<fieldset><legend><%= Str.safeHtml(dec.k("qap_case")) %></legend>
<input id="qap-caseref" size="16"> <button type="button" id="qap-loadcase"><%= Str.safeHtml(dec.k("qap_loadcase")) %></button>
<p id="qap-casebox"></p></fieldset>
<fieldset><legend><%= Str.safeHtml(dec.k("qap_clients")) %></legend><ul id="qap-clients"></ul></fieldset>
<fieldset><legend><%= Str.safeHtml(dec.k("qap_memos")) %></legend><table id="qap-memos" border="1"><tbody></tbody></table>
<p><label><%= Str.safeHtml(dec.k("qap_memo_notes")) %> <input id="qap-memonotes" size="30"></label>
<select id="qap-memoop"><% String[] ops = {"u", "p", "d", "r", "j"};
   for (int i = 0; i < ops.length; i++) { %><option value="<%= ops[i] %>"<%= i == 2 ? " selected" : "" %>><%= Str.safeHtml(dec.k("tsk_status_" + i)) %></option><% } %></select>
<button type="button" id="qap-memoset"><%= Str.safeHtml(dec.k("qap_memo_status")) %></button></p></fieldset>
<fieldset><legend><%= Str.safeHtml(dec.k("qap_prefs")) %></legend><pre id="qap-prefs"></pre></fieldset>
<%@ include file="inc_foot.jsp" %>

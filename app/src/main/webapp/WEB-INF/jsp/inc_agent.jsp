<%-- The controls that the agent page (agent_page.jsp) and the QAP page (qap_page.jsp) share; each page's
     script fills them and sends their actions to its own services. --%>
<div id="agent-page">
<p><label><%= Str.safeHtml(dec.k("art_agent")) %> <input id="ag-code" size="16"></label>
 <label><%= Str.safeHtml(dec.k("art_extension")) %> <input id="ag-ext" size="16"></label></p>
<p id="ag-state" role="status"></p>
<p id="ag-msg" role="alert"></p>
<fieldset><legend><%= Str.safeHtml(dec.k("art_queues")) %></legend>
<div id="ag-queues"></div>
<button type="button" id="ag-join"><%= Str.safeHtml(dec.k("art_logon")) %></button>
<button type="button" id="ag-leave"><%= Str.safeHtml(dec.k("art_logoff")) %></button></fieldset>
<fieldset><legend><%= Str.safeHtml(dec.k("art_pause")) %></legend>
<select id="ag-pausecode"></select>
<button type="button" id="ag-pause"><%= Str.safeHtml(dec.k("art_pause")) %></button>
<button type="button" id="ag-unpause"><%= Str.safeHtml(dec.k("art_unpause")) %></button></fieldset>
<fieldset><legend><%= Str.safeHtml(dec.k("art_dialout")) %></legend>
<label><%= Str.safeHtml(dec.k("art_number")) %> <input id="ag-number" size="16"></label>
<select id="ag-dialq"></select>
<button type="button" id="ag-dial"><%= Str.safeHtml(dec.k("art_dial")) %></button></fieldset>
<fieldset><legend><%= Str.safeHtml(dec.k("art_calls")) %></legend>
<table id="ag-calls" border="1"><thead><tr><th></th><th><%= Str.safeHtml(dec.k("art_call_time")) %></th>
<th><%= Str.safeHtml(dec.k("art_call_caller")) %></th><th><%= Str.safeHtml(dec.k("art_call_queue")) %></th>
<th><%= Str.safeHtml(dec.k("art_call_ongoing")) %></th><th><%= Str.safeHtml(dec.k("art_call_outcome")) %></th>
<th><%= Str.safeHtml(dec.k("art_call_features")) %></th><th><%= Str.safeHtml(dec.k("art_call_client")) %></th>
<th><%= Str.safeHtml(dec.k("art_call_case")) %></th></tr></thead><tbody></tbody></table>
<p><select id="ag-outcome"></select>
<button type="button" id="ag-setoutcome"><%= Str.safeHtml(dec.k("art_setoutcome")) %></button></p>
<p><select id="ag-feature"></select>
<label><%= Str.safeHtml(dec.k("art_featuretext")) %> <input id="ag-ftext" size="16"></label>
<button type="button" id="ag-addfeature"><%= Str.safeHtml(dec.k("art_addfeature")) %></button>
<button type="button" id="ag-remfeature"><%= Str.safeHtml(dec.k("art_removefeature")) %></button></p></fieldset>
<fieldset><legend><%= Str.safeHtml(dec.k("art_preference")) %></legend>
<label><%= Str.safeHtml(dec.k("art_prefkey")) %> <input id="ag-prefkey" size="20"></label>
<label><%= Str.safeHtml(dec.k("art_prefvalue")) %> <input id="ag-prefval" size="20"></label>
<button type="button" id="ag-savepref"><%= Str.safeHtml(dec.k("art_save")) %></button></fieldset>
<fieldset><legend><%= Str.safeHtml(dec.k("art_messages")) %></legend><ul id="ag-messages"></ul></fieldset>
<iframe id="ag-background" title="<%= Str.safeHtml(dec.k("art_background")) %>" width="600" height="120"></iframe>
</div>

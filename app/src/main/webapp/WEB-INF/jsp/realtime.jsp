<%@ include file="inc_head.jsp" %>
<%-- The realtime pages (qm_realtime2, qm_realtime_live, qm_realtime_visitor) and a wallboard opened from the
     saved-query list (qm_realtime3_load_fromhome?<wallboard id>): the RealTimeDO blocks of the page, which
     SvcRt3Blocks runs on the queues of the session (CODA_queuesIn, set here through ContextSetValues with the
     report that the rows' report links open, CODA_qmreport), drawn as tables every 10 seconds; a cell keeps
     the class its decorator gave it (the alarm colours). A wallboard shows the blocks of its widgets
     (cfg.dataBlockView.value), as ExportWallboardSchema gives them. The agents' VNC URLs and IM addresses
     (DATI_agenti 12, 13), as the user's keys MON_VNC / MON_IM allow, for the rows' monitor and chat links. --%>
<%
    String rtVerb = ctx.getS("TPF_VERBO");
    String rtBlocks = rtVerb.equals("qm_realtime_live") ? "RtLiveQueues RtLiveCalls RtLiveAgents RtLIveStatus"
            : rtVerb.equals("qm_realtime_visitor") ? "VisitorCallsProc VisitorTodaysOk VisitorTodaysKo"
            : "RTReportHeader RTRiassunto RTCallsBeingProc RTAgentsLoggedIn";
    String rtWallboard = rtVerb.equals("qm_realtime3_load_fromhome") ? ctx.getS("TPF_XPAR1") : "";
%>
<form id="rt-queues"><label><%= Str.safeHtml(dec.k("rt_queues")) %>
 <input name="CODA_queuesIn" value="<%= Str.safeHtml(ctx.getS("CODA_queuesIn")) %>"></label>
 <label><%= Str.safeHtml(dec.k("rep_report_id")) %> <input name="CODA_qmreport" value="<%= Str.safeHtml(ctx.getS("CODA_qmreport")) %>"></label>
 <input type="submit" value="<%= Str.safeHtml(dec.k("rt_show")) %>"></form>
<div id="rt-agents" hidden><% LTable rtAgents = ctx.getLt("DATI_agenti");
    for (int r = 0; r < rtAgents.numRows(); r++) {
        String vnc = usr.hasKey("MON_VNC") ? rtAgents.getS(r, 12) : "", im = usr.hasKey("MON_IM") ? rtAgents.getS(r, 13) : "";
        if (!(vnc + im).isEmpty()) { %><i data-agent="<%= Str.safeHtml(rtAgents.getS(r, 0)) %>" data-vnc="<%= Str.safeHtml(vnc) %>" data-im="<%= Str.safeHtml(im) %>"></i><% } } %></div>
<div id="rt-blocks" data-blocks="<%= rtBlocks %>" data-wallboard="<%= Str.safeHtml(rtWallboard) %>"></div>
<script>
var box = document.getElementById('rt-blocks'), names = box.dataset.blocks.split(' ');
function post(verb, data) {
    return fetch(verb + '.do', {method: 'POST', body: new URLSearchParams(data)}).then(function (r) { return r.json(); });
}
function draw(reply) {
    box.textContent = reply.status == 'OK' ? '' : reply.message;
    (reply.blocks || []).forEach(function (b) {
        var t = document.createElement('table'), ids = Object.keys(b.cols), head = t.insertRow();
        t.createCaption().textContent = b.blockInfo.dispatchName;
        ids.forEach(function (id) { head.insertCell().textContent = b.cols[id].ttl; });
        for (var r = 0; ids.length && r < b.data[ids[0]].length; r++) {
            var row = t.insertRow();
            ids.forEach(function (id) {
                var v = b.data[id][r], c = row.insertCell(), k = b.css && b.css[id] && b.css[id][r];
                if (b.cols[id].type == 'HTML_TD') { c.innerHTML = v.replace(/^<td[^>]*>|<\/td>$/g, ''); } else { c.textContent = v; }
                if (k) { c.className = k; }
            });
        }
        box.appendChild(t);
    });
}
function load() {
    post('SvcRt3Blocks', {blocks: JSON.stringify(names.map(function (n) {
        return {dispatchName: n.indexOf('.') < 0 ? 'RealTimeDO.' + n : n, isLocalized: true};
    }))}).then(draw);
}
function start() { load(); setInterval(load, 10000); }
document.getElementById('rt-queues').onsubmit = function (e) {
    e.preventDefault();
    post('ContextSetValues', {parameters: JSON.stringify({contextValuesToSet: [{key: 'CODA_queuesIn', value: this.CODA_queuesIn.value},
        {key: 'CODA_qmreport', value: this.CODA_qmreport.value}]})}).then(load);
};
if (box.dataset.wallboard) {
    post('ExportWallboardSchema', {wallboardId: box.dataset.wallboard}).then(function (r) {
        if (r.status != 'OK') { box.textContent = r.message; return; }
        document.querySelector('h1').textContent = r.schema.wallboardName;
        names = [];
        r.schema.pages.forEach(function (p) { p.widgets.forEach(function (w) {
            if (w.cfg && w.cfg.dataBlockView) { names.push(w.cfg.dataBlockView.value); }
        }); });
        start();
    });
} else {
    start();
}
</script>
<%@ include file="inc_foot.jsp" %>

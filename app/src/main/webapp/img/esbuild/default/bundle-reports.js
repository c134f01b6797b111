// The report pages' script (AssetManager.reportsBundle). It is a module: the functions that the
// server-built HTML calls are put on window; the rest stays inside this function.
(function () {
    // a JSON service of the app (input in "parameters"), its reply as an object
    function svc(verb, input) {
        return fetch(verb + '.do', {method: 'POST', body: new URLSearchParams({parameters: JSON.stringify(input)})})
            .then(function (r) { return r.json(); });
    }

    // the page's dialog, emptied and shown with a title; gives back its body
    function dialog(title) {
        var d = document.getElementById('qm-dialog');
        if (!d) {
            d = document.createElement('dialog');
            d.id = 'qm-dialog';
            d.className = 'qm-popup';
            document.body.appendChild(d);
        }
        d.replaceChildren();
        var close = document.createElement('button'), h = document.createElement('h3'), body = document.createElement('div');
        close.className = 'qm-close';
        close.textContent = '\u00d7';
        close.onclick = function () { d.close(); };
        h.textContent = title;
        d.append(close, h, body);
        if (!d.open) { d.showModal(); }
        return body;
    }

    // a table of a JSON service (JsTable: cols, data by column id; HTML_TD cells are whole <td>s)
    function jsTable(t, caption) {
        var tab = document.createElement('table'), ids = Object.keys(t.cols || {}), head = tab.createTHead().insertRow(), body = tab.createTBody();
        tab.createCaption().textContent = caption;
        ids.forEach(function (id) {
            var th = document.createElement('th');
            th.textContent = t.cols[id].ttl;
            head.appendChild(th);
        });
        for (var r = 0; ids.length && r < (t.data[ids[0]] || []).length; r++) {
            var row = body.insertRow();
            ids.forEach(function (id) {
                var v = t.data[id][r], c = row.insertCell();
                if (t.cols[id].type == 'HTML_TD') { c.innerHTML = v.replace(/^\s*<td[^>]*>/i, '').replace(/<\/td>\s*$/i, ''); } else { c.textContent = v; }
            });
        }
        return tab;
    }

    // a value as Str.urlencode wrote it into a link ("^$", the empty key of GroupingDecor, as "-")
    function urldecode(s) {
        var v = decodeURIComponent(String(s).replace(/\+/g, ' '));
        return v == '^$' ? '-' : v;
    }

    // GroupingDecor: the calls of one row of a block (method "DO.method", the row's keys URL-encoded),
    // as GetGroupings gives them from the report of the session
    var GROUPINGS = {TakenCallsGrouping: 'Taken calls', LostCallsGrouping: 'Lost calls', IvrGrouping: 'IVR calls'};
    window.groupBy = function (method, key, key2) {
        var parms = 'GROUPING_REQUESTOR=' + encodeURIComponent(method) + '&GROUPING_PARM1=' + key
            + (key2 === undefined ? '' : '&GROUPING_PARM2=' + key2);
        var body = dialog(urldecode(key) + (key2 === undefined ? '' : ' / ' + urldecode(key2)));
        svc('GetGroupings', {queryTag: '', groupingDataBlockViews: Object.keys(GROUPINGS).map(function (g) {
            return {dataBlockViewId: g, doName: 'GroupingsDO', dispatchName: g, parameters: parms, recordsPerPage: -1};
        })}).then(function (r) {
            if (r.status != 'OK') { body.textContent = r.message; return; }
            r.dataBlocks.forEach(function (b) { body.appendChild(jsTable(b.table, GROUPINGS[b.dataBlockViewId])); });
        });
    };

    // popupOkKoDetailDecor: the detail of a call ("server|call id|start", UniqueFind): its recordings
    // and markers, as GetInteractionRecordings gives them; a marker plays its recording from its time
    var shownCall = null;
    window.timeline = function (code) {
        var p = String(code).split('|');
        shownCall = code;
        var body = dialog(p[1] || code);
        svc('GetInteractionRecordings', {callId: p[1], server: p[0], tstEnter: p[2]}).then(function (r) {
            if (r.status != 'OK') { body.textContent = r.message || r.status; return; }
            var urls = {}, recs = document.createElement('ul'), marks = document.createElement('table');
            r.recordingList.forEach(function (rec) {
                urls[rec.name] = rec.url;
                var li = document.createElement('li'), play = document.createElement('a'), file = document.createElement('a');
                play.href = '#';
                play.setAttribute('garlevan-icon', 'play');
                play.onclick = function (e) { e.preventDefault(); window.startPlayerInner(rec.name, rec.url, 0); };
                file.href = rec.url;
                file.target = '_blank';
                file.textContent = rec.name;
                li.append(play, ' ', file);
                recs.appendChild(li);
            });
            body.appendChild(recs);
            r.markerList.forEach(function (m) {
                var row = marks.insertRow(), play = document.createElement('a'), del = document.createElement('a');
                row.insertCell().textContent = m.time + ' s';
                row.insertCell().textContent = m.duration + ' s';
                var msg = row.insertCell();
                msg.textContent = m.message;
                msg.style.color = m.color;
                msg.title = m.record_title;
                if (urls[m.record_title]) {
                    play.href = '#';
                    play.setAttribute('garlevan-icon', 'play');
                    play.onclick = function (e) { e.preventDefault(); window.startPlayerInner(m.record_title, urls[m.record_title], Number(m.time)); };
                }
                row.insertCell().appendChild(play);
                del.href = '#';
                del.className = 'delete-tag';
                del.setAttribute('garlevan-icon', 'trash');
                del.onclick = function (e) { e.preventDefault(); window.deleteTag(m.id, m.sys_optilock); };
                row.insertCell().appendChild(del);
            });
            body.appendChild(marks);
        });
    };

    // MarkerHtml5PlayerDecor: plays a recording from the given second in the page's player
    window.startPlayerInner = function (name, url, seek) {
        var a = document.getElementById('qm-player');
        if (!a) {
            a = document.createElement('audio');
            a.id = 'qm-player';
            a.controls = true;
        }
        (document.querySelector('dialog[open] > div') || document.body).appendChild(a);
        a.title = name;
        a.addEventListener('loadedmetadata', function () { a.currentTime = Number(seek) || 0; }, {once: true});
        a.src = url;
        a.play().catch(function () { /* the player shows the error */ });
    };

    // MarkerDeleteDecor: deletes a marker (DeleteMarker), then shows the call again
    window.deleteTag = function (id, optilock) {
        svc('DeleteMarker', {id: String(id), optilock: String(optilock)}).then(function (r) {
            if (r.status != 'OK') { window.alert(r.message || r.status); return; }
            if (shownCall !== null) { window.timeline(shownCall); } else { window.location.reload(); }
        });
    };

    // DetailsDO (blocks AfpCallsOK/KO/IVR): the filtered call list of a popup (popupOK, popupKO,
    // popupIVR) and recipe, as the app's qm_filtered_popup renders it, shown in the block's div.
    // The blocks of a page ask one after the other: the verb's input and reply pass through the
    // session's context, which the requests of one session share.
    var afpQueue = Promise.resolve();
    function AjaxFilteredPopup() {
        this.webHere = '';
        this.popup = '';
        this.recipe = '';
        this.divId = '';
    }
    AjaxFilteredPopup.prototype.setupPage = function () {
        this.load(this.recipe);
    };
    AjaxFilteredPopup.prototype.load = function (recipe) {
        var div = document.getElementById(this.divId), w = this.webHere, popup = this.popup;
        afpQueue = afpQueue.then(function () {
            return fetch((w && w.slice(-1) != '/' ? w + '/' : w) + 'qm_filtered_popup.do',
                {method: 'POST', body: new URLSearchParams({AFP_popup: popup, AFP_recipe: recipe})})
                .then(function (r) { return r.ok ? r.text() : Promise.reject(new Error(r.status + ' ' + r.statusText)); })
                .then(function (html) { div.innerHTML = html; }, function (e) { div.textContent = e.message; });
        });
    };
    window.AjaxFilteredPopup = AjaxFilteredPopup;
})();

// reports page (reports_page.jsp)
// Its settings (REPORTS_cfg) and texts (REPORTS_LanguageLabels) are JSON in the page; everything else goes
// through the JSON services of the reports (input in the form field "parameters"). Runs only on that page.
(() => {
    const cfgEl = document.getElementById('REPORTS_cfg');
    if (!cfgEl) {
        return;
    }
    const $ = id => document.getElementById(id);
    const cfg = JSON.parse(cfgEl.textContent);
    const labels = JSON.parse($('REPORTS_LanguageLabels').textContent || '{}');
    const t = k => labels[k] || k;
    let all = cfg.availableReports;   // the user's reports: {reports, pages, dataBlockViews}
    let cur;                          // the report shown: {report, pages, views}

    async function svc(verb, params) {
        const r = await fetch(verb + '.do', {method: 'POST', body: new URLSearchParams({parameters: JSON.stringify(params)})});
        const text = await r.text();
        let j;
        try {
            j = JSON.parse(text);
        } catch (e) {
            throw new Error(r.status + ' ' + text.slice(0, 200));
        }
        if (!r.ok || j.status === 'ERROR') {
            throw new Error(j.message || String(r.status));
        }
        return j;
    }

    function say(text) {
        $('rep-msg').textContent = text;
    }

    function act(fn) {
        return () => fn().catch(e => say(t('reports_fetch_error') + ': ' + e.message));
    }

    const isPublic = r => Boolean(r.isPublic ?? r.public);
    const saved = id => Number(id) > 0;

    function option(sel, value, text) {
        const o = document.createElement('option');
        o.value = value;
        o.textContent = text;
        sel.appendChild(o);
        return o;
    }

    function fillReports(selected) {
        const sel = $('rep-report');
        sel.length = 1;
        all.reports.forEach(r => option(sel, r.reportId, r.title));
        sel.value = all.reports.some(r => r.reportId === selected) ? selected : '';
    }

    /** The report with its pages and their blocks, or a new one not saved yet. */
    function parts(id) {
        const report = all.reports.find(r => r.reportId === id);
        if (!report) {
            let query = null;
            try {
                query = cfg.externalQuery ? JSON.parse(cfg.externalQuery) : null;
            } catch (e) {
                // not a query: the report starts empty
            }
            return {report: {reportId: 'R1', title: cfg.externalTitle || '', query}, pages: [], views: []};
        }
        const pages = all.pages.filter(p => p.reportId === id).sort((a, b) => a.sortOrder - b.sortOrder);
        const ids = pages.map(p => p.pageId);
        const views = all.dataBlockViews.filter(v => ids.includes(v.pageId)).sort((a, b) => a.sortOrder - b.sortOrder);
        return {report, pages, views};
    }

    async function pick(id) {
        cur = parts(id);
        const q = cur.report.query || {};
        const queues = (q.queues || []).map(String);
        [...$('rep-queues').options].forEach(o => { o.selected = queues.includes(o.value); });
        const fixed = q.timeRange && q.timeRange.type === 'FIXED';
        $('rep-from').value = fixed ? q.timeRange.from : '';
        $('rep-to').value = fixed ? q.timeRange.to : '';
        $('rep-title').value = cur.report.title;
        $('rep-public').checked = isPublic(cur.report);
        $('rep-public').disabled = !cfg.canPublish;
        $('rep-viskey').value = cur.report.visibilityKey || '';
        $('rep-editkey').value = cur.report.editingKey || '';
        $('rep-totals').textContent = '';
        $('rep-blocks').textContent = '';
        $('rep-rights').textContent = '';
        if (saved(cur.report.reportId)) {
            const p = await svc('UpdatePermissions', {reportId: cur.report.reportId});
            $('rep-rights').textContent = [['isOwner', 'reppage_owner'], ['canEdit', 'reppage_canedit'],
                ['canPublish', 'reppage_canpublish'], ['canCreate', 'reppage_cancreate']]
                .map(([f, k]) => t(k) + ': ' + t(p[f] ? 'td_yesno_yes' : 'td_yesno_no')).join(' · ');
        }
    }

    // the filters of a run, one choice per list of the start-up data that a filter of ProcessQuery takes:
    // list, value and text fields, label, filter (the lists of pause codes and users have none)
    const FILTERS = [['availableAgents', 'nome_agente', 'descr_agente', 'rep_agent', 'CODA_F_agenteFiltro'],
        ['disconnectionCauses', 'code', 'description', 'clok_cause', 'CODA_F_disconnection'],
        ['locations', 'id', 'description', 'cfg1_location', 'CODA_F_idLocation'],
        ['agentGroups', 'id', 'description', 'qa_agent_groups', 'CODA_F_idAgentGroup'],
        ['servers', 'id', 'description', 'cld_server', 'CODA_F_server'],
        ['outcomes', 'outcome', 'description', 'qa_outcomes', 'CODA_F_outcome'],
        ['featureCodes', 'featureCode', 'description', 'cld_features', 'CODA_F_features'],
        ['skills', 'skill', 'description', 'clok_skill_name', 'CODA_F_callskills'],
        ['tags', 'tag', 'description', 'ctag_tag', 'CODA_F_calltags'],
        ['ivrs', 'key', 'value', 'cld_asterisk_ivr', 'CODA_F_ivr']];

    /** The chosen filters as the terms of a filter string ("[name value]"; a skill at any level). */
    function filterTerms() {
        const quote = v => '"' + v.replace(/\\/g, '\\\\').replace(/"/g, '\\"') + '"';
        return FILTERS.map(f => $('rep-f-' + f[0])).filter(sel => sel && sel.value)
            .map(sel => '[' + sel.name + ' ' + quote(sel.value) + (sel.name === 'CODA_F_callskills' ? ' 1]' : ']'));
    }

    /** The report's query with the period and queues of the form. */
    function query() {
        const q = JSON.parse(JSON.stringify(cur.report.query || {timeRange: {type: 'TODAY'}, filters: ''}));
        q.queues = [...$('rep-queues').selectedOptions].map(o => o.value);
        const from = $('rep-from').value.trim();
        const to = $('rep-to').value.trim();
        if (from && to) {
            q.timeRange = {type: 'FIXED', from, to};
        }
        return q;
    }

    function cell(td, col, v) {
        v = v == null ? '' : String(v);
        if (col.type !== 'HTML_TD') {
            td.textContent = v;
        } else if (/^\s*<td/i.test(v)) {
            td.outerHTML = v;
        } else {
            td.innerHTML = v;
        }
    }

    function table(js) {
        const tb = document.createElement('table');
        tb.border = 1;
        const cols = Object.values(js.cols || {}).sort((a, b) => a.pos - b.pos);
        const head = cols.some(c => c.ttl) ? tb.createTHead().insertRow() : document.createElement('tr');
        cols.forEach(c => {
            const th = document.createElement('th');
            th.textContent = c.ttl;
            th.title = c.tip || '';
            head.appendChild(th);
        });
        const body = tb.createTBody();
        const rows = cols.length ? (js.data[cols[0].id] || []).length : 0;
        for (let i = 0; i < rows; i++) {
            const tr = body.insertRow();
            cols.forEach(c => cell(tr.insertCell(), c, (js.data[c.id] || [])[i]));
        }
        if (cols.some(c => js.recap && js.recap[c.id])) {
            const tr = tb.createTFoot().insertRow();
            cols.forEach(c => cell(tr.insertCell(), c, js.recap[c.id]));
        }
        return tb;
    }

    function heading(level, text) {
        const h = document.createElement('h' + level);
        h.textContent = text;
        return h;
    }

    async function run() {
        say('');
        const q = query();
        const terms = filterTerms();
        if (terms.length) {
            q.filters = '[and ' + (q.filters || '') + ' ' + terms.join(' ') + ']';
        }
        const r = await svc('ProcessQuery', {reportId: cur.report.reportId, reportName: cur.report.title, queries: [q]});
        const qi = r.queryInfo[0];
        $('rep-totals').textContent = t('exs_offered') + ': ' + qi.offered + ' · ' + t('exs_taken') + ': ' + qi.taken
            + ' (' + qi.pTaken + ') · ' + t('exs_lost') + ': ' + qi.lost + ' (' + qi.pLost + ')';
        const box = $('rep-blocks');
        box.textContent = '';
        if (!cur.views.length) {
            return;
        }
        const b = await svc('GetDataBlocks', {dataBlockViews: cur.views});
        const tables = {};
        b.dataBlocks.forEach(d => { tables[d.dataBlockViewId] = d.table; });
        cur.pages.forEach(p => {
            box.appendChild(heading(2, p.title));
            cur.views.filter(v => v.pageId === p.pageId).forEach(v => {
                box.appendChild(heading(3, v.title));
                box.appendChild(table(tables[v.dataBlockViewId] || {}));
            });
        });
        // a block given as HTML (the AfpCalls blocks) starts through its script: a copy of it runs
        box.querySelectorAll('script').forEach(s => {
            const run = document.createElement('script');
            run.textContent = s.textContent;
            s.replaceWith(run);
        });
    }

    function addBlock() {
        const v = cfg.availableDataBlockViews.find(x => x.dataBlockViewId === $('rep-addblock').value);
        if (!v) {
            return;
        }
        if (!cur.pages.length) {
            const title = $('rep-title').value || v.title;
            cur.pages.push({pageId: 'P0', reportId: cur.report.reportId, title, shortTitle: title, sortOrder: 0});
        }
        const page = cur.pages[cur.pages.length - 1];
        cur.views.push(Object.assign({}, v, {dataBlockViewId: 'N' + cur.views.length + '_' + v.dataBlockViewId,
            pageId: page.pageId, sortOrder: cur.views.length}));
        say(v.title + ' → ' + page.title);
    }

    async function refresh(selected) {
        all = await svc('GetAvailableReportsForUser', {});
        fillReports(selected);
        await pick($('rep-report').value);
    }

    /** Saves the report shown: as it is (asNew false) or as a copy under new ids. */
    async function save(report, asNew) {
        const rid = asNew ? 'T1' : report.reportId;
        const pages = cur.pages.map(p => Object.assign({}, p, {pageId: asNew ? 'P' + p.pageId : p.pageId, reportId: rid}));
        const views = cur.views.map(v => Object.assign({}, v, {dataBlockViewId: asNew ? 'D' + v.dataBlockViewId : v.dataBlockViewId,
            pageId: asNew ? 'P' + v.pageId : v.pageId}));
        const q = query();
        const r = await svc('SaveReport', {report: Object.assign({}, report, {reportId: rid, query: q}), pages,
            dataBlockViews: views, query: q});
        await refresh(r.reportId);
        say(t('reppage_saved') + ': ' + report.title);
    }

    function withForm(report) {
        const isPub = $('rep-public').checked;
        return Object.assign({}, report, {title: $('rep-title').value.trim(), public: isPub, isPublic: isPub,
            visibilityKey: $('rep-viskey').value.trim(), editingKey: $('rep-editkey').value.trim()});
    }

    async function del() {
        const title = cur.report.title;
        await svc('DeleteReport', {reportId: cur.report.reportId});
        await refresh('');
        say(t('reppage_deleted') + ': ' + title);
    }

    async function exportSchema() {
        const r = await fetch('ExportReportSchema.do?reportId=' + encodeURIComponent(cur.report.reportId));
        const j = await r.json();
        if (!r.ok || j.status === 'ERROR') {
            throw new Error(j.message || String(r.status));
        }
        $('rep-schema').value = JSON.stringify(j.schema, null, 1);
    }

    async function importSchema() {
        const r = await svc('SaveReportSchema', {schemaJsonData: $('rep-schema').value});
        await refresh(r.reportId);
        say(t('reppage_saved') + ': ' + cur.report.title);
    }

    cfg.availableQueues.forEach(q => option($('rep-queues'), q.id_coda, q.nome_coda));
    FILTERS.filter(f => (cfg[f[0]] || []).length).forEach(([list, val, txt, label, name]) => {
        const l = document.createElement('label'), sel = document.createElement('select');
        sel.id = 'rep-f-' + list;
        sel.name = name;
        option(sel, '', '');
        cfg[list].forEach(x => option(sel, x[val], x[txt] && x[txt] !== x[val] ? x[val] + ' - ' + x[txt] : x[val]));
        l.append(t(label) + ' ', sel, ' ');
        $('rep-filters').appendChild(l);
    });
    cfg.availableDataBlockViews.forEach(v => option($('rep-addblock'), v.dataBlockViewId, v.title + ' (' + v.subtitle + ')'));
    fillReports(cfg.reportId);
    $('rep-report').addEventListener('change', act(() => pick($('rep-report').value)));
    $('rep-run').addEventListener('click', act(run));
    $('rep-add').addEventListener('click', act(async () => addBlock()));
    $('rep-saveas').addEventListener('click', act(() => save(withForm(cur.report), true)));
    $('rep-rename').addEventListener('click', act(() => save(Object.assign({}, cur.report, {title: $('rep-title').value.trim()}),
        !saved(cur.report.reportId))));
    $('rep-saveperms').addEventListener('click', act(() => save(withForm(cur.report), !saved(cur.report.reportId))));
    $('rep-delete').addEventListener('click', act(del));
    $('rep-export').addEventListener('click', act(exportSchema));
    $('rep-import').addEventListener('click', act(importSchema));
    act(() => pick($('rep-report').value))();
})();

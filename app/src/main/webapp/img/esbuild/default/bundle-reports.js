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
    // popupIVR) and recipe, as the app's qm_filtered_popup renders it, shown in the block's div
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
        var div = document.getElementById(this.divId), w = this.webHere;
        fetch((w && w.slice(-1) != '/' ? w + '/' : w) + 'qm_filtered_popup.do',
            {method: 'POST', body: new URLSearchParams({popup: this.popup, recipe: recipe})})
            .then(function (r) { return r.ok ? r.text() : Promise.reject(new Error(r.status + ' ' + r.statusText)); })
            .then(function (html) { div.innerHTML = html; }, function (e) { div.textContent = e.message; });
    };
    window.AjaxFilteredPopup = AjaxFilteredPopup;
})();

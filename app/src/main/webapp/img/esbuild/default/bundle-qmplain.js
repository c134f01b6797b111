// The script of every page (AssetManager.essentialsBundle). It is a module: the functions that the
// server-built HTML calls (links, inline scripts) are put on window.

// A dialog of the page (made once), emptied and shown with a title; gives back its body.
function qmDialog(title) {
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

// FlotSimpleLines (the DB inspector's chart): the series drawn by Flot in the div, "XxY" its size.
window.flotSimpleLinesGraph = function (divId, size, series) {
    var wh = String(size).split('x'), div = document.getElementById(divId);
    div.style.width = wh[0] + 'px';
    div.style.height = wh[1] + 'px';
    window.jQuery.plot(div, series, {legend: {position: 'nw'}});
};

// payRollNotesFlag (the payroll session list): the notes of an agent, of the period of the list
// (older 0) or before it (older 1), as qm_payroll_notes gives them.
window.openNoteDetailsDialog = function (agent, older) {
    var body = qmDialog(agent);
    fetch('qm_payroll_notes.do', {method: 'POST', body: new URLSearchParams({PAYROLL_NOTES_agent: agent, PAYROLL_NOTES_old: String(older)})})
        .then(function (r) { return r.text(); })
        .then(function (html) { body.innerHTML = html; });
};

// Links of the server-built pages (QmHtmlGenerator, GarlevanHtml, the saved-query list): run a verb with
// its parameter; delete a saved query or a wallboard after the user confirms.
window.startTransaction = function (verb, par) { location.href = verb + '.do?' + encodeURIComponent(par); };
window.modalDeleteLink = function (id, name) { if (confirm(name)) { location.href = 'deleteQuery.do?' + id; } };
window.modalDeleteLinkWallboard = function (id, name) { if (confirm(name)) { fetch('Rt3DeleteWallboard.do', {method: 'POST',
    body: new URLSearchParams({parameters: JSON.stringify({wallboardId: '' + id})})}).then(function () { location.href = 'renderSavedQueries.do'; }); } };

// QAP agent page (qap_page.jsp, TpfLoadPageQAP)
// The start-up data (QAP_cfg, QAP_LanguageLabels) is JSON in the page; the settings, the state and the
// actions go through the QAP services (their input as JSON in the form field "parameters").
(() => {
    const cfgEl = document.getElementById('qap-cfg');
    if (!cfgEl) {
        return;
    }
    const $ = id => document.getElementById(id);
    const cfg = JSON.parse(cfgEl.textContent);
    const labels = JSON.parse($('qap-labels').textContent || '{}');
    const t = k => labels[k] || k;
    let settings = {codePossibili: [], pausePossibili: [], outcomesPossibili: []};
    let state = null;
    let amo = null;   // the last AMO number reserved

    async function call(verb, params, field) {
        const r = await fetch(verb + '.do', {method: 'POST', body: new URLSearchParams({[field || 'parameters']: JSON.stringify(params)})});
        const text = await r.text();
        let j;
        try {
            j = JSON.parse(text);
        } catch (e) {
            throw new Error(r.status + ' ' + text.slice(0, 200));
        }
        if (!r.ok || j.status === 'ERROR' || j.state === 'KO') {
            throw new Error(j.message || j.description || String(r.status));
        }
        return j;
    }

    function fail(e) {
        $('ag-msg').textContent = t('art_error') + ' ' + e.message;
    }

    function done(text) {
        $('ag-msg').textContent = typeof text === 'string' ? text : t('art_done');
    }

    /** Runs an action, then reads the state again. */
    function act(fn) {
        return () => {
            $('ag-msg').textContent = '';
            fn().then(text => { done(text); return poll(); }).catch(fail);
        };
    }

    function fill(sel, items, value, text) {
        sel.length = 0;
        items.forEach(i => {
            const o = document.createElement('option');
            o.value = value(i);
            o.textContent = text(i);
            sel.appendChild(o);
        });
    }

    function list(ul, items, text) {
        ul.textContent = '';
        items.forEach(i => {
            const li = document.createElement('li');
            li.textContent = text(i);
            ul.appendChild(li);
        });
    }

    const agent = () => $('ag-code').value.trim();
    const ext = () => $('ag-ext').value.trim();
    const lc = s => String(s || '').toLowerCase();
    const checkedQueues = () => [...document.querySelectorAll('#ag-queues input:checked')].map(i => i.value);
    const calls = () => (state && state.agentsCalls) || [];
    const selectedCall = () => {
        const r = document.querySelector('#ag-calls input:checked');
        return calls().find(c => r && c.uniqueId === r.value) || {uniqueId: '', amoNumberId: ''};
    };
    const vars = c => c.variables || c.callVariables || {};
    const hhmmss = tst => tst ? new Date(tst * 1000).toLocaleTimeString() : '';
    const amoQueues = () => settings.codePossibili.filter(q => q.isAMO);

    function showSettings() {
        const box = $('ag-queues');
        box.textContent = '';
        settings.codePossibili.filter(q => q.agentCanJoin).forEach(q => {
            const l = document.createElement('label');
            const c = document.createElement('input');
            c.type = 'checkbox';
            c.value = q.id;
            const s = document.createElement('span');
            s.dataset.queue = lc(q.id);
            l.append(c, ' ' + q.nome + ' ', s);
            box.appendChild(l);
        });
        // a pause without a code is offered unless one is required (default.pausecoderequired)
        fill($('ag-pausecode'), (cfg.cfg_pauseCodeReqd ? [] : [{id: '', nome: t('art_pausecode_none')}]).concat(settings.pausePossibili),
            p => p.id, p => p.nome);
        fill($('ag-dialq'), settings.codePossibili, q => q.id, q => q.nome);
        fill($('ag-outcome'), settings.outcomesPossibili, o => o.code, o => o.description);
        showFeatures();
    }

    /** The features of the chosen outcome (its code matched whatever its case). */
    function showFeatures() {
        const features = new Map();
        settings.outcomesPossibili.filter(o => lc(o.code) === lc($('ag-outcome').value))
            .forEach(o => (o.featureCodes || []).forEach(f => features.set(f.code, f.description)));
        fill($('ag-feature'), [...features], f => f[0], f => f[1]);
    }

    function showState(s) {
        state = s;
        const on = (s.queuesLoggedOn || []).map(lc);
        let text = t('art_state_' + s.loggedOn);
        if (s.loggedOn === 3 && s.pauseCode && s.pauseCode.nome) {
            text += ': ' + s.pauseCode.nome;
        }
        if (s.sessionStarted) {
            text += ' (' + t('art_since') + ' ' + hhmmss(s.sessionStarted) + ')';
        }
        $('ag-state').textContent = text + (on.length ? ' - ' + s.queuesLoggedOn.join(', ') : '');
        document.querySelectorAll('#ag-queues span').forEach(sp => { sp.textContent = on.includes(sp.dataset.queue) ? '✓' : ''; });
        const was = document.querySelector('#ag-calls input:checked');
        const body = $('ag-calls').tBodies[0];
        body.textContent = '';
        calls().forEach((c, i) => {
            const tr = body.insertRow();
            const r = document.createElement('input');
            r.type = 'radio';
            r.name = 'ag-call';
            r.value = c.uniqueId;
            r.checked = was ? was.value === c.uniqueId : i === 0;
            r.addEventListener('change', () => { $('qap-caseref').value = vars(c).qm_caseid || ''; });
            tr.insertCell().appendChild(r);
            [hhmmss(c.timeEntered), c.callerId, c.queueName, c.ongoing ? '●' : '', c.outcome,
                (c.features || []).map(f => f.code + (f.freeText ? ' ' + f.freeText : '')).join(', '), c.clientName, c.caseName]
                .forEach(v => { tr.insertCell().textContent = v == null ? '' : v; });
        });
        if (!$('qap-caseref').value) {
            $('qap-caseref').value = vars(selectedCall()).qm_caseid || '';
        }
    }

    /** The state again if it changed since the last one sent (the request names what the page knows). */
    async function poll() {
        const s = state || {};
        const r = await call('QAPAgentState', {agentCode: agent(), serverId: s.currentServerId || '', part: s.currPartition || '',
            preset: s.currPreset || '', minTst: s.max_tst || 0, channels: s.possibleChanNames || [],
            uniques: calls().filter(c => c.ongoing).map(c => c.uniqueId)});
        if (r.agentState && r.agentState.stateUpdated) {
            showState(r.agentState);
            await loadNews();
        }
    }

    async function loadNews() {
        const n = await call('QAPFetchNotifications', {knownQueues: state ? state.queuesLoggedOn : []});
        list($('ag-messages'), n.notifications, m => hhmmss(m.createdOn) + ' ' + (m.fromUser ? m.fromUser + ': ' : '') + m.msg);
        const m = await call('QAPFetchMemos', {});
        const body = $('qap-memos').tBodies[0];
        body.textContent = '';
        m.memos.forEach((x, i) => {
            const tr = body.insertRow();
            const r = document.createElement('input');
            r.type = 'radio';
            r.name = 'qap-memo';
            r.value = x.taskId;
            r.checked = i === 0;
            tr.insertCell().appendChild(r);
            [x.title, x.message, t('tsk_status_' + x.taskStatus), x.notes].forEach(v => { tr.insertCell().textContent = v == null ? '' : v; });
        });
    }

    async function loadCrm() {
        const c = await call('QAPLoadClients', {});
        list($('qap-clients'), c.clients, x => x.name + ' (' + x.externalRef + ')');
        const p = await call('QAPGetUserPreferences', {});
        $('qap-prefs').textContent = JSON.stringify(p.userPreferences || {}, null, 1);
    }

    async function loadCase() {
        const r = await call('QAPLoadCase', {external_ref: $('qap-caseref').value.trim()});
        const c = r.c || {};
        $('qap-casebox').textContent = [c.title, c.clientName, c.contact, c.email, c.notes].filter(Boolean).join(' · ');
        return r.c ? undefined : t('qap_case_unknown');
    }

    const pbx = (action, more) => call('PlatformAction', Object.assign({action, agentCode: agent(), agentExtension: ext(),
        server: cfg.agent_server, queue: checkedQueues().join('|')}, more || {}));

    async function reserve() {
        const mine = (state ? state.queuesLoggedOn : []).map(lc);
        const amoOn = amoQueues().filter(q => mine.includes(lc(q.id)));
        // on no AMO queue the agent is told so, not that the lists have ended
        const r = amoOn.length ? await call('ReserveAMOCall', {currentAmoQueues: amoOn.map(q => q.id)}) : {callMatched: 'NO_QUEUE'};
        amo = r.callMatched === 'NUMBER_RESERVED' ? r : null;
        $('qap-amonumber').textContent = t('qap_amo_' + r.callMatched) + (amo ? ': ' + r.number + ' - ' + r.listName + ' ('
            + r.queueName + ') ' + Object.entries(r.attributes || {}).map(([k, v]) => k + '=' + v).join(' ') : '');
        list($('qap-amoattempts'), r.previousAttempts || [], a => [a.reason, a.statusCode, a.userName].filter(Boolean).join(' '));
        return t('qap_amo_' + r.callMatched);
    }

    async function amoDial() {
        if (!amo) {
            throw new Error(t('qap_amo_CANNOT_RESERVE'));
        }
        const q = amoQueues().find(x => x.nome === amo.queueName) || amoQueues()[0] || {id: $('ag-dialq').value};
        await call('QAPAgentDialout', {extension: ext(), queue: q.id, number: amo.number, server: cfg.agent_server});
    }

    async function upload() {
        const numbers = $('qap-numbers').value.split('\n').map(s => s.trim()).filter(Boolean).map(number => ({number}));
        const r = await call('AmoUploadNumbers', {listId: Number($('qap-listid').value), numbers}, 'data');
        return t('art_done') + ' ' + (r.out ? r.out.added + ' / ' + numbers.length : '');
    }

    $('ag-join').addEventListener('click', act(() => pbx('join')));
    $('ag-leave').addEventListener('click', act(() => pbx('remove')));
    $('ag-pause').addEventListener('click', act(() => cfg.cfg_pauseCodeReqd && !$('ag-pausecode').value
        ? Promise.reject(new Error(t('art_pausecode_required'))) : pbx('pause', {pause: $('ag-pausecode').value})));
    $('ag-unpause').addEventListener('click', act(() => pbx('unpause')));
    $('ag-dial').addEventListener('click', act(() => call('QAPAgentDialout',
        {extension: ext(), queue: $('ag-dialq').value, number: $('ag-number').value.trim(), server: cfg.agent_server})));
    $('ag-setoutcome').addEventListener('click', act(() => {
        const c = selectedCall();
        return call('QAPApplyOutcome', {agent: agent(), server: cfg.agent_server, uniqueId: c.uniqueId,
            outcome: $('ag-outcome').value, amoId: c.amoNumberId || ''});
    }));
    const feature = action => act(() => call('QAPApplyFeature', {action, server: cfg.agent_server,
        uniqueId: selectedCall().uniqueId, feature: $('ag-feature').value, text: $('ag-ftext').value}));
    $('ag-outcome').addEventListener('change', showFeatures);
    $('ag-addfeature').addEventListener('click', feature('A'));
    $('ag-remfeature').addEventListener('click', feature('R'));
    $('ag-savepref').addEventListener('click', act(async () => {
        const r = await fetch('SvcDoSavePreference.do', {method: 'POST',
            body: new URLSearchParams({upk: $('ag-prefkey').value.trim(), upv: $('ag-prefval').value})});
        if (!r.ok) {
            throw new Error(String(r.status));
        }
        await loadCrm();
    }));
    $('qap-reserve').addEventListener('click', act(reserve));
    $('qap-amodial').addEventListener('click', act(amoDial));
    $('qap-upload').addEventListener('click', act(upload));
    $('qap-loadcase').addEventListener('click', act(loadCase));
    $('qap-memoset').addEventListener('click', act(async () => {
        const m = document.querySelector('#qap-memos input:checked');
        await call('QAPProcessNote', {taskId: m ? m.value : '', operation: $('qap-memoop').value, notes: $('qap-memonotes').value});
        await loadNews();
    }));

    $('ag-code').value = cfg.login_name;
    $('ag-ext').value = cfg.agent_extension;
    $('ag-background').src = cfg.agent_background_url;
    call('QAPAgentSettings', {}).then(async s => {
        settings = s.agentSettings;
        showSettings();
        const st = await call('QAPInitialAgentState', {});
        showState(st.agentState);
        await loadNews();
        await loadCrm();
    }).catch(fail);
    setInterval(() => poll().catch(fail), Math.max(1, cfg.cfg_activepolling_rate || 5) * 1000);
})();

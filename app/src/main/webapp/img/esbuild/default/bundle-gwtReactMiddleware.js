// agent page (agent_page.jsp, LoadAgentPageGwt)
// The start-up data (AGENT_gwtEnv, USER_LanguageLabels) is JSON in the page; the settings, the state and
// the actions go through the agent services Svc* (request parameters as SvcParm names them).
(() => {
    const envEl = document.getElementById('agent-env');
    if (!envEl) {
        return;
    }
    const $ = id => document.getElementById(id);
    const env = JSON.parse(envEl.textContent);
    const labels = JSON.parse($('agent-labels').textContent || '{}');
    const t = k => labels[k] || k;
    let settings = {codePossibili: [], pausePossibili: [], outcomesPossibili: []};
    let state = null;

    async function svc(verb, params) {
        const r = await fetch(verb + '.do', {method: 'POST', body: new URLSearchParams(params || {})});
        const text = await r.text();
        let j;
        try {
            j = JSON.parse(text);
        } catch (e) {
            throw new Error(r.status + ' ' + text.slice(0, 200));
        }
        if (!r.ok || j.state === 'KO') {
            throw new Error(j.description || j.message || String(r.status));
        }
        return j;
    }

    function fail(e) {
        $('ag-msg').textContent = t('art_error') + ' ' + e.message;
    }

    /** Runs an action, then reads the whole state again. */
    function act(fn) {
        return () => {
            $('ag-msg').textContent = '';
            fn().then(() => { $('ag-msg').textContent = t('art_done'); return loadState(); }).catch(fail);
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

    const agent = () => $('ag-code').value.trim();
    const ext = () => $('ag-ext').value.trim();
    const lc = s => String(s || '').toLowerCase();
    const checkedQueues = () => [...document.querySelectorAll('#ag-queues input:checked')].map(i => ({id: i.value}));
    const selectedCall = () => {
        const r = document.querySelector('#ag-calls input:checked');
        return r ? r.value : '';
    };
    const hhmmss = tst => tst ? new Date(tst * 1000).toLocaleTimeString() : '';

    function showSettings() {
        const box = $('ag-queues');
        box.textContent = '';
        settings.codePossibili.filter(q => q.agentCanJoin).forEach(q => {
            const l = document.createElement('label');
            const c = document.createElement('input');
            c.type = 'checkbox';
            c.value = q.id;
            l.append(c, ' ' + q.nome + ' ');
            const s = document.createElement('span');
            s.dataset.queue = lc(q.id);
            l.appendChild(s);
            box.appendChild(l);
        });
        // a pause without a code is offered unless one is required (default.pausecoderequired)
        fill($('ag-pausecode'), (env.cfg_pauseCodeReqd ? [] : [{id: '', nome: t('art_pausecode_none')}]).concat(settings.pausePossibili),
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
        const was = selectedCall();
        const body = $('ag-calls').tBodies[0];
        body.textContent = '';
        (s.agentsCalls || []).forEach((c, i) => {
            const tr = body.insertRow();
            const r = document.createElement('input');
            r.type = 'radio';
            r.name = 'ag-call';
            r.value = c.uniqueId;
            r.checked = was ? was === c.uniqueId : i === 0;
            tr.insertCell().appendChild(r);
            [hhmmss(c.timeEntered), c.callerId, c.queueName, c.ongoing ? '●' : '', c.outcome,
                (c.features || []).map(f => f.code + (f.freeText ? ' ' + f.freeText : '')).join(', '), c.clientName, c.caseName]
                .forEach(v => { tr.insertCell().textContent = v == null ? '' : v; });
        });
    }

    async function loadState() {
        showState(await svc('SvcAgentState'));
        loadMessages().catch(fail);
    }

    /** Active polling: the whole state again only when the queue log has something new for the agent. */
    async function poll() {
        if (!env.realtime_use_active_polling || !state) {
            return loadState();
        }
        const r = await svc('SvcAgentState_ActivePolling', {ap: JSON.stringify({
            agentCode: agent(), serverId: state.currentServerId, part: state.currPartition, preset: state.currPreset,
            minTst: state.max_tst, channels: state.possibleChanNames,
            uniques: state.agentsCalls.filter(c => c.ongoing).map(c => c.uniqueId)})});
        if (r.stateUpdated) {
            showState(r);
            await loadMessages();
        }
    }

    async function loadMessages() {
        const list = await svc('SvcAgentMessages', {qj: JSON.stringify(state ? state.queuesLoggedOn : [])});
        const ul = $('ag-messages');
        ul.textContent = '';
        list.forEach(m => {
            const li = document.createElement('li');
            li.textContent = hhmmss(m.createdOn) + ' ' + (m.fromUser ? m.fromUser + ': ' : '') + m.msg;
            ul.appendChild(li);
        });
    }

    const base = () => ({a: agent(), x: ext(), s: env.agent_server});
    $('ag-join').addEventListener('click', act(() => svc('SvcDoLogin', Object.assign(base(), {qj: JSON.stringify(checkedQueues())}))));
    $('ag-leave').addEventListener('click', act(() => svc('SvcDoLogin', Object.assign(base(), {ql: JSON.stringify(checkedQueues())}))));
    $('ag-pause').addEventListener('click', act(() => env.cfg_pauseCodeReqd && !$('ag-pausecode').value
        ? Promise.reject(new Error(t('art_pausecode_required'))) : svc('SvcDoPause', Object.assign(base(), {pc: '1', p: $('ag-pausecode').value}))));
    $('ag-unpause').addEventListener('click', act(() => svc('SvcDoPause', Object.assign(base(), {pc: '0'}))));
    $('ag-dial').addEventListener('click', act(() => svc('SvcDoAgentDialout',
        {x: ext(), q: $('ag-dialq').value, n: $('ag-number').value.trim(), s: env.agent_server})));
    $('ag-setoutcome').addEventListener('click', act(() => svc('SvcDoOutcome',
        {o: $('ag-outcome').value, u: selectedCall(), s: env.agent_server})));
    const feature = fa => act(() => svc('SvcDoFeature',
        {fc: $('ag-feature').value, fa, ftxt: $('ag-ftext').value, u: selectedCall(), s: env.agent_server}));
    $('ag-outcome').addEventListener('change', showFeatures);
    $('ag-addfeature').addEventListener('click', feature('A'));
    $('ag-remfeature').addEventListener('click', feature('R'));
    $('ag-savepref').addEventListener('click', act(() => svc('SvcDoSavePreference',
        {upk: $('ag-prefkey').value.trim(), upv: $('ag-prefval').value})));

    $('ag-code').value = env.login_name;
    $('ag-ext').value = env.agent_extension;
    $('ag-background').src = env.agent_background_url;
    svc('SvcAgentSettings').then(s => { settings = s; showSettings(); return loadState(); }).catch(fail);
    setInterval(() => poll().catch(fail), Math.max(1, env.cfg_activepolling_rate || 5) * 1000);
})();

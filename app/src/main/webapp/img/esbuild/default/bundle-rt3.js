// The realtime pages' script (AssetManager.wallboardBundle). It is a module: the functions that the
// server-built HTML calls are put on window.

// agentActionsDecor: the PBX actions on an agent of the realtime page, sent as the session's user
// through PlatformAction (an Rt3PBXCommand); the arguments come URL-encoded (Str.urlencode). The page
// shows the agent's new state at its next refresh.
function pbx(action, agent, ext, server, queue) {
    var dec = function (s) { return decodeURIComponent(String(s || '').replace(/\+/g, ' ')); };
    var cmd = {action: action, agentCode: dec(agent), agentExtension: dec(ext), server: dec(server), queue: dec(queue)};
    return fetch('PlatformAction.do', {method: 'POST', body: new URLSearchParams({parameters: JSON.stringify(cmd)})})
        .then(function (r) { return r.json(); })
        .then(function (r) {
            if (r.status != 'OK') { window.alert(r.message || r.status); }
            return r;
        });
}
// the queue argument is the row's queue list ("*ALL*:q1:q2", as the realtime model writes it): the agent
// leaves each of its queues
window.removeMember = function (agent, ext, queue, server) {
    var queues = decodeURIComponent(String(queue || '').replace(/\+/g, ' ')).split(/[:|,]/).filter(function (q) {
        return q.trim() && q != '*ALL*';
    });
    return pbx('remove', agent, ext, server, encodeURIComponent(queues.join('|')));
};
window.pauseAgent = function (agent, ext, server) { return pbx('pause', agent, ext, server, ''); };
window.unPauseAgent = function (agent, ext, server) { return pbx('unpause', agent, ext, server, ''); };

// VNCActionInfo, IMActionInfo (agentActionsDecor, callActionsDecor): the row agent's desktop at its VNC URL, or
// a chat to its IM address (xmpp: unless it names a scheme), as the realtime page lists them (#rt-agents)
function monitor(agent, field, scheme, none) {
    var code = decodeURIComponent(String(agent || '').replace(/\+/g, ' ')).toLowerCase();
    var el = Array.prototype.find.call(document.querySelectorAll('#rt-agents [data-agent]'), function (e) {
        return e.dataset.agent.toLowerCase() == code;
    });
    var a = el ? el.dataset[field] : '';
    if (!a) { window.alert(none + ' ' + code); return null; }
    return window.open(/^[a-z][a-z0-9+.-]*:/i.test(a) ? a : scheme + a, '_blank');
}
window.openVnc = function (agent) { return monitor(agent, 'vnc', 'vnc://', 'No VNC URL for'); };
window.openIm = function (agent) { return monitor(agent, 'im', 'xmpp:', 'No IM address for'); };

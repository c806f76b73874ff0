// Page side of the playable bridge. The host injects this script at document start with
// __PLAYABLE_CONFIG__ replaced by {bridgeName, transportName, basePathSegments}.
(function () {
  var config = __PLAYABLE_CONFIG__;
  var transport = window[config.transportName];
  if (!transport || window[config.bridgeName]) return;
  var path = location.pathname.split('/').filter(function (s) { return s.length > 0; });
  for (var i = 0; i < config.basePathSegments.length; i++) {
    if (decodeURIComponent(path[i] || '') !== config.basePathSegments[i]) return;
  }
  var session = null;
  var pending = [];
  var listeners = [];

  function post(message) { transport.postMessage(JSON.stringify(message)); }

  function send(call) { post({ kind: 'call', session: session, method: call.method, args: call.args }); }

  function call(method, args) {
    var c = { method: method, args: args };
    if (session) send(c); else pending.push(c);
  }

  transport.onmessage = function (event) {
    var message;
    try { message = JSON.parse(event.data); } catch (e) { return; }
    if (message.kind === 'ready') {
      session = message.session;
      var queued = pending;
      pending = [];
      queued.forEach(send);
    } else if (message.kind === 'result' && message.session === session) {
      // args: [method, status, data as JSON text]
      var data = {};
      try { data = JSON.parse(message.args[2]); } catch (e) {}
      listeners.forEach(function (listener) { listener(message.args[0], message.args[1], data); });
    }
  };

  window[config.bridgeName] = {
    getDeviceInfo: function (arg) { call('getDeviceInfo', [arg == null ? null : String(arg)]); },
    checkAppInstalled: function (pkg) { call('checkAppInstalled', [pkg]); },
    downloadApp: function (url, pkg) { call('downloadApp', [url, pkg]); },
    installApp: function (pkg) { call('installApp', [pkg]); },
    openApp: function (pkg) { call('openApp', [pkg]); },
    openAppMarket: function (pkg) { call('openAppMarket', [pkg]); },
    // listener(method, status, data): status is "success" or "fail"
    addListener: function (listener) { listeners.push(listener); }
  };
  window.addEventListener('pagehide', function () {
    if (session) post({ kind: 'close', session: session });
    session = null;
  });
  post({ kind: 'hello' });
})();

// Injected at document start into play-and-earn pages (PlayableWebMessageBridge.install). __PLAYABLE_CONFIG__ is
// replaced by {bridgeName, transportName, basePathSegments}. The page calls window[bridgeName].<method>(...);
// results come back as onResult(method, status, data) callbacks and "playablebridge" window events.
(function () {
  var config = __PLAYABLE_CONFIG__;
  var transport = window[config.transportName];
  if (!transport || window[config.bridgeName]) return;
  // Only pages under the entry URL's path get the bridge.
  var path = location.pathname.split('/').filter(function (s) { return s.length > 0; });
  for (var i = 0; i < config.basePathSegments.length; i++) {
    var segment;
    try { segment = decodeURIComponent(path[i] || ''); } catch (e) { return; }
    if (segment !== config.basePathSegments[i]) return;
  }

  var session = null;
  var pending = [];
  var listeners = [];

  function post(message) { transport.postMessage(JSON.stringify(message)); }

  function send(method, args) {
    if (session) post({ kind: 'call', session: session, method: method, args: args });
    else pending.push([method, args]);
  }

  function call(method, values) {
    send(method, values.map(function (v) { return v == null ? null : String(v); }));
  }

  transport.addEventListener('message', function (event) {
    var message;
    try { message = JSON.parse(event.data); } catch (e) { return; }
    if (message.kind === 'ready') {
      session = message.session;
      var queued = pending;
      pending = [];
      queued.forEach(function (item) { send(item[0], item[1]); });
    } else if (message.kind === 'result' && message.session === session) {
      var method = message.args[0];
      var status = message.args[1];
      var data = {};
      try { data = JSON.parse(message.args[2]); } catch (e) { }
      listeners.slice().forEach(function (listener) {
        try { listener(method, status, data); } catch (e) { }
      });
      window.dispatchEvent(new CustomEvent('playablebridge', { detail: { method: method, status: status, data: data } }));
    }
  });

  window[config.bridgeName] = {
    getDeviceInfo: function (callback) { call('getDeviceInfo', [callback]); },
    checkAppInstalled: function (pkgname) { call('checkAppInstalled', [pkgname]); },
    downloadApp: function (url, pkgname) { call('downloadApp', [url, pkgname]); },
    installApp: function (pkgname) { call('installApp', [pkgname]); },
    openApp: function (pkgname) { call('openApp', [pkgname]); },
    openAppMarket: function (pkgname) { call('openAppMarket', [pkgname]); },
    onResult: function (listener) { if (typeof listener === 'function') listeners.push(listener); }
  };

  window.addEventListener('pagehide', function () {
    if (session) post({ kind: 'close', session: session });
    session = null;
  });
  post({ kind: 'hello' });
})();

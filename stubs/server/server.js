// Stand-in for the game's servers, used by the tests and the demo (zero dependencies).
// HTTPS 127.0.0.1:443 plays service.sdk-host.example, dev.sdk-host.example and ucenter.example;
// HTTP 127.0.0.1:80 plays message.sdk-host.example. Requests of the SDK arrive as form field "a" =
// Base64(AES-128-ECB(JSON {sign, data})), data = URL-encoded JSON of the params,
// sign = MD5(data + app key); the AES key is the one of src/main/jni/gavesec.c.
// Test routes (plain JSON): GET /__state, POST /__settings (merge), POST /__reset.
// Start: node stubs/server/server.js (prints a "ready" line); stop: kill $(cat stubs/server/work/server.pid).
'use strict';
const fs = require('fs');
const path = require('path');
const http = require('http');
const https = require('https');
const crypto = require('crypto');
const { execFileSync } = require('child_process');

const DIR = __dirname;
const WORK = path.join(DIR, 'work');
const PUBLIC = path.join(DIR, 'public');
const SETTINGS_FILE = path.join(DIR, 'settings.json');

let settings;
let state;

function reset() {
	settings = JSON.parse(fs.readFileSync(SETTINGS_FILE, 'utf8'));
	state = {
		users: {},      // user_id -> account
		tokens: {},     // login_token -> user_id
		guests: {},     // udid -> user_id
		tpUsers: {},    // tp_name + ':' + tp_uid -> user_id
		versions: {},   // udid -> version_code seen by check_update_version
		orders: {},     // sevenga_order_id -> order
		reads: [],      // "who:event_id" of reported events
		shares: [],     // share events
		stats: [],      // statistics reports
		requests: [],   // last requests with their decoded params
		seq: 0
	};
}

function merge(target, source) {
	for (const k of Object.keys(source)) {
		const v = source[k];
		if (v && typeof v === 'object' && !Array.isArray(v) && target[k] && typeof target[k] === 'object' && !Array.isArray(target[k])) {
			merge(target[k], v);
		} else {
			target[k] = v;
		}
	}
	return target;
}

// settings.clock_offset (seconds) moves the stand-in's clock, as for a player who returns days later
const now = () => Math.floor(Date.now() / 1000) + (settings.clock_offset || 0);
const nextId = () => ++state.seq;
const md5 = (s, enc) => crypto.createHash('md5').update(s, enc || 'utf8').digest('hex');
const esc = (s) => String(s == null ? '' : s).replace(/[&<>"']/g, (c) => '&#' + c.charCodeAt(0) + ';');
const validEmail = (s) => /^[^@\s]+@[^@\s]+\.[^@\s]+$/.test(s || '');

function parseJson(s, fallback) {
	try {
		const v = JSON.parse(s);
		return v && typeof v === 'object' ? v : fallback;
	} catch (e) {
		return fallback;
	}
}

// ---- protocol -------------------------------------------------------------------------------

// Returns {params} or {ret} for a request body carrying field "a".
function decryptParams(form) {
	const a = form.get('a');
	if (!a) return { ret: -5 };
	let wrapper;
	try {
		const decipher = crypto.createDecipheriv('aes-128-ecb', Buffer.from(settings.aes_key, 'utf8'), null);
		const plain = Buffer.concat([decipher.update(Buffer.from(a, 'base64')), decipher.final()]);
		wrapper = JSON.parse(plain.toString('utf8'));
	} catch (e) {
		return { ret: -5 };
	}
	if (typeof wrapper.data !== 'string' || typeof wrapper.sign !== 'string') return { ret: -5 };
	const params = parseJson(decodeURIComponent(wrapper.data.replace(/\+/g, ' ')), null);
	if (!params) return { ret: -5 };
	const key = settings.apps[params.app_id];
	if (!key || md5(wrapper.data + key) !== wrapper.sign) return { ret: -6 };
	return { params };
}

function tokenUser(userId, token) {
	const user = state.users[userId];
	return user && token && state.tokens[token] === user.user_id ? user : null;
}

// ---- accounts -------------------------------------------------------------------------------

function createUser(fields) {
	const id = String(100000 + nextId());
	const user = merge({
		user_id: id, kind: 'email', email: '', phone: '', avatar: '', nickname: '', password: '',
		display_name: '', tp_name: '', tp_uid: '', udid: '', create_at: now(), login_at: 0, last_login_at: 0
	}, fields);
	if (!user.display_name) user.display_name = user.email || ('Guest' + id);
	state.users[id] = user;
	return user;
}

function isGuest(user) {
	return user.kind === 'guest' && !user.email && !user.tp_uid;
}

// Answers a login: a fresh token, and the account's times.
function loginAnswer(user, isNew) {
	const token = crypto.randomBytes(16).toString('hex');
	state.tokens[token] = user.user_id;
	user.last_login_at = user.login_at || user.create_at;
	user.login_at = now();
	const data = {
		user_id: user.user_id, display_name: user.display_name, login_token: token,
		create_at: user.create_at, last_login_at: user.last_login_at, login_at: user.login_at,
		is_new_user: isNew ? 2 : 1
	};
	if (user.tp_uid) data.extra_data = { tp_name: user.tp_name, tp_uid: user.tp_uid };
	return { ret: 0, data };
}

function tpLogin(p, tpName) {
	const extra = parseJson(p.extra_data, {});
	const name = tpName || p.tp_name;
	const uid = extra.tp_uid || p.access_token;
	if (!name || !uid || !p.access_token) return { ret: -5 };
	const key = name + ':' + uid;
	let user = state.users[state.tpUsers[key]];
	const isNew = !user;
	if (isNew) {
		user = createUser({ kind: 'tp', tp_name: name, tp_uid: uid, udid: p.udid, display_name: name + '_' + uid });
		state.tpUsers[key] = user.user_id;
	}
	return loginAnswer(user, isNew);
}

// ---- orders ---------------------------------------------------------------------------------

function payTypeOf(productId) {
	const t = settings.pay_types[productId];
	return String(t == null ? settings.default_pay_type : t);
}

// The JSON that GaveGamePaymentManagerlmpl.switchPaymentMethod reads, for the version the device
// reported in its last check.
function ggtype(udid) {
	const version = String(state.versions[udid] || 1);
	const versionInfo = { version_paytype: String(settings.default_pay_type) };
	for (const product of Object.keys(settings.pay_types)) {
		versionInfo[product] = { product_paytype: payTypeOf(product) };
	}
	const info = { gamePayInfo: { [settings.package]: { bundleId_paytype: String(settings.default_pay_type), [version]: versionInfo } } };
	return Buffer.from(JSON.stringify(info), 'utf8').toString('base64');
}

function createOrder(p, user, paymentType) {
	const t = now();
	const order = {
		sevenga_order_id: 'GG' + (1000000 + nextId()), user_id: user.user_id, app_id: p.app_id,
		product_id: p.product_id || '', product_name: p.product_name || '', product_description: p.product_description || '',
		currency: p.currency || '', amount: p.amount || '0.00', game_coin_amount: p.game_coin_amount || '0.00',
		count: p.count || '1', server_id: p.server_id || '', game_user_id: p.game_user_id || '',
		game_user_name: p.game_user_name || '', game_extra: p.game_extra || '', extra_data: p.extra_data || '',
		payment_type: paymentType, pay_type: payTypeOf(p.product_id), pay_way: '', status: 0,
		receipt: '', create_at: t, update_at: t
	};
	order.pay_way = paymentType === 'web' ? 'Web' : (order.pay_type === '1' ? 'Google' : 'MyCard');
	// paysum: what the player had paid before this order (the trackers add this order's amount to it)
	order.paysum = Object.values(state.orders).filter((o) => o.user_id === user.user_id && o.status >= 100)
		.reduce((sum, o) => sum + parseFloat(o.amount) * (parseInt(o.count, 10) || 1), 0);
	state.orders[order.sevenga_order_id] = order;
	return order;
}

function orderData(o) {
	return {
		sevenga_order_id: o.sevenga_order_id, order_id: o.sevenga_order_id, payment_type: o.payment_type,
		pay_way: o.pay_way, paysum: o.paysum, pay_sum: o.paysum, amount: o.amount, product_id: o.product_id,
		product_name: o.product_name, product_description: o.product_description, currency: o.currency,
		count: o.count, server_id: o.server_id, game_user_id: o.game_user_id, status: o.status,
		create_at: o.create_at, update_at: o.update_at
	};
}

function markPaid(order, payWay) {
	order.status = 100;
	if (payWay) order.pay_way = payWay;
	order.update_at = now();
}

// ---- share events ---------------------------------------------------------------------------

function shareKey(p) {
	return [p.app_id || '', p.server_id || '', p.game_user_id || ''].join('|');
}

// ---- service endpoints (encrypted) ----------------------------------------------------------

const api = {
	'/api/server/check_update_version': (p) => {
		const version = parseInt(p.version_code, 10) || 0;
		state.versions[p.udid] = version;
		const data = { facebook_page_url: settings.facebook_page_url, guest_bind_email: settings.guest_bind_email };
		merge(data, JSON.parse(JSON.stringify(settings.games || {})));
		if (version < settings.latest_version) {
			data.update_version = {
				version_code: settings.latest_version, update_type: settings.update_type, force_update: settings.force_update,
				url: settings.base_url + '/download/game.apk', description: settings.update_description,
				description_url: settings.base_url + '/download/notes.html'
			};
		}
		return { ret: 0, data };
	},
	'/api/usercenter/register_email': (p) => {
		if (!validEmail(p.email)) return { ret: -116 };
		if (!p.password || p.password.length < 6) return { ret: -101 };
		if (Object.values(state.users).some((u) => u.email.toLowerCase() === p.email.toLowerCase())) return { ret: -107 };
		// the password arrives in clear here and as Md5Util.md5 (low byte of each char) on login
		const user = createUser({ kind: 'email', email: p.email, password: md5(p.password, 'latin1'), udid: p.udid });
		return { ret: 0, data: { user_id: user.user_id, display_name: user.display_name, email: user.email } };
	},
	'/api/usercenter/login': (p) => {
		const name = (p.username || '').toLowerCase();
		const user = name && Object.values(state.users).find((u) => u.email.toLowerCase() === name || (u.phone && u.phone === name));
		if (!user) return { ret: -103 };
		if (user.password !== p.password) return { ret: -104 };
		return loginAnswer(user, false);
	},
	'/api/usercenter/register_guest': (p) => {
		if (!p.udid) return { ret: -5 };
		let user = state.users[state.guests[p.udid]];
		const isNew = !user;
		if (isNew) {
			user = createUser({ kind: 'guest', udid: p.udid });
			state.guests[p.udid] = user.user_id;
		}
		return loginAnswer(user, isNew);
	},
	'/api/usercenter/logintp': (p) => tpLogin(p),
	'/api/tpuser/Facebooklogin': (p) => tpLogin(p, 'facebook'),
	'/api/tpuser/googlelogin': (p) => tpLogin(p, 'google'),
	'/api/usercenter/guest_bind_email': (p) => {
		const user = tokenUser(p.user_id, p.login_token);
		if (!user) return { ret: -16 };
		if (!validEmail(p.email)) return { ret: -116 };
		if (!p.password || p.password.length < 6) return { ret: -101 };
		if (Object.values(state.users).some((u) => u !== user && u.email.toLowerCase() === p.email.toLowerCase())) return { ret: -117 };
		if (user.email) return { ret: -117 };
		user.email = p.email;
		user.display_name = p.email;
		user.password = md5(p.password, 'latin1');
		return { ret: 0, data: { user_id: user.user_id, email: user.email } };
	},
	'/api/tpuser/bindfacebook': (p) => {
		const user = tokenUser(p.user_id, p.login_token);
		if (!user) return { ret: -16 };
		const uid = parseJson(p.extra_data, {}).tp_uid || p.access_token;
		if (!uid || !p.access_token) return { ret: -5 };
		const key = 'facebook:' + uid;
		if (state.tpUsers[key] && state.tpUsers[key] !== user.user_id) return { ret: -210 };
		if (user.tp_uid && user.tp_uid !== uid) return { ret: -210 };
		user.tp_name = 'facebook';
		user.tp_uid = uid;
		state.tpUsers[key] = user.user_id;
		return { ret: 0, data: { user_id: user.user_id, tp_name: 'facebook', tp_uid: uid } };
	},
	'/api/usercenter/logout': (p) => {
		if (!tokenUser(p.user_id, p.login_token)) return { ret: -16 };
		delete state.tokens[p.login_token];
		return { ret: 0, data: { user_id: p.user_id } };
	},
	'/api/usercenter/user_info': (p) => {
		const user = tokenUser(p.user_id, p.login_token);
		if (!user) return { ret: -16 };
		return {
			ret: 0, data: {
				user_id: user.user_id, account_name: user.email || user.display_name, guest_flag: isGuest(user) ? '1' : '',
				email: user.email, phone: user.phone, avatar: user.avatar, nickname: user.nickname || user.display_name
			}
		};
	},
	'/api/pay/create_order': (p) => {
		const user = tokenUser(p.user_id, p.login_token);
		if (!user) return { ret: -16 };
		if (!p.product_id) return { ret: -5 };
		const o = createOrder(p, user, p.payment_type || '');
		return {
			ret: 0, data: {
				sevenga_order_id: o.sevenga_order_id,
				extra_data: { ggtype: ggtype(p.udid), pay_way: o.pay_way, paysum: o.paysum, create_at: o.create_at, update_at: o.update_at }
			}
		};
	},
	'/api/pay/update_order': (p) => {
		const order = state.orders[p.sevenga_order_id];
		if (!order) return { ret: -19032 };
		if (p.status === '3') {
			const receipt = parseJson(p.platform_reciept, {});
			if (receipt.developerPayload !== order.sevenga_order_id) return { ret: -19033 };
			order.receipt = p.platform_reciept;
			if (order.status < 100) markPaid(order, 'Google');
		} else if (order.status < 100) {
			order.status = p.status === '2' ? -2 : -1;
			order.update_at = now();
		}
		return { ret: 0, data: orderData(order) };
	},
	'/api/pay/check_order': (p) => {
		if (!tokenUser(p.user_id, p.login_token)) return { ret: -16 };
		const order = state.orders[p.order_id];
		if (!order || order.user_id !== p.user_id) return { ret: -19032 };
		return { ret: 0, data: orderData(order) };
	},
	'/api/fbshare/upload_event': (p) => {
		if (!p.type) return { ret: -5 };
		const event = { id: nextId(), key: shareKey(p), type: String(p.type), content: parseJson(p.content, {}), game_user_name: p.game_user_name || '', create_at: now() };
		state.shares.push(event);
		return { ret: 0, data: { id: event.id } };
	},
	'/api/stat/report': (p) => {
		state.stats.push({ type: p.type, source: p.source, name: p.name, data: parseJson(p.data, p.data), user_id: p.user_id || '', udid: p.udid || '', at: now() });
		return { ret: 0, data: { count: state.stats.length } };
	}
};

// ---- HTML pages -----------------------------------------------------------------------------

function page(title, body, script) {
	return '<!DOCTYPE html><html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width">' +
		'<title>' + esc(title) + '</title><style>body{font-family:sans-serif;margin:16px;color:#222}' +
		'button{margin:4px 0;padding:8px 14px}li{margin:4px 0}</style></head><body><h2>' + esc(title) + '</h2>' +
		body + (script ? '<script>' + script + '</script>' : '') + '</body></html>';
}

// The pay page of PayActivity and WebPaymentActivity: both bridge objects are "js2java" with
// payResult(json) and closeDialog().
function payPage(order, withType) {
	const rows = [['Order', order.sevenga_order_id], ['Product', order.product_name || order.product_id],
		['Amount', order.amount + ' ' + order.currency]].map((r) => '<p>' + esc(r[0]) + ': <b>' + esc(r[1]) + '</b></p>').join('');
	const methods = ['Card', 'Wallet'].map((m) => '<button onclick="pay(\'' + m + '\')">Pay by ' + m + '</button><br>').join('');
	const script = 'var orderId=' + JSON.stringify(order.sevenga_order_id) + ',withType=' + (withType ? 'true' : 'false') + ';' +
		'function pay(m){var x=new XMLHttpRequest();x.open("POST","/mobile/pay/confirm");' +
		'x.setRequestHeader("Content-Type","application/x-www-form-urlencoded");' +
		'x.onload=function(){var r=JSON.parse(x.responseText);var res={ret:r.ret==0?0:1,msg:r.ret==0?"Payment done":"Payment failed ("+r.ret+")",orderId:orderId};' +
		'if(withType)res.type=m;js2java.payResult(JSON.stringify(res));};' +
		'x.send("order_id="+encodeURIComponent(orderId)+"&pay_way="+m);}';
	return page('Payment', rows + methods + '<button onclick="js2java.closeDialog()">Cancel</button>', script);
}

function shareListPage(p) {
	const tab = p.tab || '';
	const events = state.shares.filter((e) => e.key === shareKey(p) && (!tab || e.type === tab));
	const items = events.map((e) => '<li>' + (e.type === '1' ? 'Shared ' + esc(e.content.content_url) :
		'Invited ' + esc((e.content.fb_to || []).join(', '))) + '</li>').join('') || '<li>No share yet</li>';
	const link = settings.base_url + '/game/index.html?ref=' + encodeURIComponent(p.game_user_id || '');
	const tabs = [['', 'All'], ['1', 'Shares'], ['2', 'Invitations']].map((t) => '<button onclick="js2java.resultTab(\'' + t[0] + '\')">' +
		(t[0] === tab ? '<b>' + t[1] + '</b>' : t[1]) + '</button>').join(' ');
	const body = '<p>Player ' + esc(p.game_user_name || p.game_user_id) + ' on server ' + esc(p.server_name || p.server_id) + '</p>' + tabs +
		'<ul>' + items + '</ul><button onclick="js2java.resultData(' + esc(JSON.stringify(link)) + ')">Share on Facebook</button><br>' +
		'<button onclick="js2java.result(\'Join me\',\'Come and play with me\')">Invite friends</button>';
	return page('Share', body);
}

function profilePage(user) {
	const body = user ? '<p>Account: <b>' + esc(user.email || user.display_name) + '</b></p><p>User id: ' + esc(user.user_id) + '</p>' +
		(isGuest(user) ? '<p>Guest account: bind an email to keep it.</p>' : '') : '<p>Not logged in.</p>';
	return page('User center', body + '<button onclick="js2java.switchAccount()">Switch account</button><br>' +
		'<button onclick="js2java.closeDialog()">Close</button>');
}

// ---- message server (plain parameters) ------------------------------------------------------

function message(pathname, p) {
	const who = p.user_id ? 'user:' + p.user_id : 'udid:' + (p.udid || '');
	if (p.user_id && !tokenUser(p.user_id, p.token)) return { code: -16, data: [] };
	if (pathname === '/message/api/get-event') {
		const type = parseInt(p.type, 10);
		const events = settings.events.filter((e) => e.type === type && !state.reads.includes(who + ':' + e.id));
		return { code: 0, data: events };
	}
	const event = settings.events.find((e) => String(e.id) === p.event_id);
	if (!event) return { code: -5, data: {} };
	for (const w of [who, 'udid:' + (p.udid || '')]) {
		if (!state.reads.includes(w + ':' + event.id)) state.reads.push(w + ':' + event.id);
	}
	return { code: 0, data: { event_id: event.id } };
}

// ---- HTTP -----------------------------------------------------------------------------------

function send(res, status, type, body) {
	const buf = Buffer.isBuffer(body) ? body : Buffer.from(body, 'utf8');
	res.writeHead(status, { 'Content-Type': type, 'Content-Length': buf.length });
	res.end(buf);
}
const sendJson = (res, obj) => send(res, 200, 'application/json; charset=utf-8', JSON.stringify(obj));
const sendHtml = (res, html) => send(res, 200, 'text/html; charset=utf-8', html);

function log(req, pathname, params) {
	state.requests.push({ at: now(), method: req.method, host: (req.headers.host || '').split(':')[0], path: pathname, params });
	if (state.requests.length > 300) state.requests.shift();
}

function serveFile(res, pathname) {
	const file = path.normalize(path.join(PUBLIC, pathname));
	if (!file.startsWith(PUBLIC + path.sep) || !fs.existsSync(file) || !fs.statSync(file).isFile()) {
		return send(res, 404, 'text/plain', 'not found');
	}
	const types = { '.html': 'text/html; charset=utf-8', '.js': 'text/javascript', '.png': 'image/png' };
	send(res, 200, types[path.extname(file)] || 'application/octet-stream', fs.readFileSync(file));
}

function handle(req, res, raw) {
	const url = new URL(req.url, 'http://' + (req.headers.host || 'localhost'));
	const pathname = url.pathname;
	const form = new URLSearchParams(req.method === 'GET' ? url.search : raw);

	// test routes
	if (pathname === '/__state') return sendJson(res, { settings, ...state });
	if (pathname === '/__reset' && req.method === 'POST') {
		reset();
		return sendJson(res, { ret: 0, settings });
	}
	if (pathname === '/__settings' && req.method === 'POST') {
		const patch = parseJson(raw, null);
		if (!patch) return send(res, 400, 'application/json', JSON.stringify({ ret: -5 }));
		merge(settings, patch);
		return sendJson(res, { ret: 0, settings });
	}

	if (pathname.startsWith('/message/api/')) {
		const params = Object.fromEntries(form);
		log(req, pathname, params);
		return sendJson(res, message(pathname, params));
	}
	// the pay page's own call, from its script
	if (pathname === '/mobile/pay/confirm') {
		const order = state.orders[form.get('order_id')];
		log(req, pathname, Object.fromEntries(form));
		if (!order) return sendJson(res, { ret: -19032 });
		if (order.status < 100) markPaid(order, form.get('pay_way'));
		return sendJson(res, { ret: 0, data: orderData(order) });
	}
	if (pathname === '/download/game.apk') {
		return send(res, 200, 'application/vnd.android.package-archive',
			Buffer.from('Stand-in update package of ' + settings.package + ', version ' + settings.latest_version + '\n'));
	}
	// the terms and help pages the login screens open in the browser, with the app's encrypted params
	if (pathname === '/privacy/gave_policy' || pathname === '/privacy/gave_help') {
		const { params, ret } = decryptParams(form);
		if (ret) return sendJson(res, { ret, data: {} });
		const title = pathname.endsWith('policy') ? 'Terms of service' : 'Help';
		return sendHtml(res, page(title, '<p>' + title + ' of app ' + esc(params.app_id) + ' (' + esc(params.lang) + ').</p>'));
	}
	if (req.method === 'GET') return serveFile(res, pathname);

	const handler = api[pathname];
	const html = pathname === '/mobile/pay/select' || pathname === '/api/fbshare/get_share_list' ||
		pathname === '/api/usercenter/profile' || pathname.startsWith('/mobile/web/');
	if (!handler && !html) return send(res, 404, 'text/plain', 'not found');
	const { params, ret } = decryptParams(form);
	log(req, pathname, params || { a: form.get('a') });
	if (ret) return sendJson(res, { ret, data: {} });
	if (handler) return sendJson(res, handler(params));

	// HTML answers (no "ret")
	if (pathname === '/api/fbshare/get_share_list') return sendHtml(res, shareListPage(params));
	if (pathname === '/api/usercenter/profile') return sendHtml(res, profilePage(tokenUser(params.user_id, params.login_token)));
	if (pathname === '/mobile/pay/select') {
		const order = state.orders[params.sevenga_order_id];
		if (!order || order.user_id !== params.user_id) return sendJson(res, { ret: -19032, data: {} });
		return sendHtml(res, payPage(order, true));
	}
	// /mobile/web/...: the web payment page opens an order for the logged-in user
	const user = tokenUser(params.user_id, params.login_token);
	if (!user) return sendJson(res, { ret: -16, data: {} });
	return sendHtml(res, payPage(createOrder(params, user, 'web'), false));
}

function onRequest(req, res) {
	const chunks = [];
	req.on('data', (c) => chunks.push(c));
	req.on('end', () => {
		try {
			handle(req, res, Buffer.concat(chunks).toString('utf8'));
		} catch (e) {
			console.error(e);
			sendJson(res, { ret: -10, data: {} });
		}
	});
}

// ---- start ----------------------------------------------------------------------------------

function ensureCertificate() {
	fs.mkdirSync(WORK, { recursive: true });
	const key = path.join(WORK, 'key.pem');
	const cert = path.join(WORK, 'cert.pem');
	const store = path.join(WORK, 'truststore.jks');
	if (!fs.existsSync(key) || !fs.existsSync(cert)) {
		execFileSync('openssl', ['req', '-x509', '-newkey', 'rsa:2048', '-nodes', '-keyout', key, '-out', cert, '-days', '3650',
			'-subj', '/CN=service.sdk-host.example',
			'-addext', 'subjectAltName=DNS:service.sdk-host.example,DNS:dev.sdk-host.example,DNS:ucenter.example'], { stdio: 'ignore' });
		fs.rmSync(store, { force: true });
	}
	if (!fs.existsSync(store)) {
		execFileSync('keytool', ['-importcert', '-noprompt', '-alias', 'gavegame-stand-in', '-file', cert, '-keystore', store,
			'-storetype', 'JKS', '-storepass', 'changeit'], { stdio: 'ignore' });
	}
	return { key: fs.readFileSync(key), cert: fs.readFileSync(cert) };
}

function main() {
	reset();
	const servers = [https.createServer(ensureCertificate(), onRequest), http.createServer(onRequest)];
	const ports = [443, 80];
	let listening = 0;
	servers.forEach((server, i) => {
		server.on('error', (e) => {
			console.error('stand-in server: ' + e.message);
			process.exit(1);
		});
		server.listen(ports[i], '127.0.0.1', () => {
			if (++listening === servers.length) {
				fs.writeFileSync(path.join(WORK, 'server.pid'), String(process.pid));
				console.log('stand-in server ready: https://127.0.0.1:443 http://127.0.0.1:80 (pid ' + process.pid + ')');
			}
		});
	});
	const stop = () => {
		fs.rmSync(path.join(WORK, 'server.pid'), { force: true });
		process.exit(0);
	};
	process.on('SIGTERM', stop);
	process.on('SIGINT', stop);
}

main();

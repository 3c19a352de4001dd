// Stand-in for the game's server: REST under /api/<name> and the socket.io game protocol on one port, all state in memory.
'use strict';
const http = require('http');
const crypto = require('crypto');
const { Server } = require('socket.io');

const PORT = Number(process.env.PORT) || 8408;
const HOST = process.env.HOST || '127.0.0.1';

// Online levels in the order of common/data/Level (c1/c4/c5 coins to play, p1/p4/p5 points to win).
const LEVELS = [{ cost: 0, points: 10 }, { cost: 50, points: 20 }, { cost: 100, points: 40 }];
const START_COINS = 100, GIFT_COINS = 20, FREE_COINS = 10, MAX_FRIENDS = 20, MAX_LAST = 10;
const ALL_TIME = 600, MAX_WAIT = 60;            // seconds: each player's clock, the limit of one move
const GRACE_MS = 3000;                          // network slack before the server ends a turn itself
const FIND_MS = 60000;                          // waiting for an opponent or an invite answer
const RECONNECT_MS = 30000;                     // a dropped player who is not back by then has left
const ONLINE_MS = 180000;                       // seen this recently (the hub polls every 90 s) = online
const DAY_MS = 86400000;
const RETURN_LINK = 'evvodorchess://payment';   // the app's payment-return link (the web gateway is not rebuilt)
const SHOP = [
  { sku: 'coins_100', price: 10000, coins: 100, type: 'z' },
  { sku: 'coins_500', price: 40000, coins: 500, type: 'z' },
  { sku: 'g_coins_100', price: 1, coins: 100, type: 'g' },
  { sku: 'g_coins_500', price: 4, coins: 500, type: 'g' },
  { sku: 'free_coins', price: 0, coins: FREE_COINS, type: 'f' },
];

const users = new Map();        // username -> user
let nextGuest = 100, nextId = 1;    // guest names have at least 4 characters, the shortest a friend's name may be

const today = () => Math.floor(Date.now() / DAY_MS);
const month = (back = 0) => { const d = new Date(); d.setUTCDate(1); d.setUTCMonth(d.getUTCMonth() - back); return d.toISOString().slice(0, 7); };
const fail = (status) => Object.assign(new Error('HTTP ' + status), { status });

function newUser(username, name, profileimage) {
  const u = {
    username, name, password: crypto.randomBytes(12).toString('hex'), avatar: '-1', profileimage: profileimage || null,
    country_code: 'IR', chat_state: '0', randomgame: '1', setting: 3, coins: START_COINS,
    friends: [], blocked: [], gifts: [], lastplayed: [], league: {}, seen: 0, freeDay: -1,
    rec: { scoredot: 0, windot: 0, equaldot: 0, lostdot: 0, scoredotopt: 0, cancledot: 0 },
  };
  users.set(username, u);
  return u;
}

const info = (u) => ({ username: u.username, name: u.name, avatar: u.avatar, profileimage: u.profileimage,
  rate: u.rec.scoredot, chat_state: u.chat_state, randomgame: u.randomgame });
const chessRecord = (u, score) => ({ username: u.username, name: u.name, country_code: u.country_code,
  profileimage: u.profileimage, avatar: u.avatar, grade: String(score) });
// Top 24 by a score; a league lists only the players who scored in it.
const best24 = (score, league) => [...users.values()].filter((u) => !league || score(u) > 0)
  .sort((a, b) => score(b) - score(a)).slice(0, 24).map((u) => chessRecord(u, score(u)));
const userList = (names, u) => ({ frinds: names.map((n) => info(users.get(n))), coins: { coins: String(u.coins) } });

// One gift a day for every user; it expires at the day's end.
function dailyGift(u) {
  const day = today();
  if (!u.gifts.some((g) => g.day === day)) u.gifts.push({ id: nextId++, gift: GIFT_COINS, day, taken: false });
  return u.gifts.filter((g) => !g.taken && g.day === day)
    .map((g) => ({ gift: g.gift, expireSeconds: (g.day + 1) * DAY_MS - Date.now(), id: g.id }));
}

function signUp(b) {
  let u, oldUser = null;
  if (Number(b.userType) === 1) {                // Google: the username comes from the account
    if (!b.username) throw fail(400);
    u = users.get(b.username);
    if (u) oldUser = { avatar: u.avatar, name: u.name, username: u.username, scoredot: u.rec.scoredot };
    else u = newUser(b.username, b.name || b.username, b.profileImage);
  } else if (Number(b.userType) === 2) {         // guest
    while (users.has('g_' + nextGuest)) nextGuest++;
    u = newUser('g_' + nextGuest, 'مهمان ' + nextGuest, null);
  } else throw fail(400);
  dailyGift(u);
  return { succ: true, block: false, userinfo: { username: u.username, password: u.password, name: u.name, avatar: u.avatar }, oldUser };
}

// REST calls that need no credentials.
const open = {
  fetchConnection: () => ({ ca: null, api: null, url: null }),
  signUp,
  getBest24: () => ({ extraString: new Date().toISOString().slice(0, 10), best24: best24((u) => u.rec.scoredot) }),
  getCurrentLig: () => ({ extraString: month(0), best24: best24((u) => u.league[month(0)] || 0, true) }),
  getOldLig: () => ({ extraString: month(1), best24: best24((u) => u.league[month(1)] || 0, true) }),
  payZarin: (b) => {
    if (!users.has(b.username) || !SHOP.some((i) => i.sku === b.sku && i.type === 'z')) throw fail(400);
    return RETURN_LINK + '?cancel=true';
  },
};

// REST calls made with {username, password}: a wrong pair is refused with 401.
const authed = {
  postChatState: (u, b) => { u.chat_state = b.chatState === '1' ? '1' : '0'; return 'ok'; },
  postSaveSettings: (u, b) => {
    u.chat_state = b.chatState === '1' ? '1' : '0';
    u.randomgame = b.random === '1' ? '1' : '0';
    return 'ok';
  },
  postSettingState: (u, b) => { u.setting = Number(b.setting) | 0; return 'ok'; },
  getFriendsList: (u) => userList(u.friends, u),
  getBlackList: (u) => userList(u.blocked, u),
  addFriend: (u, b) => {
    const f = users.get(b.friend);
    if (!f) return 'NOTEXIST';
    if (f === u || u.friends.includes(f.username)) return 'UNSAVE';
    if (u.blocked.includes(f.username) || f.blocked.includes(u.username)) return 'BLOCK';
    if (u.friends.length >= MAX_FRIENDS) return 'OVER20';
    u.friends.push(f.username);
    return 'SAVE';
  },
  removeFriend: (u, b) => remove(u.friends, b.friend),
  removeBlock: (u, b) => remove(u.blocked, b.friend),
  getProfile: (u) => ({ info: info(u), gifts: dailyGift(u), lastplayed: u.lastplayed.map((n) => info(users.get(n))) }),
  getLastPlayed: (u) => u.lastplayed.map((n) => info(users.get(n))),
  sendGift: (u, b) => {
    const g = u.gifts.find((x) => String(x.id) === String(b.id));
    if (!g || g.day !== today()) return 2;
    if (g.taken) return 3;
    g.taken = true;
    u.coins += g.gift;
    return 1;
  },
  changeName: (u, b) => {
    const name = typeof b.name === 'string' ? b.name.trim() : '';
    const avatar = Number.isInteger(Number(b.avatar)) ? Number(b.avatar) : -1;
    if (!name && avatar < 0) return false;
    if (name) u.name = name;
    if (avatar >= 0) u.avatar = String(avatar);
    return true;
  },
  getDotRecords: (u) => ({ records: Object.assign({ coins: u.coins }, u.rec), extraString: month(0),
    best24: best24((x) => x.rec.scoredot) }),
  getShop: (u) => ({ items: SHOP, coins: { coins: u.coins } }),
  getCoins: (u) => ({ coins: String(u.coins) }),
  // Store purchases would be checked with the store, which is not rebuilt: no token is ever issued
  // here, so every purchase is refused and no coins are added.
  buyCoins: (u, b) => {
    let pay = b.pay;
    try { if (typeof pay === 'string') pay = JSON.parse(pay); } catch (e) { pay = null; }
    pay = pay || {};
    return { coins: String(u.coins), err: 1, packageName: pay.packageName || null, sku: pay.sku || null,
      token: pay.token || null, result: false };
  },
  freeCoins: (u) => {
    if (u.freeDay !== today()) { u.freeDay = today(); u.coins += FREE_COINS; }
    return { coins: String(u.coins) };
  },
};

function remove(list, name) {
  const i = list.indexOf(name);
  if (i < 0) return false;
  list.splice(i, 1);
  return true;
}

function login(b) {
  const u = b && users.get(b.username);
  return u && u.password === b.password ? u : null;
}

function handleRest(req, res) {
  const m = /^\/api\/(\w+)\/?(?:\?.*)?$/.exec(req.url);
  const reply = (status, value) => {
    res.writeHead(status, { 'Content-Type': 'application/json; charset=utf-8' });
    res.end(JSON.stringify(value));
  };
  if (!m || !(open[m[1]] || authed[m[1]])) return reply(404, 'unknown');
  let body = '';
  req.setEncoding('utf8');
  req.on('data', (c) => { body += c; if (body.length > 1e6) req.destroy(); });
  req.on('end', () => {
    try {
      let b;
      try { b = body.trim() ? JSON.parse(body) : {}; } catch (e) { throw fail(400); }
      b = b || {};
      if (open[m[1]]) return reply(200, open[m[1]](b));
      const u = login(b);
      if (!u) throw fail(401);
      u.seen = Date.now();
      reply(200, authed[m[1]](u, b));
    } catch (e) {
      reply(e.status || 500, e.status ? e.message : 'error');
      if (!e.status) console.error(e);
    }
  });
}

const server = http.createServer(handleRest);
const io = new Server(server);
require('./game')(io, { users, login, LEVELS, ALL_TIME, MAX_WAIT, GRACE_MS, FIND_MS, RECONNECT_MS, ONLINE_MS, MAX_LAST,
  newRoomId: () => 'r' + nextId++, month });

server.listen(PORT, HOST, () => console.log(`stand-in game server on http://${HOST}:${PORT} (REST /api/, socket.io)`));

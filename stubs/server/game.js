// Stand-in for the game's server: the socket.io side (matching, invites, moves checked by chess.js, clocks, chat, game over).
'use strict';
const { Chess } = require('chess.js');

module.exports = function attach(io, c) {
  const { users } = c;
  const online = new Map();     // username -> latest logged-in socket
  const queue = [];             // players waiting for a random opponent
  const invites = new Map();    // invite id -> { id, from: socket, to: username, timer }
  const rooms = new Map();      // roomId -> room

  const send = (sock, tag, body) => sock && sock.connected && sock.emit('message', Object.assign({ message: tag }, body));
  const toRoom = (room, tag, body) => room.players.forEach((n) => send(room.socks[n], tag, body));
  const other = (room, name) => room.players.find((n) => n !== name);
  const mover = (room) => room.players[room.chess.turn() === 'w' ? 0 : 1];
  const colorOf = (room, name) => (room.players[0] === name ? 'w' : 'b');
  const isOnline = (u) => online.has(u.username) || Date.now() - u.seen < c.ONLINE_MS;
  const liveRoom = (sock) => { const r = rooms.get(sock.data.room); return r && !r.over ? r : null; };

  function leaveQueue(sock) {
    const i = queue.findIndex((q) => q.sock === sock);
    if (i >= 0) { clearTimeout(queue[i].timer); queue.splice(i, 1); }
  }

  function dropInvite(id) {
    const inv = invites.get(id);
    if (inv) { clearTimeout(inv.timer); invites.delete(id); }
    return inv;
  }

  function startGame(white, black, level) {
    const room = { id: c.newRoomId(), level, players: [white.data.user.username, black.data.user.username],
      socks: {}, chess: new Chess(), captures: { w: [], b: [] }, left: {}, drop: {}, turnStart: 0,
      lastMove: null, over: false, replay: [], chats: 0 };
    const scores = {}, avatars = {}, profileimages = {};
    room.players.forEach((n, i) => {
      const u = users.get(n), sock = i ? black : white;
      room.socks[n] = sock;
      sock.data.room = room.id;
      room.left[n] = c.ALL_TIME * 1000;
      scores[n] = { name: u.name, country_code: u.country_code, colorMohre: i ? 'Black' : 'White', grade: u.rec.scoredot, emoji: true };
      avatars[n] = u.avatar;
      profileimages[n] = u.profileimage;
    });
    // Free text needs the free-chat bit (2) in both players' uploaded setting; otherwise only the preset lines.
    room.canChat = room.players.every((n) => (users.get(n).setting & 2) !== 0);
    rooms.set(room.id, room);
    toRoom(room, 'joindot', { roomId: room.id, play: 0, fen: room.chess.fen(), timerEnable: true, allTime: c.ALL_TIME,
      maxWait: c.MAX_WAIT, canChat: room.canChat, enableChat: true, defaultChat: !room.canChat, avatars, profileimages, scores });
    armClock(room);
  }

  // The side to move loses when its turn outlasts its clock or the limit of one move.
  function armClock(room) {
    clearTimeout(room.clock);
    const who = mover(room);
    room.turnStart = Date.now();
    room.clock = setTimeout(() => finish(room, who, { byLeft: true, timeout: true }),
      Math.min(room.left[who], c.MAX_WAIT * 1000) + c.GRACE_MS);
  }

  const times = (room) => Object.fromEntries(room.players.map((n) => [n, Math.ceil(room.left[n] / 1000)]));

  // loser: username, or null for a draw.
  function finish(room, loser, how) {
    if (room.over) return;
    room.over = true;
    clearTimeout(room.clock);
    Object.values(room.drop).forEach(clearTimeout);
    const level = c.LEVELS[room.level], key = c.month();
    const winner = loser ? other(room, loser) : room.players[0];
    const incoming = {};
    room.players.forEach((n) => { incoming[n] = 0; });
    if (loser) {
      const w = users.get(winner), l = users.get(loser);
      const paid = Math.min(level.cost, l.coins);
      l.coins -= paid; w.coins += paid;
      incoming[winner] = paid; incoming[loser] = -paid;
      w.rec.windot++; w.rec.scoredot += level.points; l.rec.scoredotopt += level.points;
      w.league[key] = (w.league[key] || 0) + level.points;
      if (how.byLeft && !how.timeout) l.rec.cancledot++; else l.rec.lostdot++;
    } else {
      room.players.forEach((n) => {
        const u = users.get(n), half = Math.floor(level.points / 2);
        u.rec.equaldot++; u.rec.scoredot += half; u.rec.scoredotopt += half;
        u.league[key] = (u.league[key] || 0) + half;
      });
    }
    room.players.forEach((n) => {
      const u = users.get(n), opp = other(room, n);
      u.lastplayed = [opp].concat(u.lastplayed.filter((x) => x !== opp)).slice(0, c.MAX_LAST);
      send(room.socks[n], 'gameover', { result: loser ? 'NoEqual' : 'Equal', winner, turn: loser ? colorOf(room, loser) : room.chess.turn(),
        points: level.points, incoming: incoming[n], byLeft: !!how.byLeft, timeout: !!how.timeout,
        checkmate: !!how.checkmate, stalemate: !!how.stalemate, leaderboard: true });
    });
    setTimeout(() => rooms.delete(room.id), c.FIND_MS).unref();
  }

  function onMove(sock, u, d) {
    const room = liveRoom(sock);
    if (!room || mover(room) !== u.username || room.socks[u.username] !== sock) return;
    // The board syncs to the fen and captures from before the move, then plays the move itself.
    const fen = room.chess.fen(), captures = { w: room.captures.w.slice(), b: room.captures.b.slice() };
    let m;
    try { m = room.chess.move({ from: d.from, to: d.to, promotion: d.promotion || undefined }); } catch (e) { return; }
    room.left[u.username] = Math.max(0, room.left[u.username] - (Date.now() - room.turnStart));
    if (m.captured) room.captures[m.color === 'w' ? 'b' : 'w'].push(m.captured);
    room.lastMove = { from: m.from, to: m.to, promotion: m.promotion || null };
    const ch = room.chess;
    toRoom(room, 'move', { username: u.username, from: m.from, to: m.to, promotion: m.promotion || null, fen,
      turn: ch.turn(), play: ch.history().length, captures, times: times(room) });
    if (ch.isCheckmate()) finish(room, mover(room), { checkmate: true });
    else if (ch.isStalemate()) finish(room, null, { stalemate: true });
    else if (ch.isDraw()) finish(room, null, {});
    else armClock(room);
  }

  const handlers = {
    createDots(sock, u, d) {
      const level = Number(d.level) | 0;
      if (!c.LEVELS[level] || (d.version != null && Number(d.version) !== 2)) return send(sock, 'unSupport');
      if (u.coins < c.LEVELS[level].cost) return send(sock, 'noCoins');
      leaveQueue(sock);
      // A replay token in "wait" pairs only the two players who asked for the replay.
      const key = level + '|' + (d.wait || '');
      const i = queue.findIndex((q) => q.key === key && q.sock.data.user.username !== u.username && q.sock.connected);
      if (i >= 0) {
        const first = queue.splice(i, 1)[0];
        clearTimeout(first.timer);
        return startGame(first.sock, sock, level);
      }
      const entry = { sock, key, timer: setTimeout(() => { leaveQueue(sock); send(sock, 'timeOutFindPlayer'); }, c.FIND_MS) };
      queue.push(entry);
    },
    // The invitee learns the invite id from a push (not rebuilt; logged here): i_<inviter>_<invitee>.
    createDotsByUser(sock, u, d) {
      const f = users.get(d.oppUsername);
      if (!f || f === u || !isOnline(f)) return send(sock, 'notuser');
      if (f.blocked.includes(u.username)) return send(sock, 'block');
      const id = 'i_' + u.username + '_' + f.username;
      dropInvite(id);
      invites.set(id, { id, from: sock, to: f.username,
        timer: setTimeout(() => { invites.delete(id); send(sock, 'timeOutFindPlayer'); }, c.FIND_MS) });
      console.log('push to ' + f.username + ': ' + JSON.stringify({ type: 0, room: id, round: '0',
        scores: { [u.username]: { name: u.name, country_code: u.country_code, colorMohre: 'White', grade: u.rec.scoredot, emoji: true } },
        avatars: { [u.username]: u.avatar }, profileimages: { [u.username]: u.profileimage } }));
    },
    accept(sock, u, d) {
      const inv = invites.get(d.roomId);
      if (!inv || inv.to !== u.username) return send(sock, inv ? 'nogame' : 'cancleBeforYou');
      dropInvite(inv.id);
      if (!inv.from.connected) return send(sock, 'cancleBeforYou');
      startGame(inv.from, sock, 0);
    },
    block(sock, u, d) {
      const inv = invites.get(d.roomId);
      if (!inv || inv.to !== u.username) return;
      dropInvite(inv.id);
      const from = inv.from.data.user.username;
      if (!u.blocked.includes(from)) u.blocked.push(from);
      send(inv.from, 'block');
    },
    cancle(sock, u, d) {
      const inv = invites.get(d.roomId);
      if (!inv || inv.to !== u.username) return;
      dropInvite(inv.id);
      send(inv.from, 'cancle');
    },
    reConnect(sock, u, d) {
      const room = rooms.get(d.roomId);
      if (!room || room.over || !room.players.includes(u.username)) return send(sock, 'nogame');
      clearTimeout(room.drop[u.username]);
      room.socks[u.username] = sock;
      sock.data.room = room.id;
      // remainTime is what the board's clock reads: the milliseconds already spent on this turn.
      send(sock, 'reJoin', { roomId: room.id, fen: room.chess.fen(), captures: room.captures,
        remainTime: Date.now() - room.turnStart, lastMove: room.lastMove });
    },
    move: onMove,
    timeout(sock, u) {
      const room = liveRoom(sock);
      if (room && mover(room) === u.username) finish(room, u.username, { byLeft: true, timeout: true });
    },
    left(sock, u) {
      const room = liveRoom(sock);
      if (room) return finish(room, u.username, { byLeft: true });
      leaveQueue(sock);
      dropInvite([...invites.values()].find((i) => i.from === sock)?.id);
    },
    chat(sock, u, d) {
      const room = rooms.get(sock.data.room);
      if (!room || !room.canChat || typeof d.chatText !== 'string' || !d.chatText) return;
      toRoom(room, 'chat', { id: String(++room.chats), username: u.username, profileimage: u.profileimage, chatText: d.chatText,
        name: u.name, avatar: u.avatar, room: room.id, enter: false });
    },
    dChat(sock, u, d) {
      const room = rooms.get(sock.data.room);
      if (room) toRoom(room, 'dChat', { username: u.username, chatId: Number(d.chatId) | 0 });
    },
    emoji(sock, u, d) {
      const room = rooms.get(sock.data.room);
      if (room) toRoom(room, 'emoji', { username: u.username, emoji: Number(d.chatId) | 0, stageId: 0 });
    },
    replay(sock, u) {
      const room = rooms.get(sock.data.room);
      if (!room || !room.over) return;
      if (!room.replay.includes(u.username)) room.replay.push(u.username);
      toRoom(room, 'replay', { replay: room.replay, wait: room.id, level: room.level });
    },
    noReplay(sock, u) {
      const room = rooms.get(sock.data.room);
      if (room && room.over) send(room.socks[other(room, u.username)], 'noReplay', { username: u.username });
    },
  };

  io.on('connection', (sock) => {
    const parse = (raw) => { try { return typeof raw === 'string' ? JSON.parse(raw) : raw; } catch (e) { return null; } };
    sock.on('login', (raw) => {
      const u = c.login(parse(raw));
      if (!u) return sock.disconnect(true);
      sock.data.user = u;
      u.seen = Date.now();
      online.set(u.username, sock);
      send(sock, 'login');
    });
    Object.keys(handlers).forEach((ev) => sock.on(ev, (raw) => {
      const u = sock.data.user;
      if (u) handlers[ev](sock, u, parse(raw) || {});
    }));
    sock.on('disconnect', () => {
      const u = sock.data.user;
      if (!u) return;
      u.seen = Date.now();
      if (online.get(u.username) === sock) online.delete(u.username);
      leaveQueue(sock);
      [...invites.values()].filter((i) => i.from === sock).forEach((i) => dropInvite(i.id));
      const room = liveRoom(sock);
      if (room && room.socks[u.username] === sock) {
        send(room.socks[other(room, u.username)], 'oppnetproblem', { username: u.username });
        room.drop[u.username] = setTimeout(() => finish(room, u.username, { byLeft: true }), c.RECONNECT_MS);
      }
    });
  });
};

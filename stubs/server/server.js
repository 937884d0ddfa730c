// Stand-in for the app's signalling and key server: hands out session keys over REST and relays Socket.IO signalling, state in memory.
//
// One origin on 127.0.0.1 (port $PORT, default 3000), REST and Socket.IO (path /socket.io/) together:
//   POST /getUniqueIndicator                -> {"IDENTIFIER": <new 9-digit key>}
//   GET  /getSessionAvailability?sessionKey -> {"RESPONSE": <key verified by a connected socket>, "CODE": 200}
// Socket events: verify, create or join, broadcast, IS_ON_ANOTHER_CALL, socket_disconnect (see below).
const http = require('http');
const { Server } = require('socket.io');

const issued = new Set();   // every key handed out, so none is handed out twice
const verified = new Map(); // key -> socket that verified it (dropped when that socket closes)

function newKey() {
    let key;
    do {
        key = 100000000 + Math.floor(Math.random() * 900000000);
    } while (issued.has(key));
    issued.add(key);
    return key;
}

function reply(res, status, body) {
    res.writeHead(status, { 'Content-Type': 'application/json' });
    res.end(JSON.stringify(body));
}

const server = http.createServer((req, res) => {
    const url = new URL(req.url, 'http://127.0.0.1');
    if (req.method === 'POST' && url.pathname === '/getUniqueIndicator') {
        reply(res, 200, { IDENTIFIER: newKey() });
    } else if (req.method === 'GET' && url.pathname === '/getSessionAvailability') {
        const socket = verified.get(url.searchParams.get('sessionKey'));
        reply(res, 200, { RESPONSE: Boolean(socket && socket.connected), CODE: 200 });
    } else {
        reply(res, 404, { error: 'Not found' });
    }
});

const io = new Server(server);

// A socket named by its id or by a key it verified.
function socketOf(name) {
    return io.sockets.sockets.get(name) || verified.get(name);
}

// Members (socket ids) of a room the app made; a socket's own id is not such a room.
function roomMembers(name) {
    return io.sockets.sockets.has(name) ? undefined : io.sockets.adapter.rooms.get(name);
}

io.on('connection', (socket) => {
    socket.onAny((event, first) => console.log(`${socket.id} ${event} ${typeof first === 'string' ? first : ''}`));

    socket.on('verify', (key) => verified.set(String(key), socket));

    // First member: the peer named by keyOrSocketId is asked to join. Second: both are ready.
    socket.on('create or join', (room, keyOrSocketId) => {
        const members = roomMembers(room);
        if (!members || members.size === 0) {
            socket.join(room);
            const peer = socketOf(String(keyOrSocketId));
            if (peer) peer.emit('join_room', room, socket.id);
        } else if (members.size === 1) {
            const [other] = members;
            socket.join(room);
            socket.emit('ready', other);
            io.to(other).emit('ready', socket.id);
        } else {
            socket.emit('full', room);
        }
    });

    // Relayed to that socket only, with the sender's socket id.
    socket.on('broadcast', (targetSocketId, msg) => {
        const target = io.sockets.sockets.get(String(targetSocketId));
        if (target) target.emit('broadcast', msg, socket.id);
    });

    socket.on('IS_ON_ANOTHER_CALL', (id) => {
        const peer = socketOf(String(id));
        if (peer) peer.emit('IS_ON_ANOTHER_CALL', socket.id);
    });

    // A room: its other members are told and the sender leaves. A key: it is forgotten.
    socket.on('socket_disconnect', (roomOrKey) => {
        const name = String(roomOrKey);
        if (roomMembers(name)) {
            socket.to(name).emit('socket_disconnect', name);
            socket.leave(name);
        } else {
            verified.delete(name);
        }
    });

    // Socket.IO drops a closed socket's rooms itself; its keys are dropped here.
    socket.on('disconnect', () => {
        for (const [key, owner] of verified) {
            if (owner === socket) verified.delete(key);
        }
    });
});

const port = Number(process.env.PORT) || 3000;
server.listen(port, '127.0.0.1', () => console.log(`stub server on http://127.0.0.1:${port}/`));

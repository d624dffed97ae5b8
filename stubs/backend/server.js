'use strict';
/*
 * 替代：应用的 REST 后端（Common.BASE_URL + Common.URL_* 各接口）以及 goim 风格的聊天服务器（Common.IM_SERVER_IP:IM_SERVER_PORT）。
 * Replaces the app's REST backend and its goim-style chat server. State lives in memory, seeded from a JSON file.
 * Start: node stubs/backend/server.js [--port 18080] [--im-port 3101] [--seed stubs/backend/seed.json] [--extra-seed FILE]
 *        (--extra-seed: a further seed whose lists are added to the seed's, e.g. the tests' own users)
 *
 * Envelope: {"resStatus":"SUCCESS"|"FAIL","desc":"…","data":…}
 *
 * Module interface (courses.js: module.exports = function (api) {...}):
 *   api.route(method, pattern, handler)  pattern like '/course/app/course/info/:id'; handler(ctx) returns data (or a Promise)
 *   api.fail(desc)                       an Error with .desc; throw it to answer resStatus "FAIL"
 *   api.state                            the seed plus runtime collections
 *   api.nextId(kind)                     next numeric id (a number) for collection state[kind]: one more than the largest
 *                                        id already there (field id, <singular>Id, or the item's first …Id field)
 *   api.publicUser(user)                 the user as the app's UserInfo.data reads it (no password)
 *   api.baseUrl(ctx)                     'http://' + Host header
 *   ctx = {method, path, params, query, body, files:[{field, filename, contentType, data}], headers,
 *          user, requireUser(), baseUrl}
 *
 * User object (state.users[]); field names are those of the app's UserInfo.data bean:
 *   userId          string id ("1", "2", …)
 *   userMobile      string, the login account
 *   userLoginName   string (the mobile for registered users)
 *   password        string (never answered)
 *   userNickName    string
 *   userHeadUrl     string ("" when none)
 *   userType        "1" lecturer (anchor) / "2" user
 *   userMember      "0" not VIP / "1" VIP
 *   userExpireDate  string "yyyy-MM-dd" VIP expire date ("" when none)
 *   userGender      "" / "1" 男 / "2" 女
 *   userBirthday    "yyyy-MM-dd" or ""
 *   userEmail       string or ""
 *   hasApplyAnchor  "0" not applied / "1" application pending (lecturers: "1")
 *   addTime         "yyyy-MM-dd HH:mm:ss"
 *   (internal, not answered: token = latest access-token, readMsgIds, referenceUserMobile)
 * state.tokens maps every issued access-token to its userId (login does not end earlier tokens).
 * publicUser(user) answers the fields above except password, all as strings; userMember is "0" once
 * userExpireDate has passed.
 */

const http = require('http');
const net = require('net');
const fs = require('fs');
const path = require('path');
const crypto = require('crypto');
const zlib = require('zlib');

// ---------- options ----------
function parseArgs(argv) {
  const o = { port: 18080, imPort: 3101, seed: path.join(__dirname, 'seed.json') };
  for (let i = 0; i < argv.length; i++) {
    const a = argv[i];
    if (a === '--port') o.port = parseInt(argv[++i], 10);
    else if (a === '--im-port') o.imPort = parseInt(argv[++i], 10);
    else if (a === '--seed') o.seed = path.resolve(argv[++i]);
    else if (a === '--extra-seed') o.extraSeed = path.resolve(argv[++i]);
  }
  return o;
}
const opts = parseArgs(process.argv.slice(2));

// ---------- state ----------
const state = JSON.parse(fs.readFileSync(opts.seed, 'utf8'));
if (opts.extraSeed) {
  const extra = JSON.parse(fs.readFileSync(opts.extraSeed, 'utf8'));
  for (const k of Object.keys(extra)) state[k] = (state[k] || []).concat(extra[k]);
}
for (const k of ['users', 'categories', 'products', 'vipItems', 'ads', 'messages']) {
  if (!Array.isArray(state[k])) state[k] = [];
}
for (const k of ['orders', 'vipOrders', 'anchorApplies']) {  // 商品订单、会员订单、主播申请（applyStatus "0" 待审核 / "1" 通过）
  if (!Array.isArray(state[k])) state[k] = [];
}
state.files = {};         // 上传文件 id -> {filename, contentType, data}
state.smsCodes = {};      // mobile -> code

const counters = {};
function nextId(kind) {
  if (counters[kind] === undefined) {
    let max = 0;
    const coll = state[kind];
    if (Array.isArray(coll)) {
      for (const it of coll) {
        // 编号字段：id、单数名+Id（users -> userId），或条目的第一个以 Id 结尾的字段（posts -> discoverId）
        const first = it && typeof it === 'object' ? Object.keys(it).find(k => /Id$/.test(k)) : undefined;
        for (const key of ['id', kind.replace(/(ie)?s$/, (m, ie) => ie ? 'y' : '') + 'Id', first]) {
          const n = parseInt(it && it[key], 10);
          if (!isNaN(n) && n > max) max = n;
        }
      }
    }
    counters[kind] = max;
  }
  counters[kind] += 1;
  return counters[kind];
}

function fail(desc) {
  const e = new Error(desc);
  e.desc = String(desc);
  return e;
}

function baseUrl(ctx) {
  return 'http://' + ((ctx && ctx.headers && ctx.headers.host) || ('127.0.0.1:' + opts.port));
}

// ---------- router ----------
const routes = [];
function route(method, pattern, handler) {
  const names = [];
  const re = new RegExp('^' + pattern.replace(/\/+$/, '').split('/').map(seg => {
    if (seg.startsWith(':')) { names.push(seg.slice(1)); return '([^/]*)'; }
    return seg.replace(/[.*+?^${}()|[\]\\]/g, '\\$&');
  }).join('/') + '/?$');
  routes.push({ method: method.toUpperCase(), re, names, handler, pattern });
}

function findRoute(method, p) {
  for (const r of routes) {
    if (r.method !== method && !(r.method === 'ANY')) continue;
    const m = r.re.exec(p);
    if (!m) continue;
    const params = {};
    r.names.forEach((n, i) => { params[n] = decodeURIComponent(m[i + 1]); });
    return { r, params };
  }
  return null;
}

// ---------- body parsing ----------
function parseMultipart(buf, boundary) {
  const fields = {};
  const files = [];
  const delim = Buffer.from('--' + boundary);
  let pos = buf.indexOf(delim);
  while (pos >= 0) {
    pos += delim.length;
    if (buf.slice(pos, pos + 2).toString() === '--') break;
    if (buf.slice(pos, pos + 2).toString() === '\r\n') pos += 2;
    const headEnd = buf.indexOf('\r\n\r\n', pos);
    if (headEnd < 0) break;
    const head = buf.slice(pos, headEnd).toString('utf8');
    const next = buf.indexOf(delim, headEnd + 4);
    if (next < 0) break;
    let data = buf.slice(headEnd + 4, next);
    if (data.length >= 2 && data[data.length - 2] === 13 && data[data.length - 1] === 10) data = data.slice(0, data.length - 2);
    const disp = /content-disposition:[^\r\n]*/i.exec(head);
    const name = disp && /name="([^"]*)"/i.exec(disp[0]);
    const fname = disp && /filename="([^"]*)"/i.exec(disp[0]);
    const ct = /content-type:\s*([^\r\n]*)/i.exec(head);
    if (fname) {
      files.push({ field: name ? name[1] : '', filename: fname[1], contentType: ct ? ct[1].trim() : 'application/octet-stream', data });
    } else if (name) {
      fields[name[1]] = data.toString('utf8');
    }
    pos = next;
  }
  return { fields, files };
}

function parseBody(req, raw) {
  const ct = String(req.headers['content-type'] || '');
  if (/multipart\/form-data/i.test(ct)) {
    const b = /boundary=("?)([^";]+)\1/i.exec(ct);
    if (b) return parseMultipart(raw, b[2]);
    return { fields: {}, files: [] };
  }
  const text = raw.toString('utf8');
  if (/application\/x-www-form-urlencoded/i.test(ct)) {
    return { fields: Object.fromEntries(new URLSearchParams(text)), files: [], text };
  }
  if (text.trim() === '') return { fields: {}, files: [], text };
  try { return { fields: JSON.parse(text), files: [], text }; } catch (e) { return { fields: {}, files: [], text }; }
}

function userByToken(token) {
  if (!token || !state.tokens) return null;
  const id = state.tokens[token];
  return id === undefined ? null : (state.users.find(u => u.userId === id) || null);
}

// 应用读取的用户字段（不含口令、凭证和内部记录）
const PUBLIC_USER_FIELDS = ['userId', 'userMobile', 'userLoginName', 'userNickName', 'userHeadUrl', 'userType', 'userMember',
  'userExpireDate', 'userGender', 'userBirthday', 'userEmail', 'hasApplyAnchor', 'addTime'];
function publicUser(u) {
  if (!u) return null;
  const o = {};
  for (const k of PUBLIC_USER_FIELDS) o[k] = u[k] === undefined || u[k] === null ? '' : String(u[k]);
  // 会员到期后不再是会员
  const today = new Date();
  const todayStr = today.getFullYear() + '-' + String(today.getMonth() + 1).padStart(2, '0') + '-' + String(today.getDate()).padStart(2, '0');
  if (o.userMember !== '1' || (o.userExpireDate && o.userExpireDate.slice(0, 10) < todayStr)) o.userMember = '0';
  if (o.hasApplyAnchor === '') o.hasApplyAnchor = '0';
  return o;
}

// ---------- raw handlers (non-envelope answers: files, sms hook, goim push) ----------
const rawRoutes = [];
function rawRoute(method, pattern, handler) { rawRoutes.push({ method, re: pattern, handler }); }

function send(res, status, type, body) {
  res.writeHead(status, { 'Content-Type': type, 'Content-Length': Buffer.byteLength(body) });
  res.end(body);
}

const api = { route, state, fail, nextId, publicUser, baseUrl, rawRoute, opts };
module.exports = api;

const server = http.createServer((req, res) => {
  const chunks = [];
  req.on('data', c => chunks.push(c));
  req.on('end', () => handle(req, res, Buffer.concat(chunks)));
});

async function handle(req, res, raw) {
  const u = new URL(req.url, 'http://x');
  const p = u.pathname.replace(/\/{2,}/g, '/');
  const method = req.method.toUpperCase();
  const query = Object.fromEntries(u.searchParams);
  for (const rr of rawRoutes) {
    const m = (rr.method === method || (rr.method === 'GET' && method === 'HEAD')) && rr.re.exec(p);
    if (m) {
      try { return await rr.handler(req, res, m, raw, query); } catch (e) {
        console.error(e); return send(res, 500, 'text/plain', 'error');
      }
    }
  }
  const found = findRoute(method, p);
  if (!found) {
    console.log(`${method} ${req.url} -> 404`);
    return send(res, 404, 'application/json;charset=UTF-8', JSON.stringify({ resStatus: 'FAIL', desc: '接口不存在', data: null }));
  }
  const parsed = parseBody(req, raw);
  const token = req.headers['access-token'] || '';
  const user = userByToken(token);
  const ctx = {
    method, path: p, params: found.params, query, body: parsed.fields, text: parsed.text || '', files: parsed.files,
    headers: req.headers, user,
    requireUser() { if (!user) throw fail('请先登录'); return user; },
  };
  ctx.baseUrl = baseUrl(ctx);
  let env;
  try {
    const data = await found.r.handler(ctx);
    env = { resStatus: 'SUCCESS', desc: (ctx.desc !== undefined ? String(ctx.desc) : '成功'), data: data === undefined ? null : data };
  } catch (e) {
    if (e && e.desc !== undefined) env = { resStatus: 'FAIL', desc: e.desc, data: null };
    else { console.error(e); env = { resStatus: 'FAIL', desc: '服务器错误', data: null }; }
  }
  const body = JSON.stringify(env);
  console.log(`${method} ${req.url} -> ${env.resStatus} ${env.desc}`);
  send(res, 200, 'application/json;charset=UTF-8', body);
}

// ==================== 各业务接口 ====================
// ---------- 公用 ----------
function pad(n) { return (n < 10 ? '0' : '') + n; }
function fmtDate(d) { return d.getFullYear() + '-' + pad(d.getMonth() + 1) + '-' + pad(d.getDate()); }
function fmtTime(d) { return fmtDate(d) + ' ' + pad(d.getHours()) + ':' + pad(d.getMinutes()) + ':' + pad(d.getSeconds()); }
function now() { return fmtTime(new Date()); }
function str(v) { return v === undefined || v === null ? '' : String(v).trim(); }
function isMobile(m) { return /^1\d{10}$/.test(m); }
function absUrl(ctx, p) { return /^https?:\/\//.test(p) ? p : baseUrl(ctx) + p; }
function paging(list, pageNumber, pageSize) {
  const size = Math.max(1, parseInt(pageSize, 10) || 10);
  const num = Math.max(1, parseInt(pageNumber, 10) || 1);
  return list.slice((num - 1) * size, num * size);
}
state.tokens = {};       // access-token -> userId
for (const u of state.users) {
  if (u.token) state.tokens[u.token] = u.userId;
}
function findUserByMobile(m) { return state.users.find(u => u.userMobile === m) || null; }

// ---------- 短信验证码（短信网关的替身：验证码打印在控制台） ----------
const SMS_VALID_MS = 10 * 60 * 1000;
const smsSent = {};  // mobile -> 最近一次发出的验证码（如同控制台上的记录，用过后仍可读）
function sendSms(mobile) {
  const code = String(crypto.randomInt(0, 1000000)).padStart(6, '0');
  state.smsCodes[mobile] = { code, time: Date.now() };
  smsSent[mobile] = code;
  console.log(`SMS code for ${mobile}: ${code}`);
}
// 校验并消耗验证码
function checkSms(mobile, code) {
  const c = state.smsCodes[mobile];
  if (!c || !code || c.code !== code) throw fail('验证码错误');
  if (Date.now() - c.time > SMS_VALID_MS) { delete state.smsCodes[mobile]; throw fail('验证码已过期'); }
  delete state.smsCodes[mobile];
}

route('GET', '/user/app/user/validate/code/:mobile', ctx => {
  const mobile = str(ctx.params.mobile);
  if (!isMobile(mobile)) throw fail('手机号码格式不正确');
  sendSms(mobile);
  ctx.desc = '验证码已发送';
  return '';
});

// 短信网关替身：读取最近一次发送的验证码（与读控制台相同）
rawRoute('GET', /^\/stub\/sms\/([^/]+)\/?$/, (req, res, m) => {
  const code = smsSent[decodeURIComponent(m[1])];
  if (!code) return send(res, 404, 'text/plain; charset=utf-8', '');
  send(res, 200, 'text/plain; charset=utf-8', code);
});

// ---------- 账号 ----------
function newToken(u) {
  const t = crypto.randomBytes(16).toString('hex');
  state.tokens[t] = u.userId;
  u.token = t;
  return t;
}
function loginAnswer(u) {
  const t = newToken(u);
  return Object.assign(publicUser(u), { token: t });
}

route('POST', '/user/app/appRegister', ctx => {
  const b = ctx.body;
  const mobile = str(b.mobile), password = str(b.password);
  if (!isMobile(mobile)) throw fail('手机号码格式不正确');
  if (!password) throw fail('请输入密码');
  if (findUserByMobile(mobile)) throw fail('该手机号已注册');
  const ref = str(b.referenceUserMobile);
  if (ref && !findUserByMobile(ref)) throw fail('推荐人手机号不存在');
  checkSms(mobile, str(b.authCode));
  const u = {
    userId: String(nextId('users')), userMobile: mobile, userLoginName: mobile, password,
    userNickName: '用户' + mobile.slice(-4), userHeadUrl: '', userType: '2', userMember: '0', userExpireDate: '',
    userGender: '', userBirthday: '', userEmail: '', hasApplyAnchor: '0', referenceUserMobile: ref, token: '', addTime: now(),
  };
  state.users.push(u);
  ctx.desc = '注册成功';
  return loginAnswer(u);
});

route('POST', '/user/app/login', ctx => {
  const account = str(ctx.body.loginAccount), pw = str(ctx.body.loginPasswd);
  if (!account || !pw) throw fail('请输入账号和密码');
  const u = state.users.find(x => x.userMobile === account || x.userLoginName === account);
  if (!u || u.password !== pw) throw fail('账号或密码错误');
  // 填了验证码时校验它（短信发到该账号的手机号）；不填时只凭密码登录
  if (str(ctx.body.authCode)) checkSms(u.userMobile, str(ctx.body.authCode));
  ctx.desc = '登录成功';
  return loginAnswer(u);
});

route('POST', '/user/app/login/passwd/reset', ctx => {
  const mobile = str(ctx.body.mobile), pw = str(ctx.body.password);
  if (!pw) throw fail('请输入新密码');
  const u = findUserByMobile(mobile);
  if (!u) throw fail('该手机号未注册');
  checkSms(mobile, str(ctx.body.authCode));
  u.password = pw;
  ctx.desc = '密码修改成功';
  return '';
});

route('GET', '/user/app/user/info', ctx => publicUser(ctx.requireUser()));

route('POST', '/user/app/user/info/update', ctx => {
  const u = ctx.requireUser();
  const b = ctx.body;
  // 空值表示不修改（页面把原值只作提示显示）；用户类型、登录名不由本接口修改
  const nick = str(b.userNickname !== undefined ? b.userNickname : b.userNickName);
  if (nick) u.userNickName = nick;
  const email = str(b.userEmail);
  if (email) {
    if (!/^[^@\s]+@[^@\s]+\.[^@\s]+$/.test(email)) throw fail('电子邮箱格式不正确');
    u.userEmail = email;
  }
  const gender = str(b.userGender);
  if (gender) {
    if (gender !== '1' && gender !== '2') throw fail('性别不正确');
    u.userGender = gender;
  }
  const birthday = str(b.userBirthday);
  if (birthday) {
    if (!/^\d{4}-\d{2}-\d{2}$/.test(birthday)) throw fail('生日格式不正确');
    u.userBirthday = birthday;
  }
  const head = str(b.userHeadUrl);
  if (head) u.userHeadUrl = head;
  ctx.desc = '修改成功';
  return '个人信息修改成功';
});

route('GET', '/user/app/user/validate/code/check/:mobile/:code', ctx => {
  const u = ctx.requireUser();
  const mobile = str(ctx.params.mobile);
  if (mobile !== u.userMobile) return 'false';
  try { checkSms(mobile, str(ctx.params.code)); } catch (e) { if (e.desc) return 'false'; throw e; }
  u.mobileVerifiedAt = Date.now();
  return 'true';
});

route('POST', '/user/app/user/mobile/update', ctx => {
  const u = ctx.requireUser();
  const oldMobile = str(ctx.body.oldMobile), newMobile = str(ctx.body.newMobile);
  if (oldMobile !== u.userMobile) throw fail('原手机号不正确');
  if (!u.mobileVerifiedAt || Date.now() - u.mobileVerifiedAt > SMS_VALID_MS) throw fail('请先验证原手机号');
  if (!isMobile(newMobile)) throw fail('新手机号码格式不正确');
  if (newMobile === oldMobile) throw fail('新手机号与原手机号相同');
  if (findUserByMobile(newMobile)) throw fail('该手机号已被使用');
  checkSms(newMobile, str(ctx.body.validateCode));
  u.userMobile = newMobile;
  if (u.userLoginName === oldMobile) u.userLoginName = newMobile;
  delete u.mobileVerifiedAt;
  ctx.desc = '手机号修改成功';
  return '';
});

// ---------- 主播申请 ----------
route('GET', '/user/anchor/hasApplyAnchor', ctx => {
  const u = ctx.requireUser();
  return u.hasApplyAnchor === '1' || u.userType === '1' ? '1' : '0';
});

route('POST', '/user/anchor/apply', ctx => {
  const u = ctx.requireUser();
  if (u.userType === '1') throw fail('您已经是主播，不能再次申请');
  if (u.hasApplyAnchor === '1') throw fail('您已经申请主播，正在审核');
  const b = ctx.body;
  const keys = ['anchorBankName', 'anchorBankNum', 'anchorCertificate', 'anchorDesc', 'anchorDuty', 'anchorGraduate',
    'anchorIdCardBehid', 'anchorIdCardFront', 'anchorIdNum', 'anchorInfo', 'anchorName', 'anchorNidckName'];
  const apply = { applyId: String(nextId('anchorApplies')), userId: u.userId, applyStatus: '0', addTime: now() };
  for (const k of keys) apply[k] = str(b[k]);
  if (!apply.anchorName) throw fail('请填写姓名');
  if (!apply.anchorIdNum) throw fail('请填写身份证号');
  if (!apply.anchorIdCardFront) throw fail('请上传身份证照片');
  if (!apply.anchorCertificate) throw fail('请上传资格证照片');
  state.anchorApplies.push(apply);
  u.hasApplyAnchor = '1';
  ctx.desc = '申请已提交，等待审核';
  return '';
});

// ---------- 上传（图片、视频），存于内存，经 /files/ 取回 ----------
const IMAGE_EXT = /\.(png|jpe?g|gif|bmp|webp)$/i;
const VIDEO_EXT = /\.(mp4|3gp|mov|avi|mkv|flv|m4v|wmv|ts)$/i;
function isImage(f) {
  const d = f.data;
  const magic = (d.length > 3 && d[0] === 0x89 && d[1] === 0x50) || (d.length > 2 && d[0] === 0xff && d[1] === 0xd8) ||
    d.slice(0, 3).toString() === 'GIF' || d.slice(0, 2).toString() === 'BM' || d.slice(8, 12).toString() === 'WEBP';
  return magic || /^image\//i.test(f.contentType) || IMAGE_EXT.test(f.filename);
}
function extOf(f, def) {
  const m = /\.([A-Za-z0-9]{1,5})$/.exec(f.filename || '');
  return m ? m[1].toLowerCase() : def;
}
const MIME = { png: 'image/png', jpg: 'image/jpeg', jpeg: 'image/jpeg', gif: 'image/gif', bmp: 'image/bmp', webp: 'image/webp',
  mp4: 'video/mp4', '3gp': 'video/3gpp', mov: 'video/quicktime', avi: 'video/x-msvideo', mkv: 'video/x-matroska',
  flv: 'video/x-flv', m4v: 'video/mp4', wmv: 'video/x-ms-wmv', ts: 'video/mp2t' };
function storeFile(ctx, f, kind, def) {
  const id = nextId('files');
  const ext = extOf(f, def);
  const name = id + '.' + ext;
  const ct = (f.contentType && !/octet-stream/i.test(f.contentType)) ? f.contentType : (MIME[ext] || 'application/octet-stream');
  state.files[name] = { kind, filename: f.filename, contentType: ct, data: f.data, userId: ctx.user ? ctx.user.userId : '', addTime: now() };
  return '/files/' + name;
}

route('POST', '/fastdfs/dfs/image/upload', ctx => {
  ctx.requireUser();
  const files = ctx.files.filter(f => f.field === 'files');
  if (files.length === 0) throw fail('没有上传文件');
  for (const f of files) {
    if (f.data.length === 0) throw fail('文件为空：' + f.filename);
    if (!isImage(f)) throw fail('只能上传图片：' + f.filename);
  }
  ctx.desc = '上传成功';
  return files.map(f => ({ imgUrl: absUrl(ctx, storeFile(ctx, f, 'image', 'jpg')), fileName: f.filename }));
});

route('POST', '/live/record/vedio/upload', ctx => {
  ctx.requireUser();
  const videoType = str(ctx.body.videoType);
  if (videoType !== '1' && videoType !== '2') throw fail('视频类型不正确');
  const files = ctx.files.filter(f => f.field === 'files');
  if (files.length === 0) throw fail('没有上传文件');
  for (const f of files) {
    if (f.data.length === 0) throw fail('文件为空：' + f.filename);
    if (isImage(f) && !VIDEO_EXT.test(f.filename) && !/^video\//i.test(f.contentType)) throw fail('只能上传视频：' + f.filename);
  }
  ctx.desc = '上传成功';
  return files.map(f => ({ accessUrl: absUrl(ctx, storeFile(ctx, f, 'video', 'mp4')), fileName: f.filename, videoType }));
});

// 取回上传的文件（支持 Range，播放器按段读取）
rawRoute('GET', /^\/files\/([A-Za-z0-9.]+)$/, (req, res, m) => {
  const f = state.files[m[1]];
  if (!f) return send(res, 404, 'text/plain', 'not found');
  const total = f.data.length;
  const r = /^bytes=(\d*)-(\d*)$/.exec(req.headers.range || '');
  if (r && (r[1] !== '' || r[2] !== '')) {
    let start = r[1] === '' ? Math.max(0, total - parseInt(r[2], 10)) : parseInt(r[1], 10);
    let end = r[1] !== '' && r[2] !== '' ? Math.min(parseInt(r[2], 10), total - 1) : total - 1;
    if (start >= total || start > end) {
      res.writeHead(416, { 'Content-Range': `bytes */${total}` });
      return res.end();
    }
    res.writeHead(206, { 'Content-Type': f.contentType, 'Content-Length': end - start + 1, 'Accept-Ranges': 'bytes',
      'Content-Range': `bytes ${start}-${end}/${total}` });
    return res.end(req.method === 'HEAD' ? undefined : f.data.slice(start, end + 1));
  }
  res.writeHead(200, { 'Content-Type': f.contentType, 'Content-Length': total, 'Accept-Ranges': 'bytes' });
  res.end(req.method === 'HEAD' ? undefined : f.data);
});

// ---------- 占位图片：单色 PNG，由本服务生成 ----------
const CRC_TABLE = (() => {
  const t = new Int32Array(256);
  for (let n = 0; n < 256; n++) { let c = n; for (let k = 0; k < 8; k++) c = c & 1 ? 0xedb88320 ^ (c >>> 1) : c >>> 1; t[n] = c; }
  return t;
})();
function crc32(buf) {
  let c = -1;
  for (let i = 0; i < buf.length; i++) c = CRC_TABLE[(c ^ buf[i]) & 0xff] ^ (c >>> 8);
  return (c ^ -1) >>> 0;
}
function pngChunk(type, data) {
  const len = Buffer.alloc(4); len.writeUInt32BE(data.length);
  const td = Buffer.concat([Buffer.from(type, 'ascii'), data]);
  const crc = Buffer.alloc(4); crc.writeUInt32BE(crc32(td));
  return Buffer.concat([len, td, crc]);
}
const pngCache = {};
function solidPng(hex, w, h) {
  const key = hex + w + 'x' + h;
  if (pngCache[key]) return pngCache[key];
  const rgb = [parseInt(hex.slice(0, 2), 16), parseInt(hex.slice(2, 4), 16), parseInt(hex.slice(4, 6), 16)];
  const ihdr = Buffer.alloc(13);
  ihdr.writeUInt32BE(w, 0); ihdr.writeUInt32BE(h, 4); ihdr[8] = 8; ihdr[9] = 2; ihdr[10] = 0; ihdr[11] = 0; ihdr[12] = 0;
  const row = Buffer.alloc(1 + w * 3);
  for (let x = 0; x < w; x++) { row[1 + x * 3] = rgb[0]; row[2 + x * 3] = rgb[1]; row[3 + x * 3] = rgb[2]; }
  const raw = Buffer.alloc(row.length * h);
  for (let y = 0; y < h; y++) row.copy(raw, y * row.length);
  const png = Buffer.concat([Buffer.from([0x89, 0x50, 0x4e, 0x47, 0x0d, 0x0a, 0x1a, 0x0a]), pngChunk('IHDR', ihdr),
    pngChunk('IDAT', zlib.deflateSync(raw)), pngChunk('IEND', Buffer.alloc(0))]);
  pngCache[key] = png;
  return png;
}
// /img/placeholder/RRGGBB.png ，可带 ?w=&h=（默认 64x32，最大 512）
function placeholderPath(color) { return '/img/placeholder/' + String(color || '9E9E9E').replace(/^#/, '').toUpperCase() + '.png'; }
rawRoute('GET', /^\/img\/placeholder\/([0-9A-Fa-f]{6})\.png$/, (req, res, m, raw, query) => {
  const w = Math.min(512, Math.max(1, parseInt(query.w, 10) || 64));
  const h = Math.min(512, Math.max(1, parseInt(query.h, 10) || 32));
  const png = solidPng(m[1].toUpperCase(), w, h);
  res.writeHead(200, { 'Content-Type': 'image/png', 'Content-Length': png.length });
  res.end(req.method === 'HEAD' ? undefined : png);
});
// 种子数据里的图片：颜色 "RRGGBB" 变成占位图地址，其它按路径 / 完整地址
function imageUrl(ctx, v, w, h) {
  v = str(v);
  if (v === '') return '';
  if (/^#?[0-9A-Fa-f]{6}$/.test(v)) return absUrl(ctx, placeholderPath(v) + (w && h ? '?w=' + w + '&h=' + h : ''));
  return absUrl(ctx, v);
}
api.imageUrl = imageUrl;

// ---------- 广告 ----------
route('GET', '/course/app/ad/list', ctx => state.ads
  .filter(a => str(a.adStatus || '1') === '1')
  .map(a => ({ adId: String(a.adId), adTitle: str(a.adTitle), adImgUrl: imageUrl(ctx, a.adImg, 320, 128), adLinkUrl: str(a.adLinkUrl), adSort: String(a.adSort || '0') })));

// ---------- 系统消息 ----------
function messagesFor(u) {
  return state.messages.slice().sort((a, b) => str(b.addTime).localeCompare(str(a.addTime)));
}
route('GET', '/admin/admin/sys/message/count/query', ctx => {
  const u = ctx.requireUser();
  const read = u.readMsgIds || [];
  return String(messagesFor(u).filter(m => read.indexOf(String(m.msgId)) < 0).length);
});
route('POST', '/admin/admin/sys/message/query', ctx => {
  const u = ctx.requireUser();
  const all = messagesFor(u);
  const page = paging(all, ctx.body.pageNum || ctx.body.pageNumber, ctx.body.pageSize);
  u.readMsgIds = u.readMsgIds || [];
  for (const m of page) if (u.readMsgIds.indexOf(String(m.msgId)) < 0) u.readMsgIds.push(String(m.msgId));
  return {
    total: String(all.length),
    msgList: page.map(m => ({ msgId: String(m.msgId), msgTitle: str(m.msgTitle), msgContent: str(m.msgContent), addTime: str(m.addTime) })),
  };
});

// ---------- 商城 ----------
function productView(ctx, p) {
  const imgs = (p.productImgs || []).map(v => ({ imgUrl: imageUrl(ctx, v) }));
  return {
    productId: Number(p.productId), productTitle: str(p.productTitle), productPrice: parseInt(p.productPrice, 10) || 0,
    productImg: imageUrl(ctx, p.productImg || (p.productImgs || [])[0]), productImgs: imgs, productInfo: str(p.productInfo),
  };
}
route('POST', '/shop/app/product/list', ctx => {
  const all = state.products.filter(p => str(p.productStatus || '1') === '1');
  return { total: all.length, pageNumber: parseInt(ctx.body.pageNumber, 10) || 1, pageSize: parseInt(ctx.body.pageSize, 10) || 10,
    list: paging(all, ctx.body.pageNumber, ctx.body.pageSize).map(p => productView(ctx, p)) };
});
route('GET', '/shop/app/product/info/:id', ctx => {
  const p = state.products.find(x => String(x.productId) === ctx.params.id);
  if (!p) throw fail('商品不存在');
  return productView(ctx, p);
});

// 订单状态：1 未支付，2 已支付，4 已完成（本服务不会把订单标为已支付）
const ORDER_STATUS_NAME = { 1: '待支付', 2: '已支付', 3: '已发货', 4: '已完成' };
function orderNo(prefix) {
  const d = new Date();
  return prefix + d.getFullYear() + pad(d.getMonth() + 1) + pad(d.getDate()) + pad(d.getHours()) + pad(d.getMinutes()) + pad(d.getSeconds()) +
    String(crypto.randomInt(0, 10000)).padStart(4, '0');
}
function orderView(ctx, o) {
  return {
    orderId: o.orderId, orderNo: o.orderNo, orderPrice: o.orderPrice, orderStatus: o.orderStatus,
    orderStatusName: ORDER_STATUS_NAME[o.orderStatus] || '', receiveUser: o.receiveUser, receiveTel: o.receiveTel,
    receiveAddress: o.receiveAddress, addTime: o.addTime,
    products: o.products.map(d => {
      const p = state.products.find(x => String(x.productId) === String(d.productId));
      const v = p ? productView(ctx, p) : { productId: d.productId, productImg: '', productImgs: [], productInfo: '' };
      // 价格、标题取下单时的
      return Object.assign(v, { productTitle: d.productTitle, productPrice: d.productPrice, productNum: d.productNum,
        productTotalPrice: d.productPrice * d.productNum });
    }),
  };
}
route('POST', '/shop/app/order/add', ctx => {
  const u = ctx.requireUser();
  const b = ctx.body;
  const receiveUser = str(b.receiveUser), receiveTel = str(b.receiveTel), receiveAddress = str(b.receiveAddress);
  if (!receiveUser) throw fail('收货人姓名不能为空');
  if (!isMobile(receiveTel)) throw fail('电话号码格式不正确');
  if (!receiveAddress) throw fail('收货人详细地址不能为空');
  if (!Array.isArray(b.details) || b.details.length === 0) throw fail('没有选择商品');
  const lines = [];
  for (const d of b.details) {
    const p = state.products.find(x => String(x.productId) === str(d && d.productId) && str(x.productStatus || '1') === '1');
    if (!p) throw fail('商品不存在：' + str(d && d.productId));
    const num = Number(d.productNum);
    if (!Number.isInteger(num) || num < 1) throw fail('商品数量不正确');
    const same = lines.find(l => l.productId === Number(p.productId));
    if (same) same.productNum += num;
    else lines.push({ productId: Number(p.productId), productTitle: str(p.productTitle), productPrice: parseInt(p.productPrice, 10) || 0, productNum: num });
  }
  const o = {
    orderId: nextId('orders'), orderNo: orderNo('SO'), userId: u.userId, orderStatus: 1,
    orderPrice: lines.reduce((s, l) => s + l.productPrice * l.productNum, 0),
    receiveUser, receiveTel, receiveAddress, products: lines, addTime: now(), prepayId: '',
  };
  state.orders.push(o);
  ctx.desc = '订单已提交';
  return orderView(ctx, o);
});
route('POST', '/shop/app/order/list', ctx => {
  const u = ctx.requireUser();
  const st = ctx.body.orderStatus;
  const all = state.orders.filter(o => o.userId === u.userId && (st === undefined || st === null || str(st) === '' || o.orderStatus === Number(st)))
    .sort((a, b) => b.orderId - a.orderId);
  return { total: all.length, pageNumber: parseInt(ctx.body.pageNumber, 10) || 1, pageSize: parseInt(ctx.body.pageSize, 10) || 10,
    list: paging(all, ctx.body.pageNumber, ctx.body.pageSize).map(o => orderView(ctx, o)) };
});
route('GET', '/shop/app/order/info/:id', ctx => {
  const u = ctx.requireUser();
  const o = state.orders.find(x => String(x.orderId) === ctx.params.id && x.userId === u.userId);
  if (!o) throw fail('订单不存在');
  return orderView(ctx, o);
});

// ---------- 会员 ----------
function vipItemView(it) {
  return { itemId: String(it.itemId), itemName: str(it.itemName), itemDateSpan: String(it.itemDateSpan),
    itemPrice: String(it.itemPrice !== undefined ? it.itemPrice : it.itemSalePrice), itemSalePrice: String(it.itemSalePrice), itemLabel: str(it.itemLabel) };
}
route('POST', '/shop/app/vip/item/list', ctx => {
  ctx.requireUser();
  return state.vipItems.map(vipItemView);
});
route('POST', '/shop/app/vip/order/add', ctx => {
  const u = ctx.requireUser();
  const it = state.vipItems.find(x => String(x.itemId) === str(ctx.body.itemId));
  if (!it) throw fail('会员套餐不存在');
  const coupon = str(ctx.body.couponCode);
  // 优惠码只记录在订单上，不降低价格，也不开通会员；会费一律走微信支付
  const o = {
    orderId: nextId('vipOrders'), orderNo: orderNo('VO'), userId: u.userId, itemId: String(it.itemId), itemName: str(it.itemName),
    itemDateSpan: String(it.itemDateSpan), orderPrice: parseInt(it.itemSalePrice, 10) || 0, couponCode: coupon,
    orderStatus: 1, addTime: now(), prepayId: '',
  };
  state.vipOrders.push(o);
  ctx.desc = coupon ? '优惠码不可用，按原价支付' : '订单已生成';
  return { orderNo: o.orderNo, needPay: 'Y', orderPrice: String(o.orderPrice), couponCode: coupon };
});

// ---------- 微信统一下单：1 商品订单，2 会员订单 ----------
route('GET', '/shop/app/wechat/pay/unifiedorder/:orderNo/:type', ctx => {
  const u = ctx.requireUser();
  const type = ctx.params.type;
  let coll;
  if (type === '1') coll = state.orders;
  else if (type === '2') coll = state.vipOrders;
  else throw fail('订单类型不正确');
  const o = coll.find(x => x.orderNo === ctx.params.orderNo && x.userId === u.userId);
  if (!o) throw fail('订单不存在');
  if (o.orderStatus !== 1) throw fail('订单不是待支付状态');
  if (!o.prepayId) o.prepayId = 'wx' + crypto.randomBytes(14).toString('hex');
  const wx = state.wechat || {};
  return {
    app_id: str(wx.appId), mch_id: str(wx.mchId), prepay_id: o.prepayId, nonce_str: crypto.randomBytes(16).toString('hex'),
    trade_type: 'APP', out_trade_no: o.orderNo, total_fee: String(o.orderPrice),
  };
});

// ==================== goim 风格聊天服务器 ====================
// 帧：16 字节大端头（packLen int32 = 头+体，headerLen int16 = 16，ver int16 = 1，operation int32，seq int32）+ UTF-8 体
const OP_HEARTBEAT = 2, OP_HEARTBEAT_REPLY = 3, OP_AUTH = 7, OP_AUTH_REPLY = 8, OP_ONLINE = 1001;
const HEADER_LEN = 16, MAX_PACK = 4096 * 1024;
const rooms = new Map();   // room_id -> Set(conn)
state.imRooms = rooms;

function frame(op, seq, body) {
  const b = Buffer.isBuffer(body) ? body : Buffer.from(body == null ? '' : String(body), 'utf8');
  const h = Buffer.alloc(HEADER_LEN);
  h.writeInt32BE(HEADER_LEN + b.length, 0);
  h.writeInt16BE(HEADER_LEN, 4);
  h.writeInt16BE(1, 6);
  h.writeInt32BE(op, 8);
  h.writeInt32BE(seq, 12);
  return Buffer.concat([h, b]);
}
function onlineCount(roomId) { const s = rooms.get(roomId); return s ? s.size : 0; }
function pushRoom(roomId, op, body, except) {
  const s = rooms.get(roomId);
  let n = 0;
  if (!s) return 0;
  const f = frame(op, 0, body);
  for (const c of s) {
    if (c === except || c.destroyed) continue;
    if (c.accepts && c.accepts.length && c.accepts.indexOf(op) < 0) continue;
    c.write(f);
    n++;
  }
  return n;
}
function leaveRoom(c) {
  if (!c.roomId) return;
  const s = rooms.get(c.roomId);
  const roomId = c.roomId;
  c.roomId = null;
  if (!s) return;
  s.delete(c);
  if (s.size === 0) rooms.delete(roomId);
  else pushRoom(roomId, OP_ONLINE, '在线人数：' + s.size);
  console.log(`IM leave ${roomId} mid=${c.mid} online=${s.size}`);
}

const imServer = net.createServer(c => {
  let buf = Buffer.alloc(0);
  c.setNoDelay(true);
  c.on('data', chunk => {
    buf = Buffer.concat([buf, chunk]);
    while (buf.length >= HEADER_LEN) {
      const packLen = buf.readInt32BE(0), headerLen = buf.readInt16BE(4);
      if (packLen < HEADER_LEN || headerLen < HEADER_LEN || headerLen > packLen || packLen > MAX_PACK) {
        console.log('IM bad frame, closing');
        c.destroy();
        return;
      }
      if (buf.length < packLen) break;
      const op = buf.readInt32BE(8), seq = buf.readInt32BE(12);
      const body = buf.slice(headerLen, packLen);
      buf = buf.slice(packLen);
      handleFrame(c, op, seq, body);
      if (c.destroyed) return;
    }
  });
  c.on('close', () => leaveRoom(c));
  c.on('error', () => leaveRoom(c));
});

function handleFrame(c, op, seq, body) {
  if (op === OP_AUTH) {
    let a;
    try { a = JSON.parse(body.toString('utf8')); } catch (e) { a = null; }
    const roomId = a && typeof a.room_id === 'string' ? a.room_id : '';
    if (!roomId || c.roomId) { console.log('IM auth refused'); c.destroy(); return; }
    c.mid = a.mid === undefined || a.mid === null ? '' : String(a.mid);
    c.accepts = Array.isArray(a.accepts) ? a.accepts.map(Number) : [];
    c.roomId = roomId;
    if (!rooms.has(roomId)) rooms.set(roomId, new Set());
    rooms.get(roomId).add(c);
    c.write(frame(OP_AUTH_REPLY, seq, ''));
    console.log(`IM join ${roomId} mid=${c.mid} online=${onlineCount(roomId)}`);
    // 告诉房间里的其他人当前在线人数
    pushRoom(roomId, OP_ONLINE, '在线人数：' + onlineCount(roomId), c);
  } else if (op === OP_HEARTBEAT) {
    if (!c.roomId) { c.destroy(); return; }
    const n = Buffer.alloc(4);
    n.writeInt32BE(onlineCount(c.roomId));
    c.write(frame(OP_HEARTBEAT_REPLY, seq, n));
  } else if (!c.roomId) {
    c.destroy();
  }
}

// HTTP：POST /goim/push/room?operation=1000&type=live&room=<id>，文本体推给房间 type://room 里的每个连接
rawRoute('POST', /^\/goim\/push\/room\/?$/, (req, res, m, raw, query) => {
  const op = parseInt(query.operation, 10);
  const type = str(query.type), room = str(query.room);
  const answer = (status, o) => send(res, status, 'application/json;charset=UTF-8', JSON.stringify(o));
  if (!op || !type || !room) return answer(400, { code: -400, message: '参数错误' });
  const roomId = type + '://' + room;
  const n = pushRoom(roomId, op, raw);
  console.log(`IM push ${roomId} op=${op} to ${n}: ${raw.toString('utf8')}`);
  answer(200, { code: 0, message: '' });
});

// ==================== 启动 ====================
const coursesFile = path.join(__dirname, 'courses.js');
if (fs.existsSync(coursesFile)) require(coursesFile)(api);

imServer.listen(opts.imPort, () => {
  console.log(`goim chat server listening on tcp 0.0.0.0:${opts.imPort}`);
});
server.listen(opts.port, () => {
  console.log(`seed: ${opts.seed}`);
  console.log(`REST backend listening on http://0.0.0.0:${opts.port} (defaults: --port 18080, --im-port 3101, --seed ${path.join(__dirname, 'seed.json')})`);
});

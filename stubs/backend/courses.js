'use strict';
/*
 * 替代：应用后端中课程与发现相关的接口（由 server.js 在启动时 require('./courses')(api) 载入）。
 * Replaces the course and discover part of the app's REST backend:
 *   课程列表/讲师查询/课程分类/课程详情/课程安排/录播视频/评论/关注/讲师信息/推拉流地址/发布课程/我发布的课程，
 *   发现列表/发帖/点赞/回复列表/回复。
 * Paths are those of Common.URL_* (BASE_URL + path). Field names are those the app's beans read
 * (RecommendCourseInfo, CurrentCourseInfo, AttentionCourseInfo, MyPublishedCouserInfo, AnchorInfo,
 * RecommendTeacherInfo, CourseTypeInfo, CommentInfo, ChapterInfo, FlowInfo, VideoUrlInfo,
 * DiscoverInfo, PostInfo).
 *
 * Runtime collections added to api.state:
 *   courses   {courseId, anchorId, courseName, cateId, cateName, coursePriceType "1"公开课/"2"会员课程,
 *              courseType "1"直播/"2"录播, courseDesc, courseSpec, courseSuitPerson, anchorLogo(封面), addTime}
 *   schedules {scheduleId, courseId, scheduleName, scheduleDesc, scheduleStartTime, scheduleEndTime
 *              ("yyyy-MM-dd HH:mm"), recordVedioUrls [url…]}
 *   follows   {attentionId, userId, courseId, addTime}
 *   comments  {commentId, courseId, userId, commentContent, courseScore, addTime}
 *   posts     {discoverId, userId, discoverTitle, discoverContent, discoverType "1"图文/"2"视频,
 *              imageUrls [url…], vedioUrl, addTime}
 *   likes     {likeId, discoverId, userId, addTime}
 *   replies   {responseId, discoverId, userId, responseUserId ("" = 回复帖子), responseContent, addTime}
 *
 * Calls the app reads as ResultInfo (data is a String) answer with a String or null in data:
 * publish -> courseId, discover add -> discoverId, reply add -> responseId, like -> like count.
 */

module.exports = function (api) {
  const state = api.state;
  for (const k of ['courses', 'schedules', 'follows', 'comments', 'posts', 'likes', 'replies']) {
    if (!Array.isArray(state[k])) state[k] = [];
  }

  const PRICE_TYPE_NAMES = { '1': '公开课', '2': '会员课程' };
  const COURSE_TYPE_NAMES = { '1': '直播', '2': '录播' };

  // ---------- 工具 ----------
  function str(v) {
    return v === undefined || v === null ? '' : String(v).trim();
  }

  function pad(n) {
    return n < 10 ? '0' + n : '' + n;
  }

  // 本地时间 yyyy-MM-dd HH:mm:ss
  function now() {
    const d = new Date();
    return d.getFullYear() + '-' + pad(d.getMonth() + 1) + '-' + pad(d.getDate()) + ' ' +
      pad(d.getHours()) + ':' + pad(d.getMinutes()) + ':' + pad(d.getSeconds());
  }

  // "yyyy-MM-dd HH:mm" (本地时间) -> 毫秒；格式不对返回 NaN
  function parseTime(s) {
    const m = /^(\d{4})-(\d{1,2})-(\d{1,2})[ T](\d{1,2}):(\d{2})(?::(\d{2}))?$/.exec(str(s));
    if (!m) return NaN;
    const d = new Date(+m[1], +m[2] - 1, +m[3], +m[4], +m[5], +(m[6] || 0));
    if (d.getMonth() !== +m[2] - 1 || d.getDate() !== +m[3]) return NaN;
    return d.getTime();
  }

  // 分页参数：数字或字符串，空时默认第 1 页、每页 10 条
  function page(body, list) {
    let n = parseInt(str(body.pageNumber), 10);
    let size = parseInt(str(body.pageSize), 10);
    if (!(n > 0)) n = 1;
    if (!(size > 0)) size = 10;
    return list.slice((n - 1) * size, n * size);
  }

  function byIdDesc(key) {
    return (a, b) => Number(b[key]) - Number(a[key]);
  }

  function userById(id) {
    return state.users.find(u => String(u.userId) === String(id)) || null;
  }

  // 显示用的名字：昵称，没有昵称时用手机号
  function displayName(u) {
    if (!u) return '';
    return str(u.userNickName) || str(u.userMobile);
  }

  function courseById(id) {
    return state.courses.find(c => c.courseId === String(id)) || null;
  }

  function schedulesOf(courseId) {
    return state.schedules.filter(s => s.courseId === courseId);
  }

  function followCount(courseId) {
    return state.follows.filter(f => f.courseId === courseId).length;
  }

  function isFollowing(user, courseId) {
    return !!user && state.follows.some(f => f.courseId === courseId && f.userId === String(user.userId));
  }

  // 章节状态：录播课 "2"（回放）；直播课按时间：进行中 "1"，已结束 "2"，未开始 "0"
  function scheduleState(course, s, t) {
    if (course.courseType !== '1') return '2';
    const start = parseTime(s.scheduleStartTime);
    const end = parseTime(s.scheduleEndTime);
    if (t >= start && t <= end) return '1';
    if (t > end) return '2';
    return '0';
  }

  // 课程的开播时间：最早一个尚未结束的章节的开始时间，全部结束时取第一个章节的开始时间
  function courseStartTime(course) {
    const t = Date.now();
    const list = schedulesOf(course.courseId)
      .slice().sort((a, b) => parseTime(a.scheduleStartTime) - parseTime(b.scheduleStartTime));
    if (list.length === 0) return '';
    const next = list.find(s => parseTime(s.scheduleEndTime) >= t);
    return (next || list[0]).scheduleStartTime;
  }

  // 讲师资料：用户自身的 anchor* 字段，其次是该用户最近一次的主播申请，最后退回到昵称
  function anchorProfile(u) {
    const applies = Array.isArray(state.anchorApplies)
      ? state.anchorApplies.filter(a => String(a.userId) === String(u.userId)) : [];
    const apply = applies.length ? applies[applies.length - 1] : {};
    const pick = k => str(u[k]) || str(apply[k]);
    return {
      anchorId: String(u.userId),
      anchorName: pick('anchorName') || displayName(u),
      anchorNickName: displayName(u),
      anchorDesc: pick('anchorDesc'),
      anchorInfo: pick('anchorInfo'),
      anchorLogo: str(u.userHeadUrl),
      anchorCourseTotal: String(state.courses.filter(c => c.anchorId === String(u.userId)).length),
    };
  }

  // 课程列表项（RecommendCourseInfo.ItemCourse / MyPublishedCouserInfo.ItemPublish）
  function courseItem(c) {
    const anchor = userById(c.anchorId);
    return {
      course_type: c.courseType,
      courseId: c.courseId,
      courseName: c.courseName,
      courseAttentionNum: String(followCount(c.courseId)),
      coursePriceTypeName: PRICE_TYPE_NAMES[c.coursePriceType] || '',
      cateName: c.cateName,
      courseTypeName: COURSE_TYPE_NAMES[c.courseType] || '',
      anchorId: c.anchorId,
      userNickName: displayName(anchor),
      anchorLogo: c.anchorLogo,
      scheduleStartTime: courseStartTime(c),
    };
  }

  function requireCourse(id) {
    const c = courseById(id);
    if (!c) throw api.fail('课程不存在');
    return c;
  }

  // ---------- 课程列表 URL_HOME_LIST_INFO ----------
  api.route('POST', '/course/app/course/list', ctx => {
    const b = ctx.body || {};
    const cateId = str(b.cateId);
    const priceType = str(b.coursePriceType);
    const courseType = str(b.courseType);
    const anchorId = str(b.anchorId);
    const reationCourseId = str(b.reationCourseId);
    const courseName = str(b.courseName);
    const recommend = str(b.ifRecommend) === '1';
    let list = state.courses.filter(c =>
      (!cateId || c.cateId === cateId) &&
      (!priceType || c.coursePriceType === priceType) &&
      (!courseType || c.courseType === courseType) &&
      (!anchorId || c.anchorId === anchorId) &&
      (!reationCourseId || c.courseId !== reationCourseId) &&
      (!courseName || c.courseName.indexOf(courseName) >= 0));
    list.sort(byIdDesc('courseId'));// 最新发布的在前
    if (recommend) {
      // 推荐课程：关注人数多的在前
      list = list.map(c => ({ c, n: followCount(c.courseId) }))
        .sort((x, y) => y.n - x.n || Number(y.c.courseId) - Number(x.c.courseId))
        .map(x => x.c);
    }
    return { total: String(list.length), courseList: page(b, list).map(courseItem) };
  });

  // ---------- 讲师查询 URL_HOME_TEACHER_LIST ----------
  api.route('POST', '/user/anchor/query', ctx => {
    const b = ctx.body || {};
    const name = str(b.anchorName);
    let list = state.users.filter(u => u.userType === '1').map(anchorProfile)
      .filter(a => !name || a.anchorName.indexOf(name) >= 0 || a.anchorNickName.indexOf(name) >= 0);
    if (str(b.ifRecommend) === '1') {
      // 推荐讲师：课程多的在前
      list.sort((x, y) => Number(y.anchorCourseTotal) - Number(x.anchorCourseTotal) || Number(x.anchorId) - Number(y.anchorId));
    }
    const total = String(list.length);
    list = page(b, list).map(a => ({
      anchorId: a.anchorId,
      anchorImg: a.anchorLogo,
      anchorName: a.anchorName,
      anchorInfo: a.anchorInfo,
      anchorDesc: a.anchorDesc,
      anchorCourseTotal: a.anchorCourseTotal,
    }));
    return { total, anchorList: list };
  });

  // ---------- 讲师信息 URL_COURSE_ANCHOR_INFO ----------
  api.route('GET', '/user/anchor/queryInfo/byAnchorId/:id', ctx => {
    const u = userById(ctx.params.id);
    if (!u || u.userType !== '1') throw api.fail('讲师不存在');
    return anchorProfile(u);
  });

  // ---------- 课程分类 URL_COURSE_TYPE ----------
  api.route('POST', '/course/course/cate/list', () => {
    return (state.categories || []).map(c => ({ cateId: String(c.cateId), cateName: str(c.cateName) }));
  });

  // ---------- 课程详情 URL_COURSE_CURRENT_DETAIL_INFO ----------
  api.route('GET', '/course/app/course/info/:id', ctx => {
    const c = requireCourse(ctx.params.id);
    const anchor = userById(c.anchorId);
    const attention = String(followCount(c.courseId));
    return {
      courseId: c.courseId,
      courseName: c.courseName,
      cateName: c.cateName,
      coursePrice: '0',
      coursePriceType: c.coursePriceType,
      ifAttentionCourse: isFollowing(ctx.user, c.courseId) ? '1' : '0',
      anchorId: c.anchorId,
      anchorLogo: c.anchorLogo,
      anchorLevel: '',
      anchorNickName: displayName(anchor),
      courseDesc: c.courseDesc,
      courseSpec: c.courseSpec,
      courseSuitPerson: c.courseSuitPerson,
      attentionNum: attention,
      courseUserNumber: attention,
      commentNum: String(state.comments.filter(m => m.courseId === c.courseId).length),
    };
  });

  // ---------- 课程安排（章节） URL_COURSE_CHAPTER_INFO ----------
  api.route('GET', '/course/app/course/schedule/:id', ctx => {
    const c = requireCourse(ctx.params.id);
    const t = Date.now();
    return schedulesOf(c.courseId).map(s => ({
      scheduleId: s.scheduleId,
      scheduleName: s.scheduleName,
      courseName: c.courseName,
      shceduleDesc: s.scheduleDesc,
      shceduleState: scheduleState(c, s, t),
      scheduleStartTime: s.scheduleStartTime,
      scheduleEndTime: s.scheduleEndTime,
    }));
  });

  // ---------- 章节的录播视频 URL_COURSE_CHAPTER_VIDEO_ADDRESS ----------
  api.route('GET', '/course/app/course/schedule/recordVedio/:id', ctx => {
    const s = state.schedules.find(x => x.scheduleId === String(ctx.params.id));
    if (!s) throw api.fail('课程安排不存在');
    const many = s.recordVedioUrls.length > 1;
    return s.recordVedioUrls.map((url, i) => ({
      vedioUrl: url,
      videoName: many ? s.scheduleName + '-' + (i + 1) : s.scheduleName,
      scheduleId: s.scheduleId,
    }));
  });

  // ---------- 课程评论 ----------
  api.route('POST', '/course/app/course/comment/list', ctx => {
    const b = ctx.body || {};
    const courseId = str(b.courseId);
    const list = state.comments.filter(m => m.courseId === courseId).sort(byIdDesc('commentId'));
    return page(b, list).map(m => {
      const u = userById(m.userId);
      const item = {
        commentId: m.commentId,
        userMobile: u ? str(u.userMobile) : '',
        commentContent: m.commentContent,
        courseScore: m.courseScore,
        addTime: m.addTime,
      };
      // 没有昵称时不给 userNickName，页面改显示手机号
      if (u && str(u.userNickName)) item.userNickName = str(u.userNickName);
      return item;
    });
  });

  api.route('POST', '/course/app/course/comment/add', ctx => {
    const user = ctx.requireUser();
    const b = ctx.body || {};
    const c = requireCourse(str(b.courseId));
    const content = str(b.commentContent);
    if (!content) throw api.fail('请填写课程评价');
    const score = str(b.courseScore);
    if (!/^[0-5]$/.test(score)) throw api.fail('评分应为0到5');
    state.comments.push({
      commentId: String(api.nextId('comments')),
      courseId: c.courseId,
      userId: String(user.userId),
      commentContent: content,
      courseScore: score,
      addTime: now(),
    });
    ctx.desc = '评价成功';
    return null;
  });

  // ---------- 关注课程 ----------
  api.route('GET', '/course/app/course/myAttention/add/:id', ctx => {
    const user = ctx.requireUser();
    const c = requireCourse(ctx.params.id);
    if (isFollowing(user, c.courseId)) throw api.fail('已经报名该课程');
    state.follows.push({
      attentionId: String(api.nextId('follows')),
      userId: String(user.userId),
      courseId: c.courseId,
      addTime: now(),
    });
    ctx.desc = '报名成功';
    return null;
  });

  // 我关注的课程；time（yyyy-MM-dd）只要当天有章节的课程
  api.route('POST', '/course/app/course/myAttention/list', ctx => {
    const user = ctx.requireUser();
    const b = ctx.body || {};
    const day = str(b.time);
    const courseId = str(b.courseId);
    const items = [];
    const follows = state.follows.filter(f => f.userId === String(user.userId) && (!courseId || f.courseId === courseId))
      .sort(byIdDesc('attentionId'));
    for (const f of follows) {
      const c = courseById(f.courseId);
      if (!c) continue;
      let start = courseStartTime(c);
      if (day) {
        const onDay = schedulesOf(c.courseId).filter(s => s.scheduleStartTime.slice(0, 10) === day)
          .sort((x, y) => parseTime(x.scheduleStartTime) - parseTime(y.scheduleStartTime));
        if (onDay.length === 0) continue;
        start = onDay[0].scheduleStartTime;
      }
      items.push({
        attentionId: f.attentionId,
        courseId: c.courseId,
        courseName: c.courseName,
        courseTypeName: COURSE_TYPE_NAMES[c.courseType] || '',
        anchorId: c.anchorId,
        anchorName: anchorProfile(userById(c.anchorId)).anchorName,
        anchorLogo: c.anchorLogo,
        scheduleStartTime: start,
        addTime: f.addTime,
      });
    }
    return { total: String(items.length), courseList: page(b, items) };
  });

  api.route('GET', '/course/app/course/myAttention/cancel/:id', ctx => {
    const user = ctx.requireUser();
    const i = state.follows.findIndex(f => f.userId === String(user.userId) && f.courseId === String(ctx.params.id));
    if (i < 0) throw api.fail('未关注该课程');
    state.follows.splice(i, 1);
    ctx.desc = '已取消关注';
    return null;
  });

  // ---------- 推流/拉流地址 URL_ANCHOR_PUSH_FLOW_INFO ----------
  // 课程讲师本人得到推流地址，其他人得到该讲师直播间的拉流地址：rtmp://<请求的主机>/live/<讲师id>
  api.route('GET', '/course/app/course/vedioStream/:id', ctx => {
    const user = ctx.requireUser();
    const c = requireCourse(ctx.params.id);
    if (c.courseType !== '1') throw api.fail('该课程不是直播课程');
    const host = String(ctx.headers.host || '127.0.0.1').replace(/:\d+$/, '');
    const url = 'rtmp://' + host + '/live/' + c.anchorId;
    const own = String(user.userId) === c.anchorId;
    return {
      courseId: c.courseId,
      anchorId: c.anchorId,
      pushStreamUrl: own ? url : '',
      pullStreamUrl: own ? '' : url,
    };
  });

  // ---------- 发布课程 URL_PUBLISH_COURSE_INFO（仅讲师） ----------
  api.route('POST', '/course/app/course/publish', ctx => {
    const user = ctx.requireUser();
    if (user.userType !== '1') throw api.fail('只有讲师才能发布课程');
    const b = ctx.body || {};
    const courseName = str(b.courseName);
    if (!courseName) throw api.fail('请填写课程名称');
    const cate = (state.categories || []).find(x => String(x.cateId) === str(b.cateId));
    if (!cate) throw api.fail('请选择课程分类');
    const priceType = str(b.coursePriceType);
    if (!PRICE_TYPE_NAMES[priceType]) throw api.fail('请选择课程价格类型');
    const courseType = str(b.courseType);
    if (!COURSE_TYPE_NAMES[courseType]) throw api.fail('请选择授课方式');
    const chapters = Array.isArray(b.schedulePublishList) ? b.schedulePublishList : [];
    if (chapters.length === 0) throw api.fail('请添加章节内容');
    for (const s of chapters) {
      if (!s || !str(s.scheduleName)) throw api.fail('请填写章节名称');
      const start = parseTime(s.scheduleStartTime);
      const end = parseTime(s.scheduleEndTime);
      if (isNaN(start)) throw api.fail('请选择开始时间');
      if (isNaN(end)) throw api.fail('请选择结束时间');
      if (end <= start) throw api.fail('结束时间应晚于开始时间');
    }
    const course = {
      courseId: String(api.nextId('courses')),
      anchorId: String(user.userId),
      courseName,
      cateId: String(cate.cateId),
      cateName: str(cate.cateName),
      coursePriceType: priceType,
      courseType,
      courseDesc: str(b.courseDesc),
      courseSpec: str(b.courseSpec),
      courseSuitPerson: str(b.courseSuitPerson),
      anchorLogo: str(b.anchorLogo),
      addTime: now(),
    };
    state.courses.push(course);
    for (const s of chapters) {
      state.schedules.push({
        scheduleId: String(api.nextId('schedules')),
        courseId: course.courseId,
        scheduleName: str(s.scheduleName),
        scheduleDesc: str(s.scheduleDesc),
        scheduleStartTime: str(s.scheduleStartTime),
        scheduleEndTime: str(s.scheduleEndTime),
        recordVedioUrls: str(s.recordVedioUrl).split(',').map(x => x.trim()).filter(x => x),
      });
    }
    ctx.desc = '发布成功';
    return course.courseId;
  });

  // ---------- 我发布的课程 URL_ANCHOR_PUBLISHED_COURSES_LIST ----------
  // justCourse*：最近一个尚未结束的直播章节（正在直播或即将开始）所在的课程
  api.route('POST', '/course/app/course/myPublish', ctx => {
    const user = ctx.requireUser();
    if (user.userType !== '1') throw api.fail('您还不是讲师');
    const b = ctx.body || {};
    const name = str(b.courseName);
    const mine = state.courses.filter(c => c.anchorId === String(user.userId));
    const list = mine.filter(c => !name || c.courseName.indexOf(name) >= 0).sort(byIdDesc('courseId'));
    const t = Date.now();
    let just = null;
    for (const c of mine) {
      if (c.courseType !== '1') continue;
      for (const s of schedulesOf(c.courseId)) {
        if (parseTime(s.scheduleEndTime) < t) continue;
        if (!just || parseTime(s.scheduleStartTime) < parseTime(just.s.scheduleStartTime)) just = { c, s };
      }
    }
    let diffTime = '';
    if (just) {
      const ms = parseTime(just.s.scheduleStartTime) - t;
      if (ms <= 0) {
        diffTime = '正在直播';
      } else {
        const min = Math.ceil(ms / 60000);
        const d = Math.floor(min / 1440);
        const h = Math.floor((min % 1440) / 60);
        const m = min % 60;
        diffTime = '距开课还有' + (d ? d + '天' : '') + (d || h ? h + '小时' : '') + m + '分钟';
      }
    }
    return {
      justCourseId: just ? just.c.courseId : '',
      justCourseName: just ? just.c.courseName : '',
      justScheduleName: just ? just.s.scheduleName : '',
      diffTime,
      total: String(list.length),
      courseList: page(b, list).map(courseItem),
    };
  });

  // ==================== 发现 ====================
  function postItem(p, user) {
    const u = userById(p.userId);
    const uid = user ? String(user.userId) : null;
    return {
      discoverId: p.discoverId,
      addTime: p.addTime,
      discoverTitle: p.discoverTitle,
      discoverContent: p.discoverContent,
      discoverType: p.discoverType,
      url: p.discoverType === '2' ? p.vedioUrl : p.imageUrls.join(','),
      discoverLikeNum: String(state.likes.filter(l => l.discoverId === p.discoverId).length),
      curUserHasLike: uid && state.likes.some(l => l.discoverId === p.discoverId && l.userId === uid) ? '1' : '0',
      userId: p.userId,
      userNickname: displayName(u),
      userHeaderUrl: u ? str(u.userHeadUrl) : '',
    };
  }

  function requirePost(id) {
    const p = state.posts.find(x => x.discoverId === String(id));
    if (!p) throw api.fail('帖子不存在');
    return p;
  }

  // 发现列表 URL_HOME_FIND_LIST：queryType "1" 我的帖子，其他 所有人的帖子；最新的在前
  api.route('POST', '/course/app/course/discover/query', ctx => {
    const b = ctx.body || {};
    let list = state.posts;
    if (str(b.queryType) === '1') {
      const user = ctx.requireUser();
      list = list.filter(p => p.userId === String(user.userId));
    }
    list = list.slice().sort(byIdDesc('discoverId'));
    return { total: String(list.length), discoverList: page(b, list).map(p => postItem(p, ctx.user)) };
  });

  // 发帖 URL_POST_REPLY_ADD
  api.route('POST', '/course/app/course/discover/add', ctx => {
    const user = ctx.requireUser();
    const b = ctx.body || {};
    const type = str(b.discoverType);
    if (type !== '1' && type !== '2') throw api.fail('帖子类型不正确');
    const vedioUrl = str(b.discoverVedioUrl);
    if (type === '2' && !vedioUrl) throw api.fail('请上传视频');
    const p = {
      discoverId: String(api.nextId('posts')),
      userId: String(user.userId),
      discoverTitle: str(b.discoverTitle),
      discoverContent: str(b.discoverContent),
      discoverType: type,
      imageUrls: str(b.discoverImageUrl).split(',').map(x => x.trim()).filter(x => x),
      vedioUrl: type === '2' ? vedioUrl : '',
      addTime: now(),
    };
    state.posts.push(p);
    ctx.desc = '发布成功';
    return p.discoverId;
  });

  // 点赞 URL_POST_SNAP_INFO：每人每帖一次
  api.route('GET', '/course/app/course/discover/like/add/:id', ctx => {
    const user = ctx.requireUser();
    const p = requirePost(ctx.params.id);
    const uid = String(user.userId);
    if (state.likes.some(l => l.discoverId === p.discoverId && l.userId === uid)) throw api.fail('已经点过赞了');
    state.likes.push({ likeId: String(api.nextId('likes')), discoverId: p.discoverId, userId: uid, addTime: now() });
    ctx.desc = '点赞成功';
    return String(state.likes.filter(l => l.discoverId === p.discoverId).length);
  });

  // 回复列表 URL_POST_LIST：queryType "1" 我的回复（所有帖子），其他 discoverId 这个帖子的回复；最新的在前
  api.route('POST', '/course/app/course/discover/response/query', ctx => {
    const b = ctx.body || {};
    const mine = str(b.queryType) === '1';
    const key = mine ? 'userId' : 'discoverId';
    const value = mine ? String(ctx.requireUser().userId) : requirePost(str(b.discoverId)).discoverId;
    const list = state.replies.filter(r => r[key] === value).sort(byIdDesc('responseId'));
    return {
      total: String(list.length),
      responseList: page(b, list).map(r => {
        const item = {
          responseId: r.responseId,
          userId: r.userId,
          userNickname: displayName(userById(r.userId)),
          responseUserId: r.responseUserId,
          responseContent: r.responseContent,
          addTime: r.addTime,
        };
        // 回复某条回复时才有被回复人昵称；直接回复帖子时不给（页面只显示内容）
        if (r.responseUserId) item.responseNickname = displayName(userById(r.responseUserId));
        return item;
      }),
    };
  });

  // 回复 URL_POST_REPLY_PERSONAL_INFO：responseUserId 为空/不给 = 回复帖子，否则回复该用户
  api.route('POST', '/course/app/course/discover/response/add', ctx => {
    const user = ctx.requireUser();
    const b = ctx.body || {};
    const p = requirePost(str(b.discoverId));
    const content = str(b.responseContent);
    if (!content) throw api.fail('请填写回复内容');
    const to = str(b.responseUserId);
    if (to && !userById(to)) throw api.fail('被回复的用户不存在');
    const r = {
      responseId: String(api.nextId('replies')),
      discoverId: p.discoverId,
      userId: String(user.userId),
      responseUserId: to,
      responseContent: content,
      addTime: now(),
    };
    state.replies.push(r);
    ctx.desc = '回复成功';
    return r.responseId;
  });
};

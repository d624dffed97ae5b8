/*
 * Shows one course, passed in as the serialized "courseInfo" extra, across three swappable tab
 * pages (details, directory, related courses) and plays it as a live stream or as recorded videos.
 * initView inflates the pages, builds the tabs, wires the click listeners and fires four HTTP
 * requests. Every response comes back to the single handler, which picks the case by msg.what,
 * parses the JSON with Gson and fills views. Some responses start further requests: course detail
 * leads to related courses, recorded chapters lead to one video request per chapter, and the study
 * button leads to a stream address that opens a pull or push activity. The fields chapterInfo,
 * listRecord, isFirst and direFlag carry state between these callbacks.
 */
package com.ralrono.zhibo.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.ralrono.zhibo.R;
import com.ralrono.zhibo.activity.player.PullStreamActivity;
import com.ralrono.zhibo.activity.stream.BaseStreamActivity;
import com.ralrono.zhibo.bean.AnchorInfo;
import com.ralrono.zhibo.bean.ChapterInfo;
import com.ralrono.zhibo.bean.CommentInfo;
import com.ralrono.zhibo.bean.CurrentCourseInfo;
import com.ralrono.zhibo.bean.FlowInfo;
import com.ralrono.zhibo.bean.RecommendCourseInfo;
import com.ralrono.zhibo.bean.ResultInfo;
import com.ralrono.zhibo.bean.VideoUrlInfo;
import com.ralrono.zhibo.common.Common;
import com.ralrono.zhibo.common.HttpUtils;
import com.ralrono.zhibo.common.ScreenUtil;
import com.ralrono.zhibo.common.Session;
import com.ralrono.zhibo.view.DialogUtil;
import com.ralrono.zhibo.view.VideoPlayerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 课程详情页
 */
@ContentView(R.layout.activity_course_detail)
public class CourseDetailActivity extends BaseActivity {

    @ViewInject(R.id.title_bar_back)
    private ImageView back;
    @ViewInject(R.id.title_bar_more)
    private ImageView more;
    @ViewInject(R.id.tab_course_detail)
    private TabLayout tab_detail;
    @ViewInject(R.id.course_detail_content)
    private FrameLayout content;
    /**
     * The click handler does not start playback directly. It sets isFirst to "NO" and re-requests
     * chapter info, and the chapter response decides whether to stream.
     */
    @ViewInject(R.id.course_pull_study)
    private ImageView courseStudy;// 点击上课按钮 进入课程视频
    @ViewInject(R.id.course_detail_comment)
    private LinearLayout courseComment;// 按钮-评论
    @ViewInject(R.id.enroll_focus)
    private TextView enroll;
    @ViewInject(R.id.course_detail_record)
    VideoPlayerView recordView;// 录播视频播放view
    @ViewInject(R.id.course_detail_direct)
    RelativeLayout directView;
    /**
     * 课程信息
     */
    private TextView courseCount;//讲师课程数量
    private TextView spec;//课程规格说明
    private TextView desc;//课程描述
    private TextView suit;//适合人群
    private ImageView iv_teach;// 讲师头像
    private TextView teachName;// 讲师姓名
    private TextView anchorDesc;//讲师介绍
    private LinearLayout chapterLl;// 目录中章节信息
    private LinearLayout studentComment;// 学员评价
    private ImageView courseEvalute;// 课程评价按钮
    private ImageView lecturerIntroduce;// 讲师介绍按钮

    private LinearLayout courseDirectory;// 课程目录
    private LinearLayout courseCorrelate;// 相关课程

    private View viewSubtle;// 加载课程详情页面
    private View viewDiretory;// 加载课程目录页面
    private View viewCorrelate;// 加载相关课程页面

    /**
     * These titles label the tabs and are also compared with each tab's text in onTabSelected to
     * pick which page to show, so renaming one changes both.
     */
    private String[] tab_title = {"详情", "目录", "相关课程"};// tab导航栏标题

    /**
     * Created at the end of initView and recreated before some later requests. handleMessage
     * cancels it on every response, whatever its id, so it must already exist when the first
     * message is handled.
     */
    Dialog loading;// 加载弹框

    /**
     * Each request passes one of these ids to HttpUtils, which hands it back as msg.what. The
     * handler's switch depends on them being distinct.
     */
    private static final int ID_REQUEST_ANCHOR_INFO = 0x0011;// 讲师信息接口ID
    private static final int ID_REQUEST_CURRENT_COURSE_DETAIL_INFO = 0x0012;// 当前课程详情接口ID
    private static final int ID_REQUEST_CHAPTER_COURSE_INFO = 0x0013;// 查询课程下章节信息接口ID
    private static final int ID_REQUEST_COURSE_LIST_INFO = 0x0014;// 查询相关课程信息接口ID
    private static final int ID_REQUEST_ADD_ATTENTION_COURSE = 0x0015;// 添加课程到我关注的课程接口ID
    private static final int ID_REQUEST_COURSE_COMMENT_LIST = 0x0016;// 课程评论列表接口ID
    private static final int ID_REQUEST_ANCHOR_PULL_FLOW_ADDRESS = 0x0017;// 课程拉流地址接口ID
    private static final int ID_REQUEST_COURSE_RECORD_VIDEO_ADDRESS = 0x0018;// 录播课程视频回放地址接口ID


    /**
     * Kept from the lecturer response so the lecturer-introduce button can pass its data on. It
     * stays null until that response arrives.
     */
    AnchorInfo anchorInfo;
    RecommendCourseInfo.ItemRecommend.ItemCourse itemCourse;
    /**
     * Replaced on every chapter response. Later code indexes into its data by chapter position:
     * addRecordView, the video response and directListener, which uses the button id as the index.
     */
    ChapterInfo chapterInfo;
    CommentInfo commentInfo;// 课程评价的数据

    /**
     * Copied from the course-detail response and sent as query fields by getCourseList. This is
     * why related courses are requested only after that response.
     */
    private String reationCourseId;
    private String anchorId;// 讲师id
    String today;// 当前日期

    /**
     * One inner list per recorded-chapter video response, in arrival order rather than chapter
     * order, so readers match entries by schedule id. A chapter with no videos gets a one-item
     * list whose url is "", so the list size still reaches the chapter count.
     */
    List<List<VideoUrlInfo.ItemUrl>> listRecord = new ArrayList<>();

    /**
     * Set to "YES" only when a chapter in the latest chapter response has state "1". It is read
     * only on the member path after the study button.
     */
    String direFlag = "NO";// 是否有已经开播的直播课程标记
    /**
     * "YES" until the study button is pressed. With "YES", a live-course chapter response builds
     * the chapter views. With "NO", it looks for a stream to open.
     */
    String isFirst = "YES";// 是否是第一次加载课程章节信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 保持屏幕常亮 视频播放 禁止休眠
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // xUtils injection fills the @ViewInject fields. It must run before initView, which uses
        // them right away.
        x.view().inject(this);
        initView();
    }

    private void initView() {
        // Every later step reads this course object: type, ids, names and price type. The activity
        // therefore depends on the extra being present.
        itemCourse = (RecommendCourseInfo.ItemRecommend.ItemCourse) getIntent().getSerializableExtra("courseInfo");

        // 获取当前日期
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        today = simpleDateFormat.format(new Date());

        // Course type "1" is live and shows the live area. Any other value hides it and shows the
        // recorded-video player, which alone is given this activity as context.
        if ("1".equals(itemCourse.getCourse_type()))// 加载直播课程
        {
            directView.setVisibility(View.VISIBLE);
            recordView.setVisibility(View.GONE);
        } else// 加载录播课程
        {
            directView.setVisibility(View.GONE);
            recordView.setVisibility(View.VISIBLE);
            recordView.setContext(this);
        }

        // All three pages are inflated up front and kept in fields. Switching tabs only removes
        // and re-adds them, so views filled by earlier responses keep their content.
        viewSubtle = LayoutInflater.from(this).inflate(R.layout.item_course_subtle, null);
        initSubtle();
        viewDiretory = LayoutInflater.from(this).inflate(R.layout.item_course_directory, null);
        initDiretory();
        viewCorrelate = LayoutInflater.from(this).inflate(R.layout.item_course_correlate, null);
        initCorrelate();

        enroll = findViewById(R.id.enroll_focus);
        enroll.setOnClickListener(listener);

        // setTabItem adds viewSubtle for the first tab itself. The selection listener below is
        // registered only afterwards, so it never fires for the initial tab.
        setTabItem(tab_detail);

        courseStudy.setOnClickListener(listener);// 开始上课（拉流按钮）
        back.setOnClickListener(listener);//返回
        more.setOnClickListener(listener);//更多
        courseComment.setOnClickListener(listener);//评论

        // Tab selection restyles the custom tab view and swaps the matching page into content,
        // choosing the page by the tab's text.
        tab_detail.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View tabView = tab.getCustomView();
                TextView textView = tabView.findViewById(R.id.tv_course_detail);
                textView.setTextColor(getResources().getColor(R.color.radio_text_checked));
                ImageView imageView = tabView.findViewById(R.id.iv_course_detail);
                imageView.setVisibility(View.VISIBLE);

                // content shows one page at a time. Clearing it first keeps a page view from being
                // added while it is still attached.
                content.removeAllViews();
                if (tab_title[0].equals(textView.getText())) {
                    content.addView(viewSubtle);
                } else if (tab_title[1].equals(textView.getText())) {
                    content.addView(viewDiretory);
                } else if (tab_title[2].equals(textView.getText())) {
                    content.addView(viewCorrelate);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View tabView = tab.getCustomView();
                TextView textView = tabView.findViewById(R.id.tv_course_detail);
                textView.setTextColor(getResources().getColor(R.color.lineGray));
                ImageView imageView = tabView.findViewById(R.id.iv_course_detail);
                imageView.setVisibility(View.GONE);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // These four requests run independently, and their responses may arrive in any order. Each
        // fills its own views in handleMessage.
        getAnchorInfo();// 查询讲师信息
        getCurrentCourse();// 当前课程详情
        getChapterInfo();// 查看课程章节信息
        getCommentList();// 学员评价
        loading = DialogUtil.loadingDialog(this, "加载中...");
    }

    /**
     * 加载tab导航文字，加载文字的背景
     */
    private void setTabItem(TabLayout tab_detail) {
        // Each tab uses a custom view with a title and an indicator image. Only index 0 starts in
        // the checked colour with the indicator visible, matching the page put into content here.
        for (int i = 0; i < tab_title.length; i++) {
            TabLayout.Tab tab = tab_detail.newTab();
            View view = View.inflate(this, R.layout.tab_course_detail, null);
            TextView tv_title = view.findViewById(R.id.tv_course_detail);
            tv_title.setText(tab_title[i]);
            tv_title.setTextColor(getResources().getColor(R.color.lineGray));
            ImageView tv_back = view.findViewById(R.id.iv_course_detail);
            tv_back.setVisibility(View.GONE);
            if (i == 0) {
                tv_title.setTextColor(getResources().getColor(R.color.radio_text_checked));
                tv_back.setVisibility(View.VISIBLE);
                content.addView(viewSubtle);
            }
            tab.setCustomView(view);
            tab_detail.addTab(tab);
        }
    }

    // 初始化课程介绍页面
    private void initSubtle() {

        // Fills what the passed-in course already contains and keeps references to the views that
        // later responses fill, such as spec, desc and the lecturer fields.
        TextView subtleTitle = viewSubtle.findViewById(R.id.subtle_title);
        subtleTitle.setText(itemCourse.getCourseName());

        TextView subtleCast = viewSubtle.findViewById(R.id.subtle_tv_cast);
        ImageView subtleCastIcon = viewSubtle.findViewById(R.id.subtle_iv_cast);
        courseCount = viewSubtle.findViewById(R.id.tv_course_count);

        // Only the exact names "直播" and "录播" choose an icon. Any other type name leaves the
        // layout's default image.
        if ("直播".equals(itemCourse.getCourseTypeName())) {
            subtleCastIcon.setImageResource(R.mipmap.direct_cast);
        } else if ("录播".equals(itemCourse.getCourseTypeName())) {
            subtleCastIcon.setImageResource(R.mipmap.record_cast);
        }
        subtleCast.setText(itemCourse.getCourseTypeName());

        TextView subtleNum = viewSubtle.findViewById(R.id.subtle_tv_num_attention);
        TextView subtlePriceType = viewSubtle.findViewById(R.id.subtle_price_type_name);
        subtlePriceType.setText(itemCourse.getCoursePriceTypeName());
        subtleNum.setText(itemCourse.getCourseAttentionNum());

        spec = viewSubtle.findViewById(R.id.subtle_spec);
        desc = viewSubtle.findViewById(R.id.subtle_desc);
        suit = viewSubtle.findViewById(R.id.subtle_suit);
        iv_teach = viewSubtle.findViewById(R.id.iv_teach);
        teachName = viewSubtle.findViewById(R.id.teacher_name);
        anchorDesc = viewSubtle.findViewById(R.id.subtle_anchor_desc);
        chapterLl = viewSubtle.findViewById(R.id.subtle_ll_chapter);
        studentComment = viewSubtle.findViewById(R.id.lv_student_comment);

        // Both buttons share the activity listener, which tells them apart by view id.
        courseEvalute = viewSubtle.findViewById(R.id.iv_course_evalute);
        courseEvalute.setOnClickListener(listener);
        lecturerIntroduce = viewSubtle.findViewById(R.id.iv_lecturer_introduce);
        lecturerIntroduce.setOnClickListener(listener);
    }

    // 课程目录
    private void initDiretory() {
        courseDirectory = viewDiretory.findViewById(R.id.ll_course_directory);

        TextView directoryTypeName = viewDiretory.findViewById(R.id.directory_course_type);
        directoryTypeName.setText(itemCourse.getCourseTypeName());

        ImageView directoryCastIcon = viewDiretory.findViewById(R.id.directory_iv_cast);
        // Here the icon is chosen by course type "1" rather than by type name, so any non-"1"
        // course gets the recorded icon.
        if ("1".equals(itemCourse.getCourse_type())) {
            directoryCastIcon.setImageResource(R.mipmap.direct_cast);
        } else {
            directoryCastIcon.setImageResource(R.mipmap.record_cast);
        }
    }

    // 相关课程
    private void initCorrelate() {
        courseCorrelate = viewCorrelate.findViewById(R.id.lv_course_correlate);
    }


    /**
     * 获取讲师信息
     */
    private void getAnchorInfo() {
        // A GET with the session id and an empty body. The lecturer id is appended to the base
        // URL, and the reply reaches the handler under ID_REQUEST_ANCHOR_INFO.
        HttpUtils anchorInfoUtil = new HttpUtils();
        anchorInfoUtil.getJson(Common.URL_COURSE_ANCHOR_INFO + itemCourse.getAnchorId(), Session.getInstance().getSessionId(),
                "", handler, ID_REQUEST_ANCHOR_INFO);
    }

    /**
     * 获取当前课程详情
     */
    private void getCurrentCourse() {
        HttpUtils currentCourseUtil = new HttpUtils();
        currentCourseUtil.getJson(Common.URL_COURSE_CURRENT_DETAIL_INFO + itemCourse.getCourseId(), Session.getInstance().getSessionId(),
                "", handler, ID_REQUEST_CURRENT_COURSE_DETAIL_INFO);
    }

    /**
     * 获取课程章节信息
     */
    private void getChapterInfo() {
        // Called on start and again from the study button. The same response case serves both
        // uses, with isFirst telling them apart.
        HttpUtils chapterCourseUtil = new HttpUtils();
        chapterCourseUtil.getJson(Common.URL_COURSE_CHAPTER_INFO + itemCourse.getCourseId(), Session.getInstance().getSessionId(),
                "", handler, ID_REQUEST_CHAPTER_COURSE_INFO);
    }

    /**
     * 添加课程到我关注的课程
     */
    private void addAttentionCourse() {
        // On success, the handler greys out the enroll button, sets its "already enrolled" text
        // and makes it unclickable.
        HttpUtils addAttentionUtil = new HttpUtils();
        addAttentionUtil.getJson(Common.URL_COURSE_ATTENTION_FOCUS_INFO + itemCourse.getCourseId(), Session.getInstance().getSessionId(),
                "", handler, ID_REQUEST_ADD_ATTENTION_COURSE);
    }

    /**
     * 查询相关课程信息
     */
    private void getCourseList() {
        HttpUtils courseListUtil = new HttpUtils();
        // Requests the first page of up to 10 courses filtered by this lecturer and related-course
        // id. The other filter fields are sent as empty strings.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("anchorId", anchorId);
            jsonObject.put("cateId", "");
            jsonObject.put("courseName", "");
            jsonObject.put("coursePriceType", "");
            jsonObject.put("ifRecommend", "");
            jsonObject.put("orderDirection", "");
            jsonObject.put("orderProperty", "");
            jsonObject.put("pageNumber", 1);
            jsonObject.put("pageSize", 10);
            jsonObject.put("reationCourseId", reationCourseId);
            jsonObject.put("searchProperty", "");
            jsonObject.put("searchValue", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This is a POST with a JSON body, unlike the GET requests above. It is only called from
        // the course-detail response, after anchorId and reationCourseId are set.
        courseListUtil.post(Common.URL_HOME_LIST_INFO, Session.getInstance()
                .getSessionId(), jsonObject.toString(), handler, ID_REQUEST_COURSE_LIST_INFO);
    }

    /**
     * 课程评论列表
     */
    private void getCommentList() {
        HttpUtils commentUtil = new HttpUtils();
        // Asks for the first page of up to 10 comments for this course. onRestart calls it again
        // after clearing the list.
        JSONObject commentObject = new JSONObject();
        try {
            commentObject.put("commentContent", "");
            commentObject.put("courseId", itemCourse.getCourseId());
            commentObject.put("courseScore", "");
            commentObject.put("orderDirection", "");
            commentObject.put("orderProperty", "");
            commentObject.put("pageNumber", 1);
            commentObject.put("pageSize", 10);
            commentObject.put("searchProperty", "");
            commentObject.put("searchValue", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        commentUtil.post(Common.URL_COURSE_COMMENT_LIST, Session.getInstance().getSessionId(),
                commentObject.toString(), handler, ID_REQUEST_COURSE_COMMENT_LIST);
    }

    /**
     * 通过课程id获取拉流地址接口
     */
    private void getFlowAdress(String courseId) {
        // The reply may hold a pull URL or a push URL, and the handler opens a player or a
        // streaming activity to match.
        HttpUtils flowAdress = new HttpUtils();
        flowAdress.getJson(Common.URL_ANCHOR_PUSH_FLOW_INFO + courseId, Session.getInstance().getSessionId(),
                "", handler, ID_REQUEST_ANCHOR_PULL_FLOW_ADDRESS);
    }

    /**
     * 通过课程安排id获取录播视频地址
     */
    private void getRecordVideo(String scheduleId) {
        // Called once per chapter for recorded courses, and from directListener for a single
        // chapter. Each reply adds to or reads from listRecord.
        HttpUtils recordVideo = new HttpUtils();
        recordVideo.getJson(Common.URL_COURSE_CHAPTER_VIDEO_ADDRESS + scheduleId,
                Session.getInstance().getSessionId(),
                "", handler, ID_REQUEST_COURSE_RECORD_VIDEO_ADDRESS);
    }

    /**
     * Created as a field on the UI thread, so responses are handled there and can touch views
     * directly. Each case parses msg.obj as a JSON string and acts only when resStatus is
     * "SUCCESS".
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            Gson gson = new Gson();
            // Any response closes the loading dialog, so with several requests in flight the first
            // reply dismisses it.
            loading.cancel();
            super.handleMessage(msg);
            switch (msg.what) {
                case ID_REQUEST_ANCHOR_INFO:
                    String anchor = (String) msg.obj;
                    anchorInfo = gson.fromJson(anchor, AnchorInfo.class);
                    if ("SUCCESS".equals(anchorInfo.getResStatus())) {
                        // The avatar comes from the course's lecturer logo, not from the lecturer
                        // response. CircleCrop renders it round.
                        Glide.with(CourseDetailActivity.this).load(itemCourse.getAnchorLogo()).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(iv_teach);
                        teachName.setText(anchorInfo.getData().getAnchorNickName());
                        anchorDesc.setText(anchorInfo.getData().getAnchorDesc());
                        courseCount.setText(anchorInfo.getData().getAnchorCourseTotal());
                    }
                    break;
                case ID_REQUEST_CURRENT_COURSE_DETAIL_INFO:
                    String course = (String) msg.obj;
                    CurrentCourseInfo currentInfo = gson.fromJson(course, CurrentCourseInfo.class);
                    if ("SUCCESS".equals(currentInfo.getResStatus())) {
                        spec.setText(currentInfo.getData().getCourseSpec());
                        desc.setText(currentInfo.getData().getCourseDesc());
                        suit.setText(currentInfo.getData().getCourseSuitPerson());
                        // "0" means the user has not enrolled. The button is then enabled and
                        // coloured as an action. Otherwise it shows the enrolled state and ignores
                        // clicks.
                        if ("0".equals(currentInfo.getData().getIfAttentionCourse())) {
                            enroll.setText(getResources().getString(R.string.immedit_enroll));
                            enroll.setBackgroundColor(getResources().getColor(R.color.selected_public_course));
                            enroll.setClickable(true);
                        } else {
                            enroll.setClickable(false);
                            enroll.setBackgroundColor(getResources().getColor(R.color.line_fragment));
                            enroll.setText(getResources().getString(R.string.already_enroll));
                        }

                        reationCourseId = currentInfo.getData().getCourseId();
                        anchorId = currentInfo.getData().getAnchorId();
                        // Related courses are fetched here because the request needs the two ids
                        // just stored.
                        getCourseList();// 获取相关课程信息
                    }
                    break;
                case ID_REQUEST_CHAPTER_COURSE_INFO:
                    String chapter = (String) msg.obj;

                    Log.i("TAG", "章节信息:" + chapter);
                    chapterInfo = gson.fromJson(chapter, ChapterInfo.class);
                    if ("SUCCESS".equals(chapterInfo.getResStatus())) {
                        // Live courses ("1") use isFirst to choose between building chapter views
                        // and starting a stream. Recorded courses ("2") always request video
                        // addresses for every chapter.
                        if ("1".equals(itemCourse.getCourse_type()))// 如果是直播的章节信息
                        {
                            if ("NO".equals(isFirst))// 不是第一次加载
                            {
                                direFlag = "NO";
                                // Stops at the first chapter whose state is "1". For example,
                                // states ["2","1","0"] give direFlag "YES" at index 1.
                                for (int i = 0; i < chapterInfo.getData().size(); i++) {
                                    if ("1".equals(chapterInfo.getData().get(i).getShceduleState()))// 如果有直播中的课程
                                    {
                                        direFlag = "YES";
                                        break;
                                    }
                                }
                                // Non-members may open only a course whose price type name is
                                // "公开课", and direFlag is not checked for them. Members need a
                                // chapter currently live.
                                if ("0".equals(Session.getInstance().getUserMember()))// 不是会员，判断课程类型：公开课、会员课
                                {
                                    if ("公开课".equals(itemCourse.getCoursePriceTypeName()))// 如果是公开课直接赋值学习
                                    {
                                        // A fresh dialog is shown because the earlier one was
                                        // cancelled, and the stream-address reply will cancel this
                                        // one.
                                        loading = DialogUtil.loadingDialog(CourseDetailActivity.this, "加载中...");
                                        getFlowAdress(itemCourse.getCourseId());
                                    } else// 会员课
                                    {
                                        Toast.makeText(CourseDetailActivity.this, getResources().getString(R.string.member_open_request), Toast.LENGTH_SHORT).show();
                                    }
                                } else// 是会员
                                {
                                    if ("YES".equals(direFlag))// 有开的有直播课程
                                    {
                                        loading = DialogUtil.loadingDialog(CourseDetailActivity.this, "加载中...");
                                        getFlowAdress(itemCourse.getCourseId());
                                    } else// 当前无课程开播
                                    {
                                        Toast.makeText(CourseDetailActivity.this, "直播已结束", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } else// 第一次加载课程章节信息
                            {
                                // On the first chapter response, only the chapter list and
                                // directory entries are built. Streaming waits for the study
                                // button.
                                addDirectView();// 添加章节信息
                            }
                        } else if ("2".equals(itemCourse.getCourse_type()))// 录播
                        {
                            // One request per chapter. The replies come back separately and are
                            // gathered in listRecord until all have arrived.
                            for (int i = 0; i < chapterInfo.getData().size(); i++) {
                                getRecordVideo(chapterInfo.getData().get(i).getScheduleId());
                            }
                        }
                    }
                    break;
                case ID_REQUEST_COURSE_LIST_INFO:
                    String courses = (String) msg.obj;
                    // Each related-course card is 46% of the screen width and 60% of that high.
                    // For example, a 1080 px screen gives 496 by 297 px.
                    int screen = ScreenUtil.getScreenWidthPix(CourseDetailActivity.this) * 46 / 100;
                    RecommendCourseInfo courseInfo = gson.fromJson(courses, RecommendCourseInfo.class);
                    if ("SUCCESS".equals(courseInfo.getResStatus())) {
                        // Cards are appended to courseCorrelate, so each successful reply adds to
                        // whatever is already there.
                        for (int i = 0; i < courseInfo.getData().getCourseList().size(); i++) {
                            View recommendItemView = LayoutInflater.from(CourseDetailActivity.this).inflate(R.layout.item_recommend, null);
                            ImageView recommendItemCover = recommendItemView.findViewById(R.id.iv_recommend);
                            recommendItemCover.setLayoutParams(new LinearLayout.LayoutParams(screen, screen * 60 / 100));
                            RelativeLayout recommenRela = recommendItemView.findViewById(R.id.rl_recommend);
                            recommenRela.setLayoutParams(new LinearLayout.LayoutParams(screen, screen * 60 / 100));
                            TextView recommendTitle = recommendItemView.findViewById(R.id.tv_detail);
                            TextView recommendTeachName = recommendItemView.findViewById(R.id.tv_teacher_name);
                            TextView recommendEnrollPerson = recommendItemView.findViewById(R.id.tv_enroll_person);
                            ImageView recommendCategory = recommendItemView.findViewById(R.id.iv_cast);
                            TextView recommendDate = recommendItemView.findViewById(R.id.tv_describe);

                            Glide.with(CourseDetailActivity.this).load(courseInfo.getData().getCourseList().get(i).getAnchorLogo()).into(recommendItemCover);
                            recommendTitle.setText(courseInfo.getData().getCourseList().get(i).getCourseName());
                            recommendTeachName.setText(courseInfo.getData().getCourseList().get(i).getUserNickName());
                            recommendEnrollPerson.setText(courseInfo.getData().getCourseList().get(i).getCourseAttentionNum() + "人报名");

                            // As on the details page, only the exact type names choose an icon.
                            if ("直播".equals(courseInfo.getData().getCourseList().get(i).getCourseTypeName())) {
                                recommendCategory.setImageResource(R.mipmap.direct_cast);
                            } else if ("录播".equals(courseInfo.getData().getCourseList().get(i).getCourseTypeName())) {
                                recommendCategory.setImageResource(R.mipmap.record_cast);
                            }
                            recommendDate.setText(courseInfo.getData().getCourseList().get(i).getScheduleStartTime());
                            // 将recommendItemView贴入LinearLayout中
                            courseCorrelate.addView(recommendItemView);
                        }
                    }
                    break;
                case ID_REQUEST_ADD_ATTENTION_COURSE:
                    String addAttention = (String) msg.obj;
                    ResultInfo resultInfo = gson.fromJson(addAttention, ResultInfo.class);
                    if ("SUCCESS".equals(resultInfo.getResStatus())) {
                        enroll.setClickable(false);
                        enroll.setBackgroundColor(getResources().getColor(R.color.line_fragment));
                        enroll.setText(getResources().getString(R.string.already_enroll));
                    }
                    break;
                case ID_REQUEST_COURSE_COMMENT_LIST:
                    String comment = (String) msg.obj;

                    commentInfo = gson.fromJson(comment, CommentInfo.class);
                    // Builds one item view per comment, each with a name, text, time and a row of
                    // five stars.
                    if ("SUCCESS".equals(commentInfo.getResStatus())) {
                        for (int i = 0; i < commentInfo.getData().size(); i++) {
                            View studentCommentItem = LayoutInflater.from(CourseDetailActivity.this).inflate(R.layout.item_student_comment, null);
                            // 学员评价星级数目
                            LinearLayout starCount = studentCommentItem.findViewById(R.id.ll_star);
                            // 学员评价课程用户名
                            TextView commentName = studentCommentItem.findViewById(R.id.comment_name);
                            // 学员评价
                            TextView commentContent = studentCommentItem.findViewById(R.id.comment_content);
                            // 学员评价添加时间
                            TextView commentAddTime = studentCommentItem.findViewById(R.id.comment_add_time);

                            // When there is no nickname, the mobile number is shown as the
                            // commenter name.
                            if (commentInfo.getData().get(i).getUserNickName() == null) {
                                commentName.setText(commentInfo.getData().get(i).getUserMobile());
                            } else {
                                commentName.setText(commentInfo.getData().get(i).getUserNickName());
                            }
                            commentContent.setText(commentInfo.getData().get(i).getCommentContent());
                            commentAddTime.setText(commentInfo.getData().get(i).getAddTime());
                            // The score string is parsed as an integer, and the first score
                            // positions of five get solid stars. A score of 3 gives three solid
                            // and two hollow, and any score of 5 or more gives five solid.
                            int startNum = Integer.valueOf(commentInfo.getData().get(i).getCourseScore());
                            for (int j = 0; j < 5; j++) {
                                if (j < startNum) {
                                    ImageView imageStar = new ImageView(CourseDetailActivity.this);
                                    imageStar.setImageResource(R.mipmap.star_solid);
                                    starCount.addView(imageStar);
                                } else {
                                    ImageView imageStar = new ImageView(CourseDetailActivity.this);
                                    imageStar.setImageResource(R.mipmap.star_hollow);
                                    starCount.addView(imageStar);
                                }
                            }
                            studentComment.addView(studentCommentItem);
                        }
                    }
                    break;
                case ID_REQUEST_ANCHOR_PULL_FLOW_ADDRESS:
                    String flow = (String) msg.obj;
                    FlowInfo flowInfo = gson.fromJson(flow, FlowInfo.class);
                    if ("SUCCESS".equals(flowInfo.getResStatus())) {
                        // 播放拉流地址
                        if (flowInfo.getData().getPullStreamUrl() != null && !"".equals(flowInfo.getData().getPullStreamUrl())) {
                            Intent intent = new Intent(CourseDetailActivity.this, PullStreamActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("VideoURL", flowInfo.getData().getPullStreamUrl());
                            // The lecturer id string is parsed with Long.valueOf, so it must hold
                            // digits only.
                            bundle.putLong("AnchorId", Long.valueOf(itemCourse.getAnchorId()));
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                        // 推流
                        else if (flowInfo.getData().getPushStreamUrl() != null && !"".equals(flowInfo.getData().getPushStreamUrl())) {
                            Intent intent = new Intent(CourseDetailActivity.this, BaseStreamActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("PushStreamURL", flowInfo.getData().getPushStreamUrl());
                            // For pushing, the lecturer id comes from the stream reply rather than
                            // from the course object.
                            bundle.putLong("AnchorId", Long.valueOf(flowInfo.getData().getAnchorId()));
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }

                    } else {
                        // On failure, the server's desc text is shown as a toast.
                        Toast.makeText(CourseDetailActivity.this, flowInfo.getDesc(), Toast.LENGTH_SHORT).show();
                    }
                    break;

                case ID_REQUEST_COURSE_RECORD_VIDEO_ADDRESS:
                    String courseVideo = (String) msg.obj;
                    Log.i("TAG", "录播视频地址" + courseVideo);
                    if (courseVideo != null) {
                        VideoUrlInfo videoDate = gson.fromJson(courseVideo, VideoUrlInfo.class);
                        if ("SUCCESS".equals(videoDate.getResStatus())) {

                            // Live courses with no videos fall through to the "无视频" toast.
                            // Recorded courses continue even with an empty list, so their chapter
                            // still counts in listRecord.
                            if (videoDate.getData().size() > 0 || "2".equals(itemCourse.getCourse_type())) {// 录播章节无视频时也要记入listRecord
                                if ("1".equals(itemCourse.getCourse_type()))// 直播视频
                                {
                                    if ("0".equals(Session.getInstance().getUserMember()))// 不是会员
                                    {
                                        if ("公开课".equals(itemCourse.getCoursePriceTypeName()))// 是公开课，直接赋值播放
                                        {
                                            // 取最后一个有地址的视频
                                            int flag = 0;
                                            for (int i = 0; i < videoDate.getData().size(); i++) {
                                                String url = videoDate.getData().get(i).getVedioUrl();
                                                if (url != null)
                                                    flag = i;
                                            }
                                            recordView.setVideoUrl(videoDate.getData().get(flag).getVedioUrl());
                                        } else// 不是公开课，打开播放会员课程
                                        {
                                            Toast.makeText(CourseDetailActivity.this, getResources().getString(R.string.member_open_request), Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        // 取最后一个有地址的视频
                                        int flag = 0;
                                        for (int i = 0; i < videoDate.getData().size(); i++) {
                                            String url = videoDate.getData().get(i).getVedioUrl();
                                            if (url != null)
                                                flag = i;
                                        }
                                        recordView.setVideoUrl(videoDate.getData().get(flag).getVedioUrl());
                                    }
                                } else if ("2".equals(itemCourse.getCourse_type())) {
                                    if (videoDate.getData().size() > 0) {
                                        listRecord.add(videoDate.getData());
                                    } else {
                                        // Placeholder for a chapter without videos. Its URL is "",
                                        // so later loops skip it, and no schedule id is set on it
                                        // here.
                                        List<VideoUrlInfo.ItemUrl> voidList = new ArrayList<>();
                                        VideoUrlInfo videoUrInfo = new VideoUrlInfo();
                                        VideoUrlInfo.ItemUrl voidUrl = videoUrInfo.new ItemUrl();
                                        voidUrl.setVedioUrl("");
                                        voidList.add(voidUrl);
                                        listRecord.add(voidList);
                                    }
                                    // Set to 1 once a chapter's URL has been loaded, so the outer
                                    // chapter loop can stop.
                                    int flag = 0;
                                    // Acts only when every chapter's reply has arrived. Until
                                    // then, each reply just appends its list.
                                    if (listRecord.size() == chapterInfo.getData().size()) {
                                        // Walks chapters in chapterInfo order and loads the first
                                        // non-empty URL whose schedule id matches the current
                                        // chapter, subject to the member and public-course check.
                                        // The break leaves only the k loop, and the flag check
                                        // then ends the chapter loop.
                                        for (int i = 0; i < chapterInfo.getData().size(); i++) {
                                            for (int j = 0; j < listRecord.size(); j++) {
                                                for (int k = 0; k < listRecord.get(j).size(); k++) {
                                                    String url = listRecord.get(j).get(k).getVedioUrl();
                                                    if (!"".equals(url)) {
                                                        if ("0".equals(Session.getInstance().getUserMember()))// 普通用户
                                                        {
                                                            if ("公开课".equals(itemCourse.getCoursePriceTypeName()))// 是公开课
                                                            {
                                                                if (chapterInfo.getData().get(i).getScheduleId().equals(listRecord.get(j).get(k).getScheduleId()))// 是否能赋值
                                                                {
                                                                    recordView.setVideoUrl(listRecord.get(j).get(k).getVedioUrl());
                                                                    flag = 1;
                                                                    break;
                                                                }
                                                            }
                                                        } else// 会员,直接赋值播放第一个视频
                                                        {
                                                            if (chapterInfo.getData().get(i).getScheduleId().equals(listRecord.get(j).get(k).getScheduleId()))// 是否能赋值
                                                            {
                                                                recordView.setVideoUrl(listRecord.get(j).get(k).getVedioUrl());
                                                                flag = 1;
                                                                break;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            if (flag == 1)
                                                break;
                                        }
                                        // Builds the directory only after all video lists are in,
                                        // since each chapter's entry lists that chapter's videos
                                        // from listRecord.
                                        addRecordView();
                                    }
                                }
                            } else {
                                Toast.makeText(CourseDetailActivity.this, "无视频", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    break;
            }
        }
    };


    /**
     * One listener serves the title bar, enroll, study, comment and both detail-page buttons, told
     * apart by view id.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.course_pull_study:// 课程学习
                    // Marks later chapter replies as play requests, which sends a live course down
                    // the streaming path in the chapter case.
                    isFirst = "NO";
                    getChapterInfo();
                    break;
                case R.id.enroll_focus:// 报名按钮
                    addAttentionCourse();
                    break;
                case R.id.iv_course_evalute:// 课程评价
                    Intent courseEvaluteIntent = new Intent(CourseDetailActivity.this, CourseEvaluteActivity.class);
                    // Passes whatever comment data has arrived. It may still be null if the
                    // comment reply has not come back yet.
                    courseEvaluteIntent.putExtra("commentInfo", commentInfo);
                    startActivity(courseEvaluteIntent);
                    break;
                case R.id.iv_lecturer_introduce:// 讲师介绍
                    if (anchorInfo == null || anchorInfo.getData() == null)// 讲师信息尚未返回
                        break;
                    Intent lecturerIntent = new Intent(CourseDetailActivity.this, LecturerDetailActivity.class);
                    lecturerIntent.putExtra("anchorInfo", anchorInfo.getData());
                    lecturerIntent.putExtra("inputType", "courseDetail");
                    startActivity(lecturerIntent);
                    break;
                case R.id.course_detail_comment://学生评论
                    Intent intent = new Intent(CourseDetailActivity.this, EvaluteCourseActivity.class);
                    intent.putExtra("courseInfo", itemCourse);
                    startActivity(intent);
                    break;
                case R.id.title_bar_back:
                    if (recordView != null) {
                        // Stops the recorded player before finishing so playback does not outlive
                        // the activity. onBackPressed does the same.
                        recordView.destroyPlayer();
                    }
                    finish();
                    break;
            }
        }
    };

    // 返回建
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // 销毁录播播放页面
        if (recordView != null) {
            recordView.destroyPlayer();
        }
    }

    // 重新返回页面加载最新的评论
    @Override
    protected void onRestart() {
        super.onRestart();
        // Old comments and their views are cleared before re-requesting, so returning from another
        // screen, such as the comment page, shows a fresh list rather than duplicates.
        if (commentInfo != null && commentInfo.getData() != null)// 评论列表已返回
            commentInfo.getData().clear();
        studentComment.removeAllViews();
        getCommentList();// 课程评论的接口
    }

    // 添加直播章节信息
    private void addDirectView() {
        // For each chapter, adds a summary row to the details page's chapter list and an
        // expandable entry to the directory page. Both lists follow chapterInfo order.
        for (int i = 0; i < chapterInfo.getData().size(); i++) {
            View chapterItem = LayoutInflater.from(this).inflate(R.layout.item_chapter, null);
            TextView scheduleName = chapterItem.findViewById(R.id.scheduleName);
            TextView courseName = chapterItem.findViewById(R.id.courseName);
            scheduleName.setText(chapterInfo.getData().get(i).getScheduleName());
            courseName.setText(chapterInfo.getData().get(i).getCourseName());
            chapterLl.addView(chapterItem);

            // 目录体
            View teachCourse = LayoutInflater.from(this).inflate(R.layout.item_teach_course, null);
            LinearLayout teachCouresLl = teachCourse.findViewById(R.id.teach_course_frame);
            TextView teachCouresTitle = teachCourse.findViewById(R.id.diretory_title);
            teachCouresTitle.setText(chapterInfo.getData().get(i).getScheduleName());// 章节题名称
            final LinearLayout descLayout = teachCourse.findViewById(R.id.directory_ll_desc);
            final LinearLayout recrodVideoList = teachCourse.findViewById(R.id.record_video_list);
            TextView diretoryIndex = teachCourse.findViewById(R.id.diretory_index);
            // Pads the number to two digits. Chapter index 0 shows "01", index 8 shows "09" and
            // index 9 shows "10".
            if (i < 9) {
                diretoryIndex.setText("0" + (i + 1));// 章节序号
            } else {
                diretoryIndex.setText("" + (i + 1));// 章节序号
            }
            descLayout.setVisibility(View.VISIBLE);
            recrodVideoList.setVisibility(View.GONE);
            TextView diretoryDesc = teachCourse.findViewById(R.id.diretory_desc);
            diretoryDesc.setText(chapterInfo.getData().get(i).getShceduleDesc());// 备注
            ImageView player = teachCourse.findViewById(R.id.iv_player);
            // Replaces the button's id with the chapter index, which directListener uses to look
            // the chapter up in chapterInfo.
            player.setId(i);
            player.setOnClickListener(directListener);
            final CheckBox cbChapter = teachCourse.findViewById(R.id.cb_chapter);
            // The description starts hidden. The header click shows it when the checkbox is
            // checked, hides it otherwise, and flips the checkbox each time.
            descLayout.setVisibility(View.GONE);
            teachCouresLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cbChapter.isChecked()) {
                        cbChapter.setBackgroundResource(R.mipmap.arrow_open);
                        descLayout.setVisibility(View.VISIBLE);
                        cbChapter.setChecked(false);
                    } else {
                        cbChapter.setBackgroundResource(R.mipmap.arrow_close);
                        descLayout.setVisibility(View.GONE);
                        cbChapter.setChecked(true);
                    }
                }
            });
            // 将这一章内容添加到父元素上
            courseDirectory.addView(teachCourse);
        }
    }

    // 添加到录播课程页面
    private void addRecordView() {
        // Same structure as addDirectView, but each entry holds the chapter's recorded videos
        // instead of a description and play button.
        for (int i = 0; i < chapterInfo.getData().size(); i++) {
            View chapterItem = LayoutInflater.from(this).inflate(R.layout.item_chapter, null);
            TextView scheduleName = chapterItem.findViewById(R.id.scheduleName);
            TextView courseName = chapterItem.findViewById(R.id.courseName);
            scheduleName.setText(chapterInfo.getData().get(i).getScheduleName());
            courseName.setText(chapterInfo.getData().get(i).getCourseName());
            chapterLl.addView(chapterItem);

            // 目录体
            View teachCourse = LayoutInflater.from(this).inflate(R.layout.item_teach_course, null);
            LinearLayout teachCouresLl = teachCourse.findViewById(R.id.teach_course_frame);
            TextView teachCouresTitle = teachCourse.findViewById(R.id.diretory_title);
            teachCouresTitle.setText(chapterInfo.getData().get(i).getScheduleName());// 章节题名称
            final LinearLayout descLayout = teachCourse.findViewById(R.id.directory_ll_desc);
            final LinearLayout recrodVideoList = teachCourse.findViewById(R.id.record_video_list);
            TextView diretoryIndex = teachCourse.findViewById(R.id.diretory_index);
            if (i < 9) {
                diretoryIndex.setText("0" + (i + 1));// 章节序号
            } else {
                diretoryIndex.setText("" + (i + 1));// 章节序号
            }
            descLayout.setVisibility(View.GONE);
            recrodVideoList.setVisibility(View.VISIBLE);
            // Finds the listRecord entry whose first item carries this chapter's schedule id.
            // Entries are matched by id because they are stored in reply order, not chapter order.
            for (int j = 0; j < listRecord.size(); j++) {
                for (int k = 0; k < listRecord.get(j).size(); k++) {
                    if (chapterInfo.getData().get(i).getScheduleId().equals(listRecord.get(j).get(0).getScheduleId()))
                    {
                        View recordItem = View.inflate(this, R.layout.item_record_video, null);
                        ImageView playerView = recordItem.findViewById(R.id.record_player);
                        TextView videoName = recordItem.findViewById(R.id.record_desc);
                        // Items with an empty URL, such as placeholders, are hidden and never
                        // added to the list, so they cannot be tapped.
                        if ("".equals(listRecord.get(j).get(k).getVedioUrl())) {
                            playerView.setVisibility(View.GONE);
                            videoName.setVisibility(View.GONE);
                        } else {
                            videoName.setText(listRecord.get(j).get(k).getVideoName());
                            recrodVideoList.addView(recordItem);
                            // 用最小宽高记录视频在listRecord中的位置
                            playerView.setMinimumWidth(j);
                            playerView.setMinimumHeight(k);
                            playerView.setOnClickListener(videoListener);
                        }
                    }
                }
            }
            final CheckBox cbChapter = teachCourse.findViewById(R.id.cb_chapter);
            // The video list starts collapsed. The header click toggles it the same way as the
            // live description.
            recrodVideoList.setVisibility(View.GONE);
            teachCouresLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cbChapter.isChecked()) {
                        cbChapter.setBackgroundResource(R.mipmap.arrow_open);
                        recrodVideoList.setVisibility(View.VISIBLE);
                        cbChapter.setChecked(false);
                    } else {
                        cbChapter.setBackgroundResource(R.mipmap.arrow_close);
                        recrodVideoList.setVisibility(View.GONE);
                        cbChapter.setChecked(true);
                    }
                }
            });
            // 将这一章内容添加到父元素上
            courseDirectory.addView(teachCourse);
        }
    }

    // 播放选中的录播视频
    View.OnClickListener videoListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Non-members can play only courses whose price type name is "公开课". Members always
            // play, and startPlay(true) starts the chosen video at once.
            if ("0".equals(Session.getInstance().getUserMember()))// 普通用户
            {
                if ("公开课".equals(itemCourse.getCoursePriceTypeName()))// 是公开课
                {
                    recordView.setVideoUrl(listRecord.get(view.getMinimumWidth()).get(view.getMinimumHeight()).getVedioUrl());
                    recordView.startPlay(true);
                } else// 不是公开课，提示开通会员
                {
                    Toast.makeText(CourseDetailActivity.this, getResources().getString(R.string.member_open_request), Toast.LENGTH_SHORT).show();
                }
            } else// 会员
            {
                recordView.setVideoUrl(listRecord.get(view.getMinimumWidth()).get(view.getMinimumHeight()).getVedioUrl());
                recordView.startPlay(true);
            }
        }
    };

    // 点击章节播放按钮
    View.OnClickListener directListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The chapter is found by the index stored as the button id. State "1" switches to the
            // live area and requests a stream address, and state "2" switches to the recorded
            // player and requests that chapter's videos.
            if ("1".equals(chapterInfo.getData().get(view.getId()).getShceduleState()))// 直播中
            {
                // The recorded player is destroyed before switching to the live area, so it does
                // not keep playing behind it.
                recordView.destroyPlayer();
                directView.setVisibility(View.VISIBLE);
                recordView.setVisibility(View.GONE);

                if ("0".equals(Session.getInstance().getUserMember()))// 普通用户
                {
                    if ("公开课".equals(itemCourse.getCoursePriceTypeName()))// 是公开课
                    {
                        getFlowAdress(itemCourse.getCourseId());
                    } else// 不是公开课，打开播放会员课程
                    {
                        Toast.makeText(CourseDetailActivity.this, getResources().getString(R.string.member_open_request), Toast.LENGTH_SHORT).show();
                    }
                } else// 会员
                {
                    getFlowAdress(itemCourse.getCourseId());
                }
            } else if ("2".equals(chapterInfo.getData().get(view.getId()).getShceduleState()))// 录播
            {
                directView.setVisibility(View.GONE);
                recordView.setVisibility(View.VISIBLE);
                recordView.setContext(CourseDetailActivity.this);
                getRecordVideo(chapterInfo.getData().get(view.getId()).getScheduleId());
                // The dialog is created after the request is sent. The reply is handled later on
                // the same thread and cancels this dialog.
                loading = DialogUtil.loadingDialog(CourseDetailActivity.this, "加载中...");
            }
        }
    };
}

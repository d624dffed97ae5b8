/*
 * Lists the logged-in anchor's published courses and their next live lesson, and starts a push
 * stream for that lesson when the live button is tapped. On create, the views are injected and a
 * course-list request for page 1 of 10 is posted. That reply and the later push-address reply both
 * arrive at the shared handler, told apart by the request id in msg.what. The parsed list is kept
 * in myPublishedCouserInfo, which the click listener reads, so tapping the live button before the
 * list reply arrives only shows a toast. A successful push-address reply opens BaseStreamActivity
 * with the stream URL and anchor id.
 */
package com.ralrono.zhibo.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ralrono.zhibo.R;
import com.ralrono.zhibo.activity.stream.BaseStreamActivity;
import com.ralrono.zhibo.adapter.PublishedCourseAdapter;
import com.ralrono.zhibo.bean.FlowInfo;
import com.ralrono.zhibo.bean.MyPublishedCouserInfo;
import com.ralrono.zhibo.common.Common;
import com.ralrono.zhibo.common.HttpUtils;
import com.ralrono.zhibo.common.Session;
import com.ralrono.zhibo.view.DialogUtil;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_teach_lesson)
public class TeachLessonActivity extends BaseActivity {
	/**
	 * Request ids passed to HttpUtils and returned as msg.what, so the single handler can tell the
	 * two replies apart; they must stay distinct.
	 */
	private final static int ID_REQUEST_ANCHOR_PUBLISHED_COURSE_LIST = 17;
	private final static int ID_REQUEST_ANCHOR_PUSH_FLOW_ADDRESS = 18;

	@ViewInject(R.id.title_en_right)
	TextView titleEn;

	@ViewInject(R.id.title_ch)
	TextView titleCh;

	@ViewInject(R.id.title_back)
	ImageView back;

	@ViewInject(R.id.teach_lesson_title)
	TextView title;

	@ViewInject(R.id.teach_lesson_course_name)
	TextView chapterName;

	@ViewInject(R.id.teach_lesson_diff_time)
	TextView time;

	@ViewInject(R.id.teach_lesson_direct)
	LinearLayout teachDirect;

	@ViewInject(R.id.my_publish_course)
	private ListView myPublishCourses;

	PublishedCourseAdapter publishedCourseAdapter;
	/**
	 * Null until the course-list reply is parsed; the click listener checks it before reading the
	 * current course id.
	 */
	MyPublishedCouserInfo myPublishedCouserInfo; // 数据信息

	/**
	 * The most recent loading dialog; each request replaces it, and the handler cancels whichever
	 * one is current when any reply arrives.
	 */
	Dialog loading;
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.title_back:
				finish();
				break;
			case R.id.teach_lesson_direct:
				// A live lesson exists only when the reply carried a non-empty current course id;
				// a null at any level counts as none.
				if (myPublishedCouserInfo == null || myPublishedCouserInfo.getData() == null
						|| myPublishedCouserInfo.getData().getJustCourseId() == null
						|| "".equals(myPublishedCouserInfo.getData()
								.getJustCourseId())) {
					Toast.makeText(TeachLessonActivity.this, "没有直播课程",
							Toast.LENGTH_SHORT).show();
				} else {
					/**
					 * 请求服务器获取当前课程直播地址
					 */
					getPushFlowAdress(myPublishedCouserInfo.getData()
							.getJustCourseId());
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		initView();
	}

	private void initView() {
		titleEn.setText(getResources().getString(R.string.mine_teach_lesson));
		titleCh.setText(getResources().getString(R.string.mine_teach));
		back.setOnClickListener(listener);
		teachDirect.setOnClickListener(listener);

		getMyPublishCourse();
	}

	private void getMyPublishCourse() {
		loading = DialogUtil.loadingDialog(this, "加载中...");
		/**
		 * { "courseName": "", "orderDirection": "", "orderProperty": "",
		 * "pageNumber": "", "pageSize": "", "searchProperty": "",
		 * "searchValue": "" }
		 */
		JSONObject jsonObject = new JSONObject();
		// Fixed query: the first page of 10 entries with no sorting or search filter, and every
		// value sent as a string.
		try {
			jsonObject.put("courseName", "");
			jsonObject.put("orderDirection", "");
			jsonObject.put("orderProperty", "");
			jsonObject.put("pageNumber", "1");
			jsonObject.put("pageSize", "10");
			jsonObject.put("searchProperty", "");
			jsonObject.put("searchValue", "");
		} catch (Exception e) {
			// A failed put is only logged, and the request is still sent with whatever fields were
			// added.
			e.printStackTrace();
		}
		HttpUtils httpUtils = new HttpUtils();
		// Posts the JSON body with the session id; the reply comes back to handler tagged with
		// ID_REQUEST_ANCHOR_PUBLISHED_COURSE_LIST.
		httpUtils.post(Common.URL_ANCHOR_PUBLISHED_COURSES_LIST,
					   Session.getInstance().getSessionId(), jsonObject.toString(), handler,
					   ID_REQUEST_ANCHOR_PUBLISHED_COURSE_LIST);
	}

	/**
	 * 获取当前用户推流地址
	 */
	private void getPushFlowAdress(String justCourseID) {
		loading = DialogUtil.loadingDialog(this, "加载中...");
		HttpUtils httpUtils = new HttpUtils();
		// The course id is appended directly to the base URL, so it must already be in URL-ready
		// form; the request body is empty.
		httpUtils.getJson(Common.URL_ANCHOR_PUSH_FLOW_INFO + justCourseID,
						  Session.getInstance().getSessionId(), "", handler,
						  ID_REQUEST_ANCHOR_PUSH_FLOW_ADDRESS);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Cancelled before parsing, so the dialog closes for either request whatever the
			// outcome.
			loading.cancel();
			Gson gson = new Gson();
			switch (msg.what) {
			case ID_REQUEST_ANCHOR_PUBLISHED_COURSE_LIST:
				String data = (String) msg.obj;
				Log.i("TAG", "已发布的课程为：" + data);
				myPublishedCouserInfo = gson.fromJson(data, MyPublishedCouserInfo
						.class);

				// A null parse or a non-SUCCESS status leaves the list and text views untouched,
				// with no message shown.
				if (myPublishedCouserInfo != null && "SUCCESS".equals(myPublishedCouserInfo
															  .getResStatus())) {
					// With no current lesson the adapter is never set, so the list stays empty
					// even if courses came back.
					if (myPublishedCouserInfo.getData().getJustCourseId() == null
							|| "".equals(myPublishedCouserInfo.getData()
												 .getJustCourseId())) {

						Toast.makeText(TeachLessonActivity.this, "没有数据",
									   Toast.LENGTH_SHORT).show();
						time.setText("尚无规划");
					} else {
						publishedCourseAdapter =
								new PublishedCourseAdapter(TeachLessonActivity.this,
														   myPublishedCouserInfo.getData()
																				.getCourseList
																						 ());
						myPublishCourses.setAdapter(publishedCourseAdapter);
						title.setText(myPublishedCouserInfo.getData()
											  .getJustCourseName());
						chapterName.setText(myPublishedCouserInfo.getData()
													.getJustScheduleName());
						time.setText(myPublishedCouserInfo.getData()
											 .getDiffTime());
					}
				}
				break;

			case ID_REQUEST_ANCHOR_PUSH_FLOW_ADDRESS:
				String getPushFlow = (String) msg.obj;
				FlowInfo flowInfo = gson.fromJson(getPushFlow, FlowInfo.class);
				// On failure the server's desc text is shown when a response was parsed; a null
				// parse closes the dialog with no message.
				if (flowInfo == null || !"SUCCESS".equals(flowInfo.getResStatus())) {
					if (flowInfo != null)
						Toast.makeText(TeachLessonActivity.this, flowInfo.getDesc(),
									   Toast.LENGTH_SHORT).show();
					break;
				}
				// The extras go under the keys PushStreamURL and AnchorId; the anchor id arrives
				// as a string and is converted to a long here.
				Intent intent = new Intent(TeachLessonActivity.this, BaseStreamActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("PushStreamURL", flowInfo.getData()
														  .getPushStreamUrl());
				bundle.putLong("AnchorId", Long.valueOf(flowInfo.getData()
																.getAnchorId()));
				intent.putExtras(bundle);
				startActivity(intent);
				break;

			}
		}
	};
}

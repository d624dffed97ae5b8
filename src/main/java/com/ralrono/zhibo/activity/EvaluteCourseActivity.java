/*
 * Lets the user rate a course from one to five stars and write a comment, then posts both to the
 * server and closes on success. The course comes from the intent extra "courseInfo". The star
 * check boxes all write the shared evaluteScore, and the submit listener checks the text and the
 * score. submitComment builds the JSON body and sends it, and the handler reads the reply tagged
 * with ID_REQUEST_COURSE_ADD_COMMENT_INFO. The submit button is turned off before the request, and
 * only a reply that is not a success turns it back on.
 */
package com.ralrono.zhibo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ralrono.zhibo.R;
import com.ralrono.zhibo.bean.RecommendCourseInfo;
import com.ralrono.zhibo.bean.ResultInfo;
import com.ralrono.zhibo.common.Common;
import com.ralrono.zhibo.common.HttpUtils;
import com.ralrono.zhibo.common.Session;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_evalute_course)
public class EvaluteCourseActivity extends Activity {
	/**
	 * Passed to post as the request tag; handleMessage acts only on messages whose what equals it.
	 */
	private final static int ID_REQUEST_COURSE_ADD_COMMENT_INFO = 17;

	@ViewInject(R.id.btn_evalute_course_submit)
	Button btnSubmit;
	@ViewInject(R.id.et_evalute_leave_message)
	EditText evaluteLeave;

	@ViewInject(R.id.title_back)
	ImageView back;
	@ViewInject(R.id.title_ch)
	TextView titleCh;
	@ViewInject(R.id.title_en)
	TextView titleEn;
	@ViewInject(R.id.cb_comment_star1)
	CheckBox star1;
	@ViewInject(R.id.cb_comment_star2)
	CheckBox star2;
	@ViewInject(R.id.cb_comment_star3)
	CheckBox star3;
	@ViewInject(R.id.cb_comment_star4)
	CheckBox star4;
	@ViewInject(R.id.cb_comment_star5)
	CheckBox star5;
	@ViewInject(R.id.comment_score)
	TextView commentScore;
	/**
	 * Set from the intent in initView and read by submitComment for the course id it sends.
	 */
	RecommendCourseInfo.ItemRecommend.ItemCourse itemCourse;
	/**
	 * Stays 0 until a star is tapped; submit refuses a comment while it is 0.
	 */
	int evaluteScore = 0;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		initView();
	}

	private void initView() {
		// The caller must put a serializable ItemCourse under the key "courseInfo"; submitComment
		// later calls getCourseId on it.
		itemCourse = (RecommendCourseInfo.ItemRecommend.ItemCourse) getIntent().getSerializableExtra("courseInfo");
		titleEn.setText(getResources().getString(R.string.evalute_course_en));
		titleCh.setText(getResources().getString(R.string.evalute_course_ch));
		back.setOnClickListener(listener);
		btnSubmit.setOnClickListener(listener);
		initCheckBox(star1);
		initCheckBox(star2);
		initCheckBox(star3);
		initCheckBox(star4);
		initCheckBox(star5);


	}

	/**
	 * Every star gets the same kind of listener, which picks its branch by the id of the captured
	 * cb rather than by buttonView. isChecked is never read, so clearing a lit star runs the same
	 * branch as lighting it.
	 */
	private void initCheckBox(final CheckBox cb) {

		cb.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				switch (cb.getId()) {
					// Each branch checks and paints solid every star up to its own and paints the
					// rest hollow, then sets the score to its position. For example, the third
					// star leaves stars 1 to 3 solid, stars 4 and 5 hollow, and a score of 3.
					case R.id.cb_comment_star1:
						star1.setChecked(true);
						star2.setChecked(false);
						star3.setChecked(false);
						star4.setChecked(false);
						star5.setChecked(false);
						star1.setBackgroundResource(R.mipmap.star_solid);
						star2.setBackgroundResource(R.mipmap.star_hollow);
						star3.setBackgroundResource(R.mipmap.star_hollow);
						star4.setBackgroundResource(R.mipmap.star_hollow);
						star5.setBackgroundResource(R.mipmap.star_hollow);
						evaluteScore = 1;
						break;
					case R.id.cb_comment_star2:
						star1.setChecked(true);
						star2.setChecked(true);
						star3.setChecked(false);
						star4.setChecked(false);
						star5.setChecked(false);
						star1.setBackgroundResource(R.mipmap.star_solid);
						star2.setBackgroundResource(R.mipmap.star_solid);
						star3.setBackgroundResource(R.mipmap.star_hollow);
						star4.setBackgroundResource(R.mipmap.star_hollow);
						star5.setBackgroundResource(R.mipmap.star_hollow);
						evaluteScore = 2;
						break;
					case R.id.cb_comment_star3:
						star1.setChecked(true);
						star2.setChecked(true);
						star3.setChecked(true);
						star4.setChecked(false);
						star5.setChecked(false);
						star1.setBackgroundResource(R.mipmap.star_solid);
						star2.setBackgroundResource(R.mipmap.star_solid);
						star3.setBackgroundResource(R.mipmap.star_solid);
						star4.setBackgroundResource(R.mipmap.star_hollow);
						star5.setBackgroundResource(R.mipmap.star_hollow);
						evaluteScore = 3;
						break;
					case R.id.cb_comment_star4:
						star1.setChecked(true);
						star2.setChecked(true);
						star3.setChecked(true);
						star4.setChecked(true);
						star5.setChecked(false);
						star1.setBackgroundResource(R.mipmap.star_solid);
						star2.setBackgroundResource(R.mipmap.star_solid);
						star3.setBackgroundResource(R.mipmap.star_solid);
						star4.setBackgroundResource(R.mipmap.star_solid);
						star5.setBackgroundResource(R.mipmap.star_hollow);
						evaluteScore = 4;
						break;
					case R.id.cb_comment_star5:
						star1.setChecked(true);
						star2.setChecked(true);
						star3.setChecked(true);
						star4.setChecked(true);
						star5.setChecked(true);
						star1.setBackgroundResource(R.mipmap.star_solid);
						star2.setBackgroundResource(R.mipmap.star_solid);
						star3.setBackgroundResource(R.mipmap.star_solid);
						star4.setBackgroundResource(R.mipmap.star_solid);
						star5.setBackgroundResource(R.mipmap.star_solid);
						evaluteScore = 5;
						break;
				}
				// Shows the score with the 分 suffix, for example "4分" after the fourth star.
				commentScore.setText(evaluteScore + "分");
			}

		});
	}


	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.title_back:
					EvaluteCourseActivity.this.finish();
					break;
				case R.id.btn_evalute_course_submit:
					// The text and a star are required; without either a toast shows and nothing is
					// sent. The button stays off while the comment is under way.
					if (TextUtils.isEmpty(evaluteLeave.getText().toString())) {
						Toast.makeText(EvaluteCourseActivity.this, "请填写课程评价", Toast.LENGTH_SHORT).show();
					} else if (evaluteScore == 0) {
						Toast.makeText(EvaluteCourseActivity.this, "请选择评分", Toast.LENGTH_SHORT).show();
					} else {
						btnSubmit.setEnabled(false);
						submitComment();
					}

					break;
			}
		}
	};

	private void submitComment() {
		HttpUtils httpUtils = new HttpUtils();
		// The body carries the comment text, the course id and the 1 to 5 score; the paging,
		// sorting and search fields are all sent as empty strings.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("commentContent", evaluteLeave.getText().toString());
			jsonObject.put("courseId", itemCourse.getCourseId());
			jsonObject.put("courseScore", evaluteScore);
			jsonObject.put("orderDirection", "");
			jsonObject.put("orderProperty", "");
			jsonObject.put("pageNumber", "");
			jsonObject.put("pageSize", "");
			jsonObject.put("searchProperty", "");
			jsonObject.put("searchValue", "");
		} catch (Exception e) {
			// A failed put is only logged, and the request below is still sent with whatever
			// fields were added before the failure.
			e.printStackTrace();
		}

		// Sends the body with the session id from the Session singleton, and hands over handler
		// and the request id so that handleMessage can match the reply.
		httpUtils.post(Common.URL_COURSE_ADD_COMMENT_INFO, Session.getInstance().getSessionId(), jsonObject.toString(), handler, ID_REQUEST_COURSE_ADD_COMMENT_INFO);

	}

	//网络请求返回
	Handler handler = new Handler() {

		// The handler is created without a Looper argument while the activity is built, so it is
		// bound to that thread's looper, and this method can change the submit button and finish
		// the activity.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Gson gson = new Gson();
			// The screen closes only when resStatus is "SUCCESS"; any other status leaves it open
			// with no message and the submit button on again.
			if (msg.what == ID_REQUEST_COURSE_ADD_COMMENT_INFO) {
				// msg.obj is cast to String and must hold the JSON reply; Gson maps it onto
				// ResultInfo, whose resStatus decides the outcome.
				ResultInfo resultInfo = gson.fromJson((String) msg.obj, ResultInfo.class);
				if ("SUCCESS".equals(resultInfo.getResStatus())) {
					EvaluteCourseActivity.this.finish();
				} else {
					btnSubmit.setEnabled(true);
				}
			}
		}
	};
}

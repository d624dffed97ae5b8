/*
 * Runs a three-step course-publishing form inside one FrameLayout: a course-details panel, a
 * chapter list, and a per-chapter panel whose live or recorded section follows the chosen teaching
 * method. The click listener and the panel submit buttons swap which inflated panel the frame
 * holds. Parallel lists, indexed by chapter order, collect each chapter's name, description, times
 * and uploaded video URLs. Network calls go through HttpUtils and report back to one Handler,
 * keyed by request id, which parses the JSON with Gson. Publishing is chained: the cover upload
 * must succeed before updateText builds and posts the course JSON, and a successful response to
 * that post closes the screen.
 */
package com.ralrono.zhibo.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.ralrono.zhibo.R;
import com.ralrono.zhibo.bean.ApplyImageInfo;
import com.ralrono.zhibo.bean.CourseTypeInfo;
import com.ralrono.zhibo.bean.ItemOption;
import com.ralrono.zhibo.bean.ResultInfo;
import com.ralrono.zhibo.bean.VideoInfo;
import com.ralrono.zhibo.common.Common;
import com.ralrono.zhibo.common.HttpUtils;
import com.ralrono.zhibo.common.NumberUtil;
import com.ralrono.zhibo.common.Session;
import com.ralrono.zhibo.common.StringUtil;
import com.ralrono.zhibo.common.Utils;
import com.ralrono.zhibo.view.DialogUtil;
import com.ralrono.zhibo.view.PopWindowUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_publish_course)
public class PublishCourseActivity extends BaseActivity {
	/**
	 * Request ids double as the Handler's msg.what codes, so each must stay distinct from the
	 * other ids handled in handleMessage.
	 */
	private static final int ID_REQUEST_COURSE_TYPE_INFO = 19;
	private static final int ID_REQUEST_PUBLISH_RECORD_VIDIO = 21;

	@ViewInject(R.id.title_back)
	ImageView back;
	@ViewInject(R.id.title_ch)
	TextView titleCh;
	@ViewInject(R.id.title_en)
	TextView titleEn;
	@ViewInject(R.id.publish_info)
	FrameLayout content;

	/**
	 * Course-details panel, inflated in initView and shown first; initCourse looks up the
	 * EditTexts below inside it.
	 */
	View publishCourse;
	ImageView courseCover;
	EditText courseName;
	/**
	 * Category, price, teaching method and member type are shown from pop-up menu picks; the
	 * matching ItemOption fields hold the chosen values that get published.
	 */
	EditText courseCategroy;
	EditText courseBrief;
	EditText courseCharacter;
	EditText courseSuit;
	EditText priceClass;
	EditText teachMethod;
	EditText memberType;

	/**
	 * Chapter-list panel; addContent receives one row for each press of the add control.
	 */
	View publishChapter;
	LinearLayout addContent;
	/**
	 * Per-chapter panel, reused for every chapter; initCast clears its fields each time it is
	 * shown.
	 */
	View publishCast;
	RelativeLayout videoTab;
	LinearLayout showVideo;

	/**
	 * Reassigned each time a request starts; handleMessage cancels whichever dialog was stored
	 * last.
	 */
	Dialog loading;

	/**
	 * Records which pop-up menu was opened last (1 price, 2 teaching method, 3 member type, 4
	 * course category), so itemClickListener knows which list the tapped position indexes.
	 */
	int popIndex = 0;
	/**
	 * Rows added to the chapter list so far; it numbers the next row and, for live courses, sets
	 * how many empty entries updateText pads listVideo with.
	 */
	int countAdd = 0;
	/**
	 * Grows by one only when a chapter panel is submitted, so its size is the index of the chapter
	 * being edited; the time, video and description lists are indexed against it.
	 */
	List<String> castName = new ArrayList<>();
	List<String> listDirectDesc = new ArrayList<>();
	List<String> directStartTime = new ArrayList<>();
	List<String> directOverTime = new ArrayList<>();
	/**
	 * Holds at most one path, the cover picked last; updatePhoto uploads it, and the first step
	 * requires it to be non-empty.
	 */
	List<String> listPath = new ArrayList<>();
	/**
	 * One list of picked local video paths per recorded chapter.
	 */
	List<List<String>> lists = new ArrayList<>();
	/**
	 * One comma-joined URL string per recorded-chapter upload, appended in the order the responses
	 * arrive.
	 */
	List<String> listVideo = new ArrayList<>();

	/**
	 * Row views whose add control was tapped, in tap order; setChapter relabels them.
	 */
	List<View> listChapter = new ArrayList<>();

	/**
	 * Current pop-up selections; itemCast's value "1" or "2" selects the live or recorded path in
	 * initCast, in the final submit check and in the cover-upload response.
	 */
	ItemOption itemCast;
	ItemOption itemType;
	ItemOption itemPrice;
	ItemOption itemMemberType;

	List<ItemOption> listCast;
	List<ItemOption> listType;
	List<ItemOption> listPrice;
	List<ItemOption> listMemType;

	private static final int ID_REQUEST_TEXT_PUBLISH_COURSE_SUBMIT_INFO = 18;
	private static final int ID_REQUEST_PULISH_COURSE_PHOTO_UPDATE = 17;

	//相机和相册权限申请的请求码
	private static final int PERMISSION_REQUEST_CAMERA_PHOTO = 20;

	//图片路径
	String publishPath;

	/**
	 * All three are requested together, but the cover click checks only the first two before
	 * opening the picker.
	 */
	String [] permissions = new String[]{
			Manifest.permission.CAMERA,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE};

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		// Runs after injection because initView uses the injected title views and content frame.
		initView();
	}

	private void initView() {
		// All three panels are inflated once here; later steps only swap them in and out of
		// content, so they keep their views and listeners.
		publishCourse = View.inflate(this, R.layout.item_publish_course, null);
		initCourse();
		publishChapter = View.inflate(this, R.layout.item_publish_chapter, null);
		initChapter();
		publishCast = View.inflate(this, R.layout.item_publish_cast, null);

		titleEn.setText(getResources().getString(R.string.publish_course_en));
		titleCh.setText(getResources().getString(R.string.publish_course_ch));

		back.setOnClickListener(listener);

		content.addView(publishCourse);
		// The dialog covers the course-type request; the Handler cancels it when that response
		// arrives.
		loading = DialogUtil.loadingDialog(this, "加载中...");
		// listType, which the category menu shows, is set only by this request's successful
		// response.
		getCourseType();
	}

	/**
	 * Binds the course panel's inputs and routes its clickable rows to the shared listener, which
	 * branches on view id.
	 */
	private void initCourse(){
		Button submitCourse = publishCourse.findViewById(R.id.btn_next_step_publish_course);
		submitCourse.setOnClickListener(listener);

		courseCover = publishCourse.findViewById(R.id.publish_course_cover);
		courseCover.setOnClickListener(listener);

		courseName = publishCourse.findViewById(R.id.publish_course_name);
		courseBrief = publishCourse.findViewById(R.id.publish_course_brief);
		courseCharacter = publishCourse.findViewById(R.id.publish_course_character);
		courseSuit = publishCourse.findViewById(R.id.publish_course_suit);

		LinearLayout courseCate = publishCourse.findViewById(R.id.publish_course_type);
		courseCate.setOnClickListener(listener);

		LinearLayout pricePublish = publishCourse.findViewById(R.id.publish_course_type_price);
		pricePublish.setOnClickListener(listener);

		LinearLayout teachPublish = publishCourse.findViewById(R.id.publish_course_teach_method);
		teachPublish.setOnClickListener(listener);

		LinearLayout memberPublish = publishCourse.findViewById(R.id.publish_course_member_type);
		memberPublish.setOnClickListener(listener);


		priceClass = publishCourse.findViewById(R.id.et_course_type_publish_price);
		courseCategroy = publishCourse.findViewById(R.id.et_course_type_publish);
		teachMethod = publishCourse.findViewById(R.id.et_teach_type_publish);
		memberType = publishCourse.findViewById(R.id.et_memeber_type_publish);
	}

	/**
	 * Binds the chapter panel's add row and final submit button to the shared listener.
	 */
	private void initChapter(){
		RelativeLayout chapterAdd = publishChapter.findViewById(R.id.publish_chapter_add);
		chapterAdd.setOnClickListener(listener);
		addContent = publishChapter.findViewById(R.id.chapter_add_content);

		Button submitCourseInfo = publishChapter.findViewById(R.id.btn_course_publish_submit);
		submitCourseInfo.setOnClickListener(listener);
	}

	/**
	 * Prepares the shared chapter panel for the chapter at index castName.size(): it shows the
	 * live section for teaching method "1" and the recorded section for "2", and leaves both
	 * sections as they are for any other value. Each call sets new listeners that capture this
	 * call's views.
	 */
	private void initCast(){
		LinearLayout recordChapter = publishCast.findViewById(R.id.publish_cast_record);
		LinearLayout directChapter = publishCast.findViewById(R.id.publish_cast_direct);
		showVideo = publishCast.findViewById(R.id.ll_publish_course_video);
		videoTab = publishCast.findViewById(R.id.rl_publish_course_video);

		if("1".equals(itemCast.getValue())){
			recordChapter.setVisibility(View.GONE);
			directChapter.setVisibility(View.VISIBLE);
			final EditText directName = publishCast.findViewById(R.id.chapter_direct_name);
			final EditText directDesc = publishCast.findViewById(R.id.chapter_direct_desc);
			// Fields are cleared because the same panel serves every chapter.
			directName.setText("");
			directDesc.setText("");

			LinearLayout timeStart = publishCast.findViewById(R.id.chapter_direct_time);
			LinearLayout overStart = publishCast.findViewById(R.id.chapter_direct_time_over);

			final EditText timeShow = publishCast.findViewById(R.id.chapter_direct_time_show);
			final EditText overShow = publishCast.findViewById(R.id.chapter_direct_time_over_show);
			timeShow.setText("");
			overShow.setText("");

			timeStart.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TimePickerView pvTime = new TimePickerBuilder(PublishCourseActivity.this, new OnTimeSelectListener() {
						@Override
						public void onTimeSelect(Date date, View v) {//选中事件回调
							// The picker hides seconds, matching the minute-level format. A chapter
							// keeps only its last pick: an earlier pick for it is replaced.
							SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
							// Example: castName has size 1 and directStartTime holds two picks; a
							// new pick removes index 1 and appends, so the first chapter's time
							// stays at index 0.
							if(directStartTime.size() > castName.size()) directStartTime.remove(castName.size());
							directStartTime.add(sf.format(date));
							timeShow.setText(sf.format(date));
						}
					}).setType(new boolean[]{true, true, true, true, true, false}).build();
					pvTime.show();
				}
			});

			overStart.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TimePickerView pvTime = new TimePickerBuilder(PublishCourseActivity.this, new OnTimeSelectListener() {
						@Override
						public void onTimeSelect(Date date, View v) {//选中事件回调
							SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
							// Same replace-then-append rule as the start time, applied to
							// directOverTime.
							if(directOverTime.size() > castName.size()) directOverTime.remove(castName.size());
							directOverTime.add(sf.format(date));
							overShow.setText(sf.format(date));
						}
					}).setType(new boolean[]{true, true, true, true, true, false}).build();
					pvTime.show();
				}
			});

			Button chapterSubmit = publishCast.findViewById(R.id.btn_publish__direct_sure_chapter);
			chapterSubmit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Checks run in order and stop at the first empty field; the times are read
					// from the shown text, which only a picker sets.
					if(TextUtils.isEmpty(directName.getText().toString())){
						Toast.makeText(PublishCourseActivity.this, getResources().getString(R.string.chapter_name_interpre), Toast.LENGTH_SHORT).show();
					}else if(TextUtils.isEmpty(directDesc.getText().toString())){
						Toast.makeText(PublishCourseActivity.this, getResources().getString(R.string.chapter_desc_interpre), Toast.LENGTH_SHORT).show();
					}else if(TextUtils.isEmpty(timeShow.getText().toString())){
						Toast.makeText(PublishCourseActivity.this, getResources().getString(R.string.study_time_interpre), Toast.LENGTH_SHORT).show();
					}else if(TextUtils.isEmpty(overShow.getText().toString())){
						Toast.makeText(PublishCourseActivity.this, getResources().getString(R.string.study_over_time_interpre), Toast.LENGTH_SHORT).show();
					}else{
						// Only now does castName grow, which moves the index the pickers use on to
						// the next chapter.
						castName.add(directName.getText().toString());
						listDirectDesc.add(directDesc.getText().toString());
						content.removeAllViews();
						content.addView(publishChapter);
						setChapter();
					}
				}
			});

		}else if("2".equals(itemCast.getValue())){
			recordChapter.setVisibility(View.VISIBLE);
			directChapter.setVisibility(View.GONE);
			final EditText castNameText = publishCast.findViewById(R.id.chapter_record_name);
			final EditText castDesc = publishCast.findViewById(R.id.chapter_record_desc);
			castDesc.setText("");
			castNameText.setText("");
			// Removes the video rows shown for the previous chapter; lists keeps their paths.
			showVideo.removeAllViews();

			LinearLayout timeStart = publishCast.findViewById(R.id.chapter_record_time);
			LinearLayout overStart = publishCast.findViewById(R.id.chapter_record_time_over);

			final EditText timeShow = publishCast.findViewById(R.id.chapter_record_time_show);
			final EditText overShow = publishCast.findViewById(R.id.chapter_record_time_over_show);

			timeShow.setText("");
			overShow.setText("");
			timeStart.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TimePickerView pvTime = new TimePickerBuilder(PublishCourseActivity.this, new OnTimeSelectListener() {
						@Override
						public void onTimeSelect(Date date, View v) {//选中事件回调
							SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
							// Recorded chapters share directStartTime and directOverTime with live
							// ones, under the same index rule.
							if(directStartTime.size() > castName.size()) directStartTime.remove(castName.size());
							directStartTime.add(sf.format(date));
							timeShow.setText(sf.format(date));
						}
					}).setType(new boolean[]{true, true, true, true, true, false}).build();
					pvTime.show();
				}
			});

			overStart.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TimePickerView pvTime = new TimePickerBuilder(PublishCourseActivity.this, new OnTimeSelectListener() {
						@Override
						public void onTimeSelect(Date date, View v) {//选中事件回调
							SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
							if(directOverTime.size() > castName.size()) directOverTime.remove(castName.size());
							directOverTime.add(sf.format(date));
							overShow.setText(sf.format(date));
						}
					}).setType(new boolean[]{true, true, true, true, true, false}).build();
					pvTime.show();
				}
			});

			ImageView castCover = publishCast.findViewById(R.id.chapter_record_vidio);
			// Opens the video picker through the shared listener; its result arrives in
			// onActivityResult as SELECT_VIDIO.
			castCover.setOnClickListener(listener);


			Button chapterSubmit = publishCast.findViewById(R.id.btn_publish_record_sure_chapter);
			chapterSubmit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(TextUtils.isEmpty(castNameText.getText().toString())){
						Toast.makeText(PublishCourseActivity.this, getResources().getString(R.string.chapter_name_interpre), Toast.LENGTH_SHORT).show();
					}else if(TextUtils.isEmpty(castDesc.getText().toString())){
						Toast.makeText(PublishCourseActivity.this, getResources().getString(R.string.chapter_desc_interpre), Toast.LENGTH_SHORT).show();
					}else if(TextUtils.isEmpty(timeShow.getText().toString())){
						Toast.makeText(PublishCourseActivity.this, getResources().getString(R.string.study_time_interpre), Toast.LENGTH_SHORT).show();
					}else if(TextUtils.isEmpty(overShow.getText().toString())){
						Toast.makeText(PublishCourseActivity.this, getResources().getString(R.string.study_over_time_interpre), Toast.LENGTH_SHORT).show();
					}else if (lists.size() <= castName.size()){
						Toast.makeText(PublishCourseActivity.this, "请选择录播视频", Toast.LENGTH_SHORT).show();
					}else if (listVideo.size() < castName.size()){
						// 上一章的视频上传返回后才提交本章，listVideo 才按章节顺序增长
						Toast.makeText(PublishCourseActivity.this, "录播视频尚未上传完成", Toast.LENGTH_SHORT).show();
					}else{
						// The upload starts before castName grows, so lists.get(castName.size())
						// is this chapter's videos; its response appends to listVideo and cancels
						// this dialog.
						loading = DialogUtil.loadingDialog(PublishCourseActivity.this, "加载中...");
						updateVideo(lists.get(castName.size()));
						castName.add(castNameText.getText().toString());
						listDirectDesc.add(castDesc.getText().toString());
						content.removeAllViews();
						content.addView(publishChapter);
						setChapter();
					}
				}
			});

		}
	}

	/**
	 * Reads listChapter and castName by index for each chapter filled in. Rows added but not yet
	 * filled in keep their add button.
	 */
	private void setChapter() {
		for (int i = 0; i < castName.size(); i++) {
			View view = listChapter.get(i);
			TextView alredyTv = view.findViewById(R.id.tv_alredy_add_chapter);
			LinearLayout addLayout = view.findViewById(R.id.ll_add_chapter);
			// Swaps the row's add control for a label showing the chapter name.
			alredyTv.setVisibility(View.VISIBLE);
			addLayout.setVisibility(View.GONE);
			alredyTv.setText(castName.get(i));
		}
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picks change nothing.
		if(resultCode == RESULT_OK){
			switch (requestCode){
				// publishPath was set when the camera was launched from the pop-up, so it already
				// names the photo file.
				case Common.TAKE_PICTURE: // 拍摄照片
					listPath.clear();
					listPath.add(publishPath);
					courseCover.setImageBitmap(BitmapFactory.decodeFile(publishPath));
					break;

				case Common.SELECT_PICTURE: // 选取相册
					// The gallery returns a content URI; it is resolved to a file path so it can
					// be decoded here and uploaded later.
					publishPath = StringUtil.getImageUrl(this, data.getData());
					listPath.clear();
					listPath.add(publishPath);
					courseCover.setImageBitmap(BitmapFactory.decodeFile(publishPath));
					break;

				case Common.SELECT_VIDIO: // 选取视频
					List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);

					if(selectList.size()>0){
						List<String> path = new ArrayList<>();
						// 每行最多显示三个视频
						for (int i = 0; i < selectList.size();) {
							// Example: four videos give a first row with indexes 0 to 2 and a
							// second row with index 3. Both i and j advance on every pass, so the
							// short row just gets fewer views, and i ends at 6, which ends the
							// outer loop.
							LinearLayout lineTab = new LinearLayout(this);
							lineTab.setOrientation(LinearLayout.HORIZONTAL);
							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
									ViewGroup.LayoutParams.MATCH_PARENT, 240);
							lineTab.setLayoutParams(layoutParams);
							lineTab.setWeightSum((float)3.0);
							for (int j = 0; j < 3;) {
								final VideoView videoView = new VideoView(this);
								LinearLayout.LayoutParams videoLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
										LinearLayout.LayoutParams.MATCH_PARENT, 1);
								videoLayout.weight = (float)1.0;
								videoLayout.setMargins(6, 6, 6, 6);
								videoView.setLayoutParams(videoLayout);
								if (i < selectList.size()){
									videoView.setVideoURI(Uri.parse(selectList.get(i).getPath()));
									// Tapping a video starts its playback in place.
									videoView.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											videoView.start();
										}
									});
									path.add(selectList.get(i).getPath());
									lineTab.addView(videoView);
								}
								i++;
								j++;
							}
							showVideo.addView(lineTab);
						}
						// lists holds one path list per chapter, read by the recorded-chapter
						// submit as lists.get(castName.size()). Videos picked again for the same
						// chapter join its list, as they join its shown rows.
						if(lists.size() > castName.size()) lists.get(castName.size()).addAll(path);
						else lists.add(path);
					}
					break;
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
			case PERMISSION_REQUEST_CAMERA_PHOTO:
				// Only the first result, the camera permission, decides whether the picture pop-up
				// opens.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					PopWindowUtil.showSelectPicWindow(PublishCourseActivity.this, listener);
				} else {
					Toast.makeText(PublishCourseActivity.this, "无权限", Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}

	/**
	 * Shared click handler for the panels and the picture pop-up, dispatched on view id.
	 */
	View.OnClickListener listener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			ItemOption popitem;
			switch (v.getId()){
				case R.id.title_back:
					finish();
					break;
				case R.id.btn_next_step_publish_course:
					// The first-step checks stop at the first empty field; passing them only swaps
					// to the chapter panel, and nothing is sent yet.
					if(TextUtils.isEmpty(courseName.getText().toString())){
						Toast.makeText(PublishCourseActivity.this, getResources().getString(R.string.course_name_interpre), Toast.LENGTH_SHORT).show();
					}else if(TextUtils.isEmpty(courseCategroy.getText().toString())){
						Toast.makeText(PublishCourseActivity.this, getResources().getString(R.string.course_type_interpre), Toast.LENGTH_SHORT).show();
					}else if(TextUtils.isEmpty(priceClass.getText().toString())){
						Toast.makeText(PublishCourseActivity.this, getResources().getString(R.string.course_price_interpre), Toast.LENGTH_SHORT).show();
					}else if(TextUtils.isEmpty(teachMethod.getText().toString())){
						Toast.makeText(PublishCourseActivity.this, getResources().getString(R.string.teach_way_interpre), Toast.LENGTH_SHORT).show();
					}else if(TextUtils.isEmpty(memberType.getText().toString())){
						Toast.makeText(PublishCourseActivity.this, getResources().getString(R.string.member_type_interpre), Toast.LENGTH_SHORT).show();
					}else if(TextUtils.isEmpty(courseBrief.getText().toString())){
						Toast.makeText(PublishCourseActivity.this, "请填写课程介绍", Toast.LENGTH_SHORT).show();
					}else if(TextUtils.isEmpty(courseCharacter.getText().toString())){
						Toast.makeText(PublishCourseActivity.this, "请填写课程特色", Toast.LENGTH_SHORT).show();
					}else if(TextUtils.isEmpty(courseSuit.getText().toString())) {
						Toast.makeText(PublishCourseActivity.this, "请填写适学人群", Toast.LENGTH_SHORT).show();
					}else if(listPath.isEmpty()) {
						Toast.makeText(PublishCourseActivity.this, getResources().getString(R.string.update_photo_apply), Toast.LENGTH_SHORT).show();
					}else{
						content.removeAllViews();
						content.addView(publishChapter);
					}
					break;
				case R.id.btn_course_publish_submit:
					// Chapters are checked before anything is uploaded.
					if(castName.size() == 0){
						Toast.makeText(PublishCourseActivity.this, getResources().getString(R.string.add_chapter_content_please), Toast.LENGTH_SHORT).show();
					}else if("2".equals(itemCast.getValue()) && listVideo.size() < castName.size()){
						// 录播章节的视频地址要等上传返回后才有
						Toast.makeText(PublishCourseActivity.this, "录播视频尚未上传完成", Toast.LENGTH_SHORT).show();
					}else{
						// Starts the chain: the cover upload runs first, and its response triggers
						// the course JSON post.
						updatePhoto();
						loading = DialogUtil.loadingDialog(PublishCourseActivity.this, "加载中...");
					}
					break;
				case R.id.publish_chapter_add:
					final View convertView = View.inflate(PublishCourseActivity.this, R.layout.item_add_chapter, null);
					// The row's id is its zero-based add order; the label uses countAdd+1, so the
					// first row is numbered 1.
					convertView.setId(countAdd);
					final TextView addTv = convertView.findViewById(R.id.tv_add_chapter);
					TextView alredyTv = convertView.findViewById(R.id.tv_alredy_add_chapter);
					final LinearLayout addLayout = convertView.findViewById(R.id.ll_add_chapter);
					alredyTv.setVisibility(View.GONE);
					addTv.setText("章节"+ NumberUtil.numberToChinese(countAdd+1));
					addLayout.setVisibility(View.VISIBLE);
					countAdd++;

					addLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The row is recorded on tap, before its chapter is submitted;
							// setChapter labels only rows below castName.size().
							listChapter.add(convertView);
							content.removeAllViews();
							content.addView(publishCast);
							initCast();

						}
					});
					addContent.addView(convertView);
					break;
				case R.id.chapter_record_vidio:
					PictureSelector.create(PublishCourseActivity.this)
							.openGallery(PictureMimeType.ofVideo())
							.selectionMode(PictureConfig.MULTIPLE)
							.isCamera(false)
							.forResult(Common.SELECT_VIDIO);
					break;
				case R.id.publish_course_cover:
					// Runtime permission checks apply from API 23; earlier versions grant
					// permissions at install, so the pop-up opens directly.
					if(Build.VERSION.SDK_INT >= 23){
						if(ContextCompat.checkSelfPermission(PublishCourseActivity.this, permissions[0]) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(PublishCourseActivity.this, permissions[1]) == PackageManager.PERMISSION_GRANTED){
							PopWindowUtil.showSelectPicWindow(PublishCourseActivity.this, listener);
						}else{
							ActivityCompat.requestPermissions(PublishCourseActivity.this, permissions, PERMISSION_REQUEST_CAMERA_PHOTO);
						}
					}else{
						PopWindowUtil.showSelectPicWindow(PublishCourseActivity.this, listener);
					}
					break;
				case R.id.item_popupwindows_camera:
					// Keeps the camera output path for the TAKE_PICTURE result.
					publishPath = Utils.takePhoto(PublishCourseActivity.this);
					break;
				case R.id.item_popupwindows_Photo:
					Utils.selectPicFromLocal(PublishCourseActivity.this);
					break;
				case R.id.publish_course_type_price:
					// Options are rebuilt on each open, and popIndex is set so the tap lands in
					// the right list.
					listPrice = new ArrayList<>();
					popitem = new ItemOption();
					popitem.setText("公开课");
					popitem.setValue("1");
					listPrice.add(popitem);
					popitem = new ItemOption();
					popitem.setText("会员课程");
					popitem.setValue("2");
					listPrice.add(popitem);
					PopWindowUtil.showPopMenu(PublishCourseActivity.this, listPrice, itemClickListener);
					popIndex = 1;
					break;
				case R.id.publish_course_teach_method:
					listCast = new ArrayList<>();
					popitem = new ItemOption();
					popitem.setText("直播");
					popitem.setValue("1");
					listCast.add(popitem);
					popitem = new ItemOption();
					popitem.setText("录播");
					popitem.setValue("2");
					listCast.add(popitem);
					PopWindowUtil.showPopMenu(PublishCourseActivity.this, listCast, itemClickListener);
					popIndex = 2;
					break;
				case R.id.publish_course_member_type:
					listMemType = new ArrayList<>();
					popitem = new ItemOption();
					popitem.setText("普通用户");
					popitem.setValue("0");
					listMemType.add(popitem);
					popitem = new ItemOption();
					popitem.setText("会员");
					popitem.setValue("1");
					listMemType.add(popitem);
					PopWindowUtil.showPopMenu(PublishCourseActivity.this, listMemType, itemClickListener);
					popIndex = 3;
					break;
				case R.id.publish_course_type:
					// Shows the server-supplied listType.
					PopWindowUtil.showPopMenu(PublishCourseActivity.this, listType, itemClickListener);
					popIndex = 4;
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Takes the tapped position from the list named by popIndex and shows its text; the stored
	 * item's value is read later when publishing.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			switch (popIndex){
				case 1:
					itemPrice = listPrice.get(position);
					priceClass.setText(itemPrice.getText());
					break;
				case 2:
					itemCast = listCast.get(position);
					teachMethod.setText(itemCast.getText());
					break;
				case 3:
					itemMemberType = listMemType.get(position);
					memberType.setText(itemMemberType.getText());
					break;
				case 4:
					itemType = listType.get(position);
					courseCategroy.setText(itemType.getText());
					break;
			}
		}
	};

	/**
	 * Created as a field on the main thread, so the HTTP callbacks' messages run on the UI thread;
	 * msg.what is the request id and msg.obj a JSON string.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every response cancels the dialog stored in loading, whatever request it came from.
			loading.cancel();
			String result;
			Gson gson = new Gson();
			switch (msg.what){
				case ID_REQUEST_COURSE_TYPE_INFO:
					result = (String) msg.obj;
					CourseTypeInfo courseTypeInfo = gson.fromJson(result, CourseTypeInfo.class);
					// Builds menu options from the category list, with the category name as text
					// and its id as value; on failure listType is left as it was.
					if("SUCCESS".equals(courseTypeInfo.getResStatus())){
						listType = new ArrayList<>();
						for (int i = 0; i < courseTypeInfo.getData().size(); i++){
							ItemOption item = new ItemOption();
							item.setText(courseTypeInfo.getData().get(i).getCateName());
							item.setValue(courseTypeInfo.getData().get(i).getCateId());
							listType.add(item);
						}
					}
					break;
				case ID_REQUEST_PULISH_COURSE_PHOTO_UPDATE:
					result = (String) msg.obj;
					if(result != null){
						ApplyImageInfo applyInfo = gson.fromJson(result, ApplyImageInfo.class);
						if("SUCCESS".equals(applyInfo.getResStatus())){
							if("1".equals(itemCast.getValue())){
								// listPath holds only the cover shown, so its one URL becomes anchorLogo.
								updateText(applyInfo.getData().get(0).getImgUrl(), 1);
							}else if("2".equals(itemCast.getValue())){
								updateText(applyInfo.getData().get(0).getImgUrl(), 2);
							}
							// A new dialog covers the course post that updateText started.
							loading = DialogUtil.loadingDialog(PublishCourseActivity.this, "加载中...");
						}
					}
					break;
				case ID_REQUEST_TEXT_PUBLISH_COURSE_SUBMIT_INFO:
					result = (String) msg.obj;
					ResultInfo resultInfo = gson.fromJson(result, ResultInfo.class);
					// On success the server's desc is shown and the activity closes; otherwise
					// only desc is shown, so the user can submit again.
					if("SUCCESS".equals(resultInfo.getResStatus())){
						Toast.makeText(PublishCourseActivity.this, resultInfo.getDesc(), Toast.LENGTH_SHORT).show();
						finish();
					}else{
						Toast.makeText(PublishCourseActivity.this, resultInfo.getDesc(), Toast.LENGTH_SHORT).show();
					}
					break;
				case ID_REQUEST_PUBLISH_RECORD_VIDIO:
					result = (String) msg.obj;
					if(result != null){
						VideoInfo videoInfo = gson.fromJson(result, VideoInfo.class);
						if("SUCCESS".equals(videoInfo.getResStatus())){
							if(videoInfo.getData().size()>0){
								// Joins every returned access URL, each followed by a comma; for
								// example, URLs a and b become "a,b,". A failed or empty response
								// adds nothing, so the listVideo size checks keep holding back
								// later submits.
								StringBuilder navPics = new StringBuilder();
								for (int i = 0; i < videoInfo.getData().size(); i++) {
									String imgUrl = videoInfo.getData().get(i).getAccessUrl();
									navPics.append(imgUrl).append(",");
								}
								listVideo.add(navPics.toString());

							}
						}
					}
					break;

			}
		}
	};

	/**
	 * 获取课程类型
	 */
	private void getCourseType(){
		HttpUtils httpUtils = new HttpUtils();
		// Empty body; the session id travels with the post.
		httpUtils.post(Common.URL_COURSE_TYPE, Session.getInstance().getSessionId(), "", handler, ID_REQUEST_COURSE_TYPE_INFO);
	}

	/**
	 * 上传课程封面
	 */
	private void updatePhoto(){
		HttpUtils httpUtils = new HttpUtils();
		// Uploads listPath, which holds the single cover path.
		httpUtils.postFile(Common.URL_APPLY_LECTURER_PHOTO_UPDATE, listPath, handler, ID_REQUEST_PULISH_COURSE_PHOTO_UPDATE);
	}


	/**
	 * 录播视频上传
	 */
	private void updateVideo(List<String> path){
		HttpUtils httpUtils = new HttpUtils();
		// Sends this chapter's local video paths; the reply becomes one listVideo entry.
		httpUtils.postVidio(Common.URL_SUBMIT_UPDATE_VIDEO, Session.getInstance().getSessionId(), "2", path, handler, ID_REQUEST_PUBLISH_RECORD_VIDIO);
	}

	/**
	 * 提交信息
	 */
	private void updateText(String logoUrl, int type){
		JSONObject contentObj = new JSONObject();
		// Live courses have no videos, so countAdd empty strings pad listVideo until every chapter
		// index can be read. Example: with three rows added and two filled, listVideo gains three
		// entries and the loop reads two.
		if(type == 1){
			for (int i=0;i<countAdd;i++) {
				listVideo.add("");
			}
		}
		try{
			contentObj.put("anchorLogo", logoUrl);
			// Category, price and teaching method come from the pop-up selections, not from the
			// EditText contents.
			contentObj.put("cateId", itemType.getValue());
			contentObj.put("cateName", itemType.getText());
			contentObj.put("courseDesc", courseBrief.getText().toString());
			contentObj.put("courseName", courseName.getText().toString());
			contentObj.put("coursePriceType", itemPrice.getValue());
			contentObj.put("courseSpec", courseCharacter.getText().toString());
			contentObj.put("courseSuitPerson", courseSuit.getText().toString());
			contentObj.put("courseType", itemCast.getValue());
			JSONArray scheduleArray = new JSONArray();
			// Every list is read with the same index i. castName, listDirectDesc, directStartTime,
			// directOverTime and listVideo each hold one entry per chapter filled in, in chapter
			// order. Rows added but not filled in are not sent.
			for (int i = 0; i < castName.size(); i++) {
				JSONObject schedule = new JSONObject();
				// courseId and courseName are sent empty for each schedule entry.
				schedule.put("courseId", "");
				schedule.put("courseName", "");
				schedule.put("scheduleDesc", listDirectDesc.get(i));
				schedule.put("scheduleEndTime", directOverTime.get(i));
				schedule.put("scheduleName", castName.get(i));
				schedule.put("scheduleStartTime", directStartTime.get(i));
				//录播视频
				schedule.put("recordVedioUrl", listVideo.get(i).toString());
				scheduleArray.put(schedule);
			}
			contentObj.put("schedulePublishList", scheduleArray);
		}catch (Exception e){
			e.printStackTrace();
		}

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.post(Common.URL_PUBLISH_COURSE_INFO, Session.getInstance().getSessionId(), contentObj.toString(), handler, ID_REQUEST_TEXT_PUBLISH_COURSE_SUBMIT_INFO);
	}
}

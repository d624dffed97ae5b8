package com.ralrono.zhibo.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.ralrono.zhibo.R;
import com.ralrono.zhibo.activity.FindDetailActivity;
import com.ralrono.zhibo.activity.FindPublishActivity;
import com.ralrono.zhibo.adapter.FindAdapter;
import com.ralrono.zhibo.bean.DiscoverInfo;
import com.ralrono.zhibo.common.Common;
import com.ralrono.zhibo.common.HttpUtils;
import com.ralrono.zhibo.common.Session;
import com.ralrono.zhibo.view.DialogUtil;
import com.ralrono.zhibo.view.PopWindowUtil;

import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelector;

import org.json.JSONObject;

public class FindFragment extends Fragment {

    private static final int REQUEST_IMAGE    = 17;
    private static final int PERMISSION_REQUEST_CAMERA_IMGTXT = 18;
    private static final int REQUEST_VIDIO    = 19;
    private static final int PERMISSION_REQUEST_CAMERA_VIDIO = 20;

    String[] permissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };
    private ListView lv_find;
    ImageView comment;
    private ArrayList<String> mSelectPath;
    private RefreshLayout refreshLayout;
    private static final int ID_REQUEST_FIND_LIST = 21;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find,null);
        initView(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listFind.clear();
        pageNum = 1;
    }

    private void initView(View view) {
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {
                lv_find.setAdapter(null);
                if (listFind.size()>0) {
                    listFind.clear();
                }
                pageNum = 1;
                getFindList();
                refreshlayout.finishRefresh(2000);
            }
        });
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull final RefreshLayout refreshlayout) {
                pageNum++;
                getFindList();
                refreshlayout.finishLoadMore(2000);
            }
        });
        lv_find = view.findViewById(R.id.lv_find);
        comment = view.findViewById(R.id.find_comment);
        comment.setOnClickListener(listener);
        getFindList();
        loading = DialogUtil.loadingDialog(getActivity(),"加载中...");
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.find_comment:
                    PopWindowUtil.showCustomPublish(getActivity(),listener);
                    break;
                case R.id.ll_find_publish_img_txt:
                    if (Build.VERSION.SDK_INT>=23) {
                        if (ContextCompat.checkSelfPermission(getActivity(), permissions[0]) == PackageManager.PERMISSION_GRANTED &&
                                ContextCompat.checkSelfPermission(getActivity(), permissions[1]) == PackageManager.PERMISSION_GRANTED){
                            MultiImageSelector.create(getActivity())
                                    .showCamera(false)
                                    .count(9)
                                    .start(FindFragment.this, REQUEST_IMAGE);
                        }else{
                            requestPermissions(permissions, PERMISSION_REQUEST_CAMERA_IMGTXT);
                        }
                    }else{
                        MultiImageSelector.create(getActivity())
                                .showCamera(false)
                                .count(9)
                                .start(FindFragment.this, REQUEST_IMAGE);
                    }
                    break;
                case R.id.ll_find_publish_vidio:
                    if (Build.VERSION.SDK_INT>=23) {
                        if (ContextCompat.checkSelfPermission(getActivity(), permissions[0]) == PackageManager.PERMISSION_GRANTED &&
                                ContextCompat.checkSelfPermission(getActivity(), permissions[1]) == PackageManager.PERMISSION_GRANTED){
                            PictureSelector.create(FindFragment.this)
                                    .openGallery(PictureMimeType.ofVideo())
                                    .selectionMode( PictureConfig.SINGLE)// 单选
                                    .isCamera(false)// 是否显示拍照按钮
                                    .forResult(REQUEST_VIDIO);//结果回调onActivityResult code
                        }else{
                            requestPermissions(permissions, PERMISSION_REQUEST_CAMERA_VIDIO);
                        }
                    }else{
                        PictureSelector.create(FindFragment.this)
                                .openGallery(PictureMimeType.ofVideo())
                                .selectionMode( PictureConfig.SINGLE)// 单选
                                .isCamera(false)// 是否显示拍照按钮
                                .forResult(REQUEST_VIDIO);//结果回调onActivityResult code
                    }
                    break;
            }
        }
    };
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Intent intent = new Intent(getActivity(),FindPublishActivity.class);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_IMAGE:
                    mSelectPath = data.getStringArrayListExtra("select_result");
                    if (mSelectPath.size() != 0) {
                        StringBuilder sb = new StringBuilder();
                        for (String p : mSelectPath) {
                            sb.append(p).append(",");
                        }
                        intent.putExtra("photoPaths",sb.toString());
                        intent.putExtra("findType","imgTxt");
                        getActivity().startActivity(intent);
                    }
                    break;
                case REQUEST_VIDIO:
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    if (selectList.size()>0){
                        intent.putExtra("photoPaths",selectList.get(0).getPath());
                        intent.putExtra("findType","vidio");
                        getActivity().startActivity(intent);
                    }
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode){
            case PERMISSION_REQUEST_CAMERA_IMGTXT:
                if (grantResults.length>1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED){
                    MultiImageSelector.create(getActivity())
                            .showCamera(false)
                            .count(9)
                            .start(this, REQUEST_IMAGE);
                }else{
                    Toast.makeText(getActivity(),"无权限",Toast.LENGTH_SHORT).show();
                }
                break;
            case PERMISSION_REQUEST_CAMERA_VIDIO:
                if (grantResults.length>1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED){
                    PictureSelector.create(this)
                            .openGallery(PictureMimeType.ofVideo())
                            .selectionMode( PictureConfig.SINGLE)// 单选
                            .isCamera(false)// 是否显示拍照按钮
                            .forResult(REQUEST_VIDIO);//结果回调onActivityResult code
                }else{
                    Toast.makeText(getActivity(),"无权限",Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }



    DiscoverInfo discoverInfo;
    int pageNum = 1;
    List<DiscoverInfo.FindInfo.DiscoverItem> listFind = new ArrayList<>();
    private void getFindList(){
        JSONObject object = new JSONObject();
        try {
            object.put("orderDirection","");
            object.put("orderProperty","");
            object.put("pageNumber",pageNum);
            object.put("pageSize","10");
            object.put("queryType","2");
            object.put("searchProperty","");
            object.put("searchValue","");
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.post(Common.URL_HOME_FIND_LIST, Session.getInstance().getSessionId(),object.toString(),handler,ID_REQUEST_FIND_LIST);
    }
    Dialog loading;
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Gson gson = new Gson();
            loading.cancel();
            if (msg.what == ID_REQUEST_FIND_LIST){
                String requstList = (String) msg.obj;
                if (requstList != null){
                    discoverInfo = gson.fromJson(requstList, DiscoverInfo.class);
                    if ("SUCCESS".equals(discoverInfo.getResStatus())){
                        if (pageNum == 1) {
                            listFind.addAll(discoverInfo.getData().getDiscoverList());
                            findAdapter = new FindAdapter(getActivity(),listFind);
                            lv_find.setAdapter(findAdapter);
                        }else{
                            listFind.addAll(discoverInfo.getData().getDiscoverList());
                            findAdapter.notifyDataSetChanged();
                        }
                        lv_find.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                Intent intent = new Intent(getActivity(), FindDetailActivity.class);
                                intent.putExtra("vidioImg",listFind.get(i).getDiscoverType());
                                intent.putExtra("itemInfo",listFind.get(i));
                                startActivity(intent);
                            }
                        });
                    }
                }
            }
        }
    };
    FindAdapter findAdapter;
}

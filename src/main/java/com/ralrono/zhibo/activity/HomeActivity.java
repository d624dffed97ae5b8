/*
 * Main screen that hosts five fragments in a pager driven by a bottom navigation bar. Selecting a
 * navigation item maps its id to a page index, and the page-change listener checks the menu item
 * at the new index so both stay in step. On creation it also requests the current user's profile
 * with the session id. On SUCCESS the handler copies the profile fields into the Session
 * singleton.
 */
package com.ralrono.zhibo.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import com.google.gson.Gson;
import com.ralrono.zhibo.R;
import com.ralrono.zhibo.adapter.FragmentAdapter;
import com.ralrono.zhibo.bean.UserInfo;
import com.ralrono.zhibo.common.BottomNavigationViewHelper;
import com.ralrono.zhibo.common.Common;
import com.ralrono.zhibo.common.HttpUtils;
import com.ralrono.zhibo.common.Session;
import com.ralrono.zhibo.fragment.CourseFragment;
import com.ralrono.zhibo.fragment.CurriculumFragment;
import com.ralrono.zhibo.fragment.FindFragment;
import com.ralrono.zhibo.fragment.HomeFragment;
import com.ralrono.zhibo.fragment.MineFragment;
import com.ralrono.zhibo.view.NoSlidViewPager;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_home)
public class HomeActivity extends BaseActivity{
    @ViewInject(R.id.bottomNavigationView)
    public BottomNavigationView bottomNavigationView;
    @ViewInject(R.id.vp_content_view)
    public NoSlidViewPager viewPager;
    private FragmentAdapter viewPagerAdapter;

    /**
     * Routes the profile reply inside this activity's own handler.
     */
    private static final int ID_REQUEST_USER_INFO=17;

    private MenuItem menuItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();

    }

    private void initView() {
        bottomNavigationView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        BottomNavigationViewHelper.disableShiftMode(bottomNavigationView);
        viewPager.setScanScroll(false);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Checks the menu item at the page's index, so the fragment order below must match
                // the menu order.
                bottomNavigationView.getMenu().getItem(position).setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Indices 0 to 4 here must line up with the navigation cases home, course, curriculum,
        // find and mine below.
        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(new HomeFragment());
        fragmentList.add(new CourseFragment());
        fragmentList.add(new CurriculumFragment());
        fragmentList.add(new FindFragment());
        fragmentList.add(new MineFragment());
        viewPagerAdapter = new FragmentAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(viewPagerAdapter);
        // Called last, after the adapter is set, so the profile request runs once per creation.
        getUserInfo();
    }



    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // The last selected item is kept in menuItem before dispatching on its id.
            menuItem=item;
            switch (item.getItemId()) {

                case R.id.navigation_home:
                    viewPager.setCurrentItem(0);
                    return true;

                case R.id.navigation_course:
                    viewPager.setCurrentItem(1);
                    return true;
                case R.id.navigation_curriculum:
                    viewPager.setCurrentItem(2);
                    return true;
                case R.id.navigation_find:
                    viewPager.setCurrentItem(3);
                    return true;
                case R.id.navigation_mine:
                   viewPager.setCurrentItem(4);
                    return true;

            }
            // An unknown id returns false, which leaves the navigation selection unchanged.
            return false;
        }
    };

    /**
     * Public, so code outside this activity can move the pager to page index 1.
     */
    public void setTab(){
        viewPager.setCurrentItem(1);
        bottomNavigationView.setSelectedItemId(1);
    }
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Gson gson=new Gson();
            switch (msg.what){
                case ID_REQUEST_USER_INFO:
                    // The reply text may be null, in which case nothing is parsed and Session
                    // keeps its earlier values.
                    String res=(String)msg.obj;
                    if(res!=null){
                        UserInfo resultInfo=gson.fromJson(res,UserInfo.class);
                        if("SUCCESS".equals(resultInfo.getResStatus())){
                            // Seven profile fields are copied into Session only on SUCCESS; any
                            // other status leaves Session untouched.
                            Session.getInstance().setUserType(resultInfo.getData().getUserType());
                            Session.getInstance().setUserImage(resultInfo.getData().getUserHeadUrl());
                            Session.getInstance().setUserName(resultInfo.getData().getUserLoginName());
                            Session.getInstance().setNickName(resultInfo.getData().getUserNickName());
                            Session.getInstance().setUserMember(resultInfo.getData().getUserMember());
                            Session.getInstance().setUserMobile(resultInfo.getData().getUserMobile());
                            Session.getInstance().setUserExpireDate(resultInfo.getData().getUserExpireDate());
                        }

                    }
                    break;
            }
        }
    };
    private void getUserInfo(){
        HttpUtils httpUtils = new HttpUtils();
        String url =   Common.URL_USER_INFO_GET;
        // GET request carrying the session id and an empty extra parameter.
        httpUtils.getJson(url, Session.getInstance().getSessionId(),"", handler, ID_REQUEST_USER_INFO);
    }
}

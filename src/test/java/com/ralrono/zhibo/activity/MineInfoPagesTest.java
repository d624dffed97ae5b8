package com.ralrono.zhibo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrono.zhibo.Backend;
import com.ralrono.zhibo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The plain pages behind the Mine tab: my recommend, feedback, version info and my focus open with their titles. */
@RunWith(RobolectricTestRunner.class)
public class MineInfoPagesTest {

    @After
    public void settle() {
        Backend.settle();
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.title_ch)).getText() + "/" + ((TextView) a.findViewById(R.id.title_en)).getText();
    }

    @Test
    public void myRecommend() {
        MyIntroduceActivity a = Robolectric.buildActivity(MyIntroduceActivity.class).setup().get();
        assertEquals("我的推荐/MY RECOMMEND", title(a));
        assertNull(((ListView) a.findViewById(R.id.my_recommend_content)).getAdapter());
        a.findViewById(R.id.title_back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void feedback() {
        SuggestBackActivity a = Robolectric.buildActivity(SuggestBackActivity.class).setup().get();
        assertEquals("意见反馈/FEEDBACK", title(a));
        a.findViewById(R.id.title_back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void editionInfo() {
        EditionInfoActivity a = Robolectric.buildActivity(EditionInfoActivity.class).setup().get();
        assertEquals("版本信息/VERSION", title(a));
        LinearLayout msg = a.findViewById(R.id.ll_edition_msg);
        assertEquals(1, msg.getChildCount());
        assertEquals(a.getString(R.string.account_edition_current), ((TextView) msg.getChildAt(0)).getText().toString());
    }

    @Test
    public void myFocus() {
        MineFoucsActivity a = Robolectric.buildActivity(MineFoucsActivity.class).setup().get();
        assertEquals("我的关注", ((TextView) a.findViewById(R.id.title_ch)).getText().toString());
        assertEquals(10, ((ListView) a.findViewById(R.id.mine_foucs)).getAdapter().getCount());
    }
}

/*
 * Shows the version information screen: a title bar with Chinese and English text, a back arrow
 * that finishes the activity, and one row inflated from item_edition_info and appended to the
 * ll_edition_msg container.
 */
package com.ralrono.zhibo.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrono.zhibo.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_edition_info)
public class EditionInfoActivity extends BaseActivity {
    @ViewInject(R.id.title_back)
    ImageView back;
    @ViewInject(R.id.title_ch)
    TextView titleCh;
    @ViewInject(R.id.title_en)
    TextView titleEn;
    @ViewInject(R.id.ll_edition_msg)
    LinearLayout editionMsg;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come first, because inintView calls methods on the injected views.
        x.view().inject(this);
        inintView();
    }

    private void inintView() {
        titleEn.setText(getResources().getString(R.string.edition_info_en));
        titleCh.setText(getResources().getString(R.string.edition_info));
        back.setOnClickListener(listener);
        // With a null parent the item's root layout attributes from XML are not applied, and
        // addView then attaches it with the container's default layout params.
        View v  = View.inflate(this,R.layout.item_edition_info,null);
        editionMsg.addView(v);

    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_back:
                    finish();
                    break;

            }

        }
    };
}

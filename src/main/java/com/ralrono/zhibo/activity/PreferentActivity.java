/*
 * Shows a member item passed in by the caller, with its sale price and that price less a fixed
 * 300, then collects a text entry and returns it to the caller. The item arrives as a serialized
 * extra and initView fills the views from it. One click listener serves both the back arrow and
 * the confirm button. Confirming hands the entered text back as an activity result and closes the
 * screen.
 */
package com.ralrono.zhibo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrono.zhibo.R;
import com.ralrono.zhibo.bean.MemberCostInfo;

import java.math.BigDecimal;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_preferent)
public class PreferentActivity extends BaseActivity{
    @ViewInject(R.id.title_en_right)
    TextView titleEn;
    @ViewInject(R.id.title_ch)
    TextView titleCh;
    @ViewInject(R.id.title_back)
    ImageView back;
    @ViewInject(R.id.preferent_open_label)
    TextView label;
    @ViewInject(R.id.preferent_open_name)
    TextView name;
    @ViewInject(R.id.preferent_open_total)
    TextView total;
    @ViewInject(R.id.preferent_open_sure)
    Button sure;
    @ViewInject(R.id.preferent_open_name_value)
    TextView nameValue;
    @ViewInject(R.id.preferent_open_label_value)
    TextView labelValue;
    @ViewInject(R.id.et_preferent_open)
    EditText etPreferent;
    /**
     * Set once in initView from the "itemInfo" extra and dereferenced there without a check, so
     * the caller must supply that extra.
     */
    MemberCostInfo.ItemMember itemMember;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }

    private void initView() {
        itemMember = (MemberCostInfo.ItemMember) getIntent().getSerializableExtra("itemInfo");
        titleEn.setText(getResources().getString(R.string.preferent_open_en));
        titleCh.setText(getResources().getString(R.string.preferent_open_ch));
        back.setOnClickListener(listener);
        name.setText(itemMember.getItemName()+"会费");
        // The sale price is divided by 100 for display; for example, a sale price of 45000 shows
        // as 450.0.
        nameValue.setText((Float.valueOf(itemMember.getItemSalePrice()).floatValue()/100.0)+"");
        // Only a divided price above 300 gives a positive difference. Anything at or below it,
        // including exactly 300, shows "0.00" rather than zero or a negative figure.
        if (Float.valueOf(itemMember.getItemSalePrice()).floatValue()/100.0 - 300.0>0){
            total.setText(String.valueOf(subFloat(Float.valueOf(itemMember.getItemSalePrice()).floatValue()/100.0,300.0)));
        }else {
            total.setText("0.00");
        }
        sure.setOnClickListener(listener);

    }

    /**
     * Each double is first turned into its shortest decimal string for BigDecimal, so 450.5 minus
     * 300.0 gives exactly 150.5 with no binary rounding remainder.
     */
    public Double subFloat(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.subtract(b2).doubleValue();
    }
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.title_back:
                        finish();
                        break;
                    case R.id.preferent_open_sure:
                        if (TextUtils.isEmpty(etPreferent.getText().toString())){
                            Toast.makeText(PreferentActivity.this,getResources().getString(R.string.preferent_open_interer),Toast.LENGTH_SHORT).show();
                        }else {
                            Intent intent = new Intent();
                            intent.putExtra("preferent",etPreferent.getText().toString());
                            // The calling screen must match result code 21 and read the
                            // "preferent" extra. The back arrow finishes without setting any
                            // result.
                            setResult(21,intent);
                            finish();
                        }

                        break;
                }
            }
        };
}

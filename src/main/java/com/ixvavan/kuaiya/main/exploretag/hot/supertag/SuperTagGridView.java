package com.ixvavan.kuaiya.main.exploretag.hot.supertag;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.rallavel.lib.tabindiactorlib.bean.TitleCategoryBean;

/** One cell of the all-categories grid: the category's shown name (its name when it has none). */
public class SuperTagGridView extends AppCompatTextView {

    public SuperTagGridView(Context context) {
        super(context);
    }

    public SuperTagGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCategory(TitleCategoryBean category) {
        setText(category == null ? "" : TextUtils.isEmpty(category.displayName) ? category.name : category.displayName);
    }
}

/*
 * Builds a title bar from the app_title_bar layout and styles it from the aa_AppTitleBar
 * attributes: a background, a title with its color, and a back and an action slot that each pair a
 * text with an icon. initViews inflates the layout into this view, looks up the child views, then
 * reads the attributes. bindAttributes and setDrawableIfPresent apply a text or an icon only when
 * the attribute supplied one, so the layout's own values remain otherwise. The getters hand out
 * the inner views so callers can attach listeners or change them after inflation.
 */
package com.torrivel.plus.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrivel.plus.R;

public class AppTitleBar extends RelativeLayout {

    /**
     * Static, so every title bar shares it; each initViews that reads attributes overwrites it
     * with app_white before using it as the default title color.
     */
    private static int whiteColor = -1;
    private TextView titleText;
    private ImageView actionImage;
    public TextView actionText;
    private View backView;
    private View actionView;
    private RelativeLayout barLayout;
    public TextView backText;
    private ImageView backImage;

    public AppTitleBar(Context context) {
        super(context);
        initViews(context, null);
    }

    public AppTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public AppTitleBar(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        // Passing this as the root attaches the layout's views as children of the bar, which the
        // findViewById lookups below depend on.
        inflater.inflate(R.layout.app_title_bar, this);
        barLayout = findViewById(R.id.rel_top_title);
        titleText = findViewById(R.id.app_title_text);
        backView = findViewById(R.id.lin_back);
        actionView = findViewById(R.id.lin_action);
        backText = findViewById(R.id.app_title_back);
        backImage = findViewById(R.id.app_title_back_img);
        actionText = findViewById(R.id.app_title_action);
        actionImage = findViewById(R.id.app_title_action_img);
        /**获得我们自定义的属性值 **/
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.aa_AppTitleBar);
        if (typedArray != null){
            Drawable topBgDrawable = typedArray.getDrawable(R.styleable.aa_AppTitleBar_atb_background);
            if (topBgDrawable != null){
                barLayout.setBackgroundDrawable(topBgDrawable);
            }else {
                // Without atb_background the bar falls back to the title_bg color.
                barLayout.setBackgroundColor(getResources().getColor(R.color.title_bg));
            }
            String title = typedArray.getString(R.styleable.aa_AppTitleBar_atb_title);
            whiteColor = getResources().getColor(R.color.app_white);
            int titleColor = typedArray.getColor(R.styleable.aa_AppTitleBar_atb_titleColor,whiteColor);
            // An empty or missing title leaves the layout's text and color untouched, so
            // atb_titleColor takes effect only together with atb_title.
            if (!TextUtils.isEmpty(title)){
                titleText.setText(title);
                titleText.setTextColor(titleColor);
            }
        }
        try{
            Drawable backDrawable = typedArray.getDrawable(R.styleable.aa_AppTitleBar_atb_backIcon);
            if (backDrawable == null){
                // The back slot gets qqback when atb_backIcon is absent, whereas the action slot
                // below keeps the layout's icon in that case.
                backDrawable = getResources().getDrawable(R.drawable.qqback);
            }
            bindAttributes(typedArray,backText,backImage,R.styleable.aa_AppTitleBar_atb_backText,backDrawable);
        }catch (Exception e){
            e.printStackTrace();
        }
        try{
            Drawable actionDrawable = typedArray.getDrawable(R.styleable.aa_AppTitleBar_atb_actionIcon);
            bindAttributes(typedArray,actionText,actionImage,R.styleable.aa_AppTitleBar_atb_actionText,actionDrawable);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Runs after both try blocks, whose exceptions are caught, so the array is returned to the
        // pool even if binding threw.
        if (typedArray != null){
            typedArray.recycle();
        }
    }

    /**
     * Sets the text read at textIndex only when it is non-empty, and the icon only when
     * srcDrawable is non-null, leaving the layout's values otherwise.
     */
    private void bindAttributes(TypedArray typedArray,TextView textView, ImageView imageView,int textIndex,Drawable srcDrawable) {
        if (typedArray != null){
            String text = typedArray.getString(textIndex);
            if (!TextUtils.isEmpty(text)){
                textView.setText(text);
            }
            setDrawableIfPresent(srcDrawable,imageView);
        }
    }
    private void setDrawableIfPresent(Drawable drawable, ImageView imageView) {
        if (drawable != null){
            imageView.setImageDrawable(drawable);
        }
    }

    /**
     * Makes the action slot visible as a side effect of fetching it, so calling this is how the
     * action area appears; getBack has no such effect.
     */
    public View getAction(){
        actionView.setVisibility(VISIBLE);
        return actionView;
    }

    public View getBack(){
        return backView;
    }

    public RelativeLayout getBarLayout(){
        return barLayout;
    }

    public TextView getTitle(){
        return this.titleText;
    }

    public void setTitle(String title){
        this.titleText.setText(title);
    }
    /**
     * id is a string resource id, resolved by TextView.setText(int).
     */
    public void setTitle(int id){
        this.titleText.setText(id);
    }
}

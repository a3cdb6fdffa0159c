package com.torrivel.plus.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lcodecore.tkrefreshlayout.utils.DensityUtil;
import com.torrivel.plus.R;
import com.torrivel.plus.bean.Wx_Sms;
import com.torrivel.plus.gif.GifDrawable;
import com.torrivel.plus.gif.GifSpan;
import com.torrivel.plus.util.ShareUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class WxMessageAdapter extends BaseMultiItemQuickAdapter<Wx_Sms, BaseViewHolder> {
    /**
     * Read on every bind, so a change made after construction shows only on rows bound afterwards.
     */
    String receiveAvatar = "";
    String sendAvatar = "";
    String otherName = "";
    Activity activity;

    /**
     * Each item's type selects its layout through the addItemType pairs registered below.
     */
    public WxMessageAdapter(Activity ctx, List data, String receiveAvatar, String sendAvatar, String otherName) {
        super(data);

        activity = ctx;
        this.receiveAvatar = receiveAvatar;
        this.sendAvatar = sendAvatar;
        this.otherName = otherName;
        // Nine types are registered here, and convert's switch has one case for each of the nine.
        addItemType(Wx_Sms.RECEIVE, R.layout.wx_receive_item);
        addItemType(Wx_Sms.SEND, R.layout.wx_send_item);
        addItemType(Wx_Sms.TIME, R.layout.wx_show_time_item);
        addItemType(Wx_Sms.RED_SEND, R.layout.wx_send_item_red);
        addItemType(Wx_Sms.RED_RECEIVE, R.layout.wx_receive_item_red);

        addItemType(Wx_Sms.RED_SEND_RED, R.layout.wx_send_item_red2);
        addItemType(Wx_Sms.RED_RECEIVE_RED, R.layout.wx_receive_item_red2);

        addItemType(Wx_Sms.RECEIVE_IMG, R.layout.wx_receive_item_img);
        addItemType(Wx_Sms.SEND_IMG, R.layout.wx_send_item_img);


    }

    @Override
    protected void convert(BaseViewHolder helper, Wx_Sms item) {
        // Built on every bind; radius 7 with crop and auto-rotate is for the small avatar images,
        // while image messages build their own 10dp options.
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setRadius(7)
                .setAutoRotate(true)
                .setCrop(true)
                .build();
        // Switching on the holder's view type, not on item fields, keeps the view ids in step with
        // the layout that was inflated for that type.
        switch (helper.getItemViewType()) {
            case Wx_Sms.RECEIVE:
                TextView tv_content_r = helper.getView(R.id.tv_content_r);
                // The TextView is passed in so GIF frame updates can redraw it.
                tv_content_r.setText(buildFaceSpans(tv_content_r, item.myContent));
                ImageView iv_header_r = helper.getView(R.id.iv_header_r);
                TextView tv_show_time_r = helper.getView(R.id.tv_show_time_r);
                // An empty mytime hides the inline time label; the other branch sets it visible
                // again because a recycled holder keeps the last visibility.
                if (TextUtils.isEmpty(item.mytime)) {
                    tv_show_time_r.setVisibility(View.GONE);
                } else {
                    tv_show_time_r.setVisibility(View.VISIBLE);
                    tv_show_time_r.setText(item.mytime);
                }
                // The received side falls back to wx_receive_header.jpeg and the sent side to
                // wx_send_header.jpeg.
                if (TextUtils.isEmpty(receiveAvatar)) {
                    x.image().bind(iv_header_r, "assets://wx_receive_header.jpeg", imageOptions);
                } else {
                    x.image().bind(iv_header_r, receiveAvatar, imageOptions);
                }
                break;
            case Wx_Sms.SEND:
                TextView tv_content_s = helper.getView(R.id.tv_content_s);
                tv_content_s.setText(buildFaceSpans(tv_content_s, item.myContent));
                TextView tv_show_time_s = helper.getView(R.id.tv_show_time_s);
                if (TextUtils.isEmpty(item.mytime)) {
                    tv_show_time_s.setVisibility(View.GONE);
                } else {
                    tv_show_time_s.setVisibility(View.VISIBLE);
                    tv_show_time_s.setText(item.mytime);
                }
                ImageView iv_header_s = helper.getView(R.id.iv_header_s);
                if (TextUtils.isEmpty(sendAvatar)) {
                    x.image().bind(iv_header_s, "assets://wx_send_header.jpeg", imageOptions);
                } else {
                    x.image().bind(iv_header_s, sendAvatar, imageOptions);
                }
                break;
            case Wx_Sms.TIME:
                TextView tv_show_time = helper.getView(R.id.tv_show_time);
                // Standalone time rows show mytime as is, without the empty check that message
                // rows apply.
                tv_show_time.setText(item.mytime);
                break;

            case Wx_Sms.RED_SEND://自己发的红包
                RelativeLayout rel_redstate = helper.getView(R.id.rel_redstate);
                TextView tv_red_content = helper.getView(R.id.tv_red_content);
                TextView tv_red_money = helper.getView(R.id.tv_red_money);
                ImageView iv_state_send = helper.getView(R.id.iv_state_send);
                tv_red_content.setText(item.myContent);
                tv_red_money.setText(item.redmoney);
                // Only the exact string "待领取" gives the unopened background and icon; any other
                // redtype value, including an empty one, shows the received look.
                if (item.redtype.equals("待领取")) {
                    rel_redstate.setBackgroundResource(R.drawable.wx_send_item1_bg);
                    iv_state_send.setBackgroundResource(R.drawable.wx_red_zz);
                } else {
                    rel_redstate.setBackgroundResource(R.drawable.wx_send_item2_bg);
                    iv_state_send.setBackgroundResource(R.drawable.wx_red_received);
                }


                ImageView iv_red_header = helper.getView(R.id.iv_red_header);
                if (TextUtils.isEmpty(sendAvatar)) {
                    x.image().bind(iv_red_header, "assets://wx_send_header.jpeg", imageOptions);
                } else {
                    x.image().bind(iv_red_header, sendAvatar, imageOptions);
                }
                break;

            case Wx_Sms.RED_RECEIVE://别人发的红包
                RelativeLayout rel_redstate_rec = helper.getView(R.id.rel_redstate_rec);
                TextView tv_red_content_rec = helper.getView(R.id.tv_red_content_rec);
                TextView tv_red_money_rec = helper.getView(R.id.tv_red_money_rec);
                ImageView iv_state_rec = helper.getView(R.id.iv_state_rec);
                tv_red_content_rec.setText(item.myContent);
                tv_red_money_rec.setText(item.redmoney);
                // Same rule as the sent packet, using the received-side backgrounds and the
                // receiver avatar.
                if (item.redtype.equals("待领取")) {
                    rel_redstate_rec.setBackgroundResource(R.drawable.wx_rec_item1_bg);
                    iv_state_rec.setBackgroundResource(R.drawable.wx_red_zz);
                } else {
                    rel_redstate_rec.setBackgroundResource(R.drawable.wx_rec_item2_bg);
                    iv_state_rec.setBackgroundResource(R.drawable.wx_red_received);
                }


                ImageView iv_red_header_rec = helper.getView(R.id.iv_red_header_rec);
                if (TextUtils.isEmpty(receiveAvatar)) {
                    x.image().bind(iv_red_header_rec, "assets://wx_receive_header.jpeg", imageOptions);
                } else {
                    x.image().bind(iv_red_header_rec, receiveAvatar, imageOptions);
                }
                break;

            // In this second packet style the test is turned around: "已被领取" shows the claim line,
            // the over label and red_over, and every other value shows the unclaimed look with
            // red_send.
            case Wx_Sms.RED_SEND_RED://自己发的红包
                View rel_redstate2 = helper.getView(R.id.rel_redstate);
                LinearLayout lin_rec = helper.getView(R.id.lin_rec);
                TextView tv_rec_content = helper.getView(R.id.tv_rec_content);
                TextView tv_state_over = helper.getView(R.id.tv_state_over);
                ImageView iv_show_red = helper.getView(R.id.iv_show_red);
                if (item.redtype.equals("已被领取")) {
                    lin_rec.setVisibility(View.VISIBLE);
                    // otherName is put before the fixed text, so an empty name leaves only the
                    // fixed suffix.
                    tv_rec_content.setText(otherName + "领取了你的");
                    rel_redstate2.setBackgroundResource(R.drawable.wx_send_item2_bg);
                    tv_state_over.setVisibility(View.VISIBLE);
                    iv_show_red.setImageResource(R.drawable.red_over);
                } else {
                    // Both branches set every view's visibility and image, so a recycled holder
                    // carries nothing over from its previous row.
                    lin_rec.setVisibility(View.GONE);
                    rel_redstate2.setBackgroundResource(R.drawable.wx_send_item1_bg);
                    tv_state_over.setVisibility(View.GONE);
                    iv_show_red.setImageResource(R.drawable.red_send);
                }
                TextView tv_red_content2 = helper.getView(R.id.tv_red_content);
                tv_red_content2.setText(item.myContent);
                ImageView iv_red_header2 = helper.getView(R.id.iv_red_header);
                if (TextUtils.isEmpty(sendAvatar)) {
                    x.image().bind(iv_red_header2, "assets://wx_send_header.jpeg", imageOptions);
                } else {
                    x.image().bind(iv_red_header2, sendAvatar, imageOptions);
                }
                break;

            case Wx_Sms.RED_RECEIVE_RED://别人发的红包
                // This layout reuses the sent-style ids rel_redstate, lin_rec and tv_red_content,
                // but its avatar id is iv_red_header_rec, and the claim line puts otherName in the
                // middle of the text.
                View rel_redstate1_rec = helper.getView(R.id.rel_redstate);
                LinearLayout lin_rec1 = helper.getView(R.id.lin_rec);
                TextView tv_rec_content1 = helper.getView(R.id.tv_rec_content);
                TextView tv_state_over1 = helper.getView(R.id.tv_state_over);
                ImageView iv_show_red1 = helper.getView(R.id.iv_show_red);
                if (item.redtype.equals("已被领取")) {
                    lin_rec1.setVisibility(View.VISIBLE);
                    tv_rec_content1.setText("你领取了" + otherName + "的");
                    rel_redstate1_rec.setBackgroundResource(R.drawable.wx_rec_item2_bg);
                    tv_state_over1.setVisibility(View.VISIBLE);
                    iv_show_red1.setImageResource(R.drawable.red_over);
                } else {
                    lin_rec1.setVisibility(View.GONE);
                    rel_redstate1_rec.setBackgroundResource(R.drawable.wx_rec_item1_bg);
                    tv_state_over1.setVisibility(View.GONE);
                    iv_show_red1.setImageResource(R.drawable.red_send);
                }
                TextView tv_red_content1 = helper.getView(R.id.tv_red_content);
                tv_red_content1.setText(item.myContent);
                ImageView iv_red_header1 = helper.getView(R.id.iv_red_header_rec);
                if (TextUtils.isEmpty(receiveAvatar)) {
                    x.image().bind(iv_red_header1, "assets://wx_receive_header.jpeg", imageOptions);
                } else {
                    x.image().bind(iv_red_header1, receiveAvatar, imageOptions);
                }
                break;
            case Wx_Sms.RECEIVE_IMG://接收图片
                ImageView iv_rec = helper.getView(R.id.iv_rec);
                // Image messages use a 10dp radius converted to pixels, RGB_565 at two bytes per
                // pixel instead of the four of ARGB_8888, and no memory cache; myContent holds the
                // image URI here, not text.
                ImageOptions options2 = new ImageOptions.Builder()
                        .setRadius(DensityUtil.dp2px(mContext, 10))
                        .setAutoRotate(true)    //设置自动旋转
                        .setConfig(Bitmap.Config.RGB_565)
                        .setCrop(true)
                        .setUseMemCache(false)
                        .build();
                x.image().bind(iv_rec, item.myContent, options2);
                iv_rec.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The browser opens at index 0 of a one-element array holding only this
                        // message's image.
                        ShareUtils.openImageBrowser(activity, 0, new String[]{item.myContent});
                    }
                });
                ImageView iv_header_r2 = helper.getView(R.id.iv_header_r);
                TextView tv_show_time_r2 = helper.getView(R.id.tv_show_time_r);
                if (TextUtils.isEmpty(item.mytime)) {
                    tv_show_time_r2.setVisibility(View.GONE);
                } else {
                    tv_show_time_r2.setVisibility(View.VISIBLE);
                    tv_show_time_r2.setText(item.mytime);
                }
                if (TextUtils.isEmpty(receiveAvatar)) {
                    x.image().bind(iv_header_r2, "assets://wx_receive_header.jpeg", imageOptions);
                } else {
                    x.image().bind(iv_header_r2, receiveAvatar, imageOptions);
                }
                break;
            case Wx_Sms.SEND_IMG://发送图片
                // Same settings as the received image, built fresh for the sent side.
                ImageOptions options0 = new ImageOptions.Builder()
                        .setRadius(DensityUtil.dp2px(mContext, 10))
                        .setAutoRotate(true)    //设置自动旋转
                        .setConfig(Bitmap.Config.RGB_565)
                        .setCrop(true)
                        .setUseMemCache(false)
                        .build();
                ImageView iv_send = helper.getView(R.id.iv_send);
                x.image().bind(iv_send, item.myContent, options0);
                iv_send.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ShareUtils.openImageBrowser(activity, 0, new String[]{item.myContent});

                    }
                });
                TextView tv_show_time_s0 = helper.getView(R.id.tv_show_time_s);
                if (TextUtils.isEmpty(item.mytime)) {
                    tv_show_time_s0.setVisibility(View.GONE);
                } else {
                    tv_show_time_s0.setVisibility(View.VISIBLE);
                    tv_show_time_s0.setText(item.mytime);
                }
                ImageView iv_header_s0 = helper.getView(R.id.iv_header_s);
                if (TextUtils.isEmpty(sendAvatar)) {
                    x.image().bind(iv_header_s0, "assets://wx_send_header.jpeg", imageOptions);
                } else {
                    x.image().bind(iv_header_s0, sendAvatar, imageOptions);
                }
                break;
        }
    }

    /**
     * 输入 "#[face/png/f_static_000.png]#消息" ，输出一个图文混排的Span
     */
    private SpannableStringBuilder buildFaceSpans(final TextView textView, String str) {
        // The builder starts as the plain text, and each matched marker gets a span over its full
        // range, so the characters stay in the string while the image is drawn in their place.
        SpannableStringBuilder builder = new SpannableStringBuilder(str);
        // The marker must hold exactly three digits; a marker with more or fewer digits stays as
        // plain text.
        Matcher m = Pattern.compile("(\\#\\[face/png/f_static_)\\d{3}(.png\\]\\#)").matcher(str);
        InputStream is = null;
        GifDrawable gifFromAssets = null;
        while (m.find()) {
            String tempText = m.group();
            try {
                // For "#[face/png/f_static_012.png]#" the prefix and the ".png]#" suffix are cut
                // away, leaving "012", so the asset opened is "face/gif/f012.gif".
                String emoji = "face/gif/f" + tempText.substring("#[face/png/f_static_".length(), tempText.length() - ".png]#".length()) + ".gif";
                is = mContext.getAssets().open(emoji);
                gifFromAssets = new GifDrawable(is, new GifDrawable.GifFrameCallback() {
                    @Override
                    public void onFrameUpdated() {
                        // postInvalidate schedules the redraw on the UI thread, so the callback
                        // may call it from any thread.
                        textView.postInvalidate();
                    }
                });
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the marker
                // outside the span.
                builder.setSpan(new GifSpan(gifFromAssets), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                is.close();

            } catch (Exception e) {

                // Fallback when the GIF cannot be opened or decoded: stripping "#[" and "]#" from
                // the same marker gives "face/png/f_static_012.png", which is drawn as a static
                // ImageSpan.
                String emoji = tempText.substring("#[".length(), tempText.length() - "]#".length());
                // The PNG stream is closed by try-with-resources; if this asset is missing too,
                // the marker stays as literal text.
                try (InputStream png = mContext.getAssets().open(emoji)) {
                    builder.setSpan(new ImageSpan(mContext, BitmapFactory.decodeStream(png)), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                e.printStackTrace();
            }
        }
        // With no markers in the text, the builder holds the original text unchanged.
        return builder;
    }

}

/*
 * Renders a chat transcript in which each message's type picks one of five row layouts: sent text,
 * received text, sent image, received image and standalone time rows. Text rows pass their content
 * through buildFaceSpans, which swaps face tags for animated GIF spans read from the app assets,
 * or for static PNG spans when the GIF cannot be opened. Sender and receiver avatars come from the
 * URLs given to the constructor, with bundled asset images used when a URL is empty. Image rows
 * treat the message content as an image address and open an image browser when tapped.
 */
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
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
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

public class ChatMessageAdapter extends BaseMultiItemQuickAdapter<Wx_Sms, BaseViewHolder> {
    /**
     * Kept so that image taps can open the browser from an Activity.
     */
    Activity activity;

    /**
     * When this is empty, the bundled receive avatar asset is shown instead.
     */
    String receiveAvatarUrl = "";
    String sendAvatarUrl = "";

    public ChatMessageAdapter(Activity activity, List<Wx_Sms> data, String receiveUrl, String sendUrl) {
        // The multi-type base adapter picks each row's layout from the item's type, so every type
        // the data uses needs a layout registered below.
        super(data);
        this.activity = activity;
        this.receiveAvatarUrl = receiveUrl;
        this.sendAvatarUrl = sendUrl;
        // 1 receive, 2 send, 3 time, 8 received image, 9 sent image
        addItemType(Wx_Sms.RECEIVE, R.layout.qq_receive_item);
        addItemType(Wx_Sms.SEND, R.layout.qq_send_item);
        addItemType(Wx_Sms.TIME, R.layout.qq_show_time_item);
        addItemType(Wx_Sms.RECEIVE_IMG, R.layout.qq_receive_item_img);
        addItemType(Wx_Sms.SEND_IMG, R.layout.qq_send_item_img);
    }

    @Override
    protected void convert(BaseViewHolder helper, final Wx_Sms item) {
        // Avatars are cropped into circles, and one options object serves every avatar bound in
        // this call.
        ImageOptions options = new ImageOptions.Builder()
                .setCircular(true)
                .setCrop(true)
                .build();

        switch (helper.getItemViewType()) {
            case Wx_Sms.SEND:
                TextView sendText = helper.getView(R.id.tv_content_s);
                sendText.setText(buildFaceSpans(sendText, item.myContent));
                TextView stvTime = helper.getView(R.id.tv_show_time_s);

                // The per-message time label collapses when the message has no time, so it takes
                // no space in the row.
                if (TextUtils.isEmpty(item.mytime)) {
                    stvTime.setVisibility(View.GONE);
                } else {
                    stvTime.setVisibility(View.VISIBLE);
                    stvTime.setText(item.mytime);
                }
                ImageView sendHeader = helper.getView(R.id.iv_header_s);
                if (TextUtils.isEmpty(sendAvatarUrl))
                    x.image().bind(sendHeader, "assets://wx_send_header.jpeg", options);
                else
                    x.image().bind(sendHeader, sendAvatarUrl, options);
                break;
            case Wx_Sms.RECEIVE:
                TextView receiveText = helper.getView(R.id.tv_content_r);
                receiveText.setText(buildFaceSpans(receiveText, item.myContent));
                ImageView receiveHeader = helper.getView(R.id.iv_header_r);
                TextView rtvTime = helper.getView(R.id.tv_show_time_r);
                if (TextUtils.isEmpty(item.mytime)) {
                    rtvTime.setVisibility(View.GONE);
                } else {
                    rtvTime.setVisibility(View.VISIBLE);
                    rtvTime.setText(item.mytime);
                }
                if (TextUtils.isEmpty(receiveAvatarUrl))
                    x.image().bind(receiveHeader, "assets://wx_receive_header.jpeg", options);
                else
                    x.image().bind(receiveHeader, receiveAvatarUrl, options);
                break;
            // Time rows show only the time text, and unlike message rows they do not hide it when
            // it is empty.
            case Wx_Sms.TIME:
                TextView timeText = helper.getView(R.id.tv_show_time);
                timeText.setText(item.mytime);
                break;
            case Wx_Sms.SEND_IMG:
                // Image messages get 30dp rounded corners, auto-rotation and RGB_565 decoding, and
                // they bypass the memory cache.
                ImageOptions radiusOptions = new ImageOptions.Builder()
                        .setRadius(com.lcodecore.tkrefreshlayout.utils.DensityUtil.dp2px(mContext, 30.0F))
                        .setAutoRotate(true)
                        .setConfig(Bitmap.Config.RGB_565)
                        .setCrop(true)
                        .setUseMemCache(false)
                        .build();

                ImageView imageView = helper.getView(R.id.iv_send);

                // For this row type the message content is the image address, not text.
                x.image().bind(imageView, item.myContent, radiusOptions);

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The browser receives a one-image array opened at index 0.
                        ShareUtils.openImageBrowser(activity, 0, new String[]{item.myContent});
                    }
                });

                TextView imgTime = helper.getView(R.id.tv_show_time_s);
                if (TextUtils.isEmpty(item.mytime)) {
                    imgTime.setVisibility(View.GONE);
                } else {
                    imgTime.setVisibility(View.VISIBLE);
                    imgTime.setText(item.mytime);
                }

                ImageView imgIv = helper.getView(R.id.iv_header_s);
                if (TextUtils.isEmpty(sendAvatarUrl))
                    x.image().bind(imgIv, "assets://wx_send_header.jpeg", options);
                else
                    x.image().bind(imgIv, sendAvatarUrl, options);
                break;
            case Wx_Sms.RECEIVE_IMG:
                ImageView recImg = helper.getView(R.id.iv_rec);
                // These are the same options as for sent images, rebuilt on every bind.
                ImageOptions opt = new ImageOptions.Builder()
                        .setRadius(com.lcodecore.tkrefreshlayout.utils.DensityUtil.dp2px(mContext, 30.0F))
                        .setAutoRotate(true)
                        .setConfig(Bitmap.Config.RGB_565)
                        .setCrop(true)
                        .setUseMemCache(false)
                        .build();

                x.image().bind(recImg, item.myContent, opt);
                recImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShareUtils.openImageBrowser(activity, 0, new String[]{item.myContent});
                    }
                });


                // Received image rows reuse the receive avatar and time views with the same
                // empty-time and empty-URL fallbacks as received text.
                ImageView receiveImgHeader = helper.getView(R.id.iv_header_r);
                TextView rimgTime = helper.getView(R.id.tv_show_time_r);
                if (TextUtils.isEmpty(item.mytime)) {
                    rimgTime.setVisibility(View.GONE);
                } else {
                    rimgTime.setVisibility(View.VISIBLE);
                    rimgTime.setText(item.mytime);
                }

                if (TextUtils.isEmpty(receiveAvatarUrl))
                    x.image().bind(receiveImgHeader, "assets://wx_receive_header.jpeg", options);
                else
                    x.image().bind(receiveImgHeader, receiveAvatarUrl, options);
                break;
        }
    }



    // Replaces face tags with animated GIF spans, falling back to the static PNG
    private SpannableStringBuilder buildFaceSpans(final TextView view, String content){
        // The builder starts as a copy of the raw text, so text outside the tags is kept and each
        // span sits over its tag's characters.
        SpannableStringBuilder spans = new SpannableStringBuilder(content);
        // Matches tags such as #[face/png/f_static_012.png]#, with exactly three digits after the
        // prefix.
        String regex = "(\\#\\[face/png/f_static_)\\d{3}(.png\\]\\#)";
        Pattern p = Pattern.compile(regex);
        Matcher m =p.matcher(content);
        while(m.find()){
            String group = m.group();
            try{
                // Keeps only the three digits between the prefix and the suffix, so the example
                // tag opens face/gif/f012.gif from the assets.
                String gifText = "face/gif/f"+group.substring("#[face/png/f_static_".length(),group.length()-".png]#".length())+".gif";
                InputStream gif = mContext.getAssets().open(gifText);
                final GifSpan gifSpan = new GifSpan(new GifDrawable(gif, new GifDrawable.GifFrameCallback() {
                    @Override
                    public void onFrameUpdated() {
                        // Each new GIF frame redraws the TextView, which is what makes the span
                        // animate.
                        view.postInvalidate();
                    }
                }));
                // The span covers the whole tag from m.start() to m.end(), so the tag's text is
                // drawn as the image.
                spans.setSpan(gifSpan,m.start(),m.end(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                gif.close();
            }catch(Exception e){
                // Any failure with the GIF, such as a missing asset, falls back to the path inside
                // the tag. Stripping #[ and ]# from the example gives face/png/f_static_012.png.
                String pngText=group.substring("#[".length(),group.length()-"]#".length());
                try (InputStream png = mContext.getAssets().open(pngText)) {
                    // The try-with-resources closes the PNG stream. If this also fails, the tag
                    // stays as plain text and both errors are logged.
                    ImageSpan pngSpan = new ImageSpan(mContext, BitmapFactory.decodeStream(png));
                    spans.setSpan(pngSpan,m.start(),m.end(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                e.printStackTrace();
            }
        }
        return spans;
    }
}

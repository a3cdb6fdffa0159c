/*
 * Two-level expandable list for choosing the recording an incoming-call task uses, with playback
 * in place. Level-one rows either open the activity's audio picker or expand and collapse their
 * recordings. Level-two rows of voice type 1 show a formatted name, play their file through
 * playVoice, or save it as the task's record in SpHelper and close the activity. playVoice keeps
 * one MediaPlayer plus the path and icon of the current clip in fields, so tapping the playing
 * clip stops it and tapping another resets the old icon first.
 */
package com.torrivel.plus.adapter;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.torrivel.plus.R;
import com.torrivel.plus.activity.Incoming_Voice_Activity;
import com.torrivel.plus.bean.Incoming_Voice_Level1_Bean;
import com.torrivel.plus.bean.Incoming_Voice_Level2_Bean;
import com.torrivel.plus.db.IncomingTaskBean;
import com.torrivel.plus.util.SpHelper;
import com.torrivel.plus.util.StorageUtils;
import com.torrivel.plus.util.ToastUtils;

import java.io.File;
import java.util.List;

/**
 * 来电任务选择录音
 */
public class IncomingVoiceAdapter extends BaseMultiItemQuickAdapter<com.chad.library.adapter.base.entity.MultiItemEntity, BaseViewHolder> {
    /**
     * Only one player exists at a time. It is released and set to null on stop, on completion and
     * on a failed start.
     */
    private MediaPlayer mediaPlayer = null;
    /**
     * The image that now shows the playing icon; it is reset to the play icon when a different
     * clip starts.
     */
    private ImageView playingImage;
    /**
     * The path last started, compared with the tapped path to tell a stop tap from a switch to
     * another clip.
     */
    private String playingPath;
    private Incoming_Voice_Activity activity;

    public IncomingVoiceAdapter(Incoming_Voice_Activity activity, List<com.chad.library.adapter.base.entity.MultiItemEntity> data) {
        super(data);
        addItemType(1, R.layout.incoming_voice_item1);
        addItemType(2, R.layout.incoming_voice_item2);
        this.activity = activity;
    }

    @Override
    protected void convert(final BaseViewHolder helper, com.chad.library.adapter.base.entity.MultiItemEntity item) {
        switch (helper.getItemViewType()) {
            case 1:
                final Incoming_Voice_Level1_Bean level1Bean = (Incoming_Voice_Level1_Bean) item;
                helper.setText(R.id.tv_show, level1Bean.getTitle());
                // The arrow points down only when the row has children and is expanded.
                if (level1Bean.hasSubItem() && level1Bean.isExpanded()) {
                    helper.setImageResource(R.id.iv_arrow, R.drawable.arrow_bottom);
                } else {
                    helper.setImageResource(R.id.iv_arrow, R.drawable.arrow_right);
                }
                // This title marks the local-file row. Its subtitle shows the task's record name
                // only when that name starts with the (本地) prefix.
                if (level1Bean.getTitle().equals("从手机选择录音")) {
                    IncomingTaskBean bean = SpHelper.getTaskBean(activity);
                    if (bean.getRecordName().startsWith("(本地)")) {
                        helper.setText(R.id.tv_showSysVoice, bean.getRecordName());
                    } else {
                        helper.setText(R.id.tv_showSysVoice, "");
                    }
                    helper.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            activity.pickAudio();
                        }
                    });
                } else {
                    helper.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The position is read at click time because expanding and collapsing
                            // shift rows after bind.
                            int pos = helper.getAdapterPosition();
                            if (level1Bean.hasSubItem()) {
                                if (level1Bean.isExpanded()) {
                                    collapse(pos);
                                } else {
                                    expand(pos);
                                }
                            } else {
                                // A level-one row with no recordings only prompts the user to
                                // record first.
                                ToastUtils.show(activity, "请先录音");
                            }
                        }
                    });
                }

                break;
            case 2:
                final Incoming_Voice_Level2_Bean level2Bean = (Incoming_Voice_Level2_Bean) item;
                if (level2Bean.getVoiceType() == 1) {
                    String levelTitle;
                    // Sample names drop the (例) marker. Other names are sliced 4/2/2 and 2:2:2
                    // from their first 14 characters, so they need at least that many; for
                    // example, 12345678901234.amr shows as 1234/56/78, a tab, then 90:12:34.
                    if (level2Bean.getFileName().contains("(例)")) {
                        levelTitle = level2Bean.getFileName().replace("(例)", "");
                    } else {
                        String str = level2Bean.getFileName();
                        levelTitle = str.substring(0, 4) + "/" + str.substring(4, 6) + "/" + str.substring(6, 8) + "\t" +
                                str.substring(8, 10) + ":" + str.substring(10, 12) + ":" + str.substring(12, 14);
                    }
                    helper.getView(R.id.iv_play).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            playVoice((ImageView) v, StorageUtils.getVoiceDir(mContext) + File.separator + level2Bean.getFileName());
                            // All rows are rebound after playback starts or stops.
                            notifyDataSetChanged();
                        }
                    });
                    helper.setText(R.id.tv_show, levelTitle);
                    helper.getView(R.id.lin_mitem).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Saving stores the display title as the record name and the full file
                            // path, then refreshes and closes the activity; a failure is printed
                            // and the activity stays open.
                            try {
                                IncomingTaskBean bean = SpHelper.getTaskBean(mContext);
                                bean.setRecordName(levelTitle);
                                bean.setRecordPath(StorageUtils.getVoiceDir(mContext) + File.separator + level2Bean.getFileName());
                                SpHelper.saveTaskBean(mContext, bean);
                                activity.refresh();
                                activity.finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    if (level2Bean.isChecked()) {
                        helper.getView(R.id.iv_check).setVisibility(View.VISIBLE);
                    } else {
                        helper.getView(R.id.iv_check).setVisibility(View.INVISIBLE);
                    }
                }
                break;
            default:
                break;
        }
    }

    public void playVoice(final ImageView imageView, String path) {
        // Paths containing (例) skip the file check. Any other path must name an existing non-empty
        // file, or a toast shows and nothing plays.
        if (path.contains("(例)") || (path != null && new File(path).exists() && new File(path).length() > 0)) {

        } else {
            Toast.makeText(mContext, "文件不存在", Toast.LENGTH_SHORT).show();
            return;
        }

        if (mediaPlayer != null) {
            try {
                // A clip that is playing is stopped and released first. If it is the tapped clip,
                // its icon goes back to play and the method ends, so a second tap acts as stop.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                    try {
                        if (playingPath != null && playingPath.equals(path)) {
                            imageView.setImageResource(R.drawable.ldyy_play);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            imageView.setImageResource(R.drawable.record_lz2);
            // When switching clips, the previous row's icon is reset and this image becomes the
            // tracked one.
            if (playingPath == null || !playingPath.equals(path)) {
                if (playingImage != null) {
                    playingImage.setImageResource(R.drawable.ldyy_play);
                }
                playingImage = imageView;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        mediaPlayer = new MediaPlayer();
        try {
            // Sample "(例)" files lie in the same folder and play the same way.
            mediaPlayer.setDataSource(path);
            // prepare loads the source synchronously; a failure here is only printed.
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // On completion the icon resets, all rows rebind and the player is released, while
        // playingPath keeps the finished clip.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                try {
                    imageView.setImageResource(R.drawable.ldyy_play);
                    notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mediaPlayer.release();
                mediaPlayer = null;
            }
        });

        try {
            mediaPlayer.start();
            // playingPath changes only after start returns without throwing.
            playingPath = path;
        } catch (Exception e) {
            e.printStackTrace();
            if (mediaPlayer != null) {
                // After a failed start the player is released, so the next tap builds a new one.
                mediaPlayer.release();
                mediaPlayer = null;
            }
            Toast.makeText(mContext, "播放失败", Toast.LENGTH_LONG).show();
        }

    }
}

/*
 * Builds a hand-composed chat screen whose entries (text, images from camera or gallery, and time
 * separators) are Wx_Sms items appended to a ChatMessageAdapter. The conversation and its contact
 * details live in a QQBean, taken from a JSON intent extra, from the most recently changed
 * database row, or built new from intent extras. After every add or delete, the whole adapter list
 * is serialized with Gson into the bean and written through the xUtils DbManager. The receiveMode
 * flag decides whether new entries use the received or sent types. An emoji panel of asset images,
 * paged in a ViewPager with one dot per page, inserts image-spanned tags into the input, and a
 * Handler scrolls to the newest entry after keyboard, panel or input changes.
 */
package com.torrivel.plus.activity;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.torrivel.plus.R;
import com.torrivel.plus.adapter.ChatMessageAdapter;
import com.torrivel.plus.adapter.FaceAdapter;
import com.torrivel.plus.adapter.FacePagerAdapter;
import com.torrivel.plus.areachoice.wheel.reminder.TaskReminderHelper;
import com.torrivel.plus.bean.Wx_Sms;
import com.torrivel.plus.db.QQBean;
import com.torrivel.plus.fragment.MessageActionDialog;
import com.torrivel.plus.util.CameraHelper;
import com.torrivel.plus.util.DateUtils;
import com.torrivel.plus.util.DbConfigProvider;
import com.torrivel.plus.util.EmojiPanel;
import com.torrivel.plus.util.StorageUtils;
import com.torrivel.plus.util.TimeFormatter2;
import com.torrivel.plus.util.ToastUtils;
import com.torrivel.plus.util.UriUtil;
import com.torrivel.plus.widget.CheckSoftInputLayout;
import com.torrivel.plus.widget.MyEditText;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.DbManager;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_qchat)
public class Qchat_Activity extends BaseFragmentActivity {


  @ViewInject(R.id.et_input)
  MyEditText input;
  @ViewInject(R.id.tv_send)
  TextView sendButton;
  @ViewInject(R.id.iv_input_show)
  View showInputButton;
  @ViewInject(R.id.tv_name)
  TextView nameView;
  @ViewInject(R.id.tv_state)
  TextView stateView;
  @ViewInject(R.id.lv_list)
  RecyclerView chatList;
  @ViewInject(R.id.image_face)
  ImageView faceButton;
  @ViewInject(R.id.iv_bottom)
  ImageView bottomImage;
  @ViewInject(R.id.lin_image_face)
  LinearLayout faceLayout;
  @ViewInject(R.id.chat_face_container)
  RelativeLayout faceContainer;
  @ViewInject(R.id.lin_bottom_qq)
  LinearLayout bottomQqLayout;
  @ViewInject(R.id.face_viewpager)
  ViewPager facePager;
  @ViewInject(R.id.mRootLayout)
  CheckSoftInputLayout rootLayout;

  /**
   * Holds one dot per emoji page; child index equals page index, which onPageSelected relies on.
   */
  @ViewInject(R.id.face_dots_container)
  private LinearLayout dotsContainer;
  private EmojiPanel emojiPanel;
  /**
   * A page has 6 × 4 = 24 grid cells; the last cell is always the delete key, so each page shows
   * 23 faces.
   */
  private int  faceColumns  = 6;
  private int faceRows = 4;
  /**
   * Asset file names listed under face/png, in listing order, with the delete icon removed; page
   * count and page contents are both derived from this list.
   */
  private List<String> faceNames;
  /**
   * Grid views in page order, handed to FacePagerAdapter; index i is page i.
   */
  private List<View> pageViews = new ArrayList<>();
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    init();
  }

  @Override
  public void initViews() {
    // loadFaceNames has to run before initFaceDots, because getPageCount and createFacePage read
    // faceNames.
    loadFaceNames();
    initTimePicker();
    bottomImage.setImageResource(R.drawable.qq_chat_bottom);
      facePager.setOnPageChangeListener(new PageChangeListener());
    //添加表情页
    initFaceDots();

    // The panel listener only swaps the face button icon and queues a scroll to the last message;
    // both callbacks do the same scroll.
    emojiPanel = new EmojiPanel(this, input, faceContainer, faceLayout, chatList);
    emojiPanel.setPanelListener(new EmojiPanel.PanelListener() {
      @Override
      public void onShowPanel() {
        Log.e("显示面板", "onShowEmojiPanel");
          faceButton.setImageResource(R.drawable.qq_b5_selected);
          // The scroll is queued 100 ms later and then reaches handleMessage as message 0, so it
          // runs after the panel change rather than inside this callback.
          handler.postDelayed(new Runnable() {
              @Override
              public void run() {
                  handler.sendEmptyMessage(0);

              }
          },100);

      }

      @Override
      public void onHidePanel() {
          Log.e("隐藏面板", "onHideEmojiPanel");
          faceButton.setImageResource(R.drawable.qq_b5);
          handler.postDelayed(new Runnable() {
              @Override
              public void run() {
                  handler.sendEmptyMessage(0);

              }
          },100);

      }
  });
  }

  @Override
  public void initData() {

    // Returning false leaves the touch unconsumed, so the edit text still handles focus and cursor
    // placement; the listener only adds a delayed scroll.
    input.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
          handler.postDelayed(new Runnable() {
              @Override
              public void run() {
                  handler.sendEmptyMessage(0);

              }
          },100);
        return false;
      }
    });
    input.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);

            }
        },100);
      }
    });
    input.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
          // Trimming means whitespace-only input counts as empty, so the send button stays
          // disabled for it.
          if (TextUtils.isEmpty(input.getText().toString().trim())) {
              sendButton.setEnabled(false);
              showInputButton.setVisibility(View.GONE);
          } else {
              sendButton.setEnabled(true);
              // On the test channel the method returns before showInputButton is made visible, so
              // that button stays hidden there.
              if (new TaskReminderHelper(activity).isTestChannel()) {
                  return;
              }
              showInputButton.setVisibility(View.VISIBLE);
          }
      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    });

      // Resizes of the root layout stand in for keyboard show and hide, and both keep the newest
      // message in view.
      rootLayout.setOnResizeListener(new CheckSoftInputLayout.ResizeListener() {

          @Override
          public void onResize(int x, int y, int oldX, int oldY) {

              // An old height of 0 means the first layout pass, not a keyboard change, so it is
              // ignored.
              if (oldY == 0) {
                  return;
              }

              // A width change is not treated as a keyboard event, so only pure height changes go
              // on.
              if (x != oldX) {
                  return;
              }

              // A smaller height means the keyboard appeared and a larger one means it went away;
              // both scroll to the last item, and equal heights do nothing.
              if (y < oldY) {
                  // show
                  if (chatAdapter.getItemCount() > 0) {
                      chatList.smoothScrollToPosition(chatAdapter.getItemCount() - 1);
                  }
              } else if (y > oldY) {
                  // hide
                  if (chatAdapter.getItemCount() > 0) {
                      chatList.smoothScrollToPosition(chatAdapter.getItemCount() - 1);
                  }
              }
          }
      });
  }
  @Event(value = { R.id.iv_back, R.id.iv_change_mode, R.id.iv_more,R.id.lin_camera, R.id.tv_send, R.id.lin_photo })
  private void setClick(View view) {
    switch (view.getId()) {
      case R.id.iv_back:
        handleBack();
        break;
      case R.id.iv_change_mode:
        //切换发送模式
          if (receiveMode) {
              ToastUtils.showShortToast(this, "切换到发送模式");
              receiveMode = false;
          } else {
              ToastUtils.showShortToast(this, "切换到接收模式");
              receiveMode = true;
          }
        break;
      case R.id.iv_more:
          timePicker.show(getSupportFragmentManager(), "TimePickerDialog");
        break;

      case R.id.lin_photo:
        // The gallery picker uses request code 52, which onActivityResult resolves to a file path
        // through UriUtil.
        Intent intent = new Intent();
                  /* 开启Pictures画面Type设定为image */
        intent.setType("image/*");
                  /* 使用Intent.ACTION_GET_CONTENT这个Action */
        intent.setAction(Intent.ACTION_GET_CONTENT);
                  /* 取得相片后返回本画面 */
        startActivityForResult(intent, 52);
        break;

      case R.id.lin_camera:
          // The file name is the timestamp followed by a random int, which may be negative, for
          // example 20240101120000-123456.jpg. The path is kept in cameraPath for request code 51.
          cameraPath = StorageUtils.getRootDir() + File.separator + DateUtils.formatNow("yyyyMMddHHmmss") + new Random().nextInt() + ".jpg";
          CameraHelper.takePhoto(this, 51, cameraPath);

        break;
      case R.id.tv_send:
          // The send button is enabled only for non-blank input, so the stored text is never empty
          // or whitespace only. It is stored untrimmed, with any face tags as plain text.
          Wx_Sms wx_sms = new Wx_Sms(receiveMode ? Wx_Sms.RECEIVE : Wx_Sms.SEND);
          wx_sms.myContent = input.getText().toString();
          chatAdapter.addData(wx_sms);
          input.setText("");
          input.requestFocus();
          if (chatAdapter.getItemCount() > 0) {
              chatList.smoothScrollToPosition(chatAdapter.getItemCount() - 1);
          }
          // The whole current list is re-serialized each time rather than appended, so the stored
          // JSON always mirrors the adapter after the change.
          qqBean.setQqsmslist(getGson().toJson(chatAdapter.getData()));
          saveQqBean();
        break;
      default:
        break;
    }
  }

    /**
     * Set when the camera is launched and read back in onActivityResult for request code 51; the
     * result handler has no other way to learn the path.
     */
    String cameraPath;
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {

                 // A cancelled camera or gallery adds nothing.
                 if (resultCode == RESULT_OK) {
              try {
                  // Both sources share one entry whose content is a local file path; receiveMode
                  // picks the image type.
                  Wx_Sms wx_sms = new Wx_Sms(receiveMode ? Wx_Sms.RECEIVE_IMG : Wx_Sms.SEND_IMG);
                  if (requestCode == 51) {
                      wx_sms.myContent=  cameraPath;


                    }else if (requestCode == 52){
                          // A gallery Uri that cannot be mapped to an existing local file stops
                          // here with its own toast, before the shared existence check.
                          String filePath = UriUtil.getPath(activity, data.getData());
                          if ((filePath == null) || (!new File(filePath).exists())) {
                              Toast.makeText(activity, "图片在本地不存在", Toast.LENGTH_SHORT).show();
                              return;
                          }
                          wx_sms.myContent = filePath;
                  }

                  // A second existence check covers the camera path, which is only a planned
                  // location until the camera writes to it.
                  if (new File(wx_sms.myContent).exists()) {
                      chatAdapter.addData(wx_sms);
                      if (chatAdapter.getItemCount() > 0) {
                          chatList.smoothScrollToPosition(chatAdapter.getItemCount() - 1);
                      }
                      qqBean.setQqsmslist(getGson().toJson(chatAdapter.getData()));
                      saveQqBean();
                  }else{
                      showToast("图片不存在");
                  }

              } catch (Exception e) {
                  e.printStackTrace();
                  showToast("图片不存在");
              }

          }
      }

    private void handleBack() {
        // backToQq comes from the bean's backqq flag; when it is set, leaving launches the
        // external app and finishes without the exit animation.
        if (backToQq) {
            startQq();
            finish();
        } else {
            finishWithAnimation();
        }

    }

  ChatMessageAdapter chatAdapter;
    com.jzxiang.pickerview.TimePickerDialog timePicker;
    QQBean qqBean;
    DbManager db;
  @Override
  public void initListeners() {
    // There are three sources in priority order: a JSON bean in the "QQBean" extra; otherwise,
    // when there is no "hyname" extra, the latest saved bean; otherwise a new bean built from the
    // extras.
    String bean = getIntent().getStringExtra("QQBean");
    if (TextUtils.isEmpty(bean)) {
        if (TextUtils.isEmpty(getIntent().getStringExtra("hyname"))) {
            if (db == null) {
                db = x.getDb(DbConfigProvider.getDaoConfig());
            }
            try {
                // Ordering by changeTime descending works as time order because the fixed-width
                // "yyyy-MM-dd HH:mm:ss" strings sort lexicographically; for example, "2023-09-30
                // 23:59:59" sorts before "2023-10-01 00:00:00".
                qqBean = db.selector(QQBean.class).orderBy("changeTime", true).findFirst();
                if (qqBean==null){
                    showToast("还没有聊天记录");
                }else{
                    // Only the in-memory bean is stamped here; the new changeTime reaches the
                    // database on the next saveQqBean.
                    qqBean.setChangeTime(DateUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
                    messages = getGson().fromJson(qqBean.getQqsmslist(), new TypeToken<List<Wx_Sms>>() {
                    }.getType());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // A new conversation keeps messages as the empty list it was given at field creation,
            // and it is not stored until the first entry is saved.
            qqBean =new QQBean();
            qqBean.setCreateTime(DateUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
            qqBean.setChangeTime(DateUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
            qqBean.setBackqq(getIntent().getBooleanExtra("sw_back_wx", false));
            qqBean.setQqavatar(getIntent().getStringExtra("currentPath_wx"));
            qqBean.setQqhyavatar(getIntent().getStringExtra("currentPath_wxhy"));
            qqBean.setHyname(getIntent().getStringExtra("hyname"));
            qqBean.setOnlineState(getIntent().getStringExtra("onlineState"));
        }


    } else {
        qqBean = getGson().fromJson(bean, QQBean.class);
        qqBean.setChangeTime(DateUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
        messages = getGson().fromJson(qqBean.getQqsmslist(), new TypeToken<List<Wx_Sms>>() {
        }.getType());
    }
    // This catches both an empty database and a failed query; the screen cannot work without a
    // bean, so it closes.
    if (qqBean==null){
        ToastUtils.showLongToast(activity,"请添加聊天");
        finish();
        return;
    }
    nameView.setText(qqBean.getHyname());
    // A blank online state hides the status line instead of showing empty text.
    if (TextUtils.isEmpty(qqBean.getOnlineState())) {
        stateView.setVisibility(View.GONE);
    } else {
        stateView.setText(qqBean.getOnlineState());
    }
    backToQq = qqBean.isBackqq();
    // chatAdapter is created here, and the handler, the resize listener and every send path read
    // it, so none of them may run before this line.
    chatAdapter =  new ChatMessageAdapter(activity, messages, qqBean.getQqhyavatar(), qqBean.getQqavatar());
    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    chatList.setLayoutManager(layoutManager);
    chatList.setAdapter(chatAdapter);
        try {
            if (chatAdapter.getItemCount() > 0) {
                // On open the list jumps straight to the last entry, while later additions use
                // smooth scrolling.
                layoutManager.scrollToPositionWithOffset(chatAdapter.getItemCount() - 1, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 长按消息弹出删除/复制对话框
        chatAdapter.setOnItemLongClickListener(new com.chad.library.adapter.base.BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position) {
                // A new dialog is built for each long press, and both listeners capture this
                // press's position.
                final MessageActionDialog dialog = new MessageActionDialog();
                dialog.setDeleteListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The removed item is taken from the adapter's own list, before the dialog
                        // closes, and the remaining list is saved.
                        adapter.remove(position);
                        qqBean.setQqsmslist(getGson().toJson(chatAdapter.getData()));
                        saveQqBean();
                        dialog.dismissAllowingStateLoss();
                    }
                });
                dialog.setCopyListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Image entries hold a file path in myContent, so copying one puts the
                        // path on the clipboard.
                        Wx_Sms item = (Wx_Sms) adapter.getItem(position);
                        dialog.dismissAllowingStateLoss();
                        if (TextUtils.isEmpty(item.myContent)) {
                            showToast("复制内容为空");
                            return;
                        }
                        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        // 将文本内容放到系统剪贴板里。
                        cm.setPrimaryClip(ClipData.newPlainText("text", item.myContent));
                        showToast("已复制到粘贴板");
                    }
                });
                dialog.show(getFragmentManager(), "Message_Action_Dialog_Fragment");
                // Returning false reports the long click as not consumed.
                return false;
            }
        });


    // On the test channel the screen is restyled with dark backgrounds, and the more, phone and
    // status icons plus the bottom bar are hidden.
    if (new TaskReminderHelper(activity).isTestChannel()) {
        sendButton.setBackgroundColor(Color.DKGRAY);
        findViewById(R.id.rel_qq_top).setBackgroundColor(Color.DKGRAY);
        findViewById(R.id.lin_qqbg).setBackgroundResource(R.drawable.calling_vivo_bg);
        ((TextView) findViewById(R.id.tv_name)).setTextColor(Color.WHITE);
        findViewById(R.id.iv_more).setVisibility(View.INVISIBLE);
        findViewById(R.id.iv_phone).setVisibility(View.INVISIBLE);
        findViewById(R.id.iv_showqqstate).setVisibility(View.INVISIBLE);
        bottomQqLayout.setVisibility(View.GONE);
    }

  }

  private void initFaceDots() {
      // Each page gets a grid view and a matching 20 dp dot. The first dot is then selected, which
      // requires faceNames to give at least one page.
      for (int i = 0; i < getPageCount(); i++) {
          // 创建一个ViewPager页对应的视图
          View pageView = createFacePage(i);
          pageViews.add(pageView);
          ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(com.lcodecore.tkrefreshlayout.utils.DensityUtil.dp2px(activity, 20.0F),
                  com.lcodecore.tkrefreshlayout.utils.DensityUtil.dp2px(activity, 20.0F));
          // 添加ViewPager页标的点，id根据位置顺序
          dotsContainer.addView(createDotView(i), layoutParams);

      }
      // 初始化表情页适配器
      FacePagerAdapter pagerAdapter = new FacePagerAdapter(pageViews);
      // 绑定Adapter
      facePager.setAdapter(pagerAdapter);
      // 默认选中第一页的小点
      dotsContainer.getChildAt(0).setSelected(true);
  }

      private View createFacePage(int page) {
          View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.face_gridview, null);
          GridView gridview = view.findViewById(R.id.chart_face_gv);
          List<String> data = new ArrayList<>();
          // Page p covers faces [p·23, min((p+1)·23, size)). With 50 faces, page 2 covers indexes
          // 46 to 49, four faces plus the delete key.
          List<String> subList = faceNames.subList(page * (faceColumns * faceRows - 1),
                  ((page + 1) * (faceColumns * faceRows - 1) > faceNames.size()) ? faceNames.size() : ((page + 1) * (faceColumns * faceRows - 1)));
          data.addAll(subList);
          // The delete key is appended after the faces, so on a short last page it sits right
          // after the last face, not in the final cell.
          data.add("emotion_del_normal.png");

          FaceAdapter faceAdapter = new FaceAdapter(data, this);
          gridview.setAdapter(faceAdapter);
          gridview.setNumColumns(faceColumns);
          // 单击表情执行的操作
          gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
              @Override
              public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                  try {
                      // The click handler reads the cell's second child as the text holding the
                      // asset name; any layout mismatch is caught and ignored.
                      LinearLayout linear = (LinearLayout) view;
                      TextView textView = (TextView) linear.getChildAt(1);
                      if (!textView.getText().toString().contains("emotion_del_normal")) {
                          insertText(buildFaceSpan(textView.getText().toString()));
                      } else {
                          deleteText();
                      }
                  } catch (Exception e) {
                      e.printStackTrace();
                  }
              }
          });
          return gridview;
      }

      private SpannableStringBuilder buildFaceSpan(String item) {
          SpannableStringBuilder spannableString = new SpannableStringBuilder();
          Bitmap bitmap = null;
          try {
              // The editable text stores "#[name]#" with an ImageSpan over the whole tag, so the
              // field shows the picture while getText() still yields the tag text.
              String imageTag = "#[" + item + "]#";
              spannableString.append(imageTag);
              // The tag is appended before the asset is opened, so if opening or decoding fails,
              // the plain tag text is returned without an image.
              InputStream in = getAssets().open(item);
              bitmap = BitmapFactory.decodeStream(in);
              in.close();
              ImageSpan span = new ImageSpan(this, bitmap);
              int spanLen = spannableString.length();
              spannableString.setSpan(span, spanLen - imageTag.length(), spanLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
          } catch (Exception e) {
              e.printStackTrace();
          }

          return spannableString;
      }

      private void insertText(CharSequence text) {
          // Any selection is removed first; the insert then goes at the collapsed cursor, where
          // the selection used to start.
          int start = Selection.getSelectionStart(input.getText());
          int end = Selection.getSelectionEnd(input.getText());
          if (start != end) {
              input.getText().replace(start, end, "");
          }

          int index = Selection.getSelectionEnd(input.getText());
          input.getText().insert(index, text);

      }

      private void deleteText() {
          // With a selection the selected range is deleted; otherwise, at the cursor, either one
          // whole face tag or one character is deleted. A cursor at 0 does nothing.
          if (input.getText().length() != 0) {
              int end = Selection.getSelectionEnd(input.getText());
              int start = Selection.getSelectionStart(input.getText());
              if (end <= 0) {
                  return;
              }
              if (end == start) {
                  // The sample tag is used only for its length, 29 characters, which is exactly
                  // how much is removed when a tag ends at the cursor.
                  if (isFaceTagBefore(end)) {
                      String faceTag = "#[face/png/f_static_000.png]#";
                      input.getText().delete(end - faceTag.length(), end);
                      return;
                  }
                  input.getText().delete(end - 1, end);
              } else {
                  input.getText().delete(start, end);
              }
          }
      }

      // 判断删除键前是否是表情标签
      private boolean isFaceTagBefore(int end) {
          // Looks only at the 29 characters right before the cursor and needs them to match a
          // face/png/f_static_ tag with exactly three digits. Shorter text cannot match.
          String editStr = input.getText().toString().substring(0, end);
          String faceTag = "#[face/png/f_static_000.png]#";
          if (editStr.length() < faceTag.length()) {
              return false;
          }
          String sub = editStr.substring(editStr.length() - faceTag.length(), editStr.length());
          // 用正则表达式匹配标签
          Pattern pattern = Pattern.compile("(\\#\\[face/png/f_static_)\\d{3}(.png\\]\\#)");
          Matcher matcher = pattern.matcher(sub);
          return matcher.matches();
      }


      private ImageView createDotView(int id) {
          // 创建点的图标
          View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dot_image, null);
          ImageView faceDot = view.findViewById(R.id.face_dot);

              // The dot's id is set to the page index, but page selection finds dots by child
              // position instead.
              faceDot.setId(id);


          return faceDot;
      }

      // 根据表情总数计算表情页数
      private int getPageCount() {
          // This is a ceiling division by 23: 46 faces give 2 pages, and 47 faces give 3.
          int count = faceNames.size();
          int pageCount = (count % (faceColumns * faceRows - 1) == 0) ? count / (faceColumns * faceRows - 1) : count
                  / (faceColumns * faceRows - 1) + 1;
          return pageCount;
      }

      private void loadFaceNames() {
          try {
              faceNames = new ArrayList<>();
              // Name order follows whatever the asset manager returns. On an exception faceNames
              // stays the empty list assigned above.
              String[] names = getAssets().list("face/png");
              for (int i = 0; i < names.length; i++) {
                  faceNames.add(names[i]);
              }
              // The delete icon is taken out of the face list because createFacePage adds it
              // itself as each page's last cell.
              faceNames.remove("emotion_del_normal.png");// 删除
          } catch (Exception e) {
              e.printStackTrace();
          }
      }
      /**
       * Picking a time adds a type 3 message carrying the formatted time, scrolls to it and saves
       * the list.
       */
      private void initTimePicker() {
          timePicker = new com.jzxiang.pickerview.TimePickerDialog.Builder()
                  .setTitleStringId("添加发送时间")
                  .setCyclic(false)
                  .setThemeColor(getResources().getColor(R.color.colorPrimaryDark))
                  .setType(com.jzxiang.pickerview.data.Type.ALL).setCallBack(new com.jzxiang.pickerview.listener.OnDateSetListener() {
                      @Override
                      public void onDateSet(com.jzxiang.pickerview.TimePickerDialog timePickerView, long millSeconds) {
                          // Time entries carry their text in mytime rather than myContent,
                          // formatted by TimeFormatter2 from the picked milliseconds.
                          Wx_Sms wx_sms = new Wx_Sms(Wx_Sms.TIME);
                          wx_sms.mytime = TimeFormatter2.formatTime(millSeconds);
                          chatAdapter.addData(wx_sms);
                          if (chatAdapter.getItemCount() > 0) {
                              chatList.smoothScrollToPosition(chatAdapter.getItemCount() - 1);
                          }
                          qqBean.setQqsmslist(getGson().toJson(chatAdapter.getData()));
                          saveQqBean();
                      }
                  }).build();
      }


      /**
       * False by default, so new entries are sent-type until the mode button is pressed.
       */
      private boolean receiveMode = false;

      private void startQq() {
          try {
              // Launches a fixed package's splash activity in a new task, with the launcher
              // category. If the app is absent, the ActivityNotFoundException becomes a toast and
              // handleBack still finishes.
              Intent intent = new Intent(Intent.ACTION_MAIN);
              ComponentName cmp = new ComponentName("com.tencent.mobileqq",
                      "com.tencent.mobileqq.activity.SplashActivity");
              intent.addCategory("android.intent.category.LAUNCHER");
              intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              intent.setComponent(cmp);
              startActivity(intent);
          } catch (ActivityNotFoundException e) {
              ToastUtils.showLongToast(activity, "您手机没有安装QQ，请安装后使用该功能");
          }
      }

      List<Wx_Sms> messages = new ArrayList<>();
      boolean backToQq = false;
      /**
       * Every message, whatever its what value, scrolls to the last adapter item; the delayed
       * posts above send message 0 to reach it.
       */
      Handler handler = new Handler(new Handler.Callback() {
          @Override
          public boolean handleMessage(Message message) {
              if (chatAdapter.getItemCount() > 0) {
                  chatList.smoothScrollToPosition(chatAdapter.getItemCount() - 1);
              }
              return false;
          }
      });


    public void init(){

    }
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
      // The back key is consumed so it follows the same path as the back icon, including the
      // optional external launch.
      if (keyCode==KeyEvent.KEYCODE_BACK) {
          handleBack();
          return true;
      }
    return super.onKeyDown(keyCode, event);
  }
  /**
   * The DbManager is created lazily and shared with initListeners. saveOrUpdate writes the whole
   * bean, and failures are only logged.
   */
  private void saveQqBean() {
      if (db == null) {
          db = x.getDb(DbConfigProvider.getDaoConfig());
      }
      try {
          db.saveOrUpdate(qqBean);
      } catch (Exception e) {
          e.printStackTrace();
      }
  }
      /**
       * Keeps exactly one dot selected, the one at the current page's child index.
       */
      class PageChangeListener implements ViewPager.OnPageChangeListener {
          @Override
          public void onPageScrolled(int arg0, float arg1, int arg2) {
          }
          @Override
          public void onPageSelected(int position) {
              // 更新小点位置
              for (int i = 0; i < dotsContainer.getChildCount(); i++) {
                  dotsContainer.getChildAt(i).setSelected(false);
              }
              dotsContainer.getChildAt(position).setSelected(true);
          }

          @Override
          public void onPageScrollStateChanged(int arg0) {
          }
      }

      @Override
      protected void onPause() {
          super.onPause();
          // Hiding the keyboard on pause keeps it from staying open over the next screen.
          hideSoftKeyboard();
      }
}

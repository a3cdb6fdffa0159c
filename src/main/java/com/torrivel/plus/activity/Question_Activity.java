/*
 * Collects feedback text. When the title-bar action is tapped with at least 20 characters, it
 * saves the text as a "Feedback" object with the AVObject cloud library and closes once the save
 * succeeds.
 */
package com.torrivel.plus.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.SaveCallback;
import com.torrivel.plus.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_question)
public class Question_Activity extends BaseFragmentActivity {

  @ViewInject(R.id.et_content)
  EditText contentEdit;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void initViews() {

  }

  @Override
  public void initData() {
    titleBar.getAction().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Length counts every character, including spaces, so 20 spaces pass; empty text is
        // already rejected by the length test, since 0 is less than 20.
        if (TextUtils.isEmpty(contentEdit.getText().toString()) || contentEdit.getText().toString().length() < 20) {
          showToast("请填写不少于20字的反馈内容");
          return;
        }
        submitFeedback();

      }
    });
  }

  @Event(value = {})
  private void setClick(View view) {
    switch (view.getId()) {
      default:
        break;
    }
  }

  public void submitFeedback() {
    AVObject feedback = new AVObject("Feedback");
    feedback.put("orderNum", "YOUR_ORDER_NUM");
    feedback.put("content", contentEdit.getText().toString());
    // The save runs in the background. Only a null exception shows success, hides the keyboard and
    // finishes; on failure nothing is shown and the screen stays open with its text.
    feedback.saveInBackground(new SaveCallback() {
      @Override
      public void done(AVException e) {
        if (e == null) {
          showToast("反馈成功");
          hideSoftKeyboard();
          finish();
        }
      }
    });

  }

  @Override
  public void initListeners() {

  }
}

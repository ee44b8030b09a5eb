/*
 * A modal dialog that shows a prompt with a close button, which stays disabled while it counts
 * down the seconds. At zero the button shows closeTextResId and becomes enabled. Back presses and
 * outside touches do not cancel the dialog, so that button is the only way to close it.
 */
package com.nordevel.android.fiigame.v2.View;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.nordevel.android.fiigame.v2.R;

import java.util.concurrent.atomic.AtomicInteger;

public class CountdownPromptDialog extends Dialog {

  private static final long ONE_SECOND = 1_000;

  private Button btnClose;

  public CountdownPromptDialog(@NonNull Context context, final int countdownInSec, int promptTextResId, final int closeTextResId, final View.OnClickListener closeListener) {
    super(context);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.dialog_countdown_prompt);
    setCancelable(false);
    setCanceledOnTouchOutside(false);

    TextView tvPrompt = (TextView) findViewById(R.id.tv_prompt);
    tvPrompt.setText(promptTextResId);

    btnClose = (Button) findViewById(R.id.btn_close);
    btnClose.setEnabled(false);
    btnClose.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The optional listener runs before dismiss; with null the button only dismisses.
        if (closeListener != null) {
          closeListener.onClick(v);
        }

        dismiss();
      }
    });

    // Trace for 3: shows "3" now (counter 2), then "2", then "1" (counter 0), and at 3 s the close
    // text. For 0 it shows "0" and enables after one second.
    final AtomicInteger counter = new AtomicInteger(countdownInSec);
    btnClose.setText(String.valueOf(counter.getAndDecrement()));
    btnClose.postDelayed(new Runnable() {
      @Override
      public void run() {
        if (counter.get() <= 0) {
          // finish counting down
          btnClose.setText(closeTextResId);
          btnClose.setEnabled(true);
        } else {
          btnClose.setText(String.valueOf(counter.getAndDecrement()));
          btnClose.postDelayed(this, ONE_SECOND);
        }
      }
    }, ONE_SECOND);
  }
}

/*
 * Builds a loading popup in code with no layout resource. It has a centred spinner above a white
 * message, on a dark, partly see-through panel.
 */
package com.cyvevio.d5.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

public class DialogUtil {

    /**
     * 加载中弹窗：转圈加提示文字，调用者用 showAtLocation 显示、dismiss 关闭
     */
    public static PopupWindow createLoadingDialog2(Context context, String msg) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(40, 40, 40, 40);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(msg);
        text.setTextColor(Color.WHITE);
        layout.addView(text);
        // Sized to its content and not focusable, so it does not take key focus from the screen
        // behind it.
        PopupWindow popup = new PopupWindow(layout, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, false);
        // The high byte 0xAA is the alpha, so the black panel lets some of the screen show
        // through.
        popup.setBackgroundDrawable(new ColorDrawable(0xAA000000));
        return popup;
    }
}

/*
 * Shows a small in-app message window with one text and one button, laid out in code from values
 * passed in intent extras. onCreate reads the extras before building the layout, because
 * buildLayout depends on the fields they set. A pure message gives an OK button that just closes
 * the window. Any other message gives an install button that first reports the click, with the
 * target package and URL, through ClickReporter and then closes.
 */
package dalsaria.hangzhou.youmengpushhelper.push;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dalsaria.hangzhou.youmengpushhelper.R;
import dalsaria.hangzhou.youmengpushhelper.util.ClickReporter;
import dalsaria.hangzhou.youmengpushhelper.util.LayoutUtil;
import dalsaria.hangzhou.youmengpushhelper.util.ScreenAdapter;
import dalsaria.hangzhou.youmengpushhelper.util.TextSizeUtil;

/**
 * 显示消息的小窗口Activity，
 * 显示数据通过Intent传入
 */
public class YouMengMessageActivity extends Activity {

    private RelativeLayout rootLayout;
    private RelativeLayout contentLayout;
    /**
     * When true, url and packageName stay null because they are never read from the intent.
     */
    private boolean pureMessage = false;
    private String messageText;
    private String url;
    private String packageName;


    /**
     * 读取Extras内容
     */
    private void loadIntentExtras() {
        // A missing flag counts as false, so the intent is treated as an install message.
        pureMessage = getIntent().getBooleanExtra("isPureMessage", false);
        messageText = getIntent().getStringExtra("text");
        if (!pureMessage) {
            url = getIntent().getStringExtra("url");
            packageName = getIntent().getStringExtra("packageName");
        }
    }


    private void buildLayout() {

        //建立根布局
        rootLayout = new RelativeLayout(this);
        // The root is fixed at 1920x1080 whatever the screen size, and every child position below
        // is given in that coordinate space.
        setContentView(rootLayout, new FrameLayout.LayoutParams(1920, 1080));

        //中间消息窗口
        contentLayout = new RelativeLayout(this);
        contentLayout.setBackgroundResource(R.drawable.message_bg);
        rootLayout.addView(contentLayout, LayoutUtil.createLayoutParams(566, 298, 788, 485, true));

        //消息内容
        TextView txtShow = new TextView(this);
        contentLayout.addView(txtShow, LayoutUtil.createLayoutParams(0, 80, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.FILL_PARENT, true));
        txtShow.setText(messageText);
        txtShow.setTextColor(getResources().getColor(R.color.font_white));
        TextSizeUtil.setTextSize(txtShow, 38);
        txtShow.setPadding(20, 20, 20, 20);
        txtShow.setGravity(Gravity.CENTER_HORIZONTAL);
        txtShow.setTypeface(Typeface.DEFAULT_BOLD);

        //按钮
        Button btnOk = new Button(this);
        contentLayout.addView(btnOk, LayoutUtil.createLayoutParams(258, 321, 270, 86, true));
        btnOk.setBackgroundResource(R.drawable.button_bg);
        // The button label follows the mode, "确定" for a pure message and "安装" otherwise.
        if (pureMessage) {
            btnOk.setText("确定");
        } else {
            btnOk.setText("安装");
        }
        btnOk.setTextColor(getResources().getColor(R.color.font_white));
        btnOk.setTypeface(Typeface.DEFAULT_BOLD);
        TextSizeUtil.setTextSize(btnOk, 36);
        btnOk.setGravity(Gravity.CENTER);
        // Gives the button initial focus, so a select key press triggers it without first moving
        // focus.
        btnOk.requestFocus();
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!pureMessage) {
                    // The click time goes as milliseconds turned into a string.
                    ClickReporter.getInstance().handleClick(YouMengMessageActivity.this, packageName, url, System.currentTimeMillis() + "", false);
                }
                // Runs in both modes, after the report in install mode.
                YouMengMessageActivity.this.finish();
            }
        });


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before anything reads the extras or builds views.
        ScreenAdapter.init(this);
        loadIntentExtras();
        buildLayout();
    }


}

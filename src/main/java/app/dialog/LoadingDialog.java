/*
 * Shows a non-cancelable, translucent, square dialog with a message and an icon that spins
 * continuously. Layout, size and the animation are set up in onCreate, which runs the first time
 * the dialog is shown, not in the constructor. dismiss stops the animation and then closes the
 * dialog, so it relies on onCreate having run first.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.fix.FixService.R;

/**
 * 加载对话框
 */
public class LoadingDialog extends Dialog {

    public String message;
    public int iconRes;
    public RotateAnimation rotateAnimation;

    public LoadingDialog(Context context, String message, int iconRes) {
        // The LoadingDialog style resource supplies the window theme.
        super(context, R.style.LoadingDialog);
        this.message = message;
        this.iconRes = iconRes;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("LoadingDialog", "onCreate: ");
        // Must come before the findViewById calls below, which would otherwise find no views.
        setContentView(R.layout.custom_loaddialog);
        //通过窗口管理类，获取屏幕大小
        WindowManager windowManager = getWindow().getWindowManager();
        //获取屏幕的宽
        int width = windowManager.getDefaultDisplay().getWidth();
        //获取窗口的布局
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        //透明度
        layoutParams.alpha = 0.3f;
        //宽为屏幕宽度的一半
        layoutParams.width = width/2;
        //高与宽相同，呈正方形
        layoutParams.height = width/2;
        //修改后重新设置
        getWindow().setAttributes(layoutParams);
        //设置为返回键无效
        setCancelable(false);

        TextView tv_loading = findViewById(R.id.tv_loading);
        ImageView iv_loading = findViewById(R.id.iv_loading);

        tv_loading.setText(message);
        iv_loading.setImageResource(iconRes);

        //设置旋转动画
        iv_loading.measure(0, 0);
        rotateAnimation = new RotateAnimation(0f, 360f,
                iv_loading.getMeasuredWidth()/2, iv_loading.getMeasuredHeight()/2);
        //匀速转动
        rotateAnimation.setInterpolator(new LinearInterpolator());
        //1秒旋转一次
        rotateAnimation.setDuration(1000);
        //一直旋转
        rotateAnimation.setRepeatCount(Animation.INFINITE);

        //开始动画
        iv_loading.startAnimation(rotateAnimation);
    }

    @Override
    public void dismiss() {
        //取消旋转动画
        rotateAnimation.cancel();
        //关闭对话框
        super.dismiss();
    }
}

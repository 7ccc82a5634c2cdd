/*
 * A FrameLayout that inflates plvec_chat_info_layout and shows a count text; acceptInfoMessage
 * posts each new text to the main thread, and detaching from the window clears the stored login
 * events and disposes the login subscription if one was set.
 */
package com.easefun.polyv.cloudclassdemo.watch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.easefun.polyv.cloudclass.chat.event.PolyvLoginEvent;
import com.easefun.polyv.cloudclassdemo.R;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class PLVECInfoView extends FrameLayout {
    private TextView tv_count;

    // 用于存放登录消息列表的数据结构
    private List<PolyvLoginEvent> loginEventList = new ArrayList<>();
    private boolean isStart;
    // 接收登录消息的disposable
    private Disposable acceptLoginDisposable;

    public PLVECInfoView(@NonNull Context context) {
        this(context, null);
    }

    public PLVECInfoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain here, so tv_count is always found before any count is set.
     */
    public PLVECInfoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * 初始化布局
     */
    private void initView() {
        View.inflate(getContext(), R.layout.plvec_chat_info_layout, this);
        tv_count = findViewById(R.id.tv_count);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        loginEventList.clear();
        // The disposable may never have been assigned, hence the null check.
        if (acceptLoginDisposable != null) {
            acceptLoginDisposable.dispose();
        }
    }

    /**
     * 设置数量显示
     */
    private void setCount(String number) {
        tv_count.setText(number);
    }

    /**
     * 在主线程中更新数量显示
     */
    public void acceptInfoMessage(final String count) {
        // post runs setCount on the UI thread, so this can be called from background threads;
        // count is final so the Runnable can capture it.
        post(new Runnable() {
            @Override
            public void run() {
                setCount(count);
            }
        });
    }
}

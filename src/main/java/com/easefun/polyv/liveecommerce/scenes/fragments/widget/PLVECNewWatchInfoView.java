/*
 * A header widget that shows the host avatar, the nickname and a viewer count, with back and share
 * buttons. The constructors inflate the layout and wire the two buttons. Each click first runs the
 * matching PLVECActionControl action, then notifies an optional nested listener.
 */
package com.easefun.polyv.liveecommerce.scenes.fragments.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.easefun.polyv.livecommon.utils.imageloader.PLVImageLoader;
import com.easefun.polyv.liveecommerce.R;
import com.easefun.polyv.liveecommerce.control.PLVECActionControl;
import com.easefun.polyv.cloudclassdemo.watch.utils.NumberFormatUtils;

import de.hdodenhof.circleimageview.CircleImageView;

public class PLVECNewWatchInfoView extends FrameLayout implements View.OnClickListener{

    private CircleImageView im_icon;
    private TextView tv_person_name;
    private TextView tv_person_num;
    private LinearLayout ll_share;
    private ImageView im_back;

    /**
     * Stays null until the nested-interface setter is called; onClick skips it when null.
     */
    private OnClickListener onClickListener;


    public PLVECNewWatchInfoView(@NonNull Context context) {
        this(context,null);
    }

    public PLVECNewWatchInfoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public PLVECNewWatchInfoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every constructor reaches here, because the shorter two chain to this one.
        initView();
    }

    private void initView() {
        // Passing this as root attaches the inflated children directly, so the findViewById calls
        // below search that layout.
        LayoutInflater.from(getContext()).inflate(R.layout.plvec_widget_watch_info_layout_new, this);
        im_back = findViewById(R.id.im_back);
        im_icon = findViewById(R.id.im_icon);
        tv_person_name = findViewById(R.id.tv_person_name);
        tv_person_num = findViewById(R.id.tv_person_num);
        ll_share = findViewById(R.id.ll_share);
        im_back.setOnClickListener(this);
        ll_share.setOnClickListener(this);
    }

    @SuppressLint("SetTextI18n")
    public void updateWatchCount(int watchCount) {
        // Posting queues the update on this view's message queue, so callers may use it from any
        // thread. The other update methods set views directly, so they belong on the main thread.
        post(new Runnable() {
            @Override
            public void run() {
                // The count is shown unformatted, so 1234 appears as "1234人观看". The int-only
                // updateWatchInfo formats it through NumberFormatUtils instead.
                tv_person_num.setText(watchCount+"人观看");
            }
        });
    }

    @SuppressLint("SetTextI18n")
    public void updateWatchInfo(String avatar, String nickname, int watchCount) {
        PLVImageLoader.getInstance().loadImage(getContext(), avatar, im_icon);
        tv_person_name.setText(nickname);
        tv_person_num.setText(watchCount+"人观看");
    }

    @SuppressLint("SetTextI18n")
    public void updateWatchInfo(int watchCount) {
        tv_person_num.setText(NumberFormatUtils.formatNum(watchCount)+"人观看");
    }

    @SuppressLint("SetTextI18n")
    public void updateWatchInfo(String avatar, String nickname) {
        PLVImageLoader.getInstance().loadImage(getContext(), avatar, im_icon);
        tv_person_name.setText(nickname);
    }

    /**
     * The parameter is the nested interface, so this overloads View.setOnClickListener rather than
     * replacing View's own click handling.
     */
    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id==R.id.im_back){
            PLVECActionControl.back();
        }else if (id==R.id.ll_share){
            PLVECActionControl.share();
        }
        // Runs after the built-in back or share action.
        if (onClickListener != null) {
            onClickListener.onClick(view);
        }
    }

    public interface OnClickListener{
        void onClick(View view);
    }
}

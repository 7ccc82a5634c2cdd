/*
 * Shows a live channel's host brand and description. onAttach reads the class detail and a
 * LiveInfoDTO from the argument bundle, then creates a PolyvLiveInfoDataSource from the channel id
 * and viewer id taken from those arguments. onViewCreated looks up the views and fills them
 * through setData. The shared fields are filled on attach, so arguments must be set before the
 * fragment attaches. onDestroy disposes the RxJava subscriptions and destroys the data source.
 */
package com.easefun.polyv.cloudclassdemo.watch.chat.liveInfo;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.easefun.polyv.cloudclass.feature.liveinfo.PolyvLiveInfoDataSource;
import com.easefun.polyv.cloudclass.model.PolyvLiveClassDetailVO;
import com.easefun.polyv.cloudclassdemo.R;
import com.easefun.polyv.cloudclassdemo.watch.view.JustifyTextView;
import com.easefun.polyv.commonui.utils.imageloader.PolyvImageLoader;
import com.easefun.polyv.liveecommerce.bean.LiveInfoDTO;
import com.easefun.polyv.thirdpart.blankj.utilcode.util.StringUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;

public class NewPolyvLiveInfoFragment extends Fragment {
    //直播状态
    public static final String WATCH_STATUS_END = "end";
    public static final String WATCH_STATUS_LIVE = "live";
    public static final String WATCH_STATUS_WAITING = "waiting";
    public static final String WATCH_STATUS_PLAYBACK = "playback";
    //argument bundle 传递数据用的key
    public static final String ARGUMENT_CLASS_DETAIL = "classDetail";
    public static final String ARGUMENT_PLAY_MODE = "playMode";
    public static final String ARGUMENT_VIEWER_ID = "arg_viewer_id";
    public static final String ARGUMENT_CLASS_DETAIL_INFO = "classDetailInfo";
    public static final String ARGUMENT_CLASS_DETAIL_ITEM = "classDetailItem";
    //view
    private View view;

    private CircleImageView im_person;
    private TextView tv_person_name;
    private JustifyTextView tv_content;
    private String viewerId = "";

    private PolyvLiveInfoDataSource liveInfoDataSource;

    /**
     * Stays 0 when the arguments lack the class detail or the info DTO; it is passed to the data
     * source as it is.
     */
    private int channelId;
    private int playMode;
    //直播详情数据
    private PolyvLiveClassDetailVO classDetailEntity;

    private LiveInfoDTO liveInfoDTO;

    private String liveInfoWebContent = "";

    // RxJava
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in a field, so a recreated fragment view returns the same tree
        // instead of inflating again; findAllView reads its ids from this field.
        if (view == null) {
            view = inflater.inflate(R.layout.new_polyv_fragment_liveintroduce, container, false);
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findAllView();
        // liveInfoDTO was set in onAttach, which runs before this, so the argument data shows as
        // soon as the views exist.
        setData(liveInfoDTO);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Arguments are read first because observeLoginEvent needs the channelId and viewerId they
        // provide.
        fetchDataFromArgument();
        observeLoginEvent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dispose(compositeDisposable);
        // onAttach always assigns liveInfoDataSource, so it is set by the time the fragment is
        // destroyed.
        liveInfoDataSource.destroy();
    }

    private void findAllView() {
        tv_person_name = view.findViewById(R.id.tv_person_name);
        im_person = view.findViewById(R.id.im_person);
        tv_content = view.findViewById(R.id.tv_content);
    }

    /**
     * Callers may use this to refresh the card, but only after findAllView has run, since the view
     * fields are null before that. A null DTO or an empty brand title leaves all views unchanged.
     */
    public void setData(LiveInfoDTO liveInfoDTO) {
        if (liveInfoDTO == null || StringUtils.isEmpty(liveInfoDTO.getBrandTitle())) {
            return;
        }
        // The brand title is parsed as HTML, and LinkMovementMethod makes any links in it
        // clickable.
        tv_person_name.setText(Html.fromHtml(liveInfoDTO.getBrandTitle()));
        tv_person_name.setMovementMethod(LinkMovementMethod.getInstance());
        tv_person_name.setVisibility(View.VISIBLE);
        if (!StringUtils.isEmpty(liveInfoDTO.getLiveDesc())) {
            tv_content.setText(liveInfoDTO.getLiveDesc());
            tv_content.setVisibility(View.VISIBLE);
        } else {
            tv_content.setVisibility(View.GONE);
        }
        // Without a logo URL, the image view keeps whatever it showed before.
        if (!StringUtils.isEmpty(liveInfoDTO.getBrandLogo())) {
            PolyvImageLoader.getInstance().loadImage(getContext(), liveInfoDTO.getBrandLogo(), im_person);
        }
    }

    /**
     * 获得从 argument 传来的数据
     */
    private void fetchDataFromArgument() {
        if (getArguments() == null) {
            return;
        }
        classDetailEntity = (PolyvLiveClassDetailVO) getArguments().getSerializable(ARGUMENT_CLASS_DETAIL);
        liveInfoDTO = (LiveInfoDTO) getArguments().getSerializable(ARGUMENT_CLASS_DETAIL_INFO);
        // Both objects are required. If either is missing, playMode, viewerId and channelId keep
        // their defaults of 0, an empty string and 0.
        if (classDetailEntity == null || liveInfoDTO == null) {
            return;
        }
        playMode = getArguments().getInt(ARGUMENT_PLAY_MODE);
        viewerId = getArguments().getString(ARGUMENT_VIEWER_ID);
        channelId = classDetailEntity.getData().getChannelId();
        // The menu item is optional; without it, liveInfoWebContent stays an empty string.
        PolyvLiveClassDetailVO.DataBean.ChannelMenusBean channelMenusBean = (PolyvLiveClassDetailVO.DataBean.ChannelMenusBean) getArguments().getSerializable(ARGUMENT_CLASS_DETAIL_ITEM);
        if (channelMenusBean != null) {
            liveInfoWebContent = channelMenusBean.getContent();
        }
    }

    /**
     * 监听登录事件
     */
    private void observeLoginEvent() {
        liveInfoDataSource = new PolyvLiveInfoDataSource(channelId, viewerId);
        // The callback body is empty, so page viewer events are observed but change nothing on
        // screen.
        liveInfoDataSource.observePageViewer(new Action() {
            @Override
            public void run() throws Exception {

            }
        });
    }

    /**
     * Null is ignored here, so this may be called before anything was subscribed.
     */
    private void dispose(Disposable disposable) {
        if (disposable != null) {
            disposable.dispose();
        }
    }

}

/*
 * Embeds a Polyv player screen inside a React Native view, based on commands sent from JavaScript.
 * createViewInstance builds the layout, stores it as the PLSourceManager singleton's current
 * layout, and subscribes this manager to EventBus. loadPlayerConfig stores the item map, then
 * takes the cloud-class path (type 0) or the e-commerce path (type 1). Each path runs its network
 * checks, starts an activity through MainActivity's mActivityManager under one fixed key, and adds
 * that window's decor view into the layout. deallocPlayer tears this down; when rest is true it
 * keeps the subscription and posts a "rest" event. Every PLSourceEvent received is converted and
 * sent to JavaScript as onNotificationPost on the cached layout.
 */
package com.zendevan.bookmarket.module.polyv;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.easefun.polyv.businesssdk.PolyvChatDomainManager;
import com.easefun.polyv.businesssdk.model.chat.PolyvChatDomain;
import com.easefun.polyv.businesssdk.model.video.PolyvPlayBackVO;
import com.easefun.polyv.businesssdk.service.PolyvLoginManager;
import com.easefun.polyv.businesssdk.vodplayer.PolyvVodSDKClient;
import com.easefun.polyv.cloudclass.chat.PolyvChatApiRequestHelper;
import com.easefun.polyv.cloudclass.config.PolyvLiveSDKClient;
import com.easefun.polyv.cloudclass.model.PolyvLiveClassDetailVO;
import com.easefun.polyv.cloudclass.model.PolyvLiveStatusVO;
import com.easefun.polyv.cloudclass.net.PolyvApiManager;
import com.easefun.polyv.cloudclassdemo.watch.PolyvCloudClassHomeActivity;
import com.easefun.polyv.foundationsdk.log.PolyvCommonLog;
import com.easefun.polyv.foundationsdk.net.PolyvResponseBean;
import com.easefun.polyv.foundationsdk.net.PolyvResponseExcutor;
import com.easefun.polyv.foundationsdk.net.PolyvrResponseCallback;
import com.easefun.polyv.linkmic.PolyvLinkMicClient;
import com.easefun.polyv.livecommon.modules.login.IPLVSceneLoginManager;
import com.easefun.polyv.livecommon.modules.login.PLVLiveLoginResult;
import com.easefun.polyv.livecommon.modules.login.PLVPlaybackLoginResult;
import com.easefun.polyv.livecommon.modules.login.PLVSceneLoginManager;
import com.easefun.polyv.livecommon.net.IPLVNetRequestListener;
import com.easefun.polyv.livecommon.utils.PLVToastUtils;
import com.easefun.polyv.liveecommerce.scenes.PLVECLiveActivity;
import com.easefun.polyv.liveecommerce.scenes.PLVECPlaybackActivity;
import com.easefun.polyv.thirdpart.blankj.utilcode.util.ToastUtils;
import com.easefun.source.PLSActionSendMsgEvent;
import com.easefun.source.PLSourceEvent;
import com.easefun.source.PLSourceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.zendevan.bookmarket.MainActivity;

import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.adapter.rxjava2.HttpException;

/**
 * 接收并处理来自RN的公有方法调用
 */
public class PLVCorePlayerView extends SimpleViewManager<PLVCorePlayerLayout> {
    /**
     * These three are copied from the PLSourceManager singleton in createViewInstance, so values
     * set afterwards through initPLV are only picked up when the next view instance is created.
     */
    private String defaultUserId;//用户ID
    private String defaultAppId;//应用ID
    private String defaultAppSecret;//应用密钥
    /**
     * Every load path starts the player activity under this key, and deallocPlayer destroys it
     * under the same key, so all of them must use one value.
     */
    private static final String PLAYERACTIVITY_KEY = "playerPLVActivity";//要启动的Activity名字

    //动作枚举类型
    public static final int COMMAND_LOAD_PLAYER_CONFIG = 1001; //实现播放功能
    /**
     * These ids are the values that getCommandsMap exports for the JS command names, and
     * receiveCommand switches on the same values.
     */
    public static final int COMMAND_DESTROY = 1002; //结束播放操作
    public static final int COMMAND_ACTIONCOMPLETION = 1003; //接收来自页面的动作响应

    // region 云课堂平台参数、Key
    private final static String CHANNELID_KEY = "channelid";//用于设置直播，或者点播，云课堂的频道ID
    private final static String USERID_KEY = "userid";//polyv/云课堂平台分配的用户ID
    private final static String VIDEOID_KEY = "videoid";//用于回放视频的ID值
    private static final String PLAY_TYPE_KEY = "playtype";//播放类型
    private static final String VIDEO_LISTTYPE = "video_listtype";//云课堂视频列表类型
    /**
     * loadCldLive sets this from the second field of the live status string.
     */
    private static final String NORMALLIVE = "normallive";//ture, 普通直播; false, 互动直播(包括互动直播或混合直播)
    private static final String NORMALLIVE_PLAYBACK = "normallive_playback";//普通直播回放
    private static final String EXTRA_RTC_TYPE = "rtc_type";//直播的rtc类型
    private static final String EXTRA_IS_PARTICIPANT = "is_participant";//是否为参与者
    // endregion

    // region 互动电商平台参数、Key
    private static final String EXTRA_VID = "vid";//vid
    private static final String EXTRA_CHANNEL_ID = "channelId";//channelId
    private static final String EXTRA_VIEWER_ID = "viewerId";//观看者id
    private static final String EXTRA_VIEWER_NAME = "viewerName";//观看者名称
    // endregion

    //用户登录相关
    private IPLVSceneLoginManager loginManager; //SDK登录相关管理类
    /**
     * The three disposables are kept so that deallocPlayer can cancel requests still in flight;
     * each load overwrites the field, so only the most recent request of each kind can be
     * cancelled.
     */
    private Disposable cldGetTokenDisposable; //云课堂任务：PolyvLoginManager.checkLoginToken
    private Disposable cldVerifyDisposable; //云课堂任务：校验直播频道等相关交互
    /**
     * loadCldLive disposes this before reassigning it, so a repeated status success does not leave
     * an earlier detail request running.
     */
    private Disposable cldLiveDetailDisposable;//云课堂任务：交互校验成功后，有关rtctype相关交互

    /**
     * toString returns the JS-facing name, which getExportedCustomDirectEventTypeConstants
     * registers and dispatchEvent sends.
     */
    public enum Event {
        EVENT_ON_NOTIFICATIONPOST("onNotificationPost"),
        ;

        private String mName;

        Event(String name) {
            mName = name;
        }

        @Override
        public String toString() {
            return mName;
        }
    }

    @Override
    public String getName() {
        return "PLVCorePlayerView";
    }

    /**
     * The credentials come from the singleton that PLVManagerModule.initPLV fills. The new layout
     * replaces the singleton's current layout, so eventBusAction always dispatches to the most
     * recently created view.
     */
    @Override
    protected PLVCorePlayerLayout createViewInstance(ThemedReactContext reactContext) {

        //1.添加用户相关ID
        defaultUserId = PLSourceManager.getSingleton().defaultUserId;
        defaultAppId = PLSourceManager.getSingleton().defaultAppId;
        defaultAppSecret = PLSourceManager.getSingleton().defaultAppSecret;
        //2.添加RN相应的控件及控件相关事件
        PLVCorePlayerLayout layout = new PLVCorePlayerLayout(reactContext.getCurrentActivity(), reactContext);
        //3.缓存给播放器层
        PLSourceManager.getSingleton().layout = layout;
        //4.订阅事件
        // Once only: a view kept by rest, or another mounted view, has already subscribed this
        // manager.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return layout;
    }

    /**
     * 声明可供RN调用的命令
     **/
    @Override
    @Nullable
    public Map<String, Integer> getCommandsMap() {
        // The keys are the command names JavaScript calls; each value must match a case in
        // receiveCommand.
        return MapBuilder.of("loadPlayerConfig", COMMAND_LOAD_PLAYER_CONFIG,
                "deallocPlayer",COMMAND_DESTROY,
                "actionCompletion", COMMAND_ACTIONCOMPLETION);
    }

    /**
     * 根据命令(commandId)触发对应的方法
     **/
    @Override
    public void receiveCommand(PLVCorePlayerLayout layout, int commandId, @Nullable ReadableArray args) {
        // Each command reads only the first element of args, as a map; unknown ids do nothing.
        switch (commandId) {
            case COMMAND_LOAD_PLAYER_CONFIG:
                //数据覆盖
                loadPlayerConfig(layout, args.getMap(0));
                break;
            case COMMAND_DESTROY:
                deallocPlayer(layout, args.getMap(0));
                break;
            case COMMAND_ACTIONCOMPLETION:
                actionCompletion(layout, args.getMap(0));
                break;
            default:
                break;
        }
    }

    /**
     * 方法：dispatchEvent()
     * 作用：派发事件
     **/
    public void dispatchEvent(PLVCorePlayerLayout layout, String event, WritableMap map) {
        // The event is delivered as a direct event addressed by the layout's view id; JavaScript
        // only receives names exported by getExportedCustomDirectEventTypeConstants.
        ReactContext reactContext = layout.getReactContext();
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(layout.getId(), event, map);
    }

    /**
     * 方法getExportedCustomDirectEventTypeConstants
     * 作用：导出事件
     */
    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // For every Event, registrationName equals the event name, so onNotificationPost maps to
        // {registrationName: onNotificationPost} and reaches the JS prop of that name.
        MapBuilder.Builder builder = MapBuilder.builder();
        for (PLVCorePlayerView.Event event : PLVCorePlayerView.Event.values()) {
            builder.put(event.toString(), MapBuilder.of("registrationName", event.toString()));
        }
        return builder.build();
    }

    /**
     * 方法：loadPlayerConfig
     * 作用：实现播放功能
     **/
    public void loadPlayerConfig(PLVCorePlayerLayout layout, ReadableMap map) {
        //接收来自RN传递的数据：0 - 实现云课堂播放逻辑。  1- 实现互动电商播放逻辑
        int type = map.getInt("type");
        // The item replaces the singleton's previous item. The e-commerce paths later read "uid"
        // and "uName" from it, and deallocPlayer resets it to null. A type other than 0 or 1 still
        // stores the item but starts nothing.
        HashMap<String, Object> item = map.getMap("item").toHashMap();
        //覆盖值
        PLSourceManager.getSingleton().item = item;
        switch (type) {
            case 0://云课堂直播 / 云课堂回放
                loadCld(layout, map);
                break;
            case 1://电商直播 / 电商回放
                loadEcm(layout, map);
                break;
        }
    }

    // region 云课堂逻辑
    public void loadCld(PLVCorePlayerLayout layout, ReadableMap map) {
        // The channel and vid are read from the top-level map, not from item.
        final String channelId = map.getString(EXTRA_CHANNEL_ID);//频道号
        final String vid = map.getString(EXTRA_VID);//点播视频号
        // When vid is non-empty (on demand), the token check is sent an empty secret; when vid is
        // null or empty, the default secret is sent.
        String appSecret = defaultAppSecret;
        /**
         * 此处传入 userId, appSecret, appId, channelId 校验是否合法或过期
         * 如果是点播，还需要传入 vid 进行token校验
         */
        //region 校验token
        if (!TextUtils.isEmpty(vid)){
            //如果是点播，则缓存的appSecret置空
            appSecret = "";
        }
        // Whichever secret was sent for the check, a successful response configures the link-mic,
        // live and VOD clients with the default app secret. Only after that does the code branch
        // to the live or on-demand path.
        cldGetTokenDisposable = PolyvLoginManager.checkLoginToken(defaultUserId, appSecret, defaultAppId, channelId, vid, new PolyvrResponseCallback<PolyvChatDomain>() {
            @Override
            public void onSuccess(PolyvChatDomain chatDomain) {
                //用户登录成功后：1.设置连麦AppId 2.设置直播AppId 3.设置点播AppId
                PolyvLinkMicClient.getInstance().setAppIdSecret(defaultAppId, defaultAppSecret);
                PolyvLiveSDKClient.getInstance().setAppIdSecret(defaultAppId,defaultAppSecret);
                PolyvVodSDKClient.getInstance().initConfig(defaultAppId, defaultAppSecret);
                // An empty or null vid selects live. The chat server domain returned by the check
                // is applied only on that branch.
                if(TextUtils.isEmpty(vid)){
                    loadCldLive(layout, map);
                    //设置聊天服务器域名——切换线路
                    PolyvChatDomainManager.getInstance().setChatDomain(chatDomain);
                } else {
                    loadCldVideo(layout, map);
                }
            }

            @Override
            public void onFailure(PolyvResponseBean<PolyvChatDomain> responseBean) {
                super.onFailure(responseBean);
                // Server-side failures show the server's message in a long toast; transport errors
                // go to errorStatus.
                failedStatus(responseBean.getMessage());
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                errorStatus(e);
            }
        });
        //endregion
    }

    public void loadCldLive(PLVCorePlayerLayout layout, ReadableMap map) {
        // The cast requires the layout's context to be MainActivity, whose mActivityManager hosts
        // the embedded player activity.
        final MainActivity activity = (MainActivity) layout.getContext();
        final String channelId = map.getString(EXTRA_CHANNEL_ID);//频道号

        //region 校验直播状态
        cldVerifyDisposable = PolyvResponseExcutor.excuteUndefinData(PolyvApiManager.getPolyvLiveStatusApi().geLiveStatusJson(channelId),
            new PolyvrResponseCallback<PolyvLiveStatusVO>() {
                @Override
                public void onSuccess(PolyvLiveStatusVO statusVO) {
                    // The status data is a comma-separated string, and only its second field is
                    // used. For example, a value whose second field is "alone" gives normalLive
                    // true; any other second field gives false, meaning interactive or mixed live.
                    String[] status = statusVO.getData().split(",");
                    boolean normalLive = "alone".equals(status[1]);//是否为普通直播
                    // Cancels any earlier detail request before starting a new one, so only one
                    // detail callback can embed a view.
                    if (cldLiveDetailDisposable != null) {
                        cldLiveDetailDisposable.dispose();
                    }
                    //有关信令rtctype详情
                    cldLiveDetailDisposable = PolyvResponseExcutor.excuteUndefinData(PolyvChatApiRequestHelper.getInstance().requestLiveClassDetailApi(channelId.trim()),
                            new PolyvrResponseCallback<PolyvLiveClassDetailVO>() {
                                // The detail response supplies the rtc type. The intent combines
                                // it with normalLive from the status call, which is why this
                                // request is nested inside the status success.
                                @Override
                                public void onSuccess(PolyvLiveClassDetailVO liveClassDetailVO) {
                                    try {
                                        //region 拉起云课堂模块
                                        String rtcType = liveClassDetailVO.getData().getRtcType();
                                        // Playback is marked false and play type 1002 is used for
                                        // live here, while loadCldVideo sends true and 1001.
                                        final Intent intent = new Intent(activity, PolyvCloudClassHomeActivity.class);
                                        intent.putExtra(CHANNELID_KEY, channelId);
                                        intent.putExtra(USERID_KEY, defaultUserId);
                                        intent.putExtra(NORMALLIVE, normalLive);
                                        intent.putExtra(NORMALLIVE_PLAYBACK, false);
                                        intent.putExtra(PLAY_TYPE_KEY, 1002);
                                        intent.putExtra(EXTRA_IS_PARTICIPANT, false);
                                        intent.putExtra(EXTRA_RTC_TYPE, rtcType);
                                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                                        // The returned window's decor view fills the RN layout.
                                        // The activity stays registered under PLAYERACTIVITY_KEY
                                        // until deallocPlayer destroys it with the same key.
                                        View decorView = activity.mActivityManager.startActivity(PLAYERACTIVITY_KEY, intent).getDecorView();
                                        layout.addView(decorView, params);
                                    } catch (Exception exception) {
                                        // An exception while building or embedding the screen is
                                        // only printed, so JavaScript receives no event and the
                                        // layout stays empty.
                                        exception.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // A transport error on the detail request goes to errorStatus,
                                    // the same as the outer status call.
                                    super.onError(e);
                                    errorStatus(e);
                                }
                            });
                    //endregion
                }

                @Override
                public void onFailure(PolyvResponseBean<PolyvLiveStatusVO> responseBean) {
                    super.onFailure(responseBean);
                    failedStatus(responseBean.getMessage());
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    errorStatus(e);
                }
            });
        //endregion
    }

    /**
     * On-demand cloud-class path: looks up the playback type for vid, then embeds the cloud-class
     * screen in playback mode.
     */
    public void loadCldVideo(PLVCorePlayerLayout layout, ReadableMap map) {
        final MainActivity activity = (MainActivity) layout.getContext();
        final String channelId = map.getString(EXTRA_CHANNEL_ID); //频道号
        final String vid = map.getString(EXTRA_VID); //VID

        //region 校验播放状态
        cldVerifyDisposable = PolyvLoginManager.getPlayBackType(vid, new PolyvrResponseCallback<PolyvPlayBackVO>() {
            @Override
            public void onSuccess(PolyvPlayBackVO polyvPlayBackVO) {
                polyvPlayBackVO.getLiveType();
                //region 启动云课堂视频模块
                final Intent intent = new Intent(activity, PolyvCloudClassHomeActivity.class);
                intent.putExtra(VIDEOID_KEY, vid);
                intent.putExtra(USERID_KEY, defaultUserId);
                intent.putExtra(CHANNELID_KEY, channelId);
                // Unlike the live path, NORMALLIVE is not put here; the playback flag, play type
                // 1001 and list type 0 select the playback screen.
                intent.putExtra(NORMALLIVE_PLAYBACK, true);//设置是否直播回放
                intent.putExtra(PLAY_TYPE_KEY, 1001);//点播视频类型
                intent.putExtra(VIDEO_LISTTYPE, 0);//大纲目录列表
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                // Uses the same key and embedding as the live path, so deallocPlayer tears both
                // down the same way.
                View decorView = activity.mActivityManager.startActivity(PLAYERACTIVITY_KEY, intent).getDecorView();//启动Activity
                layout.addView(decorView, params);
                //endregion
            }

            @Override
            public void onFailure(PolyvResponseBean<PolyvPlayBackVO> responseBean) {
                super.onFailure(responseBean);
                // Failures and errors are reported as toasts only; nothing is dispatched back to
                // JavaScript.
                failedStatus(responseBean.getMessage());
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                errorStatus(e);
            }
        });
        //endregion
    }
    // endregion

    // region 电商逻辑
    // 无vid跳转直播间
    // 有vid跳转回放
    public void loadEcm(PLVCorePlayerLayout layout, ReadableMap map) {
        // A new login manager is created on each e-commerce load; deallocPlayer destroys whichever
        // one is held when it runs.
        loginManager = new PLVSceneLoginManager();
        // An empty or missing vid starts the live room; otherwise the playback room starts.
        if (TextUtils.isEmpty(map.getString(EXTRA_VID))) {
            loadEcmLive(layout, map);
        } else {
            loadEcmVideo(layout, map);
        }
    }

    public void loadEcmLive(PLVCorePlayerLayout layout, ReadableMap map) {
        final MainActivity activity = (MainActivity) layout.getContext();
        final String channelId = map.getString(EXTRA_CHANNEL_ID);
        //校验直播频道等相关交互
        loginManager.loginLive(defaultUserId, defaultAppSecret, channelId, defaultAppId, new IPLVNetRequestListener<PLVLiveLoginResult>() {
            @Override
            public void onSuccess(PLVLiveLoginResult data) {
                // A login result that is not the normal scene type is rejected with a toast, and
                // nothing is embedded.
                if (!data.isNormal()) {
                    PLVToastUtils.showShort("该场景不支持三分屏类型");
                    return;
                }
                //region 启动直播电商模块
                Intent intent = new Intent(activity, PLVECLiveActivity.class);
                intent.putExtra(EXTRA_CHANNEL_ID, channelId);
                intent.putExtra(USERID_KEY, defaultUserId);
                // viewerId and viewerName come from the item that loadPlayerConfig stored on the
                // singleton, under "uid" and "uName", and are cast to String.
                intent.putExtra(EXTRA_VIEWER_ID, (String) PLSourceManager.getSingleton().item.get("uid"));
                intent.putExtra(EXTRA_VIEWER_NAME, (String) PLSourceManager.getSingleton().item.get("uName"));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                View decorView = activity.mActivityManager.startActivity(PLAYERACTIVITY_KEY, intent).getDecorView();//启动Activity
                layout.addView(decorView, params);
                //endregion
            }

            @Override
            public void onFailed(String message, Throwable e) {
                // The login manager's failure message is shown as a short toast.
                PLVToastUtils.showShort(message);
                e.printStackTrace();
            }
        });
    }

    public void loadEcmVideo(PLVCorePlayerLayout layout, ReadableMap map){
        final MainActivity activity = (MainActivity) layout.getContext();
        final String channelId = map.getString(EXTRA_CHANNEL_ID);//频道号
        final String vid = map.getString(EXTRA_VID);//点播视频号
        //校验播放状态等相关交互
        loginManager.loginPlayback(defaultUserId, defaultAppSecret, channelId, vid, defaultAppId, new IPLVNetRequestListener<PLVPlaybackLoginResult>(){
            @Override
            public void onSuccess(PLVPlaybackLoginResult playbackLoginResult) {
                // Same scene-type check as loadEcmLive: only the normal type is embedded.
                if (!playbackLoginResult.isNormal()) {
                    PLVToastUtils.showShort("该场景不支持三分屏类型");
                    return;
                }
                //region 启动直播电商回放模块
                Intent intent = new Intent(activity, PLVECPlaybackActivity.class);
                // The playback intent carries vid and channelId but not the user id, unlike
                // loadEcmLive.
                intent.putExtra(EXTRA_VID, vid);
                intent.putExtra(EXTRA_CHANNEL_ID, channelId);
                intent.putExtra(EXTRA_VIEWER_ID, (String) PLSourceManager.getSingleton().item.get("uid"));
                intent.putExtra(EXTRA_VIEWER_NAME, (String) PLSourceManager.getSingleton().item.get("uName"));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                // Uses the same activity key as every other path, so deallocPlayer's destroy call
                // covers it too.
                View decorView = activity.mActivityManager.startActivity(PLAYERACTIVITY_KEY, intent).getDecorView();//启动Activity
                layout.addView(decorView, params);
                //endregion
            }

            @Override
            public void onFailed(String message, Throwable e) {
                PLVToastUtils.showShort(message);
                e.printStackTrace();
            }
        });
    }
    // endregion

    //region 其他逻辑

    /**
     * 接收来自页面的动作响应
     */
    public void actionCompletion(PLVCorePlayerLayout layout, ReadableMap map) {
        // Only the "sendMsg" action is handled. Its content is wrapped in a map and posted on
        // EventBus as a PLSActionSendMsgEvent for any subscriber; other actions are ignored.
        String action = map.getString("action");
        if (action.equals("sendMsg")) {
            String content = map.getString("content");
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("content", content);

            PLSActionSendMsgEvent event = new PLSActionSendMsgEvent();
            event.setMap(hashMap);
            EventBus.getDefault().post(event);
        }
    }

    //endregion

    //region 清理逻辑
    public void deallocPlayer(PLVCorePlayerLayout layout, ReadableMap map) {
        //从控件中删除视图并从活动管理器中删除活动
        layout.removeAllViews();
        ((MainActivity)(layout.getContext())).mActivityManager.destroyActivity(PLAYERACTIVITY_KEY, true);
        //清除disposable
        if (cldGetTokenDisposable != null) {
            // Disposing cancels the pending callbacks, so a late response cannot start an activity
            // or add a view after teardown.
            cldGetTokenDisposable.dispose();
        }
        if (cldVerifyDisposable != null) {
            cldVerifyDisposable.dispose();
        }
        if (cldLiveDetailDisposable != null) {
            cldLiveDetailDisposable.dispose();
        }
        //清除loginManager
        if (loginManager != null) {
            // Releases the e-commerce login manager from the last loadEcm call.
            loginManager.destroy();
        }
        //清除item
        PLSourceManager.getSingleton().item = null;


        //是否带rest参数
        boolean isRest = false;
        // rest defaults to false when the key is absent. When rest is true, the layout reference
        // and EventBus subscription are kept. Otherwise both are dropped, and a later
        // createViewInstance registers again.
        boolean hasRest = map.hasKey("rest");
        if (hasRest) {
            isRest = map.getBoolean("rest");
        }
        //操作区是否带rest参数
        if (hasRest && isRest) {
            //发送rest事件
            HashMap<String, Object> hashMap = map.toHashMap();
            // The whole dealloc argument map is forwarded, with action set to "rest". For example,
            // {rest: true, page: "a"} becomes {rest: true, page: "a", action: "rest"}. Because the
            // subscription is still active, eventBusAction relays it to JavaScript.
            hashMap.put("action", "rest");

            PLSourceEvent event = new PLSourceEvent();
            event.setMap(hashMap);
            EventBus.getDefault().post(event);
        } else {
            //清空播放器层
            PLSourceManager.getSingleton().layout = null;
            //取消订阅事件
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Runs on the main thread because it dispatches to the view through the React context. The
     * target is the singleton's cached layout, not a layout passed in.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusAction(PLSourceEvent event) {
        //封装参数转发给RN
        WritableMap map = Arguments.createMap();
        HashMap<String, Object> hashMap = event.getMap();
        // Only Integer, String, Double and Boolean values are copied. Keys holding any other type,
        // nested maps, lists or null are left out of the JS payload.
        for (String key : hashMap.keySet()) {
            Object value = hashMap.get(key);
            if (value instanceof Integer) {
                map.putInt(key, (int) value);
            } else if (value instanceof String) {
                map.putString(key, (String) value);
            } else if (value instanceof Double) {
                map.putDouble(key, (double) value);
            } else if (value instanceof Boolean) {
                map.putBoolean(key, (boolean) value);
            }
        }
        //派发给RN
        dispatchEvent((PLVCorePlayerLayout) PLSourceManager.getSingleton().layout, Event.EVENT_ON_NOTIFICATIONPOST.toString(), map);
    }

    /**
     * 失败描述，ToastLong
     **/
    public void failedStatus(String message) {
        // Shows the failure message as a long toast, with no logging.
        ToastUtils.showLong(message);
    }

    /**
     * 异常描述，ToastLong
     **/
    public void errorStatus(Throwable e) {
        // The throwable is logged first. For an HttpException the toast shows the response's error
        // body text; if reading that body throws IOException, it is only printed and no toast
        // appears.
        PolyvCommonLog.exception(e);
        if (e instanceof HttpException) {
            try {
                ToastUtils.showLong(((HttpException) e).response().errorBody().string());
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        } else {
            // Any other throwable shows its message in a long toast.
            ToastUtils.showLong(e.getMessage());
        }
    }

    //endregion
}

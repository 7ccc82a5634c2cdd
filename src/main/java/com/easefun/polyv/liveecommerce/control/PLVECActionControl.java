/*
 * Turns UI actions into events for whoever listens on the default EventBus. Each static method
 * builds a new map whose "action" key names the action, adds any argument under its own key, wraps
 * the map in a PLSourceEvent and posts it, so listeners tell actions apart by that key alone. The
 * methods keep no state between calls and need no call order.
 */
package com.easefun.polyv.liveecommerce.control;

import com.easefun.source.PLSourceEvent;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class PLVECActionControl {

      //返回:{"action":"back"}
    public static void back(){
        // A fresh map per call keeps one posted event from sharing keys with any other.
        HashMap<String, Object> map = new HashMap<>();
        map.put("action", "back");
        PLSourceEvent plSourceEvent = new PLSourceEvent();
        plSourceEvent.setMap(map);
        // Posting hands the event to the subscribers registered for its type on the default bus;
        // the method gets no result back from them.
        EventBus.getDefault().post(plSourceEvent);
    }
      //分享:{"action":"share"}
    public static void share(){
        HashMap<String, Object> map = new HashMap<>();
        map.put("action", "share");
        PLSourceEvent plSourceEvent = new PLSourceEvent();
        plSourceEvent.setMap(map);
        EventBus.getDefault().post(plSourceEvent);
    }
      //优惠券:{"action":"coupon"}
    public static void coupon(){
        HashMap<String, Object> map = new HashMap<>();
        map.put("action", "coupon");
        PLSourceEvent plSourceEvent = new PLSourceEvent();
        plSourceEvent.setMap(map);
        EventBus.getDefault().post(plSourceEvent);
    }
      //发送聊天内容:{"action":"sendMsg","content":"聊天数据"}
    public static void sendMsg(String content){
        HashMap<String, Object> map = new HashMap<>();
        map.put("action", "sendMsg");
        // The content goes in unchanged; HashMap accepts null, so a null content is posted as a
        // null value under this key.
        map.put("content", content);
        PLSourceEvent plSourceEvent = new PLSourceEvent();
        plSourceEvent.setMap(map);
        EventBus.getDefault().post(plSourceEvent);
    }
      //购物:{"action":"shop"}
    public static void shop(){
        HashMap<String, Object> map = new HashMap<>();
        map.put("action", "shop");
        PLSourceEvent plSourceEvent = new PLSourceEvent();
        plSourceEvent.setMap(map);
        EventBus.getDefault().post(plSourceEvent);
    }
      //报告:{"action":"report"}
    public static void report(){
        HashMap<String, Object> map = new HashMap<>();
        map.put("action", "report");
        PLSourceEvent plSourceEvent = new PLSourceEvent();
        plSourceEvent.setMap(map);
        EventBus.getDefault().post(plSourceEvent);
    }
      //登录::{"action":"login"}
    public static void login(){
        HashMap<String, Object> map = new HashMap<>();
        map.put("action", "login");
        PLSourceEvent plSourceEvent = new PLSourceEvent();
        plSourceEvent.setMap(map);
        EventBus.getDefault().post(plSourceEvent);
    }
      //屏幕翻转、退出全屏、进入全屏:{"action":"exitFullScreen","isFull":true或false}
    public static void screenOrientation(boolean isFull){
        HashMap<String, Object> map = new HashMap<>();
        // Entering and leaving full screen both use this same action name, so listeners must read
        // isFull to tell the two apart.
        map.put("action", "exitFullScreen");
        map.put("isFull", isFull);
        PLSourceEvent plSourceEvent = new PLSourceEvent();
        plSourceEvent.setMap(map);
        EventBus.getDefault().post(plSourceEvent);
    }
      //点赞:{"action":"like"}
    public static void like(){
        HashMap<String, Object> map = new HashMap<>();
        map.put("action", "like");
        PLSourceEvent plSourceEvent = new PLSourceEvent();
        plSourceEvent.setMap(map);
        EventBus.getDefault().post(plSourceEvent);
    }
}

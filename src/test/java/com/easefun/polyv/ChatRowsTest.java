package com.easefun.polyv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.easefun.polyv.cloudclass.chat.event.PolyvChatImgEvent;
import com.easefun.polyv.cloudclass.chat.event.PolyvSpeakEvent;
import com.easefun.polyv.cloudclass.chat.event.PolyvTAnswerEvent;
import com.easefun.polyv.cloudclass.chat.history.PolyvChatImgHistory;
import com.easefun.polyv.cloudclass.chat.history.PolyvSpeakHistory;
import com.easefun.polyv.cloudclass.chat.playback.PolyvChatPlaybackImg;
import com.easefun.polyv.cloudclass.chat.playback.PolyvChatPlaybackSpeak;
import com.easefun.polyv.cloudclassdemo.watch.chat.PolyvChatPrivateFragment;
import com.easefun.polyv.cloudclassdemo.watch.chat.adapter.PolyvChatListAdapter;
import com.easefun.polyv.cloudclassdemo.watch.chat.adapter.viewholder.NewPolyvReceiveMessageHolder;
import com.easefun.polyv.cloudclassdemo.watch.utils.NumberFormatUtils;
import com.easefun.polyv.cloudclassdemo.watch.view.PLVECInfoView;
import com.easefun.polyv.livecommon.ui.widget.itemview.PLVBaseViewData;
import com.easefun.polyv.liveecommerce.R;
import com.easefun.polyv.liveecommerce.modules.chatroom.PLVECChatMessageAdapter;
import com.easefun.polyv.liveecommerce.modules.chatroom.PLVECChatMessageCommonViewHolder;
import com.easefun.polyv.liveecommerce.modules.chatroom.PLVECChatMessageImgViewHolder;
import com.easefun.polyv.liveecommerce.scenes.fragments.utils.PolyvWebUtils;
import com.easefun.polyv.liveecommerce.scenes.fragments.widget.PLVECNewWatchInfoView;
import com.easefun.polyv.liveecommerce.view.TextDrawable;
import com.easefun.polyv.liveecommerce.view.TextDrawableSpan;
import com.easefun.source.PLSourceEvent;
import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatRowsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final FrameLayout parent = new FrameLayout(activity);

    static final String IMAGE = "{\"uploadImgUrl\":\"http://img.local/a.png\",\"size\":{\"width\":400,\"height\":200}}";

    static <T> T message(Class<T> type, String userType, String actor, String nick, String content) {
        String user = "{\"userType\":\"" + userType + "\",\"actor\":\"" + actor + "\",\"nick\":\"" + nick + "\"}";
        return new Gson().fromJson("{\"user\":" + user + (content == null ? "" : ",\"content\":\"" + content + "\"")
                + ",\"values\":[" + IMAGE + "],\"img\":" + IMAGE + "}", type);
    }

    /** The cloud-class row of each message, as the screen's chat list binds it. */
    private List<TextView> cloudClassRows(Object... messages) {
        PolyvChatListAdapter adapter = new PolyvChatListAdapter(Arrays.asList(messages));
        List<TextView> rows = new ArrayList<>();
        for (int i = 0; i < messages.length; i++) {
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, 0);
            assertTrue(holder instanceof NewPolyvReceiveMessageHolder);
            adapter.onBindViewHolder((NewPolyvReceiveMessageHolder) holder, i);
            rows.add(((NewPolyvReceiveMessageHolder) holder).chatMsgTv);
        }
        return rows;
    }

    private static void assertBadge(TextView row, String actor, int color, int background) {
        Spanned text = (Spanned) row.getText();
        TextDrawableSpan[] badges = text.getSpans(0, text.length(), TextDrawableSpan.class);
        assertEquals(1, badges.length);
        assertEquals(0, text.getSpanStart(badges[0]));
        assertEquals(actor.length() + 2, text.getSpanEnd(badges[0]));
        TextDrawable badge = (TextDrawable) badges[0].getDrawable();
        assertEquals(" " + actor + " ", badge.getText());
        assertEquals(color, badge.getBackgroundColor());
        assertEquals(background, shadowOf(row.getBackground()).getCreatedFromResId());
    }

    private static int nickColor(TextView row) {
        ForegroundColorSpan[] spans = ((Spanned) row.getText()).getSpans(0, 1, ForegroundColorSpan.class);
        return spans.length == 0 ? 0 : spans[0].getForegroundColor();
    }

    @Test
    public void cloudClassRowsDrawBadgesOrCycleNickColours() {
        List<TextView> rows = cloudClassRows(
                message(PolyvSpeakEvent.class, "manager", "管理员", "Ann", "hello"),
                message(PolyvSpeakHistory.class, "teacher", "讲师", "Bo", "old"),
                message(PolyvTAnswerEvent.class, "assistant", "助教", "Cy", "answer"),
                message(PolyvChatPlaybackSpeak.class, "student", "", "Di", "recorded"),
                message(PolyvChatImgEvent.class, "student", "", "Ed", null),
                message(PolyvChatImgHistory.class, "student", "", "Fa", null),
                message(PolyvChatPlaybackImg.class, "student", "", "公告", null),
                new PolyvChatPrivateFragment.PolyvQuestionTipsEvent(),
                message(PolyvSpeakEvent.class, "student", "", "Gu", ""));
        assertEquals(" 管理员  Ann:   hello  ", rows.get(0).getText().toString());
        assertBadge(rows.get(0), "管理员", Color.parseColor("#FF85FB"), R.drawable.plvec_chat_item_manager_bg);
        assertBadge(rows.get(1), "讲师", Color.parseColor("#C62F2E"), R.drawable.plvec_chat_item_teacher_bg);
        assertBadge(rows.get(2), "助教", Color.parseColor("#26A7FF"), R.drawable.plvec_chat_item_assistant_bg);
        assertEquals("Di:  recorded", rows.get(3).getText().toString());
        assertEquals(Color.parseColor("#74EDFF"), nickColor(rows.get(3)));
        assertEquals("Ed:  This is a null message", rows.get(4).getText().toString());
        assertEquals(Color.parseColor("#FF9BEC"), nickColor(rows.get(4)));
        assertEquals(Color.parseColor("#F9FF59"), nickColor(rows.get(5)));
        assertEquals("公告:  This is a 图片消息", rows.get(6).getText().toString());
        assertEquals(0, nickColor(rows.get(6)));
        assertTrue(rows.get(7).getText().toString().startsWith(" 讲师  讲师:   同学，您好"));
        assertEquals("Gu:  This is a null message", rows.get(8).getText().toString());
    }

    @Test
    public void unsupportedMessageCollapsesItsRow() {
        PolyvChatListAdapter adapter = new PolyvChatListAdapter(Arrays.asList((Object) "plain text"));
        NewPolyvReceiveMessageHolder holder = (NewPolyvReceiveMessageHolder) adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(holder, 0);
        assertEquals(0, holder.itemView.getLayoutParams().width);
        assertEquals(0, holder.itemView.getLayoutParams().height);
    }

    @Test
    public void liveCommerceTextAndImageRows() {
        PLVECChatMessageAdapter adapter = new PLVECChatMessageAdapter();
        String[] clicked = new String[1];
        adapter.setOnViewActionListener((view, url) -> clicked[0] = url);
        adapter.addDataListChanged(Arrays.asList(
                new PLVBaseViewData<>(message(PolyvSpeakEvent.class, "teacher", "主持人", "Ann", "hi"), PLVECChatMessageAdapter.ITEMTYPE_SPEAK),
                new PLVBaseViewData<>(message(PolyvSpeakEvent.class, "student", "", "Bo", "yo"), PLVECChatMessageAdapter.ITEMTYPE_SPEAK),
                new PLVBaseViewData<>("notice\ntext", PLVECChatMessageAdapter.ITEMTYPE_SPEAK),
                new PLVBaseViewData<>(message(PolyvChatImgEvent.class, "student", "", "Cy", null), PLVECChatMessageAdapter.ITEMTYPE_IMG)));
        List<TextView> rows = new ArrayList<>();
        PLVECChatMessageImgViewHolder image = null;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            PLVECChatMessageCommonViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(i));
            adapter.onBindViewHolder(holder, i);
            rows.add(holder.itemView.findViewById(R.id.chat_msg_tv));
            if (holder instanceof PLVECChatMessageImgViewHolder) image = (PLVECChatMessageImgViewHolder) holder;
        }
        assertBadge(rows.get(0), "主持人", Color.parseColor("#C62F2E"), R.drawable.plvec_chat_item_teacher_bg);
        assertEquals("Bo:  yo", rows.get(1).getText().toString());
        assertEquals(Color.parseColor("#F9FF59"), nickColor(rows.get(1)));
        assertEquals("公告:  notice\ntext", rows.get(2).getText().toString());
        assertEquals(0, nickColor(rows.get(2)));

        assertEquals("Cy: ", rows.get(3).getText().toString());
        ImageView picture = image.itemView.findViewById(R.id.chat_img_iv);
        float density = activity.getResources().getDisplayMetrics().density;
        assertEquals(Math.round(64 * density), picture.getLayoutParams().width);
        assertEquals(Math.round(36 * density), picture.getLayoutParams().height);
        assertEquals(R.drawable.plvec_img_site, shadowOf(picture.getDrawable()).getCreatedFromResId());
        picture.performClick();
        assertEquals("http://img.local/a.png", clicked[0]);
    }

    public static class Actions {
        final List<String> actions = new ArrayList<>();
        @Subscribe public void on(PLSourceEvent event) { actions.add((String) event.getMap().get("action")); }
    }

    @Test
    public void watchHeaderAndViewerCount() throws Exception {
        PLVECNewWatchInfoView header = new PLVECNewWatchInfoView(activity);
        header.updateWatchInfo("", "Host", 12);
        assertEquals("Host", ((TextView) header.findViewById(R.id.tv_person_name)).getText().toString());
        assertEquals("12人观看", ((TextView) header.findViewById(R.id.tv_person_num)).getText().toString());
        header.updateWatchInfo(4222188);
        assertEquals("422.2万人观看", ((TextView) header.findViewById(R.id.tv_person_num)).getText().toString());

        Actions actions = new Actions();
        EventBus.getDefault().register(actions);
        header.findViewById(R.id.im_back).performClick();
        header.findViewById(R.id.ll_share).performClick();
        EventBus.getDefault().unregister(actions);
        assertEquals(Arrays.asList("back", "share"), actions.actions);

        PLVECInfoView info = new PLVECInfoView(activity);
        activity.setContentView(info);
        Thread caller = new Thread(() -> info.acceptInfoMessage("99"));
        caller.start();
        caller.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("99", ((TextView) info.findViewById(R.id.tv_count)).getText().toString());
    }

    @Test
    public void numbersAndLinks() {
        assertEquals("9999", NumberFormatUtils.formatNum(9999));
        assertEquals("2.2万", NumberFormatUtils.formatNum(22166));
        assertEquals("1.0亿", NumberFormatUtils.formatNum(99999999));
        assertEquals("6.2亿", NumberFormatUtils.formatNum(629887783));
        assertEquals("AB 1", NumberFormatUtils.ToDBC("ＡＢ\u3000１"));

        PolyvWebUtils.openWebLink("www.example.org/live", activity);
        assertEquals("https://www.example.org/live", shadowOf(activity).getNextStartedActivity().getDataString());
        PolyvWebUtils.openWebLink("http://example.org", activity);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("http://example.org", started.getDataString());
        assertFalse(started.getDataString().startsWith("https://http"));
    }
}

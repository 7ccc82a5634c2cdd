/*
 * Tests of the chat rows, the watch header and helper utilities in the live screens that
 * PLVCorePlayerView opens. LiveScreenTest's open launches a screen from a JSON config plus
 * key-value pairs, and find locates a view inside it. Type 0 gives a cloud-class screen whose chat
 * list uses PolyvChatListAdapter, and type 1 gives a live-commerce screen using
 * PLVECChatMessageAdapter. Messages are built from JSON with Gson, rows are created and bound by
 * hand, and each row's text, colour spans, drawn badge, background, size and clicks are checked.
 */
package com.easefun.polyv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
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
import com.easefun.polyv.cloudclass.chat.send.custom.PolyvCustomEvent;
import com.easefun.polyv.cloudclassdemo.watch.chat.PolyvChatPrivateFragment;
import com.easefun.polyv.cloudclassdemo.watch.chat.adapter.PolyvChatListAdapter;
import com.easefun.polyv.cloudclassdemo.watch.chat.adapter.viewholder.NewPolyvReceiveMessageHolder;
import com.easefun.polyv.cloudclassdemo.watch.utils.NumberFormatUtils;
import com.easefun.polyv.livecommon.ui.widget.itemview.PLVBaseViewData;
import com.easefun.polyv.liveecommerce.R;
import com.easefun.polyv.liveecommerce.modules.chatroom.PLVECChatMessageAdapter;
import com.easefun.polyv.liveecommerce.modules.chatroom.PLVECChatMessageCommonViewHolder;
import com.easefun.polyv.liveecommerce.modules.chatroom.PLVECChatMessageImgViewHolder;
import com.easefun.polyv.liveecommerce.scenes.fragments.utils.PolyvWebUtils;
import com.easefun.polyv.liveecommerce.view.TextDrawableSpan;
import com.easefun.source.PLSourceEvent;
import com.facebook.react.bridge.JavaOnlyMap;
import com.google.gson.Gson;
import com.zendevan.bookmarket.module.polyv.LiveScreenTest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

/** Chat rows, watch header and counts in the screens PLVCorePlayerView opens. */
public class ChatRowsTest extends LiveScreenTest {

    /**
     * The image is 400 by 200, a 2:1 ratio that the cloud-class image row is expected to keep.
     */
    static final String IMAGE = "{\"uploadImgUrl\":\"http://img.local/a.png\",\"size\":{\"width\":400,\"height\":200}}";

    /**
     * Builds any message class from one JSON shape. The same image appears under both "values" and
     * "img", so each class finds it whichever field it reads. A null content leaves the "content"
     * key out, while an empty string sends "".
     */
    static <T> T message(Class<T> type, String userType, String actor, String nick, String content) {
        String user = "{\"userType\":\"" + userType + "\",\"actor\":\"" + actor + "\",\"nick\":\"" + nick + "\"}";
        return new Gson().fromJson("{\"user\":" + user + (content == null ? "" : ",\"content\":\"" + content + "\"")
                + ",\"values\":[" + IMAGE + "],\"img\":" + IMAGE + "}", type);
    }

    /** The chat list of the screen that PLVCorePlayerView opens. */
    private RecyclerView chatList(Object... config) throws InterruptedException {
        // The screen is opened with an empty JSON config, and the chat list is a RecyclerView
        // found under the window's decor view.
        return find(open("{}", config).getWindow().getDecorView(), RecyclerView.class);
    }

    private PolyvChatListAdapter adapter;

    /** The cloud-class row of each message as it arrives in the screen's chat list. */
    private List<NewPolyvReceiveMessageHolder> cloudClassRows(Object... messages) throws InterruptedException {
        // Type 0, a channel id and an empty item select the cloud-class screen.
        RecyclerView list = chatList("type", 0, "channelId", "ch1", "item", new JavaOnlyMap());
        adapter = (PolyvChatListAdapter) list.getAdapter();
        List<NewPolyvReceiveMessageHolder> rows = new ArrayList<>();
        for (int i = 0; i < messages.length; i++) {
            // Each message is added before its row is bound, so position i already exists. Every
            // row is created as view type 0.
            adapter.addMessage(messages[i]);
            NewPolyvReceiveMessageHolder holder = (NewPolyvReceiveMessageHolder) adapter.onCreateViewHolder(list, 0);
            adapter.onBindViewHolder(holder, i);
            rows.add(holder);
        }
        return rows;
    }

    private static void assertBadge(TextView row, String actor, int color, int background) {
        Spanned text = (Spanned) row.getText();
        TextDrawableSpan[] badges = text.getSpans(0, text.length(), TextDrawableSpan.class);
        // Exactly one badge span is expected, starting at 0 and covering the actor plus one space
        // on each side. For "讲师" it ends at 2 + 2 = 4.
        assertEquals(1, badges.length);
        assertEquals(0, text.getSpanStart(badges[0]));
        assertEquals(actor.length() + 2, text.getSpanEnd(badges[0]));
        // the badge as it is drawn: a box of the actor's colour with the actor on it
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 50, Bitmap.Config.ARGB_8888));
        badges[0].getDrawable().draw(canvas);
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        // The drawn badge is checked by the paint colour of its rounded box and by its padded
        // text. The row's background resource depends on the sender's role.
        assertEquals(color, drawn.getLastDrawnRoundRect().paint.getColor());
        assertEquals(" " + actor + " ", drawn.getDrawnTextEvent(0).text);
        assertEquals(background, shadowOf(row.getBackground()).getCreatedFromResId());
    }

    private static int nickColor(TextView row) {
        ForegroundColorSpan[] spans = ((Spanned) row.getText()).getSpans(0, 1, ForegroundColorSpan.class);
        // Returns 0 when the first character has no colour span, which is how rows without a nick
        // colour are detected.
        return spans.length == 0 ? 0 : spans[0].getForegroundColor();
    }

    private static String text(NewPolyvReceiveMessageHolder row) {
        return row.chatMsgTv.getText().toString();
    }

    @Test
    public void cloudClassRowsDrawBadgesCycleNickColoursOrCollapse() throws Exception {
        List<NewPolyvReceiveMessageHolder> rows = cloudClassRows(
                message(PolyvSpeakEvent.class, "manager", "管理员", "Ann", "hello"),
                message(PolyvSpeakHistory.class, "teacher", "讲师", "Bo", "old"),
                message(PolyvTAnswerEvent.class, "assistant", "助教", "Cy", "answer"),
                message(PolyvChatPlaybackSpeak.class, "student", "", "Di", "recorded"),
                message(PolyvChatImgEvent.class, "student", "", "Ed", null),
                message(PolyvChatImgHistory.class, "student", "", "Fa", null),
                message(PolyvChatPlaybackImg.class, "student", "", "公告", null),
                new PolyvChatPrivateFragment.PolyvQuestionTipsEvent(),
                message(PolyvSpeakEvent.class, "student", "", "Gu", ""),
                "plain text",
                new Gson().fromJson("{}", PolyvChatPlaybackSpeak.class),
                new Gson().fromJson("{\"EVENT\":\"gift\",\"user\":{\"nick\":\"Hu\",\"authorization\":{\"actor\":\"VIP\",\"fColor\":\"#FFFFFF\",\"bgColor\":\"#FF0000\"}}}", PolyvCustomEvent.class));
        // The manager row shows the padded badge, then the nick, then the padded content.
        assertEquals(" 管理员  Ann:   hello  ", text(rows.get(0)));
        assertBadge(rows.get(0).chatMsgTv, "管理员", Color.parseColor("#FF85FB"), R.drawable.plvec_chat_item_manager_bg);
        assertBadge(rows.get(1).chatMsgTv, "讲师", Color.parseColor("#C62F2E"), R.drawable.plvec_chat_item_teacher_bg);
        assertBadge(rows.get(2).chatMsgTv, "助教", Color.parseColor("#26A7FF"), R.drawable.plvec_chat_item_assistant_bg);
        // Student rows carry no badge, and their nicks take colours in turn: #74EDFF here, then
        // #FF9BEC and #F9FF59 on the next two rows.
        assertEquals("Di:  recorded", text(rows.get(3)));
        assertEquals(Color.parseColor("#74EDFF"), nickColor(rows.get(3).chatMsgTv));
        // An image message with no content shows only the nick and separator. The picture is
        // visible, sized so its width is twice its height within 1 px, matching the 400 by 200
        // source.
        assertEquals("Ed:  ", text(rows.get(4)));
        ImageView image = rows.get(4).chatImg;
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(2 * image.getLayoutParams().height, image.getLayoutParams().width, 1);
        assertEquals(Color.parseColor("#FF9BEC"), nickColor(rows.get(4).chatMsgTv));
        assertEquals(Color.parseColor("#F9FF59"), nickColor(rows.get(5).chatMsgTv));
        // A sender nicked "公告" gets no nick colour, and its playback image is shown as text.
        assertEquals("公告:  This is a 图片消息", text(rows.get(6)));
        assertEquals(0, nickColor(rows.get(6).chatMsgTv));
        // The question-tips event renders as a teacher-badged greeting from the teacher.
        assertTrue(text(rows.get(7)).startsWith(" 讲师  讲师:   同学，您好"));
        // Empty content is shown as "This is a null message".
        assertEquals("Gu:  This is a null message", text(rows.get(8)));
        // a message of no known kind collapses its row
        assertEquals(0, rows.get(9).itemView.getLayoutParams().width);
        assertEquals(0, rows.get(9).itemView.getLayoutParams().height);
        // a custom message shows its sender and badge
        assertEquals("Hu", text(rows.get(11)));
        assertEquals("VIP", rows.get(11).typeTv.getText().toString());
        assertEquals(View.VISIBLE, rows.get(11).typeTv.getVisibility());

        // recycled rows: the collapsed one gets its size back; a manager's shows a playback
        // record without a sender as no one's, on the plain background
        adapter.onBindViewHolder(rows.get(9), 3);
        assertEquals("Di:  recorded", text(rows.get(9)));
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, rows.get(9).itemView.getLayoutParams().width);
        adapter.onBindViewHolder(rows.get(0), 10);
        assertEquals("This is a null message", text(rows.get(0)));
        // 0x66000000 is the plain background, which replaces the manager background left from the
        // first bind.
        assertEquals(0x66000000, ((ColorDrawable) rows.get(0).chatMsgTv.getBackground()).getColor());
    }

    @Test
    public void liveCommerceTextAndImageRows() throws Exception {
        // Type 1, with a user id and name in the item, selects the live-commerce screen.
        RecyclerView list = chatList("type", 1, "channelId", "ch1", "item", JavaOnlyMap.of("uid", "9", "uName", "Ann"));
        PLVECChatMessageAdapter adapter = (PLVECChatMessageAdapter) list.getAdapter();
        String[] clicked = new String[1];
        // The listener records the URL passed when an image row is clicked.
        adapter.setOnViewActionListener((view, url) -> clicked[0] = url);
        adapter.addDataListChanged(Arrays.asList(
                new PLVBaseViewData<>(message(PolyvSpeakEvent.class, "teacher", "主持人", "Ann", "hi"), PLVECChatMessageAdapter.ITEMTYPE_SPEAK),
                new PLVBaseViewData<>(message(PolyvSpeakEvent.class, "student", "", "Bo", "yo"), PLVECChatMessageAdapter.ITEMTYPE_SPEAK),
                new PLVBaseViewData<>("notice\ntext", PLVECChatMessageAdapter.ITEMTYPE_SPEAK),
                new PLVBaseViewData<>(message(PolyvChatImgEvent.class, "student", "", "Cy", null), PLVECChatMessageAdapter.ITEMTYPE_IMG)));
        List<TextView> rows = new ArrayList<>();
        PLVECChatMessageImgViewHolder image = null;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Asking for each position's view type makes the image item get a
            // PLVECChatMessageImgViewHolder.
            PLVECChatMessageCommonViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(i));
            adapter.onBindViewHolder(holder, i);
            // Both holder kinds hold their text in chat_msg_tv, so text rows and image rows are
            // read the same way.
            rows.add(holder.itemView.findViewById(R.id.chat_msg_tv));
            if (holder instanceof PLVECChatMessageImgViewHolder) image = (PLVECChatMessageImgViewHolder) holder;
        }
        assertBadge(rows.get(0), "主持人", Color.parseColor("#C62F2E"), R.drawable.plvec_chat_item_teacher_bg);
        assertEquals("Bo:  yo", rows.get(1).getText().toString());
        assertEquals(Color.parseColor("#F9FF59"), nickColor(rows.get(1)));
        // A plain string item is shown with the "公告" prefix and no nick colour.
        assertEquals("公告:  notice\ntext", rows.get(2).getText().toString());
        assertEquals(0, nickColor(rows.get(2)));
        PLVECChatMessageCommonViewHolder recycled = adapter.onCreateViewHolder(list, adapter.getItemViewType(0));
        adapter.onBindViewHolder(recycled, 0);
        adapter.onBindViewHolder(recycled, 1);
        // Binding a teacher row and then a student row into the same holder must reset the
        // background to plain, so the teacher background does not carry over.
        assertEquals(0x66000000, ((ColorDrawable) recycled.itemView.findViewById(R.id.chat_msg_tv).getBackground()).getColor());

        // The image row's text is only the nick and a colon.
        assertEquals("Cy: ", rows.get(3).getText().toString());
        ImageView picture = image.itemView.findViewById(R.id.chat_img_iv);
        float density = list.getResources().getDisplayMetrics().density;
        // The live-commerce picture is a fixed 64 by 36 dp regardless of the image's 400 by 200,
        // converted to pixels by the display density.
        assertEquals(Math.round(64 * density), picture.getLayoutParams().width);
        assertEquals(Math.round(36 * density), picture.getLayoutParams().height);
        assertEquals(R.drawable.plvec_img_site, shadowOf(picture.getDrawable()).getCreatedFromResId());
        picture.performClick();
        // Clicking the picture hands the uploaded image's URL to the listener.
        assertEquals("http://img.local/a.png", clicked[0]);
    }

    public static class Actions {
        final List<String> actions = new ArrayList<>();
        /**
         * Records the "action" value of every PLSourceEvent posted on the default EventBus.
         */
        @Subscribe public void on(PLSourceEvent event) { actions.add((String) event.getMap().get("action")); }
    }

    @Test
    public void watchHeaderBackAndShareReachJs() throws Exception {
        Activity live = open("{}", "type", 1, "channelId", "ch1", "item", JavaOnlyMap.of("uid", "9", "uName", "Ann"));
        Actions actions = new Actions();
        // Subscribing with the default posting thread mode delivers each event during the click
        // itself, so the list is complete once the clicks return. Unregistering keeps the
        // subscriber from outliving the test.
        EventBus.getDefault().register(actions);
        live.findViewById(R.id.im_back).performClick();
        live.findViewById(R.id.ll_share).performClick();
        EventBus.getDefault().unregister(actions);
        // The actions arrive in click order: back first, then share.
        assertEquals(Arrays.asList("back", "share"), actions.actions);
    }

    @Test
    public void countsRoundToOneDecimalOfTheirUnit() {
        // Counts below 10,000 are shown as they are. Above that they are divided by 10,000 with
        // suffix 万 and one decimal, for example 15,499 becomes 1.5万 and 985,450 becomes 98.5万.
        assertEquals("9999", NumberFormatUtils.formatNum(9999));
        assertEquals("1.5万", NumberFormatUtils.formatNum(15499));
        assertEquals("2.5万", NumberFormatUtils.formatNum(25499));
        assertEquals("1.2万", NumberFormatUtils.formatNum(12000));
        assertEquals("98.5万", NumberFormatUtils.formatNum(985450));
        assertEquals("2.2万", NumberFormatUtils.formatNum(22166));
        assertEquals("422.2万", NumberFormatUtils.formatNum(4222188));
        // 99,999,999 is expected as 1.0亿 rather than a 万 value, and 629,887,783 is divided by
        // 100,000,000 to give 6.2亿.
        assertEquals("1.0亿", NumberFormatUtils.formatNum(99999999));
        assertEquals("6.2亿", NumberFormatUtils.formatNum(629887783));
    }

    @Test
    public void fullWidthTextAndLinks() {
        Activity activity = this.activity.get();
        // ToDBC turns full-width letters and digits, and the ideographic space, into their ASCII
        // forms.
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

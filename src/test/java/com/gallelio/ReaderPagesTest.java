/*
 * Robolectric tests that write a generated EPUB, mount the React Native reader view full-size in a
 * live activity, and check what the reader sends back to JS. The open helper writes the book and
 * mounts the view. The loaded helper polls until a chapter page has HTML in its web view, since
 * chapters are fetched off the main thread. The events and lastPosition helpers read recorded
 * reader events, and command sends view-manager commands and then runs the looper clock. The tests
 * cover chapter loading and failure, progress, navigation, limits of an incomplete book, server
 * shutdown, encoded base URLs and style changes posted on EventBus.
 */
package com.gallelio;

import static com.gallelio.ReaderBookTest.readerEvents;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;
import com.gallelio.model.ReadPosition;
import com.gallelio.model.ReadPositionImpl;
import com.gallelio.model.event.StyleChangeEvent;
import com.gallelio.react.view.ReactNativeReaderView;
import com.gallelio.react.view.ReactNativeReaderViewManager;
import com.gallelio.react.view.page.ReadPageAdapter;
import com.gallelio.react.view.page.ReadPageView;
import com.gallelio.util.AppUtil;
import com.gallelio.view.DirectionalViewpager;
import com.gallelio.view.FolioWebView;
import com.zendevan.bookmarket.ReactHost;
import java.io.File;
import java.time.Duration;
import java.util.List;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ReaderPagesTest {
    /**
     * Gives each test its own directory for the written EPUB, removed after the test.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private final ReactHost host = new ReactHost();
    /**
     * The activity is built and taken through setup when the test instance is made, so its content
     * frame exists before open adds the reader view to it.
     */
    private final ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
    private ReactNativeReaderView view;
    /**
     * Tests may change this before open to write the book under another name; the name then
     * appears in the base URL of each page.
     */
    private String fileName = "book.epub";

    @After
    public void close() {
        // Destroying the activity takes the reader view down between tests.
        activity.close();
    }

    /**
     * These chapter bodies have known lengths. The progress test expects chapter weights of 10 and
     * 30 for them, so the default book weighs 40 in all.
     */
    private static final String TEN = "aaaaaaaaaa";
    private static final String THIRTY = TEN + TEN + TEN;

    /**
     * Builds the source map from the written file's absolute path and merges extra keys such as
     * aes on top. It then creates the view through the host by its React name and adds it to the
     * content frame. The final idle runs posted main-thread work so the pager exists before the
     * test goes on.
     */
    private void open(EpubFactory epub, JavaOnlyMap extra) throws Exception {
        JavaOnlyMap source = JavaOnlyMap.of("filepath", epub.write(folder.getRoot(), fileName).getAbsolutePath());
        if (extra != null) source.merge(extra);
        view = host.createView("RCTReaderView", JavaOnlyMap.of("source", source));
        ((ViewGroup) activity.get().findViewById(android.R.id.content)).addView(view,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        idle();
    }

    private void open() throws Exception {
        // The default book has two chapters: c1 holds TEN and c2 holds THIRTY.
        open(new EpubFactory().chapter("c1.xhtml", TEN).chapter("c2.xhtml", THIRTY), null);
    }

    private static void idle() {
        // Runs the main-looper tasks that are due now, without moving the simulated clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private DirectionalViewpager pager() {
        return view.findViewById(R.id.folioPageViewPager);
    }

    private ReadPageView page(int index) {
        // Returns the adapter's page at that index; loaded treats a null result as a page not yet
        // created.
        return ((ReadPageAdapter) pager().getAdapter()).getItem(index);
    }

    private static FolioWebView web(ReadPageView page) {
        return page.findViewById(R.id.folioWebView);
    }

    /** The chapter page as loaded into its web view, waiting for the fetch. */
    private String loaded(int index) throws InterruptedException {
        // Polls up to 500 rounds with a 10 ms sleep each, about five seconds in all. Each round
        // drains the looper so that a chapter fetched on another thread can reach its web view. If
        // the chapter never arrives it throws AssertionError naming the index.
        for (int i = 0; i < 500; i++) {
            idle();
            ReadPageView page = page(index);
            if (page != null && shadowOf(web(page)).getLastLoadDataWithBaseURL() != null) {
                return shadowOf(web(page)).getLastLoadDataWithBaseURL().data;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("chapter " + index + " never loaded");
    }

    private List<ReadableMap> events(String type) throws InterruptedException {
        // Waits up to 300 rounds of 10 ms for a first event of the type, then returns whatever has
        // arrived. The result may be empty, so a caller's get(0) then fails by index, not by
        // assertion.
        for (int i = 0; i < 300 && readerEvents(host, type).isEmpty(); i++) { idle(); Thread.sleep(10); }
        return readerEvents(host, type);
    }

    private ReadableMap lastPosition() {
        List<ReadableMap> positions = readerEvents(host, "onReadPositionChanged");
        // Returns the newest position event; it throws if the reader has sent none yet.
        return positions.get(positions.size() - 1);
    }

    private void command(int id, Object... args) {
        ((ReactNativeReaderViewManager) host.viewManager("RCTReaderView")).receiveCommand(view, id, JavaOnlyArray.of(args));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void encryptedChaptersLoadIntoTheirPagesWithTheReaderStyleAndScript() throws Exception {
        EpubFactory epub = new EpubFactory().chapter("c1.xhtml", "First words").chapter("c2.xhtml", "Second words");
        // The factory encrypts the chapters with this key, and the same key reaches the reader as
        // source.aes.key. The plain text can only appear if the reader decrypts with it.
        epub.aesKey = "0123456789abcdef";
        open(epub, JavaOnlyMap.of("aes", JavaOnlyMap.of("key", "0123456789abcdef")));
        String first = loaded(0);
        assertTrue(first.contains("<p>First words</p>"));
        assertTrue(first.contains("window.getFirstVisibleSpan") && first.contains("body.nightMode"));
        // The reader adds classes to the body for the font, text size and background it applies.
        assertTrue(first.contains("class=\"andada textSizeThree white\""));
        // the web view parses an XHTML chapter as XML: the inlined script must not break it
        javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new java.io.ByteArrayInputStream(first.getBytes(java.nio.charset.StandardCharsets.UTF_8)));

        // Simulates the page's script reporting the end of loading with the values 600 and 1800.
        // The progress test uses these same values for its arithmetic.
        page(0).loadingFinished(600, 1800);
        idle();
        assertEquals("c1.xhtml", events("onChapterLoadFinish").get(0).getString("href"));
        // The first finished page fires the first-screen event once; the later page adds a chapter
        // event but no second first-screen event.
        assertEquals(1, readerEvents(host, "onEBookFirstScreenShow").size());
        assertTrue(loaded(1).contains("<p>Second words</p>"));
        page(1).loadingFinished(600, 1800);
        idle();
        assertEquals(2, readerEvents(host, "onChapterLoadFinish").size());
        assertEquals(1, readerEvents(host, "onEBookFirstScreenShow").size());
    }

    @Test
    public void emptyOrBrokenChapterFails() throws Exception {
        EpubFactory epub = new EpubFactory().chapter("c1.xhtml", "x");
        // Replaces the chapter with text that is not a page. The reader reports the failure with
        // the chapter href in its error field.
        epub.chapters.put("c1.xhtml", "not a page");
        open(epub, null);
        assertEquals("c1.xhtml", events("onChapterLoadFailed").get(0).getString("error"));

        // Clears the recorded JS calls so that events sees only the failure from the second open.
        host.catalyst.jsCalls.clear();
        epub.chapters.put("c1.xhtml", "");
        open(epub, null);
        assertEquals("c1.xhtml", events("onChapterLoadFailed").get(0).getString("error"));
    }

    @Test
    public void progressFollowsScrollingAndChapterWeights() throws Exception {
        open();
        loaded(0);
        // The catalog holds one weight per chapter in spine order, here 10 and 30, the lengths of
        // the two bodies.
        List<Object> weights = events("onChapterWeightChange").get(0).getArray("catalog").toArrayList();
        assertEquals(List.of(10.0, 30.0), weights.stream().map(w -> ((Number) w).doubleValue()).collect(java.util.stream.Collectors.toList()));

        page(0).loadingFinished(600, 1800);
        idle();
        // Worked example: with loadingFinished(600, 1800), a scroll of 600 gives chapterProgress
        // 600 / 1800 = 1/3. Book progress uses scroll plus 600, so 1200 / 1800 = 2/3 of chapter
        // 1's weight of 10, over the total of 40. That is 10 × 2/3 / 40 ≈ 0.1667, shown as 16.67%.
        web(page(0)).onPageScroll(600);
        idle();
        ReadableMap position = lastPosition();
        assertEquals("c1.xhtml", position.getString("href"));
        assertEquals(1 / 3.0, position.getDouble("chapterProgress"), 1e-6);
        assertEquals(10 * (1200 / 1800.0) / 40, position.getDouble("progress"), 1e-6);
        assertEquals("16.67%", ((TextView) view.findViewById(R.id.read_progress)).getText().toString());

        int before = readerEvents(host, "onReadPositionChanged").size();
        // A saved position for c2 at half way, used by both broadcasts below.
        ReadPositionImpl saved = new ReadPositionImpl("book-1", "c2", "c2.xhtml", 1, false, "");
        saved.setChapterProgress(0.5);
        LocalBroadcastManager.getInstance(host.app).sendBroadcast(new Intent("com.gallelio.action.SAVE_READ_POSITION")
                .putExtra("com.gallelio.extra.READ_POSITION", saved));
        idle();
        // A save broadcast without the react extra adds no position event.
        assertEquals(before, readerEvents(host, "onReadPositionChanged").size());
        // With the react extra set to true, the same position is sent to JS as the newest position
        // event.
        LocalBroadcastManager.getInstance(host.app).sendBroadcast(new Intent("com.gallelio.action.SAVE_READ_POSITION")
                .putExtra("com.gallelio.extra.react", true).putExtra("com.gallelio.extra.READ_POSITION", saved));
        idle();
        assertEquals("c2.xhtml", lastPosition().getString("href"));
        assertEquals(0.5, lastPosition().getDouble("chapterProgress"), 0);

        ((ViewGroup) view.getParent()).removeView(view);
        assertEquals("c1.xhtml", lastPosition().getString("href"));
        assertEquals(before + 2, readerEvents(host, "onReadPositionChanged").size());
    }

    @Test
    public void commandsTurnChaptersAndTheEndIsReported() throws Exception {
        open();
        loaded(0);
        // Command 3 moves one chapter forward and 4 moves one back. Command 5 jumps to the href
        // with its fragment ignored, and an unknown href leaves the pager where it is.
        command(3);
        assertEquals(1, pager().getCurrentItem());
        command(4);
        assertEquals(0, pager().getCurrentItem());
        command(5, "c2.xhtml#part");
        assertEquals(1, pager().getCurrentItem());
        command(5, "missing.xhtml");
        assertEquals(1, pager().getCurrentItem());

        page(0).loadingFinished(600, 1800);
        // Page 0 has reported it finished loading, and this position command lands on chapter 0
        // and reports chapterProgress 0.5 back.
        command(1, JavaOnlyMap.of("chapterHref", "c1.xhtml", "chapterProgress", 0.5));
        assertEquals(0, pager().getCurrentItem());
        assertEquals(0.5, lastPosition().getDouble("chapterProgress"), 1e-9);

        command(3);
        loaded(1);
        page(1).loadingFinished(600, 1800);
        idle();
        // A forward command on the last chapter sends no read-end event while the page is not
        // scrolled through. After a scroll of 1200, which plus 600 reaches the 1800 reported, the
        // next forward sends one.
        command(3);
        assertTrue(readerEvents(host, "onReadEnd").isEmpty());
        web(page(1)).onPageScroll(1200);
        command(3);
        assertEquals(1, readerEvents(host, "onReadEnd").size());

        long now = SystemClock.uptimeMillis();
        // A tap at (10, 10), 50 ms from down to up. Advancing the clock a full second lets any
        // delayed tap handling run before the one top-touch event is counted.
        web(page(1)).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        web(page(1)).dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, readerEvents(host, "onScreenTopTouch").size());
    }

    @Test
    public void incompleteBookJumpsOnlyWithinItsChaptersAndCloseStopsTheServer() throws Exception {
        EpubFactory epub = new EpubFactory().chapter("c1.xhtml", TEN).chapter("c2.xhtml", THIRTY);
        // Marks the book incomplete with a maximum of one chapter, so the jump to c2 below leaves
        // the pager on chapter 0.
        epub.metas = "<meta property=\"complete\">0</meta><meta property=\"maxChapterCount\">1</meta>";
        open(epub, null);
        loaded(0);
        events("onChapterWeightChange");
        command(5, "c2.xhtml");
        assertEquals(0, pager().getCurrentItem());

        // The reader serves book files over HTTP at its host URL under the book name. After
        // command 2, a request fails with IOException.
        assertTrue(ReaderBookTest.get(view.getHostUrl() + "book/c1.xhtml").contains(TEN));
        command(2);
        try {
            ReaderBookTest.get(view.getHostUrl() + "book/c1.xhtml");
            fail("the server still answers");
        } catch (java.io.IOException expected) {
        }
        ((ViewGroup) view.getParent()).removeView(view);
        assertEquals("c1.xhtml", lastPosition().getString("href"));
    }

    @Test
    public void pageOfATitleWithASpaceLoadsAndAsksTheScriptForItsFirstVisibleSpan() throws Exception {
        fileName = "my book.epub";
        open();
        loaded(0);
        // The space in the file name appears encoded as %20 in the page's base URL.
        assertTrue(shadowOf(web(page(0))).getLastLoadDataWithBaseURL().baseUrl.startsWith(view.getHostUrl() + "my%20book/"));

        ReadPageView page = page(0);
        // getLastReadPosition waits for the page script to answer, so it runs on another thread.
        // Running it here would block the test.
        java.util.concurrent.CompletableFuture<ReadPosition> asked = java.util.concurrent.CompletableFuture.supplyAsync(page::getLastReadPosition);
        String asks = "javascript:FolioPageFragment.onFirstVisibleSpan(getFirstVisibleSpan(false))";
        // Waits up to about one second for the page to load the script call that asks for the
        // first visible span.
        for (int i = 0; i < 100 && !asks.equals(shadowOf(web(page)).getLastLoadedUrl()); i++) {
            Thread.sleep(10);
        }
        assertEquals(asks, shadowOf(web(page)).getLastLoadedUrl());
        // Answering with span 3 completes the waiting call, and the position it returns holds "3"
        // in its value field.
        page.onFirstVisibleSpan(3);
        assertEquals("3", org.robolectric.util.ReflectionHelpers.getField(asked.get(1, java.util.concurrent.TimeUnit.SECONDS), "value"));
    }

    @Test
    public void styleChangesAreReappliedFromTheSavedConfig() throws Exception {
        open();
        loaded(0);
        command(3);
        loaded(1);
        Object oldAdapter = pager().getAdapter();
        // The reader takes styles from the saved config, not from the event, so each change below
        // is saved before its event is posted.
        Config config = AppUtil.getSavedConfig(host.app);
        config.setDirection(Config.Direction.HORIZONTAL);
        AppUtil.saveConfig(host.app, config);
        EventBus.getDefault().post(new StyleChangeEvent(StyleChangeEvent.Change.DIRECTION));
        // A direction change replaces the adapter but keeps chapter 1 current. The reloaded
        // chapter gets column-width styling for horizontal paging.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertNotSame(oldAdapter, pager().getAdapter());
        assertEquals(Config.Direction.HORIZONTAL, pager().getDirection());
        assertEquals(1, pager().getCurrentItem());
        assertTrue(loaded(1).contains("column-width"));

        config.setBackgroundColor("green");
        AppUtil.saveConfig(host.app, config);
        EventBus.getDefault().post(new StyleChangeEvent(StyleChangeEvent.Change.BACKGROUND));
        TextView progress = view.findViewById(R.id.read_progress);
        // The background change recolours the progress label and passes the colour name and a list
        // of class names to the page script.
        assertEquals(0xFFCCE8CF, ((ColorDrawable) progress.getBackground()).getColor());
        assertTrue(shadowOf(web(page(1))).getLastLoadedUrl().startsWith("javascript:setBackground('green',['white'"));

        config.setNightMode(true);
        AppUtil.saveConfig(host.app, config);
        EventBus.getDefault().post(new StyleChangeEvent(StyleChangeEvent.Change.NIGHT_MODE));
        assertEquals(ContextCompat.getColor(host.app, R.color.night_text_color), progress.getCurrentTextColor());
        assertEquals("javascript:nightMode(true)", shadowOf(web(page(1))).getLastLoadedUrl());

        config.setFontClass("lora");
        AppUtil.saveConfig(host.app, config);
        EventBus.getDefault().post(new StyleChangeEvent(StyleChangeEvent.Change.FONT_FAMILY));
        assertTrue(shadowOf(web(page(1))).getLastLoadedUrl().startsWith("javascript:setFontName('lora',"));

        config.setPaddingHorizontal(40);
        AppUtil.saveConfig(host.app, config);
        // A padding change reloads the page, not a script call: the new padding is in the data and
        // the base URL. The idle lets that reload run.
        EventBus.getDefault().post(new StyleChangeEvent(StyleChangeEvent.Change.PADDING_HORIZONTAL));
        idle();
        assertTrue(shadowOf(web(page(1))).getLastLoadDataWithBaseURL().data.contains("padding-left:40px"));
        assertTrue(shadowOf(web(page(1))).getLastLoadDataWithBaseURL().baseUrl.contains("paddingHorizontal=40"));
    }
}

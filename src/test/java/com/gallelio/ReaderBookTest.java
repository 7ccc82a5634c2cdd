/*
 * Tests the React Native reader view and its presenter against books that EpubFactory writes into
 * a temporary folder. They cover loading, the catalog and completeness data sent to JS, the local
 * HTTP server that serves chapter files, failure events and book-id rules. They also check the
 * progress manager, MathTool, ZipTool and ScreenBrightnessUtils. Views are created through
 * ReactHost, whose fake catalyst records JS calls, and readerEvents filters those calls for one
 * eventType. Presenter tests start a server with initBookService and shut it with onStop.
 */
package com.gallelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.ViewGroup;
import android.view.WindowManager;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.gallelio.model.ReactNativeBookModel;
import com.gallelio.model.progress.BookProgressManager;
import com.gallelio.model.progress.BookProgressModel;
import com.gallelio.r2_streamer.model.publication.EpubPublication;
import com.gallelio.react.view.IReaderView;
import com.gallelio.react.view.ReactNativeReaderView;
import com.gallelio.react.view.presenter.ReactReaderViewPresenter;
import com.gallelio.util.MathTool;
import com.gallelio.util.ScreenBrightnessUtils;
import com.gallelio.util.ZipTool;
import com.zendevan.bookmarket.FakeCatalystInstance;
import com.zendevan.bookmarket.ReactHost;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReaderBookTest {
    /**
     * Each test gets a fresh folder for its books, removed afterwards.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Its fake catalyst records every JS call, so events accumulate across all the views a test
     * opens.
     */
    private final ReactHost host = new ReactHost();

    /**
     * Keeps topChange calls to RCTEventEmitter whose event map, the third argument, has the given
     * eventType. They stay in emission order, so get(0) is the first such event.
     */
    static List<ReadableMap> readerEvents(ReactHost host, String type) {
        List<ReadableMap> found = new ArrayList<>();
        for (FakeCatalystInstance.JsCall call : host.catalyst.jsCalls) {
            if (call.module == RCTEventEmitter.class && "topChange".equals(call.args.get(1))) {
                ReadableMap event = (ReadableMap) call.args.get(2);
                if (type.equals(event.getString("eventType"))) found.add(event);
            }
        }
        return found;
    }

    private ReactNativeReaderView open(File book) {
        // Creates the reader the way JS would, with source.filepath set to the book's absolute
        // path.
        return host.createView("RCTReaderView", JavaOnlyMap.of("source", JavaOnlyMap.of("filepath", book.getAbsolutePath())));
    }

    /**
     * A plain GET returning the body as UTF-8. getInputStream throws FileNotFoundException for a
     * 404 and ConnectException when nothing listens on the port.
     */
    static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void opensTheBookServesItAndReportsTheCatalog() throws Exception {
        EpubFactory epub = new EpubFactory().chapter("text/ch1.xhtml", "One").chapter("text/ch2.xhtml", "Two");
        // Same page and Second are nested inside Part. Same page points into ch1, which Part
        // already lists, and is expected to be left out. That leaves two entries, with Second one
        // level deeper.
        epub.navPoints = "<navPoint id=\"a\"><navLabel><text>Part</text></navLabel><content src=\"text/ch1.xhtml\"/>"
                + "<navPoint id=\"b\"><navLabel><text>Same page</text></navLabel><content src=\"text/ch1.xhtml#top\"/></navPoint>"
                + "<navPoint id=\"c\"><navLabel><text>Second</text></navLabel><content src=\"text/ch2.xhtml\"/></navPoint></navPoint>";
        ReactNativeReaderView view = open(epub.write(folder.getRoot(), "small book.epub"));

        // With no complete meta the book counts as complete, and readAble marks the chapters the
        // user may open.
        ReadableMap loaded = readerEvents(host, "onBookLoadSuccess").get(0);
        assertEquals("A Small Book", loaded.getString("bookName"));
        assertTrue(loaded.getBoolean("complete"));
        ReadableArray catalog = loaded.getArray("catalog");
        assertEquals(2, catalog.size());
        assertEquals("Part", catalog.getMap(0).getString("title"));
        assertEquals(1, catalog.getMap(0).getInt("level"));
        assertEquals("text/ch2.xhtml", catalog.getMap(1).getString("href"));
        assertEquals(2, catalog.getMap(1).getInt("level"));
        assertTrue(catalog.getMap(1).getBoolean("readAble"));

        // From here, host is the server's base URL and shadows the ReactHost field. The book is
        // served under its file name without .epub, with the space percent-encoded.
        String host = view.getHostUrl();
        assertTrue(host.startsWith("http://127.0.0.1:"));
        assertTrue(get(host + "small%20book/text/ch2.xhtml").contains("<p>Two</p>"));
        // An href the book does not contain answers 404, which arrives as FileNotFoundException.
        try {
            get(host + "small%20book/text/none.xhtml");
            fail();
        } catch (java.io.FileNotFoundException expected) {
        }

        // the server stops when the view leaves the window
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view);
        ((ViewGroup) activity.findViewById(android.R.id.content)).removeView(view);
        // After the view is removed, a new request finds no server and the connection is refused.
        try {
            get(host + "small%20book/text/ch1.xhtml");
            fail();
        } catch (java.net.ConnectException expected) {
        }
    }

    @Test
    public void missingOrUnreadableBooksFail() throws Exception {
        open(new File(folder.getRoot(), "none.epub"));
        // A path that does not exist fails with the error key book.not.exist.
        assertEquals("book.not.exist", readerEvents(host, "onBookLoadFailed").get(0).getString("error"));

        EpubFactory incomplete = new EpubFactory().chapter("c1.xhtml", "x");
        incomplete.metas = "<meta name=\"complete\" content=\"0\"/>";
        open(incomplete.write(folder.getRoot(), "incomplete.epub"));
        // Index 1 is used because the first open's failure is still among the recorded calls. This
        // second failure carries an empty error, and no success event was ever sent.
        assertEquals("", readerEvents(host, "onBookLoadFailed").get(1).getString("error"));
        assertTrue(readerEvents(host, "onBookLoadSuccess").isEmpty());
    }

    @Test
    public void incompleteBookOpensItsFirstChaptersFromTheMainBody() throws Exception {
        EpubFactory epub = new EpubFactory().chapter("c1.xhtml", "cover").chapter("c2.xhtml", "a").chapter("c3.xhtml", "b").chapter("c4.xhtml", "c");
        // Here the metadata uses the property form, with the element text as the value. The rules
        // test below uses name and content attributes, and both forms are read.
        epub.metas = "<meta property=\"complete\">0</meta><meta property=\"maxChapterCount\">1</meta><meta property=\"mainBody\">2</meta>";
        open(epub.write(folder.getRoot(), "preview.epub"));
        ReadableMap loaded = readerEvents(host, "onBookLoadSuccess").get(0);
        assertFalse(loaded.getBoolean("complete"));
        ReadableArray catalog = loaded.getArray("catalog");
        // The cover before the main body stays readable, and one chapter is allowed from mainBody
        // 2 onward. So indices 0 and 1 open, while 2 and 3 are locked.
        assertTrue(catalog.getMap(0).getBoolean("readAble") && catalog.getMap(1).getBoolean("readAble"));
        assertFalse(catalog.getMap(2).getBoolean("readAble") || catalog.getMap(3).getBoolean("readAble"));
    }

    /** The presenter as the view drives it, with a view that keeps what it hears. */
    static final class RecordingView implements IReaderView {
        final Context context;
        /**
         * bookName and bookId are set only by onReaderReady, and failed only by
         * onLoadSourceFailed.
         */
        String bookName;
        String bookId;
        boolean failed;
        RecordingView(Context context) { this.context = context; }
        @Override public Context getContext() { return context; }
        /**
         * initReader is ignored; this view keeps only what onReaderReady and onLoadSourceFailed
         * receive.
         */
        @Override public void initReader(ReactNativeBookModel model) { }
        @Override public void onReaderReady(EpubPublication publication, String name, String id) { bookName = name; bookId = id; }
        @Override public void onLoadSourceFailed() { failed = true; }
    }

    private RecordingView load(EpubFactory epub, String name) throws Exception {
        // Starts the book service, then stops it straight away. Callers read the recorded name and
        // id afterwards, so they expect onReaderReady to have run by the time initBookService
        // returns.
        RecordingView view = new RecordingView(host.app);
        ReactReaderViewPresenter presenter = new ReactReaderViewPresenter(view);
        presenter.initBookService(epub.write(folder.getRoot(), name).getAbsolutePath());
        presenter.onStop();
        return view;
    }

    @Test
    public void closingOneReaderLeavesAnotherReadersServerRunning() throws Exception {
        // Two presenters run their own servers at the same time. Stopping the first must leave the
        // second serving, and finally stops the second even if the request fails.
        ReactReaderViewPresenter first = new ReactReaderViewPresenter(new RecordingView(host.app));
        first.initBookService(new EpubFactory().chapter("c.xhtml", "first").write(folder.getRoot(), "one.epub").getAbsolutePath());
        ReactReaderViewPresenter second = new ReactReaderViewPresenter(new RecordingView(host.app));
        second.initBookService(new EpubFactory().chapter("c.xhtml", "second").write(folder.getRoot(), "two.epub").getAbsolutePath());
        first.onStop();
        try {
            // Each server serves its own book under that book's file name, here two.
            assertTrue(get(second.getHostUrl() + "two/c.xhtml").contains("<p>second</p>"));
        } finally {
            second.onStop();
        }
    }

    @Test
    public void bookIdComesFromIdentifierElseTitleElseFileName() throws Exception {
        // With an identifier, bookId is that identifier verbatim. Without one, it is the title's
        // String.hashCode. With no title either, the file name minus .epub gives the name, and its
        // hashCode gives the id.
        assertEquals("book-1", load(new EpubFactory().chapter("c.xhtml", "x"), "a.epub").bookId);
        EpubFactory untitled = new EpubFactory().chapter("c.xhtml", "x");
        untitled.identifier = null;
        assertEquals(String.valueOf("A Small Book".hashCode()), load(untitled, "b.epub").bookId);
        untitled.title = null;
        RecordingView byName = load(untitled, "c.epub");
        assertEquals("c", byName.bookName);
        assertEquals(String.valueOf("c".hashCode()), byName.bookId);
    }

    @Test
    public void mainBodyAndChapterCountRules() throws Exception {
        EpubFactory epub = new EpubFactory().chapter("c1.xhtml", "1").chapter("c2.xhtml", "2");
        // maxChapterCount is not a number, and mainBody 9 lies past the two chapters. Both fall
        // back to 1, as asserted below.
        epub.metas = "<meta name=\"complete\" content=\"0\"/><meta name=\"maxChapterCount\" content=\"x\"/><meta name=\"mainBody\" content=\"9\"/>";
        RecordingView view = new RecordingView(host.app);
        ReactReaderViewPresenter presenter = new ReactReaderViewPresenter(view);
        presenter.initBookService(epub.write(folder.getRoot(), "rules.epub").getAbsolutePath());
        presenter.onStop();
        // These values are read during loading and can still be read after onStop.
        assertFalse(presenter.isBookComplete());
        assertEquals(1, presenter.mainBodyIndex());
        assertEquals(1, presenter.maxChapterCount());
    }

    @Test
    public void progressManagerMathZipAndBrightness() throws Exception {
        // The manager is a process-wide singleton, so its contents persist across tests in the
        // same process. The ids here are used only by this test.
        BookProgressManager manager = BookProgressManager.Companion.getInstance();
        BookProgressModel first = new BookProgressModel("p-1");
        manager.addBookProgress(first);
        // Adding an id already present keeps the first model. update replaces a known id, and for
        // an unknown id it adds nothing.
        manager.addBookProgress(new BookProgressModel("p-1"));
        assertSame(first, manager.getBookProgress("p-1"));
        BookProgressModel second = new BookProgressModel("p-1");
        manager.updateBookProgress(second);
        assertSame(second, manager.getBookProgress("p-1"));
        manager.updateBookProgress(new BookProgressModel("p-unknown"));
        assertNull(manager.getBookProgress("p-unknown"));

        int[] values = {2, 3, 4};
        // Bounds are inclusive and clamped to the array. -1..1 sums indices 0 and 1, 2 + 3 = 5;
        // 1..9 sums 3 + 4 = 7; a start of 3 is past the end and gives 0. No bounds sums all three,
        // giving 9.
        assertEquals(5, MathTool.sum(values, -1, 1));
        assertEquals(7, MathTool.sum(values, 1, 9));
        assertEquals(0, MathTool.sum(values, 3));
        assertEquals(9, MathTool.sum(values));

        File zip = folder.newFile("in.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("a/inside.txt"));
            out.write("ok".getBytes(StandardCharsets.UTF_8));
            // putNextEntry closes the previous entry. ../outside.txt would resolve to
            // out/outside.txt, beside the target, and is expected not to be written there.
            out.putNextEntry(new ZipEntry("../outside.txt"));
            out.write("bad".getBytes(StandardCharsets.UTF_8));
        }
        File target = new File(folder.getRoot(), "out/dst");
        // Only the parent is created, and unzip itself creates dst.
        target.getParentFile().mkdirs();
        ZipTool.unzip(zip.getPath(), target.getPath());
        assertEquals("ok", new String(java.nio.file.Files.readAllBytes(new File(target, "a/inside.txt").toPath()), StandardCharsets.UTF_8));
        assertFalse(new File(folder.getRoot(), "out/outside.txt").exists());
        // a failed extraction leaves no destination behind, so the next call extracts
        File retried = new File(folder.getRoot(), "out/retried");
        // unzip returns false for an archive that does not exist and true once extraction
        // succeeds.
        assertFalse(ZipTool.unzip(new File(folder.getRoot(), "missing.zip").getPath(), retried.getPath()));
        assertFalse(retried.exists());
        assertTrue(ZipTool.unzip(zip.getPath(), retried.getPath()));
        assertTrue(new File(retried, "a/inside.txt").exists());

        // Robolectric's settings store keeps the value, so the utility reads back 51. With a null
        // context it returns 125.
        Settings.System.putInt(host.app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 51);
        assertEquals(51, ScreenBrightnessUtils.getSystemScreenBrightness(host.app));
        assertEquals(125, ScreenBrightnessUtils.getSystemScreenBrightness(null));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Levels map onto the window's 0–1 scale as level / 255, so 255 gives 1.0 and 300 is
        // capped at 1.0.
        ScreenBrightnessUtils.setCurrentActivityBrightness(activity, 255);
        assertEquals(1.0f, activity.getWindow().getAttributes().screenBrightness, 0f);
        ScreenBrightnessUtils.setCurrentActivityBrightness(activity, 300);
        assertEquals(1.0f, activity.getWindow().getAttributes().screenBrightness, 0f);
        // In manual mode, reset copies the system level: 51 / 255 = 0.2.
        ScreenBrightnessUtils.resetCurrentActivityBrightness(activity);
        assertEquals(51 / 255f, activity.getWindow().getAttributes().screenBrightness, 0.0001f);
        // under automatic brightness the window follows the system again
        Settings.System.putInt(host.app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        ScreenBrightnessUtils.resetCurrentActivityBrightness(activity);
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, activity.getWindow().getAttributes().screenBrightness, 0f);
    }
}

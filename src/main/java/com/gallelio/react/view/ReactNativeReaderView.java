package com.gallelio.react.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.react.uimanager.ThemedReactContext;
import com.gallelio.Config;
import com.gallelio.R;
import com.gallelio.model.ReactNativeBookModel;
import com.gallelio.model.ReadPosition;
import com.gallelio.model.ReadPositionImpl;
import com.gallelio.model.event.StyleChangeEvent;
import com.gallelio.r2_streamer.model.publication.EpubPublication;
import com.gallelio.r2_streamer.model.publication.link.Link;
import com.gallelio.r2_streamer.model.tableofcontents.TOCLink;
import com.gallelio.react.view.page.ReadPageAdapter;
import com.gallelio.react.view.page.ReadPageView;
import com.gallelio.react.view.presenter.IReactReaderViewPresenter;
import com.gallelio.react.view.presenter.ReactNativeReaderEvent;
import com.gallelio.react.view.presenter.ReactReaderViewPresenter;
import com.gallelio.ui.base.ProgressTask;
import com.gallelio.ui.css.CSSManager;
import com.gallelio.ui.css.model.BackgroundModel;
import com.gallelio.ui.folio.activity.FolioActivityCallback;
import com.gallelio.util.AppUtil;
import com.gallelio.util.MathTool;
import com.gallelio.view.DirectionalViewpager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReactNativeReaderView extends RelativeLayout implements IReaderView, FolioActivityCallback, View.OnAttachStateChangeListener, ProgressTask.ProgressTaskCallBack {

    /**
     * Set to null in onViewDetachedFromWindow; the page-view getters check for null before
     * touching it.
     */
    private DirectionalViewpager mFolioPageViewPager;

    /**
     * Rebuilt by every updateFolioPageView call and null until the book is ready, so
     * getCurrentPageView returns null before then.
     */
    private ReadPageAdapter mReadPageAdapter;

    /**
     * Answers whether the book is complete and how many chapters are readable; those two values
     * bound every chapter index this view uses.
     */
    private IReactReaderViewPresenter mIPresenter;

    /**
     * Taken from the saved config in initConfig and replaced in onDirectionChange; applied to the
     * pager each time pages are rebuilt.
     */
    private Config.Direction direction = Config.Direction.HORIZONTAL;

    /**
     * Both set in onReaderReady and passed to the adapter; bookId also goes into each
     * ReadPositionImpl built here.
     */
    private String fileName;
    private String bookId;

    /**
     * Captured from the current page just before pages are rebuilt for a direction or font change;
     * once set it takes precedence over the model's stored position.
     */
    private ReadPosition lastReadPosition;

    /**
     * Stored by initReader; supplies the file path, AES config and starting read position, so it
     * must be set before onReaderReady runs.
     */
    private ReactNativeBookModel mConfigModal;
    //章节资源列表
    private List<Link> mSpineReferenceList = new ArrayList<>();
    //目录
    private List<TOCLink> tableOfContents = new ArrayList<>();
    //当前章节索引
    private int currentChapterIndex;
    //首次加载电子书的时间
    private long firstInitTime = 0;
    //章节权重数组
    private int[] chaptersWeight = null;
    //总权重
    private int totalWeight = 0;
    //阅读进度
    private TextView mReadProgressView;
    //目录名
    private TextView mCatalogTitleView;
    //阅读器根布局
    private View viewGroup;

    /**
     * Every constructor calls initView, so the child views exist however the view is created.
     */
    public ReactNativeReaderView(Context context) {
        super(context);
        initView();
    }

    public ReactNativeReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ReactNativeReaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        firstInitTime = System.currentTimeMillis();
        // Inflated with no parent, so the root's XML layout params are not applied; the explicit
        // MATCH_PARENT params below make it fill this layout.
        viewGroup = LayoutInflater.from(getContext()).inflate(R.layout.react_reader_view, null);
        mCatalogTitleView = viewGroup.findViewById(R.id.catalog_title);
        mReadProgressView = viewGroup.findViewById(R.id.read_progress);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(viewGroup, layoutParams);
        mFolioPageViewPager = viewGroup.findViewById(R.id.folioPageViewPager);
        // The presenter gets this view as its callback target for the book-loading results.
        mIPresenter = new ReactReaderViewPresenter(this);
        // Attach and detach then drive EventBus and broadcast registration and the final position
        // save.
        addOnAttachStateChangeListener(this);
        // Must follow the findViewById calls: initConfig colours the tip views and the root, which
        // would be null earlier.
        initConfig();
    }

    private void initConfig() {
        Config config = AppUtil.getSavedConfig(getContext());
        // The saved config's direction is adopted, and the config is written back with both
        // directions allowed, so after this view is created the saved config permits either
        // direction.
        direction = config.getDirection();
        config.setAllowedDirection(Config.AllowedDirection.VERTICAL_AND_HORIZONTAL);
        AppUtil.saveConfig(getContext(), config);
        updateTipViewColor(config);
    }

    /**
     * 初始化电子书
     */
    @Override
    public void initReader(ReactNativeBookModel model) {
        this.mConfigModal = model;
        //打开电子书
        mIPresenter.initBookService(this.mConfigModal.getFilepath());
    }

    /**
     * 服务启动后，初始化阅读组件
     *
     * @param publication 书籍publication
     * @param bookName    书籍名
     * @param bookId      书籍Id
     */
    @Override
    public void onReaderReady(EpubPublication publication, String bookName, String bookId) {
        // Both lists are cleared before filling, so a repeated ready call replaces the chapters
        // instead of appending to them.
        mSpineReferenceList.clear();
        mSpineReferenceList.addAll(publication.spines);
        tableOfContents.clear();
        tableOfContents.addAll(publication.tableOfContents);
        this.fileName = bookName;
        this.bookId = bookId;
        // The listener is installed even when the load-error branch below returns early.
        mFolioPageViewPager.setOnPageChangeListener(mOnPageChangeListener);
        // An incomplete book with no readable chapters reports a load error with an empty message
        // and builds no pages.
        if (!mIPresenter.isBookComplete() && mIPresenter.maxChapterCount() <= 0) {
            ReactNativeReaderEvent.onBookLoadError(getContext(), getId(), "");
            return;
        }
        // Pages are built before the ready event so the pager is populated when the host receives
        // it.
        initFolioPageView();
        if (mIPresenter.isBookComplete()) {
            ReactNativeReaderEvent.onBookReady(getContext(), getId(), publication);
        } else {
            // For an incomplete book the ready event also carries the readable chapter count.
            ReactNativeReaderEvent.onBookReady(getContext(), getId(), publication, mIPresenter.maxChapterCount());
        }
        //开始统计进度
        int maxIndex = mIPresenter.isBookComplete() ? mSpineReferenceList.size() : mIPresenter.maxChapterCount();
        // The task receives the same chapter sublist as the adapter, so its weights line up with
        // pager positions; it reports back through onProgressTaskFinish.
        ProgressTask progressTask = new ProgressTask(getContext(), mConfigModal.getFilepath(), bookName, mSpineReferenceList.subList(0, maxIndex), mConfigModal.getAesConfig());
        progressTask.setProgressTaskCallBack(this);
        progressTask.start();
    }

    /**
     * 将上一章节滚动到末尾，下一章节滚动到开头
     */
    private void preSetPage() {
        // Swiping back therefore lands at the end of the previous chapter and swiping forward at
        // the start of the next one.
        final ReadPageView preReadPageView = getLastPageView();
        if (preReadPageView != null) {
            preReadPageView.scrollToLast();
        }
        ReadPageView nextReadPageView = getNextPageView();
        if (nextReadPageView != null) {
            nextReadPageView.scrollToFirst();
        }
    }

    /**
     * 初始化阅读页面并刷新提示栏颜色
     */
    private void initFolioPageView() {
        updateFolioPageView();
        // The config is read again because style changes may have altered it since initConfig.
        Config config = AppUtil.getSavedConfig(getContext());
        updateTipViewColor(config);
    }

    /**
     * 初始化页面数据
     */
    private void updateFolioPageView() {
        // For example, with 10 spine entries, an incomplete book and maxChapterCount 3, the
        // adapter holds only indices 0 to 2.
        int maxIndex = mIPresenter.isBookComplete() ? mSpineReferenceList.size() : mIPresenter.maxChapterCount();
        //设置Adapter
        mReadPageAdapter = new ReadPageAdapter(
                this,
                mSpineReferenceList.subList(0, maxIndex),
                fileName,
                bookId,
                mConfigModal.getAesConfig()
        );
        // A new adapter discards the previous page views, which is why callers save
        // lastReadPosition before rebuilding.
        mFolioPageViewPager.setAdapter(mReadPageAdapter);
        //设置阅读方向
        mFolioPageViewPager.setDirection(direction);
        //获取最新的阅读进度
        double chapterProgress = 0;
        String href = "";
        // A position saved before a rebuild wins over the model's starting position.
        if (lastReadPosition != null) {
            chapterProgress = lastReadPosition.getChapterProgress();
            href = lastReadPosition.getChapterHref();
        } else {
            chapterProgress = mConfigModal.getReadPosition().getChapterProgress();
            href = mConfigModal.getReadPosition().getChapterHref();
        }
        //获取当前阅读章节位置
        int position = 0;
        if (!TextUtils.isEmpty(href)) {
            position = getChapterIndexByHref(href);
        }
        // An unknown or missing href falls back to the first chapter.
        position = position == -1 ? 0 : position;
        mFolioPageViewPager.setCurrentItem(position);
        //滚动到上次阅读章节的位置
        final double pgs = chapterProgress;
        // The scroll waits 100 ms so the selected page view exists; a progress of 0 scrolls
        // nothing because a page starts at its top.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                ReadPageView readPageView = getCurrentPageView();
                if (pgs > 0 && readPageView != null) {
                    readPageView.scrollToPositionByPercent(pgs);
                }
            }
        }, 100);
    }

    /**
     * 根据href定位章节index
     */
    private int getChapterIndexByHref(String href) {
        // Matches when the given href contains a spine href, so "ch1.xhtml#sec2" finds the entry
        // "ch1.xhtml"; the first such entry in spine order wins.
        if (TextUtils.isEmpty(href)) {
            return -1;
        }
        for (int i = 0; i < mSpineReferenceList.size(); i++) {
            Link link = mSpineReferenceList.get(i);
            if (link == null) {
                continue;
            }
            if (TextUtils.isEmpty(link.href)) {
                continue;
            }
            if (href.contains(link.href)) {
                if (mIPresenter.isBookComplete()) {
                    return i;
                } else {
                    // For an incomplete book a match at or past maxChapterCount is skipped and the
                    // search goes on, so only chapters held by the pager can be returned.
                    if (!mIPresenter.isBookComplete() && i < mIPresenter.maxChapterCount()) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    @Override
    public void onLoadSourceFailed() {
        // Reports the fixed error code "book.not.exist" to the host.
        ReactNativeReaderEvent.onBookLoadError(getContext(), getId(), "book.not.exist");
    }

    /**
     * 获取目前阅读章节所在spine中的索引
     */
    @Override
    public int getCurrentChapterIndex() {
        return currentChapterIndex;
    }

    /**
     * 获取上次阅读章节的位置
     */
    @Override
    public ReadPosition getEntryReadPosition() {
        // Same precedence as updateFolioPageView: the position saved before a rebuild, else the
        // model's.
        if (lastReadPosition != null) {
            return lastReadPosition;
        } else {
            return mConfigModal.getReadPosition();
        }
    }

    @Override
    public boolean goToChapter(String href) {
        int position = -1;
        // Searches the chapters the pager holds (for an incomplete book the first maxChapterCount)
        // and takes the first entry whose href is contained in the given href.
        for (int i = 0; i < mSpineReferenceList.size() && (mIPresenter.isBookComplete() || i < mIPresenter.maxChapterCount()); i++) {
            if (href.contains(mSpineReferenceList.get(i).href)) {
                position = i;
                break;
            }
        }
        if (position == -1) {
            return false;
        } else {
            // The index is updated before the pager moves, so listeners and helpers see the new
            // chapter.
            currentChapterIndex = position;
            mFolioPageViewPager.setCurrentItem(currentChapterIndex);
            // After 100 ms the target chapter is shown from its top, whatever progress it had
            // before.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    ReadPageView readPageView = getCurrentPageView();
                    if (readPageView != null) {
                        readPageView.scrollToFirst();
                    }
                }
            }, 100);
            return true;
        }
    }

    @Override
    public Config.Direction getDirection() {
        return direction;
    }

    @Override
    public void onDirectionChange(Config.Direction newDirection) {
        direction = newDirection;
        // The position is captured before the rebuild, since the new adapter discards the current
        // page.
        ReadPageView readPageView = getCurrentPageView();
        if (readPageView != null) {
            lastReadPosition = readPageView.getCurrentReadPosition();
        }
        initFolioPageView();
        // The pages are rebuilt a second time 100 ms later on the main thread, again restoring
        // lastReadPosition.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                initFolioPageView();
            }
        }, 100);
    }

    private void onFontSizeChange() {
        // Nothing happens when no page is showing; otherwise the position is saved and the pages
        // rebuilt, as for a direction change.
        ReadPageView readPageView = getCurrentPageView();
        if (readPageView != null) {
            lastReadPosition = readPageView.getCurrentReadPosition();
            initFolioPageView();
        }
    }

    /**
     * 保存当前章节进度
     */
    @Override
    public void saveLastChapterProgress(double chapterProgress) {
        // Builds a position for the current chapter, sets the given progress and reports it.
        ReadPosition readPosition = getCurrentReadPosition();
        readPosition.setChapterProgress(chapterProgress);
        onReadPositionChanged(readPosition);
    }

    /**
     * 切换顶部系统UI
     */
    @Override
    public void toggleSystemUI() {
        ReactNativeReaderEvent.onScreenTopTouch(getContext(), getId());
    }

    /**
     * 跳转到上一章节
     */
    @Override
    public void goLastChapter(boolean lastPage) {
        // At the first chapter the index stays at 0, but the current page is still scrolled as
        // requested.
        if (currentChapterIndex > 0) {
            currentChapterIndex -= 1;
            mFolioPageViewPager.setCurrentItem(currentChapterIndex, true);
        }
        ReadPageView readPageView = getCurrentPageView();
        if (readPageView != null) {
            // lastPage true lands at the end of the chapter, false at its start.
            if (!lastPage) {
                readPageView.scrollToFirst();
            } else {
                readPageView.scrollToLast();
            }
        }
    }

    /**
     * 跳转到下一章节
     */
    @Override
    public void goNextChapter() {
        // Past the last chapter nothing moves; read-end is reported only when the last chapter is
        // scrolled to its end.
        if (currentChapterIndex < mReadPageAdapter.getCount() - 1) {
            currentChapterIndex += 1;
            mFolioPageViewPager.setCurrentItem(currentChapterIndex, true);
        } else {
            ReadPageView readPageView = getCurrentPageView();
            if (currentChapterIndex == mReadPageAdapter.getCount() - 1 && readPageView != null && readPageView.isScrollEnd()) {
                ReactNativeReaderEvent.onReadEnd(getContext(), getId());
            }
        }
    }

    /**
     * 设置指定章节进度
     */
    @Override
    public void setChapterProgress(int chapterIndex, double chapterProgress) {
        // Indices outside the adapter are ignored, so an incomplete book cannot jump past its
        // readable chapters.
        if (chapterIndex < 0 || chapterIndex >= mReadPageAdapter.getCount()) {
            return;
        }
        currentChapterIndex = chapterIndex;
        mFolioPageViewPager.setCurrentItem(currentChapterIndex);
        ReadPageView readPageView = getCurrentPageView();
        if (readPageView != null) {
            // Unlike the delayed scroll in updateFolioPageView, the scroll here runs right after
            // the item is set.
            readPageView.scrollToPositionByPercent(chapterProgress);
        }
    }

    /**
     * Looks the chapter up by href (fragment allowed) and ignores hrefs that match no readable
     * chapter.
     */
    public void setChapterProgressByHref(String href, double chapterProgress) {
        int index = getChapterIndexByHref(href);
        if (index != -1) {
            setChapterProgress(index, chapterProgress);
        }
    }

    @Override
    public void onChapterParseFailed(final int chapterIndex) {
        // Only the chapter being read reports a parse error; any exception while reading its href
        // is printed and ignored.
        if (chapterIndex == currentChapterIndex) {
            try {
                final String href = mSpineReferenceList.get(currentChapterIndex).href;
                ReactNativeReaderEvent.onChapterParseError(getContext(), getId(), href);
            } catch (final Throwable any) {
                any.printStackTrace();
            }
        }
    }

    @Override
    public void onChapterLoadFinish(final int chapterIndex, long time) {
        try {
            // Load-finish is reported for every chapter, but the title update, preloading and
            // timing below run only for the current one.
            String href = mSpineReferenceList.get(chapterIndex).href;
            ReactNativeReaderEvent.onChapterLoadFinish(getContext(), getId(), time, href);
            if (chapterIndex != currentChapterIndex) {
                return;
            }
            onCatalogChange();
            //show loading
            ReadPageView readPageView = getNextPageView();
            if (readPageView != null) {
                readPageView.startLoading();
            }
            // The first-screen time is measured from initView, not from the chapter's own load
            // time, and is reported once.
            if (firstInitTime != 0) {
                time = System.currentTimeMillis() - firstInitTime;
                firstInitTime = 0;
                ReactNativeReaderEvent.onEBookFirstScreenShow(getContext(), getId(), time, href);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public String getHostUrl() {
        return mIPresenter.getHostUrl();
    }

    /**
     * 控制上下滚动时的左右滑动
     *
     * @param flag 传给requestDisallowInterceptTouchEvent的值
     */
    @Override
    public void setSlideAble(boolean flag) {
        mFolioPageViewPager.requestDisallowInterceptTouchEvent(flag);
    }

    /**
     * Closes the book: its local server stops. JS then unmounts the view, and the detach saves the
     * position.
     */
    public void close() {
        // Only the presenter is stopped here; position saving and view teardown happen on detach.
        mIPresenter.onStop();
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        EventBus.getDefault().register(this);
        // Registration pairs with the unregister calls in onViewDetachedFromWindow.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(
                readPositionReceiver, new IntentFilter("com.gallelio.action.SAVE_READ_POSITION"));
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        EventBus.getDefault().unregister(this);
        // The position is saved before the pager is destroyed, because getCurrentPageView returns
        // null once the pager field is cleared.
        ReadPageView readPageView = getCurrentPageView();
        if (readPageView != null) {
            ReadPosition readPosition = getCurrentReadPosition();
            readPosition.setChapterProgress(readPageView.getChapterProgress());
            onReadPositionChanged(readPosition);
        }
        mFolioPageViewPager.onDestroyView();
        mFolioPageViewPager = null;
        mIPresenter.onStop();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(readPositionReceiver);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeStyle(StyleChangeEvent styleChangeEvent) {
        Config config = AppUtil.getSavedConfig(getContext());
        if (styleChangeEvent.isDirectionChanged()) {
            onDirectionChange(config.getDirection());
        } else if (styleChangeEvent.isBackgroundChanged()) {
            updateTipViewColor(config);
        } else if (styleChangeEvent.isNightModeChanged()) {
            updateTipViewColor(config);
        } else if (styleChangeEvent.isFontSizeChanged()) {
            onFontSizeChange();
        }
    }

    //获取当前页面View
    private ReadPageView getCurrentPageView() {
        // Uses the pager's current item rather than currentChapterIndex, so it follows the pager
        // even mid-update.
        if (mReadPageAdapter == null || mFolioPageViewPager == null) {
            return null;
        }
        return mReadPageAdapter.getItem(mFolioPageViewPager.getCurrentItem());
    }

    //获取上一页面View
    private ReadPageView getLastPageView() {
        if (mReadPageAdapter == null || mFolioPageViewPager == null) {
            return null;
        }
        if (currentChapterIndex > 0) {
            // No previous page exists for the first chapter, so null is returned there.
            return mReadPageAdapter.getItem(currentChapterIndex - 1);
        }
        return null;
    }

    //获取下一页面View
    private ReadPageView getNextPageView() {
        if (mReadPageAdapter == null || mFolioPageViewPager == null) {
            return null;
        }
        // Looks up the item after currentChapterIndex; callers null-check the result.
        return mReadPageAdapter.getItem(currentChapterIndex + 1);
    }

    /**
     * 阅读进度改变
     */
    private void onReadPositionChanged(ReadPosition readPosition) {
        // Null positions are ignored, and no event is sent while the chapter weights are unknown
        // (progress -1).
        if (readPosition == null) return;
        double readProgress = updateReadProgressTextView();
        if (readProgress != -1) {
            ReactNativeReaderEvent.onReadPositionChanged(getContext(), getId(), readPosition, readProgress);
        }
    }

    //获取当前Activity
    private Activity getCurrentActivity() {
        // A plain Activity context is returned as is; a React context yields its current activity;
        // anything else gives null.
        if (getContext() instanceof Activity) {
            return (Activity) getContext();
        } else if (getContext() instanceof ThemedReactContext) {
            return ((ThemedReactContext) getContext()).getCurrentActivity();
        }
        return null;
    }

    /**
     * 获取当前读取位置
     */
    private ReadPosition getCurrentReadPosition() {
        // A fresh position for the current spine entry; its chapter progress is left to the caller
        // to set.
        Link link = mSpineReferenceList.get(currentChapterIndex);
        return new ReadPositionImpl(bookId, link.getId(), link.getHref(), currentChapterIndex, false, "");
    }

    private void onCatalogChange() {
        int catalogIndex = getCurrentCatalogIndex();
        // With no matching table-of-contents entry the title bar is cleared.
        if (catalogIndex == -1) {
            mCatalogTitleView.setText("");
            return;
        } else {
            TOCLink tocLink = tableOfContents.get(catalogIndex);
            String catalogTitle = "";
            if (tocLink != null && !TextUtils.isEmpty(tocLink.bookTitle)) {
                catalogTitle = tocLink.bookTitle;
            }
            mCatalogTitleView.setText(catalogTitle);
        }
    }

    /**
     * Returns -1 when weights are missing and 0 when no page is showing; otherwise the weight of
     * earlier chapters, as summed by MathTool.sum, plus the current chapter's weight scaled by
     * page progress, all over totalWeight.
     */
    private double updateReadProgressTextView() {
        if (chaptersWeight == null) {
            return -1;
        }
        ReadPageView readPageView = getCurrentPageView();
        if (readPageView == null) {
            return 0;
        }
        double pageProgress = readPageView.getRealProgress();
        int size = mSpineReferenceList.size();
        double rs = 1d * MathTool.sum(chaptersWeight, 0, currentChapterIndex - 1) / totalWeight;
        // For example, a chapter of weight 40 out of a total 200, read halfway, adds 0.1 to the
        // result.
        rs += 1d * chaptersWeight[currentChapterIndex] * pageProgress / totalWeight;
        // The result is capped at 1.
        if (rs > 1) {
            rs = 1;
        }
        final double current = rs;
        final boolean hasEventHandler = true;
        // The text is set in a posted runnable on the UI thread, so it updates shortly after this
        // method returns.
        post(new Runnable() {
            @Override
            public void run() {
                if (hasEventHandler) {
                    // Shown with two decimals, e.g. 0.375 becomes "37.50%".
                    mReadProgressView.setText(String.format("%.2f", current * 100) + "%");
                } else {
                    mReadProgressView.setText("");
                }
            }
        });
        return rs;
    }

    /**
     * 获取链接所在章节的目录索引
     */
    private int getCurrentCatalogIndex() {
        // Returns the first table-of-contents entry whose href contains the current spine href,
        // e.g. "ch2.xhtml#top" matches "ch2.xhtml"; -1 if none.
        Link link = mSpineReferenceList.get(currentChapterIndex);
        if (link == null) {
            return -1;
        }
        if (TextUtils.isEmpty(link.href)) {
            return -1;
        }
        String currentHref = link.href;
        int index = 0;
        for (TOCLink tocLink : tableOfContents) {
            if (!TextUtils.isEmpty(tocLink.href) && tocLink.href.contains(currentHref)) {
                return index;
            }
            index += 1;
        }
        return -1;
    }

    private void updateTipViewColor(Config config) {
        // Defaults are applied first, so a null config leaves the default colours in place.
        int defaultBackgroundColor = ContextCompat.getColor(getContext(), R.color.default_background_color);
        int defaultTextColor = ContextCompat.getColor(getContext(), R.color.gray_text_color);
        mReadProgressView.setBackgroundColor(defaultBackgroundColor);
        mCatalogTitleView.setBackgroundColor(defaultBackgroundColor);
        mReadProgressView.setTextColor(defaultTextColor);
        mCatalogTitleView.setTextColor(defaultTextColor);
        viewGroup.setBackgroundColor(defaultBackgroundColor);
        if (config == null) {
            return;
        }
        int backgroundColor = defaultBackgroundColor;
        int textColor = defaultTextColor;
        // Night mode takes priority over a chosen background, and only night mode changes the text
        // colour.
        if (config.isNightMode()) {
            backgroundColor = ContextCompat.getColor(getContext(), R.color.webview_night);
            textColor = ContextCompat.getColor(getContext(), R.color.night_text_color);
        } else if (!TextUtils.isEmpty(config.getBackgroundColor())) {
            BackgroundModel backgroundModel = CSSManager.getInstance().getBackgroundByName(config.getBackgroundColor());
            // If the named background cannot be resolved or its colour fails to parse, the default
            // background is used.
            try {
                backgroundColor = Color.parseColor(backgroundModel.getColor());
            } catch (Throwable t) {
                backgroundColor = ContextCompat.getColor(getContext(), R.color.default_background_color);
            }
        }
        mReadProgressView.setBackgroundColor(backgroundColor);
        mCatalogTitleView.setBackgroundColor(backgroundColor);
        viewGroup.setBackgroundColor(backgroundColor);
        mReadProgressView.setTextColor(textColor);
        mCatalogTitleView.setTextColor(textColor);
    }


    private BroadcastReceiver readPositionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only broadcasts flagged with the react extra set to true are handled; others are
            // ignored.
            if (intent.getBooleanExtra("com.gallelio.extra.react", false)) {
                ReadPosition readPosition = intent.getParcelableExtra("com.gallelio.extra.READ_POSITION");
                onReadPositionChanged(readPosition);
            }
        }
    };

    @Override
    public void onProgressTaskFinish(int[] result) {
        // Weights are installed before the current position is reported, so the progress text
        // appears as soon as the task finishes.
        totalWeight = MathTool.sum(result, 0, result.length);
        chaptersWeight = result;
        ReactNativeReaderEvent.onChapterWeightChange(getContext(), getId(), result);
        ReadPosition readPosition = getCurrentReadPosition();
        onReadPositionChanged(readPosition);
    }

    /**
     * The remaining overrides return 0 or do nothing in this view.
     */
    @Override
    public int getBottomDistraction() {
        return 0;
    }

    @Override
    public int getTopDistraction() {
        return 0;
    }

    @Override
    @Deprecated
    public void setScreenBrightness(int brightnessLevel) {
    }

    @Override
    public void setDayMode() {
    }

    @Override
    public void setNightMode() {
    }

    @Override
    @Deprecated
    public void onChapterProgressChanged(int chapterIndex, double chapterProgress) {
    }

    @Override
    public void storeLastReadPosition(ReadPosition lastRead) {
    }

    private DirectionalViewpager.OnPageChangeListener mOnPageChangeListener = new DirectionalViewpager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // The index is updated first because the helpers below read it.
            currentChapterIndex = position;
            ReadPageView readPageView = getCurrentPageView();
            if (readPageView != null) {
                readPageView.startLoading();
                // A chapter that failed to parse reports the error instead of a read position.
                if (!readPageView.isChapterParseFailed()) {
                    ReadPosition readPosition = getCurrentReadPosition();
                    double chapterProgress = readPageView.getChapterProgress();
                    readPosition.setChapterProgress(chapterProgress);
                    onReadPositionChanged(readPosition);
                } else {
                    onChapterParseFailed(currentChapterIndex);
                }
                ReadPageView nextReadPageView = getNextPageView();
                // The next chapter starts loading only once the selected page has finished
                // loading.
                if (readPageView.isPageFinished() && nextReadPageView != null) {
                    nextReadPageView.startLoading();
                }
            }
            onCatalogChange();
            preSetPage();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            //滚动已停止
            if (state == DirectionalViewpager.SCROLL_STATE_IDLE) {
                // When scrolling stops, read-end is reported if the last chapter is scrolled to
                // its end, and the neighbouring pages are repositioned.
                ReadPageView readPageView = mReadPageAdapter.getItem(currentChapterIndex);
                if (currentChapterIndex == mReadPageAdapter.getCount() - 1 && readPageView != null && readPageView.isScrollEnd()) {
                    ReactNativeReaderEvent.onReadEnd(getContext(), getId());
                }
                preSetPage();
            }
        }
    };

}

/*
 * Shows one book chapter inside an embedded web view and keeps track of the reading position.
 * onDataChange binds a chapter; when that chapter is the current one, startLoading starts an
 * HtmlThread that fetches it. onReceiveHtml passes the text to setHtml, which prepares it and
 * loads it with a base URL that carries the direction, the target percent and the padding. Page
 * scripts call back through the JavaScript bridges (loadingFinished, onFontLoadFinish,
 * onFirstVisibleSpan) on a non-UI thread, and those methods post their view work to the main
 * thread. needScrollPercent is the shared pending scroll target: navigation and style changes set
 * it, it is applied once the page reports its sizes, and it is then reset to 0.
 */
package com.gallelio.react.view.page;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.gallelio.AESConfig;
import com.gallelio.Config;
import com.gallelio.Constants;
import com.gallelio.R;
import com.gallelio.model.ReadPosition;
import com.gallelio.model.ReadPositionImpl;
import com.gallelio.model.event.StyleChangeEvent;
import com.gallelio.r2_streamer.model.publication.link.Link;
import com.gallelio.ui.base.HtmlTaskCallback;
import com.gallelio.ui.base.HtmlThread;
import com.gallelio.ui.base.HtmlUtil;
import com.gallelio.ui.css.CSSManager;
import com.gallelio.ui.css.model.BackgroundModel;
import com.gallelio.ui.folio.activity.FolioActivityCallback;
import com.gallelio.util.AppUtil;
import com.gallelio.util.NetInfoUtils;
import com.gallelio.view.FolioWebView;
import com.gallelio.view.LoadingView;
import com.gallelio.view.WebViewPager;

import java.io.InputStream;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReadPageView extends RelativeLayout implements HtmlTaskCallback {

	private FolioWebView mWebview;

	private Link spineItem;

	private String mHtmlString = null;

	/**
	 * Spine index of this chapter, -1 until onDataChange. isCurrentFragment compares it with the
	 * callback's current chapter index to decide whether this page is the visible one.
	 */
	private int mPosition = -1;
	/**
	 * 脚本滚动要求的滚动进度
	 */
	private double needScrollPercent = 0;
	/**
	 * WebView是否调用window.scrollTo、window scrollTop 导致的滚动距离
	 */
	private int mWebViewScrollOffset;
	private Config mConfig;

	private FolioActivityCallback mActivityCallback;
	private String mBookId;
	private String mBookTitle;
	private Config.Direction mCurrentDirection;
	/**
	 * Empty until onDataChange. It prefixes both the fetch URL and the base URL, and the request
	 * interceptor matches sub-resource URLs against it.
	 */
	private String localHost = "";

	/**
	 * Guarded by this view's monitor: onFirstVisibleSpan replaces it and getLastReadPosition waits
	 * for that replacement.
	 */
	private ReadPosition lastReadPosition;
	/**
	 * 是否页面渲染完毕
	 */
	private boolean isPageFinished = false;
	/**
	 * 是否开始渲染
	 */
	private boolean startLoading = false;

	private LoadingView loadingView;
	/**
	 * AES解密的config
	 */
	private AESConfig mAESConfig;

	/**
	 * 是否使用代理或vpn
	 * 有代理时本地资源请求不走代理
	 */
	private boolean isNetProxy = false;

	/**
	 * Set when a layout-changing style event reaches a page that is not current; startLoading
	 * consumes it to reload an already started page.
	 */
	private boolean needReload = false;

	public ReadPageView(Context context) {
		super(context);
		initView();
	}

	public ReadPageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public ReadPageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.folio_page_fragment, this);
		mConfig= AppUtil.getSavedConfig(getContext());
		loadingView = findViewById(R.id.loadingView);
		mWebview = findViewById(R.id.folioWebView);
		webViewPager = findViewById(R.id.webViewPager);

        // Checked once at construction, so network changes made later are not picked up by this
        // view.
        isNetProxy = NetInfoUtils.isVpnUsed() || NetInfoUtils.isWifiProxy(getContext());
		initWebView();
	}


	 @Override
	 protected void onWindowVisibilityChanged(int visibility) {
		 super.onWindowVisibilityChanged(visibility);
	 }

	/**
	 * Only the first call starts a fetch. Later calls reload only if a style change left
	 * needReload pending. startTime begins the load duration that loadingFinished reports.
	 */
	public void startLoading(){
		 if(!startLoading){
			 startLoading = true;
			 startTime = System.currentTimeMillis();
			 // This view is passed as the HtmlTaskCallback, so the fetched text comes back through
			 // onReceiveHtml or onError.
			 HtmlThread task = new HtmlThread(this, mAESConfig,getWebviewUrl());
			 task.start();
		 }else{
			 if(needReload){
				 needReload = false;
				 setHtml(true);
			 }
		 }
	 }

	/**
	 * Must run before any method that reads mActivityCallback (isCurrentFragment, isHorizontal,
	 * onTouchEvent), since those dereference it without a null check.
	 */
	public void onDataChange(FolioActivityCallback mActivityCallback, int pos, String bookTitle,Link spineItem,String bookId,AESConfig aesConfig){
		this.mActivityCallback = mActivityCallback;
		this.mPosition = pos;
		this.mBookTitle = bookTitle;
		this.spineItem = spineItem;
		this.mBookId = bookId;
		this.mAESConfig = aesConfig;

		mWebview.setFolioActivityCallback(mActivityCallback);
		// Snapshot of the direction used by getChapterProgress and setHtml. isHorizontal and
		// getBaseUrl ask the callback each time instead.
		mCurrentDirection = mActivityCallback.getDirection();

		localHost = mActivityCallback.getHostUrl();

		mWebViewScrollOffset = 0;
		// Placeholder position with an empty span string, used until the page reports its first
		// visible span.
		lastReadPosition = new ReadPositionImpl(mBookId, this.spineItem.getId(), this.spineItem.getHref(), mPosition, false, "");
		int chapterIndex = mActivityCallback.getCurrentChapterIndex();

		// The page's start percent depends on which side the reader comes from. With current
		// chapter 4, page 5 (reached going forward) starts at the top, 0, and page 3 (reached
		// going back) starts at the bottom, 1.0. Any other page keeps its previous target.
		if (chapterIndex == mPosition - 1) {
			needScrollPercent = 0;
		}

		if (chapterIndex == mPosition + 1) {
			needScrollPercent = 1.0;
		}
		if(isCurrentFragment()){
			startLoading();
		}
	}

	private void initWebView(){
		updateLoadingTheme(AppUtil.getSavedConfig(getContext()));
		mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.setVerticalScrollBarEnabled(false);
        mWebview.getSettings().setAllowFileAccess(true);
        mWebview.setHorizontalScrollBarEnabled(false);
        // The same object is exposed under two script names; the script in getLastReadPosition
        // calls it as FolioPageFragment.
        mWebview.addJavascriptInterface(this, "Highlight");
        mWebview.addJavascriptInterface(this, "FolioPageFragment");
        mWebview.addJavascriptInterface(webViewPager, "WebViewPager");
        mWebview.addJavascriptInterface(loadingView, "LoadingView");
        mWebview.addJavascriptInterface(mWebview, "FolioWebView");

        mWebview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Constants.Debug) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            mWebview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        mWebview.setScrollListener(new FolioWebView.ScrollListener() {
            @Override
            public void onScrollChange(int percent, int scrollY) {
                    // A nonzero percent is stored as the offset; otherwise scrollY is stored.
                    // getChapterProgress later divides this offset by the scroll extent.
                    mWebViewScrollOffset = percent == 0 ? scrollY : percent;

                if (mActivityCallback != null && isCurrentFragment()) {
                    mActivityCallback.saveLastChapterProgress(getChapterProgress());
                }
            }
        });
        mWebview.setWebViewClient(webViewClient);
        mWebview.getSettings().setDefaultTextEncodingName("utf-8");
	}


	/**
	 * wait() releases the monitor, so onFirstVisibleSpan can enter on the bridge thread, store the
	 * span and notify. If no answer comes within 2000 ms, the previous position is returned
	 * unchanged.
	 */
	public ReadPosition getLastReadPosition(){
		try {
			synchronized(this){
				boolean isHorizontal = mActivityCallback.getDirection() == Config.Direction.HORIZONTAL;
				// The script hands the span back through onFirstVisibleSpan, which ends the wait.
				mWebview.loadUrl("javascript:FolioPageFragment.onFirstVisibleSpan(getFirstVisibleSpan(" + (isHorizontal) + "))");
				this.wait(2000);
			}
		}catch (InterruptedException e){
		}
		// Progress is attached after the wait, so it reflects the scroll state at return time.
		if(lastReadPosition!=null){
			lastReadPosition.setChapterProgress(getChapterProgress());
		}
		return lastReadPosition;
	}

	@JavascriptInterface
	public void onFirstVisibleSpan(int spanIndex) {
		synchronized (this) {
			// The span index is kept as a string in the position's last field.
			lastReadPosition = new ReadPositionImpl(mBookId, spineItem.getId(), spineItem.getHref(), mPosition, false, String.valueOf(spanIndex));
			notify();
		}
	}

	/**
	 * 计算网页滚动的比例 便于翻页恢复
	 * @return
	 */
	public double getChapterProgress() {

		// Returns the offset as a fraction of the scroll extent: an offset of 1500 in a 6000-high
		// document gives 0.25. The extent is the scroll width in horizontal mode.
		if (mActivityCallback == null || mWebview == null)
			return 0;
        boolean isHorizontal = mCurrentDirection == Config.Direction.HORIZONTAL;
		float webViewHeight = mWebview.getWebViewScrollHeight();
		if(isHorizontal){
			webViewHeight = mWebview.getWebViewScrollWidth();
		}
		// A zero extent means nothing is laid out yet. Returning 0 avoids a float division giving
		// infinity or NaN.
		if(webViewHeight==0){
			return 0;
		}
		return mWebViewScrollOffset / webViewHeight;
	}

	/**
	 * 计算网页滚动的比例 便于翻页恢复
	 * 当前屏幕比例
	 * @return
	 */
	public double getRealProgress() {

		if (mActivityCallback == null || mWebview == null)
			return 0;
        boolean isHorizontal = mCurrentDirection == Config.Direction.HORIZONTAL;
		float webViewHeight = mWebview.getWebViewScrollHeight();
		float webViewScreenHeight = mWebview.getWebViewScreenHeight();
		if(isHorizontal){
			webViewHeight = mWebview.getWebViewScrollWidth();
            webViewScreenHeight = mWebview.getWebViewScreenWidth();
		}
		if(webViewHeight==0){
			return 0;
		}
		// Adds one screen so the value marks the bottom or right edge of the viewport: offset
		// 1500, screen 1000, height 6000 gives 2500/6000 ≈ 0.417.
		return (mWebViewScrollOffset+webViewScreenHeight) / webViewHeight;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void changeStyle(StyleChangeEvent styleChangeEvent) {

		// Only the first matching flag is handled, so an event that changes both background and
		// font only resets the background. Background, font and night mode are applied in place by
		// script.
		if (styleChangeEvent.isBackgroundChanged()) {
			resetBackground();
		} else if (styleChangeEvent.isFontFamilyChanged()) {
			resetFontName();
		} else if(styleChangeEvent.isNightModeChanged()){
			resetNightMode();
		} else if(styleChangeEvent.isPaddingHorizontalChanged() || styleChangeEvent.isFontSizeChanged() || styleChangeEvent.isLineHeightChanged()){
			// Padding, font size and line height change the layout, so the page is rebuilt keeping
			// its progress. A page that is not current defers the rebuild until startLoading.
			needReload = true;
            if(isCurrentFragment()){
				needReload = false;
				setHtml(true);
			};
		}

	}


	/**
	 * Assigned in initView and exposed to scripts as WebViewPager.
	 */
	private WebViewPager webViewPager;
	@JavascriptInterface
	public void setHorizontalPageCount(final int horizontalPageCount) {
		mWebview.setHorizontalPageCount(horizontalPageCount);
	}

	@JavascriptInterface
	public void onFontLoadFinish(final float fontSize, final float fontLineHeight,final float clientSize,final float scrollSize) {
		// The page step is the font size in horizontal mode and the line height in vertical mode.
		final float scrollPageSize = isHorizontal() ? fontSize : fontLineHeight;
		// Bridge calls arrive off the UI thread, so view work is posted. The pending target is
		// applied once and then cleared so a later call does not scroll again.
		post(new Runnable() {
			@Override
			public void run() {
				if(mWebview!=null){
					mWebview.initSize(scrollPageSize, clientSize);
					mWebview.scrollByPercent(needScrollPercent);
					needScrollPercent = 0;
				}
			}
		});
	}

	/**
	 * 页面结束加载
	 * @param viewHeight
	 * @param contentHeight
	 */
	@JavascriptInterface
	public void loadingFinished(final float viewHeight,final float contentHeight) {
		// Set immediately on the bridge thread, so onTouchEvent and isScrollEnd see the finished
		// state before the posted work runs.
		isPageFinished = true;
        // Elapsed time since the load began. startTime is reset to 0 so the next setHtml starts a
        // new measurement.
        long t = System.currentTimeMillis()-startTime;
		startTime = 0;
		Handler handler = new Handler(getContext().getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {

				loadingView.hide();
				if(mWebview!=null){
					mWebview.initSize(viewHeight, contentHeight);
					mWebview.scrollByPercent(needScrollPercent);
					needScrollPercent = 0;
				}
				if(mActivityCallback!=null) {
					mActivityCallback.onChapterLoadFinish(mPosition, t);
				}
				// Progress is saved only for the visible chapter, so pages preloaded off-screen do
				// not overwrite it.
				if (mActivityCallback != null && isCurrentFragment()) {
					mActivityCallback.saveLastChapterProgress(getChapterProgress());
				}
			}
		});
	}

	public boolean isPageFinished(){
		return isPageFinished;
	}

	private boolean isHorizontal() {
		return mActivityCallback.getDirection() == Config.Direction.HORIZONTAL;
	}

	private boolean isCurrentFragment() {

		return mActivityCallback.getCurrentChapterIndex() == mPosition;
	}

	/**
	 * Returns null for pages that are not current, or before onDataChange has set a position.
	 */
	public ReadPosition getCurrentReadPosition() {
		if (isCurrentFragment() && lastReadPosition!=null) {
			lastReadPosition.setChapterProgress(getChapterProgress());
			return lastReadPosition;
		}
		return null;
	}



	private String getPageName() {
		return mBookTitle +"$"+ spineItem.href;
	}

	/**
	 * onError marks the page finished without storing any text, so a failed or empty fetch reads
	 * as a parse failure here.
	 */
	public boolean isChapterParseFailed() {
		return isPageFinished && TextUtils.isEmpty(mHtmlString);
	}

	private String getWebviewUrl(){

		// Only the title is encoded; the href is appended as it stands.
		return localHost + Uri.encode(mBookTitle) + "/" + spineItem.href;
	}

	private void loadWebViewContent(String s){
	}

	public void resetBackground() {
		Config config = AppUtil.getSavedConfig(getContext());
		this.updateLoadingTheme(config);
		mWebview.loadUrl(String.format("javascript:setBackground('%s',%s)", config.getBackgroundColor(), CSSManager.getInstance().getAllBackgroundClass()));
	}

	public void resetFontName() {
		// Skipped before loading starts. The current progress is saved as the target so
		// onFontLoadFinish can restore the position after the text reflows.
		if(startLoading){
			needScrollPercent = getChapterProgress();
			Config config = AppUtil.getSavedConfig(getContext());
			mWebview.loadUrl(String.format("javascript:setFontName('%s',%s)", config.getFontClass(), CSSManager.getInstance().getAllFontClass()));
		}
	}

	public void resetFontSize() {
		Config config = AppUtil.getSavedConfig(getContext());
		mWebview.loadUrl(String.format("javascript:setFontSize('%s',%s)", config.getFontSize(), CSSManager.getInstance().getAllFontSizeClass()));
	}

	public void resetNightMode() {
		Config config = AppUtil.getSavedConfig(getContext());
		this.updateLoadingTheme(config);
		mWebview.loadUrl(String.format("javascript:nightMode(%b)", config.isNightMode()));
	}

	@Override
	protected void onAttachedToWindow() {
		// Registration is paired with unregistration on detach, so changeStyle receives events
		// only while the view is attached.
		super.onAttachedToWindow();
		//绑定eventbus
		EventBus.getDefault().register(this);
	}
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Leaves mWebview null. setHtml, the posted runnables and isScrollEnd check for null and skip
	 * their work.
	 */
	public void onViewDestroy(){
		this.removeAllViews();
		if(mWebview!=null) {
			mWebview.removeAllViews();
			mWebview.destroy();
			mWebview = null;
		}
	}


	@Override
	public void onReceiveHtml(String html) {
        // Timing restarts here, so the reported duration covers rendering rather than the fetch.
        startTime = System.currentTimeMillis();
		if (TextUtils.isEmpty(html)) {
			onError();
		} else {
			mHtmlString = html;
			try{
				setHtml(false);
			}catch (Throwable e){
				e.printStackTrace();
				onError();
			}
		}
	}

	private long startTime = 0;
	/**
	 *
	 * @param keepProgress 保持进度
	 */
	private void setHtml(boolean keepProgress) {
		//无ITEM数据直接退出
		if(spineItem==null || mWebview==null){
			return;
		}
		// Needed when setHtml is reached through a reload rather than a fresh fetch, because
		// loadingFinished reset startTime to 0.
		if(startTime==0){
			startTime = System.currentTimeMillis();
		}
		// A pending target wins over the current scroll: a 1.0 set by onDataChange is kept rather
		// than replaced by the current progress.
		if(keepProgress && needScrollPercent==0){
			needScrollPercent = getChapterProgress();
		}
		if(loadingView!=null) {
			loadingView.show();
		}

		// Stops a load still in progress before replacing it, so a late loadingFinished from it
		// does not apply to the new content.
		if(!isPageFinished){
			mWebview.stopLoading();
		}
		isPageFinished = false;
		mWebViewScrollOffset = 0;
        String href = spineItem.href;
        mConfig = AppUtil.getSavedConfig(getContext());
		// Directory of the chapter inside the book: "text/ch1.xhtml" gives "text/" and "ch1.xhtml"
		// gives "". Relative links resolve against it through the base URL.
		int spineRefIndex = href.lastIndexOf('/');
		final String path;
		if (spineRefIndex != -1)
			path = href.substring(0, spineRefIndex + 1);
		else
			path = "";

		// XHTML is kept only when the link type matches ignoring case; any other type loads as
		// HTML.
		final String mimeType = (spineItem.typeLink.equalsIgnoreCase(getContext().getString(R.string.xhtml_mime_type))) ? getContext().getString(R.string.xhtml_mime_type) : getContext().getString(R.string.html_mime_type);
		final String preHtml;
		try {
			preHtml = HtmlUtil.getHtmlContent(getContext(), mHtmlString, mConfig);
			// Failed preparation or a failed check reports a parse failure and leaves the loading
			// view to onError.
			if(!HtmlUtil.htmlChecking(preHtml)){
				onError();
				return;
			}
		} catch (Throwable e) {
			e.printStackTrace();
			onError();
			return;
		}
		if (mCurrentDirection == Config.Direction.HORIZONTAL) {
			// Posted so the view has been measured; resetStyle needs the real width and height to
			// lay out pages.
			mWebview.post(new Runnable() {
				@Override
				public void run() {
					if (mWebview == null)
						return;
					int height = mWebview.getHeight();
					int width = mWebview.getWidth();
					mWebview.loadDataWithBaseURL(getBaseUrl(path), HtmlUtil.resetStyle(getContext(),
							preHtml, width, height,mConfig), mimeType, "UTF-8",
							null);
				}
			});
		} else {
			mWebview.loadDataWithBaseURL(getBaseUrl(path), preHtml, mimeType, "UTF-8", null);
		}
	}

	/**
	 * Any direction other than VERTICAL is sent as HORIZONTAL. %f prints six decimals, so a target
	 * of 0.25 becomes "0.250000".
	 */
	private String getBaseUrl(String path){
		// 标题和路径可能含有'%'，不能放进格式串
		return localHost + Uri.encode(mBookTitle) + "/"
				+ path + String.format("?direction=%s&percent=%f&paddingHorizontal=%d",
				mActivityCallback.getDirection() == Config.Direction.VERTICAL ? "VERTICAL" : "HORIZONTAL", needScrollPercent,mConfig.getPaddingHorizontal());
	}

	public boolean isScrollEnd(){
		if(!isPageFinished){
			return false;
		}
		// Reports false until loadingFinished has run, however far the view has scrolled.
		return mWebview!=null && mWebview.isScrollEnd();
	}
	/**
	 * 翻页时，滚动到html文档最下面
	 */
	public void scrollToLast() {
		// Ready means the loading overlay is hidden. Otherwise a target of 1 is left for the load
		// to scroll to the bottom.
		boolean isReady = loadingView != null && loadingView.getVisibility() != View.VISIBLE;
		if(isReady){
			needScrollPercent = 0;
			mWebview.scrollEnd();
		}else {
			needScrollPercent = 1;
		}
	}
	/**
	 * 翻页时，滚动到html文档第一行
	 */
	public void scrollToFirst() {
		boolean isReady = loadingView!=null && loadingView.getVisibility()!=View.VISIBLE;
		if(isReady){
			mWebview.scrollFirst();
		}else{
			// Target 0 means the top; it is applied when loading finishes.
			needScrollPercent = 0;
		}
	}

	public void scrollToPositionByPercent(double position) {
		// Stored first so a load still running picks it up. When the page is ready, it is applied
		// after 200 ms, and a zero target scrolls to the top instead.
		needScrollPercent = position;
		boolean isReady = loadingView!=null && loadingView.getVisibility()!=View.VISIBLE;
		if(isReady){
			// The no-argument Handler binds to the calling thread's Looper, so this must be called
			// from a thread that has one.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if(needScrollPercent!=0 && mWebview!=null){
						mWebview.scrollByPercent(needScrollPercent);
						needScrollPercent = 0;
					}else if(needScrollPercent==0 && mWebview!=null){
						mWebview.scrollFirst();
					}
				}
			},200);
		}
	}


	@Override
	public void onError() {
		// Without a callback nothing changes: the loading view stays shown and isPageFinished
		// keeps its value.
		if(mActivityCallback!=null) {
			mActivityCallback.onChapterParseFailed(mPosition);
			if(loadingView!=null) {
				loadingView.hide();
			}
			isPageFinished = true;
		}
	}

	private void updateLoadingTheme(Config config){
		if(config.isNightMode()){
			loadingView.setBackgroundResource(R.color.webview_night);
		}else{

			BackgroundModel cssBackgroundModel = CSSManager.getInstance().getBackgroundByName(config.getBackgroundColor());
			int color = 0;
			// Any failure, such as a missing background model or an unparsable color, falls back
			// to the default background color.
			try {
				color = Color.parseColor(cssBackgroundModel.getColor());
			} catch (Throwable e) {
				color = ContextCompat.getColor(getContext(), R.color.default_background_color);
			}
			loadingView.setBackgroundColor(color);
		}
		loadingView.updateTheme();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While loading, touches are consumed and sliding is enabled on the callback. Once loaded,
		// sliding is disabled and touches get default handling.
		if(!isPageFinished){//是否拦截触摸
			mActivityCallback.setSlideAble(true);
			return true;
		}else {
			mActivityCallback.setSlideAble(false);
			return super.onTouchEvent(event);
		}
	}

	private WebViewClient webViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			return super.shouldOverrideUrlLoading(view, request);
		}

		// Left empty: load completion is tracked by the script's loadingFinished call, not here.
		@Override
		public void onPageFinished(WebView webView, String url) {
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

			String lowerCaseUrl = url.toLowerCase();
			// Favicon requests get an empty image response, so nothing is fetched.
			if (lowerCaseUrl.contains("/favicon.ico")) {
				try {
					return new WebResourceResponse("image/png", null, null);
				}catch (Exception e){
					return null;
				}
			}
			return null;
		}

		@SuppressLint("NewApi")
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

			if (!request.isForMainFrame()) {
				String urlStr = request.getUrl().getPath();
				if (urlStr != null && urlStr.endsWith("/favicon.ico")) {
					try {
						return new WebResourceResponse("image/png", null, null);
					}catch (Exception e){
					}
				}
			}
            try {
                // Under a detected proxy or VPN, sub-resources from localHost are opened directly
                // with NO_PROXY and a 200 ms connect timeout. Any failure returns null, leaving
                // the WebView to load the resource itself.
                if (!request.isForMainFrame() && isNetProxy) {

                    String url = request.getUrl().toString();

                    if (url.startsWith(localHost)) {
                        URLConnection connection = new URL(url).openConnection(Proxy.NO_PROXY);
                        connection.setConnectTimeout(200);
                        InputStream inputStream = connection.getInputStream();

                        return new WebResourceResponse(connection.getContentType(), null, inputStream);
                    }
                }
            }catch (Throwable e){
                e.printStackTrace();
            }
			return null;
		}
	};
}

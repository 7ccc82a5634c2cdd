// The reader's page script (HtmlUtil puts it into every chapter). It reports the page's sizes and
// scroll offset along the reading axis to the app (FolioPageFragment, FolioWebView, WebViewPager)
// and applies the style classes that ReadPageView asks for.
(function () {
  var query = new URLSearchParams(location.search);
  var horizontal = query.get('direction') === 'HORIZONTAL';

  function viewportSize() { return horizontal ? window.innerWidth : window.innerHeight; }
  function contentSize() {
    var root = document.documentElement;
    return horizontal ? root.scrollWidth : Math.max(root.scrollHeight, document.body ? document.body.scrollHeight : 0);
  }
  function offset() { return horizontal ? window.scrollX : window.scrollY; }

  window.scrollToOffset = function (value) {
    if (horizontal) { window.scrollTo(value, 0); } else { window.scrollTo(0, value); }
  };

  function swapClass(name, all) {
    all.forEach(function (c) { document.body.classList.remove(c); });
    document.body.classList.add(name);
  }
  function fontsChanged() {
    var done = function () {
      if (horizontal) { reportPages(); }
      FolioPageFragment.onFontLoadFinish(window.innerWidth, window.innerHeight, contentSize(), contentSize());
    };
    if (document.fonts && document.fonts.ready) { document.fonts.ready.then(done); } else { done(); }
  }
  function reportPages() {
    var pages = Math.max(1, Math.ceil(contentSize() / window.innerWidth));
    FolioPageFragment.setHorizontalPageCount(pages);
    WebViewPager.setPageCount(pages);
  }

  window.setBackground = function (name, all) { swapClass(name, all); };
  window.setFontName = function (name, all) { swapClass(name, all); fontsChanged(); };
  window.setFontSize = function (name, all) { swapClass(name, all); fontsChanged(); };
  window.nightMode = function (on) { document.body.classList.toggle('nightMode', on); };

  // Index of the first element at least partly on screen.
  window.getFirstVisibleSpan = function (isHorizontal) {
    var elements = document.body.getElementsByTagName('*');
    for (var i = 0; i < elements.length; i++) {
      var box = elements[i].getBoundingClientRect();
      if ((isHorizontal ? box.right : box.bottom) > 0) { return i; }
    }
    return -1;
  };

  window.addEventListener('scroll', function () { FolioWebView.onPageScroll(offset()); });
  window.addEventListener('load', function () {
    if (horizontal) { reportPages(); }
    var percent = parseFloat(query.get('percent') || '0');
    if (percent > 0) { window.scrollToOffset(percent * contentSize()); }
    LoadingView.hide();
    FolioPageFragment.loadingFinished(viewportSize(), contentSize());
  });
})();

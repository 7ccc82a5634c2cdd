/*
 * Opens an EPUB for the React reader view and exposes the reading limits stored in its metadata.
 * initBookService starts a local TEpubServer on a free port, saves and loads the book, and
 * registers it under "/" plus the file name. onLoadPublication then chooses a book id, flattens
 * the table of contents and reads the "complete", "maxChapterCount" and "mainBody" metadata before
 * telling the view it is ready. The getters return the values computed in that step, plus the
 * server's base address. onStop shuts the server down and also runs on every load failure inside
 * initBookService.
 */
package com.gallelio.react.view.presenter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.gallelio.Constants;
import com.gallelio.core.TEpubServer;
import com.gallelio.core.TEpubServerSingleton;
import com.gallelio.r2_streamer.model.container.EpubContainer;
import com.gallelio.r2_streamer.model.publication.EpubPublication;
import com.gallelio.r2_streamer.model.publication.metadata.MetaData;
import com.gallelio.r2_streamer.model.publication.metadata.MetadataItem;
import com.gallelio.r2_streamer.model.tableofcontents.TOCLink;
import com.gallelio.react.view.IReaderView;
import com.gallelio.ui.folio.activity.FolioActivity;
import com.gallelio.ui.folio.presenter.MainMvpView;
import com.gallelio.util.AppUtil;
import com.gallelio.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

public class ReactReaderViewPresenter implements IReactReaderViewPresenter, MainMvpView {

    private final String COMPLETE_KEY = "complete";
    private final String CHAPTER_COUNT = "maxChapterCount";
    private final String MAIN_BODY = "mainBody";
    private String bookFileName = "";
    private String mBookId;
    private IReaderView mIReaderView;
    private TEpubServer mEpubServer;
    /**
     * Starts true and is only ever set to false, by a "complete" metadata value of "0".
     */
    private boolean complete = true;
    private int maxChapterCount = 0;
    private int mainBodyIndex= 0;
    /**
     * Stays null until initBookService has picked a port.
     */
    private String host = null;

    public ReactReaderViewPresenter(IReaderView view) {
        mIReaderView = view;
    }

    @Override
    public void initBookService(String bookFileUrl) {
        try {
            bookFileName = FileUtil.getEpubFilename(mIReaderView.getContext(), FolioActivity.EpubSourceType.SD_CARD, bookFileUrl, 0);
            int port = AppUtil.getAvailablePort();
            // Uses the same free port that the server is created with, so getHostUrl points at
            // that server.
            host = Constants.BASE_HOST + ":" + port + "/";
            mEpubServer = new TEpubServer(port);
            mEpubServer.start();
            String bookFilePath = FileUtil.saveEpubFileAndLoadLazyBook(getContext(), FolioActivity.EpubSourceType.SD_CARD, bookFileUrl, 0,bookFileName);
            EpubContainer container = new EpubContainer(bookFilePath);
            // A null publication takes the same failure path as an exception.
            EpubPublication publication = mEpubServer.addEpubFix(container, "/" + bookFileName);
            if (publication != null) {
                onLoadPublication(publication);
            } else {
                mIReaderView.onLoadSourceFailed();
                onStop();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            mIReaderView.onLoadSourceFailed();
            onStop();
        }
    }

    @Override
    public void onLoadPublication(EpubPublication publication) {
        // The id comes from the metadata identifier, else the title's hashCode, else the file
        // name's hashCode. For example, a book with no identifier titled "Ab" gets "2113".
        String bookId = publication.metadata.identifier;
        if (bookId != null) {
            mBookId = bookId;
        } else {
            String bookTitle = publication.metadata.title;
            if (bookTitle != null) {
                mBookId = String.valueOf(bookTitle.hashCode());
            } else {
                mBookId = String.valueOf(bookFileName.hashCode());
            }
        }
        // Runs before onReaderReady, so the view receives the flattened TOC and the limits already
        // computed.
        preParseEpubInfo(publication);
        mIReaderView.onReaderReady(publication,bookFileName,mBookId);
    }

    private void preParseEpubInfo(EpubPublication publication) {
        List<TOCLink> chapterTitleArray = new ArrayList<>();
        if (publication.tableOfContents == null) {
            publication.tableOfContents = new ArrayList<>();
        }
        chapterParse(publication.tableOfContents,chapterTitleArray,1);
        publication.tableOfContents = chapterTitleArray;
        MetaData metaData = publication.metadata;
        for (MetadataItem metadataItem: metaData.getOtherMetadata()) {
            if (COMPLETE_KEY.equals(metadataItem.property)) {
                if ("0".equals(metadataItem.value)) {
                    complete = false;
                }
            } else if (CHAPTER_COUNT.equals(metadataItem.property)) {
                try {
                    maxChapterCount = Integer.parseInt(metadataItem.value);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    maxChapterCount = 0;
                }
            } else if (MAIN_BODY.equals(metadataItem.property)) {
                try {
                    // "mainBody" is 1-based, so "3" gives index 2. "0", negatives and unparsable
                    // values all end at 0.
                    mainBodyIndex = Integer.parseInt(metadataItem.value) - 1;
                    if (mainBodyIndex < 0) {
                        mainBodyIndex = 0;
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    mainBodyIndex = 0;
                }
            }
        }
        // The upper clamp is to the last spine. With 5 spines, "9" gives 8, which becomes 4.
        if (mainBodyIndex >= publication.spines.size()) {
            mainBodyIndex = publication.spines.size() - 1;
        }
        // The offset is applied after the loop, so metadata order does not matter. For an
        // incomplete book with "maxChapterCount" 5 and "mainBody" 3, the result is 7.
        if (!complete) {
            maxChapterCount += mainBodyIndex;
        }
    }

    // Flattens the nested TOC, tagging each link with its depth and skipping links to the same path as the previous entry
    private void chapterParse(List<TOCLink> links, List<TOCLink> chapterTitleArray,int level) {
        // lastHref is fixed once per call from the last entry already collected. Every sibling in
        // this list is compared with that entry, not with its previous sibling, so nothing is
        // skipped at the top level.
        String lastHref = null;
        if (chapterTitleArray.size() > 0) {
            TOCLink lastLink = chapterTitleArray.get(chapterTitleArray.size() - 1);
            lastHref = getHrefPath(lastLink.href);
        }
        for (TOCLink tocLink: links) {
            String linkHref = getHrefPath(tocLink.href);
            // getPath drops any query and fragment, so a parent "ch1.xhtml" hides children
            // "ch1.xhtml#a" and "ch1.xhtml#b". Entries whose path is empty or unparsable are
            // always kept.
            if (!(!TextUtils.isEmpty(lastHref) && !TextUtils.isEmpty(linkHref) && lastHref.equals(linkHref))) {
                // This depth string is what ReactNativeReaderEvent parses back into "level".
                tocLink.setSectionTitle(level + "");
                chapterTitleArray.add(tocLink);
            }
            // Children are still walked when their parent was skipped, and each recursive call
            // computes its own lastHref.
            if ((tocLink.tocLinks != null) && !tocLink.tocLinks.isEmpty()) {
                chapterParse(tocLink.tocLinks, chapterTitleArray,level + 1);
            }
        }
    }

    private String getHrefPath(String href) {
        if (!TextUtils.isEmpty(href)) {
            try {
                return Uri.parse(href).getPath();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Reports failure to the view but, unlike the failures in initBookService, leaves the server
     * running.
     */
    @Override
    public void onError() {
        mIReaderView.onLoadSourceFailed();
    }

    private Context getContext() {
        return mIReaderView.getContext();
    }

    @Override
    public void onStop() {
        // Acts only on a live server. A server that is not alive keeps its reference, and the
        // singleton is not reset.
        if (mEpubServer != null && mEpubServer.isAlive()) {
            mEpubServer.stop();
            mEpubServer = null;
            TEpubServerSingleton.resetServerInstance();
        }
    }

    @Override
    public boolean isBookComplete() {
        return complete;
    }

    @Override
    public int maxChapterCount() {
        return maxChapterCount;
    }

    @Override
    public int mainBodyIndex() {
        return mainBodyIndex;
    }

    @Override
    public String getHostUrl() {
        return host;
    }
}

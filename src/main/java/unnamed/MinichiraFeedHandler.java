/*
 * Requests one page of mini flyer XML for a shop and parses it with SAX callbacks into Chirashi2
 * items. requestPage builds the request URL and passes it to load. startElement sets sectionLevel
 * from the section tag and clears the text buffer, and endElement stores the buffered text into
 * the field that fits the current section, appending a finished item to minichiras at each
 * minichira end tag. Each constructor sets one of three requesters, and onError reports failures
 * to the first one that is set.
 */
package unnamed;

import java.net.MalformedURLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import dravivik.ChirashiLaunchActivity;
import dravivik.LaunchActivity;
import dravivik.MinichiraNotifiCationActivity;

/**
 * ミニチラシのXMLを解析するクラス.
 */
public class MinichiraFeedHandler extends XmlFeedLoader
{
    /** 要求元のクラス */
    public LaunchActivity launchActivity;
    /**
     * Requester set by the ChirashiLaunchActivity constructor; onError uses it only when
     * launchActivity is null.
     */
    public ChirashiLaunchActivity chirashiActivity;

    /** 要求を処理しているかどうか */
    public boolean loading;

    /** 取得したデータを格納する配列 */
    public ArrayList<Chirashi2> minichiras;
    /** 現在処理中のデータ */
    public Chirashi2 currentMinichira;

    /** 要求されたページ */
    public String shopId;
    /**
     * Page number and size sent in the request URL; pageNumberValue and pageSizeValue hold what
     * the response reports.
     */
    public int pageNumber;
    public int pageSize;
    /** 要求の種別 */
    public int requestType;
    /**
     * Requester set by the notification constructor; onError reaches it only when both other
     * requesters are null.
     */
    public MinichiraNotifiCationActivity notifiCationActivity;

    /**
     * Values from the parameter (level 0) and property (level 1) sections; the numeric ones go
     * through Integer.valueOf, so non-numeric text there throws NumberFormatException out of
     * endElement.
     */
    public String pubDateStartText;
    public String shopIdText;
    public String miniCategoryId;
    public int pageSizeValue;
    public int pageNumberValue;
    public int availableCount;
    public String startIndexText;
    public String endIndexText;
    public String statusText;
    /**
     * Copied onto every parsed item.
     */
    public int requestCode;
    /**
     * Current section set by startElement: 0 parameter, 1 property, 2 shop, 3 minichiras, 4
     * minichira. It starts at 0 and end tags do not reset it, so it holds until the next section
     * start tag.
     */
    public int sectionLevel;

    /**
     * Shop id from the shop section; it is kept across items and set on each one.
     */
    public String currentId;
    /**
     * Per-item values, reset to empty strings at each minichira start tag except miniId, which
     * keeps the previous item's value if an item has none.
     */
    public String miniId;
    public String miniUrl;
    public String miniCategory;
    public String title;
    public String pubDate;
    public String imageSmallUrl;
    public String imageLargeUrl;
    public String description;
    public String niceManager;
    public String facebookUrl;
    public String tweetUrl;
    public String mixiUrl;
    public String imageLinkUrl;

    /**
     * Set by interrupt; nothing in this class clears it.
     */
    public boolean interruptRequested;

    /**
     * コンストラクタ.
     */
    public MinichiraFeedHandler(LaunchActivity launchActivity, int requestCode)
    {
        this.launchActivity = launchActivity;
        this.requestCode = requestCode;
        loading = false;
        // All three constructors set request type 13.
        requestType = 13;
    }

    /** エラーが発生した場合の処理 */
    @Override
    public void onError(Exception ex)
    {
        // Clearing loading lets requestPage send a new request after a failure.
        loading = false;
        if (launchActivity != null) {
            // minichiras is passed as it stands and may still be null. It is only created by the
            // notification constructor, by loadMinichiras with non-empty data, or by the first parsed item.
            launchActivity.onLoadResult(2, minichiras, null, ex);
        } else if(chirashiActivity != null) {
            chirashiActivity.onShopsLoaded(2, minichiras, null, ex);
        } else if(notifiCationActivity != null){
            notifiCationActivity.onDataLoaded(minichiras,ex);
        }
    }

    /**
     * 指定された番号のページを読み込む。前へ、次への要求を想定している.
     *
     * @param shopID_ 対象となる店舗ID
     * @param pageNumber_ 対象となるページ番号
     * @param pageSize_ 一ページに含める数
     * @param data 既に取得済みのデータ
     * @throws MalformedURLException URLが不正な場合
     */
    public void loadMinichiras(String shopID_, int pageNumber_, int pageSize_, ArrayList<Chirashi2> data)
            throws MalformedURLException
    {
        this.shopId = shopID_;
        this.pageNumber = pageNumber_;
        this.pageSize = pageSize_;
        // Null or empty data leaves minichiras as it was, so items from earlier loads can remain.
        if (data != null && data.size() != 0) {
            minichiras = new ArrayList<Chirashi2>(data);
        }
        requestPage();
    }

    /**
     * HTTP経由でページを要求する.
     */
    public void requestPage()
            throws MalformedURLException
    {
        // While a request is in progress this call returns without doing anything; onError clears
        // the flag.
        if (loading) {
            return;
        }
        loading = true;
        Date date_now = new Date();

        // "HH" is hour of day 0-23, so 00:05:09 formats its time part as 000509. The default time
        // zone is used.
        DateFormat fmt_date =
                new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPANESE);
        String date_str = fmt_date.format(date_now);

        // The int page values are formatted through %s; a null shopId becomes the text null.
        String url = String.format(
                "https://app-api.example/t/aspapp/api/getMinichira.php?shopId=%s&pubDateStart=%s&pageNumber=%s&pageSize=%s",
                this.shopId, date_str, this.pageNumber, this.pageSize);
        load(url);
    }

    /**
     * タグ終了時のハンドラ.
     */
    @Override
    public void endElement(String ns, String localname, String qname)
            throws SAXException
    {
        super.endElement(ns, localname, qname);
        if (interruptRequested) {
            DebugLog2.logMessage("thread interrupted:" + Thread.currentThread());
            // Thread.interrupted clears the current thread's interrupt status, and this is
            // repeated at every later start and end tag once the flag is set.
            Thread.interrupted();
        }
        /* セクション：パラメータ */
        if (0 == sectionLevel) {
            // miniCategory is also matched at level 4; the section decides whether it fills
            // miniCategoryId or the item's category.
            if ("shopID".equals(localname)) {
                this.shopIdText = textBuffer.toString();
            } else if ("miniCategory".equals(localname)) {
                this.miniCategoryId = textBuffer.toString();
            } else if ("pubDateStart".equals(localname)) {
                pubDateStartText = textBuffer.toString();
            } else if ("pageSize".equals(localname)) {
                pageSizeValue = Integer.valueOf(textBuffer.toString());
            } else if ("pageNumber".equals(localname)) {
                this.pageNumberValue = Integer.valueOf(textBuffer.toString());
            }
            /* セクション：属性 */
        } else if (1 == sectionLevel) {
            if ("available".equals(localname)) {
                this.availableCount = Integer.valueOf(textBuffer.toString());
            } else if ("startIndex".equals(localname)) {
                this.startIndexText = textBuffer.toString();
            } else if ("endIndex".equals(localname)) {
                this.endIndexText = textBuffer.toString();
            } else if ("status".equals(localname)) {
                this.statusText = textBuffer.toString();
            }
            /* セクション：ショップ */
        } else if (2 == sectionLevel) {
            if ("id".equals(localname)) {
                // Shop id at level 2; it is applied to each item that ends after it.
                this.currentId = textBuffer.toString();
            }
            /* セクション：ミニチラシ */
        } else if (4 == sectionLevel) {
            if ("miniId".equals(localname)) {
                miniId = textBuffer.toString();
            } else if ("miniUrl".equals(localname)) {
                miniUrl = textBuffer.toString();
            } else if ("miniCategory".equals(localname)) {
                miniCategory = textBuffer.toString();
            } else if ("title".equals(localname)) {
                title = textBuffer.toString();
            } else if ("pubDate".equals(localname)) {
                pubDate = textBuffer.toString();
            } else if ("minichiraImageSmallUrl".equals(localname)) {
                imageSmallUrl = textBuffer.toString();
            } else if ("minichiraImageLargeUrl".equals(localname)) {
                imageLargeUrl = textBuffer.toString();
            } else if ("description".equals(localname)) {
                description = textBuffer.toString();
            } else if ("niceManager".equals(localname)) {
                niceManager = textBuffer.toString();
            } else if ("facebookUrl".equals(localname)) {
                facebookUrl = textBuffer.toString();
            } else if ("tweetUrl".equals(localname)) {
                tweetUrl = textBuffer.toString();
            } else if ("mixiUrl".equals(localname)) {
                mixiUrl = textBuffer.toString();
            } else if ("imageLinkUrl".equals(localname)) {
                imageLinkUrl = textBuffer.toString();
            }
        }
        /* ミニチラシの終了位置 */
        if ("minichira".equals(localname)) {
            currentMinichira.setRequestCode(requestCode);
            currentMinichira.setShopId(currentId);
            currentMinichira.setMiniId(miniId);
            currentMinichira.setMiniUrl(miniUrl);
            currentMinichira.setMiniCategory(miniCategory);
            currentMinichira.setTitle(title);
            currentMinichira.setPubDate(pubDate);
            // The display time is set from the same pubDate text.
            currentMinichira.setPublishDisplayTime(pubDate);
            currentMinichira.setImageSmallUrl(imageSmallUrl);
            currentMinichira.setImageLargeUrl(imageLargeUrl);
            currentMinichira.setDescription(description);
            currentMinichira.setNiceManager(niceManager);
            currentMinichira.setFacebookUrl(facebookUrl);
            currentMinichira.setTweetUrl(tweetUrl);
            currentMinichira.setMixiUrl(mixiUrl);
            currentMinichira.setImageLinkUrl(imageLinkUrl);
            // Items from this feed are marked with item type 2.
            currentMinichira.setItemType("2");
            // The list is created on first use, so with no items and no earlier data it stays
            // null.
            if (minichiras == null) {
                minichiras = new ArrayList<Chirashi2>();
            }
            minichiras.add(currentMinichira);
        }
    }

    /**
     * タグ開始時のハンドラ.
     */
    @Override
    public void startElement(String uri, String localname, String qname, Attributes atts)
            throws SAXException
    {
        super.startElement(uri, localname, qname, atts);
        if (interruptRequested) {
            DebugLog2.logMessage("thread interrupted:" + Thread.currentThread());
            Thread.interrupted();
        }
        // The data tag opens no section and leaves sectionLevel unchanged.
        if ("data".equals(localname)) {
        } else if ("parameter".equals(localname)) {
            sectionLevel = 0;
        } else if ("property".equals(localname)) {
            sectionLevel = 1;
        } else if ("shop".equals(localname)) {
            sectionLevel = 2;
        } else if ("minichiras".equals(localname)) {
            sectionLevel = 3;
        } else if ("minichira".equals(localname)) {
            sectionLevel = 4;
            // A new item for each minichira start tag; its fields are filled only at the matching
            // end tag.
            currentMinichira = new Chirashi2();
            miniCategory="";
            title="";
            pubDate="";
            imageSmallUrl="";
            imageLargeUrl="";
            description="";
            niceManager="";
            facebookUrl="";
            tweetUrl="";
            mixiUrl="";
            imageLinkUrl="";
        }
        // Cleared at every start tag, so an end tag reads only text gathered since the most recent
        // start tag.
        textBuffer.setLength(0);
    }

    public MinichiraFeedHandler(ChirashiLaunchActivity chirashiActivity, int requestCode) {
        this.chirashiActivity = chirashiActivity;
        this.requestCode = requestCode;
        loading = false;
        requestType = 13;
    }
    public MinichiraFeedHandler(MinichiraNotifiCationActivity launchActivity, int requestCode) {
        requestType = 13;
        this.notifiCationActivity = launchActivity;
        this.requestCode = requestCode;
        loading = false;
        // Unlike the other two constructors, this one starts with an empty list, so the
        // notification requester gets a list rather than null from onError.
        minichiras = new ArrayList<Chirashi2>();
    }

    public void interrupt() {
        // Only sets the flag; it takes effect at the next start or end tag.
        this.interruptRequested = true;
    }
}

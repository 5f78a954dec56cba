/*
 * Loads nearby shops page by page and turns each XML response into Chirashi2 objects. load builds
 * the query from the stored coordinates, page, and the company and group ids joined at
 * construction, then passes the URL to the inherited load(String). startElement picks a parse
 * state and resets values. endElement stores each closed element's text in scratch fields for that
 * state. When a shop element closes, those fields are copied onto the current Chirashi2, which is
 * appended to shops.
 */
package unnamed;

import java.net.MalformedURLException;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import dravivik.ChirashiLaunchActivity;
import dravivik.LaunchActivity;
import dravivik.ShopInfoListActivity;
import dravivik.ShufooAspApp;

/**
 * Parses one page of the shop list XML into Chirashi2 objects and hands them to whichever activity
 * it was built with. Each constructor sets exactly one activity field, and onError checks
 * them in a fixed order.
 */
public class ShopListParser
extends XmlFeedLoader
{
  public LaunchActivity launchActivity;
  public ChirashiLaunchActivity chirashiActivity;
  public ShopInfoListActivity shopInfoActivity;

  /**
   * Copied onto every parsed Chirashi2 as its request code.
   */
  public int requestId;

  /**
   * availableCount and returnedCount change only in onError when it gets null. pageSize and
   * address are written directly while parsing.
   */
  public int availableCount;
  public int returnedCount;
  public int pageSize;
  public int pageNumber;
  public String address;

  /**
   * Scratch values for the shop being parsed. They are copied onto currentShop when its shop
   * element closes.
   */
  public String shopId;
  public String shopName;
  public String categoryId;
  public int newShop;
  public String shopGroupId;
  public int shopCompanyId;
  public String zipcode;
  public int prefectureId;
  public String prefectureName;
  public String address1;
  public String address2;
  public String address3;
  public String japanLatitude;
  public String japanLongitude;
  public String worldLatitude;
  public String worldLongitude;
  public int coupon;
  public String title;
  public String publishStartTime;
  public String publishEndTime;
  public String publishDisplayTime;
  public int timeShowPermit;
  public String thumb;
  public String contentUri;
  public String contentId;
  public int ticker;

  public double latitude;
  public double longitude;
  public String companyId;
  public String groupId;
  public String sortKey = "distance";
  /**
   * Page sent with the next request. A committed parse overwrites it with the pageNumber the
   * server reported.
   */
  public int currentPage;
  public boolean loading;

  /**
   * Replaced by a new list at each data element, so each response yields its own list.
   */
  public ArrayList<Chirashi2> shops;

  // parse state (state machine state)
  protected final static int PARSE_STATE_INFO = 0;
  protected final static int PARSE_STATE_SHOP = 1;
  /**
   * endElement reads no text in this state, so elements between chirashis and chirashi are
   * ignored.
   */
  protected final static int PARSE_STATE_SHOP_CHIRASHIS = 2;
  protected final static int PARSE_STATE_SHOP_CHIRASHI = 3;
  public int parseState;

  public int infoAvailable;
  public int infoReturned;
  public int infoPageNumber;
  public int shopCount = 0;
  /**
   * Id of the last shop seen. Consecutive shops with the same id share one sequence number.
   */
  public String previousShopId;

  public Chirashi2 currentShop;
  /**
   * chirashiFlag becomes 1 at the next chirashi id read while this is set, and reading that id
   * clears the pending mark.
   */
  public boolean chirashiPending;
  public int chirashiFlag;

  public ShopListParser(LaunchActivity launchActivity, int requestId) {
    this.launchActivity = launchActivity;
    this.requestId = requestId;

    // Company and group ids are joined once here, so later changes in the application do not reach
    // this parser's requests.
    companyId = ShufooAspApp.getInstance().joinCompanies();
    groupId = ShufooAspApp.getInstance().joinGroups();
    this.loading = false;
  }

  public ShopListParser(ChirashiLaunchActivity chirashiActivity, int requestId) {
    this.chirashiActivity = chirashiActivity;
    this.requestId = requestId;

    companyId = ShufooAspApp.getInstance().joinCompanies();
    groupId = ShufooAspApp.getInstance().joinGroups();
    this.loading = false;
  }

  public ShopListParser(ShopInfoListActivity infoListActivity, int requestId) {
    this.shopInfoActivity = infoListActivity;
    this.requestId = requestId;

    companyId = ShufooAspApp.getInstance().joinCompanies();
    groupId = ShufooAspApp.getInstance().joinGroups();
    this.loading = false;
  }

  /**
   * A null argument commits the counts. returnedCount accumulates (pages of 30 and 12 give 42),
   * while availableCount is replaced.
   */
  @Override
  public void onError(Exception parseError) {
    // loading is cleared first, so the next load can start even after a failure.
    this.loading = false;

    if (parseError == null) {
      this.availableCount = this.infoAvailable;
      this.returnedCount += this.infoReturned;
      this.currentPage = this.infoPageNumber;
    }

    if (this.launchActivity != null) {
      launchActivity.onLoadResult(
          0,
          shops,
          null,
          parseError);
    } else if (this.chirashiActivity != null) {
      chirashiActivity.onShopsLoaded(
          0,
          shops,
          null,
          parseError);
    } else if (this.shopInfoActivity != null) {
      shopInfoActivity.handleSearchResult(shops, parseError);
    }
  }

  public void loadNearby(double lat, double lng, int page)
      throws MalformedURLException {
    // The coordinates and page are stored even if load then returns early because a request is in
    // flight. That call sends nothing but changes what the next load sends.
    this.latitude = lat;
    this.longitude = lng;
    this.currentPage = page;
    load();
  }

  /**
   * A second call while a request is in flight is ignored; loading is cleared only in
   * onError.
   */
  public void load()
      throws MalformedURLException {
    if (this.loading)
      return;
    this.loading = true;

    // %f prints six decimals, so a latitude of 35.68 is sent as 35.680000. The page size is fixed
    // at 30 whatever the pageSize field holds.
    String url = String.format("https://asp.flyer-service.example/api/smartphone/shopListXML.php?lat=%f&lng=%f&pageNumber=%d&pageSize=30&companyId=%s&groupId=%s&showchirashis=0&type=all&version=aspapp2&site=1",
        latitude, longitude, currentPage, companyId, groupId);
    load(url);
  }

  public int getAvailableCount() {
    return availableCount;
  }

  @Override
  public void endElement(String uri, String localName, String name)
      throws SAXException {
    super.endElement(uri, localName, name);

    if (PARSE_STATE_INFO == parseState) {
      if ("available".equals(localName)) {
        // Integer.valueOf throws NumberFormatException on non-numeric text, and that exception
        // leaves endElement.
        infoAvailable = Integer.valueOf(textBuffer.toString());
      } else if ("returned".equals(localName)) {
        infoReturned = Integer.valueOf(textBuffer.toString());
      } else if ("pageSize".equals(localName)) {
        pageSize = Integer.valueOf(textBuffer.toString());
      } else if ("pageNumber".equals(localName)) {
        infoPageNumber = Integer.valueOf(textBuffer.toString());
      } else if ("address".equals(localName)) {
        address = textBuffer.toString();
      }
    } else if (PARSE_STATE_SHOP == parseState) {
      if ("id".equals(localName)) {
        shopId = textBuffer.toString();
        // Only a change from the previous id increments shopCount, so ids A, A, B get sequence
        // numbers 1, 1, 2. shopCount is not reset in this class, so numbering continues across
        // responses parsed by the same instance.
        if (!shopId.equals(previousShopId)) {
          shopCount++;
        }
        previousShopId = shopId;
        shopId = textBuffer.toString();
      } else if ("name".equals(localName)) {
        shopName = textBuffer.toString();
      } else if ("categoryId".equals(localName)) {
        categoryId = textBuffer.toString();
      } else if ("newShop".equals(localName)) {
        // Boolean.valueOf is true only for "true" in any letter case. Text such as "1" or "yes"
        // gives 0.
        boolean isNew = Boolean.valueOf(textBuffer.toString());
        if (isNew) {
          newShop = 1;
        } else {
          newShop = 0;
        }
      } else if ("groupId".equals(localName)) {
        shopGroupId = textBuffer.toString();
      } else if ("companyId".equals(localName)) {
        shopCompanyId = Integer.valueOf(textBuffer.toString());
      } else if ("zipcode".equals(localName)) {
        zipcode = textBuffer.toString();
      } else if ("prefectureId".equals(localName)) {
        prefectureId = Integer.valueOf(textBuffer.toString());
      } else if ("prefectureName".equals(localName)) {
        prefectureName = textBuffer.toString();
      } else if ("address1".equals(localName)) {
        address1 = textBuffer.toString();
      } else if ("address2".equals(localName)) {
        address2 = textBuffer.toString();
      } else if ("address3".equals(localName)) {
        address3 = textBuffer.toString();
      } else if ("japanLatitude".equals(localName)) {
        japanLatitude = textBuffer.toString();
      } else if ("japanLongitude".equals(localName)) {
        japanLongitude = textBuffer.toString();
      } else if ("worldLatitude".equals(localName)) {
        worldLatitude = textBuffer.toString();
      } else if ("worldLongitude".equals(localName)) {
        worldLongitude = textBuffer.toString();
      } else if ("coupon".equals(localName)) {
        coupon = Integer.valueOf(textBuffer.toString());
      }
    } else if (PARSE_STATE_SHOP_CHIRASHI == parseState) {
      if ("id".equals(localName)) {
        // The chirashi id goes straight onto currentShop, while other chirashi values wait in
        // scratch fields until the shop closes. With several chirashis in one shop, the last one's
        // values win.
        currentShop.setChirashiId(textBuffer.toString());
        if (chirashiPending) {
          this.chirashiFlag = 1;
          chirashiPending = false;
        }
      } else if ("title".equals(localName)) {
        title = textBuffer.toString();
      } else if ("publishStartTime".equals(localName)) {
        publishStartTime = textBuffer.toString();
      } else if ("publishEndTime".equals(localName)) {
        publishEndTime = textBuffer.toString();
      } else if ("publishDisplayTime".equals(localName)) {
        publishDisplayTime = textBuffer.toString();
      } else if ("timeShowPermit".equals(localName)) {
        boolean isPermit = Boolean.valueOf(textBuffer.toString());
        // This only ever raises the value to 1. The reset to 0 happens when a chirashi element
        // opens.
        if (isPermit) timeShowPermit = 1;
      } else if ("thumb".equals(localName)) {
        thumb = textBuffer.toString();
      } else if ("contentURI".equals(localName)) {
        contentUri = textBuffer.toString();
      } else if ("contentId".equals(localName)) {
        contentId = textBuffer.toString();
      } else if ("ticker".equals(localName)) {
        // Known tokens map to 1, 2 and 3. Any other text, including empty, leaves 0.
        ticker = 0;
        String token = textBuffer.toString();
        if ("todayLimit".equals(token)) {
          ticker = 1;
        } else if ("todayEnd".equals(token)) {
          ticker = 2;
        } else if ("new".equals(token)) {
          ticker = 3;
        }
      }
    }

    // A shop element closes after all its children, so every value read for this shop and its
    // chirashis is in place here.
    if ("shop".equals(localName)) {
      currentShop.setRequestCode(requestId);
      currentShop.setShopId(shopId);
      currentShop.setShopName(shopName);
      currentShop.setShopSeq(shopCount);
      currentShop.setGroupId(shopGroupId);
      currentShop.setCategoryId(categoryId);
      currentShop.setNewShop(newShop);
      currentShop.setChirashiFlag(chirashiFlag);

      currentShop.setTitle(title);
      currentShop.setPublishStartTime(publishStartTime);
      currentShop.setPublishEndTime(publishEndTime);
      currentShop.setPublishDisplayTime(publishDisplayTime);
      currentShop.setTimeShowPermit(timeShowPermit);

      currentShop.setThumb(thumb);
      currentShop.setContentUri(contentUri);
      currentShop.setContentId(contentId);
      currentShop.setCoupon(coupon);

      currentShop.setJapanLatitude(japanLatitude);
      currentShop.setJapanLongitude(japanLongitude);
      currentShop.setWorldLatitude(worldLatitude);
      currentShop.setWorldLongitude(worldLongitude);

      shops.add(currentShop);
    }
  }

  @Override
  public void startElement(String uri, String localName, String name, Attributes attributes)
      throws SAXException {
    super.startElement(uri, localName, name, attributes);

    // Each structural element switches the parse state and resets values that the XML may leave
    // out, so a missing child reads as 0.
    if ("data".equals(localName)) {
      this.shops = new ArrayList<Chirashi2>();
    } else if ("info".equals(localName)) {
      parseState = PARSE_STATE_INFO;
      infoAvailable = 0;
      infoReturned = 0;
      infoPageNumber = 0;
    } else if ("shop".equals(localName)) {
      parseState = PARSE_STATE_SHOP;
      newShop = 0;
      coupon = 0;
      currentShop = new Chirashi2();
    } else if ("chirashis".equals(localName)) {
      parseState = PARSE_STATE_SHOP_CHIRASHIS;
    } else if ("chirashi".equals(localName)) {
      parseState = PARSE_STATE_SHOP_CHIRASHI;
      timeShowPermit = 0;
      ticker = 0;
    }

    // Empties the buffer at every opening tag, so text from earlier elements does not reach the
    // next closing tag's value.
    textBuffer.setLength(0);
  }
}

/*
 * Downloads one shop's detail XML and turns it into a list of Chirashi2 entries and a list of
 * FavoriteEntry shops. setShopId stores the id and calls fetch, which loads the request URL only
 * when no load is in progress. startElement picks the current section and resets per-item fields,
 * and endElement copies each finished element's text into a field of that section. Closing a
 * chirashi or chirashis element builds an entry from the fields gathered so far. onError clears
 * the loading flag and reports the lists and the exception to one receiver.
 */
package unnamed;

import java.net.MalformedURLException;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import dravivik.ChirashiLaunchActivity;
import dravivik.LaunchActivity;
import dravivik.ShopInfoListActivity;

/**
 * Loads the detail XML of a shop, collects its shop and chirashi entries and
 * reports them to the caller that created this parser.
 */
public class ShopDetailParser extends XmlFeedLoader {
    /**
     * Both lists are created fresh at each data element; until one is seen they stay null.
     */
    public ArrayList<Chirashi2>       chirashiList;
    public ArrayList<FavoriteEntry>   shopList;


    /**
     * Set from each constructor's iID and copied into every chirashi that is built.
     */
    public int                     requestCode;
    /**
     * Set by fetch and cleared in onError; while it is true, fetch does nothing.
     */
    public boolean                 loading;
    public int                     shopSeq = 0;
    public boolean                 firstChirashi;
    public int                     chirashiFlag;
    public int                     timeShowPermit;

    public String                  shopIdArg;
    /**
     * Receives errors only when all three activity fields are null; none of the constructors sets
     * it.
     */
    public Callback                callback;
    public LaunchActivity          launchActivity;
    public ChirashiLaunchActivity  chirashiActivity;
    public ShopInfoListActivity    shopListActivity;

    // 0: info, 1: shop, 2: chirashis, 3: chirashi
    public int                     parseSection;

    /**
     * Read from the info section but not copied into any entry.
     */
    public String                  parsedShopId;
    public String                  lastShopId;
    public String                  shopIdValue;
    public String                  shopName;
    public String                  categoryId;
    public int                     newShop;
    public String                  groupId;
    public int                     companyId;
    public String                  zipcode;
    public String                  address;
    public String                  tel;
    public String                  hpUrl;
    public String                  shopHour;
    public String                  lat;
    public String                  lng;
    public int                     coupon;
    public int                     tpoint;
    public int                     minichira;
    public String                  relateUrl1;
    public String                  relateUrl2;
    public String                  relateUrl3;
    public String                  chirashiId;
    public String                  title;
    public String                  publishStartTime;
    public String                  publishEndTime;
    public String                  publishDisplayTime;
    public String                  thumb;
    public String                  contentUri;
    public String                  contentId;
    public FavoriteEntry           currentShop;
    public Chirashi2               currentChirashi;
    public int                     tickerType;

    /**
     * Each constructor sets exactly one of the three activity receivers, which decides where
     * onError reports.
     */
    public ShopDetailParser(LaunchActivity activity, int iID) {
      launchActivity = activity;
      requestCode = iID;
      loading = false;
    }

    public ShopDetailParser(ChirashiLaunchActivity activity, int iID) {
      chirashiActivity = activity;
      requestCode = iID;
      loading = false;
    }

    public ShopDetailParser(ShopInfoListActivity activity, int iID) {
      shopListActivity = activity;
      requestCode = iID;
      loading = false;
    }

    /**
     * %s puts shopIdArg in as it is, and a null id becomes the text null.
     */
    public void fetch() throws MalformedURLException {
        if (!loading) {
            loading = true;
            load(String.format("https://api.flyer.example/api/smartphone/shopDetailXML.php?shopId=%s&site=1",shopIdArg));
        }
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
      // textBuffer already holds this element's content, because startElement cleared it.
      super.endElement(namespaceURI, localName, qName);
      if(parseSection == 0) {
          if ("shopId".equals(localName)) {
            parsedShopId = this.textBuffer.toString();
          }
      }else if(1 == parseSection) {
          // shopSeq was reset to 0 at this shop's start, so it ends as 1 when the id differs from
          // the previous shop's id and as 0 when the id repeats: ids A, A, B give 1, 0, 1.
          if ("id".equals(localName)) {
            shopIdValue = this.textBuffer.toString();
            if(!shopIdValue.equals(lastShopId)) {
              ++shopSeq;
            }

            lastShopId = shopIdValue;
            shopIdValue = this.textBuffer.toString();
          } else if ("name".equals(localName)) {
            shopName = this.textBuffer.toString();
          } else if ("categoryId".equals(localName)) {
            categoryId = this.textBuffer.toString();
          } else if ("newShop".equals(localName)) {
            // Boolean.valueOf treats only true, in any letter case, as true, so any other text
            // stores 0.
            if(Boolean.valueOf(this.textBuffer.toString()).booleanValue()) {
              newShop = 1;
            } else {
              newShop = 0;
            }
          } else if ("groupId".equals(localName)) {
            groupId = this.textBuffer.toString();
          } else if ("companyId".equals(localName)) {
            // Non-numeric text makes Integer.valueOf throw NumberFormatException out of this
            // handler; the same holds for coupon, tpoint and minichira.
            companyId = Integer.valueOf(this.textBuffer.toString()).intValue();
          } else if ("zipcode".equals(localName)) {
            zipcode = this.textBuffer.toString();
          } else if ("address".equals(localName)) {
            address = this.textBuffer.toString();
          } else if ("tel".equals(localName)) {
            tel = this.textBuffer.toString();
          } else if ("hpUrl".equals(localName)) {
            hpUrl = this.textBuffer.toString();
          } else if ("shopHour".equals(localName)) {
            shopHour = this.textBuffer.toString();
          } else if ("lat".equals(localName)) {
            lat = this.textBuffer.toString();
          } else if ("lng".equals(localName)) {
            lng = this.textBuffer.toString();
          } else if ("coupon".equals(localName)) {
            coupon = Integer.valueOf(this.textBuffer.toString()).intValue();
          } else if ("tpoint".equals(localName)) {
            tpoint = Integer.valueOf(this.textBuffer.toString()).intValue();
          } else if ("minichira".equals(localName)) {
            minichira = Integer.valueOf(this.textBuffer.toString()).intValue();
          } else if ("relateUrl1".equals(localName)) {
            relateUrl1 = this.textBuffer.toString();
          } else if ("relateUrl2".equals(localName)) {
            relateUrl2 = this.textBuffer.toString();
          } else if ("relateUrl3".equals(localName)) {
            relateUrl3 = this.textBuffer.toString();
          }
      }else if(3 == parseSection){
    	  if ("id".equals(localName)) {
              chirashiId = this.textBuffer.toString();
              // Only the first chirashi id read while firstChirashi is true gets flag 1, and
              // reading that id clears firstChirashi; the flag was reset to 0 at this chirashi's
              // start.
              if(this.firstChirashi) {
                chirashiFlag = 1;
                this.firstChirashi = false;
              }
            } else if ("title".equals(localName)) {
              title = this.textBuffer.toString();
            } else if ("publishStartTime".equals(localName)) {
              publishStartTime = this.textBuffer.toString();
            } else if ("publishEndTime".equals(localName)) {
              publishEndTime = this.textBuffer.toString();
            } else if ("publishDisplayTime".equals(localName)) {
              publishDisplayTime = this.textBuffer.toString();
            } else if ("timeShowPermit".equals(localName)) {
              // Only a true value changes the field; otherwise it keeps the 0 set at this
              // chirashi's start.
              if(Boolean.valueOf(this.textBuffer.toString()).booleanValue()) {
                timeShowPermit = 1;
              }
            } else if ("thumb".equals(localName)) {
              thumb = this.textBuffer.toString();
            } else if ("contentURI".equals(localName)) {
              contentUri = this.textBuffer.toString();
            } else if ("contentId".equals(localName)) {
              contentId = this.textBuffer.toString();
            } else if ("ticker".equals(localName)) {
              // Ticker text maps to 1, 2 or 3; any other text keeps the 0 set when the chirashi
              // began.
              String sCode = this.textBuffer.toString();
              if("todayLimit".equals(sCode)) {
                tickerType = 1;
              } else if("todayEnd".equals(sCode)) {
                tickerType = 2;
              } else if("new".equals(sCode)) {
                tickerType = 3;
              }
            }
      }

      // Combines the chirashi's own fields with shop fields read earlier, such as name, group and
      // coordinates, so those shop elements must close before the chirashi does. A field that a
      // chirashi lacks keeps the previous chirashi's value.
      if("chirashi".equals(localName)) {
        currentChirashi.setRequestCode(requestCode);
        currentChirashi.setChirashiId(chirashiId);
        currentChirashi.setShopId(shopIdValue);
        currentChirashi.setShopName(shopName);
        currentChirashi.setShopSeq(shopSeq);
        currentChirashi.setGroupId(groupId);
        currentChirashi.setWorldLatitude(lat);
        currentChirashi.setWorldLongitude(lng);
        currentChirashi.setCategoryId(categoryId);
        currentChirashi.setNewShop(newShop);
        currentChirashi.setChirashiFlag(chirashiFlag);
        currentChirashi.setTitle(title);
        currentChirashi.setPublishStartTime(publishStartTime);
        currentChirashi.setPublishEndTime(publishEndTime);
        currentChirashi.setPublishDisplayTime(publishDisplayTime);
        currentChirashi.setTimeShowPermit(timeShowPermit);
        currentChirashi.setThumb(thumb);
        currentChirashi.setContentUri(contentUri);
        currentChirashi.setContentId(contentId);
        currentChirashi.setCoupon(coupon);
        currentChirashi.setTickerType(tickerType);
        currentChirashi.setItemType("1");
        chirashiList.add(currentChirashi);
      }

      // The shop entry is built only when its chirashis element closes, so a shop without one is
      // never added to shopList.
      if("chirashis".equals(localName)) {
        currentShop.setShopId(shopIdValue);
        currentShop.setShopName(shopName);
        currentShop.setShopSeq(shopSeq);
        currentShop.setNewShop(newShop);
        currentShop.setZipcode(zipcode);
        currentShop.setAddress(address);
        currentShop.setTel(tel);
        currentShop.setHpUrl(hpUrl);
        currentShop.setLat(lat);
        currentShop.setLng(lng);
        currentShop.setRelateUrl1(relateUrl1);
        currentShop.setRelateUrl2(relateUrl2);
        currentShop.setRelateUrl3(relateUrl3);
        currentShop.setMinichira(minichira);
        currentShop.setGroupId(groupId);
        currentShop.setCompanyId(companyId);
        currentShop.setStatus(0);
        shopList.add(currentShop);
      }
    }

    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes attrs) throws SAXException {
      super.startElement(namespaceURI, localName, qName, attrs);
      // A data element starts a new result and drops any earlier lists.
      if("data".equals(localName)) {
        chirashiList = new ArrayList<>();
        shopList = new ArrayList<>();
      } else if("info".equals(localName)) {
        parseSection = 0;
      } else if("shop".equals(localName)) {
        // Only the numeric flags and shopSeq are reset for a new shop; text fields keep their last
        // values if this shop omits them.
        parseSection = 1;
        newShop = 0;
        coupon = 0;
        minichira = 0;
        tpoint = 0;
        shopSeq = 0;
        currentShop = new FavoriteEntry();
      } else if("chirashis".equals(localName)) {
        parseSection = 2;
      } else if("chirashi".equals(localName)) {
        parseSection = 3;
        chirashiFlag = 0;
        timeShowPermit = 0;
        tickerType = 0;
        currentChirashi = new Chirashi2();
      }
      // The buffer is cleared after super.startElement on every opening tag, including names not
      // listed above, so text read at a closing tag starts no earlier than the most recent opening
      // tag.
      this.textBuffer.setLength(0);
    }

    @Override
    public void onError(Exception e) {
      // Checks the receivers in a fixed order: launch activity, chirashi activity, shop list
      // activity, then callback. It reports only to the first non-null one, with lists that may be
      // null or partly filled; with none set, the error is dropped.
      loading = false;
      if(launchActivity != null) {
        launchActivity.onLoadResult(1, chirashiList, shopList, e);
      } else if(chirashiActivity != null) {
        chirashiActivity.onShopsLoaded(1, chirashiList, shopList, e);
      }else if(shopListActivity != null){
          shopListActivity.handleShopListResult(chirashiList, shopList, e);
      }else if(callback != null) {
        callback.onResult(chirashiList, shopList, e);
      }
    }

    /**
     * Replaces the id and fetches at once. While a load is running, the new id is stored but fetch
     * does nothing, so no request is made for it.
     */
    public void setShopId(String shopId) throws MalformedURLException {
      shopIdArg = shopId;
      this.fetch();
    }

    /**
     * Receives the lists and the exception when no activity receiver is set.
     */
    public static interface Callback{
      public void onResult(ArrayList<Chirashi2> chirashis, ArrayList<FavoriteEntry> shops, Exception error);
    }
}

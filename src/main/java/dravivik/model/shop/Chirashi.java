/*
 * Holds one content record as a serializable bean: identifiers, a content URI, a thumbnail value,
 * title and ticker text, three publish time strings and one flag. Every accessor reads or writes
 * its field directly with no checks or conversion, so values come back exactly as stored, null
 * included.
 */
package dravivik.model.shop;

import java.io.Serializable;

public class Chirashi implements Serializable {

    private String contentId;
    private String contentURI;
    private String id;
    /**
     * All three publish times stay raw strings; nothing here parses, orders or compares them, so
     * format and range checks fall to the caller.
     */
    private String publishDisplayTime;
    private String publishEndTime;
    private String publishStartTime;
    private String thumb;
    private String ticker;
    /**
     * False until set; it is read through getTimeShowPermit, with a get prefix rather than is, so
     * callers must use that name.
     */
    private boolean timeShowPermit;
    private String title;

    public String getContentId() {
        return contentId;
    }

    public String getContentURI() {
        return contentURI;
    }

    public String getId() {
        return id;
    }

    public String getPublishDisplayTime() {
        return publishDisplayTime;
    }

    public String getPublishEndTime() {
        return publishEndTime;
    }

    public String getPublishStartTime() {
        return publishStartTime;
    }

    public String getThumb() {
        return thumb;
    }

    public String getTicker() {
        return ticker;
    }

    public boolean getTimeShowPermit() {
        return timeShowPermit;
    }

    public String getTitle() {
        return title;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setContentURI(String contentURI) {
        this.contentURI = contentURI;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPublishDisplayTime(String publishDisplayTime) {
        this.publishDisplayTime = publishDisplayTime;
    }

    public void setPublishEndTime(String publishEndTime) {
        this.publishEndTime = publishEndTime;
    }

    public void setPublishStartTime(String publishStartTime) {
        this.publishStartTime = publishStartTime;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setTicker(String ticker) {
        this.ticker = ticker;
    }

    public void setTimeShowPermit(boolean timeShowPermit) {
        this.timeShowPermit = timeShowPermit;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}

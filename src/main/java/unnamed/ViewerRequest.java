/*
 * Serializable bundle of viewer settings: strings, a filter, a sorter, a listener, page and count
 * numbers and a thumbnails flag. A fluent Builder fills it and getters read it back. The builder
 * writes into the single ViewerRequest it creates, and build returns that same object rather than
 * a copy.
 */
package unnamed;

import java.io.Serializable;

public class ViewerRequest implements Serializable {

    public static Builder createBuilder() {
        return new Builder();
    }

    /**
     * Every field is public and mutable, so code can change a request without going through the
     * builder.
     */
    public String presetUrl;
    public String presetTitle;
    public String presetCaption;
    public String presetHeader;
    public String presetAuthor;
    public String presetLabel;
    public String presetCategory;
    public String presetFooter;
    public String presetNote;
    /**
     * Serializing a request also serializes these object fields when they are non-null, so their
     * classes must be serializable for it to succeed.
     */
    public ViewerFilter presetFilter;
    public ViewerSorter presetSorter;
    public ViewerListener presetListener;
    public int presetPage;
    public int presetCount;
    public boolean presetThumbnailsEnabled;

    /**
     * Each with method stores its argument and returns the builder for chaining. Unset fields keep
     * Java defaults: null, 0 or false.
     */
    public static class Builder {

        private ViewerRequest request;

        public Builder() {
            request = new ViewerRequest();
        }

        public Builder withTitle(String presetTitle) {
            request.presetTitle = presetTitle;
            return this;
        }

        public Builder withCaption(String presetCaption) {
            request.presetCaption = presetCaption;
            return this;
        }

        public Builder withHeader(String presetHeader) {
            request.presetHeader = presetHeader;
            return this;
        }

        public Builder withFooter(String presetFooter) {
            request.presetFooter = presetFooter;
            return this;
        }

        public Builder withUrl(String presetUrl) {
            request.presetUrl = presetUrl;
            return this;
        }

        public Builder withListener(ViewerListener presetListener) {
            request.presetListener = presetListener;
            return this;
        }

        public Builder withNote(String presetNote) {
            request.presetNote = presetNote;
            return this;
        }

        public Builder withFilter(ViewerFilter presetFilter) {
            request.presetFilter = presetFilter;
            return this;
        }

        public Builder withSorter(ViewerSorter presetSorter) {
            request.presetSorter = presetSorter;
            return this;
        }

        public Builder withCategory(String presetCategory) {
            request.presetCategory = presetCategory;
            return this;
        }

        public Builder withAuthor(String presetAuthor) {
            request.presetAuthor = presetAuthor;
            return this;
        }

        public Builder withPage(int presetPage) {
            request.presetPage = presetPage;
            return this;
        }

        public Builder withLabel(String presetLabel) {
            request.presetLabel = presetLabel;
            return this;
        }

        /**
         * Sets the thumbnails flag, which isEnabled reads back.
         */
        public Builder withEnabled(boolean enabled) {
            request.presetThumbnailsEnabled = enabled;
            return this;
        }

        /**
         * Builder calls made after build still change the returned request, and repeated build
         * calls return the same instance.
         */
        public ViewerRequest build() {
            return request;
        }
    }

    /**
     * After this, getUrl returns null; the other fields are unchanged.
     */
    public void clearUrl() {
        presetUrl = null;
    }

    /**
     * Returns the listener as stored, which is null when withListener was never called.
     */
    public ViewerListener getListener() {
        return presetListener;
    }

    public String getUrl() {
        return presetUrl;
    }

    public String getNote() {
        return presetNote;
    }

    public String getTitle() {
        return presetTitle;
    }

    public String getCaption() {
        return presetCaption;
    }

    public String getHeader() {
        return presetHeader;
    }

    public String getFooter() {
        return presetFooter;
    }

    public boolean isEnabled() {
        return presetThumbnailsEnabled;
    }

    public String getAuthor() {return presetAuthor; }

    public String getLabel() {return presetLabel; }

    public String getCategory() {
        return presetCategory;
    }

    /**
     * No builder method sets presetCount, so this returns 0 unless the public field is assigned
     * directly.
     */
    public int getCount() {
        return presetCount;
    }

    /**
     * Returns whatever withPage stored, or 0 if it was never set; no range check is applied.
     */
    public int getPage() {
        return presetPage;
    }

    public ViewerFilter getFilter() {
        return presetFilter;
    }

    public ViewerSorter getSorter() {
        return presetSorter;
    }

}

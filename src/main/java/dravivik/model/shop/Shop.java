/*
 * Describes one shop as a serializable bean: address and contact text, category, group and company
 * identifiers, two coordinates, opening hours, three related URLs, a flag and int counters, plus
 * nested Chirashis, Minichiras and Oshirases values. Accessors read and write fields directly
 * without validation, so unset numbers read as zero, the boolean as false and objects as null.
 */
package dravivik.model.shop;

import java.io.Serializable;

import dravivik.model.minichira.Minichiras;
import dravivik.model.oshirase.Oshirases;

public class Shop implements Serializable {

    private String address;
    private String categoryId;
    /**
     * Java serialization writes this nested value along with the Shop, so its type, like
     * Minichiras and Oshirases, must itself be serializable or writing the Shop fails.
     */
    private Chirashis chirashis;
    private int companyId;
    private int coupon;
    private String groupId;
    private String hpUrl;
    private String id;
    /**
     * Both coordinates default to 0.0, so a shop whose position was never set looks the same as
     * one placed at 0.0, 0.0.
     */
    private double lat;
    private double lng;
    /**
     * Plain int kept apart from mMinichiras; setting either never changes the other, so callers
     * keep them consistent.
     */
    private int minichira;
    /**
     * Fields with the m prefix are reached through accessors without it: getMinichiras,
     * setMinichiras, getOshirases and setOshirases.
     */
    private Minichiras mMinichiras;
    private String name;
    /**
     * Read through isNewShop rather than a get accessor; false until set.
     */
    private boolean newShop;
    private Oshirases mOshirases;
    /**
     * The three related URLs are separate fields with no ordering or format rule enforced here.
     */
    private String relateUrl1;
    private String relateUrl2;
    private String relateUrl3;
    private String shopHour;
    private String tel;
    private String zipcode;

    public String getAddress() {
        return address;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public Chirashis getChirashis() {
        return chirashis;
    }

    public int getCompanyId() {
        return companyId;
    }

    public int getCoupon() {
        return coupon;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getHpUrl() {
        return hpUrl;
    }

    public String getId() {
        return id;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public int getMinichira() {
        return minichira;
    }

    public Minichiras getMinichiras() { return mMinichiras; }

    public String getName() {
        return name;
    }

    public Oshirases getOshirases() { return mOshirases; }

    public String getRelateUrl1() {
        return relateUrl1;
    }

    public String getRelateUrl2() {
        return relateUrl2;
    }

    public String getRelateUrl3() {
        return relateUrl3;
    }

    public String getShopHour() {
        return shopHour;
    }

    public String getTel() {
        return tel;
    }

    public String getZipcode() {
        return zipcode;
    }

    public boolean isNewShop() {
        return newShop;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setChirashis(Chirashis chirashis) {
        this.chirashis = chirashis;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public void setCoupon(int coupon) {
        this.coupon = coupon;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setHpUrl(String hpUrl) {
        this.hpUrl = hpUrl;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setMinichira(int minichira) {
        this.minichira = minichira;
    }

    public void setMinichiras(Minichiras minichiras) { mMinichiras = minichiras; }

    public void setName(String name) {
        this.name = name;
    }

    public void setNewShop(boolean newShop) {
        this.newShop = newShop;
    }

    public void setOshirases(Oshirases oshirases) { mOshirases = oshirases; }

    public void setRelateUrl1(String relateUrl1) {
        this.relateUrl1 = relateUrl1;
    }

    public void setRelateUrl2(String relateUrl2) {
        this.relateUrl2 = relateUrl2;
    }

    public void setRelateUrl3(String relateUrl3) {
        this.relateUrl3 = relateUrl3;
    }

    public void setShopHour(String shopHour) {
        this.shopHour = shopHour;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

}

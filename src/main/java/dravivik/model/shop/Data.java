/*
 * Serializable holder pairing one Info value with a list of Shop entries.
 */
package dravivik.model.shop;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Data implements Serializable {

    private Info info;
    /**
     * Starts empty, not null; getShop hands out this same list, so adding to it changes this
     * object.
     */
    private List<Shop> shop = new ArrayList<Shop>();

    public Info getInfo() {
        return info;
    }

    public List<Shop> getShop() {
        return shop;
    }

    public void setInfo(Info info) {
        this.info = info;
    }

    public void setShop(List<Shop> shop) {
        this.shop = shop;
    }

}

package com.belleria.sportmanager.ble;

/**
 * Class maintaining the information read from device
 *
 */
public class ProductInfo {
    /**
     * Product name
     */
    public final String name;

    /**
     * Product ID
     */
    public final int id;

    /**
     * Product serial number
     */
    public final long sn;

    /**
     * Plain value holder; all fields are final and set only here.
     */
    public ProductInfo(String name, int id, long sn) {
        this.name = name;
        this.id = id;
        this.sn = sn;
    }
}

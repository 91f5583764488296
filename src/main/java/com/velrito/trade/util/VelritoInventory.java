package com.velrito.trade.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查询google得到的已购买(未消耗)的商品, 以及查询到的商品详情(JSON)
 */
public class VelritoInventory {
    /**
     * Keyed by SKU, so a second purchase of the same SKU replaces the first.
     */
    private Map<String, VelritoPurchase> mPurchaseMap = new HashMap<String, VelritoPurchase>();
    private Map<String, String> mSkuDetailMap = new HashMap<String, String>();

    VelritoInventory() {
    }

    public VelritoPurchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    public String getSkuDetail(String sku) {
        return mSkuDetailMap.get(sku);
    }

    /**
     * Returns a copy, so callers may change the list without touching the inventory.
     */
    public List<VelritoPurchase> getAllPurchases() {
        return new ArrayList<VelritoPurchase>(mPurchaseMap.values());
    }

    List<String> getAllOwnedSkus() {
        return new ArrayList<String>(mPurchaseMap.keySet());
    }

    void addPurchase(VelritoPurchase p) {
        mPurchaseMap.put(p.getSku(), p);
    }

    void addSkuDetail(String sku, String json) {
        mSkuDetailMap.put(sku, json);
    }
}

/*
 * Tells whether one product is out of stock. product_id is a boxed Long, so a missing key gives
 * null, while a missing "out_of_stock" gives false.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.model.response.Response;

public class OutOfStockItemStatus extends Response {

    @SerializedName("out_of_stock")
    private boolean out_of_stock;
    @SerializedName("product_id")
    private Long product_id;

    public boolean isOut_of_stock() {
        return out_of_stock;
    }

    public Long getProduct_id() {
        return product_id;
    }
}

/*
 * Carries a payment result code with the order ID and product ID it belongs to. The IDs are fixed
 * at construction. setResultCode changes the code on the same instance, so any code holding this
 * event sees the new value.
 */
package com.galvolin.event.exevent;

import com.galvolin.event.Event;

public class ActivityPayResultEvent implements Event {
    private int resultCode;
    private String orderId;
    private String productId;

    /**
     * Only resultCode can change afterwards.
     */
    public ActivityPayResultEvent(int resultCode,String orderId,String productId){
        this.resultCode = resultCode;
        this.orderId = orderId;
        this.productId = productId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getProductId() {
        return productId;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }
}

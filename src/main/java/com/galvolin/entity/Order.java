/*
 * Represents one payment order. It copies the request fields of a PaymentManager.PaymentRequest
 * and adds an order ID, a pay sum, a pay way, a payment type, and creation and update times held
 * as Unix seconds in ints. The date getters turn those seconds into GMT text shaped yyyy-MM-dd
 * HH:mm:ss. The int constants name failure kinds, and nothing in this class reads them.
 */
package com.galvolin.entity;

import com.galvolin.manager.PaymentManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Order extends PaymentManager.PaymentRequest {
    public static final int CREATE_ORDER_FAILED=1;
    public static final int PAY_CANCEL=2;
    public static final int PAY_FAILED=3;
    public static final int UPDATE_FAILED=4;
    public static final int CHECK_FAILED=5;

    private String orderId;
    private double paySum;
    private String payWay;
    private int paymentType;

    /**
     * Both times default to 0, so an order whose times were never set reports 1970-01-01 00:00:00
     * from its date getters.
     */
    private int createdAt=0;
    private int updatedAt =0;

    public Order(){}
    /**
     * Copies each request field through the inherited getters and setters. The order fields keep
     * their defaults, so orderId stays null until it is set.
     */
    public Order(PaymentManager.PaymentRequest req){
        this.setAmount(req.getAmount());
        this.setCurrency(req.getCurrency());
        this.setGameUserId(req.getGameUserId());
        this.setGameUsername(req.getGameUsername());
        this.setGameUserLevel(req.getGameUserLevel());
        this.setGameCoinAmount(req.getGameCoinAmount());
        this.setProductDescription(req.getProductDescription());
        this.setProductId(req.getProductId());
        this.setProductName(req.getProductName());
        this.setServerId(req.getServerId());
        this.setServerName(req.getServerName());
        this.setCount(req.getCount());
    }
    /**
     * Widens to long before multiplying by 1000, because the int product would overflow for any
     * time past 2,147,483 seconds; for example, 1,000,000,000 formats as 2001-09-09 01:46:40. A
     * new formatter is built on each call, so no formatter is shared between calls.
     */
    private String timeStamp2Date(int timestamp){
        Date d = new Date((long)timestamp*1000);
        SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        return sdf.format(d);
    }

    public int getCreatedAt() {
        return createdAt;
    }

    public String getCreatedDate() {
        return timeStamp2Date(createdAt);
    }

    public String getOrderId() {
        return orderId;
    }

    public double getPaySum() {
        return paySum;
    }

    public String getPayWay() {
        return payWay;
    }

    public int getPaymentType() {
        return paymentType;
    }

    public int getUpdatedAt() {
        return updatedAt;
    }

    public String getUpdatedDate() {
        return timeStamp2Date(updatedAt);
    }

    public void setCreatedAt(int createdAt) {
        this.createdAt = createdAt;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPaySum(double paySum) {
        this.paySum = paySum;
    }

    public void setPayWay(String payWay) {
        this.payWay = payWay;
    }

    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    public void setUpdatedAt(int updatedAt) {
        this.updatedAt = updatedAt;
    }
}

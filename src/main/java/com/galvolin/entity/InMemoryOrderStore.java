/*
 * Keeps orders in a HashMap keyed by order ID, so they last only as long as this object.
 */
package com.galvolin.entity;

import java.util.HashMap;

public class InMemoryOrderStore implements OrderStore {
    protected HashMap<String,Order> orders = new HashMap<String,Order>();
    @Override
    public Order putOrder(Order order) {
        // A second order with the same ID replaces the first, and the replaced order is returned;
        // otherwise null is returned.
        return orders.put(order.getOrderId(),order);
    }

    @Override
    public Order getOrder(String orderId) {
        return orders.get(orderId);
    }
}

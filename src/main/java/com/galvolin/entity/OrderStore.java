/*
 * Stores orders and looks them up by order ID; putOrder returns an Order, and each implementation
 * decides what that is.
 */
package com.galvolin.entity;

public interface OrderStore {
    Order putOrder(Order order);
    Order getOrder(String orderId);
}

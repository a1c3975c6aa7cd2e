/*
 * Gives process-wide access to one OrderStore, an InMemoryOrderStore created when this class
 * loads.
 */
package com.galvolin.entity;

public class OrderStoreHolder {
    private static final OrderStore store = new InMemoryOrderStore();

    public static OrderStore getStore(){
        return store;
    }
}

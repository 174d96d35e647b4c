/*
 * Immutable wrapper around a product list. The list is the caller's own object, not a copy, so
 * later changes to it show through.
 */
package com.weather.spt.event;

import com.weather.spt.bean.MoreProductBean;

import java.util.List;

/**
 * The more-products list for the products layer.
 */
public class ProductListEvent {
    private final List<MoreProductBean> products;

    public ProductListEvent(List<MoreProductBean> products) {
        this.products = products;
    }

    public List<MoreProductBean> getProducts() {
        return products;
    }
}

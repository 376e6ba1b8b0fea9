/*
 * Callback that hands an implementer two Integers: a view id and an item id.
 */
package com.pelvero.connect.interfaces;

public interface ItemsClickInterface {
    public void onItemClicked(Integer viewId, Integer itemId);
}

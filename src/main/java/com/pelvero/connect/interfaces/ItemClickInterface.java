/*
 * Callback that hands an implementer a DropdownModel item and an Integer view id.
 */
package com.pelvero.connect.interfaces;

import com.pelvero.connect.models.DropdownModel;

public interface ItemClickInterface {
    public void onItemClicked(DropdownModel item, Integer viewId);
}

package com.obvomex.ObvoMex.listeners;

/**
 * Told when a product variant value is picked.
 */
public interface OnProductVariantSelected {

    void onItemSelect(int selectedId);
}

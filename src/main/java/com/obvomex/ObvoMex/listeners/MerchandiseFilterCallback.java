package com.obvomex.ObvoMex.listeners;

import java.util.List;

/**
 * Told when merchandise categories are applied as a feed filter or cleared.
 */
public interface MerchandiseFilterCallback {

    void onApplyFilter(List<Integer> categoryIds);

    void onClearFilter();
}

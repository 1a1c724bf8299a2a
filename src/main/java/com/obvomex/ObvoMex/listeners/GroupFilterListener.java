package com.obvomex.ObvoMex.listeners;

import java.util.List;

/**
 * The feed's group filter: the ids picked and a way to clear them.
 */
public interface GroupFilterListener {

    List<String> getGroupFilterIds();

    void clearAllFilters();
}

package com.obvomex.ObvoMex.programmaticadmanager;

/**
 * The main feed's programmatic (ad network) advertisements. No ad network is linked into this
 * build, so the feed keeps one that places none; its own advertisement cards come from the
 * ManualAdCardsProvider.
 */
public class ProgrammaticAdsManager {
}

package com.obvomex.ObvoMex.ui.activity;

/** Told how many extras a season's fresh extras list brought. */
interface GetSeasonExtraListCallBack {
    void onExtraListReceived(int extraListSize);
}

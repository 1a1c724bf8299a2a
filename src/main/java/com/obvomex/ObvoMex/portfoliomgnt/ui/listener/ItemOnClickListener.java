package com.obvomex.ObvoMex.portfoliomgnt.ui.listener;

import com.obvomex.ObvoMex.portfoliomgnt.model.PortfolioPosts;

/**
 * Taps on a portfolio list: a post (with its row), or its author's name or picture.
 */
public interface ItemOnClickListener {

    void onClickPortfolio(PortfolioPosts.PortfolioPost portfolio, int position);

    default void onClickProfile(String username) {
    }
}

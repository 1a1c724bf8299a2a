package com.obvomex.ObvoMex.portfoliomgnt.ui.fragment

import com.obvomex.ObvoMex.portfoliomgnt.utils.MyPortfolioType

/** The Documents tab of a portfolio. */
class PortfolioDocumentFragment : PortfolioListFragment(MyPortfolioType.DOC)

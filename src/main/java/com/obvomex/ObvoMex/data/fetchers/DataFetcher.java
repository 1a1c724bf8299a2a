package com.obvomex.ObvoMex.data.fetchers;

import com.obvomex.ObvoMex.dao.DaoSession;

import java.util.List;

/**
 * One query on the local store, run against a session.
 */
public interface DataFetcher<T> {

    List<T> fetchList(DaoSession daoSession);
}

package com.obvomex.ObvoMex.ecourse.api;

import com.obvomex.ObvoMex.Constants;

/**
 * The e-course service's base URLs, under the one host setting.
 */
public final class EndPoints {

    public static final String BASE_URL_TAMM = Constants.SERVER_URL + "ecourse/";
    public static final String BASE_URL_OBVOMEX = Constants.SERVER_URL + "ecourse/cms/";

    private EndPoints() {
    }
}

/*
 * An answer type with no fields beyond those of Response.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.obvomex.ObvoMex.api.model.response.Response;

public class CleverTapMetaTag extends Response {
}

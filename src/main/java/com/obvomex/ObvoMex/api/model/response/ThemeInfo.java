/*
 * An empty Response subtype with no fields or parser of its own.
 */
package com.obvomex.ObvoMex.api.model.response;

public class ThemeInfo extends Response {
}

package com.obvomex.ObvoMex.data.converters;

import com.obvomex.ObvoMex.api.model.response.GuestUser;

/**
 * Turns a model the server sent (A) into the entity the local store keeps (E), seen by the given
 * user.
 */
public interface EntityConverter<E, A> {

    E convert(A apiObject, GuestUser user);
}

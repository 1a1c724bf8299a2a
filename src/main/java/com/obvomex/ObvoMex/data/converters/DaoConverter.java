/*
 * Sends a server model to the converter for the requested local-store entity class, using a new
 * converter on each call. The viewer passed in goes on unchanged, so the converter can decide
 * which messages are the viewer's own.
 */
package com.obvomex.ObvoMex.data.converters;

import com.obvomex.ObvoMex.api.model.response.Directmessage;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.Message;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.dao.DirectMessage;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.dao.Interaction;

/**
 * Picks the converter for an entity class. A model of another type than the converter takes gives
 * null.
 */
public class DaoConverter {

    @SuppressWarnings("unchecked")
    public static <E> E convert(Class<E> entityClass, Response apiObject, GuestUser user) {
        // Classes are compared by identity, so a subclass of an entity class falls through to the
        // exception. The api Interaction is written in full because the dao Interaction holds the
        // short name.
        if (entityClass == Interaction.class) {
            return apiObject instanceof com.obvomex.ObvoMex.api.model.response.Interaction
                    ? (E) new InteractionConverter().convert(
                            (com.obvomex.ObvoMex.api.model.response.Interaction) apiObject, user)
                    : null;
        } else if (entityClass == DirectMessage.class) {
            return apiObject instanceof Directmessage
                    ? (E) new DirectMessageConverter().convert((Directmessage) apiObject, user) : null;
        } else if (entityClass == DiscussionMessage.class) {
            return apiObject instanceof Message
                    ? (E) new DiscussionMessageConverter().convert((Message) apiObject, user) : null;
        }
        throw new IllegalArgumentException("No converter for " + entityClass.getName());
    }
}

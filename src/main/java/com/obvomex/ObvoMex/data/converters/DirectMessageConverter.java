/*
 * Copies a server direct message into a new store row: first the plain fields, then the author and
 * recipient details, then the conversation id and read flag, which depend on whether the viewer
 * wrote it. The conversation key is the other party's id, so the messages a user sends to a
 * partner and gets from that partner share one conversation id.
 */
package com.obvomex.ObvoMex.data.converters;

import com.obvomex.ObvoMex.api.model.response.Directmessage;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.dao.DirectMessage;
import com.obvomex.ObvoMex.utils.ConversionHelper;

/**
 * Builds the stored DirectMessage from a direct message, seen by the given user: the conversation
 * is the other user's id, and the user's own messages count as read.
 */
class DirectMessageConverter implements EntityConverter<DirectMessage, Directmessage> {

    @Override
    public DirectMessage convert(Directmessage apiMessage, GuestUser user) {
        DirectMessage message = new DirectMessage();
        message.setObjectId(apiMessage.getId());
        // A missing creation date stays null and is never passed to parseAffinityDate.
        message.setCreatedDate(apiMessage.getCreatedDate() == null ? null
                : ConversionHelper.parseAffinityDate(apiMessage.getCreatedDate()));
        message.setText(apiMessage.getText());
        message.setPhotoUrl(apiMessage.getPhotoUrl());
        message.setDeleted(apiMessage.isDeleted());

        GuestUser author = apiMessage.getCreatedBy();
        GuestUser recipient = apiMessage.getRecipient();
        // The id and username columns are NOT NULL.
        message.setCreatedById(author != null && author.getId() != null ? author.getId() : "");
        message.setCreatedByUsername(author != null && author.getUsername() != null ? author.getUsername() : "");
        message.setRecipientId(recipient != null && recipient.getId() != null ? recipient.getId() : "");
        message.setRecipientUsername(
                recipient != null && recipient.getUsername() != null ? recipient.getUsername() : "");
        // Profile fields are copied only when that party is present; otherwise they keep the
        // entity's defaults.
        if (author != null) {
            message.setFirstName(author.getFirstName());
            message.setLastName(author.getLastName());
            message.setVarified(author.getVerified());
            message.setValidated(author.getIsValidated());
            message.setUserImage(author.getImgFullUrl());
            message.setUserImageThumb(author.getThumbImgUrl());
            message.setVerified_user_label(author.getVerified_user_label());
            message.setVerified_user_icon(author.getVerified_user_icon());
            message.setTagged(author.isTaggedUser());
            message.setNavigateToFeedTopic(author.isNavigateToFeedTopic());
            message.setNavigationFeedTopicId(author.getNavigationFeedTopicId());
        }
        if (recipient != null) {
            message.setRecipientFirstName(recipient.getFirstName());
            message.setRecipientLastName(recipient.getLastName());
            message.setRecipientUserVarified(recipient.getVerified());
            message.setRecipientUserValidated(recipient.getIsValidated());
            message.setRecipientUserImage(recipient.getImgFullUrl());
            message.setRecipientUserImageThumb(recipient.getThumbImgUrl());
            message.setRecipientUserTagged(recipient.isTaggedUser());
        }

        // Worked case: viewer u1 reads a message from u2 to u1, so isOwn is false, conversationId
        // is u2 and hasRead follows the server. If u1 wrote it to u2, conversationId is u2 and
        // hasRead is true. A null viewer or viewer id makes every message count as received.
        boolean isOwn = user != null && user.getId() != null && user.getId().equals(message.getCreatedById());
        message.setConversationId(isOwn ? message.getRecipientId() : message.getCreatedById());
        message.setHasRead(isOwn || apiMessage.isHasRead());
        return message;
    }
}

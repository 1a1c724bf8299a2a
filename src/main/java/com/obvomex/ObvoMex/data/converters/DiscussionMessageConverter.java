/*
 * Maps a group message and, recursively, its nested replies into store entities, marking each one
 * as owned and read when the viewer wrote it. Thread position comes from two places. A server
 * parentId sets the reply flag and root id directly, while replies nested under a message are tied
 * to that message's id whatever their own parent field says.
 */
package com.obvomex.ObvoMex.data.converters;

import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.Message;
import com.obvomex.ObvoMex.dao.DiscussionMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the stored DiscussionMessage from a message of a discussion. A message with a parent is a
 * reply of that parent's thread; the replies a message carries go into its replies list.
 */
public class DiscussionMessageConverter implements EntityConverter<DiscussionMessage, Message> {

    @Override
    public DiscussionMessage convert(Message apiMessage, GuestUser user) {
        DiscussionMessage message = new DiscussionMessage();
        message.setObjectId(apiMessage.getId());
        message.setText(apiMessage.getText());
        message.setActualText(apiMessage.getActualText());
        message.setGroupId(apiMessage.getGroupId());
        message.setCreatedDate(apiMessage.getCreatedDate());
        message.setLastUpdateTime(apiMessage.getLastUpdateTime());
        message.setPhotoUrl(apiMessage.getPhotoUrl());
        message.setLiked(apiMessage.isLiked());
        message.setLikesCount(apiMessage.getLikesCount());
        message.setDiliked(apiMessage.isDisliked());
        message.setDisLikesCount(apiMessage.getDisLikesCount());
        message.setApproved(apiMessage.isApproved());
        // A missing vote score is stored as 0.
        message.setCached_votes_score(apiMessage.getCachedVotesScore() == null ? 0 : apiMessage.getCachedVotesScore());
        message.setTotal_reply_messages(apiMessage.getTotalReplyMessages());
        message.setTagged(apiMessage.isTagged());
        message.setLanguageCode(apiMessage.getLanguageCode());
        // A top-level message leaves the reply flag and root id at their defaults.
        if (apiMessage.getParentId() != null) {
            message.setReply(true);
            message.setRootMessageId(apiMessage.getParentId());
        }

        GuestUser author = apiMessage.getCreatedBy();
        if (author != null) {
            message.setCreatedById(author.getId());
            message.setCreatedByUsername(author.getUsername());
            message.setFirstName(author.getFirstName());
            message.setLastName(author.getLastName());
            message.setIsVerified(author.getVerified());
            message.setIs_validated(author.getIsValidated());
            message.setUserImage(author.getImgFullUrl());
            message.setUserImageThumb(author.getThumbImgUrl());
            message.setVerified_user_label(author.getVerified_user_label());
            message.setVerified_user_icon(author.getVerified_user_icon());
            message.setGender(author.getGender());
            message.setNavigateToFeedTopic(author.isNavigateToFeedTopic());
            message.setNavigationFeedTopicId(author.getNavigationFeedTopicId());
        } else {
            // CREATED_BY_ID is NOT NULL
            message.setCreatedById("");
        }
        // The user's own messages count as owned and read.
        boolean isOwn = user != null && user.getId() != null && user.getId().equals(message.getCreatedById());
        // Only the viewer's own messages start as read; every other message starts unread here,
        // unlike direct messages, which keep the server's read flag.
        message.setIsOwned(isOwn);
        message.setHasRead(isOwn);

        // Each nested reply is converted with the same viewer and then pointed at this message as
        // its root, overriding any parentId it carried. Replies of replies go through the same
        // step, so their root is their immediate container. With no replies, the list is left
        // untouched.
        if (apiMessage.getReplies() != null && !apiMessage.getReplies().isEmpty()) {
            List<DiscussionMessage> replies = new ArrayList<>();
            for (Message apiReply : apiMessage.getReplies()) {
                DiscussionMessage reply = convert(apiReply, user);
                reply.setReply(true);
                reply.setRootMessageId(message.getObjectId());
                replies.add(reply);
            }
            message.setReplies(replies);
        }
        return message;
    }
}

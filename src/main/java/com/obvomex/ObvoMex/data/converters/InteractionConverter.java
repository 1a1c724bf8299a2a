/*
 * Turns one API interaction record into a new local DAO interaction. It copies the scalar fields
 * across and flattens the creator, the optional interacted-with user, the group and the swag into
 * plain columns. It also checks the locally stored set of read notification ids. A listed id
 * forces the entity to read, and the id is then removed from that set and saved back, so
 * converting changes the shared preference as a side effect.
 */
package com.obvomex.ObvoMex.data.converters;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.dao.Interaction;
import com.obvomex.ObvoMex.utils.SharedPref;

import java.util.Set;

class InteractionConverter implements EntityConverter<Interaction, com.obvomex.ObvoMex.api.model.response.Interaction> {

    @Override
    public Interaction convert(com.obvomex.ObvoMex.api.model.response.Interaction apiInteraction, GuestUser user) {
        com.obvomex.ObvoMex.dao.Interaction daoInteraction = new com.obvomex.ObvoMex.dao.Interaction();
        daoInteraction.setObjectId(apiInteraction.getId());
        // A null comment is not copied, so the entity keeps whatever value its no-arg constructor
        // gives.
        if (apiInteraction.getComment() != null) daoInteraction.setComment(apiInteraction.getComment());
        daoInteraction.setMilestone(apiInteraction.getMilestone());
        daoInteraction.setQuantity(apiInteraction.getQuantity());
        // getType() is dereferenced without a check, so a record with no type throws a
        // NullPointerException here.
        daoInteraction.setType(apiInteraction.getType().toTypeCode());
        daoInteraction.setUserPoints(apiInteraction.getUserPoints());
        daoInteraction.setPurchaseAmount(apiInteraction.getPurchaseAmount());
        daoInteraction.setAction(apiInteraction.getAction());
        // The API carries an unread flag and the entity a read flag, hence the negation; the
        // locally stored read set below can still turn this to true.
        daoInteraction.setHasRead(!apiInteraction.isUnread());
        daoInteraction.setLiked_user_count(apiInteraction.getLiked_user_count());
        daoInteraction.setThreadTitle(apiInteraction.getThreadTitle());
        daoInteraction.setThreadSlug(apiInteraction.getThreadSlug());
        // Group columns are written only when the record has a group; otherwise they stay at their
        // defaults.
        if (apiInteraction.hasGroup()) {
            daoInteraction.setGroupId(apiInteraction.getGroupId());
            daoInteraction.setGroupName(apiInteraction.getGroupName());
            daoInteraction.setAlt_id(apiInteraction.getGroupAltId());
            daoInteraction.setForumGroupName(apiInteraction.getForumGroupName());
        }
        daoInteraction.setCreateDate(apiInteraction.getCreateDate());
        // The creator is required: getCreatedBy() is called without a null check here and in the
        // lines that follow.
        daoInteraction.setCreatedById(apiInteraction.getCreatedBy().getId());
        daoInteraction.setCreatedByUsername(apiInteraction.getCreatedBy().getUsername());
        daoInteraction.setCreatedByFirstName(apiInteraction.getCreatedBy().getFirst_name());
        daoInteraction.setCreatedByLastName(apiInteraction.getCreatedBy().getLast_name());
        daoInteraction.setNavigateToFeedTopic(apiInteraction.getCreatedBy().isNavigateToFeedTopic());
        daoInteraction.setNavigationFeedTopicId(apiInteraction.getCreatedBy().getNavigationFeedTopicId());
        if (apiInteraction.getInteractedWith() != null) {
            daoInteraction.setInteractedWithId(apiInteraction.getInteractedWith().getId());
            daoInteraction.setInteractedWithUsername(apiInteraction.getInteractedWith().getUsername());
            daoInteraction.setInteractedWithFirstName(apiInteraction.getInteractedWith().getFirst_name());
            daoInteraction.setInteractedWithLastName(apiInteraction.getInteractedWith().getLast_name());
        } else {
            // With no interacted-with user, the four columns get empty strings instead of null.
            daoInteraction.setInteractedWithId("");
            daoInteraction.setInteractedWithUsername("");
            daoInteraction.setInteractedWithFirstName("");
            daoInteraction.setInteractedWithLastName("");
        }
        daoInteraction.setReferer(apiInteraction.getReferer());
        daoInteraction.setText(apiInteraction.getText());
        daoInteraction.setCreatedByThumbImg(apiInteraction.getCreatedBy().getAvatar_thumb());
        daoInteraction.setCreatedByUserImg(apiInteraction.getCreatedBy().getAvatar_org());
        if (apiInteraction.getSwag() != null) {
            daoInteraction.setSwagId(apiInteraction.getSwag().getId());
            daoInteraction.setSwagTitle(apiInteraction.getSwag().getTitle());
            daoInteraction.setSwagSku(apiInteraction.getSwag().getSku());
        }
        // Example: if the stored set holds this record's id, the entity is marked read, the id is
        // dropped from the set and the set is written back, so later conversions of that id skip
        // this branch until it is stored again.
        Set<String> readNotifications = SharedPref.getInstance(AppDelegate.getInstance().getContext()).getReadNotifications();
        if (readNotifications != null && readNotifications.contains(apiInteraction.getId())) {
            daoInteraction.setHasRead(true);
            readNotifications.remove(apiInteraction.getId());
            SharedPref.getInstance(AppDelegate.getInstance().getContext()).setReadNotifications(readNotifications);
        }
        // The entity's parent message id comes from the API comment message id, and its comment
        // message id comes from the API reply message id.
        daoInteraction.setParentMessageId(apiInteraction.getCommentMessageId());
        daoInteraction.setCommentMessageId(apiInteraction.getReplyMessageId());
        return daoInteraction;
    }
}

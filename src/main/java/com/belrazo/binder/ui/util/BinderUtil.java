package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;

public class BinderUtil {

    /** The binder's topic; a conversation without one is named after the other member. */
    public static String getDisplayTitle(UserBinder binder) {
        String topic = binder.getTopic();
        if (StringUtils.isEmpty(topic) && binder.isConversation()) {
            for (BinderMember m : binder.getInnerBinder().getMembers()) {
                if (!m.isMyself()) {
                    return UserNameUtil.getActorFullName(m);
                }
            }
        }
        return topic;
    }
}

// Stand-in for the game platform SDK's message to friends (com.linecorp.lgcore.model.LGSendMessageModel).
package com.linecorp.lgcore.model;

import java.util.List;
import java.util.Map;

public class LGSendMessageModel {
    public final List<String> userIds;
    public final String templateId;
    public final Map<String, String> msg;
    public final Map<String, String> subMsg;
    public final Map<String, String> altMsg;
    public final Map<String, String> linkMsg;

    private LGSendMessageModel(List<String> userIds, String templateId, Map<String, String> msg,
            Map<String, String> subMsg, Map<String, String> altMsg, Map<String, String> linkMsg) {
        this.userIds = userIds;
        this.templateId = templateId;
        this.msg = msg;
        this.subMsg = subMsg;
        this.altMsg = altMsg;
        this.linkMsg = linkMsg;
    }

    public static LGSendMessageModel create(List<String> userIds, String templateId, Map<String, String> msg,
            Map<String, String> subMsg, Map<String, String> altMsg, Map<String, String> linkMsg) {
        return new LGSendMessageModel(userIds, templateId, msg, subMsg, altMsg, linkMsg);
    }
}

// Stand-in for the UniSDK framework's share request (com.netease.ntunisdk.base.ShareInfo).
package com.netease.ntunisdk.base;

import java.util.List;
import java.util.Map;

public class ShareInfo {
    private List<String> toUserList;
    private String templateId;
    private Map<String, String> textMsg;
    private Map<String, String> subTextMsg;
    private Map<String, String> altTextMsg;
    private Map<String, String> linkTextMsg;

    public ShareInfo(List<String> toUserList, String templateId, Map<String, String> textMsg,
            Map<String, String> subTextMsg, Map<String, String> altTextMsg, Map<String, String> linkTextMsg) {
        this.toUserList = toUserList;
        this.templateId = templateId;
        this.textMsg = textMsg;
        this.subTextMsg = subTextMsg;
        this.altTextMsg = altTextMsg;
        this.linkTextMsg = linkTextMsg;
    }

    public List<String> getToUserList() { return toUserList; }
    public String getTemplateId() { return templateId; }
    public Map<String, String> getTextMsg() { return textMsg; }
    public Map<String, String> getSubTextMsg() { return subTextMsg; }
    public Map<String, String> getAltTextMsg() { return altTextMsg; }
    public Map<String, String> getLinkTextMsg() { return linkTextMsg; }
}

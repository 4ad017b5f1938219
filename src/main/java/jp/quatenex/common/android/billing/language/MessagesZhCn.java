/*
 * Gives the Simplified Chinese text for the Messages interface, with the same routing of error
 * codes as the English, Japanese and Korean sets. ErrorMsgHandler calls one getError method per
 * code. Most of those return one of the shared getters at the bottom, so a change there reaches
 * several codes at once. Codes 202, 402 and 599 yield an empty string.
 */
package jp.quatenex.common.android.billing.language;

/**
 * Package-private; code elsewhere sees it only as a Messages value.
 */
class MessagesZhCn implements Messages {

    @Override
    public String getPurchasing() {
        return "交易中…";
    }

    @Override
    public String getPurchaseSuccess() {
        return "交易成功";
    }

    @Override
    public String getError101() {
        return getErrorTryAgain();
    }

    @Override
    public String getError102() {
        return "每次只能购买一种商品。";
    }

    @Override
    public String getError121() {
        // Literal text for 121 only, independent of getErrorTryAgain.
        return "Android市场应用无法正常运行。请检查应用。";
    }

    @Override
    public String getError122() {
        return getErrorTryAgain();
    }

    @Override
    public String getError191() {
        return getErrorNetwork();
    }

    @Override
    public String getError199() {
        return getErrorTryAgain();
    }

    @Override
    public String getError201() {
        return getErrorTryAgain();
    }

    @Override
    public String getError202() {
        return "";
    }

    @Override
    public String getError291() {
        return getErrorNetwork();
    }

    @Override
    public String getError292() {
        return "服务器发生错误，请稍后再试。";
    }

    @Override
    public String getError293() {
        return "购买商品需要登陆。";
    }

    @Override
    public String getError299() {
        return getErrorTryAgain();
    }

    @Override
    public String getError301() {
        return getPurchaseFailed();
    }

    @Override
    public String getError302() {
        return getPurchaseCanceled();
    }

    @Override
    public String getError399() {
        return getCheckOrderList();
    }

    @Override
    public String getError401() {
        return getCheckOrderList();
    }

    @Override
    public String getError402() {
        return "";
    }

    @Override
    public String getError442() {
        return getPurchaseFailed();
    }

    @Override
    public String getError443() {
        return getPurchaseCanceled();
    }

    @Override
    public String getError491() {
        // Standalone literal with a \r\n break; getCheckOrderList is not reused here.
        return "请检查网络连接。\r\n交易记录中若出现您未曾购买过的商品，请查询帮助。";
    }

    @Override
    public String getError492() {
        return getCheckOrderList();
    }

    @Override
    public String getError493() {
        return getCheckOrderList();
    }

    @Override
    public String getError499() {
        return getCheckOrderList();
    }

    @Override
    public String getError599() {
        return "";
    }

    @Override
    public String getErrorNetwork() {
        // Reached from 191 and 291.
        return "无法连接网络。请检查网络连接。";
    }

    @Override
    public String getErrorTryAgain() {
        // Reached from 101, 122, 199, 201 and 299.
        return "发生错误，请重试。";
    }

    @Override
    public String getCheckOrderList() {
        // Reached from 399, 401, 492, 493 and 499; the \r\n places the help advice on a second
        // line.
        return "交易未完成，请确认交易记录。\r\n若出现您未曾购买过的商品，请查询帮助。";
    }

    @Override
    public String getPurchaseFailed() {
        // Reached from 301 and 442.
        return "未完成结算，请重试。";
    }

    @Override
    public String getPurchaseCanceled() {
        // Reached from 302 and 443.
        return "成功取消购买。";
    }

    @Override
    public String getRestoreProgress() {
        return "正在恢复购买记录";
    }

    @Override
    public String getRestoreSuccess() {
        return "购买记录已恢复。";
    }

    @Override
    public String getRestoreFail() {
        // The \r\n separates the failure from the suggestion to retry later.
        return "购买记录无法恢复。\r\n请稍后再试。";
    }

}

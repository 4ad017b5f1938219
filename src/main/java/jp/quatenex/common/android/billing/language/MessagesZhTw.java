/*
 * Supplies the Traditional Chinese user-facing text for the billing flow through the Messages
 * interface: purchase progress and success notices, restore notices, and one getter per numbered
 * error code. Most error codes have no text of their own and delegate to one of five shared
 * getters (try again, network, purchase failed, canceled, check order list). Editing one shared
 * getter therefore changes every code mapped to it. The class is package-private, so only code in
 * this package can construct it.
 */
package jp.quatenex.common.android.billing.language;

class MessagesZhTw implements Messages {
    
    @Override
    public String getPurchasing() {
        return "結帳中…";
    }
    
    
    @Override
    public String getPurchaseSuccess() {
        return "結帳成功";
    }
    
    
    /**
     * Codes 101, 122, 199, 201 and 299 all return the generic try-again text from
     * getErrorTryAgain.
     */
    @Override
    public String getError101() {
        return getErrorTryAgain();
    }

    @Override
    public String getError102() {
        return "您一次僅能購買一項商品";
    }

    @Override
    public String getError121() {
        return "Market應用程式無法正常執行。請確認該應用程式是否正常。";
    }

    @Override
    public String getError122() {
        return getErrorTryAgain();
    }

    /**
     * Codes 191 and 291 both return the shared network text.
     */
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
        return "伺服器發生問題，請稍後再試一次。";
    }

    @Override
    public String getError293() {
        return "如需購買，請先登入。";
    }

    @Override
    public String getError299() {
        return getErrorTryAgain();
    }

    /**
     * Codes 301 and 442 share the purchase-failed text, while 302 and 443 share the canceled text.
     */
    @Override
    public String getError301() {
        return getPurchaseFailed();
    }

    @Override
    public String getError302() {
        return getPurchaseCanceled();
    }

    /**
     * Codes 399, 401, 492, 493 and 499 all return the check-order-list text.
     */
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
        // The \r\n splits the text into a network hint and a line asking to get in touch about
        // unrecognized items. This code keeps its own text instead of using the shared network
        // getter.
        return "請確認網路的連線狀況\r\n若訂單記錄內有您未曾購買的商品，請與我們聯絡。";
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
        return "無法連接至伺服器，請確認網路連線狀況。";
    }


    /**
     * This is the target for five error codes, so a wording change here reaches all of them.
     */
    @Override
    public String getErrorTryAgain() {
        return "發生錯誤。請再試一次。";
    }
    
    @Override
    public String getCheckOrderList(){
        // The \r\n puts the check-your-order-history line and the contact line on separate lines.
        return "結帳手續未能正常結束，請確認您的訂單記錄。\r\n若這不是您購買的商品，請與我們聯絡。";
    }

    @Override
    public String getPurchaseFailed() {
        return "目前無法結帳，請稍後再試。";
    }


    @Override
    public String getPurchaseCanceled() {
        return "您的訂單已取消完畢";
    }

    @Override
    public String getRestoreProgress() {
        return "正在回復購買記錄";
    }

    @Override
    public String getRestoreSuccess() {
        return "購買記錄已回復。";
    }
    
    @Override
    public String getRestoreFail() {
        // The \r\n breaks the restore failure text into two lines.
        return "購買記錄無法回復，\r\n請稍候再試。";
    }
}

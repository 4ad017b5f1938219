/*
 * Holds the English strings behind the Messages interface: notices for purchase and restore
 * progress and outcome, plus one getter per error code that ErrorMsgHandler dispatches on. Most
 * error getters don't hold text of their own but return one of five shared messages (network, try
 * again, check order list, payment failed, cancelled). Editing a shared getter therefore changes
 * every code that points at it. Codes 202, 402 and 599 carry no text.
 */
package jp.quatenex.common.android.billing.language;

/**
 * Package-private, so code outside this package reaches it only through the Messages type.
 */
class MessagesEn implements Messages {

    @Override
    public String getPurchasing() {
        return "Purchasing…";
    }

    @Override
    public String getPurchaseSuccess() {
        return "Purchase Successful!";
    }

    @Override
    public String getError101() {
        return getErrorTryAgain();
    }

    @Override
    public String getError102() {
        // One of the few error texts written out directly rather than delegated, so it does not
        // follow edits to the shared getters.
        return "You can only purchase one item at a time.";
    }

    @Override
    public String getError121() {
        return "An error occurred with the Android Market app. Please check the app and try again.";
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
        return "Server Error. Please wait a moment and try again.";
    }

    @Override
    public String getError293() {
        return "Please login to make a purchase.";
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
        // Spelled out in full with a \r\n line break instead of calling getCheckOrderList, so
        // changing that shared text leaves this one as it is.
        return "Please check your internet connection.\r\nIf you see an item you don't remember purchasing, please contact us through the help page.";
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
        // Returned for codes 191 and 291.
        return "Connection Error. Please make sure that you have network connectivity and try again.";
    }

    @Override
    public String getErrorTryAgain() {
        // Returned for codes 101, 122, 199, 201 and 299, the widest fallback in this class.
        return "An error has occurred. Please wait a moment and try again.";
    }

    @Override
    public String getCheckOrderList() {
        // Returned for 399, 401, 492, 493 and 499; the \r\n breaks it into two lines when shown.
        return "Your purchase wasn't completed successfully. Please check your purchase history.\r\nIf you see an item you don't recognize, please contact the help page.";
    }

    @Override
    public String getPurchaseFailed() {
        // Returned for 301 and 442.
        return "Sorry, the payment couldn't be processed. Please try again.";
    }

    @Override
    public String getPurchaseCanceled() {
        // Returned for 302 and 443.
        return "Your purchase has been cancelled.";
    }

    @Override
    public String getRestoreProgress() {
        return "Restoring Purchases…";
    }

    @Override
    public String getRestoreSuccess() {
        return "Your purchases have been restored.";
    }

    @Override
    public String getRestoreFail() {
        // Two lines split by \r\n, like the other multi-line texts here.
        return "Sorry. Failed to restore purchases.\r\nPlease wait a while before trying again.";
    }

}

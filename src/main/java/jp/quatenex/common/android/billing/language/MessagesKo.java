/*
 * Provides the Korean wording for every Messages getter. Error codes are routed exactly as in the
 * other language sets. Sixteen of the twenty-four error getters delegate to five shared texts,
 * five return their own literal, and three (202, 402, 599) return an empty string. A code's Korean
 * message changes only by editing the getter it lands on.
 */
package jp.quatenex.common.android.billing.language;

/**
 * Package-private; reachable from other packages only via the Messages type.
 */
class MessagesKo implements Messages {

    @Override
    public String getPurchasing() {
        return "결제중…";
    }

    @Override
    public String getPurchaseSuccess() {
        return "결제가 완료되었습니다.";
    }

    @Override
    public String getError101() {
        return getErrorTryAgain();
    }

    @Override
    public String getError102() {
        // Literal text, so 102 is untouched by edits to the shared getters below.
        return "상품구입은 1회에 1개 상품만 구입할 수 있습니다.";
    }

    @Override
    public String getError121() {
        return "안드로이드 마켓 앱이 정상적으로 실행되지 않았습니다. 마켓 앱을 확인해 주십시요.";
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
        // A literal, as 292 is in every set, rather than a call to getErrorNetwork.
        return "서버연결을 할 수 없습니다. 잠시 후에 다시 연결해 주세요.";
    }

    @Override
    public String getError293() {
        return "구입하시려면 로그인 하셔야 합니다.";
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
        // Kept as its own two-line literal joined by \r\n, separate from getCheckOrderList.
        return "네트워크 연결을 확인해 주십시오.\r\n결제내역에 문의가 있으시면, 고객센터로 연락해주시기 바랍니다.";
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
        // Used by 191 and 291.
        return "서버에 접속할 수 없습니다. 네트워크 연결을 확인해 주십시오.";
    }

    @Override
    public String getErrorTryAgain() {
        // Used by 101, 122, 199, 201 and 299.
        return "오류가 발생했습니다. 잠시 후 다시 해 주세요.";
    }

    @Override
    public String getCheckOrderList() {
        // Used by 399, 401, 492, 493 and 499; the \r\n starts the second sentence on a new line.
        return "결제가 정상처리 되지 않았습니다. 결제 내역을 확인해주세요.\r\n문의할 사항이 있으시면, 고객센터로 연락해주시기 바랍니다.";
    }

    @Override
    public String getPurchaseFailed() {
        // Used by 301 and 442.
        return "결제가 되지 않았습니다. 처음부터 다시 시도해주세요.";
    }

    @Override
    public String getPurchaseCanceled() {
        // Used by 302 and 443.
        return "결제가 취소되었습니다.";
    }

    @Override
    public String getRestoreProgress() {
        return "구매내역 복원중…";
    }

    @Override
    public String getRestoreSuccess() {
        return "복원에 성공했습니다. ";
    }

    @Override
    public String getRestoreFail() {
        // The \r\n splits the failure notice from the retry advice.
        return "구매내역의 복원이 실패했습니다.\r\n잠시 후에 다시 시도해 주세요.";
    }

}

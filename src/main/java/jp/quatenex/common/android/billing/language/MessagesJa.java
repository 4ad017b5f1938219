/*
 * Supplies the Japanese strings for the Messages interface. For each code, the error getter
 * delegates to the same shared getter, or holds a literal, exactly where MessagesEn does. Progress
 * and result notices for purchasing and restoring sit beside the per-code errors. Codes 202, 402
 * and 599 again return an empty string.
 */
package jp.quatenex.common.android.billing.language;

/**
 * Package-private like the other language sets, so callers outside the package see it only as
 * Messages.
 */
class MessagesJa implements Messages {

    @Override
    public String getPurchasing() {
        return "購入中…";
    }

    @Override
    public String getPurchaseSuccess() {
        return "購入しました。";
    }

    @Override
    public String getError101() {
        return getErrorTryAgain();
    }

    @Override
    public String getError102() {
        return "一度に購入できる商品は1つだけです。";
    }

    @Override
    public String getError121() {
        // Unlike most codes, 121 has its own literal text, so it does not follow edits to
        // getErrorTryAgain.
        return "Androidマーケットアプリが正常に実行されませんでした。アプリを確認してください。";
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
        return "サーバーエラーが発生しました。しばらくしてからもう一度お試しください。";
    }

    @Override
    public String getError293() {
        return "購入するためにはログインが必要です。";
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
        // Written out with its own \r\n break rather than reusing getCheckOrderList, whose second
        // line is similar.
        return "インターネット接続を確認してください。\r\n購入履歴に覚えのない商品がある場合、ヘルプよりお問い合わせ下さい。";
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
        // Shared network text for 191 and 291.
        return "サーバーへ接続が出来ません。インターネット接続を確認してください。";
    }

    @Override
    public String getErrorTryAgain() {
        // Fallback for 101, 122, 199, 201 and 299.
        return "エラーが発生しました。もう一度お試しください。";
    }

    @Override
    public String getCheckOrderList() {
        // Two-line text split by \r\n, returned for 399, 401, 492, 493 and 499.
        return "購入が正常に完了しませんでした。購入履歴をご確認ください。\r\n覚えのない商品がある場合、ヘルプよりお問い合わせ下さい。";
    }

    @Override
    public String getPurchaseFailed() {
        // Backs codes 301 and 442.
        return "決済ができませんでした。もう一度お試しください。";
    }

    @Override
    public String getPurchaseCanceled() {
        // Backs codes 302 and 443.
        return "購入がキャンセルされました。";
    }

    @Override
    public String getRestoreProgress() {
        return "購入履歴を復元中…";
    }

    @Override
    public String getRestoreSuccess() {
        return "購入履歴が復元されました。";
    }

    @Override
    public String getRestoreFail() {
        // The \r\n puts the retry advice on its own line.
        return "購入履歴の復元に失敗しました。\r\nしばらく経ってからもう一度お試しください。";
    }

}

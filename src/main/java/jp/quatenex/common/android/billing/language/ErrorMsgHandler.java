/*
 * Maps a numeric billing error code to the message text of one language. The Locale overload picks
 * a Messages set through MessagesFactory and LocaleFlag, then hands it to the Messages overload.
 * That overload switches on the code and calls the getter with the same number. The class keeps no
 * state.
 */
package jp.quatenex.common.android.billing.language;

import java.util.Locale;

import jp.quatenex.common.android.billing.commons.LocaleFlag;

public class ErrorMsgHandler {

    public static String getMessage(Locale locale, int errorCode) {
        return getMessage(MessagesFactory.getMessages(LocaleFlag.getInstance(locale)), errorCode);
    }

    public static String getMessage(Messages messages, int errorCode) {
        // A null set falls back to the one chosen for Locale.getDefault(), so passing null means
        // the device's current language.
        if (messages == null) messages = MessagesFactory.getMessages(LocaleFlag.getInstance(Locale.getDefault())); 
        switch(errorCode) {
            case 101 : return messages.getError101();
            case 102 : return messages.getError102();
            case 121 : return messages.getError121();
            case 122 : return messages.getError122();
            case 191 : return messages.getError191();
            case 199 : return messages.getError199();
                
            case 201 : return messages.getError201();
            case 202 : return messages.getError202();
    
            case 291 : return messages.getError291();
            case 292 : return messages.getError292();
            case 293 : return messages.getError293();
            case 299 : return messages.getError299();

            case 301 : return messages.getError301();
            case 302 : return messages.getError302();

            case 399 : return messages.getError399();

            case 401 : return messages.getError401();
            case 402 : return messages.getError402();

            case 442 : return messages.getError442();
            case 443 : return messages.getError443();

            case 491 : return messages.getError491();
            case 492 : return messages.getError492();
            case 493 : return messages.getError493();
            case 499 : return messages.getError499();

            case 599 : return messages.getError599();
        }
        // Codes with no case, such as 100 or 500, give an empty string rather than null or an
        // exception. The shown sets also return empty text for 202, 402 and 599, so an empty
        // result can't tell these cases apart.
        return "";
    }
}

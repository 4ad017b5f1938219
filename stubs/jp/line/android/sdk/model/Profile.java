// Stand-in for the messenger SDK's own-profile record (jp.line.android.sdk.model.Profile).
package jp.line.android.sdk.model;

public class Profile extends User {
    public final String statusMessage;

    public Profile(String mid, String displayName, String pictureUrl, String statusMessage) {
        super(mid, displayName, pictureUrl);
        this.statusMessage = statusMessage;
    }

    @Override
    public String toString() {
        return "Profile{" + mid + ", " + displayName + ", " + pictureUrl + ", " + statusMessage + "}";
    }
}

/*
 * Stand-in for the third-party sign-in platform (a sign-in service, not rebuilt):
 * every authorisation it is asked for answers "cancelled".
 */
package thirdlogin;

import java.util.HashMap;

public class SignInPlatform {

    public interface AuthListener {
        void onComplete(String platform, HashMap<String, Object> res);

        void onError(Throwable t);

        void onCancel();
    }

    public static void authorize(AuthListener listener) {
        listener.onCancel();
    }
}

/*
 * Callbacks for sign-in results; ThirdLogin calls onSignin with the platform name and result map.
 */
package com.calvotro.xhb.focusapp.util.thirdLogin;

import java.util.HashMap;

public interface OnLoginListener {
	boolean onSignUp(UserInfo user);
	boolean onSignin(String platformName,HashMap<String, Object> res);
}

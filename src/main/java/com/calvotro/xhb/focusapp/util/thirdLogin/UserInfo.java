/*
 * An empty class with no fields or methods.
 */
package com.calvotro.xhb.focusapp.util.thirdLogin;

public class UserInfo {
}

/*
 * Looks up a drawable's resource id by name in the context's own package. getIdentifier returns 0
 * when no drawable has that name.
 */
package com.cylavex.com;

import android.content.Context;

public class CPResourceUtil {

	public static int getDrawableId(Context context, String name) {
		return context.getResources().getIdentifier(name,
				"drawable", context.getPackageName());
	}
}

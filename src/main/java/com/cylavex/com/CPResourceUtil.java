package com.cylavex.com;

import android.content.Context;

public class CPResourceUtil {

	public static int getDrawableId(Context paramContext, String paramString) {
		return paramContext.getResources().getIdentifier(paramString,
				"drawable", paramContext.getPackageName());
	}
}

package com.cylavex.com;

import com.hq.adsdk.main.HqMWeb;

/** The page that the switch server names: shown as HqMWeb shows its own. */
public class WebActivity extends HqMWeb {
}

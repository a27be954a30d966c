package com.jaltatra.mobile.amp.wnd;

import android.text.SpannableStringBuilder;

/**
 * A SpannableStringBuilder that AMEdit uses as an Editable working copy of its text.
 */
class AMSpannableStringBuilder extends SpannableStringBuilder {
	/**
	 * The builder starts with a copy of text's characters and no spans.
	 */
	public AMSpannableStringBuilder(String text) {
		super(text);
	}
}

/*
 * Turns URL-like runs in a TextView's text into tappable links and routes taps on them. linkify
 * matches the text against the default pattern or a caller-given regex, wraps each match in a
 * SensibleUrlSpan that keeps that pattern, replaces the text and installs a LinkTouchHandler. On
 * finger-up, the handler maps the touch to a character offset, opens the span's URL only if it
 * still fully matches its pattern, then calls the listener in the static clickListener field. That
 * field is shared by every linkified view, so the last linkify call with non-empty text decides
 * which listener gets all clicks.
 */
package dravivik.util;

import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.StringUtils;

public class UrlLinkUtils extends LinkMovementMethod {
	/**
	 * Group 1 covers the whole match here. A custom pattern given to linkify must also define a
	 * capturing group, since only group 1 is read.
	 */
	public static final Pattern urlPattern = Pattern.compile("((https?|ftp)(:\\/\\/[-_.!~*\\'()a-zA-Z0-9;\\/?:\\@&=+\\$,%#]+))");

	public interface UrlClickListener{
		void onUrlClick (String url);
	}

	public static UrlClickListener clickListener;

	public static void linkify(TextView view, UrlClickListener listener){
		linkify(view, listener, null);
	}

	public static void linkify(TextView view, UrlClickListener l, String pattern){

		String text = view.getText().toString();
		if(TextUtils.isEmpty(text)){
			return;
		}
		clickListener = l;
		// Building from toString() drops any spans the view's text already had.
		Spannable spannable = new SpannableString(text);
		Pattern patterns;
		if(TextUtils.isEmpty(pattern)){
			patterns = urlPattern;
		}else{
			patterns = Pattern.compile(pattern);
		}

		Matcher matc = patterns.matcher(text);

		while(matc.find()){
			// EXCLUSIVE_EXCLUSIVE keeps text typed at either edge out of the link.
			spannable.setSpan(new SensibleUrlSpan(matc.group(1), patterns),
					matc.start(1), matc.end(1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		view.setText(spannable, TextView.BufferType.SPANNABLE);
		view.setMovementMethod(new LinkTouchHandler());
	}

	public static boolean isAspUrl(String urlStr){
		if(StringUtils.isEmpty(urlStr)){
			return false;
		}
		return urlStr.contains("https://asp.vendor.example") || urlStr.contains("https://asp.vendor.example");
	}

	public static class SensibleUrlSpan extends URLSpan{

		public Pattern pattern;
		public SensibleUrlSpan(String url, Pattern pattern) {
			super(url);
			this.pattern = pattern;
		}

		/**
		 * matches() needs the whole stored URL to fit the pattern, unlike find(). Only then does
		 * URLSpan's default open action run; the result tells the caller whether it ran.
		 */
		public boolean clickIfMatches(View widget) {
			boolean res = pattern.matcher(getURL()).matches();
			if (res)
				super.onClick(widget);
			return res;
		}

	}


	public static class LinkTouchHandler extends LinkMovementMethod {

		/**
		 * url and handled record the outcome of the latest finger-up and are reset at its start.
		 */
		public String url;
		public boolean handled;

		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer,
									MotionEvent event) {

			if (event.getAction() == MotionEvent.ACTION_UP) {
				handled = false;
				url = null;

				// Converts view coordinates to layout coordinates. For example, x=120 with 16 px
				// left padding and no scroll gives 104.
				int x = (int) event.getX();
				int y = (int) event.getY();
				x -= widget.getTotalPaddingLeft();
				y -= widget.getTotalPaddingTop();
				x += widget.getScrollX();
				y += widget.getScrollY();

				Layout layout = widget.getLayout();
				int line = layout.getLineForVertical(y);
				int off = layout.getOffsetForHorizontal(line, x);

				// A zero-width range returns the spans covering that offset; only the first is
				// used.
				ClickableSpan[] links = buffer.getSpans(off, off,ClickableSpan.class);

				//nothing found
				if (links.length == 0) {
					super.onTouchEvent(widget, buffer, event);
					return false;
				} else {
					SensibleUrlSpan span = (SensibleUrlSpan) links[0];
					handled = span.clickIfMatches(widget);
					url = span.getURL();

					// The listener is told about the URL even when clickIfMatches declined to open
					// it.
					if(getClickListener() != null){
						getClickListener().onUrlClick(url);
					}

					// The touch counts as consumed only when the URL was opened.
					return handled;
				}

			}

			//any other event type
			super.onTouchEvent(widget, buffer, event);
			return false;
		}
	}

	public static UrlClickListener getClickListener(){
		return clickListener;
	}
}

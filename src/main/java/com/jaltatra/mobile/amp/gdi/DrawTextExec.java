/*
 * Lays out text inside a rectangle held as a four-float array under a combination of
 * DrawText-style flag bits, and either draws it or only measures it and writes the resulting
 * extent back into the caller's array. The caller builds one instance per call, checks isCalc,
 * then calls execDraw or execCalc, and each of these splits into a single-line or a multi-line
 * path. The multi-line path splits at newlines, then decodeLines wraps over-wide lines in place,
 * adds ellipses and measures each line with the paint's text bounds. Drawing then places each line
 * horizontally by flag and vertically by a running baseline.
 */
package com.jaltatra.mobile.amp.gdi;

import android.graphics.Paint;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Locale;

/**
 * @Description:DrawText算法实现类，目前支持 DT_CENTER、DT_RIGHT、DT_VCENTER、DT_BOTTOM、DT_WORDBREAK、DT_SINGLELINE、DT_CALCRECT、DT_NOCLIP、DT_VCENTER_EX、DT_WORD_ELLIPSIS、DT_END_ELLIPSIS、DT_EDITCONTROL
 */
public final class DrawTextExec {
	/**
	 * Indices into the rect array: left, top, right, bottom.
	 */
	private final static int L = 0, T = 1, R = 2, B = 3;
	
	/**
	 * Flag bits are tested with bitwise AND, so any combination can be set in mFlag at once.
	 */
	private final static int DT_RIGHT				=0x00000002;
	private final static int DT_CENTER				=0x00000001;
	private final static int DT_VCENTER				=0x00000004;
	private final static int DT_BOTTOM				=0x00000008;
	private final static int DT_WORDBREAK			=0x00000010;
	private final static int DT_SINGLELINE		   	=0x00000020;
	private final static int DT_CALCRECT			=0x00000400;
	private final static int DT_NOCLIP				=0x00000100;
	private final static int DT_VCENTER_EX			=0x00080000;
	private final static int DT_WORD_ELLIPSIS	   =0x00040000;
	private final static int DT_END_ELLIPSIS		=0x00008000;
	private final static int DT_EDITCONTROL		 =0x00002000;
	
	private DC mDc;
	private String mS;
	private float[] mRect;
	private int mFlag;
	/**
	 * Taken once from the rect at construction, so wrapping and ellipsis still compare against the
	 * original width after calc mode rewrites mRect[R].
	 */
	private float mInputWidth;
	/**
	 * Reset to the paint text size by every getLineHeight call; decodeLines may raise it to a
	 * taller measured line until the next such call.
	 */
	private float mLineHeight = 0;

	DrawTextExec(DC dc, String s, float[] rect, int flag) {
		mDc = dc;
		mS = s;
		mRect = rect;
		mFlag = flag;
		mInputWidth = rect[R] - rect[L];
	}
	
	boolean isCalc() {
		return (mFlag & DT_CALCRECT) > 0;
	}

	private boolean isSingleLine() {
		return (mFlag & DT_SINGLELINE) > 0;
	}
	
	float execDraw() {
		if (mS.length() > 0) {
			// The canvas state is saved and restored around the draw so the clip does not stay on
			// the canvas for later drawing.
			boolean needClip = ((mFlag & DT_NOCLIP) == 0);
			if (needClip) {
				mDc.mCanvas.save();
				mDc.mCanvas.clipRect(mRect[L], mRect[T], mRect[R], mRect[B]);
			}
			float f = isSingleLine()? drawSingleLine() : drawMultiLines();
			if (needClip)
				mDc.mCanvas.restore();
			return f;
		} else {
			// Empty text draws nothing; single-line mode still reports one line height.
			return isSingleLine()? getLineHeight() : mDc.mDensity;
		}
	}
	
	float execCalc() {
		if (mS.length() > 0) {
			return isSingleLine()? calcSingleLine() : calcMultiLines();
		} else {
			// Empty text collapses the rect to its top-left corner, and single-line mode then
			// grows the bottom by one line height.
			mRect[R] = mRect[L];
			mRect[B] = mRect[T];
			if (isSingleLine()) {
				float lineHeight = getLineHeight();
				mRect[B] += lineHeight;
				return lineHeight;
			}
			return mDc.mDensity;
		}
	}
	
	private float getLineHeight() {
		// Line height is the paint's text size, not a font-metrics line spacing.
		mLineHeight = mDc.mPaint.getTextSize();
		return mLineHeight;
	}
	
	private Rect decodeSingleLine() {
		Rect r = new Rect();
		mDc.mPaint.getTextBounds(mS, 0, mS.length(), r);
		// Ellipsis is applied only when the text is wider than the input width and one of the two
		// ellipsis flags is set; the bounds are then measured again for the shortened string.
		if (mInputWidth < r.width() && (mFlag & (DT_WORD_ELLIPSIS|DT_END_ELLIPSIS)) > 0) {
			mS = genEndEllipsisString(mS);
			mDc.mPaint.getTextBounds(mS, 0, mS.length(), r);
		}
		
		float lineHeight = getLineHeight();
		mLineHeight = lineHeight;
		if ((mFlag & DT_VCENTER) > 0) {
			mRect[B] = (mRect[B] + mRect[T] + lineHeight) / 2;
		} else if ((mFlag & DT_BOTTOM) <= 0)
			mRect[B] = mRect[T] + lineHeight;
		
		return r;
	}

	private float calcSingleLine() {
		Rect r = decodeSingleLine();
		mRect[R] = mRect[L] + r.width();
		return mRect[B] - mRect[T];
	}

	private float drawSingleLine() {//单行模式不换行
		Rect r = decodeSingleLine();
				
		// r.right is passed as the width, so any left offset in the bounds counts toward
		// alignment.
		final float x = getXPos(r.right);
		
		Paint.FontMetricsInt fm = mDc.mPaint.getFontMetricsInt();
		// The baseline sits above the bottom edge by the descent's share of the text size: with
		// top -20, bottom 5 and size 20, 5*20/25 = 4, so y is bottom minus 4.
		float y = mRect[B] - fm.bottom * mDc.mPaint.getTextSize() / (fm.bottom - fm.top);
		mDc.textOut(mS, 0, mS.length(), x, y, r);
		return mRect[B] - mRect[T];
	}
	
	private float calcMultiLines() {
		ArrayList<String> lines = breakTextByCR();
		final float w = decodeLines(lines, null);
		mRect[R] = mRect[L] + w;
		// With 3 lines at size 30 this gives 90 + 2 = 92.
		mRect[B] = mRect[T] + lines.size() * getLineHeight() + getLineHeight() / 15;//预留1/15的纵向空间，不用四舍五入
		return mRect[B] - mRect[T];
	}
	
	private float drawMultiLines() {//多行换行模式
		float startY = mRect[T];
		ArrayList<String> lines = breakTextByCR();
		ArrayList<Rect> rects = new ArrayList<Rect>();
		// One Rect is added per line, including empty ones, so index i matches in both lists.
		decodeLines(lines, rects);
		
		int linesToDraw = lines.size();
		if ((mFlag & DT_NOCLIP) == 0) {
			float maxLines = (mRect[B] - mRect[T]) / getLineHeight();
			// Without EDITCONTROL the count is rounded up past a partial line, and even an exact
			// fit gains one: 100/30 = 3.33 gives round(3.83) = 4, and 90/30 = 3 gives round(3.5) =
			// 4, while EDITCONTROL truncates to 3.
			int maxLines1 = (mFlag & DT_EDITCONTROL) > 0? (int)maxLines : Math.round(maxLines + 0.5f);
			if (linesToDraw > maxLines1)
				linesToDraw = maxLines1;
		}
		
		if ((mFlag & DT_VCENTER_EX) > 0) {
			// Centres the block of drawn lines, clamping a start above 0 to 0.
			startY = (mRect[T] + mRect[B] - linesToDraw * getLineHeight()) / 2;
			if (startY < 0)
				startY = 0;
		}
		
		for (int i = 0; i < linesToDraw; i ++) {
			String line = lines.get(i);
			Rect r = rects.get(i);
			// END_ELLIPSIS applies to the last drawn line, which is earlier than the last text
			// line when the count was cut to fit the rect.
			if (ellipsisNeeded(r.width(), i == linesToDraw - 1)) {
				line = genEndEllipsisString(line);
				mDc.mPaint.getTextBounds(line, 0, line.length(), r);
			}
			
			final float x = getXPos(r.right);
					
			final float y = startY + getLineHeight() * 4.0f / 5.0f;//转换bottom to baseline, 按Android的固定比例计算
			startY += getLineHeight();
			
			// Bounds shorter than a line are stretched to a full line before textOut.
			if (r.height() < getLineHeight()) {//保持至少一行的高度以协调不同文本块的baseline
				r.bottom = r.top + Math.round(getLineHeight());
			}
			mDc.textOut(line, 0, line.length(), x, y, r);
		}
		
		// Returns the height used by the drawn lines, not the rect height.
		return linesToDraw * getLineHeight();
	}
	
	private float getXPos(int width) {
		if ((mFlag & DT_RIGHT) > 0)
			return mRect[R] - width;
		else if ((mFlag & DT_CENTER) > 0)
			return (mRect[R] + mRect[L] - width) / 2;
		else
			return mRect[L];
	}

	private ArrayList<String> breakTextByCR() {
		ArrayList<String> lines = new ArrayList<String>();
		int head = 0, manual = -1;
		// Splits only on '\n'; any '\r' stays in the line text.
		while ((manual = mS.indexOf('\n', head)) >= 0) {
			lines.add(mS.substring(head, manual));
			head = manual + 1;
		}
		
		// For "a\n" this yields ["a", ""] normally and ["a"] with EDITCONTROL.
		if ((mFlag & DT_EDITCONTROL) == 0 || head < mS.length())//以\n结尾时，添加一空串才能保证rect还原时高度正确
			lines.add(mS.substring(head, mS.length()));
		
		return lines;
	}
	
	private boolean breakLineNeeded(float lineWidth) {
		return lineWidth > mInputWidth? (mFlag & DT_WORDBREAK) > 0 : false;
	}
	
	private boolean ellipsisNeeded(float lineWidth, boolean isLastLine) {
		// WORD_ELLIPSIS shortens any over-wide line; END_ELLIPSIS shortens only the line flagged
		// as last.
		return lineWidth > mInputWidth? ((mFlag & DT_WORD_ELLIPSIS) > 0 || (isLastLine && (mFlag & DT_END_ELLIPSIS) > 0)) : false;
	}
	
	private boolean isZh() {
		return Locale.getDefault().getLanguage().endsWith("zh");
	}
	
	/**
	 * 
	 * @param s - the line to be broken.
	 * @param breakPoint - the char index which need to break this line, do not break a word at the point, seek forward.
	 * @return the index of the char at which the line can be broken; the next line starts after it.
	 * For English, the index points to a white space just prior to first normal char of a word.
	 * For Chinese, the index may also point to any char above 128.
	 */
	private int seekBreakPoint(String s, int breakPoint) {
		// Scans backward from breakPoint inclusive for a space or tab, or under a "zh" locale any
		// char above 128; the caller splits just after the returned index.
		int i = breakPoint;
		for (; i >= 0; --i) {
			char c = s.charAt(i);
			boolean canBreakHere = c == ' ' || c == '\t';
			if (isZh())//TODO: many chars are not allow at the beginning of a line!!
				canBreakHere |= c > 128;
			if (canBreakHere) {
				return i;
			}
		}
		// With DT_EDITCONTROL a word with no earlier break point is cut right at breakPoint, and
		// after its first char when not even that char fits (breakPoint -1).
		if ((mFlag & DT_EDITCONTROL) > 0)
			return Math.max(breakPoint, 0);
		
		// Without EDITCONTROL, when nothing earlier qualifies, the line overflows forward to the
		// next space, tab or char above 128 in any locale.
		for (i = breakPoint + 1; i < s.length(); i ++) {
			char c = s.charAt(i);
			boolean canExceed = c == ' ' || c == '\t' || c > 128;
			if (canExceed)
				return i;
		}
		// Makes the caller's end equal the line length, which ends its split loop.
		return s.length() - 1;
	}

	private int tryBreakLineAt(ArrayList<String> lines, int lineNo) {
		String line = lines.get(lineNo);
		final int lineLength = line.length();
		int insertPos = lineNo;
		while (true) {
			int end = mDc.mPaint.breakText(line, true, mInputWidth, null);
			if (end < line.length()) {
				// For "hello world" with 8 chars fitting: end 7, the backward scan finds the space
				// at 5, end becomes 6, giving "hello " and "world".
				end --;
				end = seekBreakPoint(line, end) + 1;
			}
			
			if (end == line.length())
				break;
			String part = line.substring(0, end);
			// The first part replaces the original entry; later parts are inserted after it,
			// pushing the following lines down.
			if (insertPos == lineNo)
				lines.set(insertPos, part);
			else
				lines.add(insertPos, part);
			insertPos ++;
			
			line = line.substring(end, line.length());
		}
		
		// Returns the index of the final remainder, or lineNo when no split happened.
		if (line.length() != lineLength)
			lines.add(insertPos, line);
		
		return insertPos;
	}
	
	private float decodeLines(ArrayList<String> lines, ArrayList<Rect> rects) {
		float w = 0;
		int lastBrokenLine = -1;// 已拆分出的最后一行，此前的行不再拆分
		Rect r = new Rect();
		for (int i = 0; i < lines.size(); i ++) {
			String line = lines.get(i);
			if (line.length() == 0) {
				if (rects != null)
					rects.add(new Rect());
				continue;
			}
			
			mDc.mPaint.getTextBounds(line, 0, line.length(), r);
			if (mLineHeight < r.height())
				mLineHeight = r.height();
			
			// Pieces from an earlier split, the remainder included, are never split again, since i
			// must be past lastBrokenLine.
			if (lastBrokenLine < i && breakLineNeeded(r.width())) {
				lastBrokenLine = tryBreakLineAt(lines, i);
				if (lastBrokenLine != i) {
					line = lines.get(i);
					mDc.mPaint.getTextBounds(line, 0, line.length(), r);
				}
			}
			
			// In calc mode the shortened text is stored back into lines, and "last" means the last
			// of all lines.
			boolean isEllipsisNeeded = ellipsisNeeded(r.width(), i == lines.size() - 1);
			if (isEllipsisNeeded) {
				line = genEndEllipsisString(line);
				lines.set(i, line);
				mDc.mPaint.getTextBounds(line, 0, line.length(), r);
			}
			
			if (r.width() == 0 && line.length() > 0) {//空白串的Rect宽度被返回为0时，按行高的1/3估算
				r.top = (int)getLineHeight();
				r.right = r.top / 3;
			}
			
			if (w < r.width())
				w = r.width();
			
			if (rects != null)
				rects.add(new Rect(r));
		}
		return w;
	}
	
	private String genEndEllipsisString(String s) {
		float[] widths = new float[1];
		// If the three dots alone do not fit the input width, only "..." is returned; otherwise
		// the text is cut to the width left after them.
		int ellipsisLen = mDc.mPaint.breakText("...", true, mInputWidth, widths);
		if (ellipsisLen < 3)
			return "...";
		int end = mDc.mPaint.breakText(s, true, mInputWidth - widths[0], null);
		return s.substring(0, end) + "...";
	}
}

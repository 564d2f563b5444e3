/*
 * Text helpers: wrapText returns the view's text with line breaks inserted wherever a line would
 * overflow the view's width minus padding, measured with its Paint; toHalfWidth remaps a fixed
 * character range; isInteger and isEmpty are input guards, the latter used by JsonUtil.
 */
package com.ralveria.cloudgameclient.util;

import android.graphics.Paint;
import android.widget.TextView;

/**
 * 文字处理
 */
public class TextUtil {

	/**
	 * 文字自动换行
	 */
	public static String wrapText(TextView tv) {
		String text = tv.getText().toString();
		// 这里获取到了字体类
		Paint paint = tv.getPaint();
		// TextView除去左右两边的padding,剩下的内容的宽度
		float textViewWidth = tv.getWidth() - tv.getPaddingLeft() - tv.getPaddingRight();
		// 还没有布局（宽度为0）时不换行，否则下面的循环不会结束
		if (textViewWidth <= 0) {
			return text;
		}
		// 这里是将\r去了，将\n以为为分隔符分割成数组
		String[] lines = text.replaceAll("\r", "").split("\n");
		StringBuilder textRes = new StringBuilder();
		// 开始对每一行的文字做处理
		for (String line : lines) {
			// 当某一行的长度小于宽度时，不用每个字的去判断
			if (paint.measureText(line) <= textViewWidth) {
				textRes.append(line);
			} else {
				// 这里获取Paint里的measureText()，就可以获取到每一个字的长度
				float width = 0.0f;
				// 这里判断换行的字数
				for (int i = 0; i != line.length(); i++) {
					char item = line.charAt(i);
					float itemWidth = paint.measureText(String.valueOf(item));
					width += itemWidth;
					// 如果字总长度小于宽度，或这是一行的第一个字（比整行还宽的字单独占一行）
					if (width <= textViewWidth || width == itemWidth) {
						textRes.append(item);
					} else {
						// 宽度不够时就用\n分割，并重新计数
						textRes.append("\n");
						// Steps back so the character that overflowed starts the next line.
						i--;
						width = 0.0f;
					}
				}
			}
			textRes.append("\n");
		}
		// Every line got a trailing break above, so the last one is removed unless the input
		// itself ended with a newline; empty input comes back empty.
		if (!text.endsWith("\n")) {
			textRes.deleteCharAt(textRes.length() - 1);
		}
		return textRes.toString();
	}

	public static String toHalfWidth(String word) {
		char ch[] = word.toCharArray();
		for (int i = 0; i < ch.length; i++) {
			// 12288 becomes a plain space and 65281 through 65374 map to 33 through 126; all other
			// characters are kept.
			if (ch[i] == 12288) {
				ch[i] = ' ';
			} else if (ch[i] > 65280 && ch[i] < 65375) {
				ch[i] = (char) (ch[i] - 65248);
			}
		}
		return new String(ch);
	}

	/**
	 * 能否读成整数（如游戏id）
	 */
	public static boolean isInteger(String s) {
		try {
			// Null, padded text, decimals and values outside the int range all give false.
			Integer.parseInt(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static boolean isEmpty(final CharSequence s) {
		return s == null || s.length() == 0;
	}
}

package com.norlanex.lfs;

import android.graphics.Paint;
import android.graphics.Typeface;

class FontUtility {
    /**
     * Returns width and height packed in one int: height in the low 16 bits and width shifted left
     * by 16. For example, width 120 and height 48 give (120 << 16) | 48 = 7864368. Heights above
     * 65535 lose their high bits.
     */
    public static int MeasureText(String text, String fontName, int fontSize, int width, int height)
    {
        if (width < 0) {
            width = 0;
        }
        if (height < 0) {
            height = 0;
        }

        // Empty text becomes one space, so there is always at least one measured line.
        text = refactorString(text);

        Paint paint = new Paint();

        int totalWidth = 0;

        String[] textLines = text.split("\\n");
        paint.setColor(android.graphics.Color.WHITE);
        paint.setTextSize(fontSize);
        paint.setAntiAlias(true);
        paint.setTypeface(Typeface.create(fontName, Typeface.NORMAL));

        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        int fontHeight = (int)Math.ceil(fontMetricsInt.bottom - fontMetricsInt.top);

        // This is 0 when height is 0. It only limits the count in the unwrapped branch, and only
        // when height > 0.
        int lineCountMax = height / fontHeight;

        int lineCountTotal = 0;
        if ((width > 0)) {
            int actualWidth = 0;
            int textLinesLength = textLines.length;
            for (int i = 0; i < textLinesLength; i++) {
                String lineText = textLines[i];

                // A line that wraps fills rows to the given width. Other lines add their own width.
                int lineCount = countLinesWithMaxWidth(lineText, width, paint);
                boolean isNewLine = lineCount > 1;

                if (!isNewLine)
                {
                    if (actualWidth < width)
                    {
                        float textWidth = paint.measureText(lineText);

                        textWidth = (float)Math.ceil(textWidth);
                        if (actualWidth < (int)textWidth) {
                            actualWidth = (int)textWidth;
                        }
                    }
                }
                else
                {
                    actualWidth = width;
                }
                lineCountTotal += lineCount;
            }
            totalWidth = actualWidth;
        } else {
            // Without a width, each newline-separated line counts as one row. When a height is
            // also given, counting stops at lineCountMax rows.
            int actualWidth = 0;
            int textLinesLength = textLines.length;
            for (int i = 0; i < textLinesLength; i++) {
                String lineText = textLines[i];
                float textWidth = paint.measureText(lineText);

                textWidth = (int)Math.ceil(textWidth);
                if (actualWidth < textWidth) {
                    actualWidth = (int)textWidth;
                }
                lineCountTotal++;
                if (height > 0) {
                    if (lineCountTotal >= lineCountMax)
                    {
                        break;
                    }
                }
            }
            totalWidth = actualWidth;
        }

        int actualHeight = lineCountTotal * fontHeight;
        return ((0x0000FFFF & actualHeight) | (totalWidth << 16));
    }

    /**
     * Counts rows when text wraps at maxWidth. A row breaks after the last space past startIndex,
     * or else at the overflowing character. Spaces at the start of a new row are skipped, and the
     * result is at least 1.
     */
    private static int countLinesWithMaxWidth(String text, int maxWidth, Paint paint) {
        int lines = 1;
        int startIndex = 0;
        int length = text.length();
        for(int i = 1; i <= length; i++) {
            float width = (float)Math.ceil(paint.measureText(text, startIndex, i));
            if(width >= maxWidth) {
                // 文字列途中のもっとも右に存在する半角スペースの位置を見つける
                int spacePosition = text.substring(0,i).lastIndexOf(" ");
                if(spacePosition!=-1 && spacePosition > startIndex) {
                    // 半角スペースが存在する場合はそこを次の行の開始位置とする
                    i = spacePosition+1;
                } else {
                    // 後の処理はその次のループで実行する
                    // 1文字だけで幅を超える場合はその文字を行に残す
                    if(width > maxWidth && i - 1 > startIndex)i--;
                }
                // 次の行の開始位置が行頭のスペースになることを許容しない
                while(i < length && text.charAt(i) == ' ') {
                    i++;
                }
                lines++;
                startIndex = i;
            }
        }
        return lines;
    }

    /**
     * Inserts a space where a newline starts the text or follows another newline, so each blank
     * line measures as one space.
     */
    private static String refactorString(String text) {
        if (text.compareTo("") == 0) {
            text = " ";
        } else {
            StringBuilder target = new StringBuilder(text);

            int pos = 0;
            int currentPos = target.indexOf("\n");
            for (; ; ) {
                if (-1 == currentPos) {
                    break;
                } else if (currentPos == 0) {
                    target.insert(pos, " ");

                    pos = currentPos + 2;
                } else {
                    char ch = target.charAt(currentPos - 1);

                    if (ch != '\n') {
                        pos = currentPos + 1;
                    } else {
                        target.insert(pos, " ");
                        pos = currentPos + 2;
                    }
                }

                if ((pos <= target.length()) &&
                        (currentPos != target.length())) {
                    currentPos = target.indexOf("\n", pos);
                } else {
                    break;
                }
            }

            text = target.toString();
        }

        return text;
    }
}

/*
 * Position checks for whether an item ends a row, column or page.
 */
package com.norvevex.haloha.ui.widget;

public interface PageDecorationLastJudge {
    public boolean isLastRow(int position);
    public boolean isLastColumn(int position);
    public boolean isPageLast(int position);
}

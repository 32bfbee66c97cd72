/*
 * Holds the grid's geometry and scroll position, and turns touch events into scrolls, flings, taps
 * and cell moves that it reports through GridListener. The owner calls setItemCount and layout
 * first. For each touch event it calls onTouch and then afterTouch, and on each drawn frame it
 * calls advanceAnimation until that returns false. onTouch only changes state; afterTouch makes
 * the listener calls. The getters hand out shared IntPoint and IntRect objects that later calls
 * overwrite, so a caller must copy them to keep them.
 */
package app.icons;

/**
 * Lays out square cells in rows, scrolls them vertically and handles the gestures of a GridView:
 * a tap clicks a cell, a drag scrolls (a fling keeps scrolling and slows down), and a drag that
 * starts on a cell held still for HOLD_MS moves that cell to a new place. Sizes are in pixels,
 * taken from dp constants and the display density. Animations advance one step per drawn frame.
 */
public class GridController
{
    public interface GridListener
    {
        void render();

        /**
         * The selection changed in select mode.
         */
        void onSelectMode();

        /**
         * A cell was tapped; x, y, width and height give the cell's rectangle in the view.
         */
        void afterClick(int index, int x, int y, int width, int height);

        void onShift(int from, int to);

        void onVisibilityScrollChange(int first, int last);
    }

    static final int CELL_DP = 100;
    static final int BAR_DP = 24;
    static final int LABEL_WIDTH_DP = 64, LABEL_HEIGHT_DP = 32;
    /**
     * A drag whose MOVE_START comes this long after its TOUCH on a cell moves the cell.
     */
    static final long HOLD_MS = 500;
    /**
     * The assumed frame length, used only to turn the speed at lift into pixels per frame.
     */
    static final long FRAME_MS = 16;
    /**
     * Each frame keeps 95% of the fling speed: 20 px per frame falls below 0.5 after about 72
     * frames.
     */
    static final float FLING_DECAY = 0.95f;
    /**
     * Frames the drop index must stay the same before it counts as fixed.
     */
    static final int FIX_FRAMES = 20;
    /**
     * The scroll bar stays this many frames after scrolling stops; the last FADE_FRAMES fade it.
     */
    static final int BAR_FRAMES = 60, FADE_FRAMES = 20;

    private final GridListener listener;
    private int count;
    /**
     * offsetX centres the columns horizontally; contentHeight is the number of rows times cell.
     */
    private int width, height, cell, offsetX, contentHeight;
    private int barWidth, labelWidth, labelHeight;
    private int columns, scrollY;
    /**
     * Scroll speed in pixels per frame; a positive value scrolls down the content, and 0 means no
     * fling.
     */
    private float fling;
    private int barFrames;
    private boolean touching;
    /**
     * touchIndex is the cell under the finger at TOUCH, or -1 over empty space.
     */
    private int touchIndex = -1, touchX, touchY;
    private long touchTime;
    private boolean dragging;
    /**
     * fixFrames counts the frames since dropIndex last changed.
     */
    private int dragIndex = -1, dropIndex = -1, fixFrames;
    /**
     * These start as the range of an empty grid, so the first notifyVisible reports any grid that
     * has cells.
     */
    private int shownFirst, shownLast = -1;

    private final IntPoint cellSize = new IntPoint();
    private final IntPoint contentSize = new IntPoint();
    private final IntRect dragStart = new IntRect(), dragRect = new IntRect();
    private final IntRect spinnerRect = new IntRect(), barRect = new IntRect(), labelRect = new IntRect();

    public GridController(GridListener listener)
    {
        this.listener = listener;
    }

    /**
     * The number of cells. The grid offers no count of its own, so its owner sets it.
     */
    public void setItemCount(int count)
    {
        this.count = count;
        // Recomputes the content height and clamps the scroll, since fewer cells can leave scrollY
        // past the new end.
        updateContent();
    }

    public void layout(DisplayMetrics3 display, GraphicsFactory2 factory)
    {
        width = display.width;
        height = display.height;
        // With density 2.5, cells are 250 px. A 1080 px wide view then has 4 columns and offsetX =
        // (1080 - 1000) / 2 = 40. There is always at least one column, even when the view is
        // narrower than a cell.
        cell = Math.max(1, Math.round(CELL_DP * display.density));
        columns = Math.max(1, width / cell);
        offsetX = (width - columns * cell) / 2;
        cellSize.set(cell, cell);
        barWidth = Math.round(BAR_DP * display.density);
        labelWidth = Math.round(LABEL_WIDTH_DP * display.density);
        labelHeight = Math.round(LABEL_HEIGHT_DP * display.density);
        updateContent();
    }

    private void updateContent()
    {
        // The division rounds up: 10 cells in 4 columns make 3 rows.
        int rows = (count + columns - 1) / Math.max(1, columns);
        contentHeight = rows * cell;
        contentSize.set(width, contentHeight);
        // Re-clamps scrollY to the new content height.
        scrollTo(scrollY);
    }

    public IntPoint getContentSize()
    {
        return contentSize;
    }

    public IntPoint getCellSize()
    {
        return cellSize;
    }

    private int maxScroll()
    {
        // This is 0 when the content fits in the view, so no scrolling happens.
        return Math.max(0, contentHeight - height);
    }

    /**
     * Clamps to 0..content height - view height; returns whether the position changed.
     */
    boolean scrollTo(int y)
    {
        int old = scrollY;
        scrollY = Math.max(0, Math.min(maxScroll(), y));
        return scrollY != old;
    }

    public int getFirstVisibleIndex()
    {
        // The integer division drops a partly scrolled row: scrollY 300 with 250 px cells and 4
        // columns gives row 1, so index 4. cell is 0 before layout, and that case is guarded.
        return cell == 0 ? 0 : scrollY / cell * columns;
    }

    public int getLastVisibleIndex()
    {
        if (cell == 0)
            return -1;
        // Counts rows down to the view's bottom, including a partial one: scrollY 300, height 1000
        // and cell 250 give 1299 / 250 + 1 = 6. That makes the last index 23, capped at count - 1.
        int rows = (scrollY + height - 1) / cell + 1;
        return Math.min(count, rows * columns) - 1;
    }

    public void getCellRect(int index, IntRect out)
    {
        int left = offsetX + index % columns * cell;
        // top is in view coordinates, so cells above the view have negative tops.
        int top = index / columns * cell - scrollY;
        out.set(left, top, left + cell, top + cell);
    }

    /**
     * The cell under a point, or -1 where there is none.
     */
    int indexAt(int x, int y)
    {
        int col = x - offsetX;
        int row = y + scrollY;
        // Rejects points in the side margins and above the content. Points below the last cell are
        // caught by the count check.
        if (col < 0 || col >= columns * cell || row < 0)
            return -1;
        int index = row / cell * columns + col / cell;
        // A point in the last row to the right of the last cell gives an index of count or more,
        // which returns -1.
        return index < count ? index : -1;
    }

    /**
     * The place a dragged cell lands when lifted at a point: the nearest cell, at most the last.
     */
    int dropIndexAt(int x, int y)
    {
        // Unlike indexAt, this clamps to the nearest column and row, so a drop in a margin or
        // below the content still lands. Past the end it gives count - 1.
        int col = Math.max(0, Math.min(columns - 1, (x - offsetX) / cell));
        int row = Math.max(0, y + scrollY) / cell;
        return Math.max(0, Math.min(count - 1, row * columns + col));
    }

    public boolean isDragging()
    {
        return dragging;
    }

    public int getDragIndex()
    {
        return dragIndex;
    }

    public int getDropIndex()
    {
        return dropIndex;
    }

    public IntRect getDragRect()
    {
        return dragRect;
    }

    /**
     * The spinner covers the drop place.
     */
    public IntRect getSpinnerRect()
    {
        getCellRect(dropIndex, spinnerRect);
        return spinnerRect;
    }

    /**
     * The drop place is fixed once it stayed the same for FIX_FRAMES frames.
     */
    public boolean isFixed()
    {
        return dragging && fixFrames >= FIX_FRAMES;
    }

    /**
     * A tap in select mode. The grid draws no selection, so this only reports it.
     */
    public void select(int index)
    {
        listener.onSelectMode();
    }

    public boolean isScrollBarVisible()
    {
        return barFrames > 0;
    }

    public float getScrollBarAlpha()
    {
        // Fully opaque until the last FADE_FRAMES frames, then linear: with 10 frames left the
        // alpha is 0.5.
        return Math.min(1f, barFrames / (float) FADE_FRAMES);
    }

    /**
     * A strip of BAR_DP along the right edge.
     */
    public IntRect getScrollBarRect()
    {
        barRect.set(width - barWidth, 0, width, height);
        return barRect;
    }

    public int getScrollBarMargin()
    {
        return barWidth / 2;
    }

    /**
     * The thumb's center, from the bar's top: the margin at the top of the content, the bar
     * height less the margin at its end.
     */
    public int getThumbPosition()
    {
        int margin = getScrollBarMargin();
        int max = maxScroll();
        // Maps scrollY out of maxScroll onto the bar length less both margins; long arithmetic
        // keeps the product from overflowing. For example, height 1000, margin 30 and scrollY 500
        // of 1000 give 30 + 940 * 500 / 1000 = 500.
        return margin + (max == 0 ? 0 : (int) ((long) (height - 2 * margin) * scrollY / max));
    }

    /**
     * The label left of the bar, centered on the thumb.
     */
    public IntRect getLabelRect()
    {
        int y = getThumbPosition();
        int right = width - barWidth;
        labelRect.set(right - labelWidth, y - labelHeight / 2, right, y + labelHeight / 2);
        return labelRect;
    }

    /**
     * Fills out with where the label text goes: its left edge and its baseline, in view pixels.
     */
    public void getLabelTextOrigin(IntPoint out)
    {
        IntRect r = getLabelRect();
        // Insets the text a quarter of the label height from the left and raises the baseline a
        // third of it from the bottom: with labelHeight 80, that is 20 px in and 26 px up.
        out.set(r.left + labelHeight / 4, r.bottom - labelHeight / 3);
    }

    /**
     * The number of the first visible cell, counted from 1.
     */
    public String getLabelText()
    {
        return String.valueOf(getFirstVisibleIndex() + 1);
    }

    public float getLabelRotation()
    {
        return 0f;
    }

    /**
     * One frame: moves the fling, counts the drop place still, fades the scroll bar. Returns
     * whether another frame is needed.
     */
    public boolean advanceAnimation()
    {
        boolean more = false;
        if (fling != 0)
        {
            // scrollTo clamps, so reaching either end returns false, and the fling stops just
            // below.
            boolean moved = scrollTo(scrollY + Math.round(fling));
            fling *= FLING_DECAY;
            if (!moved || Math.abs(fling) < 0.5f)
                fling = 0;
            // The bar stays fully shown during a fling and only starts counting down after it.
            barFrames = BAR_FRAMES;
            // Reports a change in the visible range during the fling, but asks for no plain render
            // when the range is unchanged.
            notifyVisible(false);
            more = true;
        }
        if (dragging && fixFrames < FIX_FRAMES)
        {
            ++fixFrames;
            more = true;
        }
        // The bar fades only when no finger is down and no fling is running. more stays true while
        // frames remain, so the fade keeps being drawn.
        if (!touching && fling == 0 && barFrames > 0)
        {
            --barFrames;
            more |= barFrames > 0;
        }
        return more;
    }

    public TouchEvent2.TouchVerdict onTouch(TouchEvent2 event)
    {
        switch (event.action)
        {
        case TOUCH:
            touching = true;
            fling = 0;
            // A new touch stops any fling. The cell under the finger decides later whether a long
            // hold drags it.
            touchIndex = indexAt(event.x, event.y);
            touchX = event.x;
            touchY = event.y;
            touchTime = event.time;
            break;
        case MOVE_START:
            // The hold is measured from TOUCH to the first movement, so a finger that moves early
            // scrolls instead of dragging, even if it rests later.
            if (touchIndex >= 0 && event.time - touchTime >= HOLD_MS)
            {
                dragging = true;
                dragIndex = touchIndex;
                getCellRect(dragIndex, dragStart);
                // Set to -1 so that moveDrag always sees a change and resets fixFrames.
                dropIndex = -1;
                moveDrag(event);
            }
            else
                scrollBy(event.prevY - event.y);
            break;
        case MOVE_CONTINUE:
            if (dragging)
                moveDrag(event);
            else
                scrollBy(event.prevY - event.y);
            break;
        case LIFT_FLING:
            // Skipped when the two times are equal, which avoids a division by zero.
            if (!dragging && event.time > event.prevTime)
            {
                // px per frame, against the finger's direction, at most one cell a frame
                float speed = (float) (event.prevY - event.y) * FRAME_MS / (event.time - event.prevTime);
                fling = Math.max(-cell, Math.min(cell, speed));
            }
            // fall through
        case LIFT:
        case LIFT_TAP:
            touching = false;
            break;
        default:
            // Actions not listed here are discarded and change no state.
            return TouchEvent2.TouchVerdict.DISCARD;
        }
        return TouchEvent2.TouchVerdict.ACCEPT;
    }

    private void scrollBy(int dy)
    {
        scrollTo(scrollY + dy);
        // A drag over content that fits in the view shows no bar.
        if (maxScroll() > 0)
            barFrames = BAR_FRAMES;
    }

    private void moveDrag(TouchEvent2 event)
    {
        // Offsets the cell's rectangle at drag start by the finger's total movement since TOUCH,
        // so the cell stays at the same point under the finger.
        dragRect.copyFrom(dragStart);
        dragRect.offset(event.x - touchX, event.y - touchY);
        int drop = dropIndexAt(event.x, event.y);
        // fixFrames restarts only when the drop place changes, so isFixed needs FIX_FRAMES frames,
        // counted by advanceAnimation, over one place.
        if (drop != dropIndex)
        {
            dropIndex = drop;
            fixFrames = 0;
        }
    }

    /**
     * Tells the listener what onTouch changed: a click, a shift or a new visible range.
     */
    public void afterTouch(TouchEvent2 event)
    {
        switch (event.action)
        {
        case LIFT_TAP:
            // A tap on empty space, where touchIndex is -1, reports nothing.
            if (touchIndex >= 0)
            {
                IntRect r = new IntRect();
                getCellRect(touchIndex, r);
                listener.afterClick(touchIndex, r.left, r.top, r.getWidth(), r.getHeight());
            }
            break;
        case LIFT:
        case LIFT_FLING:
            // Uses dropIndex as last set by moveDrag. A drag released over its own place only asks
            // for a redraw.
            if (dragging)
            {
                dragging = false;
                if (dropIndex != dragIndex)
                    listener.onShift(dragIndex, dropIndex);
                else
                    listener.render();
                break;
            }
            // fall through
        default:
            // always is true here, so every other touch event at least causes a render.
            notifyVisible(true);
        }
    }

    /**
     * With always false, the frame loop skips the render when the range has not changed.
     */
    private void notifyVisible(boolean always)
    {
        int first = getFirstVisibleIndex(), last = getLastVisibleIndex();
        if (first != shownFirst || last != shownLast)
        {
            shownFirst = first;
            shownLast = last;
            listener.onVisibilityScrollChange(first, last);
        }
        else if (always)
            listener.render();
    }
}

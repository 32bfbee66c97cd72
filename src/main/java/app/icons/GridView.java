/*
 * Renders a scrollable grid of numbered cells and hands all touch handling to a GridController,
 * which owns layout, scrolling, selection and drag state. On each frame, draw() asks the
 * controller to advance its animation. It then paints the background and the visible cells. While
 * a drag is under way it paints a reordered preview with an overlay, the lifted cell and a
 * spinner. Last come the scroll bar and its label. Controller events only request a render or call
 * the protected hooks onClicked and onShifted, and subclasses replace the draw and hook methods to
 * change the look. prepare() lays out the controller and passes its content size to the viewport.
 */
package app.icons;

public class GridView extends BaseView
{
    static private final String TAG = "GridView";

    /**
     * When true, clicks reported by the controller go to controller.select instead of onClicked.
     */
    public boolean selectMode = false;
    /**
     * Running sum of draw() durations in milliseconds and the number of frames, used only for the
     * average logged at the end of draw().
     */
    private long totalDrawTime = 0;
    private long drawCount = 0;

    /**
     * Refilled by getLabelTextOrigin on each frame that shows the scroll bar, instead of allocating in
     * draw.
     */
    private IntPoint labelTextOrigin = new IntPoint();
    private IntRect scratchRect = new IntRect();
    /**
     * Created in the constructor with the listener below; every draw and touch call goes through
     * it.
     */
    private GridController controller;

    public GridView()
    {
        // Each callback ends by requesting a render, so the surface repaints after the
        // controller's state changes.
        GridController.GridListener listener = new GridController.GridListener()
        {
            @Override
            public void render()
            {
                surface.requestRender();
            }

            @Override
            public void onSelectMode()
            {
                surface.requestRender();
            }

            @Override
            public void afterClick(int index, int x, int y, int width, int height)
            {
                FileLog.debug(TAG, "clicked " + index + " x,y=" + x + "," + y);
                // In select mode a click changes the selection instead of triggering the click
                // hook.
                if (selectMode)
                {
                    controller.select(index);
                }
                else
                {
                    onClicked(index, x, y, width, height);
                }
                surface.requestRender();
            }

            @Override
            public void onShift(int dragStartIndex, int dragEndIndex)
            {
                FileLog.debug(TAG, "shifted " + dragStartIndex + "->" + dragEndIndex);
                // The hook runs before the repaint, so a subclass can reorder its data before the
                // cells are drawn again.
                onShifted(dragStartIndex, dragEndIndex);
                surface.requestRender();
            }

            @Override
            public void onVisibilityScrollChange(int scrollStartIndex, int scrollEndIndex)
            {
                surface.requestRender();
            }
        };
        controller = new GridController(listener);
    }

    protected void drawBackground(Canvas2 canvas, int surfaceWidth, int surfaceHeight)
    {
        canvas.setPaintStyle(Canvas2.PaintStyle.FILL);
        canvas.setColor(0xffff0000);
        canvas.drawRect(0, 0, surfaceWidth, surfaceHeight);
    }

    protected void drawOverlay(Canvas2 canvas, int surfaceWidth, int surfaceHeight)
    {
        canvas.setPaintStyle(Canvas2.PaintStyle.FILL);
        canvas.setColor(0x88000000);
        canvas.drawRect(0, 0, surfaceWidth, surfaceHeight);
    }

    /**
     * Default cell look: a rectangle filling the whole cell with the index written at y 20. draw()
     * has already translated the canvas to the cell's top-left corner, so coordinates here are
     * cell-local.
     */
    protected void drawCell(int cellAbsTileNum, Canvas2 canvas, int cellWidth, int cellHeight)
    {
        canvas.setColor(0xff0000ff);
        canvas.drawRect(0, 0, cellWidth, cellHeight);
        canvas.setColor(0xffffff00);
        canvas.drawText(cellAbsTileNum + "", 0f, 20f);
    }

    /**
     * Draws a cell shifted aside while another cell is dragged.
     */
    protected void drawHighlightedCell(int cellAbsTileNum, Canvas2 canvas, int cellWidth, int cellHeight)
    {
        canvas.setColor(0xff0000ff);
        canvas.drawRect(0, 0, cellWidth, cellHeight);
        canvas.setColor(0xffffff00);
        canvas.drawText(cellAbsTileNum + "", 0f, 20f);
    }

    /**
     * Used for the dragged cell itself, which draw() paints last at the drag rectangle so that it
     * sits above the overlay.
     */
    protected void drawSelectedCell(int cellAbsTileNum,
            Canvas2 canvas, int cellWidth, int cellHeight)
    {
        canvas.setColor(0xff0088ff);
        canvas.drawRect(0, 0, cellWidth, cellHeight);
        canvas.setColor(0xffffff00);
        canvas.drawText(cellAbsTileNum + "", 0f, 20f);
    }

    /**
     * Draws a filled disc and two rings of four arcs each inside the spinner region, plus a check
     * mark when the controller reports isFixed().
     */
    protected void drawSpinner(Canvas2 canvas, int regionWidth, int regionHeight)
    {
        // The center is found with integer division before the float conversion, so a width of 101
        // gives 50.0.
        float xf = regionWidth / 2;
        float yf = regionHeight / 2;

        canvas.setColor(0xddaa4444);
        canvas.setStrokeCap(Canvas2.StrokeCap.ROUND);

        // Ring radii depend on the width only; a width of 100 gives radii 40 and 50 and a disc
        // radius of 0.75 * 40 = 30.
        float [] circleRadii = new float[] { 0.4f * regionWidth, 0.5f * regionWidth };
        int [] circleLengths = new int[] { 55, 20 };
        // Alphas scale with screen density and are truncated to int; a density of 2 gives 14 and
        // 12.
        float [] circleAlphas = new float[] { display.density * 7f, display.density * 6f };

        canvas.setPaintStyle(Canvas2.PaintStyle.FILL);
        canvas.drawCircle(xf, yf, 0.75f * circleRadii[0]);

        canvas.setPaintStyle(Canvas2.PaintStyle.LINE);
        for (int i = 0; i < 2; ++i)
        {
            canvas.setAlpha((int)circleAlphas[i]);
            // The bounds extend circleRadii[i] on each side of the center, so that value acts
            // as a radius.
            float l = xf - circleRadii[i];
            float t = yf - circleRadii[i];
            float r = xf + circleRadii[i];
            float b = yf + circleRadii[i];
            int segLen = circleLengths[i];
            // Each start angle is half the arc length before a quarter angle, which centers the
            // four arcs on 0, 90, 180 and 270; for length 55 the shift is 55 >> 1 = 27.
            canvas.drawArc(l, t, r, b, 0 - (segLen >> 1), segLen);
            canvas.drawArc(l, t, r, b, 90 - (segLen >> 1), segLen);
            canvas.drawArc(l, t, r, b, 180 - (segLen >> 1), segLen);
            canvas.drawArc(l, t, r, b, 270 - (segLen >> 1), segLen);
        }
        // With a density of 2 this is (int)(5 * 14 / 4) = 17, used for the check mark.
        canvas.setAlpha((int)(5 * circleAlphas[0] / 4f));
        if (controller.isFixed())
        {
            // check mark
            canvas.setColor(0xffbbbbbb);
            // Two strokes form the mark: the first moves a tenth of the region in x and y from a
            // point left of center, the second starts at its end and moves 0.22 of the region in x
            // and -0.22 in y.
            canvas.drawLine(xf - 0.18f * regionWidth,
                    yf + 0.03f * regionHeight,
                    xf - 0.18f * regionWidth + 0.1f * regionWidth,
                    yf + 0.03f * regionHeight + 0.1f * regionHeight);
            canvas.drawLine(xf - 0.18f * regionWidth + 0.1f * regionWidth,
                    yf + 0.03f * regionHeight + 0.1f * regionHeight,
                    xf - 0.18f * regionWidth + 0.1f * regionWidth + 0.22f * regionWidth,
                    yf + 0.03f * regionHeight + 0.1f * regionHeight - 0.22f * regionHeight);
        }
    }

    /**
     * Works in coordinates translated to the bar's top-left: a filled background, a track line at
     * x barX from barTop to barBottom, and a circular thumb at thumbY whose diameter is 0.9 of the
     * region width.
     */
    protected void drawScrollBar(Canvas2 canvas, int regionWidth, int regionHeight,
            int barTop, int barBottom, int barX, int thumbY, float alpha)
    {
        FileLog.debug(TAG, "doDrawScrollBar wg");
        canvas.setColor(0x88888888);
        canvas.setPaintStyle(Canvas2.PaintStyle.FILL);
        canvas.drawRect(0, 0, regionWidth, regionHeight);
        canvas.setAlpha(regionWidth / 5);
        // barBottom is used as the end y, which draw() passes as the bar height minus the margin.
        canvas.drawLine(barX,
                barTop,
                barX,
                barBottom);
        canvas.setColor(0x88ff0000);
        canvas.drawCircle(barX,
                thumbY, regionWidth * 0.9f / 2f);
    }

    /**
     * Draws the cell at the drop position while dragging.
     */
    protected void drawFocusedCell(int cellAbsTileNum, Canvas2 canvas, int cellWidth, int cellHeight)
    {
    }

    /**
     * Draws a rounded box from the given rect, then the controller's current label text rotated by
     * degrees around (textX, textY).
     */
    protected void drawLabel(Canvas2 canvas, IntRect r, String text, int textX, int textY, float degrees, float alpha)
    {
        canvas.setColor(0xdd888888);
        canvas.setPaintStyle(Canvas2.PaintStyle.FILL);
        canvas.drawPath(r.left, r.top, r.right, r.bottom, r.getHeight() / 10f, r.getHeight() / 10f);
        canvas.setColor(0xbbaaaaaa);
        canvas.setPaintStyle(Canvas2.PaintStyle.FILL);
        // The text turns about its own place, and the rotation ends with it.
        canvas.save();
        canvas.translate(textX, textY);
        canvas.rotate(degrees);
        canvas.drawText(controller.getLabelText(), 0, 0);
        canvas.restore();
    }

    public GridController getController()
    {
        return controller;
    }

    /**
     * Runs in this order: the base class prepares, the controller lays out, the onLayout hook
     * runs, and only then is the controller's content size handed to the viewport.
     */
    @Override
    public void prepare(DisplayMetrics3 displayMetrics, GraphicsFactory2 canvasFactory)
    {
        super.prepare(displayMetrics, canvasFactory);
        controller.layout(displayMetrics, canvasFactory);
        onLayout(displayMetrics, canvasFactory);
        viewport.setContentSize(controller.getContentSize());
    }

    @Override
    public void draw(Canvas2 canvas)
    {
        // Wall-clock start for the timing log at the end of the frame.
        long startTime = System.currentTimeMillis();

        // Advancing first lets the visible indexes and rects below use this frame's state; a true
        // result schedules one more frame at the end.
        boolean needsRedraw = controller.advanceAnimation();

        drawBackground(canvas, viewport.width, viewport.height);

        canvas.setPaintStyle(Canvas2.PaintStyle.FILL);

        // Reused for every cell, because getCellRect refills it with each cell's position.
        IntRect outRect = new IntRect();
        int cellAbsTileNum = controller.getFirstVisibleIndex();
        int lastCellAbsTileNum = controller.getLastVisibleIndex();
        IntPoint cellSize = controller.getCellSize();

        if (!controller.isDragging())
        {
            // Each cell is drawn with the canvas translated to its rect so the draw hooks work in
            // cell-local coordinates; save/restore undoes the translation for each cell.
            for (  ; cellAbsTileNum <= lastCellAbsTileNum; ++cellAbsTileNum)
            {
                controller.getCellRect(cellAbsTileNum, outRect);
                canvas.save();
                canvas.drawIntRect(outRect);
                canvas.translate(outRect.left, outRect.top);
                drawCell(cellAbsTileNum, canvas, cellSize.x, cellSize.y);
                canvas.restore();
            }
        }
        else
        {
            int dragIndex = controller.getDragIndex();
            int dropIndex = controller.getDropIndex();
            // hiCounter is the index whose content fills the next non-drop slot. The dragged cell
            // is taken out of the sequence and the drop slot is kept for the focused cell, so the
            // other cells shift. If the drag index lies before the first visible slot, the
            // sequence starts one later. With slots 0..4, drag 1 and drop 3, the slots show 0, 2,
            // 3, focused, 4; with drag 3 and drop 1 they show 0, focused, 1, 2, 4.
            int hiCounter = cellAbsTileNum;
            if (dragIndex < cellAbsTileNum)
            {
                ++hiCounter;
            }
            for (  ; cellAbsTileNum <= lastCellAbsTileNum; ++cellAbsTileNum)
            {
                controller.getCellRect(cellAbsTileNum, outRect);
                canvas.save();
                canvas.drawIntRect(outRect);
                canvas.translate(outRect.left, outRect.top);
                // When the cell is dropped back where it came from, its own index is used up here,
                // so the following slots continue after it.
                if (dropIndex == cellAbsTileNum
                        && dragIndex == cellAbsTileNum)
                {
                    drawFocusedCell(dragIndex, canvas, cellSize.x, cellSize.y);
                    ++hiCounter;
                }
                else
                if (cellAbsTileNum == dropIndex)
                {
                    drawFocusedCell(dragIndex, canvas, cellSize.x, cellSize.y);
                }
                else
                {
                    // skip the dragged cell itself
                    if (hiCounter == dragIndex)
                    {
                        ++hiCounter;
                    }
                    drawHighlightedCell(hiCounter, canvas, cellSize.x, cellSize.y);
                    ++hiCounter;
                }

                canvas.restore();
            }
            // The overlay covers all the reordered cells; the dragged cell and the spinner drawn
            // after it stay above it.
            drawOverlay(canvas, viewport.width, viewport.height);
            IntRect dragRect = controller.getDragRect();
            canvas.save();
            canvas.drawIntRect(dragRect);
            canvas.translate(dragRect.left, dragRect.top);
            drawSelectedCell(controller.getDragIndex(), canvas, cellSize.x, cellSize.y);
            canvas.restore();
            canvas.save();
            IntRect spinnerRect = controller.getSpinnerRect();
            canvas.translate(spinnerRect.left, spinnerRect.top);
            drawSpinner(canvas, spinnerRect.getWidth(), spinnerRect.getHeight());
            canvas.restore();
        }
        // The scroll bar and label are drawn in both modes, over everything else.
        if (controller.isScrollBarVisible())
        {
            IntRect barRect = controller.getScrollBarRect();
            int thumbY = controller.getThumbPosition();
            float alpha = controller.getScrollBarAlpha();
            canvas.save();
            canvas.translate(barRect.left, barRect.top);
            // The track runs from the margin down to the bar height minus the margin, centered
            // horizontally in the bar.
            drawScrollBar(canvas,
                barRect.getWidth(), barRect.getHeight(),
                controller.getScrollBarMargin(),
                barRect.getHeight() - controller.getScrollBarMargin(),
                barRect.getWidth() / 2,
                thumbY, alpha);
            canvas.restore();
            // Refills the reused field instead of allocating a point each frame.
            controller.getLabelTextOrigin(labelTextOrigin);
            drawLabel(canvas,
                    controller.getLabelRect(),
                    controller.getLabelText(),
                    labelTextOrigin.x,
                    labelTextOrigin.y,
                    controller.getLabelRotation(),
                    alpha);
        }
        // Keeps frames coming while the controller's animation is still running.
        if (needsRedraw)
        {
            surface.requestRender();
        }

        long finishTime = System.currentTimeMillis();
        long delta = finishTime - startTime;
        // drawCount is incremented before the division, so it never divides by zero; the average
        // is integer division, e.g. 50 ms over 4 frames logs 12.
        totalDrawTime += delta;
        ++drawCount;
        FileLog.debug(TAG, "draw time = " + delta + " avg=" + (totalDrawTime / drawCount) +
                " draws=" + drawCount);
    }

    @Override
    public TouchEvent2.TouchVerdict onTouch(TouchEvent2 event)
    {
        // Touch input is handled entirely by the controller, whose listener callbacks then trigger
        // renders and hooks.
        return controller.onTouch(event);
    }

    @Override
    public void afterTouch(TouchEvent2 event)
    {
        controller.afterTouch(event);
    }

    /**
     * Called after a cell was dragged to another position.
     */
    protected void onShifted(int fromTileIdx, int toTileIdx) {
    }

    protected void onClicked(int cellAbsTileNum, int x, int y, int w, int h) {
    }

    protected void onLayout(DisplayMetrics3 displayMetrics, GraphicsFactory2 canvasFactory)
    {
    }
}

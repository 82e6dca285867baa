/*
 * A drawing view where each finger stroke is shown as a line while it is drawn and, on release,
 * becomes text laid along that path in an offscreen bitmap. Touch events go to a normal or an
 * eraser handler, and both smooth the stroke with quadratic segments. Committed text strokes are
 * recorded as PathBean entries in undoList and redoList, and undo rebuilds the bitmap by replaying
 * them. The setters change mPaint, so they affect only strokes committed after the call. mLastX
 * and mLastY are shared by both touch modes and also serve as a guard in saveImg.
 */
package com.dorvevex.f20ad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dorvevex.f20ad.model.PaintPath;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;

public class PaintView extends View {
    /**
     * Draws into mBitmap. Both stay null until the runnable posted in init runs, so drawing
     * methods that reach mCanvas depend on that having happened.
     */
    private Canvas mCanvas;
    private Paint mPaint;
    private Bitmap mBitmap;

    /**
     * Committed text strokes, oldest first; the tail is the most recent stroke and is the one undo
     * removes.
     */
    private LinkedList<PathBean> undoList;
    /**
     * Strokes taken back by undo; the tail is the next one redo restores.
     */
    private LinkedList<PathBean> redoList;

    /**
     * Last touch point of the current gesture; clearAll sets mLastY to 0, which saveImg reads as
     * nothing drawn.
     */
    private float mLastX;
    private float mLastY;
    /**
     * Stroke in progress in normal mode; it exists only between ACTION_DOWN and ACTION_UP.
     */
    private PaintPath mPath;

    // 是否为橡皮擦模式
    private boolean isEraserModel;
    private Paint eraserPaint;
    private PaintPath eraserPath;
    private Paint mBitmapPaint;

    private Typeface typeface = Typeface.DEFAULT;
    private int typeStyle = Typeface.NORMAL;

    /**
     * Style applied to mPaint only while text is committed on ACTION_UP; otherwise mPaint stays
     * STROKE so the live preview is an outline.
     */
    private Paint.Style textStyle;

    // Text drawn along the path.
    private String text;

    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setBackgroundColor(Color.TRANSPARENT);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        mPaint.setStrokeWidth(2);
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(40);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);

        // Paint for bitmap.
        mBitmapPaint = new Paint(Paint.DITHER_FLAG);

        textStyle = Paint.Style.STROKE;

        // Posted so it runs after the view is attached, when getWidth and getHeight normally hold
        // the laid-out size that the bitmap is made to match.
        post(new Runnable() {
            @Override
            public void run() {
                mBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                mCanvas = new Canvas(mBitmap);
                // Anti-aliasing and bitmap filtering when drawing.
                mCanvas.setDrawFilter(new PaintFlagsDrawFilter(
                        0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                mCanvas.drawColor(Color.TRANSPARENT);
            }
        });
        undoList = new LinkedList<>();
        redoList = new LinkedList<>();
        text = "";
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The committed bitmap is drawn first and the in-progress path goes on top; nothing is
        // drawn until the bitmap exists.
        if (mBitmap != null) {
            // The display is updated when the mCanvas are re-operated.
            canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
            // Draw the temporary curve in progress.
            if (!isEraserModel) {
                if (mPath != null)
                    canvas.drawPath(mPath, mPaint);
            } else {
                if (eraserPath != null)
                    canvas.drawPath(eraserPath, eraserPaint);
            }
        }
    }

    /**
     * Example: undoList [A, B, C] clears the bitmap, moves C to redoList and replays A then B. The
     * bitmap is rebuilt only from undoList, which holds text strokes alone.
     */
    public void undo() {
        if (undoList.isEmpty())
            return;

        // 清画布
        clearPaint();

        // 从尾部拿出path 将其移至redo
        PathBean lastBean = undoList.removeLast();
        redoList.add(lastBean);

        // Replays in list order, so later strokes overlap earlier ones as they did originally.
        Iterator<PathBean> iterator = undoList.iterator();
        while (iterator.hasNext()) {
            PathBean b = iterator.next();
            // 重新在mCanvas与mBitmap上画这个path
            mCanvas.drawTextOnPath(b.text, b.path, 0f, 0f, b.paint);
        }
        invalidate();
    }

    /**
     * Draws the restored stroke onto the current bitmap without clearing it, then puts it back at
     * the tail of undoList.
     */
    public void redo() {
        if (redoList.isEmpty())
            return;

        // 同undo
        // 从尾部拿出path 画至mCanvas
        PathBean pathBean = redoList.removeLast();
        mCanvas.drawTextOnPath(pathBean.text, pathBean.path, 0f, 0f, pathBean.paint);
        invalidate();

        undoList.add(pathBean);
    }

    public void setPaintColor(int color) {
        mPaint.setColor(color);
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setPaintStyle(Paint.Style style) {
        this.textStyle = style;
    }

    public void setPaintTextSize(int size) {
        mPaint.setTextSize(size);
    }

    /**
     * ORs the font's own style bits with the chosen style, e.g. BOLD (1) | ITALIC (2) gives
     * BOLD_ITALIC (3). typeface must not be null because getStyle is called on it.
     */
    public void setPaintTypeface(Typeface typeface) {
        this.typeface = typeface;
        // The font's own weight (Default bold) is kept under the chosen style.
        Typeface df = Typeface.create(typeface, typeface.getStyle() | typeStyle);
        mPaint.setTypeface(df);
    }

    /**
     * Codes 0 to 5 select bold, two bold-italics, two italics and normal; each italic pair differs
     * only in the sign of the skew, which leans the text opposite ways. Any other value leaves
     * style and skew as they were but still rebuilds the typeface.
     */
    public void setPaintTypefaceStyle(int typeStyle) {
        switch (typeStyle) {
            case 0:
                this.typeStyle = Typeface.BOLD;
                mPaint.setFakeBoldText(true);
                mPaint.setTextSkewX(0f);
                break;
            case 1:
                this.typeStyle = Typeface.BOLD_ITALIC;
                mPaint.setFakeBoldText(true);
                mPaint.setTextSkewX(0.5f);
                break;
            case 2:
                this.typeStyle = Typeface.BOLD_ITALIC;
                mPaint.setFakeBoldText(true);
                mPaint.setTextSkewX(-0.5f);
                break;
            case 3:
                this.typeStyle = Typeface.ITALIC;
                mPaint.setFakeBoldText(false);
                mPaint.setTextSkewX(0.5f);
                break;
            case 4:
                this.typeStyle = Typeface.ITALIC;
                mPaint.setFakeBoldText(false);
                mPaint.setTextSkewX(-0.5f);
                break;
            case 5:
                this.typeStyle = Typeface.NORMAL;
                mPaint.setFakeBoldText(false);
                mPaint.setTextSkewX(0f);
                break;
        }

        Typeface df = Typeface.create(this.typeface, this.typeface.getStyle() | this.typeStyle);
        mPaint.setTypeface(df);
    }

    /**
     * Returns the live list rather than a copy, so changes by the caller affect undo and redo.
     */
    public LinkedList<PathBean> getUndoList() {
        return undoList;
    }

    /**
     * Empties both history lists, so neither undo nor redo has anything to restore afterwards.
     * Resetting mLastY makes saveImg refuse until a new gesture sets it.
     */
    public void clearAll() {
        // 清画布
        clearPaint();
        // 将最后一笔坐标置为0
        mLastY = 0;
        redoList.clear();
        undoList.clear();
    }

    /**
     * set eraser model on/off
     * @param isEraserModel
     */
    public void setEraserModel(boolean isEraserModel) {
        // The eraser paint is cloned from mPaint only on the first call, so later color or size
        // changes never reach it.
        this.isEraserModel = isEraserModel;
        // 首次启动橡皮擦功能 初始化橡皮擦画笔
        if (eraserPaint == null) {
            // 克隆已有画笔属性，橡皮擦特性在此之上变化
            eraserPaint = new Paint(mPaint);
            // CLEAR ignores the color and sets every covered pixel to transparent; the 15px width
            // sets how wide the erased band is.
            eraserPaint.setStrokeWidth(15);
            eraserPaint.setColor(Color.TRANSPARENT);
            // 讲画笔的绘图模式置为CLEAR
            eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
    }

    // 保存图片到指定路径
    public boolean saveImg(String filePath, String imgName) {
        // if mBitmap is null or no draw has processed
        boolean canSave = mBitmap != null && mLastY != 0 && !undoList.isEmpty();
        if (canSave) {
            FileOutputStream bos = null;
            // filePath is taken as a directory and imgName as the file within it.
            File file = new File(filePath + File.separator + imgName);
            try {
                bos = new FileOutputStream(file);
                // The PNG quality argument has no effect because PNG is lossless. True is returned
                // only when compress succeeds, and the finally block closes the stream even on
                // that return.
                if (mBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos)) {
                    bos.flush();
                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                closeStream(bos);
            }
        }
        return false;
    }

    public boolean isCanUndo() {
        return !undoList.isEmpty();
    }

    public boolean isCanRedo() {
        return !redoList.isEmpty();
    }

    /**
     * CLEAR mode wipes every pixel of mBitmap to transparent; the color argument plays no part.
     */
    private void clearPaint() {
        mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEraserModel) {
            commonTouchEvent(event);
        } else {
            eraserTouchEvent(event);
        }
        invalidate();
        return true;
    }

    // 橡皮擦功能
    private void eraserTouchEvent(MotionEvent event) {
        // Mirrors commonTouchEvent, but the path is erased from the bitmap and nothing is recorded
        // for undo.
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                eraserPath = new PaintPath();
                mLastX = x;
                mLastY = y;
                eraserPath.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: last point (10,10), new point (16,10) gives dx 6 ≥ 3, so quadTo(10,10,
                // 13,10) adds a segment ending at the midpoint. The last point is updated on every
                // move, so the threshold compares against the previous event, not the last segment
                // end.
                float dx = Math.abs(x - mLastX);
                float dy = Math.abs(y - mLastY);
                // 移动距离超过阈值 刷新
                if (dx >= 3 || dy >= 3) {
                    // 二阶贝塞尔曲线方程:起始位置mLastX，控制点mLastX&mLastY，结束位置(x+mLastX)/2
                    eraserPath.quadTo(mLastX, mLastY, (x + mLastX) / 2, (y + mLastY) / 2);
                }
                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_UP:
                // 每一次up操作都把橡皮擦效果保持下来
                mCanvas.drawPath(eraserPath, eraserPaint);
                eraserPath.reset();
                eraserPath = null;
                break;
        }
    }

    // 普通模式touch
    private void commonTouchEvent(MotionEvent event) {
        // DOWN starts a path, MOVE smooths it the same way as the eraser, and UP lays the current
        // text along it.
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPath = new PaintPath();
                mLastX = x;
                mLastY = y;
                mPath.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(x - mLastX);
                float dy = Math.abs(y - mLastY);
                // 移动距离超过阈值 刷新
                if (dx >= 3 || dy >= 3) {
                    // 二阶贝塞尔曲线方程:起始位置mLastX，控制点mLastX&mLastY，结束位置(x+mLastX)/2
                    mPath.quadTo(mLastX, mLastY, (x + mLastX) / 2, (y + mLastY) / 2);
                }
                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_UP:
                // 每一次up操作都把该条path画到canvas以保持下来
                mPaint.setStyle(textStyle);
                mCanvas.drawTextOnPath(text, mPath, 0f, 0f, mPaint);

                // 创建新的PathBean对象 保存到undo列表
                PaintPath path = new PaintPath(mPath);
                Paint paint = new Paint(mPaint);
                PathBean bean = new PathBean(path, paint, text);
                undoList.add(bean);

                mPath.reset();
                mPath = null;
                mPaint.setStyle(Paint.Style.STROKE);
                break;
        }
    }

    /**
     * One committed stroke: its path, the paint in effect when it was committed, and the text
     * drawn along it.
     */
    public class PathBean {
        PaintPath path;
        Paint paint;

        String text;

        PathBean(PaintPath path, Paint paint, String text) {
            this.path = path;
            this.paint = paint;
            this.text = text;
        }
    }

    // Closes the stream if it is not null.
    private void closeStream(final Closeable stream) {
        // Close errors are only printed, so a failed close never changes saveImg's result.
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // When width is AT_MOST the width becomes 200px with the given height size; otherwise an
        // AT_MOST height becomes 200px. Any other combination keeps the size that super.onMeasure
        // set.
        if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
            setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        } else if (widthMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(200, heightSize);
        } else if (heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(widthSize, 200);
        }
    }
}

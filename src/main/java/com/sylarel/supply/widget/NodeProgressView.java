/*
 * Draws a horizontal row of order-step nodes with connecting lines that show how far an order has
 * gone, and a label from a string array under each node. onMeasure places mNumber node centres
 * across the padded width at half the height. onDraw then draws the lines, then the nodes, then
 * the labels, so the nodes cover the ends of the lines. mCurentNode sets the look of each element.
 * setCurentNode changes it and schedules a redraw.
 */
package com.sylarel.supply.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.sylarel.mallbase.utils.CommonUtil;
import com.sylarel.supply.R;

import java.util.ArrayList;
import java.util.List;

public class NodeProgressView extends View {
    private int mNodeColor;
    private int mNodeProgressColor;
    private Paint mNodePaint;
    private Paint mNodeProgressPaint;
    private Bitmap mNodeBitmap;
    private Bitmap mNodeProgressBitmap;
    private Bitmap mCurrentBitmap;

    private int mTextColor;
    private int mTextProgressColor;
    private Paint mTextPaint;
    private Paint mTextProgressPaint;

    private int mLineColor;
    private int mLineProgressColor;
    private Paint mLinePaint;
    private Paint mLineProgressPaint;

    /**
     * The node count. Node i takes its label from mSteps[i], so the array must hold at least this
     * many entries.
     */
    private int mNumber;
    /**
     * Zero-based index of the current node. Nodes before it count as passed, and the node at it
     * uses the current style.
     */
    private int mCurentNode;
    /**
     * Node radius in pixels. It also sets the square of side 2 * radius that each node bitmap is
     * scaled into.
     */
    private int mNodeRadio;

    private int mWidth;
    private int mHeight;

    /**
     * One path object is reused for every dashed segment and reset before each one.
     */
    private Path mLinePath;
    private Canvas mCanvas;

    private String[] mSteps;

    private Context mContext;

    private void initStringArray() {
        mSteps = mContext.getResources().getStringArray(R.array.order_steps);
    }

    /**
     * Rebuilt on each onMeasure and read by all three draw methods, so drawing relies on a measure
     * pass having run.
     */
    private List<Node> nodes;

    public NodeProgressView(Context context) {
        this(context,null);
        mContext = context;
        initStringArray();
    }

    public NodeProgressView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
        mContext = context;
        initStringArray();
    }


    public NodeProgressView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        mContext = context;
        // mContext must be set before initStringArray, because the string array is read through
        // it.
        initStringArray();
        setBackgroundColor(Color.WHITE);
        initAttrs(attrs);
        init();
    }

    private void initAttrs(AttributeSet attrs){
        // The attributes are read by their index in the nodeProgress styleable, which follows the
        // attribute order in that declaration.
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.nodeProgress);
        // Each colour, count and radius falls back to its default when the attribute is not set. A
        // view built in code with null attrs gets every default.
        mNodeColor = ta.getColor(R.styleable.nodeProgress_npNodeColor, Color.GRAY);
        mNodeProgressColor = ta.getColor(R.styleable.nodeProgress_npProgressTintColor, Color.parseColor("#FF4463"));
        mTextColor = ta.getColor(R.styleable.nodeProgress_npTextColor, Color.parseColor("#535353"));
        mTextProgressColor = ta.getColor(R.styleable.nodeProgress_npProgressTextColor, Color.parseColor("#FF4463"));
        mLineColor = ta.getColor(R.styleable.nodeProgress_npLineColor,Color.parseColor("#535353"));
        mLineProgressColor = ta.getColor(R.styleable.nodeProgress_npProgressLineColor,Color.parseColor("#FF4463"));

        // The default of 2 is the smallest count for which the step formula in onMeasure divides
        // by a positive number.
        mNumber = ta.getInt(R.styleable.nodeProgress_npNodeNumber, 2);
        mCurentNode = ta.getInt(R.styleable.nodeProgress_npNodeCurrent,0);
        // The default radius is 10 dp, turned into pixels.
        mNodeRadio = ta.getDimensionPixelSize(R.styleable.nodeProgress_npRadius, CommonUtil.dip2px(getContext(),10));

        // A drawable that is missing, as for a view made in code, leaves its bitmap null, and
        // drawNodeProgress then draws a circle instead.
        Drawable node = ta.getDrawable(R.styleable.nodeProgress_npNode), nodeProgress = ta.getDrawable(R.styleable.nodeProgress_npProgressNode), current = ta.getDrawable(R.styleable.nodeProgress_npNodeCurrentDrawable);
        // Only a BitmapDrawable gives a bitmap. Any other drawable type also leaves the field null
        // and leads to the circle fallback.
        mNodeBitmap = node instanceof BitmapDrawable ? ((BitmapDrawable)node).getBitmap() : null;
        mNodeProgressBitmap = nodeProgress instanceof BitmapDrawable ? ((BitmapDrawable)nodeProgress).getBitmap() : null;
        mCurrentBitmap = current instanceof BitmapDrawable ? ((BitmapDrawable)current).getBitmap() : null;
    }

    private void init(){
        mNodePaint = new Paint();
        mNodePaint.setAntiAlias(true);
        mNodePaint.setStyle(Paint.Style.FILL);
        mNodePaint.setColor(mNodeColor);

        mNodeProgressPaint = new Paint();
        mNodeProgressPaint.setAntiAlias(true);
        mNodeProgressPaint.setStyle(Paint.Style.FILL);
        mNodeProgressPaint.setColor(mNodeProgressColor);

        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(mTextColor);
        // Centre alignment makes the x passed to drawText the middle of the label, so each label
        // is centred under its node.
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(CommonUtil.dip2px(getContext(),12));

        mTextProgressPaint = new Paint();
        mTextProgressPaint.setAntiAlias(true);
        mTextProgressPaint.setColor(mTextProgressColor);
        mTextProgressPaint.setTextAlign(Paint.Align.CENTER);
        mTextProgressPaint.setTextSize(CommonUtil.dip2px(getContext(),12));

        mLinePaint = new Paint();
        mLinePaint.setAntiAlias(true);
        mLinePaint.setStrokeWidth(CommonUtil.dip2px(getContext(),3));
        mLinePaint.setColor(getResources().getColor(R.color.line_color_e2));
        mLinePaint.setStyle(Paint.Style.STROKE);
        // Dash pattern: 15 px drawn, then a 5 px gap, starting at phase 0.
        mLinePaint.setPathEffect(new DashPathEffect(new float[]{15,5},0));
        mLinePath = new Path();

        mLineProgressPaint = new Paint();
        mLineProgressPaint.setAntiAlias(true);
        // Same 3 dp width as the dashed line, so the solid progress lies exactly over it. drawLine
        // strokes a line whatever the paint style is.
        mLineProgressPaint.setStrokeWidth(CommonUtil.dip2px(getContext(),3));
        mLineProgressPaint.setStyle(Paint.Style.FILL);
        mLineProgressPaint.setColor(mLineProgressColor);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The default measure gives the size, and the node centres are computed again on every
        // pass.
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();

        int contentWidth = mWidth - getPaddingLeft() - getPaddingRight();
        // step is the space between node slots. Example: 1000 px of usable width, 4 nodes, radius 30
        // give (1000 - 2 * 30) / 3 = 313.
        int step = (contentWidth - (mNumber - 2) * mNodeRadio) / (mNumber - 1);

        nodes = new ArrayList<>();
        for (int i = 0; i < mNumber; i++) {
            if (i == 0) {
                Node node = new Node();
                // The first and last nodes sit one radius inside the padding; middle nodes start
                // from step * i.
                node.setPoint(new Point(getPaddingLeft() + mNodeRadio, mHeight / 2));
                node.setDes(mSteps[i]);
                nodes.add(node);
            } else if (i == mNumber - 1) {
                Node node = new Node();
                // The last node mirrors the first: one radius inside the right padding. With 1000
                // px, no padding and radius 30, it sits at 970, and the first sits at 30.
                node.setPoint(new Point(mWidth - getPaddingRight() - mNodeRadio, mHeight / 2));
                node.setDes(mSteps[i]);
                nodes.add(node);
            } else {
                Node node = new Node();
                // With the example step of 313, radius 30 and no padding, node 1 sits at 313 + 30
                // = 343 and node 2 at 656.
                node.setPoint(new Point(getPaddingLeft() + step * i + mNodeRadio, mHeight / 2));
                node.setDes(mSteps[i]);
                nodes.add(node);
            }
        }
    }
    @Override
    protected void onDraw(Canvas canvas) {
        // The canvas is kept only while this frame is drawn; outside onDraw it is null and clear()
        // does nothing, as the next onDraw paints the view anew.
        mCanvas = canvas;
        drawLineProgress(canvas);
        drawNodeProgress(canvas);
        drawTextProgress(canvas);
        mCanvas = null;
    }

    public void clear(){
        if (mCanvas == null) return;
        Paint paint=new Paint();
        // CLEAR mode sets every pixel of the canvas to transparent, including the white
        // background.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mCanvas.drawPaint(paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    }

    private void drawLineProgress(Canvas canvas){
        // sx is the right edge of the previous node: its centre at padding + radius, plus one
        // radius. Segment i runs from there to the left edge of node i.
        int sx = getPaddingLeft() + mNodeRadio * 2;

        for (int i=1; i<nodes.size(); i++){
            Point p = nodes.get(i).getPoint();
            int ex = p.x - mNodeRadio;

            int ey = p.y;
            // Segment i joins node i - 1 to node i. It is drawn solid once node i is reached.
            if (mCurentNode >= i){
                // Both ends are pulled in by 15 px (5 * 3), so the line stops short of the nodes.
                canvas.drawLine(sx+5*3,ey,ex-5*3,ey,mLineProgressPaint);
            } else {
                mLinePath.reset();
                mLinePath.moveTo(sx + 5*3, ey);
                mLinePath.lineTo(ex-5*3, ey);
                canvas.drawPath(mLinePath, mLinePaint);
                // The segment into the next node after the current one gets a solid first half
                // over its dash. In the example, sx = 60 and ex = 343 - 30 = 313, so the solid
                // part runs from 75 to (313 + 60) / 2 = 186.
                if (mCurentNode+1 == i && i <= mNumber - 1){
                    canvas.drawLine(sx + 5*3, ey, (ex+sx)/2, ey, mLineProgressPaint);
                }
            }
            // The next segment starts at node i's right edge: (p.x - radius) + 2 * radius = p.x +
            // radius.
            sx = ex + mNodeRadio * 2;
        }

    }

    private void drawNodeProgress(Canvas canvas){
        for (int i=0; i<nodes.size(); i++){
            Point point = nodes.get(i).getPoint();
            // Three styles: passed nodes (index below current) use the progress bitmap, the
            // current node uses the current bitmap, and later nodes use the plain one. Each falls
            // back to a circle when its bitmap is null.
            if (mCurentNode > i){
                if (mNodeProgressBitmap != null){
                    // The whole source bitmap is scaled into the square of side 2 * radius centred
                    // on the node.
                    Rect srect = new Rect(0,0,mNodeProgressBitmap.getWidth(),mNodeProgressBitmap.getHeight());
                    Rect drect = new Rect(point.x-mNodeRadio,point.y-mNodeRadio,
                            point.x+mNodeRadio,point.y+mNodeRadio);
                    canvas.drawBitmap(mNodeProgressBitmap, srect, drect, mNodePaint);
                }else {
                    canvas.drawCircle(point.x,point.y,mNodeRadio,mNodeProgressPaint);
                }
            } else if (mCurentNode == i){
                if (mCurrentBitmap != null){
                    Rect srect = new Rect(0,0,mCurrentBitmap.getWidth(),mCurrentBitmap.getHeight());
                    Rect drect = new Rect(point.x-mNodeRadio,point.y-mNodeRadio,
                            point.x+mNodeRadio,point.y+mNodeRadio);
                    canvas.drawBitmap(mCurrentBitmap,srect,drect,mNodePaint);
                }else {
                    // With no current bitmap, the current node looks the same as a passed node: a
                    // circle in the progress colour.
                    canvas.drawCircle(point.x,point.y,mNodeRadio,mNodeProgressPaint);
                }
            } else {
                if (mNodeBitmap != null){
                    Rect srect = new Rect(0,0,mNodeBitmap.getWidth(),mNodeBitmap.getHeight());
                    Rect drect = new Rect(point.x-mNodeRadio,point.y-mNodeRadio,
                            point.x+mNodeRadio,point.y+mNodeRadio);
                    canvas.drawBitmap(mNodeBitmap,srect,drect,mNodePaint);
                }else{
                    canvas.drawCircle(point.x,point.y,mNodeRadio,mNodePaint);
                }
            }
        }
    }

    private void drawTextProgress(Canvas canvas){
        for (int i=0; i<nodes.size(); i++){
            Node node = nodes.get(i);
            Point point = node.getPoint();
            String des = node.getDes();
            // The metrics always come from mTextPaint. Both text paints use the same size, so the
            // offset is the same for every label.
            Paint.FontMetricsInt fmInt = mTextPaint.getFontMetricsInt();
            // Here the current node's label also takes the progress colour, because the test is >=
            // while the node test uses >.
            if (mCurentNode >= i){
                // The baseline sits one radius below the centre plus the full font height, bottom
                // minus a negative top. With radius 30, top -40 and bottom 10, it lands 80 px
                // below the centre.
                canvas.drawText(des,point.x, point.y + mNodeRadio + fmInt.bottom-fmInt.top, mTextProgressPaint);
            }else {
                canvas.drawText(des,point.x, point.y + mNodeRadio + fmInt.bottom-fmInt.top, mTextPaint);
            }
        }
    }

    /**
     * Holds a node's centre and label, both filled in onMeasure.
     */
    class Node{
        private Point point;
        private String des;

        public Point getPoint() {
            return point;
        }

        public void setPoint(Point point) {
            this.point = point;
        }

        public String getDes() {
            return des;
        }

        public void setDes(String des) {
            this.des = des;
        }
    }

    /**
     * Only stores the count. Node positions change at the next onMeasure, and mSteps must still
     * have that many labels.
     */
    public void setmNumber(int mNumber) {
        this.mNumber = mNumber;
    }

    public void setCurentNode(int mCurentNode) {
        this.mCurentNode = mCurentNode;
        // postInvalidate lets this be called from any thread; the redraw runs later on the UI
        // thread.
        postInvalidate();
    }

    public void reDraw(){
        // Outside onDraw clear() does nothing; invalidate has the whole view drawn again.
        clear();
        invalidate();
    }

    private void testDraw(Canvas canvas) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(3F);
        paint.setTextSize(40F);
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();

        Rect test = new Rect();
        paint.getTextBounds("测",0,1,test);
        Rect testText = new Rect();
        paint.getTextBounds("测试：ijk",0,6,testText);

        int xPos = 10;
        int yPos = 400;
        int endX = 1024;
        canvas.drawText("测试：ijkJQKA:1234",xPos,yPos,paint);

        //增加的矩形是：[xPos + Measure.Left, yPos + Measure.top, xPos + Measure.Right, yPos + Measure.bottom]
        //paint.getTextBounds获取到的top、bottom、left和right坐标是以xPos=0，yPos=0的起点计算的相对值
        paint.setStyle(Paint.Style.STROKE);
        canvas.save();
        canvas.translate(xPos,yPos);
        paint.setColor(Color.GREEN);
        canvas.drawRect(test, paint);
        canvas.restore();

        canvas.save();
        paint.setColor(Color.MAGENTA);
        canvas.translate(xPos, yPos);
        canvas.drawRect(testText, paint);
        canvas.restore();

        //--------绘制基线--------
        paint.setColor(Color.RED);
        canvas.drawLine(xPos, yPos, endX, yPos, paint);

        paint.setColor(Color.YELLOW);
        canvas.drawLine(xPos, fontMetricsInt.ascent+yPos, endX, fontMetricsInt.ascent+yPos, paint);

        paint.setColor(Color.BLUE);
        canvas.drawLine(xPos, fontMetricsInt.descent+yPos, endX, fontMetricsInt.descent+yPos, paint);

        paint.setColor(Color.DKGRAY);
        canvas.drawLine(xPos, fontMetricsInt.top+yPos, endX, fontMetricsInt.top+yPos, paint);

        paint.setColor(Color.GREEN);
        canvas.drawLine(xPos, fontMetricsInt.bottom+yPos, endX, fontMetricsInt.bottom+yPos, paint);
    }
}

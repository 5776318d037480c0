/*
 * A fixed-length text field drawn as cells, with one dot per entered character, that reports each
 * entry that reaches full length to a listener. Custom attributes set the length, colours and
 * style, and onSizeChanged turns the view size into cell geometry for onDraw. onTextChanged keeps
 * the filled count and focus index current. At full length it compares the trimmed text with the
 * stored password and calls exactly one of the three listener methods.
 */
package com.bralefen.childmode;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

import com.bralefen.baseui.R;

public class PayPsdInputView extends EditText {
    private Context context;
    //自定义属性默认值
    private int maxLength = 6;
    private int dotColor = Color.BLACK;
    private int boxColor = Color.GRAY;
    /**
     * Raw pixel default; an XML value replaces it as a dimension.
     */
    private int dotRadius = 10;
    private int borderColor = Color.GRAY;
    private int dividerWidth = 2;
    private int strokeColor = Color.GRAY;
    private int focusColor = Color.BLUE;
    //样式1下单个圆角条宽度
    private int boxWidth;

    //画笔
    private Paint boxPaint;
    private Paint dotPaint;
    private Paint borderPaint;
    private Paint dividerPaint;
    //已经输入数量
    private int filledCount;
    //总外框
    private RectF boundsRect = new RectF();
    //单个外框
    private RectF cellRect = new RectF();
    //view尺寸
    private int viewHeight, viewWidth;
    //单个格子尺寸
    private int cellWidth;
    //格子半宽
    private float halfCellWidth;
    //垂直中点
    private float centerY;
    //绘制样式 0：格子 1：圆角条
    private int style = 0;
    //外框圆角 0：直角
    private int cornerRadius = 0;

    /**
     * When null or empty, the next full entry is reported as entered rather than compared.
     */
    private String password = null;

    /**
     * Index just past the last edited character. Because the caret is pinned to the end, it equals
     * the text length, and the focus frame is drawn at that cell.
     */
    private int textEnd = 0;

    private onPasswordListener listener;

    /**
     * 密码输入完成监听
     */
    public interface onPasswordListener {
        /**
         * 输入与已有密码一致
         */
        void onPasswordConfirmed(String pwd);

        /**
         * 尚无密码时输入完成
         */
		void onPasswordEntered(String pwd);

        /**
         * 输入与已有密码不一致
         */
        void onPasswordMismatch(String oldPwd, String newPwd);
    }

    /**
     * Attributes are read before the paints are built so that XML colours apply, and before the
     * length filter so that the XML length applies. The background and cursor are hidden because
     * onDraw paints the field.
     */
    public PayPsdInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        readAttributes(attrs);
        initPaints();
        setBackgroundColor(Color.TRANSPARENT);
        setCursorVisible(false);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    // 绘制外框
    private void drawBoxes(Canvas canvas) {
        // With a width of 600 and 6 cells, the centres are 50, 150 and so on, and each bar is 75
        // wide, so cell 0 spans 13 to 87 (75/2 truncates to 37).
        for (int i = 0; i < maxLength; i++) {
            cellCenterX = halfCellWidth + (i * 2 * halfCellWidth);
            float left = cellCenterX - boxWidth / 2;
            float right = cellCenterX + boxWidth / 2;
            float bottom = viewHeight;
            // Each bar is a 15-pixel strip along the bottom edge.
            float topPivot = viewHeight - 15;

            canvas.drawRoundRect(new RectF(left, topPivot, right, bottom), 15, 15, boxPaint);
        }

    }

    // 绘制间隔外框
    private void drawGridBorder(Canvas canvas) {
        //绘制总边框
        canvas.drawRoundRect(boundsRect, cornerRadius, cornerRadius, borderPaint);
        //绘制间隔线
        for (int i = 0; i < maxLength - 1; i++) {
            // maxLength - 1 lines separate maxLength cells, each at a multiple of cellWidth.
            canvas.drawLine(cellWidth * (i + 1), 0, cellWidth * (i + 1), viewHeight, dividerPaint);
        }
    }

    //绘制单独焦点外框
    private void drawFocusedCell(Canvas canvas, int index) {
        // Once every cell is filled, textEnd equals maxLength and no focus frame is drawn.
        if (index > maxLength - 1) {
            return;
        }
        cellRect.set(cellWidth * index, 0, (index + 1) * cellWidth, viewHeight);
        Paint paint = createPaint(3, Paint.Style.STROKE, focusColor);
        canvas.drawRoundRect(cellRect, cornerRadius, cornerRadius, paint);
    }

    //绘制填充点
    private void drawDots(Canvas canvas) {
        float cx, cy;
        for (int i = 0; i < filledCount; i++) {
            // Dots use the same centres as the bars, so dot i sits in cell i.
            cx = halfCellWidth + (i * 2 * halfCellWidth);
            cy = centerY;
            //填充圆点
            canvas.drawCircle(cx, cy, dotRadius, dotPaint);
        }
    }

    private float cellCenterX;

    //初始化自定义属性
    private void readAttributes(AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PayPsdInputView);
        // Each attribute falls back to the field's current default when it is absent from XML.
        maxLength = a.getInt(R.styleable.PayPsdInputView_psdMaxLength, maxLength);
        dotColor = a.getColor(R.styleable.PayPsdInputView_psdDotColor, dotColor);
        boxColor = a.getColor(R.styleable.PayPsdInputView_psdBoxColor, boxColor);
        dotRadius = a.getDimensionPixelOffset(R.styleable.PayPsdInputView_psdDotRadius, dotRadius);
        dividerWidth = a.getDimensionPixelSize(R.styleable.PayPsdInputView_psdDividerWidth, dividerWidth);
        strokeColor = a.getColor(R.styleable.PayPsdInputView_psdStrokeColor, strokeColor);
        style = a.getInt(R.styleable.PayPsdInputView_psdStyle, style);
        cornerRadius = a.getDimensionPixelOffset(R.styleable.PayPsdInputView_psdCornerRadius, cornerRadius);
        focusColor = a.getColor(R.styleable.PayPsdInputView_psdFocusColor, focusColor);
        a.recycle();
    }

    //create paint
    private Paint createPaint(int strokeWidth, Paint.Style style, int color) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStrokeWidth(strokeWidth);
        p.setStyle(style);
        p.setColor(color);
        p.setAntiAlias(true);
        return p;
    }

    //初始化画笔
    private void initPaints() {
        dotPaint = createPaint(5, Paint.Style.FILL, dotColor);
        boxPaint = createPaint(15, Paint.Style.FILL, boxColor);
        borderPaint = createPaint(3, Paint.Style.STROKE, strokeColor);
        // Dividers share the border colour, and their width comes from the psdDividerWidth
        // attribute.
        dividerPaint = createPaint(dividerWidth, Paint.Style.FILL, strokeColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 绘制外框
        if (style == 0) {
            // Style 0 draws a framed grid plus the focus cell; style 1 draws bars. Any other value
            // draws dots only.
            drawGridBorder(canvas);
            //绘制焦点
            drawFocusedCell(canvas, textEnd);
        } else if (style == 1) {
            drawBoxes(canvas);
        }
        // 绘制圆点
        drawDots(canvas);
    }


    /**
     * Emptying the text also resets filledCount and textEnd through onTextChanged. No callback
     * fires, because the length is then below maxLength.
     */
    public void clear() {
        setText("");
    }

    public String getPassword() {
        return password;
    }

    /**
     * The trimmed text is what gets compared and reported.
     */
    public String getInputText() {
        return getText().toString().trim();
    }

    public void setListener(onPasswordListener listener) {
        this.listener = listener;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPasswordAndListener(String password, onPasswordListener listener) {
        this.password = password;
        this.listener = listener;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // A collapsed caret is always moved to the end, so input can only be added or deleted at
        // the end.
        if (selStart == selEnd) {
            setSelection(getText().length());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewHeight = h;
        viewWidth = w;
        // Both sizes use integer division: a width of 650 with 6 cells gives 108 per cell and a
        // half-width of 54.
        cellWidth = w / maxLength;
        halfCellWidth = w / maxLength / 2;
        centerY = h / 2;
        boxWidth = w / (maxLength + 2);
        boundsRect.set(0, 0, w, h);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        textEnd = start + lengthAfter;

        filledCount = text.toString().length();
        // The length filter caps input at maxLength, so this branch runs once per entry that fills
        // the last cell.
        if (filledCount == maxLength && listener != null) {
            if (TextUtils.isEmpty(password)) {
                listener.onPasswordEntered(getInputText());
            } else if (TextUtils.equals(password, getInputText())) {
                listener.onPasswordConfirmed(getInputText());
            } else {
                listener.onPasswordMismatch(password, getInputText());
            }
        }
        // Redraws so the dots and focus frame follow the new text.
        invalidate();
    }
}

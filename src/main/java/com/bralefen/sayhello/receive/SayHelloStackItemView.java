package com.bralefen.sayhello.receive;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bralefen.sayhello.R;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * One greeting card of the stack: the sender's picture with name, text and gift over it, the
 * skip/reply stamps that grow while the card is dragged (left/right indicator), and the hints of
 * the one-time swipe guide.
 */
public class SayHelloStackItemView extends FrameLayout {

    public SimpleDraweeView contentImage;
    public TextView nameText;
    public TextView contentText;
    public TextView giftText;
    public View leftIndicator;
    public View rightIndicator;
    public View leftSwipeHint;
    public View rightSwipeHint;

    public SayHelloStackItemView(Context context) {
        this(context, null);
    }

    public SayHelloStackItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.say_hello_stack_item, this, true);
        contentImage = (SimpleDraweeView) findViewById(R.id.say_hello_item_image);
        nameText = (TextView) findViewById(R.id.say_hello_item_name);
        contentText = (TextView) findViewById(R.id.say_hello_item_text);
        giftText = (TextView) findViewById(R.id.say_hello_item_gift);
        leftIndicator = findViewById(R.id.say_hello_item_left_indicator);
        rightIndicator = findViewById(R.id.say_hello_item_right_indicator);
        leftSwipeHint = findViewById(R.id.say_hello_item_left_hint);
        rightSwipeHint = findViewById(R.id.say_hello_item_right_hint);
    }
}

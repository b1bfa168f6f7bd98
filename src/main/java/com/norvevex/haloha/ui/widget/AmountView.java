/*
 * Builds three children in code: a minus Button, a numeric EditText and a plus Button, each 40 dp
 * high. amount holds the count. The buttons change it and write it into the text, and a
 * TextWatcher parses typed text back into it, so both paths leave amount at 1 or more.
 */
package com.norvevex.haloha.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A "- amount +" stepper for a count of goods. The count starts at 1 and never goes below 1; it
 * can also be typed in.
 */
public class AmountView extends LinearLayout implements View.OnClickListener {

    private int amount = 1;
    private final Button btnDecrease;
    private final Button btnIncrease;
    private final EditText etAmount;

    public AmountView(Context context) {
        this(context, null);
    }

    public AmountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 40 dp in pixels, for example 120 at density 3, used for the buttons' width and height
        // and for the field's height and minimum width.
        int size = Math.round(40 * getResources().getDisplayMetrics().density);

        btnDecrease = new Button(context);
        btnDecrease.setText("-");
        btnDecrease.setOnClickListener(this);
        addView(btnDecrease, new LayoutParams(size, size));

        etAmount = new EditText(context);
        etAmount.setInputType(InputType.TYPE_CLASS_NUMBER);
        etAmount.setGravity(Gravity.CENTER);
        etAmount.setMinWidth(size);
        etAmount.setText(String.valueOf(amount));
        etAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Values below 1 clamp: "0" gives 1 and "12" gives 12.
                    amount = Math.max(1, Integer.parseInt(s.toString()));
                } catch (NumberFormatException e) {
                    // Empty text, as while the field is being cleared, or a number too long for an
                    // int also gives 1.
                    amount = 1;
                }
            }
        });
        addView(etAmount, new LayoutParams(LayoutParams.WRAP_CONTENT, size));

        btnIncrease = new Button(context);
        btnIncrease.setText("+");
        btnIncrease.setOnClickListener(this);
        addView(btnIncrease, new LayoutParams(size, size));
    }

    public int getAmount() {
        return amount;
    }

    @Override
    public void onClick(View v) {
        if (v == btnDecrease) {
            if (amount > 1) {
                amount--;
            }
        } else if (v == btnIncrease) {
            amount++;
        }
        // setText runs the TextWatcher again, which parses the same value back, so amount does not
        // change there.
        etAmount.setText(String.valueOf(amount));
        // Keeps the cursor after the last digit, so typing continues from there.
        etAmount.setSelection(etAmount.length());
    }
}

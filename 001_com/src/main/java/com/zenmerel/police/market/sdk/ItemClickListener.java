/*
 * Forwards a dialog button click to the listener that suits the helper's mode. In normal mode the
 * click listener gets the button position; in input mode the input-complete listener gets the
 * index and the current input text.
 */
package com.zenmerel.police.market.sdk;

import android.view.View;

class ItemClickListener implements View.OnClickListener {
    final UpIfaceHelper helper;
    final int position;
    final int index;

    ItemClickListener(UpIfaceHelper helper, int position, int index) {
        this.helper = helper;
        this.position = position;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        if (helper.dialogClickListener != null && !helper.inputMode) {
            helper.dialogClickListener.click(true, position);
        }

        if (helper.inputCompleteListener != null && helper.inputMode) {
            helper.inputCompleteListener.onComplete(index, helper.inputView.getText().toString());
        }
    }
}

package com.dx.show.ui.activities.live

import android.content.DialogInterface
import android.widget.EditText

import com.dx.show.app.live.LiveMessagePayload

internal class ProductDialogClickListener(
    private val firstInput: EditText,
    private val secondInput: EditText,
    private val thirdInput: EditText,
    private val activity: LiveRoomActivity,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // The id is the current time in milliseconds as a string. Empty inputs become empty
        // strings.
        val product = LiveMessagePayload.Product(
            id = System.currentTimeMillis().toString(),
            title = firstInput.text?.toString().orEmpty(),
            price = secondInput.text?.toString().orEmpty(),
            actionUrl = thirdInput.text?.toString().orEmpty(),
        )
        // A blank or whitespace-only title means nothing is added or sent; price and link may be
        // empty.
        if (product.title.isNotBlank()) {
            activity.addProduct(product)
            activity.sendProductMessage(product)
        }
    }
}

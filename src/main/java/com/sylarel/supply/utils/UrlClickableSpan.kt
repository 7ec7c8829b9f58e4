/*
 * A text span that, when tapped, opens CommonWebViewActivity with its content string in the "data"
 * extra. It draws its text in a fixed red color.
 */
package com.sylarel.supply.utils

import android.content.Intent
import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.sylarel.supply.CommonWebViewActivity

class UrlClickableSpan(var content: String) : ClickableSpan() {

    override fun onClick(widget: View) {
        val intent = Intent(widget.context, CommonWebViewActivity::class.java)
        intent.putExtra("data", content)
        widget.context.startActivity(intent)
    }

    override fun updateDrawState(ds: TextPaint) {
        ds.color = Color.parseColor("#FA3E3D")
        // Turns off the underline that ClickableSpan draws by default.
        ds.isUnderlineText = false
    }
}

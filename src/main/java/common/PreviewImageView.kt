package common

import android.content.Context
import androidx.appcompat.widget.AppCompatImageView

/** The full-page image of one image preview page. */
class PreviewImageView(context: Context) : AppCompatImageView(context) {
    init {
        scaleType = ScaleType.FIT_CENTER
    }
}

/*
 * Shows a toast from any Context; Java callers also get a two-argument overload.
 */
@file:JvmName("ToastUtils")

package extensions

import android.content.Context
import android.widget.Toast

@JvmOverloads
fun Context.showToast(message: String, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(this, message, duration).show()
}

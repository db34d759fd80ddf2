package compat

import android.app.RecoverableSecurityException
import android.app.RemoteAction
import android.os.Build
import androidx.annotation.RequiresApi

/** Android 10's delete action: what the user is asked to approve for the item. */
object RecoverableSecurityCompat {

    @JvmStatic
    @RequiresApi(Build.VERSION_CODES.Q)
    fun getUserAction(exception: RecoverableSecurityException): RemoteAction? = exception.userAction
}

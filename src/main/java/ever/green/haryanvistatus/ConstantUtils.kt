/*
 * Holds helpers that the activities share: tinting the toolbar share icon white, sending text
 * through the system share chooser, and finding a drawable resource id by its name.
 */
package ever.green.haryanvistatus

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.support.v4.content.ContextCompat
import android.widget.ImageButton

object ConstantUtils {
    fun setWhiteShareIcon(shareButton: ImageButton) {
        val shareDrawable = ContextCompat.getDrawable(shareButton.context, R.drawable.ic_share)!!
        // mutate gives this button its own drawable state, so the white filter does not tint other
        // users of ic_share.
        val mutatedDrawable = shareDrawable.mutate()
        mutatedDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
        shareButton.setImageDrawable(mutatedDrawable)
    }

    fun shareApp(context: Context) {
        val message = context.getString(R.string.share_text) +
                "\n https://play.google.com/store/apps/details?id=ever.green.haryanvistatus"
        shareText(context, "Share App", message)
    }

    fun shareText(context: Context, title: String, text: String) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT, text)
        context.startActivity(Intent.createChooser(intent, title))
    }

    fun getImageResIdFromName(context: Context, name: String): Int {
        // Returns 0 when the app package has no drawable with this name.
        return context.resources.getIdentifier(name, "drawable", context.packageName)
    }
}

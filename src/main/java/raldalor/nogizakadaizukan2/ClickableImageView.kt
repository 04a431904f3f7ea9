package raldalor.nogizakadaizukan2

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

/**
 * A menu tile of listmain: an ImageView that Listmain tags and listens to.
 */
class ClickableImageView(context: Context, attrs: AttributeSet?) : ImageView(context, attrs)

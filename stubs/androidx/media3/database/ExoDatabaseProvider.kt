// Replaces androidx.media3's ExoDatabaseProvider: the store where caches keep their index, here a SharedPreferences file.
package androidx.media3.database

import android.content.Context
import android.content.SharedPreferences

class ExoDatabaseProvider(context: Context) {
    internal val index: SharedPreferences = context.getSharedPreferences("exoplayer_internal", Context.MODE_PRIVATE)
}
